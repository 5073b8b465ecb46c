/*
 * Base class for the clickable rows of the about and settings screens. Each subclass constructor
 * calls initView, which inflates the row's views into this RelativeLayout. The title and icon are
 * applied only when setResourcesContent is called, after setTitles, and a subclass can override
 * getDrawIds to supply the icon. The text and icon views exist only once inflateRow has run.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.test.R;

/**
 * A row of the about and settings screens: a subclass inflates its row layout into itself in
 * initView(), called by its constructors, and shows the title given with setTitles(). Rows
 * without a layout of their own inflate common_about_layout_child_items with inflateRow().
 */
public abstract class CommonView extends RelativeLayout {

	private String titles;
	/**
	 * Set only by inflateRow; setResourcesContent, setTextSize and setTextColor need it.
	 */
	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;

	public CommonView(Context context) {
		super(context);
	}

	public CommonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void initView();

	public Context getContexts() {
		return getContext();
	}

	/** The row's icon; 0 keeps the icon of the layout. */
	public int getDrawIds() {
		return 0;
	}

	public String getTitles() {
		return titles;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}

	/** Inflates the common row layout into this view. */
	protected void inflateRow() {
		// With attachToRoot true, the call returns this view, so the lookups search this row.
		View view = LayoutInflater.from(getContexts()).inflate(R.layout.common_about_layout_child_items, this, true);
		textview_about_name = (TextView) view.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) view.findViewById(R.id.iamgeview_jiantou);
	}

	/**
	 * A drawable id of 0 or a null title leaves the layout's own icon or text in place.
	 */
	public void setResourcesContent() {
		// Nothing happens to the row until a caller invokes this, after setTitles.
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
		// Takes a color resource id, not a color value, because it is resolved through
		// getResources().
		textview_about_name.setTextColor(getResources().getColor(selectColor));
	}
}
