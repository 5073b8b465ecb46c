/*
 * Queries newspaper lists on the application's thread pool and keeps the latest parsed
 * ReturnPaperListDTO for the caller to read once its callback runs on the UI thread. The three
 * queries differ in what they reset and check: queryAllPaperList drives the helper's own Result
 * flag, queryPaperByCity clears the result flag inside the current DTO and fills in an empty paper
 * list when the parsed answer has none, and querySearchPapers resets nothing. Each posts the
 * callback after its task ends or when the pool rejects it.
 */
package com.jh.news.model;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.NewsApplication;
import com.jh.news.activity.BaseActivity;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class PaperListHelper {
	public static final String TAG = "PaperList";
	/** 业务处理是否成功 **/
	private boolean Result;
	private ReturnPaperListDTO returnPaperListDTO = new ReturnPaperListDTO();

	/**
	 * 查询所有报纸数据表
	 */
	public void queryAllPaperList(final BaseActivity context, final Runnable runnable) {
		// Cleared before queuing and set true only when a non-null body arrives, before parsing.
		Result = false;
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// Both timeouts are set to 30 * 1000 on the client from ContextDTO before the
					// request; querySearchPapers sets none.
					client.setConnectTimeout(30 * 1000);
					client.setReadTimeout(30 * 1000);
					String colomns = client.requestGzip("http://news.host.example/Example.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryAllPaperInfos", "");
					if (colomns != null) {
						Result = true;
						returnPaperListDTO = GsonUtil.parseMessage(colomns, ReturnPaperListDTO.class);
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
			setResult(false);
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}
	}

	/**
	 * 按城市查询报纸
	 */
	public void queryPaperByCity(final BaseActivity context, final CityDTO cityDTO, final Runnable runnable) {
		// Clears the flag on the DTO currently held; a successful request then replaces that DTO
		// with the parsed one.
		getReturnPaperListDTO().setResult(false);
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					client.setConnectTimeout(30 * 1000);
					client.setReadTimeout(30 * 1000);
					JsonObject jsonObject = new JsonObject();
					// The body is a one-property JSON object, {"cityId": code}, taken from
					// cityDTO.getCode().
					jsonObject.addProperty("cityId", cityDTO.getCode());
					String colomns = client.requestGzip("http://news.host.example/Example.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryPaperByCity",
							jsonObject.toString());
					if (colomns != null) {
						returnPaperListDTO = GsonUtil.parseMessage(colomns, ReturnPaperListDTO.class);
						// An answer without a paper list gets an empty ArrayList, so readers of
						// the list need no null check after a parsed answer.
						if (returnPaperListDTO.getPaperInfoDTOs() == null) {
							returnPaperListDTO.setPaperInfoDTOs(new ArrayList<>());
						}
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
	 * 搜索报纸
	 * 
	 * @param context
	 * @param key
	 *            关键词
	 * @param runnable
	 */
	public void querySearchPapers(final Activity context, final String key, final Runnable runnable) {
		// No reset happens here, so when the request fails or returns null the DTO from the
		// previous query stays in place.
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					JsonObject jsonObject = new JsonObject();
					// With key "abc" the body is {"keyword":"abc"}.
					jsonObject.addProperty("keyword", key);
					String colomns = client.requestGzip("http://news.host.example/Example.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/SearchPapers",
							jsonObject.toString());
					if (colomns != null) {
						returnPaperListDTO = GsonUtil.parseMessage(colomns, ReturnPaperListDTO.class);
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

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public ReturnPaperListDTO getReturnPaperListDTO() {
		return returnPaperListDTO;
	}

	public void setReturnPaperListDTO(ReturnPaperListDTO returnPaperListDTO) {
		this.returnPaperListDTO = returnPaperListDTO;
	}
}
