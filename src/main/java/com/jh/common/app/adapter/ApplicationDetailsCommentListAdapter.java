/*
 * Fills one list row per AppComment with its name, description and submit time.
 */
package com.jh.common.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.common.bean.AppComment;
import com.jh.common.test.R;

import java.util.List;

/**
 * The comments of an app on its details screen: commenter, text and date.
 */
public class ApplicationDetailsCommentListAdapter extends BaseAdapter {

	private Context context;
	private List<AppComment> comments;

	public ApplicationDetailsCommentListAdapter(Context context, List<AppComment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so changes to it show after notifyDataSetChanged.
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and all three texts are set again below, so no text from an
		// earlier comment remains.
		if (convertView == null) {
			// Inflated without a parent, so the item layout's own root layout parameters are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.common_app_appdetails_list_item, null);
		}
		AppComment comment = comments.get(position);
		((TextView) convertView.findViewById(R.id.comment_name)).setText(comment.getName());
		((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.getDescription());
		((TextView) convertView.findViewById(R.id.comment_time)).setText(comment.getSubTime());
		return convertView;
	}
}
