/*
 * Shows a list of papers, one text row per item with the paper name, and recycles rows through a
 * holder. addItem appends to the backing list and refreshes the rows.
 */
package com.jh.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.model.ReturnPaperDTO;

import java.util.List;

public class PaperSearchAdapter extends BaseAdapter {

	private List<ReturnPaperDTO> listInner = null;
	private Context context;
	private LayoutInflater layoutInflater;
	private String inflater = Context.LAYOUT_INFLATER_SERVICE;

	/**
	 * Sets only the context; getCount and getView need the list and inflater from the two-argument
	 * constructor.
	 */
	public PaperSearchAdapter(Context context) {
		super();
		this.context = context;
	}

	public PaperSearchAdapter(Context context, List<ReturnPaperDTO> list) {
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
	 * Appends to the list given at construction, so that list must accept additions.
	 */
	public void addItem(ReturnPaperDTO simpleNews) {
		listInner.add(simpleNews);
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		private TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.item_activity_paper_search, null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.item_paper_search_papername);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the paper name is bound from each ReturnPaperDTO.
		holder.title.setText(listInner.get(position).getPaperName());
		return convertView;
	}

}
