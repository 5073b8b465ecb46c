/*
 * Shows the signed-in user's comments, with a comment count in the header, a footer row that loads
 * more, and a clear-all action. The data lives on the User returned by NewsApplication. Each query
 * method takes a Runnable that runs once the request finishes; the activity then reads the success
 * flag from getReturnCommentsDTO and the comments from getMyComments. onStart reloads the list
 * each time the screen becomes visible and builds a new adapter, while load-more and clear keep
 * the adapter and call notifyDataSetChanged. listExpressionParse keeps one smiley-parsed text per
 * comment at the same index and is rebuilt by setExpressionParse after each load.
 */
package com.jh.news.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.adapter.MyCommentAdapter;
import com.jh.news.model.ReturnCommentDTO;
import com.jh.news.model.SmileyParser;
import com.jh.news.model.User;

import java.util.ArrayList;
import java.util.List;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater inflater;
	private View layout;
	private Button btClear, btReturn;
	private TextView tvNumber;
	private ListView lvComment;
	private User user;
	private List<ReturnCommentDTO> listAllNewsComment;
	private List<CharSequence> listExpressionParse;
	private MyCommentAdapter adapter;
	/**
	 * dialog covers the first load and dialogDelete covers the clear request.
	 */
	private ProgressDialog dialog, dialogDelete;
	private ProgressBar footProcessBar;
	private TextView textMore;
	private RelativeLayout rlMore;
	/**
	 * currentsize and newsize hold the list size before and after a load-more, and their
	 * comparison decides whether the footer still offers more.
	 */
	private int currentsize, newsize;
	private int count;
	private SmileyParser parser;
	private NewsDialog newsDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_comment);
		listExpressionParse = new ArrayList<CharSequence>();
		parser = SmileyParser.getInstance();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated before findView because findView reads the footer's children and
		// attaches it to the ListView before onStart sets an adapter.
		layout = inflater.inflate(R.layout.foot, null);
		findView();
		setOnClick();
	}

	@Override
	protected void onStart() {
		super.onStart();
		user = NewsApplication.getNewsUser();
		// This value is only provisional; setNumber reads the count again after the query returns.
		count = user.getReturnCommentsDTO().getCommentCount();
		dialog = new ProgressDialog(this, getString(R.string.is_loading), true);
		dialog.show();
		user.queryMyComments(this, new Runnable() {
			@Override
			public void run() {
				// The dialog is dismissed before the result is checked so that it closes on both
				// success and failure.
				dialog.dismiss();
				boolean result = user.getReturnCommentsDTO().isResult();
				if (result) {
					listAllNewsComment = user.getMyComments();
					// The parsed texts are built before the adapter is created so both lists the
					// adapter receives line up by index.
					setExpressionParse();
					currentsize = listAllNewsComment.size();
					setNumber();
					adapter = new MyCommentAdapter(MyCommentActivity.this, listAllNewsComment, listExpressionParse);
					lvComment.setAdapter(adapter);
				} else
					showToast(getString(R.string.loadfail));
			}
		});

	}

	/**
	 * Entry i of listExpressionParse is the content of comment i after parser.replace. A
	 * NullPointerException stops the loop, and the parsed list then holds only the entries built
	 * before it.
	 */
	public void setExpressionParse() {
		try {
			listExpressionParse.clear();
			for (ReturnCommentDTO returnCommentDTO : listAllNewsComment) {
				String content = returnCommentDTO.getContent();
				listExpressionParse.add(parser.replace(content));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void setOnClick() {
		btClear.setOnClickListener(this);
		btReturn.setOnClickListener(this);
		rlMore.setOnClickListener(this);
	}

	/**
	 * The first three views come from the footer layout; the rest are looked up in the activity's
	 * own layout.
	 */
	private void findView() {
		footProcessBar = (ProgressBar) layout.findViewById(R.id.add_mores_pb);
		textMore = (TextView) layout.findViewById(R.id.add_moredata_tv);
		rlMore = (RelativeLayout) layout.findViewById(R.id.add_more_rl);
		btClear = (Button) findViewById(R.id.include_nav_my_comment_button_clear);
		btReturn = (Button) findViewById(R.id.include_nav_my_comment_button_return);
		tvNumber = (TextView) findViewById(R.id.include_nav_my_comment_textview_number);
		lvComment = (ListView) findViewById(R.id.activity_my_comment_listview);
		lvComment.setDivider(null);
		lvComment.addFooterView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.include_nav_my_comment_button_clear) {
			clear();
		} else if (v.getId() == R.id.include_nav_my_comment_button_return) {
			finish();
		} else if (v.getId() == R.id.add_more_rl) {
			// The footer shows a spinner and a loading label while the next page is requested.
			footProcessBar.setVisibility(View.VISIBLE);
			textMore.setText(getString(R.string.loading));
			user.queryMoreMyComments(this, new Runnable() {
				@Override
				public void run() {
					footProcessBar.setVisibility(View.GONE);
					boolean result = user.getReturnCommentsDTO().isResult();
					if (result) {
						listAllNewsComment = user.getMyComments();
						newsize = listAllNewsComment.size();
						setNumber();
						// The parsed texts are rebuilt before notifyDataSetChanged so the redrawn
						// rows find an entry for each new comment.
						setExpressionParse();
						adapter.notifyDataSetChanged();
						// Equal sizes mean the request added nothing. For example, 20 before and
						// 20 after hides the label, while 20 before and 30 after keeps it and
						// stores 30 as the new currentsize.
						if (currentsize == newsize) {
							textMore.setVisibility(View.GONE);
							textMore.setText(getString(R.string.nomore));
						} else {
							textMore.setVisibility(View.VISIBLE);
							textMore.setText(getString(R.string.loadingmore));
						}
						currentsize = newsize;
					} else {
						// After a failed load the label goes back to its load-more text so the
						// footer can be tapped again.
						textMore.setText(getString(R.string.loadingmore));
						showToast(getString(R.string.loadfail));
					}

				}
			});
		}

	}

	private void clear() {
		newsDialog = new NewsDialog(this, getString(R.string.clear_all_comment), true);
		newsDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog closes before the progress dialog opens, and only then is the
				// clear request sent.
				newsDialog.dismiss();
				dialogDelete = new ProgressDialog(MyCommentActivity.this, getString(R.string.is_clearing), true);
				dialogDelete.show();
				user.queryClearComment(MyCommentActivity.this, new Runnable() {
					@Override
					public void run() {
						dialogDelete.dismiss();
						boolean result = user.getReturnCommentsDTO().isResult();
						if (result) {
							// On success the local list is emptied and the header count is re-read
							// from the server result through setNumber rather than set to zero
							// here.
							listAllNewsComment.clear();
							adapter.notifyDataSetChanged();
							setNumber();
							showToast(getString(R.string.clear_success));
						} else {
							showToast(getString(R.string.clear_falied));
						}
					}
				});

			}
		});

		newsDialog.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsDialog.dismiss();
			}
		});
		newsDialog.show();
	}

	/**
	 * The number comes from the result object's comment count, not from the list size, and
	 * R.string.tiao is appended after it.
	 */
	public void setNumber() {
		count = user.getReturnCommentsDTO().getCommentCount();
		tvNumber.setText(count + getString(R.string.tiao));
	}
}
