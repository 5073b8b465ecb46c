/*
 * Shows the licence layout, which closes on its return button.
 */
package com.jh.common.about.activity;

import android.os.Bundle;
import android.view.View;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;

/**
 * The user licence agreement, shown from the registration screen.
 */
public class UserLicenseAgreementActivity extends BaseCollectActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_license_agreement);
		init();
	}

	@Override
	public void init() {
		// The layout must contain this id.
		findViewById(R.id.user_experence_return_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
