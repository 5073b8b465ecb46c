/*
 * Binds the user's own comments to list rows, each showing a news title, a comment body taken from
 * a parallel CharSequence list, a full timestamp, a location, and a date header that appears only
 * where the date string changes from the row above. Whole-row clicks are disabled. Instead, the
 * title opens the news article, and the delete area shows a confirm dialog and then a progress
 * dialog while the comment DTO performs the deletion and calls back. On success the adapter
 * removes the same index from both lists, refreshes the rows and asks the owning MyCommentActivity
 * to update its count.
 */
package com.jh.news.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.news.R;
import com.jh.news.activity.MyCommentActivity;
import com.jh.news.activity.NewsContentActivity;
import com.jh.news.activity.NewsDialog;
import com.jh.news.activity.ProgressDialog;
import com.jh.news.model.ReturnCommentDTO;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.view.imageloader.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyCommentAdapter extends BaseAdapter {
	
	private NewsDialog newsDialog;
	private ProgressDialog dialogDelete;
	private Activity context;
	/**
	 * Parallel to listAllNewsComment: entry i is the text shown for comment i, so both lists must
	 * keep the same length and order.
	 */
	private List<CharSequence> listExpressionParse;
	private LayoutInflater inflater;
	
	/**
	 * One listener instance is shared by all rows; each row keeps its own data in the clicked
	 * view's tag, so the listener needs no per-row state.
	 */
	private NewsContentOnClickListener newsContentOnClickListener = new NewsContentOnClickListener();
	private DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener();
	
	private List<ReturnCommentDTO> listAllNewsComment;
	
	/**
	 * Sets neither the lists nor the inflater, so getCount and getView need the three-argument
	 * constructor.
	 */
	public MyCommentAdapter(Activity context) {
		this.context = context;
	}

	public MyCommentAdapter(Activity context,
			List<ReturnCommentDTO> listAllNewsComment,
			List<CharSequence> listExpressionParse) {
		this.context = context;
		this.listAllNewsComment = listAllNewsComment;
		this.listExpressionParse = listExpressionParse;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listAllNewsComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listAllNewsComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returning false for every position makes whole rows unclickable; interaction goes only
	 * through the title and delete listeners attached in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		// Reuses the ViewHolder stored as the recycled row's tag, so findViewById runs only when a
		// row is first inflated.
		ViewHolder holder;
		if(convertView != null){ 
		    holder = (ViewHolder) convertView.getTag(); 
		} else {        
			convertView = inflater.inflate(R.layout.activity_my_comment_item, null);
			holder = new ViewHolder();
			
			holder.tvDate = (TextView)convertView.findViewById(R.id.activity_my_comment_item_date);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.activity_my_comment_item_title);
			holder.ivDelete = (RelativeLayout)convertView.findViewById(R.id.activity_my_comment_item_delete);
			holder.paopao = (RelativeLayout)convertView.findViewById(R.id.activity_my_comment_item_paopao);
			holder.tvContent = (TextView)convertView.findViewById(R.id.activity_my_comment_item_content);
			holder.tvTime = (TextView)convertView.findViewById(R.id.activity_my_comment_item_time);
			holder.tvLocation = (TextView)convertView.findViewById(R.id.activity_my_comment_item_location);
			holder.ivLine = (ImageView)convertView.findViewById(R.id.activity_my_comment_item_line);
			
			convertView.setTag(holder);
		}
		
		ReturnCommentDTO currentReturnCommentDTO = listAllNewsComment.get(position);
		long time = currentReturnCommentDTO.getCommentTime().getTime();
		String currentTime = Utils.getStringTime(time);
		holder.tvDate.setText(currentTime);
		
		holder.tvTitle.setText(currentReturnCommentDTO.getNewsTitle());
		holder.tvContent.setText(listExpressionParse.get(position));
		holder.tvTime.setText(getDetailTime(time));
		holder.tvLocation.setText(currentReturnCommentDTO.getGeographicInformation());
		// Visibility is reset on every bind because a recycled row may still carry the state of
		// the item it showed before.
		holder.tvDate.setVisibility(View.VISIBLE);
		holder.ivLine.setVisibility(View.GONE);
		
		// Show the date header only when it differs from the previous item's date
		if (position > 0) {
			// Example: if rows 0 and 1 give the same Utils.getStringTime string and row 2 gives a
			// different one, row 0 shows its date with the line hidden, row 1 hides its date, and
			// row 2 shows both the date and the separator line. Row 0 has no predecessor, so it
			// keeps the defaults set above.
			ReturnCommentDTO returnCommentDTO = listAllNewsComment.get(position -1);
			long timePro = returnCommentDTO.getCommentTime().getTime();
			String proTime = Utils.getStringTime(timePro);
			
			if (currentTime.equals(proTime)) {
				holder.tvDate.setVisibility(View.GONE);
			} else {
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.ivLine.setVisibility(View.VISIBLE);
			}
		}
		
		// The title carries the whole DTO for opening the article, while the delete area carries
		// only the position, which deleteCurrentComment uses to index both lists.
		holder.tvTitle.setTag(currentReturnCommentDTO);
		holder.tvTitle.setOnClickListener(newsContentOnClickListener);
		holder.ivDelete.setTag(position);
		holder.ivDelete.setOnClickListener(deleteOnClickListener);
		return convertView;
	}
	
	private static class ViewHolder{
		private TextView tvDate;
		private TextView tvTitle;
		private RelativeLayout ivDelete;
		private RelativeLayout paopao;
		private TextView tvContent;
		private TextView tvTime;
		private TextView tvLocation;
		private ImageView ivLine;
	}

	private class DeleteOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			deleteCurrentComment(position);
		}
		
	}

	private void deleteCurrentComment(final int position) {
		// The left button confirms the deletion and the right button only dismisses. The captured
		// position is used again inside the callback to remove entries from both lists.
		newsDialog = new NewsDialog(context, context.getString(R.string.clear_current_comment), true);
		newsDialog.show();
		newsDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				newsDialog.dismiss();
				dialogDelete = new ProgressDialog(context, context.getString(R.string.is_deleteing), true);
				dialogDelete.show();
				final ReturnCommentDTO currentReturnCommentDTO = listAllNewsComment.get(position);
				// The Runnable runs when the delete request finishes; the outcome is read from the
				// DTO through isResult rather than passed to the callback.
				currentReturnCommentDTO.queryDeleteComment(context, new Runnable() {
					
					@Override
					public void run() {
						dialogDelete.dismiss();
						boolean result = currentReturnCommentDTO.isResult();
						if (result) {
							// Removing the same index from both lists keeps them aligned for later
							// getView calls.
							listAllNewsComment.remove(position);
							listExpressionParse.remove(position);
							// After the redraw, the context is cast to MyCommentActivity for
							// setNumber, so the adapter must be built with that activity or the
							// cast throws.
							notifyDataSetChanged();
							((MyCommentActivity)context).setNumber();
							Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, context.getString(R.string.delete_falied), Toast.LENGTH_SHORT).show();
						}
					}
				});

		}
	});
	newsDialog.setRightButtonOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			newsDialog.dismiss();
		}
	});
	newsDialog.show();
		
	}

	/**
	 * Formats a millisecond timestamp as a four-digit year, month and day joined by dots, then a
	 * space and the 24-hour hour and minute. A new formatter is created on each call.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getDetailTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		return format.format(Long.valueOf(time));
	}

	private class NewsContentOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// NewsContentActivity takes a ReturnNewsDTO, so one is built from the comment's
			// content, news title and news id, then opened with an empty name argument.
			ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) v.getTag();
			ReturnNewsDTO returnNewsDTO = new ReturnNewsDTO();
			returnNewsDTO.setContent(currentReturnCommentDTO.getContent());
			returnNewsDTO.setTitle(currentReturnCommentDTO.getNewsTitle());
			returnNewsDTO.setNewsId(currentReturnCommentDTO.getNewsId());
			NewsContentActivity.startActivityWithName(context,returnNewsDTO,"");
		}
		
	}
}
