/*
 * Lets the user pick a hometown city from two linked lists: provinces on the left, and the cities
 * of the highlighted province on the right. Both lists come from ProvinceDBHelper. The starting
 * province arrives as a JSON ProvinceDTO under the provinceId extra, which show(BaseActivity,
 * ProvinceDTO) writes. Tapping a province reloads the city list, and tapping a city opens
 * ChooseNewspaperActivity for that city. That screen sets the LoadingHelper level to 3 on confirm,
 * and onResume here then closes this screen too.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.ProvinceDTO;
import com.jh.util.GsonUtil;

import java.util.List;

public class ChooseHomeTownActivity extends BaseActivity {

	/**
	 * Bundle key for the Gson-serialized ProvinceDTO; show writes it and onCreate reads it, so
	 * both must use this same key.
	 */
	private static final String PROVINCEID = "provinceId";

	private Button backBt = null;

	private TextView title;

	private ListView leftListView;
	private ListView rightListView;

	private List<ProvinceDTO> provinces;// 左
	private List<CityDTO> cities;// 右

	private MyCityListViewAdapter cityAdapter = null;
	private MyProvinceListViewAdapter provinceAdapter = null;

	private Button searchBt = null;
	private Bundle bl;

	private ProvinceDBHelper provinceDBHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_home_town);

		provinceDBHelper = ProvinceDBHelper.getInstance();

		Intent intent = this.getIntent();
		// show(activity) and show(activity, null) put no extras: an empty bundle then reads as no
		// province.
		bl = intent.getExtras() != null ? intent.getExtras() : new Bundle();

		provinces = provinceDBHelper.getProvinceDTOs(false);
		ProvinceDTO provinceDTO;

		// The cities shown first belong to this parsed province; the same extra is read again
		// below to choose the highlight.
		provinceDTO = GsonUtil.parseMessage(bl.getString(PROVINCEID),
				ProvinceDTO.class);
		cities = provinceDBHelper.getCityDTOs(provinceDTO, false);

		cityAdapter = new MyCityListViewAdapter(cities, this);
		provinceAdapter = new MyProvinceListViewAdapter(provinces, this);

		// With no extra, the highlight falls back to the default province, so the province
		// adapter's getView has a selection whose id it can compare.
		String proString = bl.getString(PROVINCEID);
		if (proString != null) {
			provinceAdapter.selectedPosition = GsonUtil.parseMessage(proString,
					ProvinceDTO.class);
		} else {
			provinceAdapter.selectedPosition = ProvinceDTO.getDefaultProvinceDTO();
		}

		leftListView = (ListView) this.findViewById(R.id.listView_left);
		rightListView = (ListView) this.findViewById(R.id.listView_right);

		leftListView.setAdapter(provinceAdapter);
		rightListView.setAdapter(cityAdapter);

		// Scrolls the left list to the selected province, matched by id because the selection can
		// be a separately parsed object. If no id matches, the list stays at the top.
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).getId()
					.equals(provinceAdapter.selectedPosition.getId())) {
				leftListView.setSelection(i);
				
				break;
			}
		}

		// 返回操作
		title = (TextView) findViewById(R.id.include_nav_textview_title);
		title.setText(this.getString(R.string.choose_hometown));

		backBt = (Button) findViewById(R.id.include_nav_save_button_return);
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// 改变左侧click
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Reloads the right list for the tapped province and points both the field and the
				// adapter at the new list, so the city click handler indexes the same rows the
				// user sees.
				cities = provinceDBHelper.getCityDTOs(provinces.get(arg2),
						false);
				cityAdapter.cityList = cities;

				// Resets the city highlight to the first row of the new list.
				cityAdapter.selectedPosition = 0;
				cityAdapter.notifyDataSetChanged();

				// Storing the tapped province object makes getView's id comparison highlight only
				// that row on the redraw.
				provinceAdapter.selectedPosition = provinceAdapter.provinceList
						.get(arg2);
				provinceAdapter.notifyDataSetChanged();
			}
		});

		// 改变右侧click
		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// 1 右侧select
				cityAdapter.select(arg2);
				try {
					ViewHolder holder = (ViewHolder) arg1.getTag();
					holder.tv.setSelected(true);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// 2 进入选择报纸界面
				ChooseNewspaperActivity.show(ChooseHomeTownActivity.this,
						cities.get(arg2));
			}
		});
	}

	/**
	 * 获取自己的城市
	 * 
	 * @param activity
	 */
	public static void show(Activity activity) {

		Intent intent = new Intent();
		intent.setClass(activity, ChooseHomeTownActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onResume() {

		// ChooseNewspaperActivity sets the preference to 3 when a paper is confirmed, so returning
		// here after that closes this screen as well. super.onResume still runs after finish.
		if (LoadingHelper.getUserPreferences(this) >= 3)
			finish();
		super.onResume();
	}

	/**
	 * 获取自己的城市
	 * 
	 * @param activity
	 */
	public static void show(BaseActivity activity,final ProvinceDTO proDto) {

		Intent intent = new Intent();
		intent.setClass(activity, ChooseHomeTownActivity.class);

		// The province travels as a JSON string, and with a null proDto no bundle is attached at
		// all.
		if (proDto != null) {
			Bundle bl = new Bundle();
			bl.putString(PROVINCEID, GsonUtil.format(proDto));
			intent.putExtras(bl);
		}

		activity.startActivity(intent);
	}

	/**
	 * Right-hand adapter that tracks the highlighted city by row index. selectHolder keeps the
	 * ViewHolder last drawn at that index, so select can un-highlight it directly.
	 */
	class MyCityListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int selectedPosition = 0;// 选中的位置
		private ViewHolder selectHolder = null;
		private List<CityDTO> cityList;
		private Context mContext;

		public MyCityListViewAdapter(List<CityDTO> mList, Context mContext) {
			this.cityList = mList;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);

		}

		public int getCount() {

			return cityList.size();
		}

		public Object getItem(int position) {

			return cityList.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chooseht_right,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.chooseht_right_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(cityList.get(position).getName());

			// Rows are recycled, so the selected state is set both ways on every draw. Remembering
			// the holder here lets select clear this exact view later.
			if (position == selectedPosition) {

				selectHolder = viewHolder;
				viewHolder.tv.setSelected(true);

			} else {

				viewHolder.tv.setSelected(false);
			}

			return convertView;
		}

		public void select(int positon) {

			try {
				// selectedPosition is updated first, so the new index holds even when selectHolder
				// is still null and the catch skips the redraw.
				selectedPosition = positon;

				selectHolder.tv.setSelected(false);

				notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Left-hand adapter that tracks the highlighted province as an object and compares ids in
	 * getView. selectedPosition must be set before the list first draws, as onCreate does.
	 */
	class MyProvinceListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ProvinceDTO selectedPosition;

		private List<ProvinceDTO> provinceList;
		private Context mContext;

		public MyProvinceListViewAdapter(List<ProvinceDTO> mList,
				Context mContext) {
			this.provinceList = mList;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);

		}

		public int getCount() {

			return provinceList.size();
		}

		public Object getItem(int position) {

			return provinceList.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_chooseht_left,
						null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.chooseht_left_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(provinceList.get(position).getName());

			if (provinceList.get(position).getId()
					.equals(selectedPosition.getId())) {

				holder.tv.setSelected(true);

			} else {
				holder.tv.setSelected(false);
			}

			return convertView;
		}

	}

	/**
	 * Used by both adapters. The holder travels in each row view's tag, so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		private TextView tv;
	}
}
