/*
 * Shows the user's newspapers as swipeable pages of a ChildViewPager, each with a headline
 * carousel, dot indicators and a grid of columns, plus a date line, a weather line and a bottom
 * popup menu. Only three page layouts exist and page i reuses layout i % 3: instantiateItem loads
 * the paper's columns from ColumnDBHelper on a pool thread, then showPaper and loadPaper fill the
 * layout on the UI thread. mMyPapers, mainviewlist, hotspotIndex and the static defaultVPIndex are
 * shared by the adapter, the page listener, the headline buttons and a pool loop that advances
 * headlines. initView builds everything and runs from onCreate, or later from onActivityResult
 * after the loading screen.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.common.application.PublicApplication;
import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.net.JHIOException;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.DefaultpaperVPHotSpotAdapter;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.adapter.ScrollGridViewAdapter;
import com.jh.news.adapter.UserSettingHelper;
import com.jh.news.db.ColumnDBHelper;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.ReturnPartDTO;
import com.jh.news.model.ReturnUserDTO;
import com.jh.news.model.ReturnWeatherDTO;
import com.jh.news.model.User;
import com.jh.news.receiver.AlarmBroadcast;
import com.jh.news.receiver.LogoutReceiver;
import com.jh.news.view.ChildViewPager;
import com.jh.news.view.ScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class DefaultPaperActivity extends BaseActivity {

	/**
	 * Assigned in initView; the adapter uses it both to read a paper's columns and to run that
	 * read on its own thread pool.
	 */
	private ColumnDBHelper columnDBHelper;
	// 页面请求码
	public static final int REQUEST_CODE_GO_TO_USER_CENTER = 2000;
	/**
	 * Request codes matched in onActivityResult; an OK result from the news list or news content
	 * screen reloads the current page.
	 */
	public static final int REQUEST_CODE_GO_TO_NEWS_LIST = 4000;
	public static final int REQUEST_CODE_GO_TO_LOADING = 6000;
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;

	public static final int THREAD_SLEEP = 100; // 提供线程的休眠时间控制
	public static final String MENU = "menu";
	/**
	 * Equals EXITAPPLICATION, but this one is an activity request code and that one a Handler
	 * message code, so the two never meet.
	 */
	private static final int REQUEST_CODE_PAPEREDIT = 1000;
	public static final int EXITAPPLICATION = 1000;
	/**
	 * The same list object is held by the adapter and the page listener, so showData clears and
	 * refills it in place; assigning a new list would leave them showing the old one.
	 */
	private List<ReturnPaperDTO> mMyPapers = new ArrayList<ReturnPaperDTO>();// 保存用户所有报纸
	private User user = null;
	private Context mcontext;
	private ChildViewPager childviewPager = null;
	private List<View> mainviewlist = null;
	/**
	 * Index of the selected paper page, written at the end of onPageSelected; the headline
	 * listener and the auto loop use defaultVPIndex % IMAGE_COUNT to find the visible layout.
	 * Being static, it outlives this activity instance.
	 */
	private static int defaultVPIndex = 0;
	/**
	 * Set just before showData to make it jump back to page 0 and reload the first one or two
	 * pages; showData clears it again.
	 */
	private boolean viewPagerReset;
	private ViewpagerAdapter viewpagerAdapter;
	private ViewpagerListener viewpagerListener;

	/**
	 * Number of page layouts inflated and recycled; pages 0, 3 and 6 all draw into layout 0, so a
	 * layout always shows whichever of them was loaded last.
	 */
	private final int IMAGE_COUNT = 3;
	private ScrollGridView scrollGridView = null;
	private TextView defaultpaperhotspotvpTextView = null;
	/**
	 * Volatile because the loop in autoChangeHotspot reads it on a pool thread while the UI thread
	 * replaces or clears it.
	 */
	private volatile Thread mHotSpotThread;
	private Button paperListDialogBt, rightButton, leftButton;
	private ImageButton opbt = null;
	private ImageButton userCenter = null;
	private Button searchBt = null;
	private Button defaultpaperListBt = null;
	private ImageButton paperEditBt;
	private PopupWindow popupWindow = null;
	/**
	 * Size of hotspotIndex; must match the ten ids in hotspotIds, since the loops index both
	 * arrays with hotspotIndex.length.
	 */
	private static final int IMAGEVIEWNUM = 10;
	/**
	 * Reused for every page: showPaper and changeHotSpot point it at the dot views of the layout
	 * they are working on before touching it.
	 */
	private ImageView[] hotspotIndex = null;
	private IntentFilter intentFilter = null;
	private BroadcastReceiver receiver = null;
	private PaperChooseListener mPaperChooseListener;
	private NewsJHLocationListener mJhLocationListener;
	private LocationService mLocationService;

	/**
	 * Result code that, together with User.REQUEST_CODE_LOGIN, makes onActivityResult run
	 * syncData.
	 */
	private static final int RESULTCODE = 2000;
	private int hotspotNum = 0;
	private ImageView logoImageView = null;
	private TextView newspaperName;
	private TextView dateTextView;
	private TextView weatherHome;
	private TextView weatherLiveCity;// 实况天气所在的城市
	/**
	 * Rebuilt from scratch on each showData call, so the weather line never keeps cities from an
	 * earlier call.
	 */
	private StringBuilder weatherString = null;

	/**
	 * Created only on a normal start with preference 5, and destroyed at the end of initView once
	 * the pages are set up.
	 */
	private WelcomeActivity mWelcomeActivity;

	/**
	 * True for 2000 ms after the first back press; the handler clears it.
	 */
	private boolean isExit = false;

	/**
	 * Startup: clears old notifications and the weekly alarm, prepares the location listener, and
	 * builds the screen only when LoadingHelper.load returns true. When it returns false, no views
	 * exist yet and initView may run later from onActivityResult with REQUEST_CODE_GO_TO_LOADING.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		// Must be assigned before the two cancel calls, which read mcontext.
		mcontext = this;
		cancelNotification(); // 取消老的通知
		cancelAlarmService(); // 取消老的周期闹钟服务
		mLocationService = LocationService.getInstance();
		mJhLocationListener = new NewsJHLocationListener();
		if (LoadingHelper.load(this)) {
			// The welcome screen is skipped when the start is marked as an exception load or the
			// stored preference is not 5.
			if (!NewsApplication.getInstance().isExceptionLoad()
					&& LoadingHelper.getUserPreferences(this) == 5) {
				mWelcomeActivity = new WelcomeActivity(this);
			}
			// Clears the exception mark so only the start right after it skips the welcome screen.
			NewsApplication.getInstance().setExceptionLoad(false);
			initView();
		}
		((PublicApplication) getApplication()).setRootActivity(this);
		// When both image-loading settings are still 0, "always load pictures" is stored as 1 as
		// the default.
		if (UserSettingHelper.getLoadImageType_noAlways(this) == 0
				&& UserSettingHelper.getLoadImageType_onlywifi(this) == 0) {
		    UserSettingHelper.setLoadPicWhenReadNews_always(this,1);
		}
	}

	private void cancelNotification() {
		// cancelAll removes every notification this app has posted.
		NotificationManager manager = (NotificationManager) mcontext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * 取消系统闹钟服务
	 */
	private void cancelAlarmService() {
		// Builds the same broadcast PendingIntent as initSystemAlarmService (AlarmBroadcast,
		// request code 0) so the two match and cancel removes the repeating alarm set in
		// onDestroy.
		Intent intent = new Intent(mcontext, AlarmBroadcast.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mcontext, 0,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * 提示订阅更多报纸
	 * */
	private void showAddMorePaper() {
		// Offers to subscribe to more papers; the left button opens PaperListActivity, the right
		// one just closes the dialog.
		NewsDialog dialog = new NewsDialog(this,
				getString(R.string.continue_choosing_other_paper), false);
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PaperListActivity.show(DefaultPaperActivity.this);
			}
		});
		dialog.setLeftMsg("继续订阅");
		dialog.setRightMsg("以后再说");
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Stored as soon as the dialog shows, not on a button press, so the offer appears only
		// once whichever button is chosen.
		LoadingHelper.setUserPreferences(this, 5);// 设置为默认
	}

	/**
	 * Builds the whole screen; setContentView must come before any findViewById below. Preferences
	 * 3 and 4 both end up as 5, and 3 also shows the subscribe offer. Pages are drawn first from
	 * the cached paper list and again from the fresh one when queryData succeeds.
	 */
	private void initView() {
		quitFullScreen();
		checkNewWork(true);
		setContentView(R.layout.activity_mainviewpager);
		if (LoadingHelper.getUserPreferences(this) == 3) {
			showAddMorePaper();
		}
		if (LoadingHelper.getUserPreferences(this) == 4) {
			LoadingHelper.setUserPreferences(this, 5);// 设置为默认
		}

		// Listens on the local broadcast manager for the login action, so only broadcasts sent
		// inside this app reach it.
		LogoutReceiver logoutReceiver = new LogoutReceiver(this);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jh.login.broadcast");
		localBroadcastManager.registerReceiver(logoutReceiver, filter);

		// 注册广播
		receiver = new ChangeDefaultVPReceiver();
		// Paired with unregisterReceiver in onPause and registerReceiver in onResume, so
		// page-change broadcasts are handled only while the screen is in front.
		registerReceiver(receiver, getIntentFilter());

		columnDBHelper = ColumnDBHelper.getInstance();
		weatherString = new StringBuilder();

		childviewPager = (ChildViewPager) findViewById(R.id.childViewPager);

		// Formats today's date as year, month and day followed by the Chinese unit characters.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String date = sdf.format(new Date());
		dateTextView = (TextView) findViewById(R.id.activity_default_date);
		weatherHome = (TextView) findViewById(R.id.activity_default_weather);
		// mcontext is this activity, so the cast just reaches findViewById on the same window.
		newspaperName = (TextView) ((Activity) mcontext)
				.findViewById(R.id.default_newspaper_name);
		logoImageView = (ImageView) ((Activity) mcontext)
				.findViewById(R.id.default_refresh_button);
		// Refresh reloads only the current page through instantiateItemInner, which queries the
		// paper again; the catch covers a pager without a current page.
		logoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (viewpagerAdapter != null) {
						int position = childviewPager.getCurrentItem();
						viewpagerAdapter.instantiateItemInner(position);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});// 刷新按钮初始化

		paperListDialogBt = (Button) ((Activity) mcontext)
				.findViewById(R.id.defaultpaper_right_list_bt);
		searchBt = (Button) ((Activity) mcontext)
				.findViewById(R.id.defaultpaper_right_search_bt);
		// Search stays hidden; the click handler is still attached below.
		searchBt.setVisibility(View.GONE);
		paperListDialogBt.setOnClickListener(new PaperChooseListener());
		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) mcontext).show(NewsSearchActivity.class);
			}
		});
		// 天气和日期
		dateTextView.setText(date);// 日期
		initOptionMenuBt();
		mPaperChooseListener = new PaperChooseListener();
		// queryData runs the callback after its request; the immediate showData below draws the
		// cached papers first, and the callback redraws with user.getPapers() only when the result
		// flag is true.
		user = NewsApplication.getNewsUser();
		final ProgressDialog dialog = new ProgressDialog(this, "loading", false);
		user.queryData((Activity) mcontext, new Runnable() {
			public void run() {
				dialog.dismiss();
				if (user.getReturnUserDTO().isResult()) {
					showData(user.getPapers());
				}
			}
		});

		showData(user.getPaperInfoDTOs());

		// Started after showData has created the adapter, which is what creates mainviewlist for
		// the loop to read.
		autoChangeHotspot();
		if(mWelcomeActivity != null){
			mWelcomeActivity.destroy();
		}
	}

	/**
	 * CLEAR_TOP reuses an existing instance in the task; a non-Activity context needs NEW_TASK to
	 * start an activity, and an Activity caller is finished after starting this screen.
	 */
	public static void show(Context activity) {// 页面跳转的static函数
		Intent intent = new Intent();
		intent.setClass(activity, DefaultPaperActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (!(activity instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		if (activity instanceof Activity) {
			((Activity) activity).finish();
		}
	}

	/**
	 * Refills the shared paper list, creates or refreshes the adapter and page listener,
	 * optionally resets to page 0, and rewrites the weather line from the user's weather list.
	 */
	private void showData(List<ReturnPaperDTO> papers) {
		System.err.println("showdata papgers:" + papers.size());

		mMyPapers.clear();
		mMyPapers.addAll(papers);
		// Guest mode: when a default paper id exists and the user has no papers, a DTO holding
		// only that id is appended, so an empty list becomes one page.
		if (NewsApplication.existDefaultNewsId()) {
			List<ReturnPaperDTO> paperDTOs = user.getPapers();
			if (paperDTOs == null || paperDTOs.size() == 0) {
				ReturnPaperDTO returnPaperDTO = new ReturnPaperDTO();// 游客模式定制
				returnPaperDTO.setPaperId(NewsApplication.getDefaultNewsId());
				mMyPapers.add(returnPaperDTO);
			}
		}

		// The first call creates the adapter, whose constructor also inflates the three layouts
		// and creates mainviewlist and hotspotIndex; later calls only notify it.
		if (viewpagerAdapter == null) {
			viewpagerAdapter = new ViewpagerAdapter(this, mMyPapers);
			childviewPager.setAdapter(viewpagerAdapter);
		} else {
			viewpagerAdapter.notifyDataSetChanged();
		}
		if (viewpagerListener == null) {
			viewpagerListener = new ViewpagerListener(mcontext, mMyPapers);
			childviewPager.setOnPageChangeListener(viewpagerListener);
		} else {
			// Reset path: jump to page 0, set the header name, and reload page 0, plus page 1 when
			// there are two or more papers, since those are the pages ViewPager keeps with its
			// default offscreen limit of 1.
			if (viewPagerReset) { // 重置viewpager
				if (childviewPager.getChildCount() > 0) {
					childviewPager.setCurrentItem(0);
					if (NewsApplication.existDefaultNewsId()) {
						newspaperName.setText(NewsApplication
								.getDefaultNewspaperName());
					} else {
						newspaperName.setText(mMyPapers.get(0).getPaperName());
					}
					final int count = viewpagerAdapter.getCount();
					if (count == 1) {
						viewpagerAdapter.instantiateItemInner(0);
					} else if (count >= 2) {
						viewpagerAdapter.instantiateItemInner(0);
						viewpagerAdapter.instantiateItemInner(1);
					}
				}
				// Cleared even when the pager has no children yet, so a reset request never
				// carries over to a later call.
				viewPagerReset = false;
			}
		}
		// 天气
		try {
			String cityName = "";
			weatherString = new StringBuilder();
			if (user != null) {
				ReturnUserDTO returnUserDTO = user.getReturnUserDTO();
				if (returnUserDTO != null) {
					List<ReturnWeatherDTO> weatherDTOs = returnUserDTO
							.getWeatherInfo();
					if (weatherDTOs != null) {
						// Appends "city:min℃~max℃" for each entry whose city differs from the one
						// before it, so [A, A, B] gives A then B; in default-paper mode it stops
						// after the first city.
						for (int i = 0; i < weatherDTOs.size(); i++) {
							if (!cityName
									.equalsIgnoreCase((weatherDTOs.get(i)
											.getCity()))) {

								cityName = user.getReturnUserDTO()
										.getWeatherInfo().get(i).getCity();
								weatherString
										.append(cityName)
										.append(":")
										.append(weatherDTOs.get(i)
												.getMinTemperature())
										.append("℃~")
										.append(weatherDTOs.get(i)
												.getMaxTemperature())
										.append("℃    ");
								// 取默认值
								if (NewsApplication.existDefaultNewsId()) {
									break;
								}
							}
						}
					}
				}
			}

		} catch (NullPointerException e) {
			// A null part anywhere above leaves whatever was already appended, followed by one
			// space.
			weatherString.append(" ");
		}
		weatherHome.setText(weatherString.toString());
		System.gc();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Registers the location listener only while mJhLocationListener is non-null; it is nulled
	 * after the first fix, so later resumes skip it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mJhLocationListener != null) {
			mLocationService.registerListener(this, ProviderEnum.NETWROK, 0, 0,
					mJhLocationListener);
		}
		// 注册广播
		registerReceiver(receiver, getIntentFilter());
		if (mHotSpotThread != null && mHotSpotThread.isInterrupted())
			mHotSpotThread.notify();// 继续
		try {
			// Re-enables the user-center button that its click handler disables; the empty catch
			// covers userCenter being null when initView never ran.
			userCenter.setEnabled(true);
		} catch (Exception e) {
		}
		// A value of 1 in this static flag is consumed here: the flag is reset, the user is
		// reloaded and the pages are rebuilt from page 0.
		if (NewsContentActivity.loginFromNewsContent == 1) {
			NewsContentActivity.loginFromNewsContent = 0;

			user = NewsApplication.getNewsUser();
			viewPagerReset = true; // 重置viewpager
			showData(user.getPaperInfoDTOs());
		}
	}

	/**
	 * Teardown: stores the exit time, closes the popup, schedules the weekly alarm, ends the
	 * headline loop by clearing its field, then shuts the shared pool.
	 */
	@Override
	protected void onDestroy() {
		UserSettingHelper.setCurrentIntoAppTime(this);
		if (popupWindow != null) {
			try {
				popupWindow.dismiss();
				popupWindow = null;
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
		}
		// This alarm stays pending only until the next onCreate, which cancels it with the
		// matching PendingIntent.
		initSystemAlarmService();
		mHotSpotThread = null; // 结束自动切换热点的循环
		NewsApplication.shutdown(); // 关闭thread pool
		super.onDestroy();
	}

	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
	 */
	private int cycleAlarmTime = 604800000; // 闹钟周期一个星期
	/**
	 * 初始化系统闹钟
	 */
	private void initSystemAlarmService() {
		// First fires one cycle after now and then repeats every cycle; RTC_WAKEUP uses wall-clock
		// time and wakes the device.
		AlarmManager aManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmBroadcast.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// 下次触发为cycleAlarmTime ms之后
		aManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis()
				+ cycleAlarmTime, cycleAlarmTime, pi);
	}
	/**
	 * The popup menu is built on the first focus change; initPopupWindow also shows it after a 500
	 * ms delay. onDestroy nulls popupWindow, so a later instance builds its own.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (popupWindow == null) {
			initPopupWindow();
		}

	}

	/**
	 * Opens the paper list dialog; attached to the list button, which onPageSelected hides on page
	 * 0.
	 */
	class PaperChooseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new PaperListDialog(DefaultPaperActivity.this, true).show();
		}

	}

	/**
	 * Mirrors onResume: drops the location listener and the page-change receiver; unregistering a
	 * receiver that is not registered throws IllegalArgumentException, which is caught.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mJhLocationListener != null) {
			mLocationService.unregisterListener(mJhLocationListener);
		}
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		if (mHotSpotThread != null && mHotSpotThread.isInterrupted()) {
			try {
				mHotSpotThread.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}// 暂停
	}

	/**
	 * Routes results by request code: the loading screen runs initView for preferences 3 or 4 and
	 * finishes otherwise; news list or content reloads the current page; paper edit, login and
	 * user center reset to page 0 and rebuild from fresh user data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_GO_TO_LOADING) {
			if (LoadingHelper.getUserPreferences(this) == 3
					||LoadingHelper.getUserPreferences(this) == 4) { // 自定义报纸
				initView();
			} else {
				this.finish();
			}
		} else if (requestCode == REQUEST_CODE_GO_TO_NEWS_LIST
				&& resultCode == Activity.RESULT_OK) {
			try {
				if (viewpagerAdapter != null) {
					int position = childviewPager.getCurrentItem();
					viewpagerAdapter.instantiateItemInner(position);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_GO_TO_NEWS_CONTENT
				&& resultCode == Activity.RESULT_OK) {
			try {
				if (viewpagerAdapter != null) {
					int position = childviewPager.getCurrentItem();
					viewpagerAdapter.instantiateItemInner(position);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_PAPEREDIT
				&& resultCode == Activity.RESULT_OK) {
			viewPagerReset = true; // 重置viewpager
			showData(user.getPapers());
		}  else if (requestCode == User.REQUEST_CODE_LOGIN && resultCode == RESULTCODE) {
			syncData();
		} else if(requestCode == REQUEST_CODE_GO_TO_USER_CENTER){
			if(resultCode == Activity.RESULT_OK){
				viewPagerReset = true;// 重置viewpager
				refreshAfterLogout();
			}
		}
	}

	/**
	 * 退出登录后刷新
	 */
	public void refreshAfterLogout() {
		// Reloads the user from stored preferences, installs it in NewsApplication, then rebuilds
		// the pages; the caller in onActivityResult sets viewPagerReset first.
		User newUser = User.getUserPreferences(NewsApplication.getInstance()
				.getApplicationContext());
		NewsApplication.setUser(newUser);
		user = NewsApplication.getNewsUser();
		showData(user.getPapers());
	}

	/**
	 * 同步到服务器，并刷新数据
	 */
	private void syncData() {
		// Does nothing unless logged in; otherwise querySyncData merges in the anonymous user's
		// stored data and the callback installs the new user and rebuilds from page 0.
		final User newUser = User.getUserPreferences(NewsApplication
				.getInstance().getApplicationContext());	//获取用户信息缓存
		final ProgressDialog dialog ;
		
		if(User.isLogined()){
			dialog = new ProgressDialog(this, "正在加载...", false);
			dialog.show();
			User oldUser = User.getAnonymousUserPreferences(this);
			newUser.querySyncData(this,oldUser,
					new Runnable() {
						@Override
						public void run() {
							// A failed sync still installs newUser and redraws; the error is only
							// shown.
							if (!newUser.isResult()) {
								showNetError();
							}
							dialog.dismiss();
							NewsApplication.setUser(newUser);
							user = NewsApplication.getNewsUser();
							viewPagerReset = true; // 重置viewpager
							showData(user.getPapers());
						}
					});
		}
	}

	/**
	 * 报纸翻页监听
	 * */
	public class ViewpagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Page listener for the paper pager: updates the header and buttons, reloads a page whose
		 * column list is empty, resets neighbouring scroll positions and records the selected
		 * index.
		 */
		private View view;
		private Button bt = null;
		private Context mcontext = null;
		private User user = null;
		private ScrollView scrollView = null;
		private List<ReturnPaperDTO> listenerPapers = null;

		public ViewpagerListener(Context mcontext,
				List<ReturnPaperDTO> myPapersList) {
			this.mcontext = mcontext;
			this.user = NewsApplication.getNewsUser();
			this.listenerPapers = myPapersList;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int index) {
			user = NewsApplication.getNewsUser();
			listenerPapers = mMyPapers; // the pages' own list, not the user's, which may be shorter
			System.err.println("滑动 position：" + index);
			if (NewsApplication.existDefaultNewsId()) { // 报纸名称
				newspaperName.setText(NewsApplication
						.getDefaultNewspaperName());
			} else {
				newspaperName
						.setText(listenerPapers.get(index).getPpaperName());
			} // 定制报纸，滑动查看报纸名称

			// The paper list button is hidden on the first page and shown on every other; search
			// stays hidden on all.
			if (index == 0) {
				searchBt.setVisibility(View.GONE);
				paperListDialogBt.setVisibility(View.GONE);
			} else {
				searchBt.setVisibility(View.GONE);
				paperListDialogBt.setVisibility(View.VISIBLE);
			}
			List<ReturnPartDTO> part = listenerPapers.get(index).getPartList();
			// A page whose column list is empty or null is reloaded; the header name is set again
			// from the pager's current item before the reload.
			if (part == null || part.size() == 0) { // 栏目为空时刷新当前报纸
				if (viewpagerAdapter != null) {
					int position = childviewPager.getCurrentItem();
					if (position >= 0) { // 当前显示栏目
						if(NewsApplication.existDefaultNewsId()){
							newspaperName
									.setText(NewsApplication.getDefaultNewspaperName());
						} else {
							if(listenerPapers.get(position) != null){
								newspaperName
										.setText(listenerPapers.get(position).getPaperName());
							}
						}
						System.err.println("没有数据刷新报纸"+listenerPapers.get(position).getPaperName());
						viewpagerAdapter.instantiateItemInner(position);
					}
				}
			}
			// Gives focus to the headline pager of the selected page's layout, index % 3.
			ViewPager defaultpaperhotspotVP = ((ViewPager) mainviewlist.get(
					index % IMAGE_COUNT).findViewById(
					R.id.defaultpaper_viewpager));
			defaultpaperhotspotVP.requestFocus();
			// After THREAD_SLEEP ms on a pool thread, scrolls the neighbouring layouts back to the
			// top; for index 4 that is layouts 0 and 2, while layout 1 keeps its scroll. The first
			// page resets only its next layout, the last page only its previous one.
			Runnable thread = new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(THREAD_SLEEP);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (index >= 0 && index < listenerPapers.size()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (index != 0
										&& index != listenerPapers.size() - 1) {
									ScrollView scrollView = ((ScrollView) mainviewlist
											.get((index - 1) % IMAGE_COUNT)
											.findViewById(
													R.id.include_newsframe_scrollView));
									scrollView.scrollTo(0, 0);
									ScrollView scrollView1 = ((ScrollView) mainviewlist
											.get((index + 1) % IMAGE_COUNT)
											.findViewById(
													R.id.include_newsframe_scrollView));
									scrollView1.scrollTo(0, 0);
								} else if (index == 0) {
									scrollView = ((ScrollView) mainviewlist
											.get((index + 1) % IMAGE_COUNT)
											.findViewById(
													R.id.include_newsframe_scrollView));
									scrollView.scrollTo(0, 0);
								} else {
									ScrollView scrollView = ((ScrollView) mainviewlist
											.get((index - 1) % IMAGE_COUNT)
											.findViewById(
													R.id.include_newsframe_scrollView));
									scrollView.scrollTo(0, 0);
								}

							}
						});
					}
				}
			};
			try {
				System.err.println("执行线程。。。》》》》《《《《《《《《《《《《《《《《《《");
				// After the pool is shut down, execute throws RejectedExecutionException, which is
				// caught so page changes still finish.
				NewsApplication.getmThreadPool().execute(thread);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
			// Written last, so the headline listener and auto loop switch to this page only after
			// the setup above.
			defaultVPIndex = index;
		}

	}

	/**
	 * 报纸翻页适配器，三个页面循环使用
	 * 
	 * */
	public class ViewpagerAdapter extends PagerAdapter {
		/**
		 * Adapter over the shared paper list that recycles three layouts. Its constructor also
		 * creates the activity's mainviewlist and hotspotIndex, hides search and list buttons and
		 * sets the header from the first paper.
		 */
		private Activity mcontext = null;
		private View[] views = null;
		private List<ReturnPaperDTO> myPapers;
		private LayoutInflater inflater;

		public ViewpagerAdapter(Activity mcontext,
				List<ReturnPaperDTO> myPapers) {
			super();
			this.mcontext = mcontext;
			if (myPapers != null) {
				this.myPapers = myPapers;
			} else {
				this.myPapers = new ArrayList<ReturnPaperDTO>();
			}

			mainviewlist = new ArrayList<View>();
			hotspotIndex = new ImageView[IMAGEVIEWNUM];
			inflater = LayoutInflater.from(mcontext);
			for (int i = 0; i < IMAGE_COUNT; i++) { // 只加载三个界面，循环使用。算法：i%IMAGE_COUNT
				View view = inflater
						.inflate(R.layout.activity_defaultpaper, null);
				mainviewlist.add(view);
			}
			searchBt = (Button) mcontext
					.findViewById(R.id.defaultpaper_right_search_bt);
			// 默认隐藏
			searchBt.setVisibility(View.GONE);
			defaultpaperListBt = (Button) mcontext
					.findViewById(R.id.defaultpaper_right_list_bt);
			// 默认隐藏
			defaultpaperListBt.setVisibility(View.GONE);
			searchBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(NewsSearchActivity.class);
				}
			});
			newspaperName = (TextView) mcontext
					.findViewById(R.id.default_newspaper_name);
			if (myPapers != null && myPapers.size() > 0) { // 报纸名称
				if (NewsApplication.existDefaultNewsId()) {
					newspaperName.setText(NewsApplication
							.getDefaultNewspaperName());
				} else {
					newspaperName.setText(myPapers.get(0).getPpaperName());
				}
			}
		}

		/**
		 * Reads the shared list on each call, so changes to mMyPapers show after
		 * notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return myPapers != null ? myPapers.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		/**
		 * Nothing is removed, so recycled layouts stay attached to the pager; instantiateItem adds
		 * a layout only when it has no parent.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * The default reports every page as unchanged, so notifyDataSetChanged leaves drawn pages
		 * as they are; the reset path in showData reloads pages itself.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Attaches layout position % 3, then on a pool thread reads the paper's columns from the
		 * database into its DTO and, on the UI thread, draws that local copy with showPaper before
		 * loadPaper queries fresh data.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			try {
				if (mainviewlist != null) {
					View view = mainviewlist.get(position % IMAGE_COUNT);
					if (view != null) {
						if (view.getParent() == null) { // 防止重复添加
							((ViewPager) container)
									.addView(view);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						final ReturnPaperDTO paperDTO = myPapers.get(position);
						paperDTO.getReturnPartListDTO().setPartList(
								columnDBHelper.getColumnInfo(paperDTO));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showPaper(
										paperDTO,
										mainviewlist.get(position % IMAGE_COUNT),
										position);
								loadPaper(
										paperDTO,
										mainviewlist.get(position % IMAGE_COUNT),
										position);
							}
						});
					}

				};
				columnDBHelper.getmThreadPool().execute(runnable);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
			// Returns the layout itself, which is what isViewFromObject compares by identity.
			return mainviewlist.get(position % IMAGE_COUNT); // 主要布局（每个viewpaper显示区域）
		}

		/**
		 * Reloads one page through loadPaper only, skipping the database step; an index past the
		 * list, as with no papers, is caught and printed.
		 */
		public void instantiateItemInner(int position) {
			try {
				final ReturnPaperDTO paperDTO = myPapers.get(position);
				loadPaper(paperDTO,
						mainviewlist.get(position % IMAGE_COUNT), position);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows the page's progress layout when NewsApplication.isThreadOk() is true, then
	 * queryPaper's callback hides it and redraws the page on success; on failure the page keeps
	 * what was drawn before.
	 */
	private void loadPaper(final ReturnPaperDTO paperDTO, final View view,
			final int position) {
		final LinearLayout progressBar = (LinearLayout) view
				.findViewById(R.id.include_newsframe_progress_layout);
		try {
			if (NewsApplication.isThreadOk()) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		paperDTO.queryPaper(this, progressBar,new Runnable() {
			@Override
			public void run() {
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
				if (paperDTO.getReturnPartListDTO().isResult()) {
					try {
						System.err.println("查询完成。。。。。。《《《《》》》 显示报纸："+paperDTO.getPaperName());
						showPaper(paperDTO, view, position);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					} catch (JHIOException e) {
						e.printStackTrace();
					}
				} else {
					System.err.println("查询失败。。。。。showPaper。。。。。。。。。。。。。:" + paperDTO.getPaperName());
				}
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
	}

	/**
	 * Redraws a page layout from a paper DTO: hides progress, arrows and all ten dots, installs
	 * the headline adapter, shows arrows and one dot per headline when there is at least one,
	 * fills the column grid and scrolls to the top. The headline text view and arrow fields end up
	 * pointing at this layout.
	 */
	private void showPaper(final ReturnPaperDTO paperDTO, final View view,
			final int position) {
		 final LinearLayout progressBar = (LinearLayout) view
		 .findViewById(R.id.include_newsframe_progress_layout);
		progressBar.setVisibility(View.GONE);
		ViewPager defaultpaperhotspotVP = (ViewPager) view
				.findViewById(R.id.defaultpaper_viewpager);
		defaultpaperhotspotvpTextView = (TextView) view
				.findViewById(R.id.defaultpaper_viewpaper_textview);
		leftButton = (Button) view.findViewById(R.id.leftBt);
		rightButton = (Button) view.findViewById(R.id.rightBt);
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		for (int i = 0; i < hotspotIndex.length; i++) {
			hotspotIndex[i] = (ImageView) view.findViewById(hotspotIds[i]);
			hotspotIndex[i].setVisibility(View.GONE);// 后面根据不同报纸进行控制
		}
		ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int currentID) {
				try {
					// Reads the adapter from the visible paper's layout, found through
					// defaultVPIndex, and updates its title for the selected headline.
					ViewPager defaultpaperhotspotVP = ((ViewPager) mainviewlist
							.get(defaultVPIndex % IMAGE_COUNT).findViewById(
									R.id.defaultpaper_viewpager));
					DefaultpaperVPHotSpotAdapter adapter = ((DefaultpaperVPHotSpotAdapter) defaultpaperhotspotVP
							.getAdapter());
					adapter.updateTitle(currentID);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		};

		defaultpaperhotspotVP.setAdapter(new DefaultpaperVPHotSpotAdapter(this,
				paperDTO.getReturnPartListDTO(), defaultpaperhotspotvpTextView));
		// 初始化界面导航条
		if (paperDTO != null && paperDTO.getReturnPartListDTO() != null) {
			if (paperDTO.getReturnPartListDTO().getHotSpotNews() != null) {
				int hotspotNum = paperDTO.getReturnPartListDTO()
						.getHotSpotNews().size(); // 初始化头条小图数量
				// With zero headlines the carousel, arrows and dots stay as left above; each dot
				// matching the current item gets the focus image.
				if (hotspotNum > 0) { // 有case为0
					defaultpaperhotspotvpTextView.setVisibility(View.VISIBLE);
					defaultpaperhotspotVP.setVisibility(View.VISIBLE);
					defaultpaperhotspotVP
							.setOnPageChangeListener(mOnPageChangeListener);
					leftButton.setVisibility(View.VISIBLE);
					rightButton.setVisibility(View.VISIBLE);
					ChangePageButtonListener listener = new ChangePageButtonListener(
							view, hotspotNum);
					leftButton.setOnClickListener(listener);
					rightButton.setOnClickListener(listener);
					for (int i = 0; i < hotspotNum; i++) {
						hotspotIndex[i].setVisibility(View.VISIBLE);

						if (i == defaultpaperhotspotVP.getCurrentItem()) {
							hotspotIndex[i]
									.setImageResource(R.drawable.vp_index_focus);
						} else {
							hotspotIndex[i]
									.setImageResource(R.drawable.vp_index_normal);
						} // 显示报纸标题点

					}
				}
			}
			// A null DTO or part list still gets a grid, built from an empty ReturnPaperDTO.
			scrollGridView = (ScrollGridView) view
					.findViewById(R.id.scrollGridView);
			scrollGridView.setAdapter(new ScrollGridViewAdapter(this, paperDTO));
		} else {
			scrollGridView = (ScrollGridView) view
					.findViewById(R.id.scrollGridView);
			scrollGridView
					.setAdapter(new ScrollGridViewAdapter(this, new ReturnPaperDTO()));
		}
		// Scrolls this layout to the top after THREAD_SLEEP ms, posted back to the UI thread.
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(THREAD_SLEEP);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ScrollView scrollView = (ScrollView) view
									.findViewById(R.id.include_newsframe_scrollView);
							scrollView.scrollTo(0, 0);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		NewsApplication.getmThreadPool().execute(thread);
		System.gc();
	}

	/**
	 * Moves the headline pager one step with wrap-around: left gives (cur + n − 1) % n, so cur 0
	 * with n 4 goes to 3; right gives (cur + 1) % n, so 3 goes to 0. Then only the dot at the new
	 * item is marked focused.
	 */
	private void changeHotSpot(View v, int hotspotnumber, View hotspotView) {
		ViewPager defaultpaperhotspotVP = ((ViewPager) hotspotView
				.findViewById(R.id.defaultpaper_viewpager));
		for (int i = 0; i < hotspotIndex.length; i++) {
			hotspotIndex[i] = (ImageView) hotspotView.findViewById(hotspotIds[i]);
		}
		if (v.getId() == R.id.leftBt) {
			defaultpaperhotspotVP
					.setCurrentItem(((defaultpaperhotspotVP.getCurrentItem()
							+ hotspotnumber - 1) % hotspotnumber));
		} else if (v.getId() == R.id.rightBt) {
			defaultpaperhotspotVP
					.setCurrentItem((defaultpaperhotspotVP.getCurrentItem() + 1)
							% hotspotnumber);
		}
		int temp = defaultpaperhotspotVP.getCurrentItem();
		for (int i = 0; i < hotspotnumber; i++) {
			if (i == temp) {
				hotspotIndex[i].setImageResource(R.drawable.vp_index_focus);
			} else {
				hotspotIndex[i].setImageResource(R.drawable.vp_index_normal);
			}
		}
	}

	/**
	 * Binds one page layout and its headline count at showPaper time, so both arrows page through
	 * that layout.
	 */
	class ChangePageButtonListener implements View.OnClickListener {

		private View hotspotView = null;
		private int hotspotnumber;
		private String titleString;

		public ChangePageButtonListener(View view, int number) {
			hotspotView = view;
			this.hotspotnumber = number;
		}

		@Override
		public void onClick(View v) {
			changeHotSpot(v, hotspotnumber, hotspotView);
		}
	}

	private final static int SLEEPTIME = 100;
	/**
	 * Delay in ms before initPopupWindow shows the menu.
	 */
	private final static int LONGSLEEPTIME = 500;
	/**
	 * Milliseconds between automatic headline steps.
	 */
	private final static int AUTO_CHANGE_HOTSPOT_INTERVAL = 3000;

	/**
	 * Built once and reused by every registration of the page-change receiver.
	 */
	private IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.jh.news.pagechange.action");
		}
		return intentFilter;
	}

	/**
	 * The Thread object is passed to the pool as a Runnable, so its run body executes on a pool
	 * worker and occupies that worker until the loop ends.
	 */
	private void autoChangeHotspot() {
		try {
			mHotSpotThread = new Thread() {
				public void run() {
					// Every 3000 ms this advances the headline of the visible paper. The loop
					// ends once this is no longer mHotSpotThread: a rebuild starts a new one and
					// onDestroy clears the field (its pool shutdown wakes the sleep).
					while (mHotSpotThread == this) {
						try {
							Thread.sleep(AUTO_CHANGE_HOTSPOT_INTERVAL);
							// Uses the right arrow of the visible layout, so each automatic step
							// moves forward the way a tap would.
							final View button = ((Button) mainviewlist
									.get(defaultVPIndex
											% IMAGE_COUNT)
									.findViewById(R.id.rightBt));
							if (user.getPapers() != null
									&& user.getPapers().size() > 0) {
								final int hotspotnumtmep = user.getPapers()
										.get(defaultVPIndex)
										.getReturnPartListDTO()
										.getHotSpotNews().size();
								// Advances only when the visible paper has more than one headline;
								// a missing list or index throws and is caught so the loop keeps
								// going.
								if (hotspotnumtmep > 1) {
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												changeHotSpot(
														button,
														hotspotnumtmep,
														mainviewlist
																.get(defaultVPIndex
																		% IMAGE_COUNT));
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
											}

										}
									});
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				}
			};
			try {
				if (mHotSpotThread != null)
					NewsApplication.getmThreadPool().execute(mHotSpotThread);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (JHIOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the bottom menu and wires settings, user center and paper edit; in default-paper
	 * mode the edit button is greyed out and disabled.
	 */
	private void initOptionMenuBt() {
		menuView = getLayoutInflater().inflate(R.layout.option_menu,
				(ViewGroup) null);
		opbt = (ImageButton) menuView.findViewById(R.id.option);
		userCenter = (ImageButton) menuView.findViewById(R.id.user_center);
		paperEditBt = (ImageButton) menuView.findViewById(R.id.paperEditBt);
		if (NewsApplication.existDefaultNewsId()) {
			paperEditBt.setImageDrawable(getResources().getDrawable(
					R.drawable.paperlist_edit_bt_no));
			paperEditBt.setEnabled(false);
		}
		opbt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettingActivity.show(DefaultPaperActivity.this);
			}
		});
		userCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled until onResume re-enables it, so repeated taps start at most one
				// screen; logged-in users go to the user center, others to login.
				userCenter.setEnabled(false);
				if(User.isLogined()){
					UserCenterActivity.show(DefaultPaperActivity.this);
				} else{
					User.login(DefaultPaperActivity.this);
				}
			}
		});
		// The edit screen's OK result arrives as REQUEST_CODE_PAPEREDIT, and onActivityResult then
		// rebuilds from page 0.
		paperEditBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent logintent = new Intent(DefaultPaperActivity.this,
						PaperEditActivity.class);
				DefaultPaperActivity.this.startActivityForResult(logintent,
						REQUEST_CODE_PAPEREDIT);
			}
		});
	}

	/**
	 * Stores the first fix on the user, unregisters itself and nulls the field so onResume and
	 * onPause stop using it, then saves the user preferences.
	 */
	class NewsJHLocationListener implements JHLocationListener {
		@Override
		public void onLocationChanged(LocationInfo location) {
			NewsApplication.getNewsUser().setLocationInfo(location);
			mLocationService
					.unregisterListener(DefaultPaperActivity.this.mJhLocationListener);
			DefaultPaperActivity.this.mJhLocationListener = null;
			NewsApplication.getNewsUser().setUserPreferences(
					DefaultPaperActivity.this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mymenu, menu);
		return true; // true：菜单可见；false：菜单不可见
	}

	/**
	 * Consumes every item without acting on it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * Back asks for a second press and menu toggles the popup; both return true so the system's
	 * own handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键触发
			exit();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// 按menu键触发
			showMenu();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Dot ids in order, so hotspotIds[i] is the dot for headline i.
	 */
	private int hotspotIds[] = new int[] { R.id.hotspotvp_index_1,
			R.id.hotspotvp_index_2, R.id.hotspotvp_index_3,
			R.id.hotspotvp_index_4, R.id.hotspotvp_index_5,
			R.id.hotspotvp_index_6, R.id.hotspotvp_index_7,
			R.id.hotspotvp_index_8, R.id.hotspotvp_index_9,
			R.id.hotspotvp_index_10 };
	/**
	 * Receives the delayed EXITAPPLICATION message and ends the double-press window.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == EXITAPPLICATION) {
				isExit = false;

			}
		}
	};
	private View menuView;

	/**
	 * Presses at 0 s and 1.5 s finish the activity; at 0 s and 2.5 s the flag has been cleared, so
	 * the second press only shows the toast again.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			showToast("再按一次退出程序");
			handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000);
		} else {
			finish();
		}
	}

	/**
	 * Builds the menu view if needed, wraps it in a full-width popup and, after LONGSLEEPTIME ms
	 * on a pool thread, shows it at the bottom of the pager unless it is already showing.
	 */
	private void initPopupWindow() {
		if (menuView == null) {
			initOptionMenuBt();
		}
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置popupwindow的背景，这样menu在显示时才会有弹出的效果
		popupWindow.setOutsideTouchable(false);

		Runnable thread = new Runnable() {
			public void run() {
				try {
					Thread.sleep(LONGSLEEPTIME);
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (!popupWindow.isShowing()) {
									popupWindow.showAtLocation(childviewPager,
											Gravity.BOTTOM, 0, 0);
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							} catch (RejectedExecutionException e) {
								e.printStackTrace();
							} catch (JHIOException e) {
								e.printStackTrace();
							}

						}
					});
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Toggles the popup; when none exists yet it builds one, which shows itself after the delay,
	 * and returns true only in that case.
	 */
	private boolean showMenu() {
		boolean result = false;
		if (popupWindow != null) {
			try {
				if (!popupWindow.isShowing()) {
					popupWindow.showAtLocation(
							(View) findViewById(R.id.childViewPager), Gravity.BOTTOM,
							0, 0);
				} else {
					popupWindow.dismiss();
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}

		} else {
			initPopupWindow();
			result = true;
		}
		return result;
	}

	/**
	 * Receives the page-change action registered through getIntentFilter.
	 */
	class ChangeDefaultVPReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a PageIndex extra moves the pager to page 0.
			int currentIndex = intent.getIntExtra("PageIndex", 0);// 这里动态更换viewpaer当前的位置
			childviewPager.setCurrentItem(currentIndex);
		}
	}
}
