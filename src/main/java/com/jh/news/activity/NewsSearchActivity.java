/*
 * Searches news by the keyword typed or spoken through the shared SearchEditText voice search, and
 * lists the matches. Tapping search shows a waiting dialog and passes the text to NewsListHelper.
 * Its callback dismisses the dialog, then shows the results, a no-news toast or a network-error
 * toast. The adapter is created on the first results and reused afterwards, and tapping a row
 * opens that item's content screen.
 */
package com.jh.news.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.search.view.SearchEditText;
import com.jh.news.R;
import com.jh.news.adapter.NewsSearchAdapter;
import com.jh.news.model.NewsListHelper;
import com.jh.news.model.ReturnNewsDTO;

import java.util.List;

/**
 * 新闻搜索界面类
 */
public class NewsSearchActivity extends SearchEditTextActivity{
	private List<ReturnNewsDTO> newsList;
	private NewsSearchAdapter adapter;
	private NewsListHelper newsListHelper;
	/**
	 * Replaced on every search by showWaitingDialog; the callback dismisses whichever dialog is
	 * current.
	 */
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_search);
		View view = findViewById(R.id.activity_news_search_titlebar);
		// The title bar is optional in this layout, so it is set up only when present.
		if (view != null) {
			initTitleBar(view);
		}

		ImageView voiceBtn = (ImageView) findViewById(R.id.activity_news_search_voice);
		final EditText searchNewsEditText = (EditText) findViewById(R.id.activity_news_search_text);
		Button search = (Button) findViewById(R.id.activity_news_search_save);
		final ListView listView = (ListView) findViewById(R.id.activity_news_search_list);

		newsListHelper = new NewsListHelper();

		setEditText(searchNewsEditText);//设置给父类的editText属性
		
		voiceBtn.setOnClickListener(new View.OnClickListener() {   // 语音功能
			@Override
			public void onClick(View v) {
				SearchEditText.getInstance(NewsSearchActivity.this).startSoundSearch();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {           // 点击搜索
			@Override
			public void onClick(View v) {
				showWaitingDialog();
				// The text is sent exactly as typed, including an empty string.
				newsListHelper.querySearchNews(NewsSearchActivity.this, searchNewsEditText.getText().toString(),
						new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if (newsListHelper.getReturnNewsListDTO().isResult()) {
									newsList = newsListHelper.getReturnNewsListDTO()
											.getNewsInfoDTOs();
									// An empty result hides the list, so earlier results are no
									// longer visible.
									if (newsList.size()==0) {
										showToast(getString(R.string.no_news));
										listView.setVisibility(View.GONE);
									} else {
										// The adapter is reused through setList after the first
										// search, but setAdapter is still called each time.
										if (adapter == null) {
											adapter = new NewsSearchAdapter(
													NewsSearchActivity.this, newsList);
										} else {
											adapter.setList(newsList);
										}
										listView.setAdapter(adapter);
										listView.setVisibility(View.VISIBLE);
									}
								} else {
									showNetError();
								}
							}
						});
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes newsList, which holds the latest results shown; "新闻搜索" takes the
				// place of the column name that the list screen passes.
				NewsContentActivity.startActivityWithName(
						NewsSearchActivity.this, newsList.get(arg2), "新闻搜索");
			}
		});
	}

	private void showWaitingDialog() {
		dialog = new ProgressDialog(this, this.getString(R.string.is_loading), true);
		dialog.show();
	}

	private void initTitleBar(View view) {
		TextView title = (TextView) view.findViewById(R.id.include_nav_textview_title);
		final Button leftBtn = (Button) view.findViewById(R.id.include_nav_button_return);
		title.setText(getString(R.string.news_search));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before finishing so it does not stay open over the
				// previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(leftBtn.getWindowToken(), 0);
				finish();
			}
		});
	}

	public void showNetError() {
		Toast.makeText(this, getString(R.string.network_error),
				Toast.LENGTH_SHORT).show();
	}
}
