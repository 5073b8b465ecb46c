package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.about.activity.ProtectPrivacyAcitivity;
import com.jh.common.test.R;

/**
 * An about-screen row that opens the chosen ProtectPrivacyAcitivity subclass when clicked.
 */
public class ProtectPrivacyView extends CommonView {

	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;

	public ProtectPrivacyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		View view = LayoutInflater.from(getContexts()).inflate(R.layout.common_about_layout_child_items, this, true);
		textview_about_name = (TextView) view.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) view.findViewById(R.id.iamgeview_jiantou);
	}

	/**
	 * A drawable id of 0 or a null title leaves the layout's own icon or text in place.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			iamgeview_jiantou.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			textview_about_name.setText(getTitles());
		}
	}

	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}

	public void setTextColor(int selectColor) {
		textview_about_name.setTextColor(selectColor);
	}

	private Class<?> startClass;

	/**
	 * Until this is called, clicks do nothing.
	 */
	public <T extends ProtectPrivacyAcitivity> void setStartClass(Class<T> pClass) {
		this.startClass = pClass;
	}

	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (startClass != null) {
				getContexts().startActivity(new Intent(getContexts(), startClass));
			}
		}
	};
}
