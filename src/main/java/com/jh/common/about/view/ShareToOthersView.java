package com.jh.common.about.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.service.AboutService;
import com.jh.common.app.application.AppSystem;
import com.jh.common.test.R;
import com.jh.exception.JHException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An about-screen row that fetches the app's share text (GetShareContentInfos) and offers it
 * through a send chooser.
 */
public class ShareToOthersView extends CommonView {

	private TextView textview_about_name;
	private ImageView iamgeview_jiantou;

	public ShareToOthersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void initView() {
		View view = LayoutInflater.from(getContexts()).inflate(R.layout.common_about_layout_child_items, this, true);
		textview_about_name = (TextView) view.findViewById(R.id.textview_about_name);
		iamgeview_jiantou = (ImageView) view.findViewById(R.id.iamgeview_jiantou);
	}

	/**
	 * A drawable id of 0 or a null title leaves the layout's own icon or text in place.
	 */
	public void setResourcesContent() {
		if (getDrawIds() != 0) {
			iamgeview_jiantou.setImageResource(getDrawIds());
		}
		if (getTitles() != null) {
			textview_about_name.setText(getTitles());
		}
	}

	public void setTextSize(float textsize) {
		textview_about_name.setTextSize(textsize);
	}

	public void setTextColor(int selectColor) {
		textview_about_name.setTextColor(selectColor);
	}

	public OnClickListener onClickListener = new OnClickListener() {
		public void onClick(View v) {
			final BaseActivity activity = (BaseActivity) getContexts();
			activity.excuteTask(new BaseActivityTask(activity, "正在获取分享内容...") {
				private String shareText;

				@Override
				public void doTask() throws JHException {
					String result = new AboutService().getShareContent(null,
							new ShareReq(AppSystem.getInstance().getAppId()));
					try {
						JSONObject content = new JSONObject(result == null ? "" : result);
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
					activity.startActivity(Intent.createChooser(send, getTitles()));
				}
			});
		}
	};
}
