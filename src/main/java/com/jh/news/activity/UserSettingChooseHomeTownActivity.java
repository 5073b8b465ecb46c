/*
 * Lets the user pick a home town from two side-by-side lists, provinces on the left and that
 * province's cities on the right. onCreate preselects the user's saved province and city, falling
 * back to a default province and its first city, and scrolls both lists to the selection. Tapping
 * a province reloads the city list. Tapping a city sends it to the server through
 * User.querySetHomeTown; on success it stores and persists both choices, refreshes the user and
 * returns RESULT_OK. Each adapter keeps its selected DTO in selectedPosition, and getView reads it
 * to highlight the matching row.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.ProvinceDTO;
import com.jh.news.model.User;
import com.jh.util.GsonUtil;

import java.util.List;

public class UserSettingChooseHomeTownActivity extends BaseActivity{

	private Button searchBt;
	// 返回按钮
	private Button backBt = null;

	private TextView title;
	private ListView leftListView, rightListView;
	private Bundle bl;
	private List<CityDTO> cities;
	private List<ProvinceDTO> provinces;
	private MyCityListViewAdapter cityAdapter = null;
	private MyProvinceListViewAdapter provinceAdapter = null;
	private ProvinceDBHelper provinceDBHelper;

	private CityDTO defaultcityDTO = null;

	/**
	 * Request code for show(Activity), so the caller's onActivityResult can tell this screen's
	 * RESULT_OK apart from other results.
	 */
	private static final int REQUEST_CODE_GO_TO_HOME_TOWN = 3000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_home_town);
		provinceDBHelper = ProvinceDBHelper.getInstance();
		CityDTO defaultcityDTO = NewsApplication.getNewsUser()
				.getHomeTowncityDTO();
		ProvinceDTO defaultprovinceDTO = NewsApplication.getNewsUser()
				.getHomeTownprovinceDTO();
		// When a saved city exists but the saved province is missing or has another id than the
		// city's province id, the province is reloaded from the city's province id, so the left
		// list highlights the city's own province; e.g. a city with province id 7 and a saved
		// province 3 gives province 7.
		if (defaultcityDTO != null
				&& (defaultprovinceDTO == null || !defaultprovinceDTO.getId()
						.equals(defaultcityDTO.getProvinceId()))) {
			defaultprovinceDTO = provinceDBHelper
					.getProvinceDTOByProvinceId(defaultcityDTO.getProvinceId());
		}
		provinces = provinceDBHelper.getProvinceDTOs(true);
		provinceAdapter = new MyProvinceListViewAdapter(provinces, this);
		if (defaultprovinceDTO != null) {
			provinceAdapter.selectedPosition = defaultprovinceDTO;
		} else {
			// With no saved or derived province the default province is used, so getCityDTOs below
			// always has a province to read.
			defaultprovinceDTO = ProvinceDTO.getDefaultProvinceDTO();
			provinceAdapter.selectedPosition = defaultprovinceDTO;
		}
		cities = defaultprovinceDTO.getCityDTOs(this, true);
		cityAdapter = new MyCityListViewAdapter(cities, this);
		// The saved city is matched against the loaded list by code, so the selection is the
		// list's own instance; if several entries share the code the last match wins.
		if (defaultcityDTO != null && defaultcityDTO.getName() != null) {
			for (int i = 0; i < cityAdapter.cityList.size(); i++) {
				if (defaultcityDTO.getCode().equals(
						cityAdapter.cityList.get(i).getCode())) {
					cityAdapter.selectedPosition = cityAdapter.cityList.get(i);
				}
			}
		}
		// Falls back to the first city when nothing matched; the list must hold at least one city
		// or get(0) throws.
		if (cityAdapter.selectedPosition == null) {
			cityAdapter.selectedPosition = cityAdapter.cityList.get(0);
		}
		leftListView = (ListView) findViewById(R.id.listView_left);
		rightListView = (ListView) findViewById(R.id.listView_right);
		leftListView.setAdapter(provinceAdapter);
		rightListView.setAdapter(cityAdapter);
		// Scrolls each list so the selected row is visible, matching provinces by id and cities by
		// code and stopping at the first match.
		for (int i = 0; i < provinces.size(); i++) {
			if (provinces.get(i).getId()
					.equals(provinceAdapter.selectedPosition.getId())) {
				leftListView.setSelection(i);
				break;
			}
		}
		for (int i = 0; i < cityAdapter.cityList.size(); i++) {
			if (cityAdapter.cityList.get(i).getCode()
					.equals(cityAdapter.selectedPosition.getCode())) {
				rightListView.setSelection(i);
				break;
			}
		}

		title = (TextView) findViewById(R.id.include_nav_textview_title);
		title.setText(getString(R.string.choose_hometown));

		backBt = (Button) findViewById(R.id.include_nav_save_button_return);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A province tap reloads that province's cities and replaces the city adapter,
				// preselecting its first city; the province highlight then moves and
				// notifyDataSetChanged redraws the left list. Nothing is saved until a city is
				// tapped.
				cities = provinceDBHelper.getCityDTOs(
						provinceAdapter.provinceList.get(arg2), true);
				cityAdapter = new MyCityListViewAdapter(
						cities,
						UserSettingChooseHomeTownActivity.this);
				cityAdapter.selectedPosition = cityAdapter.cityList.get(0);
				rightListView.setAdapter(cityAdapter);
				provinceAdapter.selectedPosition = provinceAdapter.provinceList
						.get(arg2);
				provinceAdapter.notifyDataSetChanged();
			}
		});

		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 提交选中的城市作为家乡
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped city becomes the selection before the request, so the callback reads
				// it from the adapter.
				cityAdapter.selectedPosition = cityAdapter.cityList.get(arg2);
				final User user = NewsApplication.getNewsUser();
				final ProgressDialog dialog = new ProgressDialog(
						UserSettingChooseHomeTownActivity.this, true);
				dialog.show();
				user.querySetHomeTown(UserSettingChooseHomeTownActivity.this,
						cityAdapter.selectedPosition, new Runnable() {
							@Override
							public void run() {
								// Only on a successful result are province and city stored on the
								// user and persisted; queryData then refreshes the user, and the
								// dialog closes, RESULT_OK is set and the screen finishes only
								// once that refresh calls back.
								if (user.getReturnUserDTO().isResult()) {
									user.setHomeTownprovinceDTO(provinceAdapter.selectedPosition);
									user.setHomeTowncityDTO(cityAdapter.selectedPosition);
									user.setUserPreferences(UserSettingChooseHomeTownActivity.this);
									user.queryData(UserSettingChooseHomeTownActivity.this, new Runnable() {
										@Override
										public void run() {
											dialog.dismiss();
											showToast(getString(R.string.hometown_save_success));
											setResult(RESULT_OK);
											finish();
										}
									});
								} else {
									// On failure the screen stays open: an empty error text gets
									// the network error message, any other text the generic web
									// error toast.
									dialog.dismiss();
									if (TextUtils.isEmpty(user.getError()))
										showNetError();
									else
										showToastShort(getString(R.string.web_error));
								}
							}
						});

			}
		});

	}

	public static void show(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserSettingChooseHomeTownActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_GO_TO_HOME_TOWN);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Serialises the province with GsonUtil.format under the key provinceId, leaving the extra out
	 * when it is null, and starts the screen without a request code, so no result comes back.
	 */
	public static void show(BaseActivity activity, ProvinceDTO proId) {
		Intent intent = new Intent();
		intent.setClass(activity, UserSettingChooseHomeTownActivity.class);
		if (proId != null) {
			Bundle bl = new Bundle();
			bl.putString("provinceId", GsonUtil.format(proId));
			intent.putExtras(bl);
		}
		activity.startActivity(intent);
	}

	/**
	 * 城市adapter
	 */
	class MyCityListViewAdapter extends BaseAdapter {
		private List<CityDTO> cityList;
		private Context mContext;
		private CityDTO selectedPosition;
		private LayoutInflater inflater;

		public MyCityListViewAdapter(List<CityDTO> mList, Context mContext) {
			this.cityList = mList;
			this.mContext = mContext;
			this.selectedPosition = defaultcityDTO;
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. selectedPosition
			// is dereferenced here, so it must be set before the list draws; the match shows
			// through the TextView's selected state.
			View view = inflater.inflate(R.layout.item_chooseht_right, null);
			TextView tv = (TextView) view.findViewById(R.id.chooseht_right_item);
			tv.setText(cityList.get(position).getName());
			if (cityList.get(position).getId() == selectedPosition.getId())
				tv.setSelected(true);
			else
				tv.setSelected(false);
			return view;
		}
	}

	/**
	 * 省份adapter
	 */
	class MyProvinceListViewAdapter extends BaseAdapter {
		private List<ProvinceDTO> provinceList;
		private Context mContext;
		private ProvinceDTO selectedPosition;
		private LayoutInflater inflater;

		public MyProvinceListViewAdapter(List<ProvinceDTO> mList,
				Context mContext) {
			this.provinceList = mList;
			this.mContext = mContext;
			// selectedPosition starts null; onCreate sets it before attaching the adapter, because
			// getView dereferences it.
			this.inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return provinceList.size();
		}

		@Override
		public Object getItem(int position) {
			return provinceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_chooseht_left, null);
			TextView tv = (TextView) view.findViewById(R.id.chooseht_left_item);
			tv.setText(provinceList.get(position).getName());
			// The selected province is marked by comparing ids and swapping the row background,
			// unlike the selected state used in the city list.
			if (provinceList.get(position).getId()
					.equals(selectedPosition.getId()))
				tv.setBackgroundResource(R.drawable.chooseht_left_selected);
			else
				tv.setBackgroundResource(R.color.transparent);
			return view;
		}
	}
}
