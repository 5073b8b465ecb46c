/*
 * Screen for writing a comment on a news item and sending it, optionally with the user's location.
 * onCreate reads the news id from the PostCommentDTO extra, loads any known addresses and
 * registers a one-shot network location listener. Click handlers then toggle an emoji popup (four
 * grid pages in a ViewPager with a dot indicator), toggle a popup showing the first address, start
 * voice search, or send. A TextWatcher keeps the text within 200 characters and updates a
 * remaining-count label, while the emoji grids insert image-spanned codes at the cursor. Sending
 * builds a new PostCommentDTO, attaches the address only while the location popup is showing, and
 * handles the result in a callback.
 */
package com.jh.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.common.search.view.SearchEditText;
import com.jh.net.JHIOException;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.ExpressionStorage;
import com.jh.news.model.PostCommentDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * 新闻评论Activity
 */
public class NewsCommentActivity extends SearchEditTextActivity implements
		OnClickListener {
	/* 常量 */
	/** 进入评论界面时所要传入的DTO */
	private static final String DTO = "dto";
	/**
	 * News id taken from the incoming DTO in onCreate and copied onto every outgoing
	 * PostCommentDTO.
	 */
	private String newId;
	/**
	 * Becomes null once a location fix arrives, because the listener clears it itself;
	 * registerLocationListener then creates a fresh one.
	 */
	private NewsJHLocationListener mJhLocationListener;
	/**
	 * Screen sizes that locationMethod compares against the exact display width and height to pick
	 * the popup's vertical offset.
	 */
	private static final int RESOLUTION320 = 320;
	private static final int RESOLUTION480 = 480;
	private static final int RESOLUTION720 = 720;
	private static final int RESOLUTION854 = 854;
	private static final int RESOLUTION1080 = 1080;
	private static final int RESOLUTION1280 = 1280;
	private static final int RESOLUTION1776 = 1776;
	/**
	 * Vertical offsets passed to showAsDropDown; LOCATION_HEIGHT5 is the horizontal offset used
	 * for every screen size.
	 */
	private static final int LOCATION_HEIGHT1 = -30;
	private static final int LOCATION_HEIGHT2 = -50;
	private static final int LOCATION_HEIGHT3 = -60;
	private static final int LOCATION_HEIGHT4 = -85;
	private static final int LOCATION_HEIGHT5 = 10;
	/** 文字所能输入的最大长度 */
	private static final int TEXT_LENGTH = 200;

	/* 控件 */
	/** 表情 */
	private RelativeLayout ivExpression;
	/** 位置 */
	private RelativeLayout ivLocation;
	/** 语音 */
	private RelativeLayout ivVoice;
	/** 返回 */
	private Button btReturn;
	/** 发送 */
	private Button btSend;
	/** 评论的内容 */
	private EditText etContent;
	/** 所能输入字的数目 */
	private TextView tvNumber;
	/** 位置弹出框 */
	private PopupWindow locationPopupwindow;
	/** 表情弹出框 */
	private PopupWindow expressionPopupwindow;
	/**
	 * Inflater for the popups, the grid pages and each emoji cell.
	 */
	private LayoutInflater inflater;
	/**
	 * Used only to hide the soft keyboard before the emoji popup is shown.
	 */
	private InputMethodManager imm;
	/** 帖子对象 */
	private PostCommentDTO post;
	/** 进度条对话框 */
	private ProgressDialog sendDialog;
	/** list 集合 ，存放所有的view */
	private List<View> listViews;
	/** 存放所有点的view */
	private List<View> dots;
	/** viewpager控件 */
	private ViewPager viewPager;
	/**
	 * A separately inflated copy of the layout, used only as the anchor when the emoji popup is
	 * shown at the bottom.
	 */
	private View parent;
	/** 屏幕高度 */
	private int height;
	/** 屏幕宽度 */
	private int width;
	/**
	 * Addresses from the stored location info; only the first entry is displayed and sent. Never
	 * null after onCreate.
	 */
	private List<String> address;
	/**
	 * The last toast shown, kept so the next one and onPause can cancel it and only one is on
	 * screen.
	 */
	private Toast toast;
	/** 当前输入内容的长度 */
	private int length;
	/**
	 * Set in onPause and cleared in onStart; while true showToastShort does nothing.
	 */
	private boolean isPaused = false;
	/** 光标所在的位置 */
	private int selectionStart;
	/** 表情表达式的长度 */
	private static final int EXPRESSION_TIME = 3;
	/** 表情表达式的长度 */
	private static final int LENGTH4 = 4;
	/** 转换成字节的长度*/
	private static final int BYTE_LENGTH = 1024;
	/** 做过滤的左括号*/
	private static final String KUOHAO_LEFT="[";
	/** 做过滤的右括号*/
	private static final String KUOHAO_RIGHT="]";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_comment);
		registerLocationListener();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		try {
			// Any null in the user, location-info or address chain is caught below and leaves an
			// empty list, so later code only checks the size.
			address = NewsApplication.getNewsUser().getLocationInfo()
					.getAddresses();
		} catch (NullPointerException e) {
			address = new ArrayList<String>();
		}
		// The extra is put under the same key by startActivityWithName; without it getNewId would
		// fail on a null dto.
		PostCommentDTO dto = (PostCommentDTO) getIntent().getSerializableExtra(
				DTO);
		newId = dto.getNewId();
		inflater = LayoutInflater.from(this);
		parent = inflater.inflate(R.layout.activity_news_comment, null);
		listViews = new ArrayList<View>();
		dots = new ArrayList<View>();
		findView();
		setOnClickListener();
		setEditText(etContent);
		// Screen size is stored for locationMethod, which matches it against the resolution
		// constants.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	/** 注册定位监听 */
	private void registerLocationListener() {
		// A listener still waiting for its fix is unregistered before it is replaced.
		if (mJhLocationListener != null) {
			LocationService.getInstance().unregisterListener(mJhLocationListener);
		}
		// Registers for network-provider updates; the listener unregisters itself after the first
		// fix.
		mJhLocationListener = new NewsJHLocationListener();
		if (mJhLocationListener != null) {
			LocationService.getInstance().registerListener(this,
					ProviderEnum.NETWROK, 0, 0, mJhLocationListener);
		}
	}

	private void findView() {
		ivExpression = (RelativeLayout) findViewById(R.id.activity_news_comment_expression);
		ivLocation = (RelativeLayout) findViewById(R.id.activity_news_comment_location);
		ivVoice = (RelativeLayout) findViewById(R.id.activity_news_comment_voice);
		btReturn = (Button) findViewById(R.id.include_nav_comment_return);
		btSend = (Button) findViewById(R.id.include_nav_comment_send);
		etContent = (EditText) findViewById(R.id.activity_news_comment_edittext);
		tvNumber = (TextView) findViewById(R.id.activity_news_comment_number);
	}

	private void setOnClickListener() {
		ivExpression.setOnClickListener(this);
		ivLocation.setOnClickListener(this);
		ivVoice.setOnClickListener(this);
		btReturn.setOnClickListener(this);
		btSend.setOnClickListener(this);
		setEdittextContentOnTouch();
		setEdittextContentTextChanged();
	}

	/** 对输入框进行字数监听 */
	private void setEdittextContentTextChanged() {
		// Keeps the field within TEXT_LENGTH: onTextChanged records the new length,
		// afterTextChanged trims any excess just before the cursor.
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				// length is shared state: afterTextChanged and the emoji cells read it to decide
				// whether text fits.
				length = str.length();
				if (length <= TEXT_LENGTH) {
					// Shows the remaining count followed by the word string, e.g. 150 characters
					// gives 50; over 200 the label is left as it was.
					tvNumber.setText(TEXT_LENGTH - length
							+ NewsCommentActivity.this.getString(R.string.word));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					if (length > TEXT_LENGTH) {
						// The excess is removed from just before the cursor, where the new text
						// was typed or pasted.
						selectionStart = etContent.getSelectionStart();
						showToastShort(getString(R.string.wordoutnumber200));
						// If the text before the cursor ends with "]", three more characters are
						// removed. Example: length 203, cursor 150, ending "]" deletes 144..150 (6
						// chars); otherwise 147..150 (3 chars), back to 200. The delete fires
						// onTextChanged again, which updates length and the label.
						if (s.toString().substring(0, selectionStart).endsWith(KUOHAO_RIGHT)) {
							s.delete( selectionStart
									- (length + EXPRESSION_TIME - TEXT_LENGTH),
									selectionStart);
						} else {
							s.delete( selectionStart - (length - TEXT_LENGTH),
									selectionStart);
						}

					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 给评论框设置监听 */
	private void setEdittextContentOnTouch() {
		// Any press or drag in the text field closes the emoji popup; returning false lets the
		// EditText still handle the touch for focus and cursor placement.
		etContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dismissPopupwindow();
					break;
				case MotionEvent.ACTION_MOVE:
					dismissPopupwindow();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 得到这段字符中“[”的多少
	 * 
	 * @param str
	 *            传入的String
	 * @return 返回“[”的多少
	 */
	public int getNewStr(String str) {
		// Counts every "[" in the string, e.g. "a[b[c" gives 2.
		char[] arr = str.toCharArray();
		int num = 0;
		for (int x = 0; x < arr.length; x++) {
			if (KUOHAO_LEFT .charAt(0)== arr[x]) {
				num = num + 1;
			}
		}
		return num;
	}
	@Override
	protected void onStart() {
		super.onStart();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// Cancels a pending toast so it does not stay on screen over another activity.
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 短显toast
	 * 
	 * @param msg
	 *            提示消息
	 */
	private void showToastShort(String msg) {
		// While paused no toast is made at all; otherwise the previous one is cancelled so
		// messages replace rather than queue.
		if (!isPaused) {
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	protected void onStop() {
		try {
			// Skipped when a fix has already arrived, since the listener then has unregistered
			// itself and cleared the field.
			if (mJhLocationListener != null) {
				LocationService.getInstance().unregisterListener(mJhLocationListener);
			}
			// Popups are dismissed here and again in onDestroy, each guarded by null and isShowing
			// checks.
			if (locationPopupwindow != null && locationPopupwindow.isShowing()) {
				locationPopupwindow.dismiss();
			}
			if (expressionPopupwindow != null
					&& expressionPopupwindow.isShowing()) {
				expressionPopupwindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (locationPopupwindow != null && locationPopupwindow.isShowing()) {
				locationPopupwindow.dismiss();
			}
			if (expressionPopupwindow != null
					&& expressionPopupwindow.isShowing()) {
				expressionPopupwindow.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击定位后拿到地理信息进行设置弹出窗口高度
	 */
	private void locationMethod() {
		// The default offset -50 is kept for any size not listed. Examples: 320x480 gives -30,
		// 720x1280 gives -60, 1080x1776 gives -85, 480x854 stays -50.
		int locationHeight = LOCATION_HEIGHT2;
		if (width == RESOLUTION320 && height == RESOLUTION480) {
			locationHeight = LOCATION_HEIGHT1;
		}
		if (width == RESOLUTION720 && height == RESOLUTION1280) {
			locationHeight = LOCATION_HEIGHT3;
		}
		if (width == RESOLUTION480 && height == RESOLUTION854) {
			locationHeight = LOCATION_HEIGHT2;
		}
		if (width == RESOLUTION1080 && height == RESOLUTION1776) {
			locationHeight = LOCATION_HEIGHT4;
		}
		// Acts as a toggle: a showing popup is closed, otherwise it is created on first use and
		// shown under the text field.
		if (locationPopupwindow != null && locationPopupwindow.isShowing()) {
			locationPopupwindow.dismiss();
		} else {
			if (locationPopupwindow == null) {
				createLocationPopupwindow();
			}
			// Still null when there was no address, so the user is told and a new location request
			// is started.
			if (locationPopupwindow != null) {
				locationPopupwindow.showAsDropDown(etContent,
						LOCATION_HEIGHT5, locationHeight);
			} else {
				showToastShort(getString(R.string.location));
				registerLocationListener();
			}
		}
	}

	/**
	 * 创建一个坐标弹出框
	 */
	@SuppressLint("InflateParams")
	private void createLocationPopupwindow() {
		try {
			// The popup is built only once and its text is fixed to the first address known at
			// that moment; an empty list leaves the field null for locationMethod.
			if (address != null && address.size() > 0) {
				String location = address.get(0);
				View view = inflater.inflate(R.layout.location, null);
				TextView tv_location = (TextView) view
						.findViewById(R.id.location_content);
				tv_location.setText(location);
				locationPopupwindow = new PopupWindow(view,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		} catch (NullPointerException e) {
			// Each failure shows the location message and restarts the location request, the same
			// as having no address.
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		} catch (JHIOException e) {
			showToastShort(getString(R.string.location));
			registerLocationListener();
			e.printStackTrace();
		}

	}

	/**
	 * 拿到表情后动态添加到界面上
	 */
	private void expressionMethod() {
		try {
			// getCurrentFocus returns null when no view has focus; the resulting
			// NullPointerException is caught and shows the expression-failure toast.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// First press builds the popup and shows it; later presses toggle between dismiss and
			// show, reusing the same pages.
			if (expressionPopupwindow == null) {
				createExpressionPopupwindow();
				expressionPopupwindow
						.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			} else if (expressionPopupwindow != null
					&& expressionPopupwindow.isShowing()) {
				expressionPopupwindow.dismiss();
			} else {
				expressionPopupwindow.showAtLocation(parent, Gravity.BOTTOM,
						0, 0);
			}

		} catch (NullPointerException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		} catch (JHIOException e) {
			showToastShort(getString(R.string.get_expression_fail));
			e.printStackTrace();
		}
	}

	/** 创建表情的Popupwindow */
	@SuppressLint("InflateParams")
	private void createExpressionPopupwindow() {
		View view = inflater.inflate(
				R.layout.activity_news_comment_expression_popupwindow, null);
		// The four dots are in the same order as the four grid pages, so a page index is also a
		// dot index.
		dots.add(view.findViewById(R.id.dot_0));
		dots.add(view.findViewById(R.id.dot_1));
		dots.add(view.findViewById(R.id.dot_2));
		dots.add(view.findViewById(R.id.dot_3));
		viewPager = (ViewPager) view
				.findViewById(R.id.activity_news_comment_expression_popupwindow_viewpager);
		expressionPopupwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		expressionPopupwindow.setBackgroundDrawable(new ColorDrawable(
				Color.GRAY));
		View gridView1 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		View gridView2 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		View gridView3 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		View gridView4 = inflater.inflate(
				R.layout.activity_news_comment_expression_gridview, null);
		GridView gv_expression1 = (GridView) gridView1
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		GridView gv_expression2 = (GridView) gridView2
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		GridView gv_expression3 = (GridView) gridView3
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		GridView gv_expression4 = (GridView) gridView4
				.findViewById(R.id.activity_news_comment_expression_popupwindow_gv);
		// Each page gets its own map from the shared ExpressionStorage instance.
		ExpressionStorage storage = ExpressionStorage.getInstance();
		GridViewExpressionAdapter adapter1 = new GridViewExpressionAdapter(
				storage.getMap1());
		GridViewExpressionAdapter adapter2 = new GridViewExpressionAdapter(
				storage.getMap2());
		GridViewExpressionAdapter adapter3 = new GridViewExpressionAdapter(
				storage.getMap3());
		GridViewExpressionAdapter adapter4 = new GridViewExpressionAdapter(
				storage.getMap4());
		gv_expression1.setAdapter(adapter1);
		gv_expression2.setAdapter(adapter2);
		gv_expression3.setAdapter(adapter3);
		gv_expression4.setAdapter(adapter4);

		// Page order in listViews matches adapter order and dot order; setViewPager reads this
		// list.
		listViews.add(gridView1);
		listViews.add(gridView2);
		listViews.add(gridView3);
		listViews.add(gridView4);

		setViewPager();

	}

	private void setViewPager() {
		// The pages are the views in listViews themselves, so instantiateItem adds the stored view
		// and isViewFromObject compares by identity.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(listViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listViews.get(position));
				return listViews.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts at 0 because the first page is shown first; each selection highlights the new
			// dot and resets the previous one.
			private int oldPosition = 0;

			@Override
			public void onPageSelected(int position) {
				dots.get(position)
						.setBackgroundResource(R.drawable.dot_focused_pic);
				dots.get(oldPosition)
						.setBackgroundResource(R.drawable.dot_normal_pic);
				oldPosition = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 按返回键时先关闭表情弹出框，否则结束界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a showing emoji popup first and only finishes the screen when none is
		// showing. true is returned for every key, so the default handling is not run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if ((expressionPopupwindow != null)
					&& (expressionPopupwindow.isShowing())) {
				expressionPopupwindow.dismiss();
			} else {
				finish();
			}
		}
		return true;
	}

	private void dismissPopupwindow() {
		if ((expressionPopupwindow != null)
				&& (expressionPopupwindow.isShowing())) {
			expressionPopupwindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_news_comment_expression) {// 表情
			expressionMethod();
		} else if (v.getId() == R.id.activity_news_comment_location) {// 定位
			locationMethod();
		} else if (v.getId() == R.id.activity_news_comment_voice) {// 语音
			voiceMethod();
		} else if (v.getId() == R.id.include_nav_comment_return) {// 返回
			finish();
		} else if (v.getId() == R.id.include_nav_comment_send) {// 发送
			sendComment();
		}
	}

	/** 发送评论 */
	private void sendComment() {
		String content = etContent.getText().toString();
		// An empty field only shows a toast; no request is made and no dialog appears.
		if (TextUtils.isEmpty(content)) {
			showToastShort(getString(R.string.comment_content_enpty));
		} else {
			// A fresh DTO is built for each send; the result callbacks read it through the post
			// field.
			post = new PostCommentDTO();
			post.setContent(content);
			post.setNewId(newId);
			sendDialog = new ProgressDialog(this,
					getString(R.string.is_sending), true);
			sendDialog.show();
			// Location is attached only while the location popup is visible, so closing that popup
			// sends the comment without an address.
			if (locationPopupwindow != null && locationPopupwindow.isShowing()) {
				if (address != null && address.size() > 0) {
					post.setGeographicInfo(address.get(0));
				}

				// queryPostComment runs the Runnable when the request ends; the callback then
				// reads the outcome from post.
				post.queryPostComment(this, new Runnable() {

					@Override
					public void run() {
						sendLocationComment();
					}
				});
			} else {
				post.queryPostComment(this, new Runnable() {

					@Override
					public void run() {
						sendNoLocationComment();
					}
				});
			}
		}
	}

	/** 点击语音按钮进行语音搜索 */
	private void voiceMethod() {
		// Closes the emoji popup before handing off to the shared voice-search component.
		dismissPopupwindow();
		SearchEditText.getInstance(this).startSoundSearch();

	}

	/**
	 * 发送带地理位置的评论
	 */
	private void sendLocationComment() {
		// Hides the progress dialog first; the outcome comes from post.isResult, and on failure
		// hasDeleted picks between the deleted-news and send-failed messages.
		if (sendDialog != null && sendDialog.isShowing()) {
			sendDialog.dismiss();
		}
		boolean result = post.isResult();
		if (result) {
			showToastShort(getString(R.string.send_success));
			// Clears the field before finishing so the TextWatcher resets the count.
			etContent.setText("");
			finish();
		} else {
			if (post.hasDeleted()) {
				showToastShort(getString(R.string.news_has_deleted));
			} else {
				showToastShort(getString(R.string.send_falied));
			}
		}
	}

	/**
	 * 发送不带地理位置的评论
	 */
	private void sendNoLocationComment() {
		// Handles the outcome in the same way as sendLocationComment: dialog closed, success
		// clears and finishes, failure picks one of two toasts.
		if (sendDialog != null && sendDialog.isShowing()) {
			sendDialog.dismiss();
		}
		boolean result = post.isResult();
		if (result) {
			showToastShort(getString(R.string.send_success));
			etContent.setText("");
			finish();
		} else {
			if (post.hasDeleted()) {
				showToastShort(getString(R.string.news_has_deleted));
			} else {
				showToastShort(getString(R.string.send_falied));
			}
		}
	}

	/** 点击删除按钮监听 */
	private void deleteExpression() {

		Editable e = etContent.getText();
		int selectionStart = etContent.getSelectionStart();
		if (e != null && e.length() > 0 && selectionStart > 0) {
			// A "]" just before the cursor, with at least four characters up to the cursor, is
			// treated as the end of a four-character expression code and removed whole; any other
			// character is removed alone. With the cursor at 0 or an empty field nothing happens.
			if (selectionStart >= LENGTH4
					&& e.toString().substring(0, selectionStart).endsWith(KUOHAO_RIGHT)) {
				e.delete(selectionStart - LENGTH4, selectionStart);
			} else {
				e.delete(selectionStart - 1, selectionStart);
			}
		}
	}

	/**
	 * GridView的适配器
	 */
	private class GridViewExpressionAdapter extends BaseAdapter {
		/**
		 * Backing map for one page; getCount is derived from its size, with one extra cell for
		 * delete.
		 */
		private TreeMap<String, Integer> map;
		/**
		 * Drawable ids and codes are filled together from the TreeMap's ascending key order, so
		 * the same index refers to one emoji in both lists.
		 */
		private List<Integer> expressionId;
		/** 表情 */
		private List<String> expressionStr;

		public GridViewExpressionAdapter(TreeMap<String, Integer> map) {
			this.map = map;
			expressionId = new ArrayList<Integer>();
			expressionStr = new ArrayList<String>();
			Set<Map.Entry<String, Integer>> set = map.entrySet();
			for (Map.Entry<String, Integer> entry : set) {
				expressionId.add(entry.getValue());
				expressionStr.add(entry.getKey());
			}
		}

		@Override
		public int getCount() {
			// 为了添加一个删除button，所以加一
			return map.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return expressionId.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new cell is inflated for each call.
			View expressionView = inflater.inflate(R.layout.expression_item,
					null);
			ImageView expressionImage = (ImageView) expressionView
					.findViewById(R.id.expression_item_imageview);
			// The last position, equal to map.size(), is the delete cell that calls
			// deleteExpression.
			if (position == map.size()) {
				expressionImage
						.setBackgroundResource(R.drawable.expression_delete);
				expressionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteExpression();
					}
				});
			} else {
				expressionImage
						.setBackgroundResource(expressionId.get(position));
				expressionView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Requires at least four characters of room: length 196 (room 4) inserts,
						// length 197 (room 3) only shows the limit toast.
						if (TEXT_LENGTH - length < EXPRESSION_TIME + 1) {
							showToastShort(getString(R.string.wordoutnumber200));
						} else {
							// The emoji code is inserted as text with an ImageSpan over its full
							// length, so it shows as the image but counts as characters toward the
							// limit.
							SpannableString ss = new SpannableString(
									expressionStr.get(position));
							Drawable drawable = getResources().getDrawable(
									expressionId.get(position));
							// A Drawable has no bounds until set; without them the ImageSpan would
							// not draw.
							drawable.setBounds(0, 0,
									drawable.getIntrinsicWidth(),
									drawable.getIntrinsicHeight());
							ImageSpan span = new ImageSpan(drawable,
									ImageSpan.ALIGN_BOTTOM);
							ss.setSpan(
									span,
									0,
									expressionStr.get(position).length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Insertion at the cursor triggers the TextWatcher, which updates the
							// count.
							etContent.getText().insert(
									etContent.getSelectionStart(), ss);
						}

					}

				});
			}
			return expressionView;
		}
	}

	/**
	 * Starts this screen with the DTO under the key that onCreate reads; the DTO must carry the
	 * news id.
	 */
	public static void startActivityWithName(Context context,
			PostCommentDTO dto) {
		Intent intent = new Intent();
		intent.putExtra(DTO, dto);
		intent.setClass(context, NewsCommentActivity.class);
		context.startActivity(intent);
	}

	/** 定位实时监听 */
	class NewsJHLocationListener implements JHLocationListener {
		@Override
		public void onLocationChanged(LocationInfo location) {
			// Stores the fix on the application user, unregisters so only the first fix is
			// handled, clears the field, then saves the user's preferences. This activity's
			// address list is not updated here.
			NewsApplication.getNewsUser().setLocationInfo(location);
			LocationService.getInstance().unregisterListener(
					mJhLocationListener);
			mJhLocationListener = null;
			NewsApplication.getNewsUser().setUserPreferences(
					NewsCommentActivity.this);
		}
	}

}
