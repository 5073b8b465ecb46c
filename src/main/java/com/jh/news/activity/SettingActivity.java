/*
 * Builds the settings screen: it sets up the feedback row first, then initview attaches a click
 * handler to each row. The feedback, message center, application list, photo load manager and news
 * category rows are hidden when NewsApplication.existDefaultNewsId() returns true. The cache label
 * is computed once at creation from the memory and file cache sizes, and it is reset to CLEARAFTER
 * after a confirmed clear. The clear-cache handler reads that label to decide whether there is
 * anything to clear. The message center background follows a stored unread count, which the row's
 * click resets to zero.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.UserSettingHelper;
import com.jh.news.db.NewsMessageDBHelper;
import com.jh.news.model.User;
import com.jh.news.view.FeedBackView;
import com.jh.news.view.imageloader.FileCache;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.imageloader.MemoryCache;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 更多设置类（设置界面）
 * 
 */
public class SettingActivity extends BaseActivity {

	private FeedBackView feedbackView;
	private TextView cacheSize;
	/**
	 * Text shown when the cache is empty or cleared; the clear-cache click compares the label with
	 * it to choose between a toast and the confirm dialog.
	 */
	private String CLEARAFTER = "0M";

	/**
	 * 跳转到本类
	 * 
	 * @param act
	 *            打开并调到本页面的Activity
	 */
	public static void show(Activity act) {
		// Static entry point so other screens can open settings without building the intent
		// themselves.
		Intent intent = new Intent();
		intent.setClass(act, SettingActivity.class);
		act.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		feedback();
		initview();
	}

	/**
	 * 意见反馈
	 */
	private void feedback() {

		// setStartClass names NewsFeedBackActivity as the target, and the view's own
		// onClickListener is attached as its click handler after the title and text style are
		// applied.
		feedbackView = (FeedBackView) findViewById(R.id.common_about_feedback_view);
		// 是否为无端口版，是不进行显示意见反馈
		if (NewsApplication.existDefaultNewsId()) {
			feedbackView.setVisibility(View.GONE);
		} else {
			feedbackView.setVisibility(View.VISIBLE);
		}
		feedbackView.setBackgroundResource(R.drawable.frame_bottom);
		feedbackView.setTitles(getString(R.string.newsfeedback));
		feedbackView.setResourcesContent();
		feedbackView.setTextSize(16);
		feedbackView.setTextColor(R.color.black_slight);
		feedbackView.setStartClass(NewsFeedBackActivity.class);
		feedbackView.setOnClickListener(feedbackView.onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 初始化界面
	 */
	private void initview() {
		cacheSize = (TextView) findViewById(R.id.setting_cache_size);
		// Both sizes are taken as bytes; the file cache size is truncated to a whole number before
		// the sum is converted to megabytes.
		double memerysize = MemoryCache.getInstance(this).getMemoryCacheSize();
		double sdcardsize = (int) FileCache.getInstance(this)
				.getFileCacheSize();
		double sum = (memerysize + sdcardsize) / (1024 * 1024);
		// A decimal point in every locale, so that parseDouble below reads the string back.
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		String s = df.format(sum);
		// Example: 52,428 bytes gives about 0.0499, which is formatted as "0.05"; that is below
		// 0.1, so CLEARAFTER is shown. 1,572,864 bytes gives 1.5 and shows "1.5M". Any total under
		// 0.1 MB therefore reads as empty.
		if (Double.parseDouble(s) < 0.1) {
			cacheSize.setText(CLEARAFTER);
		} else {
			cacheSize.setText(s + "M");
		}

		Button menu = (Button) findViewById(R.id.include_nav_button_return);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SettingActivity.this.finish();
			}
		});

		/**
		 * 功能：用户个人信息编辑
		 */
		TextView userImformation = (TextView) findViewById(R.id.setting_account_manage);
		userImformation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewsApplication.getInstance().getNewsUser();
				// Logged-in users go to account management, others to the login flow.
				if (User.isLogined()) {
					User.accountManage(SettingActivity.this);
				} else {
					User.login(SettingActivity.this);
				}

			}
		});

		/**
		 * 功能：消息中心
		 */
		TextView messageCenter = (TextView) findViewById(R.id.setting_message_center);

		// 是否为无端口版，是不进行显示消息中心
		if (NewsApplication.existDefaultNewsId()) {
			messageCenter.setVisibility(View.GONE);
		} else {
			messageCenter.setVisibility(View.VISIBLE);
		}

		// Sets the badge background once at creation from the stored unread count.
		updateMessagebadge();
		messageCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored unread count to zero and redraws the background before opening
				// the message center, so the row drops its badge.
				NewsMessageDBHelper.setUserPreferences(SettingActivity.this, 0);
				updateMessagebadge();
				SettingActivity.this.show(MessageCenterActivity.class);
			}
		});

		// 应用列表行
		TextView applicationlistline = (TextView) findViewById(R.id.setting_application_list);

		// 是否为无端口版，是不进行显示申请应用列表
		if (NewsApplication.existDefaultNewsId()) {
			applicationlistline.setVisibility(View.GONE);
		} else {
			applicationlistline.setVisibility(View.VISIBLE);
		}

		applicationlistline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.show(ApplicationListActivity.class);
			}
		});

		// 关于
		TextView commonAbout = (TextView) findViewById(R.id.setting_common_about);
		commonAbout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.show(AboutActivity.class);
			}
		});

		/**
		 * 功能：图片下载管理器行
		 */
		TextView photoLoadManager = (TextView) findViewById(R.id.setting_photo_load_manage);

		// 是否为无端口版，是不进行显示图片下载管理器
		if (NewsApplication.existDefaultNewsId()) {
			photoLoadManager.setVisibility(View.GONE);
		} else {
			photoLoadManager.setVisibility(View.VISIBLE);
		}

		photoLoadManager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.show(PhotoLoadManagerActivity.class);
			}
		});
		
		((TextView)findViewById(R.id.include_nav_textview_title)).setText("更多");

		/**
		 * 功能：申请新闻类别行
		 */
		TextView commonNewsApply = (TextView) findViewById(R.id.setting_common_news_apply);
		// 是否为无端口版，是不进行显示申请新闻类别
		if (NewsApplication.existDefaultNewsId()) {
			commonNewsApply.setVisibility(View.GONE);
		} else {
			commonNewsApply.setVisibility(View.VISIBLE);
		}

		commonNewsApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.show(ApplyNewsDescription.class);
			}
		});

		/**
		 * 功能：自动语音朗读开关
		 */
		final TextView read = (TextView) findViewById(R.id.setting_voice_auto);
		// The row's selected state mirrors the stored auto-speech setting; each click flips both
		// together so they stay in step.
		if (UserSettingHelper.isAutoSpeech(this)) {
			read.setSelected(true);
		} else {
			read.setSelected(false);
		}
		read.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (read.isSelected()) {
					read.setSelected(false);
					UserSettingHelper.setAutoSpeech(SettingActivity.this, false);
				} else {
					read.setSelected(true);
					UserSettingHelper.setAutoSpeech(SettingActivity.this, true);
				}
			}
		});

		/**
		 * 功能：清理缓存
		 */
		LinearLayout clearcache = (LinearLayout) findViewById(R.id.setting_clear_cache);
		clearcache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CLEARAFTER.equals(cacheSize.getText())) {
					showToastShort(getString(R.string.no_cache));
				} else {
					// The left button calls clearCache on a new ImageLoader, resets the label to
					// CLEARAFTER and confirms with a toast; the right button only dismisses.
					final NewsDialog newsdialog = new NewsDialog(
							SettingActivity.this,
							getString(R.string.clear_cache), true);
					newsdialog.setLeftButtonOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ImageLoader imageloader = new ImageLoader(SettingActivity.this);
									imageloader.clearCache();
									cacheSize.setText(CLEARAFTER);
									showToastShort(getString(R.string.clear_cache_success));
									newsdialog.dismiss();
								}
							});
					newsdialog.setRightButtonOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									newsdialog.dismiss();
								}
							});
					newsdialog.show();
				}
			}
		});
	}

	/**
	 * 功能：消息中心更新提示条
	 */
	private void updateMessagebadge() {
		TextView messageCenter = (TextView) findViewById(R.id.setting_message_center);
		// A stored count above zero selects the have-messages background; zero or less restores
		// the plain frame.
		if (NewsMessageDBHelper.getUserPreferences(SettingActivity.this) > 0) {
			messageCenter.setBackgroundResource(R.drawable.selector_activity_about_havemsg);
		} else {
			messageCenter.setBackgroundResource(R.drawable.frame_bottom);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
