/*
 * Lets the user edit a space-separated list of home tags, by typing or by tapping up to twelve
 * suggestion buttons, and saves the text through the shared User. onCreate loads the stored string
 * into the EditText, seeds setList with its words and labels the buttons. A text watcher rebuilds
 * setList after edits so that checkWord can refuse a tag already present. The save button shows a
 * progress dialog and calls querySetHomeTag. Its callback dismisses the dialog, reports the
 * result, stores preferences on success and closes the screen either way.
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

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.ReturnUserDTO;
import com.jh.news.model.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SettingHomeTagActivity extends BaseActivity {

	/**
	 * Character cap on the tag text. Typing past it only makes the watcher show a toast, while
	 * checkWord refuses to append once the text has reached it.
	 */
	public static final int LENGTH = 100;
	/**
	 * Delay in milliseconds before onCreate toggles the soft keyboard.
	 */
	private static final int WAIT_TIME = 100;
	private EditText hometag;
	private String hometagString = "";
	private Button tag1;
	private Button tag2;
	private Button tag3;
	private Button tag4;
	private Button tag5;
	private Button tag6;
	private Button tag7;
	private Button tag8;
	private Button tag9;
	private Button tag10;
	private Button tag11;
	private Button tag12;
	private InputMethodManager imm;
	/**
	 * Separator between tags, used both to split the text into setList and to join an appended
	 * word.
	 */
	private String sepString = " ";
	private ProgressDialog dialog;
	private User user;
	private ReturnUserDTO userDTO;
	private List<String> tagStrings;
	/**
	 * Words currently in the text field, so that a tapped tag already present is rejected. The
	 * watcher rebuilds it from the whole text after each edit that stays under LENGTH.
	 */
	private Set<String> setList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_home_tag);

		View view = findViewById(R.id.activity_setting_home_tag_titlebar);
		if (view != null) {
			initTitleBar(view);
		}

		setList = new HashSet<String>();

		hometag = (EditText) findViewById(R.id.activity_setting_home_tag_text);
		tag1 = (Button) findViewById(R.id.activity_setting_home_tag_button1);
		tag2 = (Button) findViewById(R.id.activity_setting_home_tag_button2);
		tag3 = (Button) findViewById(R.id.activity_setting_home_tag_button3);
		tag4 = (Button) findViewById(R.id.activity_setting_home_tag_button4);
		tag5 = (Button) findViewById(R.id.activity_setting_home_tag_button5);
		tag6 = (Button) findViewById(R.id.activity_setting_home_tag_button6);
		tag7 = (Button) findViewById(R.id.activity_setting_home_tag_button7);
		tag8 = (Button) findViewById(R.id.activity_setting_home_tag_button8);
		tag9 = (Button) findViewById(R.id.activity_setting_home_tag_button9);
		tag10 = (Button) findViewById(R.id.activity_setting_home_tag_button10);
		tag11 = (Button) findViewById(R.id.activity_setting_home_tag_button11);
		tag12 = (Button) findViewById(R.id.activity_setting_home_tag_button12);

		this.user = NewsApplication.getNewsUser();
		this.userDTO = user.getReturnUserDTO();
		hometagString = this.userDTO.getMissHome();
		// A null or empty stored value becomes "", so the split below and setText always get a
		// string.
		if (TextUtils.isEmpty(hometagString)) {
			hometagString = "";
		}
		hometag.setText(hometagString);

		hometag.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs after every change, including appends made by checkWord. Under LENGTH it
			// replaces setList with the text split on single spaces: "news sports" gives {news,
			// sports}. At or over LENGTH it only warns and leaves setList as it was.
			public void afterTextChanged(Editable arg0) {
				if (hometag.getText().toString().length() >= LENGTH) {
					showToastShort("不能输入更多的内容了!");
				} else {
					setList.clear();
					for (int i = 0; i < hometag.getText().toString()
							.split(sepString).length; i++) {
						setList.add(hometag.getText().toString()
								.split(sepString)[i]);
					}
				}

			}
		});

		int[] buttons = { R.id.activity_setting_home_tag_button1,
				R.id.activity_setting_home_tag_button2,
				R.id.activity_setting_home_tag_button3,
				R.id.activity_setting_home_tag_button4,
				R.id.activity_setting_home_tag_button5,
				R.id.activity_setting_home_tag_button6,
				R.id.activity_setting_home_tag_button7,
				R.id.activity_setting_home_tag_button8,
				R.id.activity_setting_home_tag_button9,
				R.id.activity_setting_home_tag_button10,
				R.id.activity_setting_home_tag_button11,
				R.id.activity_setting_home_tag_button12 };

		// Suggestion labels; only the first twelve have a button.
		this.tagStrings = userDTO.getMissHomeList();
		
		// The text was set before the watcher was attached, so the watcher never saw it, and
		// setList is seeded here instead. Splitting "" yields one empty word.
		for (int i = 0; i < hometagString.split(sepString).length; i++) {
			setList.add(hometagString.split(sepString)[i]);
		}
		SetListener listener = new SetListener();
		int i = 0;
		// Stops at the shorter of the suggestion list and the twelve ids. With five suggestions,
		// buttons six to twelve keep their layout text and get no click listener.
		while (i < tagStrings.size() && i < buttons.length) {
			Button btn = (Button) findViewById(buttons[i]);
			btn.setText(tagStrings.get(i));
			btn.setOnClickListener(listener);
			++i;
		}
		setEditTextCursorLocation(hometag);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 延时显示软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer's thread. It passes no show flags and HIDE_NOT_ALWAYS as the
				// hide flag, so the keyboard is shown if hidden and hidden if shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel(); // a single call: the timer's thread ends with it

			}
		}, WAIT_TIME);

	}

	/**
	 * Maps the clicked button's id back to its field and passes that button's label to checkWord.
	 * A click from any other view does nothing.
	 */
	class SetListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.activity_setting_home_tag_button1) {
				checkWord(tag1.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button2) {
				checkWord(tag2.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button3) {
				checkWord(tag3.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button4) {
				checkWord(tag4.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button5) {
				checkWord(tag5.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button6) {
				checkWord(tag6.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button7) {
				checkWord(tag7.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button8) {
				checkWord(tag8.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button9) {
				checkWord(tag9.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button10) {
				checkWord(tag10.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button11) {
				checkWord(tag11.getText().toString());
			} else if (v.getId() == R.id.activity_setting_home_tag_button12) {
				checkWord(tag12.getText().toString());
			}

		}

	}

	/**
	 * Appends a tapped tag unless the text has reached LENGTH or the tag is already in setList.
	 * The limit is checked on the text before the append, so the word itself can carry the text
	 * past LENGTH.
	 */
	private void checkWord(String word) {
		if (hometag.getText().toString().length() >= LENGTH) {
			showToastShort("不能输入更多的内容了!");
		} else {
			// 如果末尾已经有一个空格了，这里就不加了，不然加一个
			if (hometag.getText().toString().equalsIgnoreCase("")) {
				if(!setList.contains(word)) {
					hometag.append(word);
					setList.add(word);
				} else {
					showToastShort(getString(R.string.already_added));
				}
			} else {
				if(!setList.contains(word)) {
					// Example: "news" becomes "news sports", and "news " also becomes "news
					// sports".
					if (hometag.getText().toString().lastIndexOf(sepString) == hometag
							.getText().toString().length() - 1) {
						hometag.append(word);
					} else {
						hometag.append(sepString + word);
					}
					// The append already made the watcher rebuild setList with the word. Adding it
					// here also covers an append that took the text to LENGTH or beyond, where the
					// watcher skipped the rebuild.
					setList.add(word);
				} else {
					showToastShort(getString(R.string.already_added));
				}
			}
		}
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

		top_return_text.setText(getString(R.string.miss_home_title));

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
				showWaitingDialog();
				// Sends the raw text with its separators. The callback judges success by
				// getReturnUserDTO().isResult().
				user.querySetHomeTag(SettingHomeTagActivity.this,
						hometag.getText().toString(), new Runnable() {

							@Override
							public void run() {
								// dialog was assigned by showWaitingDialog just before the query,
								// so this dismisses the dialog shown for this save.
								dialog.dismiss();
								if (user.getReturnUserDTO().isResult()) {
									showToastShort(getString(R.string.save_success));
									// Preferences are written only on success; finish below runs
									// in both cases.
									user.setUserPreferences(SettingHomeTagActivity.this);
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
