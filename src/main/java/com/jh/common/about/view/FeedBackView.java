/*
 * A row in the About screen that opens a feedback activity when its onClickListener fires. It
 * inflates the same child-item layout as CheckUpdateView and shows the icon and title held by
 * CommonView. The activity class must be set with setStartClass before the click does anything.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivity;
import com.jh.common.test.R;

public class FeedBackView extends CommonView {
	private Class backClass;
	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;
	public  FeedBackView(Context context) {
		super(context);
		initView();
	}

	public FeedBackView (Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public FeedBackView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	
	/**
	 * Only FeedBackActivity or its subclasses are accepted, so the click can only start a feedback
	 * screen.
	 */
	public <T extends FeedBackActivity> void setStartClass(Class<T> pClass){
		this.backClass=pClass;
	}

	@Override
	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContexts());
		View view = inflater.inflate(R.layout.common_about_layout_child_items,this, true);
		view.setLayoutParams(new RelativeLayout.LayoutParams(
	               RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		textview_about_name=(TextView)view.findViewById(R.id.textview_about_name);
		iamgeview_jiantou=(ImageView)view.findViewById(R.id.iamgeview_jiantou);
	}
	
	public void setTextSize(float textsize){
		textview_about_name.setTextSize(textsize);
	}
	public void setResourcesContent(){
		// A zero icon id or a null title leaves the layout's own value.
		if(this.getDrawIds()!=0)
		iamgeview_jiantou.setImageResource(this.getDrawIds());
		if(this.getTitles()!=null)
		textview_about_name.setText(this.getTitles());
	}
	
	public void setTextColor(int selectColor){
		// selectColor is a color resource id, not a color value.
		textview_about_name.setTextColor(getResources().getColor(selectColor));
	}
	
	public OnClickListener onClickListener=new OnClickListener() {
		public void onClick(View v) {
			// Until setStartClass is called, the click does nothing.
			if(backClass!=null){
				Intent intent = new Intent(getContexts(),backClass);
				getContexts().startActivity(intent);
			}
		}
	};

}
