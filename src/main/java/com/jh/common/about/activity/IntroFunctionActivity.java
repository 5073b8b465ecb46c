/*
 * Shows a local HTML page from the APK's assets in a web view. It closes on the back button.
 */
package com.jh.common.about.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;

/**
 * 功能介绍: the function-introduction page, an asset, in a web view. On its own it shows the
 * layout function_introduce_default; a subclass hands the id of its own web view to initView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class IntroFunctionActivity extends BaseCollectActivity {

	/** The page shown. */
	private static final String PAGE_URL = "file:///android_asset/functionIntroduce.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_introduce_default);
		// The base class passes its own layout's web view id; a subclass with another layout calls
		// initView with its own id after setting its content.
		initView(R.id.about_wv_introfunction);
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Loads the page into the web view with this id, which the current layout must hold.
	 */
	public void initView(int webViewId) {
		// The id must belong to a WebView in the current content, or the cast fails.
		WebView webView = (WebView) findViewById(webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(PAGE_URL);
	}

	/**
	 * Empty: onCreate does all the setup.
	 */
	@Override
	public void init() {
	}
}
