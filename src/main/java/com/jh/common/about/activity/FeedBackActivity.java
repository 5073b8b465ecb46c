/*
 * Feedback screen. Send trims the text and rejects it if empty; otherwise it posts the text on a
 * worker thread behind a loading dialog and closes the screen once the post succeeds.
 */
package com.jh.common.about.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * 意见反馈: the typed text goes to the backend through AboutService.setUserFeed.
 */
public class FeedBackActivity extends BaseCollectActivity {

	private EditText feedbackText;

	/** The form's layout; a styled subclass sets its own, with the same ids. */
	protected int layoutId = R.layout.common_about_feedback_content;

	/**
	 * layoutId is read here, so a subclass must set it in its field initializer or constructor,
	 * which run before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		init();
	}

	@Override
	public void init() {
		// Whatever layout is used must hold these three ids with these view types, or the casts
		// and listeners fail.
		feedbackText = (EditText) findViewById(R.id.common_feedback_show_edit);
		Button back = (Button) findViewById(R.id.common_feedback_return);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button send = (Button) findViewById(R.id.common_feedback_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only whitespace count as empty.
				sendFeedback(feedbackText.getText().toString().trim());
			}
		});
	}

	private void sendFeedback(final String description) {
		if (description.length() == 0) {
			showToast("请输入反馈内容");
			return;
		}
		// On failure BaseActivityTask hides the dialog and toasts the message, and the screen
		// stays open with the text kept.
		excuteTask(new BaseActivityTask(this, "正在提交...") {
			@Override
			public void doTask() throws JHException {
				new AboutService().setUserFeed(description);
			}

			@Override
			public void success() {
				// The dialog is hidden before the toast and before the screen closes.
				super.success();
				showToast("提交成功，感谢您的反馈");
				finish();
			}
		});
	}
}
