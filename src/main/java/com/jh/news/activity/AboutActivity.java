/*
 * Builds the about screen: a navigation bar whose return button closes the activity, a version
 * label read from the package manager, and a column of about rows taken from a shared library.
 * onCreate sets the window feature, inflates the layout, runs initview, and only then fills the
 * version label. initview wires the intro entry and hands each row to its own setup method. Each
 * row follows the same pattern: background frame, title, text size and colour,
 * setResourcesContent, and finally the click listener the view itself exposes. When
 * NewsApplication.existDefaultNewsId() is true, the intro entry, the personal experience row and
 * the privacy row are hidden.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivity;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.about.view.FeedBackView;
import com.jh.common.about.view.GoToGradeView;
import com.jh.common.about.view.IntroFunctionView;
import com.jh.common.about.view.PersonalExperienceView;
import com.jh.common.about.view.ProtectPrivacyView;
import com.jh.common.about.view.QRCodeView;
import com.jh.common.about.view.ShareToOthersView;
import com.jh.news.NewsApplication;
import com.jh.news.R;

/**
 * 获取应用说明
 *
 */
public class AboutActivity extends com.jh.app.util.BaseActivity {
	private QRCodeView qrCodeView;// 二维码
	private CheckUpdateView checkupdateView;// 检查更新
	private FeedBackView feedbackView;// 意见反馈
	private GoToGradeView gotograbeView;// 去打分
	private IntroFunctionView introfuntionView;// 功能介绍
	private PersonalExperienceView personalExperienceView;//个人体验改善
	private ProtectPrivacyView protectprivacyView;//保护隐私权
	private ShareToOthersView sharetoOtherView;//分享给好友
	/**
	 * Shared by every row's setTextSize call so all rows render at the same size.
	 */
	private static final int TEXTSIZE = 16;
	private TextView titleTextView;
	/**
	 * Holds a colour resource id, not a resolved colour value, and is passed unchanged to each
	 * row's setTextColor.
	 */
	private int selectColor=R.color.black_slight;


	/**
	 * 页面跳转
	 */
	public static void show(Activity activity) {
		// Uses the caller activity as the Intent's context, so the about screen is started from,
		// and stacked above, that activity.
		Intent intent = new Intent();
		intent.setClass(activity, AboutActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView; the layout supplies its own
		// navigation bar in place of the system title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		// initview must follow setContentView, because every findViewById inside it looks up views
		// in activity_about.
		initview();
		TextView versionTextView = (TextView) findViewById(R.id.activity_about_version);
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo;
			// Flags 0 asks only for basic package data, which is all versionName needs.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			String version = packInfo.versionName;
			versionTextView.setText("当前版本号:" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initview() {
		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(getString(R.string.about_system));
		Button menu = (Button) findViewById(R.id.include_nav_button_return);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView introTextView = (TextView) findViewById(R.id.activity_about_intro);
		// The same existDefaultNewsId test also decides the visibility of the experience and
		// privacy rows, so the three stay in step.
		if (NewsApplication.existDefaultNewsId()) {
			introTextView.setVisibility(View.GONE);
		} else {
			introTextView.setVisibility(View.VISIBLE);
		}
		introTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AboutIntroActivity.show(AboutActivity.this);
			}
		});
		// Each helper configures one independent row, so this order only sets the order of setup,
		// not any dependency between rows.
		share();
		grade();
		treaty();
		experience();
		feedback();
		checkUpdate();
		QRCode(); 
	}
	
	private void QRCode() {
		qrCodeView = (QRCodeView) findViewById(R.id.common_about_qrcode_view);
		// Only this row and the check-update row receive the activity as their tag.
		qrCodeView.setTag(this);
		qrCodeView.setBackgroundResource(R.drawable.frame_middle);
		qrCodeView.setTitles(getString(R.string.qrCode));
		qrCodeView.setTextSize(TEXTSIZE);
		qrCodeView.setTextColor(selectColor);
		qrCodeView.setResourcesContent();
		// The listener is a field of the library view itself, so the click behaviour lives there;
		// this method only attaches it.
		qrCodeView.setOnClickListener(qrCodeView.onClickListener);
	}
	private void checkUpdate() {
		checkupdateView = (CheckUpdateView) findViewById(R.id.common_about_checkupdate_view);
		checkupdateView.setTag(this);
		checkupdateView.setBackgroundResource(R.drawable.frame_bottom);
		checkupdateView.setTitles(getString(R.string.check_update));
		checkupdateView.setTextSize(TEXTSIZE);
		checkupdateView.setTextColor(selectColor);
		checkupdateView.setResourcesContent();
		checkupdateView.setOnClickListener(checkupdateView.onClickListener);
	}

	private void feedback() {
		feedbackView = (FeedBackView) findViewById(R.id.common_about_feedback_view);
		feedbackView.setBackgroundResource(R.drawable.frame_bottom);
		feedbackView.setTitles(getString(R.string.opinion_feedback));
		feedbackView.setResourcesContent();
		feedbackView.setTextSize(TEXTSIZE);
		feedbackView.setTextColor(selectColor);
		// setStartClass names the activity that the row's own listener opens; here it is the
		// library's feedback screen.
		feedbackView.setStartClass(FeedBackActivity.class);
		feedbackView.setOnClickListener(feedbackView.onClickListener);

	}

	private void experience() {
		personalExperienceView = (PersonalExperienceView) findViewById(R.id.common_about_personal_experience_view);
		if (NewsApplication.existDefaultNewsId()) {
			personalExperienceView.setVisibility(View.GONE);
		} else {
			personalExperienceView.setVisibility(View.VISIBLE);
		}
		personalExperienceView.setBackgroundResource(R.drawable.frame_middle);
		personalExperienceView.setTitles(getString(R.string.user_experience_plan));
		personalExperienceView.setResourcesContent();
		personalExperienceView.setTextSize(TEXTSIZE);
		personalExperienceView.setTextColor(selectColor);
		// Points the row at this app's subclass, which supplies the app's own layout and title.
		personalExperienceView.setStartClass(AboutPersonalExperienceActivity.class);
		personalExperienceView.setOnClickListener(personalExperienceView.onClickListener);
	}

	private void treaty() {
		protectprivacyView = (ProtectPrivacyView) findViewById(R.id.common_about_protectprivacy_view);
		if (NewsApplication.existDefaultNewsId()) {
			protectprivacyView.setVisibility(View.GONE);
		} else {
			protectprivacyView.setVisibility(View.VISIBLE);
		}
		protectprivacyView.setBackgroundResource(R.drawable.frame_middle);
		protectprivacyView.setTitles(getString(R.string.use_permission));
		protectprivacyView.setResourcesContent();
		protectprivacyView.setTextSize(TEXTSIZE);
		protectprivacyView.setTextColor(selectColor);
		protectprivacyView.setStartClass(AboutPermissionPrivacyActivity.class);
		protectprivacyView.setOnClickListener(protectprivacyView.onClickListener);
	}

	private void grade() {
		gotograbeView = (GoToGradeView) findViewById(R.id.common_about_gotograbe_view);
		gotograbeView.setBackgroundResource(R.drawable.frame_bottom);
		gotograbeView.setTitles(getString(R.string.rate_me));
		gotograbeView.setResourcesContent();
		gotograbeView.setTextSize(TEXTSIZE);
		gotograbeView.setTextColor(selectColor);
		gotograbeView.setOnClickListener(gotograbeView.onClickListener);
	}

	private void share() {
		sharetoOtherView = (ShareToOthersView) findViewById(R.id.common_about_sharetoOther_view);
		sharetoOtherView.setBackgroundResource(R.drawable.frame_bottom);
		sharetoOtherView.setTitles(getString(R.string.share_to_friends));
		sharetoOtherView.setTextSize(TEXTSIZE);
		sharetoOtherView.setResourcesContent();
		sharetoOtherView.setTextColor(selectColor);
		sharetoOtherView.setOnClickListener(sharetoOtherView.onClickListener);
	}

	/**
	 * Overrides the base class hook with an empty body; all setup here happens in onCreate.
	 */
	@Override
	public void init() {
	}
}
