/*
 * A row that opens a dialog holding the qrcode_layout view, with a title and a confirm button.
 */
package com.jh.common.about.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jh.common.test.R;

/**
 * An about-screen row that shows the app's QR code (layout qrcode_layout) in a dialog.
 */
public class QRCodeView extends CommonView {

	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		inflateRow();
	}

	/**
	 * Public field; the host must attach it with setOnClickListener. When the row's context is not
	 * an activity, the host must set an activity as the row's tag.
	 */
	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A dialog needs an activity: the view's own context, or the activity it is tagged with.
			Context context = v.getContext() instanceof Activity ? v.getContext() : (Context) v.getTag();
			// Inflated without a parent, because the dialog supplies one through setView.
			View qrcode = LayoutInflater.from(context).inflate(R.layout.qrcode_layout, null);
			// A null listener on the positive button just dismisses the dialog.
			new AlertDialog.Builder(context).setTitle(R.string.qrcode).setView(qrcode)
					.setPositiveButton(R.string.confirm, null).show();
		}
	};
}
