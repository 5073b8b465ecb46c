/*
 * Shows the comment list of one news item, handed over as a JSON string in the "news" intent extra
 * and parsed back into a ReturnNewsDTO. Every reload goes through that DTO.
 * queryRefreshNewsCommentList or queryMoreNewsCommentList runs a callback that reads the comment
 * list back from news, rebuilds the smiley-parsed text list and notifies the adapter. A footer row
 * acts as the load-more button, and tapping a comment opens a popup with its author's profile, but
 * only when NewsApplication reports no default news id. The layout field is shared: it first holds
 * the footer and is later replaced by each popup's view.
 */
package com.jh.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.CommentListAdapter;
import com.jh.news.model.PostCommentDTO;
import com.jh.news.model.ReturnCommentDTO;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.model.SmileyParser;
import com.jh.news.view.imageloader.ImageLoader;
import com.jh.news.view.pull.lib.PullToRefreshBase;
import com.jh.news.view.pull.lib.PullToRefreshListView;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *     评论列表
 */
public class NewsCommentListActivity extends BaseActivity {
	/**
	 * Extra key shared by startActivityWithName, which writes the serialized news, and onCreate,
	 * which reads it back.
	 */
	private static final String NEWS = "news";
	private PullToRefreshListView mPullRefreshListView;
	private ImageView mTopImageView;
	private ListView actualListView;
	private CommentListAdapter adapter;
	private ReturnNewsDTO news;
	private List<ReturnCommentDTO> newsCommentList;
	private LayoutInflater inflater;
	private PopupWindow pop;
	/**
	 * Comment count recorded at the last refresh. If a load-more returns the same count, there are
	 * no further comments.
	 */
	private int size;
	//foot view
	private View layout;
	private View footProcessBar;
	private TextView textMore;
	/**
	 * Smiley-parsed text of each comment, index-aligned with newsCommentList. The adapter receives
	 * this same list object in intiView.
	 */
	private List<CharSequence> listExpressionParse;
	private SmileyParser parser; // 解析表情
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment_list);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listExpressionParse = new ArrayList<CharSequence>();
		parser = SmileyParser.getInstance();
		View view = findViewById(R.id.activity_news_comment_list_titlebar);		
		initTitleBar(view);
		//获取传递过来的news对象
		String newsStr = getIntent().getExtras().getString(NEWS);
		// The extra must be present and parse into a ReturnNewsDTO with a comment list, or the
		// calls below throw before any view is set up.
		news = GsonUtil.parseMessage(newsStr, ReturnNewsDTO.class);
		newsCommentList = news.getReturnCommentsDTO().getNewsInfoDTOs();
		size = newsCommentList.size();
		// intiView needs news and inflater already set. It must run before the listeners below,
		// since it assigns mPullRefreshListView and actualListView.
		intiView();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				news.queryRefreshNewsCommentList(NewsCommentListActivity.this, new Runnable() {
					@Override
					public void run() {
						// The pull indicator is reset first, so it also stops after a failed
						// request.
						mPullRefreshListView.onRefreshComplete();
						if(news.getReturnCommentsDTO().isResult()){
							newsCommentList = news.getReturnCommentsDTO().getNewsInfoDTOs();
							size =newsCommentList.size();
							setExpressionParse();
							adapter.notifyDataSetChanged();
						}else{
							// Falls back to the generic network message when the server gave no
							// error text.
							if(TextUtils.isEmpty(news.getReturnCommentsDTO().getError())){
								showToastShort(getString(R.string.network_error));
							}else{
								showToastShort(news.getReturnCommentsDTO().getError());
							}
						}
					}
				});
			}
		});
		
		// 设置滑动监听
		actualListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTopImageView.setVisibility(View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					mTopImageView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		// Profile popups and load-more are wired only when no default news id exists. Otherwise
		// taps on rows and on the footer do nothing.
		if(NewsApplication.existDefaultNewsId()==false){
			actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows come first and the footer is added after them, so any position at or
					// past the comment count is the footer. Example: with 20 comments, positions 0
					// to 19 open a profile and 20 loads more.
					if(position < newsCommentList.size()){
						showPersonalInfo(position);
					}else{//点击更多
						footProcessBar.setVisibility(View.VISIBLE);
						textMore.setText(getString(R.string.loading));
						news.queryMoreNewsCommentList(NewsCommentListActivity.this, new Runnable() {
							@Override
							public void run() {
								footProcessBar.setVisibility(View.GONE);
								if(news.getReturnCommentsDTO().isResult()){
									newsCommentList = news.getReturnCommentsDTO().getNewsInfoDTOs();
									setExpressionParse();
									adapter.notifyDataSetChanged();
									// Example: 20 comments before and 20 after the request means
									// nothing new arrived, so the more text is hidden. Any other
									// count keeps it visible.
									if(newsCommentList.size() == size){
										textMore.setVisibility(View.GONE);
										textMore.setText(getString(R.string.nomore));
									}else{
										textMore.setVisibility(View.VISIBLE);
										textMore.setText(getString(R.string.loadingmore));
									}
								}else{
									// Here only a null error falls back to the generic message.
									if(news.getReturnCommentsDTO().getError() == null){
										showToastShort(getString(R.string.network_error));
									}else{
										showToastShort(news.getReturnCommentsDTO().getError());
									}
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * 设置表情
	 */
	private void setExpressionParse(){
		// The list is cleared and refilled in place rather than replaced, so the object given to
		// the adapter stays the one holding current text. A new list is created only when it is
		// null.
		if(listExpressionParse !=null){
			listExpressionParse.clear();
		}else{
			listExpressionParse = new ArrayList<CharSequence>();
		}
		for (ReturnCommentDTO returnCommentDTO : newsCommentList) {
			String content = returnCommentDTO.getContent();
			// Order matches newsCommentList, so row i can read its parsed text at index i.
			listExpressionParse.add(parser.replace(content));
		}
	}
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Guarded because onCreate can fail before intiView creates the adapter.
    	if(adapter !=null){
    		adapter.onDestroy();
    	}
    }

	private void intiView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_news_comment_list_pull_refresh_list);
		mTopImageView = (ImageView) findViewById(R.id.activity_news_comment_list_lv_backtotop);

		
		layout = inflater.inflate(R.layout.foot, null);
		footProcessBar = layout.findViewById(R.id.add_mores_pb);
		textMore = (TextView)layout.findViewById(R.id.add_moredata_tv);
		
		mPullRefreshListView.setBackToTopView(mTopImageView);
		actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setCacheColorHint(Color.TRANSPARENT);
		actualListView.setDivider(getResources().getDrawable(
				R.drawable.content_line));
		// Added before setAdapter, so the footer sits after the last comment row.
		actualListView.addFooterView(layout);
		
		newsCommentList = news.getReturnCommentsDTO().getNewsInfoDTOs();
		// setExpressionParse runs after the adapter is built but fills the shared list before
		// setAdapter, so the first draw already has parsed text.
		adapter = new CommentListAdapter(this, newsCommentList,listExpressionParse);
		setExpressionParse();
		actualListView.setAdapter(adapter);
	}
	
	/**
	 * 显示 该用户个人信息
	 */
	private void showPersonalInfo(int position ){
		try {
			// Reuses the layout field for the popup view, so initInfo, which looks up its views in
			// layout, must be called after this line.
			layout = inflater.inflate(R.layout.personal_info_dialog, null);
			initInfo(position);
			Display d = getWindowManager().getDefaultDisplay();
			// The popup spans the full display width and wraps its content in height.
			pop = new PopupWindow(layout, d.getWidth(),LayoutParams.WRAP_CONTENT);
			pop.setAnimationStyle(R.style.AnimationFade);
			pop.setFocusable(true);
			pop.setOutsideTouchable(true); // 点击弹出buttons外的区域可消失
			pop.update();

			// A background is set so that outside touches can dismiss the popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
			pop.showAsDropDown(layout);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 填入用户信息
	 */
	private void initInfo(final int position){
		ImageView back,sex,photo;
		TextView name,sign,country,address,hometag;
		back = (ImageView)layout.findViewById(R.id.personal_info_dialog_back);
		name = (TextView)layout.findViewById(R.id.personal_info_dialog_name);
		sex = (ImageView)layout.findViewById(R.id.personal_info_dialog_sex);
		sign = (TextView)layout.findViewById(R.id.personal_info_dialog_sign_content);
		country = (TextView)layout.findViewById(R.id.personal_info_dialog_country_content);
		address = (TextView)layout.findViewById(R.id.personal_info_dialog_address_content);
		hometag = (TextView)layout.findViewById(R.id.personal_info_dialog_hometag_content);
		photo = (ImageView)layout.findViewById(R.id.personal_info_dialog_photo_image);
		try {
			  // position indexes the current comment list. A position from an older, longer list
			  // overflows and is caught below.
			  final ReturnCommentDTO commentDTO = news.getReturnCommentsDTO()
								.getNewsInfoDTOs().get(position);
			
			  // The fields are filled only inside the callback, after queryUserInfo has loaded the
			  // user.
			  commentDTO.queryUserInfo(this, new Runnable() {
				
				@Override
				public void run() {
					//显示资料 
					String username = commentDTO.getReturnUserDTO().getUserName();
					// An empty name shows the none_name_person placeholder.
					if(TextUtils.isEmpty(username)){
						username = getString(R.string.none_name_person);
					}
					name.setText(username);
					sign.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getPersonalized());
					country.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getHometown());
					address.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getLiveCity());
					hometag.setText(news.getReturnCommentsDTO()
							.getNewsInfoDTOs().get(position).getReturnUserDTO()
							.getMissHome());
					ImageLoader.load(NewsCommentListActivity.this, photo,
							news.getReturnCommentsDTO().getNewsInfoDTOs().get(position)
							.getReturnUserDTO().getPhoto(), R.drawable.user_center);
					String sexStr = news.getReturnCommentsDTO().getNewsInfoDTOs().get(position)
					.getReturnUserDTO().getSex();
					// Sex code "2" shows the male icon and any other non-empty code shows the
					// female icon. An empty code leaves the layout's image.
					if (!TextUtils.isEmpty(sexStr)) {
						if (sexStr.equalsIgnoreCase("2")) {
							sex.setImageResource(R.drawable.male);
						} else {
							sex.setImageResource(R.drawable.female);
						}
					}
				}
			});
			
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// The back button only closes the popup. pop is null-checked because it is assigned after
		// this method returns.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pop != null){
					pop.dismiss();
				}
			}
		});
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(View view) {
		TextView title;
		Button leftBtn, rightBtn;
		title = (TextView) view.findViewById(R.id.include_nav_textview_title);
		leftBtn = (Button) view.findViewById(R.id.include_nav_save_button_return);
		rightBtn = (Button) view.findViewById(R.id.include_nav_save_button_save);
		title.setText(getString(R.string.comment_list));
		rightBtn.setBackgroundResource(R.drawable.write_comment);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkNewWork(false) gates the composer. Without a connection, only the
				// network_error toast is shown.
				if(checkNewWork(false)){
					PostCommentDTO dto = new PostCommentDTO();
					dto.setNewId(news.getNewsId());
					NewsCommentActivity.startActivityWithName(NewsCommentListActivity.this,dto);
					if(adapter !=null){
						// Any speech the adapter is playing is stopped when leaving for the
						// composer.
						TextToSpeech textSpeech = adapter.textSpeech;
						if(textSpeech!=null){
							textSpeech.stop();
						}
					}
				}else{
					showToast(getString(R.string.network_error));
				}
			}
		});
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		/**
		 * 刷新评论列表
		 */
		news.queryRefreshNewsCommentList(this, new Runnable() {
			@Override
			public void run() {
				if (news.getReturnCommentsDTO().isResult()) {
					newsCommentList = news.getReturnCommentsDTO()
							.getNewsInfoDTOs();
					size = newsCommentList.size();
					setExpressionParse();
					adapter.notifyDataSetChanged();
				}
			}
		});
		super.onRestart();
	}
	
	/**
	 * 跳转到本页面并携带新闻参数
	 */
	public static void startActivityWithName(Context context,ReturnNewsDTO news) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The news travels as a JSON string, which onCreate parses back with GsonUtil.
		String newDTO  = GsonUtil.format(news);
		bundle.putString(NEWS, newDTO);
		intent.putExtras(bundle);
		intent.setClass(context, NewsCommentListActivity.class);
		context.startActivity(intent);
	}
}
