/*
 * Lists the news messages stored in the local database and lets the user delete one message or all
 * of them after confirming in a NewsDialog. onCreate reads the messages once through
 * NewsMessageDBHelper and gives that same list to the inner adapter. Each delete removes the rows
 * from the database first, then from the adapter's list, then calls notifyDataSetChanged so the
 * ListView redraws. Row views are reused through a ViewHolder kept as each view's tag.
 */
package com.jh.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.db.NewsMessageDBHelper;
import com.jh.news.model.NewsMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

	private List<NewsMessage> mJhMessages = null;
	private ListView messageCenterListView = null;
	private Button clearButton = null;
	private Button backBt = null;
	private NewsMessageDBHelper dbHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
	
		dbHelper = new NewsMessageDBHelper(this);
		// This list object is the one the adapter holds as mList, so the deletes made through the
		// adapter also change mJhMessages.
		mJhMessages = dbHelper.getNewsMessage();
		// Declared final so the clear-all listener below can reach the adapter's list and refresh
		// it.
		final MessageCenterAdatper messageCenterAdatper = new MessageCenterAdatper(
				mJhMessages, this);
		messageCenterListView = (ListView) findViewById(R.id.activity_message_center_listview);
		messageCenterListView.setAdapter(messageCenterAdatper);

		clearButton = (Button) findViewById(R.id.activity_message_center_clear);
		backBt = (Button) findViewById(R.id.activity_message_center_back);
		
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final NewsDialog newsdialog = new NewsDialog(MessageCenterActivity.this, getString(R.string.delete_all_sys_message));
				// In both dialogs of this screen the left button confirms the delete and the right
				// button only closes the dialog.
				newsdialog.setLeftButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stored rows are cleared before the in-memory list, and
						// notifyDataSetChanged then redraws the ListView with zero rows.
						dbHelper.clear();
						messageCenterAdatper.mList.clear();
						messageCenterAdatper.notifyDataSetChanged();
						newsdialog.dismiss();
					}
				});

				newsdialog.setRightButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						newsdialog.dismiss();
					}
				});
				newsdialog.show();
			}
		});
		
		backBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageCenterActivity.this.finish();
			}
		});
	}


	/**
	 * getItemId returns the position, so an item's id shifts whenever an earlier item is removed.
	 */
	class MessageCenterAdatper extends BaseAdapter {

		private List<NewsMessage> mList;
		private Context mContext;
		private LayoutInflater inflater;

		public MessageCenterAdatper(List<NewsMessage> mList, Context mContext) {
			this.mList = mList;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh holder is kept only when a new row is inflated; for a recycled view it is
			// replaced by the holder stored in the tag.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_activity_message_center, null);
				holder.contentTextView = (TextView) convertView
						.findViewById(R.id.item_activity_message_center_content);
				holder.dateTextView = (TextView) convertView
						.findViewById(R.id.item_activity_message_center_date);
				holder.deleteBt = (ImageButton) convertView
						.findViewById(R.id.item_activity_message_center_bt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.contentTextView.setText(mList.get(position).getContent());
			// Formats the stored millisecond time in the device's default time zone; a message
			// from 7 March at 14:05 shows month 03, day 07 and then 14:05.
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日   HH:mm");
			String date = format.format(new Date(mList.get(position).getTime()));
			holder.dateTextView.setText(date);
			// The listener is set again on every bind so it captures this call's position, and a
			// recycled row deletes the message it now shows.
			holder.deleteBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final NewsDialog newsdialog = new NewsDialog(mContext, getString(R.string.delete_this_message));
					newsdialog.setLeftButtonOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The element at position is passed to the database before it is
							// removed from the list; in the reverse order the database call would
							// get the next message.
							dbHelper.delete(mList.get(position));
							mList.remove(position);
							notifyDataSetChanged();
							newsdialog.dismiss();
						}
					});

					newsdialog.setRightButtonOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							newsdialog.dismiss();
						}
					});
					newsdialog.show();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Holds a row's three child views so findViewById runs only when the row is first inflated.
	 */
	public static class ViewHolder {
		private TextView contentTextView;
		private TextView dateTextView;
		private ImageButton deleteBt;
	}
}
