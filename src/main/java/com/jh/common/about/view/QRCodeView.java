package com.jh.common.about.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.test.R;

/**
 * An about-screen row that shows the app's QR code (layout qrcode_layout) in a dialog.
 */
public class QRCodeView extends CommonView {

	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;

	public QRCodeView(Context context, AttributeSet attrs) {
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

	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A dialog needs an activity: the view's own context, or the activity it is tagged with.
			Context context = v.getContext() instanceof Activity ? v.getContext() : (Context) v.getTag();
			View qrcode = LayoutInflater.from(context).inflate(R.layout.qrcode_layout, null);
			new AlertDialog.Builder(context).setTitle(R.string.qrcode).setView(qrcode)
					.setPositiveButton(R.string.confirm, null).show();
		}
	};
}
