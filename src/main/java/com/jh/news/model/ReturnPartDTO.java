/*
 * Describes one part of a paper: its id, name, logo, default news and a news list; the class
 * implements Serializable. queryRefreshNews reloads news from Common.getUpdateDate(), refills the
 * in-memory list and rewrites the part's rows in NewsDBHelper. It also removes the part when the
 * server reports it deleted. queryMoreNews appends the next page after the last loaded item. Both
 * run on the application thread pool, write into returnNewsListDTO, and finish by posting the
 * callback through runOnUiThread when context and callback are non-null.
 */
package com.jh.news.model;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.net.JHHttpClient;
import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.R;
import com.jh.news.db.ColumnDBHelper;
import com.jh.news.db.NewsDBHelper;
import com.jh.util.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 版面信息
 */
public class ReturnPartDTO implements Serializable {
    public static final String TAG = "ReturnPartDTO";

    @SerializedName("Logo")
    private String logo;
    private boolean Result;
    private String Error;
    @SerializedName("PartName")
    private String partName;
    /**
     * Starts as a fixed identifier, which is used in every request and database call until a
     * setter or parsed JSON replaces it.
     */
    @SerializedName("PartId")
    private String partId = "67609824-0349-49f3-a1c8-16508016914a";
    /**
     * DefaultNews, Result and Error have no SerializedName, so Gson matches their field names as
     * written. getColumNews and getDefaultNews both return this same list.
     */
    private List<DefaultNewsDTO> DefaultNews = new ArrayList<DefaultNewsDTO>();
    /**
     * Public and mutable. Both queries change the list it holds from a pool thread.
     */
    public ReturnNewsListDTO returnNewsListDTO = new ReturnNewsListDTO();

    /**
     * Returns the list inside returnNewsListDTO directly, so callers see items the queries add.
     */
    public List<ReturnNewsDTO> getNewsList() {
        return returnNewsListDTO.getNewsInfoDTOs();
    }

    public List<DefaultNewsDTO> getColumNews() {
        return DefaultNews;
    }


    public String getPartId() {
        return partId;
    }

    public String getPartName() {
        return partName;
    }

    public String getLogo() {

        return logo;
    }


    /**
     * Loads the next page for this part and appends it to the current list. The callback fires
     * whether or not anything was added.
     */
    public void queryMoreNews(final Activity context, final Runnable runnable) {

        final Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    // Starts from the shared update date. When the list has items, the created
                    // date of its last item is sent instead.
                    Date time = Common.getUpdateDate();
                    if (returnNewsListDTO != null && returnNewsListDTO.getNewsInfoDTOs() != null && !returnNewsListDTO.getNewsInfoDTOs().isEmpty())
                        time = returnNewsListDTO.getNewsInfoDTOs().get(returnNewsListDTO.getNewsInfoDTOs().size() - 1).getCreatedDate();
                    // With no date at all, no request is made and only the callback runs.
                    if (time != null) {
                        // The request carries partId, the chosen date, Common.LIST_COUNT and 1.
                        String colomns = client
                                .request(
                                        "http://portal.example/Acme.AMP.News.SV.NewsQuerySV.svc/INewsQuery/QueryParts",
                                        GsonUtil.format(new QueryMoreNewsDTO(partId, time, Common.LIST_COUNT, 1)));
                        if (colomns != null) {
                            ReturnNewsListDTO newsListDTO = GsonUtil
                                    .parseMessage(colomns, ReturnNewsListDTO.class);
                            // Items are appended only on a successful result with a non-null list.
                            // Result and Error are copied either way, so a failed page leaves the
                            // list intact but marks it failed.
                            if (newsListDTO.isResult() && newsListDTO.getNewsInfoDTOs() != null)
                                returnNewsListDTO.getNewsInfoDTOs().addAll(
                                        newsListDTO.getNewsInfoDTOs());
                            returnNewsListDTO.setResult(newsListDTO.isResult());
                            returnNewsListDTO.setError(newsListDTO.getError());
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
        // A rejected task sets this part's own Result, not the news list's, and posts the callback
        // immediately.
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
     * 刷新新闻列表
     *
     * @param context  上下文
     * @param runnable 刷新完成的回调
     */
    public void queryRefreshNews(final Activity context, final Runnable runnable) {
        final Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    // Uses 30-second connect and read timeouts and always queries from
                    // Common.getUpdateDate(), regardless of what is already loaded.
                    client.setConnectTimeout(30000);
                    client.setReadTimeout(30000);
                    String colomns = client
                            .request(
                                    "http://portal.example/Acme.AMP.News.SV.NewsQuerySV.svc/INewsQuery/QueryParts",
                                    GsonUtil.format(new QueryMoreNewsDTO(partId, Common.getUpdateDate(), Common.LIST_COUNT, 1)));
                    if (colomns != null) {
                        ReturnNewsListDTO newsListDTO = GsonUtil
                                .parseMessage(colomns, ReturnNewsListDTO.class);
                        if (newsListDTO.isResult() && newsListDTO.getNewsInfoDTOs() != null) {
                            // Clears and refills the existing list instead of replacing it, so
                            // anything holding that list object sees the new items.
                            returnNewsListDTO.getNewsInfoDTOs().clear();
                            returnNewsListDTO.getNewsInfoDTOs().addAll(newsListDTO.getNewsInfoDTOs());
                            /* 更新新闻表 */
                            try {
                                // The part's old rows are deleted before the new ones are
                                // inserted. A NullPointerException from the delete is caught here
                                // so the insert loop still runs.
                                NewsDBHelper.getInstance().delete(getPartId(), null);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            /* 添加新闻 */
                            for (int i = 0; i < getReturnNewsListDTO().getPartList().size(); i++)
                                NewsDBHelper.getInstance()
                                        .insert(getReturnNewsListDTO().getPartList().get(i), getPartId());
                        }
                        // Must come before the isDeleted check, because isDeleted reads this
                        // result and error.
                        returnNewsListDTO.setResult(newsListDTO.isResult());
                        returnNewsListDTO.setError(newsListDTO.getError());
                        // isDeleted is true only for an unsuccessful result with the deleted-part
                        // message; then this column and its stored news are removed.
                        if (isDeleted()) {
                            try {
                                // Deletes the column row, then its news. If the first delete
                                // throws a NullPointerException, the second is skipped.
                                ColumnDBHelper.getInstance().delete(ReturnPartDTO.this);
                                NewsDBHelper.getInstance().delete(getPartId(), null);

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (ContextDTO.UnInitiateException e1) {
                    e1.printStackTrace();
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

    public List<DefaultNewsDTO> getDefaultNews() {
        return DefaultNews;
    }

    public void setDefaultNews(List<DefaultNewsDTO> defaultNews) {
        DefaultNews = defaultNews;
    }

    public ReturnNewsListDTO getReturnNewsListDTO() {
        return returnNewsListDTO;
    }

    public void setReturnNewsListDTO(ReturnNewsListDTO returnNewsListDTO) {
        this.returnNewsListDTO = returnNewsListDTO;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * 获取是否是一个被删除了的栏目。
     *
     * @return true表示栏目是一个被删除了的栏目。
     */
    public boolean isDeleted() {
        // Needs NewsApplication.getInstance() to resolve the string resource, and stays false when
        // the news list holder is null or reports success.
        boolean ret = false;
        // True when the news list reports failure and its error text contains the
        // paper_part_has_deleted string.
        if ((getReturnNewsListDTO() != null && !getReturnNewsListDTO().isResult())
                && (getReturnNewsListDTO().getError() != null && getReturnNewsListDTO().getError()
                .contains(NewsApplication.getInstance().getString(R.string.paper_part_has_deleted)))) {
            ret = true;
        }
        return ret;
    }


}
