/*
 * Runs a first-launch guide that, depending on a stored preference value, either creates a
 * ChooseCityActivity right away or shows a swipeable pager with three position dots. The pages
 * depend on whether the application has a default paper id. Without one, reaching the last page
 * runs a download check, stores 2 and creates ChooseCityActivity. With one, the last page has a
 * start button that saves the default paper as the user's only paper, stores 4 and finishes.
 * onResume finishes the activity whenever the stored value is 3 or more.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.common.otherapp.App360GuideView;
import com.jh.common.otherapp.App360ShowView;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户设置页
 */
public class LoadingActivity extends BaseActivity {
	public App360GuideView view_360;
	// 头部的导航的viewPager
	private ViewPager mViewPager;
	// viewPager适配器
	private UserSettingPagerAdapter adapter;
	// 存放标志小点
	private List<ImageView> mImageViews;
	private App360ShowView appView;
	/**
	 * 开始加载按钮
	 */
	private Button startButton;

	/**
	 * The activity is started for a result under DefaultPaperActivity.REQUEST_CODE_GO_TO_LOADING,
	 * so the caller's onActivityResult receives that request code when it finishes.
	 */
	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LoadingActivity.class);
		activity.startActivityForResult(intent, DefaultPaperActivity.REQUEST_CODE_GO_TO_LOADING);
	}

	@Override
	protected void onDestroy() {
		// This drops the pager's cached views. adapter stays null when onCreate took the value-2
		// path and never called initview.
		if (adapter != null)
			adapter.clearItems();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int type = LoadingHelper.getUserPreferences(this);
		// With value 2 no content view is set here, and when a default id already exists nothing
		// further happens in onCreate.
		if (type == 2) {
			if (!NewsApplication.getInstance().existDefaultNewsId()) {
				new ChooseCityActivity(this);
			}
		} else {
			initview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int type = LoadingHelper.getUserPreferences(this);
		// This runs on every resume, so coming back here with a stored value of 3 or more closes
		// the guide.
		if (type >= 3) {
			finish();
		}
	}

	private void initview() {
		setContentView(R.layout.activity_loading);
		// There are only three dots, but the adapter can hold four pages; on a fourth page the
		// loop in onPageSelected leaves every dot unselected.
		mImageViews = new ArrayList<ImageView>();

		mImageViews.add((ImageView) findViewById(R.id.activity_loading_process_image_0));
		mImageViews.add((ImageView) findViewById(R.id.activity_loading_process_image_1));
		mImageViews.add((ImageView) findViewById(R.id.activity_loading_process_image_2));

		mViewPager = (ViewPager) findViewById(R.id.activity_loading_viewpager);

		// viewPager绑定适配器
		adapter = new UserSettingPagerAdapter(this);

		mViewPager.setAdapter(adapter);

		// onPageSelected only marks dots on later page changes, so the first dot is marked here by
		// hand.
		mImageViews.get(0).setSelected(true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mImageViews.size(); i++) {
					mImageViews.get(i).setSelected(i == position ? true : false);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Only the flow without a default paper reaches these steps. The first callback on
				// the last page replaces the guide with the city choice, so the pager sends no more.
				int size = mViewPager.getAdapter().getCount();
				if (!NewsApplication.getInstance().existDefaultNewsId()) {
					if (position == size - 1) {
						for (int i = 0; i < mImageViews.size(); i++) {
							mImageViews.get(i).setVisibility(View.GONE);
						}
						// existDefaultNewsId was just false in this branch, so view_360, which the
						// adapter creates in that same case, is the view checked; appView is only
						// set in the adapter's other branch.
						if(NewsApplication.getInstance().existDefaultNewsId()){
							appView.checkDownLoad();
						}else{
							view_360.checkDownLoadApp();
						}
						// Value 2 is what onCreate tests on a later start to go straight to
						// ChooseCityActivity instead of showing the guide.
						LoadingHelper.setUserPreferences(LoadingActivity.this, 2);
						if (!NewsApplication.getInstance().existDefaultNewsId()) {
							new ChooseCityActivity(LoadingActivity.this);
						}
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Builds every page view once in its constructor and keeps them in mViews. instantiateItem and
	 * destroyItem only attach and detach those same views, so a page keeps its state when it is
	 * swiped away and back.
	 */
	class UserSettingPagerAdapter extends PagerAdapter {

		private ArrayList<View> mViews;

		public UserSettingPagerAdapter(Context context) {
			LayoutInflater mLi = LayoutInflater.from(context);
			mViews = new ArrayList<View>();
			mViews.add(mLi.inflate(R.layout.activity_loading_0, null));

			mViews.add(mLi.inflate(R.layout.activity_loading_1, null));
			// Without a default id there are four pages: two inflated guide layouts, the
			// App360GuideView, and the city layout whose arrival triggers the hand-over in
			// onPageScrolled.
			if (!NewsApplication.getInstance().existDefaultNewsId()) {
				view_360 = new App360GuideView(context);
				view_360.setBackGround(R.drawable.activity_loading_third);
				view_360.checkShowView();
				mViews.add(view_360);
				mViews.add(mLi.inflate(R.layout.activity_choose_city, null));
			} else {
				// With a default id there are three pages, and the last one holds appView and the
				// start button.
				LinearLayout view = (LinearLayout) mLi.inflate(R.layout.activity_loading_three, null);
				appView = (App360ShowView) view.findViewById(R.id.news_app360guideview);
				startButton = (Button) view.findViewById(R.id.news_start_read);
				startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appView.checkDownLoad();
						// The stored paper list becomes one ReturnPaperDTO that carries only the
						// default paper id. After that, 4 is stored, which is at least the 3 that
						// onResume finishes on.
						List<ReturnPaperDTO> paperInfoDTOs = new ArrayList<ReturnPaperDTO>();
						ReturnPaperDTO paperDTO = new ReturnPaperDTO();
						paperDTO.setPaperId(NewsApplication.getDefaultNewsId());
						paperInfoDTOs.add(paperDTO);
						User user = NewsApplication.getNewsUser();
						user.setLocalNewsPaper(paperInfoDTOs);
						user.setUserPreferences(LoadingActivity.this);
						LoadingHelper.setUserPreferences(LoadingActivity.this, 4);
						finish();
					}
				});
				// Decides whether appView and its check box show. With no default id, it follows
				// appView.showView(). Otherwise appView is hidden, its box is cleared and the
				// start button is shown.
				if (!NewsApplication.getInstance().existDefaultNewsId()) {
					// 显示广告布局 只有一个超链的广告布局
					if (!appView.showView()) {
						// view不显示
						appView.setVisibility(View.GONE);
						appView.changeCheckBoxStatus(false);
					} else {
						// view显示
						appView.setVisibility(View.VISIBLE);
						appView.changeCheckBoxStatus(true);
					}
				} else {
					// 不显示广告。取消超链
					appView.setVisibility(View.GONE);
					appView.changeCheckBoxStatus(false);
					// 但是要显示进入阅读的按钮
					startButton.setVisibility(View.VISIBLE);
				}
				mViews.add(view);
				if (!NewsApplication.getInstance().existDefaultNewsId()) {

				}
			}
		}

		public void clearItems() {
			if (mViews != null)
				mViews.clear();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An identity check is enough, because instantiateItem returns the page view itself as
			// the key.
			return view == object;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get((position));
		}
	}

}
