/*
 * Reacts to login-state broadcasts sent to the DefaultPaperActivity given at construction,
 * branching on the integer extra login_content. A value of 1 marks a login from the news content
 * screen and syncs user data. A value of 3 refreshes and reshows the main screen. A value of 4
 * first logs in anonymously again and then does the same refresh. Each branch catches its own
 * exceptions, so a failure only prints a stack trace.
 */
package com.jh.news.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.common.login.ILoginService;
import com.jh.news.NewsApplication;
import com.jh.news.activity.DefaultPaperActivity;
import com.jh.news.activity.NewsContentActivity;
import com.jh.news.adapter.LoadingHelper;
import com.jh.news.model.User;

public class LogoutReceiver extends BroadcastReceiver {

	private DefaultPaperActivity defaultPaperActivity;

	public LogoutReceiver(DefaultPaperActivity defaultPaperActivity) {
		this.defaultPaperActivity = defaultPaperActivity;
	}

	/**
	 * 登录后同步数据
	 * 
	 * @param context
	 */
	private void syncData(final Activity context) {
		// Reads the stored user first. Only when a user is logged in does it load the anonymous
		// user's preferences and ask the new user to sync against them. The Runnable passed to
		// querySyncData installs the new user as the application user.
		final User newUser = User.getUserPreferences(NewsApplication
				.getInstance().getApplicationContext());
		if (User.isLogined()) {
			final User oldUser = User
					.getAnonymousUserPreferences(NewsApplication.getInstance()
							.getApplicationContext());
			newUser.querySyncData(context, oldUser, new Runnable() {
				public void run() {
					NewsApplication.setUser(newUser);
				}
			});

		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to 0 when the extra is absent, which matches no branch, so the broadcast is
		// then ignored.
		int num = intent.getIntExtra("login_content", 0);
		if (num == 1) {
			try {
				// 表示是从新闻内容界面过来的登录，设置一下标志
				NewsContentActivity.loginFromNewsContent = 1;
				syncData(defaultPaperActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The refresh happens only when the stored loading preference is 3 or more; lower
			// values leave the main screen untouched.
			if (num == 3 && LoadingHelper.getUserPreferences(context) >= 3) {
				// 当注销后重新登录这个状态后，返回主界面要刷新
				defaultPaperActivity.refreshAfterLogout();
				DefaultPaperActivity.show(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (num == 4) {
			try {
				// 登出后再匿名登录
				ILoginService.getIntance().reAnonymousLogin(context);
				if (LoadingHelper.getUserPreferences(context) >= 3) {
					// 当注销后重新登录这个状态后，返回主界面要刷新
					defaultPaperActivity.refreshAfterLogout();
					DefaultPaperActivity.show(context);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
