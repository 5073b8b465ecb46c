/*
 * Reads a plain-text asset chosen by the device locale and shows it in a text view whose id a
 * subclass supplies.
 */
package com.jh.common.about.activity;

import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 个人体验改善计划: the plan's text from the assets of the locale (en/US for other locales), in
 * the text view whose id a subclass hands to initView.
 */
public class PersonalExperienceAcitvity extends BaseCollectActivity {

	/**
	 * Must run after the subclass has set its content, since the view is looked up here.
	 */
	public void initView(int viewId) {
		((TextView) findViewById(viewId)).setText(getContentFromAssects());
	}

	private String getContentFromAssects() {
		String language = Locale.getDefault().getLanguage();
		String county = Locale.getDefault().getCountry();
		String filePath;
		// Only en-US, zh-CN and zh-TW have their own files; zh-CN reads
		// "zh/CN/personalExperience.txt", while zh-HK or fr-FR fall back to the en/US file.
		if (language.equals("en") && county.equals("US")
				|| language.equals("zh") && county.equals("CN")
				|| language.equals("zh") && county.equals("TW"))
			filePath = language + "/" + county + "/personalExperience.txt";
		else
			filePath = "en/US/personalExperience.txt";
		try {
			// Any failure to open or read the asset is logged and shows an empty text.
			InputStream inputStream = getResources().getAssets().open(filePath);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			// The bytes are decoded as UTF-8.
			return EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void init() {
	}
}
