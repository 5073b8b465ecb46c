/*
 * Binds news summaries to list rows. Each row shows an optional picture, the title, the abstract
 * text, the comment, favourite and praise counts, and a last field that combines a date string
 * with the view count. Items can be appended one at a time through addItem, which also refreshes
 * the list. The constructor keeps the given list reference rather than copying it.
 */
package com.jh.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.imageloader.Utils;

import java.util.Date;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private List<ReturnNewsDTO> listInner = null;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Service name used to fetch the LayoutInflater from the context in the two-argument
	 * constructor.
	 */
	private String inflater = Context.LAYOUT_INFLATER_SERVICE;

	/**
	 * Only stores the context; the list and inflater stay null, so this instance cannot serve
	 * getCount or getView.
	 */
	public NewsListAdapter(Context context) {
		super();
		this.context = context;
	}

	public NewsListAdapter(Context context, List<ReturnNewsDTO> list) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(this.inflater);
		this.listInner = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listInner.size();
	}

	@Override
	public Object getItem(int position) {
		return listInner.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the backing list and redraws the rows, so that list must accept additions.
	 */
	public void addItem(ReturnNewsDTO simpleNews) {	
		listInner.add(simpleNews);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView abstractContent;
		private TextView commentCount;
		private TextView favoriteCount;
		private TextView praisesCount;
		private TextView viewCount;	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.simple_news_list,
					null);
			
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.simple_news_list_image);
			holder.title = (TextView) convertView.findViewById(R.id.simple_news_list_title);
			holder.abstractContent = (TextView) convertView
					.findViewById(R.id.simple_news_list_abstract_content);
			
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.simple_news_list_textView1);
			
			holder.favoriteCount = (TextView) convertView
					.findViewById(R.id.simple_news_list_textView2);
			
			holder.praisesCount = (TextView) convertView
					.findViewById(R.id.simple_news_list_textView3);
			
			holder.viewCount = (TextView) convertView
					.findViewById(R.id.simple_news_list_textView4);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset before the URL check because a recycled row may still have the picture hidden from
		// an earlier item.
		holder.img.setVisibility(View.VISIBLE);
		// Any exception while binding is printed, and the row is returned filled only as far as
		// binding got.
		try {
			String imageUrl = listInner.get(position).getNewsPhotoURL();
			if (TextUtils.isEmpty(imageUrl)){ 
				holder.img.setVisibility(View.GONE);
			}
				ImageLoader.load(this.context,holder.img,
						listInner.get(position).getNewsPhotoURL(),R.color.transparent);			
				holder.title.setText(listInner.get(position).getTitle());
				holder.abstractContent.setText(listInner.get(position).getContent());
				// Each count is concatenated onto an empty string so that setText receives a
				// CharSequence; an int argument would be taken as a string resource id.
				holder.commentCount.setText("" + listInner.get(position).getCommentCount());
				holder.favoriteCount.setText("" + listInner.get(position).getFavoriteCount());
				holder.praisesCount.setText("" + listInner.get(position).getPraisesCount());					
				// With a created date, the last field shows the Utils.getStringTime string, six
				// spaces and the view count; without a date it shows only the count.
				Date date = listInner.get(position).getCreatedDate();
				if (null != date) {
					long time = date.getTime();				
				String strDate = Utils.getStringTime(time);							
				holder.viewCount.setText(strDate + "      "+listInner.get(position).getViewCount());
				}else{
					holder.viewCount.setText("" + listInner.get(position).getViewCount());
				}

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		

		return convertView;
	}

}
