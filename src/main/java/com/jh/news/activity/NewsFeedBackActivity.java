/*
 * Reuses the common feedback screen and only swaps in the news layout through the inherited
 * layoutId.
 */
package com.jh.news.activity;

import com.jh.common.about.activity.FeedBackActivity;
import com.jh.news.R;

/**
 * 意见反馈 in the news style (theme newsfeeback in the manifest): the common feedback form on the
 * news layout.
 */
public class NewsFeedBackActivity extends FeedBackActivity {

	public NewsFeedBackActivity() {
		layoutId = R.layout.news_common_about_feedback_content;
	}
}
