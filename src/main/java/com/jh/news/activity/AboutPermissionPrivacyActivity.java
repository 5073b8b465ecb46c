/*
 * Shows the usage permission text through the shared ProtectPrivacyAcitivity base. After the base
 * onCreate, init inflates this app's layout and passes the text view id to the inherited initView.
 * It then titles the navigation bar and makes its return button finish the screen.
 */
package com.jh.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jh.common.about.activity.ProtectPrivacyAcitivity;
import com.jh.news.R;

/**
 * 使用许可说明
 *
 */
public class AboutPermissionPrivacyActivity extends ProtectPrivacyAcitivity {

	private Button backBt;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.activity_about_permission_privacy);
		// Must run after setContentView, since the id is looked up in
		// activity_about_permission_privacy.
		initView(R.id.activity_about_permission_privacy_text);
		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(getString(R.string.permission));
		backBt = (Button) findViewById(R.id.include_nav_button_return);
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
