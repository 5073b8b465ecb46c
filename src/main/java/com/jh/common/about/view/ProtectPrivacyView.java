/*
 * A row that, once setStartClass has been called, starts the chosen ProtectPrivacyAcitivity
 * subclass when clicked.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.jh.common.about.activity.ProtectPrivacyAcitivity;

/**
 * An about-screen row that opens the chosen ProtectPrivacyAcitivity subclass when clicked.
 */
public class ProtectPrivacyView extends CommonView {

	public ProtectPrivacyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		inflateRow();
	}

	/**
	 * Bounded by the generic setter, so it always names a ProtectPrivacyAcitivity subclass.
	 */
	private Class<?> startClass;

	/**
	 * Until this is called, clicks do nothing.
	 */
	public <T extends ProtectPrivacyAcitivity> void setStartClass(Class<T> pClass) {
		this.startClass = pClass;
	}

	/**
	 * Public field; the host must attach it with setOnClickListener.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (startClass != null) {
				getContexts().startActivity(new Intent(getContexts(), startClass));
			}
		}
	};
}
