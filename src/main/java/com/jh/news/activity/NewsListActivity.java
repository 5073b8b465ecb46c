/*
 * Shows the news of one column in a pull-to-refresh list; the column arrives as JSON in the
 * Intent. On create the list is filled from the local database, and the server is queried only
 * when that cache is empty. Pulling down refreshes the list, and tapping the footer row pages in
 * more items. Each query goes through the column object, whose Runnable callback re-reads
 * column.getNewsList() and notifies the adapter. isLoadingData keeps requests from overlapping,
 * and tapped items carry their favourite, praise and deleted results back through
 * onActivityResult.
 */
package com.jh.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.net.JHIOException;
import com.jh.news.R;
import com.jh.news.adapter.NewsListAdapter;
import com.jh.news.db.NewsDBHelper;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.model.ReturnPartDTO;
import com.jh.news.view.pull.lib.PullToRefreshBase;
import com.jh.news.view.pull.lib.PullToRefreshListView;
import com.jh.util.GsonUtil;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class NewsListActivity extends BaseActivity {
	/**
	 * Extras key under which startActivityWithName stores the column JSON and initTitleBar reads
	 * it back.
	 */
	private static final String COLUMN = "column";
	/**
	 * Parsed in initTitleBar, which onCreate runs before initView because initView reads this
	 * column's news list.
	 */
	private ReturnPartDTO column;
	
	/**
	 * Set when an item is tapped, so onActivityResult knows which item the content screen's result
	 * refers to.
	 */
	private ReturnNewsDTO tempNewsDTO; // 最近点击进入的那条新闻
	
	
	private ListView actualListView;
	private PullToRefreshListView mPullRefreshListView;
	private List<ReturnNewsDTO> newsList;
	private NewsListAdapter adapter;
	private LayoutInflater inflater;

	private View layout;
	private ImageView mTopImageView;

	/**
	 * Set before a refresh or load-more query and cleared in its callback; while it is true, new
	 * refresh and load-more requests are ignored.
	 */
	private boolean isLoadingData = false;
	private TextView textMore;
	private View footProcessBar;
	/**
	 * Compared after load-more: an unchanged count means no further news, e.g. 20 before and 20
	 * after hides the footer text.
	 */
	private int size;  // 记录加载更新前新闻数量
	private NewsDBHelper dbHelper;
	
	
	private myOnTouchListener mOnTouchListener = new myOnTouchListener();
	private myListClickListener mOnListClickListener = new myListClickListener();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_list);
		
		View view = findViewById(R.id.activity_news_list_titlebar);
		dbHelper = NewsDBHelper.getInstance();
		// initTitleBar must come first because it parses column from the Intent extras that
		// initView depends on.
		initTitleBar(view); 
		initView();
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {   // 刷新
			@Override
			public void onRefresh() {
				if (!isLoadingData) {
					isLoadingData = true;
					final ProgressDialog dialog = new ProgressDialog(NewsListActivity.this, true);
					dialog.show();
					footProcessBar.setEnabled(false);
					column.queryRefreshNews(NewsListActivity.this, new Runnable() {
						
						@Override
						public void run() {
							isLoadingData = false;
							footProcessBar.setEnabled(true);
							dialog.dismiss();
							mPullRefreshListView.onRefreshComplete();

							
							// A deleted column closes this screen with RESULT_OK after showing the
							// server's error text, so the calling screen can react.
							if(column.isDeleted()){
								showToastLong(column.returnNewsListDTO.getError());
								setResult(Activity.RESULT_OK);
								finish();
							}else{
								if (column.getReturnNewsListDTO().isResult()
										&& (column.getNewsList().isEmpty() || column
												.getNewsList().size() != 0)) {
									newsList = column.getNewsList();
									adapter.notifyDataSetChanged();

									// Fewer than 20 items after a refresh is taken as the whole
									// column and hides the load-more text; e.g. 12 items hides it,
									// while 20 or more shows it.
									if (newsList.size() < 20) {
										textMore.setVisibility(View.GONE);
										textMore.setText(getString(R.string.nomore));
									} else {
										textMore.setVisibility(View.VISIBLE);
										textMore.setText(getString(R.string.loadingmore));
									}
								}else if(column.returnNewsListDTO.getError()!=null){
									showToastShort(column.returnNewsListDTO.getError());
								}
								else {
									showToastShort(getString(R.string.network_error));
								}
							}
						}
					});
				}
			}
		});
		
		actualListView.setOnTouchListener(mOnTouchListener);
		actualListView.setOnItemClickListener(mOnListClickListener);
	}
		
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_news_list_pull_refresh_list);
		mTopImageView = (ImageView) findViewById(R.id.activity_news_list_lv_backtotop);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.foot, null);
		textMore = (TextView) layout.findViewById(R.id.add_moredata_tv);
		footProcessBar = layout.findViewById(R.id.add_mores_pb);
		mPullRefreshListView.setBackToTopView(mTopImageView);
		actualListView = mPullRefreshListView.getRefreshableView();
		// The footer is added here, before firstRefresh calls setAdapter, because older Android
		// versions require footer views to be added before the adapter is set.
		actualListView.addFooterView(layout);
		actualListView.setCacheColorHint(Color.TRANSPARENT);
		actualListView.setDivider(getResources()
				.getDrawable(R.drawable.list_line));
		
		newsList = column.getNewsList();
	
		// Cleared and refilled from the local database so the screen first shows the cached news
		// for this column.
		newsList.clear();
		newsList.addAll(dbHelper.getColumnNews(column));
	
	
		// firstRefresh also creates the adapter, so it must run after newsList has been loaded.
		firstRefresh();
		
	}

	/**
	 * Queries the server only when there is no cached news and no query running. In every case it
	 * then binds a new NewsListAdapter over newsList, which the query callbacks refresh with
	 * notifyDataSetChanged.
	 */
	public void firstRefresh(){
		
		if((newsList==null||newsList.size() == 0)&&!isLoadingData){
			
		final ProgressDialog dialog=new ProgressDialog(this, true);
		// Showing a dialog can throw, for example when the window is going away, so the exception
		// is caught and the query still starts.
		try{
			dialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		isLoadingData = true;
		footProcessBar.setEnabled(false);
		column.queryRefreshNews(NewsListActivity.this, new Runnable() {
			@Override
			public void run() {
				isLoadingData = false;
				footProcessBar.setEnabled(true);
				
				try{
					dialog.dismiss();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				if(column.isDeleted()){
					showToastLong(column.returnNewsListDTO.getError());
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					// Unlike the pull-to-refresh callback, this one applies any successful result
					// directly.
					if (column.getReturnNewsListDTO().isResult()) {
						newsList = column.getNewsList();
						adapter.notifyDataSetChanged();
						if (newsList.size() < 20) {
							textMore.setVisibility(View.GONE);
							textMore.setText(getString(R.string.nomore));
						} else {
							textMore.setVisibility(View.VISIBLE);
							textMore.setText(getString(R.string.loadingmore));
						}
					}else if(column.returnNewsListDTO.getError()!=null){
						showToastShort(column.returnNewsListDTO.getError());
					}
					else {
						showToastShort(getString(R.string.network_error));
					}
				}
				}
			});
		}
		
		adapter = new NewsListAdapter(this, newsList);
		actualListView.setAdapter(adapter);
	}
	
	/**
	 * 检查上一个操作的返回结果
	 */
	private void checkResult(ReturnPartDTO mColumn) {
		if (!mColumn.getReturnNewsListDTO().isResult()) {
			if(mColumn.returnNewsListDTO.getError()!=null){
				showToastShort(mColumn.returnNewsListDTO.getError());
			}else{
			showToastShort(getString(R.string.network_error));
		}
		}
	}

	/**
	 * 设置titleBar参数
	 * 
	 * @param view
	 */
	private void initTitleBar(View view) {  // 初始栏目和标题button
		// getExtras() assumes the activity was started with the column extra, as
		// startActivityWithName does.
		String columnStr = getIntent().getExtras().getString(COLUMN);
		column = GsonUtil.parseMessage(columnStr, ReturnPartDTO.class);
		TextView title = (TextView) view
				.findViewById(R.id.include_nav_textview_title);
		Button leftBtn = (Button) view
				.findViewById(R.id.include_nav_button_return);
		title.setText(column.getPartName());
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 跳转到该界面 requestCode=4000
	 * 
	 * @param context
	 * @param mColumn
	 */
	public static void startActivityWithName(Activity context,
			ReturnPartDTO mColumn) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The column is passed as JSON. The caller later gets RESULT_OK under
		// REQUEST_CODE_GO_TO_NEWS_LIST when this screen finds the column deleted.
		String column = GsonUtil.format(mColumn);
		bundle.putString(COLUMN, column);
		intent.putExtras(bundle);
		intent.setClass(context, NewsListActivity.class);
		context.startActivityForResult(intent,
				DefaultPaperActivity.REQUEST_CODE_GO_TO_NEWS_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  // 返回处理新闻内容一些事情
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results from the content screen are handled, and they all apply to
		// tempNewsDTO.
		if (requestCode == DefaultPaperActivity.REQUEST_CODE_GO_TO_NEWS_CONTENT
				&& resultCode == RESULT_OK) {
			try {
				// getInt returns 0 for a missing key, so an absent state leaves the item
				// unchanged.
				int collectState = data.getExtras().getInt("collectState");
				int goodState = data.getExtras().getInt("goodState");
				int delete = data.getExtras().getInt("deletedState");
				
				// A value of 1 means the news was deleted on the content screen, so it is removed
				// from the database and from the list shown here.
				if(delete ==1){
					//本地的删除
				dbHelper.delete(tempNewsDTO);
				
					try {
						newsList.remove(tempNewsDTO);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (RejectedExecutionException e) {
						e.printStackTrace();
					} catch (JHIOException e) {
						e.printStackTrace();
					}

				}
				
				
				// collectState is added to the favourite count and the result is clamped at zero;
				// e.g. count 0 with -1 gives 0, and count 3 with +1 gives 4.
				int collectStateCount = tempNewsDTO.getFavoriteCount();
				int currentCollectStateCount = collectStateCount + collectState;
				if (currentCollectStateCount <= 0) {
					tempNewsDTO.setFavoriteCount(0);
				} else {
					tempNewsDTO.setFavoriteCount(currentCollectStateCount);
				}
				// A goodState of 1 adds exactly one praise.
				if (goodState == 1) {
					tempNewsDTO.setPraisesCount(tempNewsDTO.getPraisesCount() + 1);
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// The list is redrawn even when an exception was caught above.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the back-to-top image while a finger is down and shows it again on release. Returning
	 * false leaves the event to the list, so scrolling and clicks still work.
	 */
	class myOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTopImageView.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				mTopImageView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			return false;
		}

	}

	class myListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Positions below newsList.size() are news rows; any other position is the footer,
			// which loads the next page.
			if (arg2 < newsList.size()) {
				tempNewsDTO = newsList.get(arg2);
				NewsContentActivity.startActivityWithName(NewsListActivity.this,
						newsList.get(arg2), column.getPartName());
				// The view count is raised locally at once so the list reflects the visit.
				newsList.get(arg2).setViewCount(
						newsList.get(arg2).getViewCount() + 1);
			} else {
				// The progress bar appears on every footer tap, even while a load is already
				// running.
				footProcessBar.setVisibility(View.VISIBLE);

				if (!isLoadingData) {
					isLoadingData = true;
					textMore.setText(getString(R.string.loading));
					size = newsList.size();
					column.queryMoreNews(NewsListActivity.this, new Runnable() {
						@Override
						public void run() {
							isLoadingData = false;
							checkResult(column);
							footProcessBar.setVisibility(View.GONE);
							// checkResult has already toasted any failure. On failure the footer
							// keeps the load-more text, so tapping it again retries.
							if (column.returnNewsListDTO.isResult()) {
								newsList = column.getNewsList();
								adapter.notifyDataSetChanged();
								if (newsList.size() == size) {
									textMore.setVisibility(View.GONE);
									textMore.setText(getString(R.string.nomore));
								} else {
									textMore.setVisibility(View.VISIBLE);
									textMore.setText(getString(R.string.loadingmore));
								}
							} else {
								textMore.setText(getString(R.string.loadingmore));
							}
						}
					});
				}
			}
		}
	}

}
