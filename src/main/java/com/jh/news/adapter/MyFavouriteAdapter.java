/*
 * Binds the user's favourite news items to rows with a title, an optional picture, and a date
 * header shown only where the favourite-date string changes from the previous row. Whole-row
 * selection is disabled. The item area opens the article, and the delete area shows a confirm
 * dialog and then a progress dialog while the DTO removes the favourite and calls back. On success
 * the DTO is removed from the list as an object rather than by index, the rows refresh, and the
 * owning MyFavouriteActivity updates its count.
 */
package com.jh.news.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.news.R;
import com.jh.news.activity.MyFavouriteActivity;
import com.jh.news.activity.NewsContentActivity;
import com.jh.news.activity.NewsDialog;
import com.jh.news.activity.ProgressDialog;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.imageloader.Utils;

import java.util.List;

public class MyFavouriteAdapter extends BaseAdapter {
	
	private ProgressDialog dialogDelete;
	private Activity context;
	private LayoutInflater inflater;
	
	private NewsContentOnClickListener newsContentOnClickListener = new NewsContentOnClickListener();
	private DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener();
	
	private List<ReturnNewsDTO> myAllFavouriteNews;

	/**
	 * Leaves the list and inflater unset, so getCount and getView need the two-argument
	 * constructor.
	 */
	public MyFavouriteAdapter(Activity context) {
		this.context = context;
	}

	private NewsDialog newsDialog;

	public MyFavouriteAdapter(Activity context, List<ReturnNewsDTO> myAllFavouriteNews) {
		this.myAllFavouriteNews = myAllFavouriteNews;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return myAllFavouriteNews.size();
	}

	@Override
	public Object getItem(int position) {
		return myAllFavouriteNews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns false for every row, so clicks reach only the listeners set on the item area and the
	 * delete area in getView.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder;
		if(convertView != null){ 
		    holder = (ViewHolder) convertView.getTag(); 
		} else {        
			convertView = inflater.inflate(R.layout.activity_my_favourite_item, null);
			holder = new ViewHolder();
			
			holder.ivLine = (ImageView)convertView.findViewById(R.id.activity_my_favourite_item_line);
			holder.tvDate = (TextView)convertView.findViewById(R.id.activity_my_favourite_item_date);
			holder.rlItem = (RelativeLayout)convertView.findViewById(R.id.activity_my_favourite_item_rl);
			holder.ivPic = (ImageView)convertView.findViewById(R.id.activity_my_favourite_item_content_pic);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.activity_my_favourite_item_content_title);
			holder.ivDelete = (RelativeLayout)convertView.findViewById(R.id.activity_my_favourite_item_content_delete);
			convertView.setTag(holder);
		}
		
		final ReturnNewsDTO returnNewsDTO = myAllFavouriteNews.get(position);
		String currentTime = Utils.getStringTime(returnNewsDTO.getFavoriteDate().getTime());
		holder.tvDate.setText(currentTime);
		
		// The picture is first set back to VISIBLE because the row may be recycled from one where
		// it was hidden. It is then hidden for an empty or null URL, but load is still called.
		String photoString = returnNewsDTO.getNewsPhotoURL();
		holder.ivPic.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(photoString)) {
			holder.ivPic.setVisibility(View.GONE);
		}
		ImageLoader.load(context, holder.ivPic, photoString,R.drawable.placeholder_u7_normal);
		holder.tvTitle.setText(returnNewsDTO.getTitle());
		holder.tvDate.setVisibility(View.VISIBLE);
		holder.ivLine.setVisibility(View.GONE);
		
		// Show the date header only when it differs from the previous item's date
		if (position > 0) {
			// Row 0 keeps its date shown and its line hidden. A later row hides its date when its
			// string equals the previous row's, and shows both date and line when the strings
			// differ: the strings A, A, B give shown, hidden, and shown with line.
			ReturnNewsDTO favourit = myAllFavouriteNews.get(position -1);
			long timePro = favourit.getFavoriteDate().getTime();
			String proTime = Utils.getStringTime(timePro);
			
			if (currentTime.equals(proTime)) {
				holder.tvDate.setVisibility(View.GONE);
			} else {
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.ivLine.setVisibility(View.VISIBLE);
			}
		}
		
		// Both the delete area and the item area carry the DTO itself, so neither listener needs a
		// position.
		holder.ivDelete.setTag(returnNewsDTO);
		holder.ivDelete.setOnClickListener(deleteOnClickListener);
		
		holder.rlItem.setTag(returnNewsDTO);
		holder.rlItem.setOnClickListener(newsContentOnClickListener);
		
		
		return convertView;
	}
	
	private static class ViewHolder{
		private ImageView ivLine;
		private TextView tvDate;
		private RelativeLayout rlItem;
		private ImageView ivPic;
		private TextView tvTitle;
		private RelativeLayout ivDelete;
	}
	
	private class NewsContentOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			ReturnNewsDTO returnNewsDTO = (ReturnNewsDTO) v.getTag();
			NewsContentActivity.startActivityWithName(context, returnNewsDTO, "");
		}
		
	}
	
	private class DeleteOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			ReturnNewsDTO returnNewsDTO = (ReturnNewsDTO) v.getTag();
			deleteCurrentFavourite(returnNewsDTO);
		}
		
	}

	/**
	 * The dialog is built, wired with a confirm (left) handler and a cancel (right) handler, and
	 * only then shown.
	 */
	private void deleteCurrentFavourite(final ReturnNewsDTO returnNewsDTO) {
		newsDialog = new NewsDialog(context, context.getString(R.string.clear_current_favourite), true);
		newsDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {								
				newsDialog.dismiss();
				dialogDelete = new ProgressDialog(context, context.getString(R.string.is_deleteing), true);
				dialogDelete.show();
				// The Runnable runs when the remove request finishes; success is read back from
				// the DTO through isResult.
				returnNewsDTO.queryRemoveFavourite(context, new Runnable() {
					
					@Override
					public void run() {
						dialogDelete.dismiss();
						boolean result = returnNewsDTO.isResult();
						if(result){
							// Removing by object takes out the right entry even if positions have
							// changed since the row was bound. The context must be a
							// MyFavouriteActivity for the setNumber cast that follows.
							myAllFavouriteNews.remove(returnNewsDTO);
							notifyDataSetChanged();
							((MyFavouriteActivity)context).setNumber();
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
}
