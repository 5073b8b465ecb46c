/*
 * Holds a list of papers with a success flag, a count and an error text. queryPaperList sends no
 * request. It waits three seconds on a pool thread and then posts the caller's callback to the UI
 * thread. When the pool rejects the task, it sets Result to false and posts the callback at once.
 */
package com.jh.news.model;

import android.app.Activity;

import com.jh.news.NewsApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 云报信息列表
 */
public class ReturnPaperListDTO {
    /**
     * 云报信息列表
     */

    private List<ReturnPaperDTO> PaperInfoDTOs = new ArrayList<ReturnPaperDTO>();

    /**
     * 是否成功
     */
    private boolean Result;
    /**
     * 总数
     */
    private int Count;
    /**
     * 失败原因
     */
    private String Error;

    /**
     * 延时3秒后在UI线程执行回调
     */
    public void queryPaperList(final Activity context, final Runnable runnable) {
        final Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    // An interrupt cuts the wait short, and the callback still runs.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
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

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    /**
     * Returns the live list, not a copy. It starts empty, but setPaperInfoDTOs can replace it with
     * null.
     */
    public List<ReturnPaperDTO> getPaperInfoDTOs() {
        return PaperInfoDTOs;
    }

    public void setPaperInfoDTOs(List<ReturnPaperDTO> paperInfoDTOs) {
        PaperInfoDTOs = paperInfoDTOs;
    }
}
