/*
 * Shows the function introduction inside a web view managed by the shared IntroFunctionActivity
 * base. onCreate lets the base class run first and then calls init, which inflates this app's
 * layout and hands the web view id to the base class's initView. It also sets the navigation title
 * and a return button that finishes the activity.
 */
package com.jh.news.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jh.common.about.activity.IntroFunctionActivity;
import com.jh.news.R;

@SuppressLint("SetJavaScriptEnabled")
public class AboutIntroFunctionActivity extends IntroFunctionActivity {
	private Button backBt;
	private TextView titleTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.activity_about_intro_function);
		// initView comes after setContentView so that the id resolves inside
		// activity_about_intro_function.
		initView(R.id.activity_about_intro_function_webview);
		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(getString(R.string.function_intro));
		backBt = (Button) findViewById(R.id.include_nav_button_return);
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
