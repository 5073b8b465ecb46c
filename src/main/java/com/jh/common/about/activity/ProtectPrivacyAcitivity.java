/*
 * Shows the privacy declaration in a TextView by loading a locale-matched assets file inside a
 * BaseActivityTask run by a BaseExcutor with a loading message. doTask stores the decoded text in
 * the task's strContent field, and success later copies that field into textView. So initView must
 * assign textView before it starts the task.
 */
package com.jh.common.about.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 隐私保护声明
 * 
 */
public class ProtectPrivacyAcitivity extends BaseCollectActivity {

	public TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
	}

	public void initView(int viewId) {
		textView = (TextView) findViewById(viewId);
		getContentFromAssects();
	}

	private void getContentFromAssects() {
		BaseActivityTask getBaseTask = new BaseActivityTask(this, "加载中。。。") {

			// Shared between doTask and success; it stays empty if reading the asset fails, so the
			// view then shows nothing.
			String strContent = "";

			@Override
			public void doTask() throws JHException {
				String language = Locale.getDefault().getLanguage();
				String county = Locale.getDefault().getCountry();
				String filePath;
				// en_US, zh_CN and zh_TW use their own folder, for example
				// zh/TW/protectPrivacyDeclare.txt; every other locale uses en/US.
				if (language.equals("en") && county.equals("US")
						|| language.equals("zh") && county.equals("CN")
						|| language.equals("zh") && county.equals("TW"))
					filePath = Locale.getDefault().getLanguage() + "/"
							+ Locale.getDefault().getCountry()
							+ "/protectPrivacyDeclare.txt";
				else
					filePath = "en/US/protectPrivacyDeclare.txt";
				try (InputStream inputStream = getResources().getAssets().open(
						filePath)) {
					int lenght = inputStream.available();
					byte[] buffer = new byte[lenght];
					inputStream.read(buffer);
					strContent = EncodingUtils.getString(buffer, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void success() {
				showLoading();
				super.success();
				hideLoading();
				textView.setText(strContent);

			}

		};
		BaseExcutor loadInfoExcutor = new BaseExcutor(getBaseTask);
		// The cast passes a null Void[] as the varargs array rather than an array holding one
		// null.
		loadInfoExcutor.execute((Void[]) null);
	}

}
