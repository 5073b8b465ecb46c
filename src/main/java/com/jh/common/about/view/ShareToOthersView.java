/*
 * A row that fetches the app's share text on a worker thread behind a loading dialog, then offers
 * that text to other apps through a system chooser.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An about-screen row that fetches the app's share text (GetShareContentInfos) and offers it
 * through a send chooser.
 */
public class ShareToOthersView extends CommonView {

	public ShareToOthersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		inflateRow();
	}

	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			// The row must sit in a BaseActivity, because the cast and the task both need one.
			final BaseActivity activity = (BaseActivity) getContexts();
			activity.excuteTask(new BaseActivityTask(activity, "正在获取分享内容...") {
				private String shareText;

				@Override
				public void doTask() throws JHException {
					String result = new AboutService().getShareContent(null,
							new ShareReq(AppSystem.getInstance().getAppId()));
					try {
						// A null response becomes "", which JSONObject rejects. That JSONException
						// becomes a JHException, so the user sees its message in a toast.
						JSONObject content = new JSONObject(result == null ? "" : result);
						// optString gives "" for a missing key, so {"Content":"Hi"} yields "Hi "
						// with an empty URL part.
						shareText = content.optString("Content") + " " + content.optString("Url");
					} catch (JSONException e) {
						throw new JHException("获取分享内容失败");
					}
				}

				@Override
				public void success() {
					super.success();
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_TEXT, shareText);
					// The chooser title is the row's title, which stays null until setTitles is
					// called.
					activity.startActivity(Intent.createChooser(send, getTitles()));
				}
			});
		}
	};
}
