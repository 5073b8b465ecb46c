/*
 * Presents how to apply for use of the platform. The screen shows description text read from the
 * asset applydes.txt, fixed labels, and a button that opens ApplyInfoActivity. Two underlined
 * phone labels share one confirmation dialog, and confirming places a call through ACTION_CALL.
 */
package com.jh.news.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.view.MyTextView2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ApplyNewsDescription extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_description);
		Button bt = (Button) findViewById(R.id.apply_bt);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ApplyNewsDescription.this, ApplyInfoActivity.class);
				startActivity(intent);
			}
		});
		Button menu = (Button) findViewById(R.id.include_nav_button_return);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.include_nav_textview_title);
		title.setText("申请使用家乡新闻平台");
		MyTextView2 tv = (MyTextView2) findViewById(R.id.setting_account_manage_desc);
		String des = getAssetsString(this, "applydes.txt");
		tv.setText(des);
		// Adds 0 pixels and sets the multiplier to 1.3, so each line is 30% taller than the font's
		// default height.
		tv.setLineSpacing(0, 1.3f);
		TextView oo = (TextView) findViewById(R.id.setting_account_manager_oo);
		oo.setText("自媒体、报社、杂志等媒体形式及企业、社会组织");
		TextView phone1 = (TextView) findViewById(R.id.setting_account_manage_phone1);
		// One dialog serves both phone labels. Each tap reassigns both button listeners, so "拨打"
		// dials the number of the label tapped last.
		final NewsDialog dialog = new NewsDialog(ApplyNewsDescription.this, "是否拨打电话？");
		dialog.setLeftMsg("拨打");
		dialog.setRightMsg("取消");
		// setFlags replaces every existing paint flag with the underline flag alone.
		phone1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phone1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				dialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						callPhoneIntent("010-55501234");
					}
				});
				dialog.setRightButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}

				});
			}
		});
		TextView phone2 = (TextView) findViewById(R.id.setting_account_manage_phone2);
		phone2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		phone2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				dialog.setLeftButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						callPhoneIntent("010-55505678");
					}
				});
				dialog.setRightButtonOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Reads the asset line by line with the default charset and appends "\n" after every line,
	 * including the last, so a file holding "a\nb" returns "a\nb\n". On an IOException it returns
	 * whatever was read so far, which may be "".
	 */
	private String getAssetsString(Context context, String fileName) {
		BufferedReader reader;
		StringBuffer sb = new StringBuffer();
		String line;
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open(fileName);
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				line += "\n";
				sb.append(line);
			}
			reader.close();
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return sb.toString();
	}

	private void callPhoneIntent(String callPhone) {
		// ACTION_CALL dials at once with no confirmation from the system dialer, which is why the
		// dialog above asks first. Android also requires the CALL_PHONE permission for this
		// action.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
		startActivity(intent);
	}

}
