package com.jh.news.activity;

import android.os.Bundle;

import com.jh.common.about.activity.FeedBackActivity;
import com.jh.news.R;

/**
 * 意见反馈 in the news style (theme newsfeeback in the manifest): the common feedback form on the
 * news layout.
 */
public class NewsFeedBackActivity extends FeedBackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The news layout replaces the common one; init binds the same ids in it again.
		setContentView(R.layout.news_common_about_feedback_content);
		init();
	}
}
