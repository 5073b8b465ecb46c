/*
 * A row in the about screen that inflates a name label and arrow image into itself. When a view
 * using the public onClickListener is tapped, it starts whichever activity class was passed to
 * setStartClass. Every constructor runs initView, so the child views exist before the text, colour
 * and content setters are called.
 */
package com.jh.news.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.about.view.CommonView;
import com.jh.news.R;
import com.jh.news.activity.NewsFeedBackActivity;

public class FeedBackView extends CommonView {

	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;
	private Class backClass;

	/**
	 * Does nothing until setStartClass supplies a class; a new Intent is built on every tap.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (backClass != null) {
				Intent intent = new Intent(getContexts(), backClass);
				getContexts().startActivity(intent);
			}
		}
	};

	public FeedBackView(Context context) {
		super(context);
		initView();
	}

	public FeedBackView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	public FeedBackView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		initView();
	}

	/**
	 * Accepts only NewsFeedBackActivity or a subclass of it.
	 */
	public <T extends NewsFeedBackActivity> void setStartClass(Class<T> pClass) {
		this.backClass = pClass;
	}

	@Override
	public void initView() {
		View view = LayoutInflater.from(getContexts()).inflate(
				R.layout.common_about_layout_child_items, this, true);

		view.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		textview_about_name = (TextView) view
				.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) view
				.findViewById(R.id.iamgeview_jiantou);
	}

	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}

	/**
	 * Copies the drawable id and title held by the base class into the views. A zero id or null
	 * title is skipped, so the earlier image or text stays.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			iamgeview_jiantou.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			textview_about_name.setText(getTitles());
		}
	}

	/**
	 * Takes a colour resource id and resolves it, not a colour value.
	 */
	public void setTextColor(int selectColor) {
		textview_about_name.setTextColor(getResources().getColor(selectColor));
	}
}
