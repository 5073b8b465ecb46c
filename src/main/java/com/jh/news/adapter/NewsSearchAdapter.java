/*
 * Binds news search results to rows showing the title, the created date as year, month and day
 * separated by dots, and the paper name. The list can be appended to with addItem or replaced with
 * setList, and each change redraws the rows.
 */
package com.jh.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.List;

public class NewsSearchAdapter extends BaseAdapter {

	private List<ReturnNewsDTO> listInner = null;
	private Context context;
	private LayoutInflater layoutInflater;
	private String inflater = Context.LAYOUT_INFLATER_SERVICE;
	/**
	 * One formatter is shared by every getView call on this adapter. SimpleDateFormat is not
	 * thread-safe, so it belongs to the thread that binds views.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * Leaves the list and inflater null, so getCount and getView need the two-argument
	 * constructor.
	 */
	public NewsSearchAdapter(Context context) {
		super();
		this.context = context;
	}

	public NewsSearchAdapter(Context context, List<ReturnNewsDTO> list) {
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

	public void addItem(ReturnNewsDTO simpleNews) {
		listInner.add(simpleNews);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		private ImageView img;
		private TextView title;
		private TextView date;
		private TextView paperName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.news_search_list,
					null);

			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.news_search_list_arrow);
			holder.title = (TextView) convertView
					.findViewById(R.id.news_search_list_title);
			holder.date = (TextView) convertView
					.findViewById(R.id.news_search_list_date);

			holder.paperName = (TextView) convertView
					.findViewById(R.id.news_search_list_paper);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the text fields are rebound per row, and the created date must be non-null for
		// format to succeed.
		holder.title.setText(listInner.get(position).getTitle());
		holder.date.setText(format.format(listInner.get(position)
				.getCreatedDate()));
		holder.date.setText(format.format(listInner.get(position)
				.getCreatedDate()));
		holder.paperName.setText(listInner.get(position).getPaperName());

		return convertView;
	}

	/**
	 * Stores the given list reference instead of copying it, so later changes to that list appear
	 * after the next refresh.
	 */
	public void setList(List<ReturnNewsDTO> list) {
		this.listInner = list;
		this.notifyDataSetChanged();
	}

}
