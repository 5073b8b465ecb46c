/*
 * Shows the user experience improvement text through the shared PersonalExperienceAcitvity base.
 * onCreate calls init after the base class, and init inflates this app's layout, gives the text
 * view id to the inherited initView, and sets the navigation title. The return button finishes the
 * activity and goes back to the previous screen.
 */
package com.jh.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.common.about.activity.PersonalExperienceAcitvity;
import com.jh.news.R;

/**
 * 个人体验改善计划
 *
 */
public class AboutPersonalExperienceActivity extends PersonalExperienceAcitvity {
	private Button backBt;
	private TextView titleTextView;
	private ScrollView scrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		setContentView(R.layout.activity_about_personal_experience);
		// initView depends on setContentView above, because the id belongs to
		// activity_about_personal_experience.
		initView(R.id.activity_about_personal_experience_text);
		titleTextView = (TextView) findViewById(R.id.include_nav_textview_title);
		titleTextView.setText(getString(R.string.user_experience));
		backBt = (Button) findViewById(R.id.include_nav_button_return);
		backBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
