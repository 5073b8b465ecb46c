/*
 * A screen for recovering a password by SMS. The new password typed by the user is sent as a text
 * message. The send button is enabled only while the trimmed input is 6 to 16 characters long.
 * Each onResume asks SMCenterService for the receiving number on a background task. The click
 * handler sends to that number, or to the FINDBACK_PASSWORD_SERVER constant while none has been
 * received. Either back control closes the screen.
 */
package com.jh.common.login;

import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseCollectActivity {

	private EditText findNewPassword; // 新密码
	private Button sendButton;

	private static final String FINDBACK_PASSWORD_SERVER = "1069000000000000";
	private String requestNumber; // 短信接受号码

	private int normalColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_password);
		Button menu_config_back = (Button) findViewById(R.id.searchpassword_return_button);
		menu_config_back.setOnClickListener(onClickListener);

		ImageButton menu_config_back_imagebutton = (ImageButton) findViewById(R.id.searchpassword_return_button_imagebutton);
		menu_config_back_imagebutton.setOnClickListener(onClickListener);

		// Only one back control is shown: the text button if it has a label, otherwise the image
		// button. This runs only when the layout shows the text button.
		if (menu_config_back.getVisibility() == View.VISIBLE) {
			if (menu_config_back.getText().length() > 0) {

				menu_config_back.setVisibility(View.VISIBLE);
				menu_config_back_imagebutton.setVisibility(View.GONE);
			} else {
				menu_config_back_imagebutton.setVisibility(View.VISIBLE);
				menu_config_back.setVisibility(View.GONE);
			}
		}

		sendButton = (Button) findViewById(R.id.findback_password_send);
		sendButton.setOnClickListener(onClickListener);

		// The original colour is saved before graying, so setSendButtonToNormal can restore it.
		normalColor = sendButton.getCurrentTextColor();
		setSendButtonToGray();

		findNewPassword = (EditText) findViewById(R.id.find_new_password);
		findNewPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String submit = s.toString().trim();
				// Example: "  abc123  " trims to 6 characters and enables the button, while 17
				// characters grays it. The message sent at click time is the untrimmed text.
				if (submit.length() >= 6 && submit.length() <= 16) {
					setSendButtonToNormal();
				} else {
					setSendButtonToGray();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The number is fetched again on every resume, so each return to the screen refreshes it.
		requestSendNumber();
	}

	/**
	 * 请求短信接受号码
	 */
	private void requestSendNumber() {
		BaseActivityTask task = new BaseActivityTask(this, null) {

			@Override
			public void doTask() throws JHException {

				SMCenterService smCenter = new SMCenterService();
				// requestNumber stays null until the first fetch completes. A failed fetch leaves
				// the previous value in place.
				requestNumber = smCenter.requestChangePwdSMSCode();
			}

			@Override
			public void cancel() {
				super.cancel();
				hideLoading();
			}

			@Override
			public void fail(String e) {
				super.fail(e);
				hideLoading();

			}

			@Override
			public void success() {
				super.success();
				hideLoading();

			}

		};
		excuteTask(task);
	}

	private void setSendButtonToGray() {
		sendButton.setEnabled(false);
		sendButton.setTextColor(Color.GRAY);
	}

	private void setSendButtonToNormal() {
		sendButton.setEnabled(true);
		sendButton.setTextColor(normalColor);
	}

	@Override
	public void init() {

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.searchpassword_return_button
					|| v.getId() == R.id.searchpassword_return_button_imagebutton) {

				finish();

			}

			if (v.getId() == R.id.findback_password_send) {

				String sendStr = findNewPassword.getText().toString();
				// Without a usable SIM, only a toast is shown and the typed text is kept.
				if (!AppSystem.getInstance().isCanUseSim(
						FindPasswordActivity.this)) {
					BaseToast.getInstance(FindPasswordActivity.this, "没有SIM卡")
							.show();
				} else {
					SmsManager smsca = SmsManager.getDefault();
					smsca.sendTextMessage((null == requestNumber ? FINDBACK_PASSWORD_SERVER
							: requestNumber), null, sendStr, null, null);
					BaseToast.getInstance(FindPasswordActivity.this, "短信已经发送")
							.show();
					// Clearing the field fires afterTextChanged with length 0, which grays the
					// send button again.
					findNewPassword.setText("");
				}

			}

		}
	};

}
