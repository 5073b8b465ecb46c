/*
 * Shows the usage terms in a TextView, reading them from an assets file chosen by the device
 * locale. The file is read synchronously on the calling thread. The caller supplies the view id
 * through initView.
 */
package com.jh.common.about.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 免责声明
 * 
 */
public class DisclaimerActivity extends BaseCollectActivity {

	public TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * viewId must name a TextView in the current content view, or findViewById returns null and
	 * setText throws.
	 */
	public void initView(int viewId) {
		textView = (TextView) findViewById(viewId);
		textView.setText(getContentFromAssects());
	}

	private String getContentFromAssects() {
		String strContent = "";
		String language = Locale.getDefault().getLanguage();
		String county = Locale.getDefault().getCountry();
		String filePath;
		// Only en_US, zh_CN and zh_TW have their own folder; any other locale, for example fr_FR,
		// falls back to en/US/usePermissionTreaty.txt.
		if (language.equals("en") && county.equals("US")
				|| language.equals("zh") && county.equals("CN")
				|| language.equals("zh") && county.equals("TW"))
			filePath = Locale.getDefault().getLanguage() + "/"
					+ Locale.getDefault().getCountry()
					+ "/usePermissionTreaty.txt";
		else {
			filePath = "en/US/usePermissionTreaty.txt";
		}
		try (InputStream inputStream = getResources().getAssets().open(filePath)) {
			int lenght = inputStream.available();
			byte[] buffer = new byte[lenght];
			inputStream.read(buffer);
			strContent = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strContent;
	}

	@Override
	public void init() {
	}

}
