/*
 * Edits the user's nickname, capped at LENGTH characters, and saves it through the shared User.
 * onCreate fills the field from the stored name, attaches a watcher that trims over-long input,
 * and schedules the soft keyboard toggle. The save button rejects blank text, then shows a
 * progress dialog and calls querySetUserName. Its callback dismisses the dialog, reports success
 * or failure, stores preferences on success and finishes the activity.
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

public class SettingNickActivity extends BaseActivity {

	private static final int LENGTH = 12;
	private static final int WAIT_TIME = 100;
	private InputMethodManager imm;
	private EditText nick;
	private User user;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_nick);
		user = NewsApplication.getNewsUser();
		View view = findViewById(R.id.activity_setting_nick_titlebar);
		if (view != null) {
			initTitleBar(view);
		}
		nick = (EditText) findViewById(R.id.activity_setting_nick_text);
		nick.setText(user.getReturnUserDTO().getUserName());
		setEditTextCursorLocation(nick);
		nick.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private Toast toast;
			// Length recorded by onTextChanged and read by afterTextChanged, which runs next for
			// the same edit.
			private int length = 0;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				length = s.toString().length();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (length > LENGTH) {
					selectionStart = nick.getSelectionStart();
					if (toast == null) {
						// Created once and reused, so repeated overflows don't queue new toasts.
						toast = Toast.makeText(SettingNickActivity.this, getString(R.string.no_more_than) + LENGTH, Toast.LENGTH_SHORT);
					}
					toast.show();
					// Removes the excess characters that end at the cursor, which after typing or
					// pasting are the newest ones. With 12 characters and 3 pasted, length is 15
					// and the 3 just before the cursor go. The delete fires the watcher again with
					// length 12, so the trimming stops there.
					s.delete(selectionStart - (length - LENGTH), selectionStart);
				}
			}
		});
		

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 延时显示软键盘
		Timer timer = new Timer();
		// Toggles the keyboard from the timer's thread after WAIT_TIME ms.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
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

		top_return_text.setText(getString(R.string.name_title));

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
				// Whitespace-only names count as empty, but a name that passes is sent untrimmed.
				if (TextUtils.isEmpty(nick.getText().toString().trim())) {
					showToastShort("昵称不能为空");
				} else {
					showWaitingDialog();
					user.querySetUserName(SettingNickActivity.this, nick
							.getText().toString(), new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							if (user.getReturnUserDTO().isResult()) {
								showToastShort(getString(R.string.save_success));
								// Preferences are written only on success; the screen closes in
								// both cases.
								user.setUserPreferences(SettingNickActivity.this);
							} else {
								showToastShort(getString(R.string.save_fail));
							}
							finish();
						}
					});
				}
			}
		});
	}

	private void showWaitingDialog() {
		dialog = new ProgressDialog(this, getString(R.string.is_loading), true);
		dialog.show();
	}

}
