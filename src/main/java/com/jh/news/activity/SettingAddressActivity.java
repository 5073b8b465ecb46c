/*
 * Edits the user's live-city address and submits it through User.querySetAddress. At creation it
 * registers a network location listener, fills the text with the stored live city and toggles the
 * soft keyboard after a short delay. The location button copies the first address of the user's
 * stored location into the text. When there is none, it warns and re-registers a listener, whose
 * update stores the location for the next press. The save button shows a waiting dialog and calls
 * querySetAddress; the callback dismisses the dialog, reports the outcome and closes the screen.
 */
package com.jh.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.User;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 编辑个人居住地址
 */
public class SettingAddressActivity extends BaseActivity {
	private EditText address;
	private RelativeLayout locationButton;
	private ProgressDialog dialog;
	private User user;
	/**
	 * Delay in milliseconds for the keyboard toggle scheduled in onCreate.
	 */
	private static final int WAIT_TIME = 100;
	private InputMethodManager imm;
	private NewsJHLocationListener mJhLocationListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_address);
		// The listener is kept in a field so that setLocation, onPause and the listener itself
		// unregister the same instance.
		mJhLocationListener = new NewsJHLocationListener();
		if (mJhLocationListener != null) {
			LocationService.getInstance().registerListener(
					SettingAddressActivity.this, ProviderEnum.NETWROK, 0, 0,
					mJhLocationListener);
		}
		user = NewsApplication.getNewsUser();
		View titlebar = this
				.findViewById(R.id.activity_setting_address_titlebar);
		if (null != titlebar) {
			initTitleBar(titlebar);
		}

		address = (EditText) findViewById(R.id.activity_setting_address_text);
		locationButton = (RelativeLayout) findViewById(R.id.activity_setting_address_position);
		// The user and its returned profile must be non-null here; the stored live city becomes
		// the starting text.
		address.setText(user.getReturnUserDTO().getLiveCity());
		setEditTextCursorLocation(address);
		locationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (user != null) {
						LocationInfo info = user.getLocationInfo();
						if (info != null) {
							List<String> list = info.getAddresses();
							// Each missing level (no user, no location info, no addresses, or an
							// empty first address) falls back to setLocation; otherwise the first
							// address replaces the text.
							if (null != list && list.size() > 0) {
								String strAddress = list.get(0);
								if (TextUtils.isEmpty(strAddress)) {
									setLocation();
								} else {
									address.setText(strAddress);
								}
							} else {
								setLocation();
							}
						} else {
							setLocation();
						}
					} else {
						setLocation();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}

		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Timer timer = new Timer();
		// Runs on the Timer's own thread after WAIT_TIME; toggleSoftInput flips the keyboard's
		// current state rather than forcing it open.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		}, WAIT_TIME);

	}

	/**
	 * 提示获取位置信息
	 */
	private void setLocation() {
		showToastShort(getString(R.string.no_location));
		// A fresh listener replaces the field, after the one still waiting is unregistered. Its
		// update only stores the location, so the user has to press the button again to fill
		// the text.
		if (mJhLocationListener != null) {
			LocationService.getInstance().unregisterListener(mJhLocationListener);
		}
		mJhLocationListener = new NewsJHLocationListener();
		if (mJhLocationListener != null) {
			LocationService.getInstance().registerListener(
					SettingAddressActivity.this, ProviderEnum.NETWROK, 0, 0,
					mJhLocationListener);
		}
	}

	class NewsJHLocationListener implements JHLocationListener {

		@Override
		public void onLocationChanged(LocationInfo location) {
			// Stores the location on the shared user, then unregisters the listener and clears the
			// field so onPause and setLocation skip it. Last, it persists the user's preferences.
			NewsApplication.getNewsUser().setLocationInfo(location);
			LocationService.getInstance().unregisterListener(
					mJhLocationListener);
			mJhLocationListener = null;
			NewsApplication.getNewsUser().setUserPreferences(
					SettingAddressActivity.this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a listener that is still waiting is unregistered; one that has already fired has
		// cleared the field.
		if (mJhLocationListener != null) {
			LocationService.getInstance().unregisterListener(
					mJhLocationListener);
		}
	}

	/**
	 * @Description 初始化标题
	 * @param view
	 */
	private void initTitleBar(View view) {
		TextView tv_title = (TextView) view
				.findViewById(R.id.include_nav_textview_title);
		Button btn_save = (Button) view
				.findViewById(R.id.include_nav_save_button_save);
		Button btn_return = (Button) view
				.findViewById(R.id.include_nav_save_button_return);
		tv_title.setText(getString(R.string.address_title));
		btn_save.setText(getString(R.string.save));
		btn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog field must be set before querySetAddress runs, because its callback
				// dismisses that dialog.
				showWaitingDialog();
				user.querySetAddress(SettingAddressActivity.this, address
						.getText().toString(), new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// The outcome comes from the result flag on the user's returned profile;
						// preferences are saved only on success, and the screen closes in both
						// cases.
						if (user.getReturnUserDTO().isResult()) {
							showToastShort(getString(R.string.save_success));
							user.setUserPreferences(SettingAddressActivity.this);
						} else {
							showToastShort(getString(R.string.save_fail));
						}
						finish();
					}
				});
			}
		});

	}

	private void showWaitingDialog() {
		dialog = new ProgressDialog(this, getString(R.string.is_loading), true);
		dialog.show();
	}

}
