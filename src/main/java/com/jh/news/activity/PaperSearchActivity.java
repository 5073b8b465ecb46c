/*
 * Lets the user search papers by text or voice, list the matches, open one match in a detail view,
 * and subscribe to it by tapping that view. A search shows a waiting dialog and runs
 * PaperListHelper.querySearchPapers. Its callback then shows either the result list or a no-result
 * message. Tapping a row hides the list, looks up the paper's city and province and fills the
 * detail view. Tapping the detail view sends the subscription and, on success, saves the paper and
 * its place as the user's local paper and hometown, then closes. The isSelected flag lets the
 * return button step back from detail to list before closing.
 */
package com.jh.news.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.search.view.SearchEditText;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.adapter.PaperSearchAdapter;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.news.model.CityDTO;
import com.jh.news.model.PaperListHelper;
import com.jh.news.model.ProvinceDTO;
import com.jh.news.model.ReturnPaperDTO;
import com.jh.news.model.User;
import com.jh.news.view.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸搜索
 * 
 */
public class PaperSearchActivity extends SearchEditTextActivity {

	/** 搜索str编辑 */
	private EditText searchNewsEditText;

	/** 搜索按钮 */
	private Button search;

	/** 搜索结果数目 */
	private TextView resultNum = null;

	/** 搜索结果列表 */
	private ListView resultListView;

	/** 报纸列表助手类 */
	private PaperListHelper paperListHelper = null;

	/** 报纸结果列表 */
	private List<ReturnPaperDTO> paperresultlist = null;

	/** 具体搜索结果 */
	private View resultView = null;

	/** 报纸logo */
	private ImageView logo = null;

	/** 报纸名称 */
	private TextView paperNameTextView = null;

	/** 报纸所在地区 */
	private TextView locationTextView = null;

	/** 语音识别键 in搜索变量 */
	private ImageView voiceBtn = null;

	/** 是否点击的Item的项 */
	private boolean isSelected = false;

	/** 没有结果 */
	private TextView noresult = null;
	
	/**记录地区、省的*/
	private CityDTO cityDTO = null;
	/**
	 * Both are replaced on each row tap and read later by initresult and the subscription
	 * callback, so they belong to the last tapped paper.
	 */
	private ProvinceDTO provinceDTO = null;
	/** 开始搜索对话框 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paper_search);
		
		searchNewsEditText = (EditText) findViewById(R.id.activity_paper_search_text);
		voiceBtn = (ImageView) findViewById(R.id.activity_paper_search_voice);
		search = (Button) findViewById(R.id.activity_paper_search_save);

		resultNum = (TextView) findViewById(R.id.activity_paper_search_result_number);
		resultListView = (ListView) findViewById(R.id.activity_paper_search_list);
		resultView = findViewById(R.id.activity_paper_search_result_view);
		noresult = (TextView) findViewById(R.id.activity_paper_search_no);

		logo = (ImageView) findViewById(R.id.activity_paper_search_paperlogo);
		paperNameTextView = (TextView) findViewById(R.id.activity_paper_search_papername);
		locationTextView = (TextView) findViewById(R.id.activity_paper_search_location);

		paperListHelper = new PaperListHelper();
		
		// 默认没有结果
		noresult.setVisibility(View.GONE);
		
	
		// 设置编辑的控件
		 setEditText(searchNewsEditText);
		// 初始化顶部导航栏
		View queryResultView = findViewById(R.id.activity_news_search_titlebar);
		if (queryResultView != null) {
			initTitleBar(queryResultView);
		}

		voiceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 实例语音搜索类
				SearchEditText searchEditText = SearchEditText
						.getInstance(PaperSearchActivity.this);
				searchEditText.startSoundSearch();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示等待框
				showWaitingDialog();
				// 进行报纸搜索
				paperListHelper.querySearchPapers(PaperSearchActivity.this,
						searchNewsEditText.getText().toString(),
						new Runnable() {
							@Override
							public void run() {
								// 搜索对话框隐藏
								dialog.dismiss();
								// The result list is read from the helper only after the query has
								// finished, inside this callback.
								paperresultlist = paperListHelper
										.getReturnPaperListDTO()
										.getPaperInfoDTOs();
								if (paperresultlist.size() == 0) {
									noresult.setVisibility(View.VISIBLE);
									noresult.setText(getString(R.string.no_search_result));
									resultListView.setVisibility(View.GONE);
								} else {
									PaperSearchAdapter adapter = new PaperSearchAdapter(
											PaperSearchActivity.this,
											paperresultlist);
									noresult.setVisibility(View.GONE);
									resultListView.setAdapter(adapter);
									resultListView.setVisibility(View.VISIBLE);
								}

								// The count line wraps the count and the query in three strings: 3
								// results for "abc" gives papersearch1 + "3" + papersearch2 +
								// "abc" + papersearch3. The detail view is hidden so a new search
								// shows list mode.
								resultNum.setVisibility(View.VISIBLE);
								resultView.setVisibility(View.GONE);
								resultNum
										.setText(getString(R.string.papersearch1)
												+ paperresultlist.size()
												+ getString(R.string.papersearch2)
												+ searchNewsEditText.getText()
												+ getString(R.string.papersearch3));
							}
						});

			}
		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				// Switches to detail mode; the return button reads this flag to restore the list
				// instead of closing.
				isSelected = true;
				resultNum.setVisibility(View.GONE);
				resultListView.setVisibility(View.GONE);
				resultView.setVisibility(View.VISIBLE);
				
				/**获得地区、省DTO*/
				ProvinceDBHelper dbHelper = ProvinceDBHelper.getInstance();
				// The city and province come from the selected paper's codes. They become the
				// user's hometown only once the subscription below succeeds.
				cityDTO = dbHelper.getCityDTOByCityCode(paperresultlist.get(arg2).getCityNo());
				provinceDTO = dbHelper.getProvinceDTOByProvinceCode(paperresultlist.get(arg2).getProvinceNo());
				
				// Runs after cityDTO is set, because initresult reads it for the location text.
				initresult(paperresultlist.get(arg2));
				// The listener is replaced on each row tap and captures arg2, so tapping the
				// detail view subscribes to the last paper shown, sent as a one-element list.
				resultView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						List<ReturnPaperDTO> paperInfoDTOs = new ArrayList<ReturnPaperDTO>();
						paperInfoDTOs.add(paperresultlist.get(arg2));
        				User user = NewsApplication.getNewsUser();
						user.querySetPaper(PaperSearchActivity.this,
								paperInfoDTOs, new Runnable() {
									@Override
									public void run() {
										// Local state changes only after the server call succeeds.
										// cityDTO and provinceDTO are stored even when null.
										if(user.isResult()){//设置成功才能返回
											user.setHomeTowncityDTO(cityDTO);
											user.setHomeTownprovinceDTO(provinceDTO);
											user.setLocalNewsPaper(paperInfoDTOs);
											//进行数据更新；
											user.setUserPreferences(PaperSearchActivity.this);
											LoadingHelper.setUserPreferences(PaperSearchActivity.this, 3);
											user.setHomeTowncityDTO(cityDTO);
											finish();
										}else{
											// On failure nothing local changes and the screen
											// stays open, so the user can tap again.
											Toast.makeText(PaperSearchActivity.this, getString(R.string.web_error), Toast.LENGTH_SHORT).show();
										}
										
									}
								});
					}
				});
			}
		});
	}

	/**
	 * 显示等待框
	 */
	private void showWaitingDialog() {
		// The true argument makes the waiting dialog cancelable with the back key.
		dialog = new ProgressDialog(PaperSearchActivity.this, true);
		dialog.show();
	}

	/**
	 * 初始化标题栏
	 * 
	 * @param queryResultView
	 */
	private void initTitleBar(View queryResultView) {
		TextView textView_title = (TextView) queryResultView
				.findViewById(R.id.include_nav_textview_title);
		Button button_return = (Button) queryResultView
				.findViewById(R.id.include_nav_button_return);
		textView_title.setText(getString(R.string.search_paper));
		button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In detail mode the button brings back the count and list and clears the flag;
				// otherwise it closes the activity.
				if (isSelected) {
					resultNum.setVisibility(View.VISIBLE);
					resultListView.setVisibility(View.VISIBLE);
					resultView.setVisibility(View.GONE);
					isSelected = false;
				} else {
					finish();
				}

			}
		});
	}

	/**
	 * 初始化结果视图
	 * 
	 * @param returnPaperDTO
	 */
	private void initresult(ReturnPaperDTO returnPaperDTO) {
		ImageLoader.load(this, logo, returnPaperDTO.getLogo(),R.drawable.photo_frame_two);
		// A paper whose city code finds no city shows an empty location rather than the previous
		// paper's place.
		if(this.cityDTO != null){
			locationTextView.setText(this.cityDTO.getName());
		}else{
			locationTextView.setText("");
		}
		paperNameTextView.setText(returnPaperDTO.getPaperName());
	}

}
