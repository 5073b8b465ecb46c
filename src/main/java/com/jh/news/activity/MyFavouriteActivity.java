/*
 * Shows the user's favourite news, with the total count and the count favourited today in the
 * header, plus a load-more footer. Like the comments screen, it calls a query on the User from
 * NewsApplication with a Runnable callback, then reads the success flag from getRetrunFavoritesDTO
 * and the items from getMyFavouriteNews. onStart reloads and builds a new adapter each time the
 * screen starts, while load-more refreshes the existing adapter and compares list sizes to hide
 * the footer label once nothing new arrives. The total comes from the server result, and the today
 * count is computed locally from the list.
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
import com.jh.news.adapter.MyFavouriteAdapter;
import com.jh.news.model.ReturnNewsDTO;
import com.jh.news.model.User;
import com.jh.news.view.imageloader.Utils;

import java.util.List;

public class MyFavouriteActivity extends BaseActivity implements View.OnClickListener
{
	private User user;
	private List<ReturnNewsDTO> myAllFavouriteNews;
	private ListView lvMyFavourite;
	private LayoutInflater inflater;
	private View layout;
	private Button btReturn;
	private TextView tvTotalnum, tvTodaynum, textMore;
	private MyFavouriteAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * currentsize and newsize hold the list size before and after a load-more; todayCount and
	 * totalCount back the two header numbers.
	 */
	private int todayCount, totalCount, currentsize, newsize;
	private RelativeLayout rlMore;
	private ProgressBar footProcessBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_favourite);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.foot, null);
		findView();
		setOnClick();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		user = NewsApplication.getNewsUser();
		// Provisional; setNumber reads the total again once the query returns.
		totalCount = user.getRetrunFavoritesDTO().getTotalCount();
		dialog = new ProgressDialog(this, getString(R.string.is_loading), true);
		dialog.show();
		user.queryMyFavouriteNews(this, new Runnable()
		{
			@Override
			public void run()
			{
				// The dialog closes before the result check, so it goes away on failure as well.
				dialog.dismiss();
				boolean result = user.getRetrunFavoritesDTO().isResult();
				if (result)
				{
					myAllFavouriteNews = user.getMyFavouriteNews();
					currentsize = myAllFavouriteNews.size();
					setNumber();
					adapter = new MyFavouriteAdapter(MyFavouriteActivity.this, myAllFavouriteNews);
					lvMyFavourite.setAdapter(adapter);
				} else
					showToast(getString(R.string.loadfail));

			}
		});

	}

	/**
	 * Counts the favourites whose favourite date, formatted by Utils.getStringTime, equals the
	 * R.string.today text exactly. For example, five favourites of which two match give 2, and an
	 * empty list gives 0.
	 */
	private int getTodaynum(List<ReturnNewsDTO> myAllFavouriteNews)
	{
		int num = 0;
		String date;
		for (int x = 0; x < myAllFavouriteNews.size(); x++)
		{
			long time = myAllFavouriteNews.get(x).getFavoriteDate().getTime();
			date = Utils.getStringTime(time);
			if (getString(R.string.today).equals(date))
				num++;
		}

		return num;
	}

	private void setOnClick()
	{
		btReturn.setOnClickListener(this);
		rlMore.setOnClickListener(this);
	}

	private void findView()
	{
		lvMyFavourite = (ListView) findViewById(R.id.activity_my_favourite_listview);
		lvMyFavourite.setDivider(null);
		// The footer is attached here, before onStart sets the adapter.
		lvMyFavourite.addFooterView(layout);
		btReturn = (Button) findViewById(R.id.include_nav_favourite_return);
		tvTotalnum = (TextView) findViewById(R.id.include_nav_favourite_totalnum);
		tvTodaynum = (TextView) findViewById(R.id.include_nav_favourite_todaynum);

		footProcessBar = (ProgressBar) layout.findViewById(R.id.add_mores_pb);
		textMore = (TextView) layout.findViewById(R.id.add_moredata_tv);
		rlMore = (RelativeLayout) layout.findViewById(R.id.add_more_rl);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.include_nav_favourite_return)
		{
			finish();
		} else if (v.getId() == R.id.add_more_rl)
		{
			footProcessBar.setVisibility(View.VISIBLE);
			textMore.setText(getString(R.string.loading));
			user.queryMoreMyFavouriteNews(this, new Runnable()
			{
				@Override
				public void run()
				{
					// The spinner is hidden before the result check so it stops on both success
					// and failure.
					footProcessBar.setVisibility(View.GONE);
					boolean result = user.getRetrunFavoritesDTO().isResult();
					if (result)
					{
						myAllFavouriteNews = user.getMyFavouriteNews();
						newsize = myAllFavouriteNews.size();
						setNumber();
						adapter.notifyDataSetChanged();
						// Equal sizes mean no new items; for example, 15 before and 15 after hides
						// the label, while 15 before and 25 after keeps it and stores 25 as
						// currentsize.
						if (currentsize == newsize)
						{
							textMore.setVisibility(View.GONE);
							textMore.setText(getString(R.string.nomore));
						} else
						{
							textMore.setVisibility(View.VISIBLE);
							textMore.setText(getString(R.string.loadingmore));
						}
						currentsize = newsize;
					} else
						showToast(getString(R.string.loadfail));

				}
			});
		}
	}

	/**
	 * Both numbers are recomputed on each call. The "" + concatenation passes a string to setText,
	 * because setText with a plain int would be read as a resource id.
	 */
	public void setNumber()
	{
		totalCount = user.getRetrunFavoritesDTO().getTotalCount();
		todayCount = getTodaynum(myAllFavouriteNews);
		tvTotalnum.setText("" + totalCount);
		tvTodaynum.setText("" + todayCount);
	}
}
