package com.jh.common.about.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.common.test.R;

/**
 * An about-screen row that opens this app's page in the app market, to rate it.
 */
public class GoToGradeView extends CommonView {

	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;

	public GoToGradeView(Context context, AttributeSet attrs) {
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
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getContexts().getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				getContexts().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				BaseToast.getInstance(getContexts(), "没有找到应用市场").show();
			}
		}
	};
}
