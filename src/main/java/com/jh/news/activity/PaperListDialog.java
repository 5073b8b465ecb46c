/*
 * Shows the current user's subscribed papers in a list dialog and, when one is tapped, broadcasts
 * its position so another component can switch pages, then closes. The constructor builds the
 * view, fills the list from NewsApplication's user, offsets the window from the display size and
 * shows itself, so callers only need to construct it. The item tap and the bottom button both
 * dismiss the dialog.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;
import com.jh.news.view.ChildViewPager;

import java.util.List;

public class PaperListDialog extends Dialog {
	private TextView mMessage;

	private Button mLeftButton;

	private Button mRightButton;

	private Context mContext;

	private ListView paperDialogListView = null;

	private List<ReturnPaperDTO> paperDialogList = null;

	private ChildViewPager childviewPager = null;
	
	private User user;

	public PaperListDialog(Activity context, String message, boolean cancalble) {
		super(context, R.style.process_dialog);
		setContentView(R.layout.dialog_paperlist);
		// mContext must be set before init runs, because the adapter created there reads it in its
		// inflater field initializer.
		mContext = context.getApplicationContext();
		init(context);
		setCancelable(cancalble);

	}

	public PaperListDialog(Activity context) {
		this(context, "", false);
	}

	public PaperListDialog(Activity context, String message) {
		this(context, message, false);
	}

	public PaperListDialog(Activity context, boolean cancable) {
		this(context, "", cancable);
	}

	private void init(final Activity context) {
		setCanceledOnTouchOutside(true);
		paperDialogListView = (ListView) findViewById(R.id.paparlist_dialog_listview);
		user = NewsApplication.getNewsUser();
		//获得已有报纸列表；
		paperDialogList = user.getPapers();
		paperDialogListView.setAdapter(new MyListViewAdapter());
		
		Window win = this.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();  
		Display d = context.getWindowManager().getDefaultDisplay(); 
		// Offsets are derived from the display size: on a 480x800 display x = 240 and y = -400,
		// written into the window's layout params before showing.
		params.x = d.getWidth()/2;
	    params.y = -d.getHeight()/2;
	    win.setAttributes(params); 
	    // The dialog shows itself here, so constructing it is enough to display it; the click
	    // listeners below are attached right after.
	    show();
		paperDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				//发送Action  
				intent.setAction("com.jh.news.pagechange.action");
				//将其他数据放到intent中，  
				intent.putExtra("PageIndex",arg2);
				//添加到Intent对象中发送到BroadcastRecceiver  
				context.sendBroadcast(intent);
			
				dismiss();
			}
		});
			
		Button button = (Button) findViewById(R.id.paparlist_dialog_button);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setProgressStyle(int styleSpinner) {
	}


	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		mLeftButton.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		mRightButton.setOnClickListener(listener);
	}

	private static class ViewHolder {
		private TextView textView;
	}

	class MyListViewAdapter extends BaseAdapter {

		/**
		 * Built once per adapter from the application context set in the constructor.
		 */
		LayoutInflater inflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return paperDialogList != null?paperDialogList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return paperDialogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Recycled rows carry their ViewHolder as the tag, so only new rows are inflated and
			// searched for the name view.
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = inflater
						.inflate(R.layout.paper_list_dialog_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView) view
						.findViewById(R.id.paper_list_dialog_item_papername);
				view.setTag(holder);
			}
			// Each row shows only the paper name of the DTO at this position.
			holder.textView.setText(paperDialogList.get(position)
					.getPpaperName());
			return view;
		}

	}
}
