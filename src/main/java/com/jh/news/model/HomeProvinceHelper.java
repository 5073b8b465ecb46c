/*
 * Fetches a list from the paper query service on a pool thread and keeps the parsed
 * ReturnHomeProvinceDTO plus a success flag in one shared instance. A caller starts
 * queryProvinceAndCity with a callback, and once that callback runs on the UI thread it reads
 * isResult and getHomeProvinceDTO.
 */
package com.jh.news.model;

import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.NewsApplication;
import com.jh.news.activity.BaseActivity;
import com.jh.util.GsonUtil;

import java.util.concurrent.RejectedExecutionException;

/**
 * 请求省份城市的帮助类
 * 
 */
public class HomeProvinceHelper {
	/**
	 * Set true as soon as a non-null body arrives, before parsing; reset to false when each query
	 * starts.
	 */
	private boolean Result;
	/**
	 * Starts as an empty DTO, so getHomeProvinceDTO is not null before the first query.
	 */
	private ReturnHomeProvinceDTO homeProvinceDTO = new ReturnHomeProvinceDTO();
	private static HomeProvinceHelper provinceHelper;

	public static HomeProvinceHelper getInstance() {
		if (provinceHelper == null) {
			provinceHelper = new HomeProvinceHelper();
		}
		return provinceHelper;
	}

	public boolean isResult() {
		return Result;
	}

	public ReturnHomeProvinceDTO getHomeProvinceDTO() {
		return homeProvinceDTO;
	}

	/**
	 * 请求省份城市
	 * 
	 * @param context
	 * @param runnable
	 */
	public void queryProvinceAndCity(final BaseActivity context,
			final Runnable runnable) {
		// Cleared before the task is queued so the flag reflects only this call.
		Result = false;
		Runnable thread = new Runnable() {
			public void run() {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					client.setConnectTimeout(30 * 1000);
					client.setReadTimeout(30 * 1000);
					String colomns = client
							.requestGzip(
									"http://news.host.example/Example.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryDemonstratePapers",
									"");
					if (colomns != null) {
						Result = true;
						homeProvinceDTO = GsonUtil
								.parseMessage(colomns,
										ReturnHomeProvinceDTO.class);
					}
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success or any caught exception, so the callback fires once the task
				// runs; a null context or callback skips it.
				if (context != null && runnable != null) {
					context.runOnUiThread(runnable);
				}
			}
		};
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			// A rejected task reports false, and the callback runs without any request being
			// made.
			Result = false;
			if (context != null && runnable != null) {
				context.runOnUiThread(runnable);
			}
		}

	}
}
