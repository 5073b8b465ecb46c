/*
 * Sends a comment for one news item and records whether the server accepted it. queryPostComment
 * passes this object itself to GsonUtil.format to build the request body, so setters called
 * earlier shape what is sent; the answer is parsed as a ReturnCommentDTO on a pool thread and the
 * callback is posted to the UI thread. isResult, getError and hasDeleted then describe the
 * outcome.
 */
package com.jh.news.model;

import android.app.Activity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.concurrent.RejectedExecutionException;

/**
 * 发表评论
 */
public class PostCommentDTO implements Serializable {
	public static final String TAG = "PostComment";

	@Expose
	@SerializedName("Result")
	private boolean Result;
	@SerializedName("Error")
	private String Error;
	private String newId = "";
	private String content = "";
	private String geographicInfo = "";
	private byte[] voices;

	/**
	 * 设置评论内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * 设置地理位置信息
	 * 
	 * @param geo
	 */
	public void setGeographicInfo(String geo) {
		this.geographicInfo = geo;
	}

	/**
	 * 当前新闻id
	 * 
	 * @return
	 */
	public String getNewId() {
		return newId;
	}

	public void setNewId(String newId) {
		this.newId = newId;
	}

	/**
	 * 发表评论
	 * 
	 * @param context
	 * @param runnable
	 */
	public void queryPostComment(final Activity context, final Runnable runnable) {
		// Reset before queuing; any exception thrown in the task leaves it false.
		Result = false;
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					String colomns = client.request("http://news.host.example/Example.AMP.News.SV.CommentManagerSV.svc/ICommentManager/SendComment",
							GsonUtil.format(PostCommentDTO.this));
					ReturnCommentDTO returnCommentDTO = GsonUtil.parseMessage(colomns, ReturnCommentDTO.class);
					// A comment id equal, ignoring case, to the no_id string means the news item
					// is gone: the result is false and Error holds news_has_deleted, the text
					// hasDeleted later matches.
					if (returnCommentDTO.getCommentId().equalsIgnoreCase(context.getString(R.string.no_id))) {
						setResult(false);
						setError(NewsApplication.getInstance().getString(R.string.news_has_deleted));
					} else {
						setResult(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}
		};

		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	/**
	 * 发表评论的结果是否成功
	 * 
	 * @return
	 */
	public boolean isResult() {
		return Result;
	}

	/**
	 * 评论新闻是否已被删除
	 * 
	 * @return
	 */
	public boolean hasDeleted() {
		// True only after a failed post whose Error equals the news_has_deleted string, ignoring
		// case.
		return !isResult() && getError() != null
				&& getError().equalsIgnoreCase(NewsApplication.getInstance().getString(R.string.news_has_deleted));
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getError() {
		return Error;
	}

	public void setError(String error) {
		Error = error;
	}

	public byte[] getVoices() {
		return voices;
	}

	public void setVoices(byte[] voices) {
		this.voices = voices;
	}

	public String getContent() {
		return content;
	}

	public String getGeographicInfo() {
		return geographicInfo;
	}

}
