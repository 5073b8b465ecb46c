/*
 * Second step of hometown setup: it takes a city passed as a JSON CityDTO under the cityId extra.
 * The left list shows the cities of that city's province, and the right list shows that city's
 * newspapers. Papers come from PaperListHelper.queryPaperByCity, which runs a Runnable when done;
 * each callback reads getReturnPaperListDTO and builds or refreshes the paper adapter. Confirming
 * with a selected paper stores the hometown and that paper in the User on a ProvinceDBHelper pool
 * thread, saves preferences and sets the LoadingHelper level to 3, which closes this screen and
 * ChooseHomeTownActivity on resume. Confirming without a selection, or accepting the no-papers
 * dialog, opens LoadingPaperListActivity instead.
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

import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.PaperListHelper;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ChooseNewspaperActivity extends BaseActivity {
	/**
	 * Key shared with show(BaseActivity, CityDTO); an extra that parses to null makes onCreate
	 * finish at once.
	 */
	private static final String CITYID = "cityId";

	private TextView title;

	private Button searchBt = null;
	private Button backBt = null;

	private Button comfirm = null;

	private CityDTO cityDTO;

	private Bundle bl;

	private ListView leftListView;
	private ListView rightListView;

	private MyPaperListViewAdapter paperAdapter = null;
	private MyCityListViewAdapter cityAdapter = null;

	private PaperListHelper paperListHelper = null;

	private List<ReturnPaperDTO> myPapers = null;
	private List<CityDTO> cities = null;

	private ProvinceDBHelper provinceDBHelper;
	private CityDTO myCity;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		checkNewWork(true);
		setContentView(R.layout.activity_choose_newspaper);

		provinceDBHelper = ProvinceDBHelper.getInstance();

		Intent intent = this.getIntent();
		bl = intent.getExtras();
		cityDTO = GsonUtil.parseMessage(bl.getString(CITYID), CityDTO.class);

		// A city that fails to parse ends the screen before any view wiring, and the return keeps
		// the rest of onCreate from touching a null city.
		if (cityDTO == null) {

			finish();
			return;
		}

		paperListHelper = new PaperListHelper();
		leftListView = (ListView) this.findViewById(R.id.choosepaper_left);
		rightListView = (ListView) this.findViewById(R.id.choosepaper_right);

		// The left list holds every city in the passed city's province, queried by province id.
		cities = provinceDBHelper.getCityDTOs(cityDTO.getProvinceId(), false);

		// The adapter constructor copies cityDTO as its initial selection, so cityDTO must already
		// be parsed here.
		cityAdapter = new MyCityListViewAdapter(cities, this);

		leftListView.setAdapter(cityAdapter);
		// Swaps the selection for the list's own matching object, found by id, so getView's equals
		// check highlights that row; the list also scrolls to it.
		for (int i = 0; i < cityAdapter.cityList.size(); i++) {
			if (cityDTO.getId()
					.equals(cityAdapter.cityList.get(i).getId())) {
				cityAdapter.selectedCity = cityAdapter.cityList.get(i);
				leftListView.setSelection(i);
				break;
			}
		}

		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Only the selection changes, and the redraw lets getView highlight the tapped
				// paper.
				paperAdapter.selectedPaper = paperAdapter.paperList
						.get(arg2);
				paperAdapter.notifyDataSetChanged();

			}
		});

		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				final ProgressDialog progressDialog = new ProgressDialog(
						ChooseNewspaperActivity.this, true);
				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Highlights the tapped city right away. Its papers load through the query below,
				// whose callback closes the progress dialog.
				cityAdapter.selectedCity = cityAdapter.cityList.get(arg2);

				cityAdapter.notifyDataSetChanged();

				paperListHelper.queryPaperByCity(ChooseNewspaperActivity.this,
						cityAdapter.selectedCity, new Runnable() {

							@Override
							public void run() {

								try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}

								// On success, a null paper list becomes an empty one so the
								// adapter has a list to count, and an empty result also offers the
								// no-papers dialog.
								if (paperListHelper.getReturnPaperListDTO() != null
										&& paperListHelper
												.getReturnPaperListDTO()
												.isResult()) {
									myPapers = paperListHelper
											.getReturnPaperListDTO()
											.getPaperInfoDTOs();

									if (myPapers == null) {
										myPapers = new ArrayList<ReturnPaperDTO>();
									}
									if (myPapers.size() == 0) {

										showAddMorePaper();
									}

									// The adapter is created the first time a list arrives and
									// reused after that. Either way the paper selection is
									// cleared, because it referred to the previous city's list.
									if (paperAdapter == null) {
										paperAdapter = new MyPaperListViewAdapter(
												myPapers,
												ChooseNewspaperActivity.this);
										rightListView
												.setAdapter(paperAdapter);
										paperAdapter.selectedPaper = null;

									} else {
										paperAdapter.paperList = myPapers;
										paperAdapter.selectedPaper = null;
										paperAdapter.notifyDataSetChanged();
									}

								} else {

									// On failure, a short error toast appears, and the previous
									// list (or an empty one if none existed) stays shown with its
									// selection cleared.
									ChooseNewspaperActivity.this
											.showToastShort(ChooseNewspaperActivity.this.getString(R.string.web_error));

									if (myPapers == null) {
										myPapers = new ArrayList<ReturnPaperDTO>();
									}

									if (paperAdapter == null) {
										paperAdapter = new MyPaperListViewAdapter(
												myPapers,
												ChooseNewspaperActivity.this);
										rightListView
												.setAdapter(paperAdapter);
										paperAdapter.selectedPaper = null;
									} else {
										paperAdapter.paperList = myPapers;
										paperAdapter.notifyDataSetChanged();
										paperAdapter.selectedPaper = null;
									}
								}
							}
						});

			}
		});

		title = (TextView) findViewById(R.id.include_nav_textview_title);
		title.setText(this.getString(R.string.choose_papers));

		// 跳转到搜索界面
		searchBt = (Button) findViewById(R.id.choose_news_paper_search_button);
		searchBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ChooseNewspaperActivity.this.show(PaperSearchActivity.class);
			}
		});

		// 返回按钮
		backBt = (Button) findViewById(R.id.include_nav_save_button_return);
		backBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// 确定按钮
		comfirm = (Button) findViewById(R.id.comfirm);
		comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm takes one of three paths: the network dialog when offline, the general
				// paper list when no paper is selected, and otherwise saving the choice.
				if (!Common.isNetworkAvailable(ChooseNewspaperActivity.this)) {
					ChooseNewspaperActivity.this.showNetWorkDialog();
				} else if (paperAdapter == null
						|| paperAdapter.selectedPaper == null) {
					goToPaperList();
				} else {
					// The user update runs on the ProvinceDBHelper thread pool, so the click
					// handler returns at once.
					ProvinceDBHelper.getInstance().getmThreadPool()
							.execute(new Runnable() {

								@Override
								public void run() {

									// The saved local newspaper list holds just the selected
									// paper.
									final List<ReturnPaperDTO> paperInfoDTOs = new ArrayList<ReturnPaperDTO>();
									paperInfoDTOs
											.add(paperAdapter.selectedPaper);
									final User user = NewsApplication
											.getNewsUser();

									try {
										// A failed city or province lookup is only logged, and the
										// paper is still stored. The level 3 written below is what
										// onResume checks in both setup screens.
										user.setHomeTowncityDTO(cityAdapter.selectedCity);
										user.setHomeTownprovinceDTO(provinceDBHelper
												.getProvinceDTOByProvinceId(cityAdapter.selectedCity
														.getProvinceId()));
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
									user.setLocalNewsPaper(paperInfoDTOs);

									user.setUserPreferences(ChooseNewspaperActivity.this);
									LoadingHelper.setUserPreferences(
											ChooseNewspaperActivity.this, 3);
									ChooseNewspaperActivity.this.finish();
								}
							});
				}
			}
		});

		// Initial load for the passed city. Unlike the tap callback, a null list here leaves
		// paperAdapter null, which both confirm and goToPaperList allow for.
		final ProgressDialog progressDialog = new ProgressDialog(this, false);
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		paperListHelper.queryPaperByCity(this, cityDTO, new Runnable() {

			@Override
			public void run() {

				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (paperListHelper.getReturnPaperListDTO() != null
						&& paperListHelper.getReturnPaperListDTO().isResult()) {
					myPapers = paperListHelper.getReturnPaperListDTO()
							.getPaperInfoDTOs();

					if (myPapers != null) {

						paperAdapter = new MyPaperListViewAdapter(myPapers,
								ChooseNewspaperActivity.this);
						rightListView.setAdapter(paperAdapter);
					}
					// Both a null and an empty list offer the no-papers dialog.
					if (myPapers == null || myPapers.isEmpty()) {

						showAddMorePaper();
					}

				} else {
					ChooseNewspaperActivity.this
							.showToastShort(ChooseNewspaperActivity.this.getString(R.string.web_error));
				}
			}
		});

	}

	/**
	 * Records the highlighted city and its province on the User off the main thread. It then uses
	 * runOnUiThread to save preferences and open LoadingPaperListActivity. It does not set the
	 * LoadingHelper level, and any exception is logged with nothing opened.
	 */
	private void goToPaperList() {

		ProvinceDBHelper.getInstance().getmThreadPool()
				.execute(new Runnable() {

					@Override
					public void run() {

						try {
							final List<ReturnPaperDTO> paperInfoDTOs = new ArrayList<ReturnPaperDTO>();
							if (paperAdapter != null) { // null when the first query failed or gave no list
								paperInfoDTOs.add(paperAdapter.selectedPaper);
							}
							final User user = NewsApplication.getNewsUser();
							user.setHomeTowncityDTO(cityAdapter.selectedCity);
							user.setHomeTownprovinceDTO(provinceDBHelper
									.getProvinceDTOByProvinceId(cityAdapter.selectedCity
											.getProvinceId()));
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									user.setUserPreferences(ChooseNewspaperActivity.this);
									LoadingPaperListActivity
											.show(ChooseNewspaperActivity.this);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Shown when the chosen city has no papers. The left (OK) button goes to the general paper
	 * list through goToPaperList, and the right (Cancel) button only dismisses.
	 */
	private void showAddMorePaper() {

		final NewsDialog dialog = new NewsDialog(this, "该城市暂无报纸，去看看其他的热门报纸。",
				false);
		dialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				goToPaperList();
			}
		});

		dialog.setLeftMsg("确定");
		dialog.setRightMsg("取消");
		dialog.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	@Override
	protected void onResume() {

		// Closes this screen once setup has reached level 3, which confirm sets before finishing.
		if (LoadingHelper.getUserPreferences(this) >= 3)
			finish();
		super.onResume();
	}

	public static void show(Activity activity) {

		Intent intent = new Intent();
		intent.setClass(activity, ChooseHomeTownActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The city travels as a JSON string under CITYID, and onCreate parses it back into a new
	 * CityDTO instance.
	 */
	public static void show(BaseActivity activity, CityDTO cityDTO) {

		Intent intent = new Intent();
		intent.setClass(activity, ChooseNewspaperActivity.class);
		Bundle bl = new Bundle();
		bl.putString(CITYID, GsonUtil.format(cityDTO));
		intent.putExtras(bl);
		activity.startActivity(intent);
	}

	/**
	 * Left adapter that holds the selection as a CityDTO and matches it with equals, so a row
	 * highlights only when its element equals the selection.
	 */
	class MyCityListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private CityDTO selectedCity = null;

		private List<CityDTO> cityList;
		private Context mContext;

		public MyCityListViewAdapter(List<CityDTO> mList, Context mContext) {
			this.cityList = mList;
			this.mContext = mContext;
			// Starts from the outer cityDTO, which onCreate later replaces with the list's own
			// matching element.
			selectedCity = cityDTO;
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

			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_choosepaper_left,
						null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.choosepaper_left_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(cityList.get(position).getName());
			if (cityList.get(position).equals(selectedCity)) {
				holder.tv.setSelected(true);
			} else {
				holder.tv.setSelected(false);
			}
			return convertView;
		}

	}

	/**
	 * Right adapter; a null selectedPaper means nothing is chosen, and confirm then goes to the
	 * general paper list.
	 */
	class MyPaperListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ReturnPaperDTO selectedPaper = null;
		private List<ReturnPaperDTO> paperList;
		private Context mContext;

		public MyPaperListViewAdapter(List<ReturnPaperDTO> mList,
				Context mContext) {
			this.paperList = mList;
			this.mContext = mContext;
			inflater = LayoutInflater.from(mContext);

		}

		public int getCount() {

			return paperList.size();
		}

		public Object getItem(int position) {

			return paperList.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_choosepaper_right, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.choosepaper_right_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(paperList.get(position).getPpaperName());
			// The null check keeps a cleared selection from highlighting any row.
			if (selectedPaper != null
					&& paperList.get(position).equals(selectedPaper)) {
				holder.tv.setSelected(true);
			} else {
				holder.tv.setSelected(false);
			}

			return convertView;
		}
	}

	/**
	 * Same per-row holder pattern as the hometown screen, kept in each row view's tag.
	 */
	public static class ViewHolder {
		private TextView tv;
	}
}
