/*
 * Edits the user's signature, up to LENGTH characters, shows how many characters remain, and saves
 * it through the shared User. onCreate fills the field and the counter from the stored value,
 * attaches a watcher that updates the counter and trims over-long input, and schedules the soft
 * keyboard toggle. The save button shows a progress dialog and calls querySetPersonalized. Its
 * callback dismisses the dialog, reports the result, stores preferences on success and finishes.
 */
package com.jh.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.User;

import java.util.Timer;
import java.util.TimerTask;

public class SettingSignActivity extends BaseActivity {

	private static final int LENGTH = 70;
	private static final int WAIT_TIME = 100;
	private InputMethodManager imm;
	private EditText sign;
	private TextView signSize;
	private User user;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_sign);
		user = NewsApplication.getNewsUser();
		View view = findViewById(R.id.activity_setting_sign_titlebar);
		if (view != null) {
			initTitleBar(view);
		}
		sign = (EditText) findViewById(R.id.activity_setting_sign_text);
		signSize = (TextView) findViewById(R.id.activity_setting_sign_number);
		String personalized = user.getReturnUserDTO().getPersonalized();
		sign.setText(personalized);
		// The text is set before the watcher is attached, so the counter is filled here: "hello"
		// shows 65. With no stored value the counter keeps its layout text.
		if (!TextUtils.isEmpty(personalized)) {
			signSize.setText((LENGTH - personalized.length() ) + "个字");
		}
		setEditTextCursorLocation(sign);
		sign.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private Toast toast;
			private int length;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				length = s.toString().length();
				// Over the limit the counter is left unchanged. The trimming delete in
				// afterTextChanged re-enters here with length 70 and sets the counter to 0.
				if (length <= LENGTH) {
					signSize.setText(LENGTH - length
							+ getString(R.string.word));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (length > LENGTH) {
					selectionStart = sign.getSelectionStart();
					if (toast == null) {
						toast = Toast.makeText(SettingSignActivity.this, getString(R.string.no_more_than) + LENGTH, Toast.LENGTH_SHORT);
					}
					toast.show();
					// Drops the characters beyond LENGTH that end at the cursor. For example, 72
					// characters remove the two just before the cursor.
					s.delete(selectionStart - (length - LENGTH), selectionStart);
				}
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 延时显示软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer's thread after WAIT_TIME ms, and toggles the keyboard rather
				// than forcing it open.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel(); // a single call: the timer's thread ends with it
			}
		}, WAIT_TIME);
	}

	private void initTitleBar(View view) {
		TextView top_return_text;
		Button save_btn;
		Button return_btn;

		top_return_text = (TextView) view
				.findViewById(R.id.include_nav_textview_title);

		save_btn = (Button) view.findViewById(R.id.include_nav_save_button_save);

		return_btn = (Button) view
				.findViewById(R.id.include_nav_save_button_return);

		top_return_text.setText(getString(R.string.sign));

		save_btn.setText(getString(R.string.save));

		return_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no emptiness check here, so an empty signature is sent as is.
				showWaitingDialog();
				user.querySetPersonalized(SettingSignActivity.this, sign
						.getText().toString(), new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						if (user.getReturnUserDTO().isResult()) {
							showToastShort(getString(R.string.save_success));
							// Preferences are written only on success; the activity closes either
							// way.
							user.setUserPreferences(SettingSignActivity.this);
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
