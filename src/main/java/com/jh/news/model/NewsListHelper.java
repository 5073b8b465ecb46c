/*
 * Runs news list requests on the application's thread pool and stores the parsed ReturnNewsListDTO
 * for the caller to read from its callback. Each query first replaces the stored DTO with an empty
 * one, then the pool task fetches and parses the answer, assigns it only if parsing gave an
 * object, and posts the callback to the UI thread whatever happened. The Result flag is only
 * written by setResult, which the query methods call with false when the pool rejects the task.
 */
package com.jh.news.model;

import android.app.Activity;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.util.GsonUtil;

import java.util.concurrent.RejectedExecutionException;

public class NewsListHelper {
	public static final String TAG = "NewsList";
	/** 业务处理是否成功 **/
	private boolean Result;
	/**
	 * Never null through the query methods: it starts empty, each query resets it to a new empty
	 * DTO, and a null parse result is not stored.
	 */
	private ReturnNewsListDTO returnNewsListDTO = new ReturnNewsListDTO();
	public static final String ERROR_MSG = "error no result";

	/**
	 * 查询所有报纸数据表
	 */
	public void queryAllPaperList(final Activity context, final Runnable runnable) {
		returnNewsListDTO = new ReturnNewsListDTO();
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// Uses requestGzip with an empty body; a null answer keeps the empty DTO.
					String colomns = client.requestGzip("http://news.host.example/Example.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryAllPaperInfos", "");
					if (colomns != null) {
						ReturnNewsListDTO newsListDTO = GsonUtil.parseMessage(colomns, ReturnNewsListDTO.class);
						// Replaced only on a response that parses. An exception leaves the cleared
						// DTO.
						if (newsListDTO != null) {
							returnNewsListDTO = newsListDTO;
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The callback is posted after the assignment above, so the runnable sees the new
				// DTO.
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
	 * 搜索新闻
	 * 
	 * @param context
	 * @param key
	 *            关键词
	 * @param runnable
	 */
	public void querySearchNews(final Activity context, final String key, final Runnable runnable) {
		// As in queryAllPaperList, the DTO is cleared first, so a failed search leaves an empty
		// result instead of the previous keyword's list.
		returnNewsListDTO = new ReturnNewsListDTO();
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// Unlike the list query this uses plain request, with the body built by
					// formatting a QuerySearchNewsDTO from the keyword, Common.LIST_COUNT and 1.
					String colomns = client.request("http://news.host.example/Example.AMP.News.SV.NewsQuerySV.svc/INewsQuery/SearchNewsInfos", // 接口地址
							GsonUtil.format(new QuerySearchNewsDTO(key, Common.LIST_COUNT, 1)) // 参数
							);
					if (colomns != null) {
						ReturnNewsListDTO newsListDTO = GsonUtil.parseMessage(colomns, ReturnNewsListDTO.class);
						if (newsListDTO != null) { // an answer that does not parse keeps the cleared DTO
							returnNewsListDTO = newsListDTO;
						}
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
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
			// A rejected task still fires the callback at once, with the DTO already cleared
			// above.
			setResult(false);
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

	public ReturnNewsListDTO getReturnNewsListDTO() {
		return returnNewsListDTO;
	}

	public void setReturnNewsListDTO(ReturnNewsListDTO returnNewsListDTO) {
		this.returnNewsListDTO = returnNewsListDTO;
	}
}
