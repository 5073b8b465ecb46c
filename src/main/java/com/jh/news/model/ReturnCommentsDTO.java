/*
 * Holds a comment-list reply: a success flag, an error text, a comment count and the list of
 * comments. The list starts empty. ReturnCommentDTO.queryDeleteComment lowers CommentCount while
 * holding a lock on this instance, but the setter itself takes no lock. queryPaperList does no
 * network work.
 */
package com.jh.news.model;

import android.app.Activity;

import com.jh.news.NewsApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ReturnCommentsDTO {
	private boolean Result;
	private String Error;
	private int CommentCount;
	private List<ReturnCommentDTO> NewsInfoDTOs = new ArrayList<ReturnCommentDTO>();

	public List<ReturnCommentDTO> getNewsInfoDTOs() {
		return NewsInfoDTOs;
	}

	/**
	 * The callback is delivered once in every case: after the pause, or at once with Result false
	 * if the pool rejects the task.
	 */
	public void queryPaperList(final Activity context, final Runnable runnable) {
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				while (true) {
					
					try {
						// This waits three seconds on a pool thread. An interrupt ends the wait
						// early, and the callback still runs.
						Thread.sleep(3000);
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}

				}
				// 通知完成UI操作
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}

		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			setResult(false);
			// 通知完成UI操作
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	public boolean isResult() {
		return Result;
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

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public void setNewsInfoDTOs(List<ReturnCommentDTO> newsInfoDTOs) {
		NewsInfoDTOs = newsInfoDTOs;
	}

}
