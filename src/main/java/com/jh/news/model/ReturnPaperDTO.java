/*
 * Holds one paper's id, name, logo path, default flag, order, region fields and part list, mapped
 * from JSON through the Gson annotations. queryPaper fills the part list on the application thread
 * pool. It may first post a subscription request, then fetches the parts by paperId, parses them
 * into returnPartListDTO and stores this object through ColumnDBHelper. Showing and hiding a
 * progress view and running the caller's callback are posted back with runOnUiThread. getPartList
 * and getReturnPartListDTO never return a null part-list holder because they create an empty one
 * on demand.
 */
package com.jh.news.model;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.jh.news.NewsApplication;
import com.jh.news.activity.BaseActivity;
import com.jh.news.adapter.UserSettingHelper;
import com.jh.news.db.ColumnDBHelper;
import com.jh.util.GsonUtil;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * 云报信息
 */
public class ReturnPaperDTO {
    /**
     * 云报Id
     */
    @SerializedName("PaperId")
    private String paperId;
    /**
     * 云报图片路径
     */
    @SerializedName("Logo")
    private String logo;

    /**
     * Public tag, also returned by getTag.
     */
    public static final String TAG = "Paper";

    /**
     * 云报名称
     */
    @SerializedName("PaperName")
    private String paperName;
    @SerializedName("IsDefault")
    private boolean isDefault;
    @SerializedName("Order")
    private int order;

    /**
     * The region fields carry no SerializedName, so Gson matches them by their exact field names.
     */
    private String CityNo;
    private String CityName;
    private String ProvinceNo;
    private String ProvinceName;

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    /**
     * 版面列表
     */
    @SerializedName("ReturnPartListDTO")
    private ReturnPartListDTO returnPartListDTO;

    /**
     * Starts with an empty part list. Gson also uses this constructor, so the holder exists even
     * when the JSON has no part-list key.
     */
    public ReturnPaperDTO() {
        returnPartListDTO = new ReturnPartListDTO();
    }

    /**
     * Leaves returnPartListDTO null; getReturnPartListDTO creates it on first use.
     */
    public ReturnPaperDTO(String paperId) {
        super();
        this.paperId = paperId;
    }

    public static String getTag() {
        return TAG;
    }


    public String getPpaperName() {
        return paperName;
    }

    /**
     * Returns null when logo is null and keeps a value starting with "http" unchanged. Any other
     * value is appended to the fixed portal base address, so "/logo/a.png" becomes that base
     * followed by "/logo/a.png".
     */
    public String getLogo() {
        String logoUrl = null;
        if (logo != null && !logo.startsWith("http")) {
            logoUrl = "http://portal.example" + logo;
        } else if (logo != null && logo.startsWith("http")) {
            logoUrl = logo;
        }
        return logoUrl;

    }

    /**
     * Goes through getReturnPartListDTO, so the holder is never null, though the list inside it
     * can be if a null was set.
     */
    public List<ReturnPartDTO> getPartList() {
        return getReturnPartListDTO().getPartList();
    }

    public String getError() {
        return Error;
    }

    /**
     * Result and Error also have no SerializedName. Result is set to false by queryPaper only when
     * the pool rejects its task.
     */
    private boolean Result;
    private String Error;

    /**
     * 根据云报ID 请求所有版面信息
     */
    public void queryPaper(final BaseActivity context, final View pregress,
                           final Runnable runnable) {
        // Runs on a pool thread. Every step that touches the view or the callback is posted with
        // runOnUiThread and is skipped when context, or that view or callback, is null.
        final Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    // Shows the progress view before any network call starts.
                    if (context != null && pregress != null) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    pregress.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Both requests use this client with 30-second connect and read timeouts, and
                    // both send the same JSON body carrying paperId.
                    JHHttpClient client = ContextDTO.getWebClient();
                    client.setConnectTimeout(30000);
                    client.setReadTimeout(30000);
                    JsonObject jsonObject = new JsonObject();

                    jsonObject.addProperty("paperId", paperId);
                    // The subscription step has its own try, so a failure there still lets the
                    // parts query run.
                    try {
                        // Subscribes only when the user is logged in and UserSettingHelper records
                        // no subscription yet. The flag is stored only when the reply is exactly
                        // "true", so any other reply means the request is tried again on the next
                        // call.
                        if (!UserSettingHelper.isSubscribe(context) && ILoginService.getIntance().isUserLogin()) {
                            String s = client
                                    .request(
                                            "http://portal.example/Acme.AMP.News.SV.PaperManagerSV.svc/IPaperManager/SubscriptionPaper",
                                            jsonObject.toString());
                            if (s != null && s.equals("true")) {
                                UserSettingHelper.setSubscribe(context, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // When the parts response is null, the current part list and the database are
                    // left as they were.
                    String colomns = client
                            .requestGzip(
                                    "http://portal.example/Acme.AMP.News.SV.PartQuerySV.svc/IPartQuery/QueryParts",
                                    jsonObject.toString());

                    if (colomns != null) {
                        // Replaces the whole part-list holder. The ColumnDBHelper insert comes
                        // after the parse so it sees the freshly parsed parts.
                        returnPartListDTO = GsonUtil.parseMessage(
                                colomns, ReturnPartListDTO.class);

                        ColumnDBHelper.getInstance().insert(ReturnPaperDTO.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the main try, so the progress view is hidden and the callback fires
                // even when a request or the parse threw.
                if (context != null && pregress != null) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pregress.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Posted after the hide, so on the UI thread's queue the view is gone before the
                // callback runs.
                if (context != null && runnable != null) {
                    context.runOnUiThread(runnable);
                }
            }
        };
        try {

            // If the pool rejects the task, no request is made. Result becomes false and the
            // callback is posted at once, without the progress view ever being shown.
            NewsApplication.getmThreadPool().execute(thread);

        } catch (RejectedExecutionException e) {
            setResult(false);
            if (context != null && runnable != null) {
                context.runOnUiThread(runnable);
            }
        }

        // Runs on the calling thread right after submission, not after the task finishes. The
        // holder is non-null on return, but the pool thread may still replace it later.
        if (returnPartListDTO == null) {
            returnPartListDTO = new ReturnPartListDTO();
        }
    }


    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public void setError(String error) {
        Error = error;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Creates and stores an empty holder when none is set, so callers need no null check.
     */
    public ReturnPartListDTO getReturnPartListDTO() {
        if (returnPartListDTO == null) {
            returnPartListDTO = new ReturnPartListDTO();
        }
        return returnPartListDTO;
    }

    public void setReturnPartListDTO(ReturnPartListDTO returnPartListDTO) {
        this.returnPartListDTO = returnPartListDTO;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCityNo() {
        return CityNo;
    }

    public void setCityNo(String cityNo) {
        CityNo = cityNo;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getProvinceNo() {
        return ProvinceNo;
    }

    public void setProvinceNo(String provinceNo) {
        ProvinceNo = provinceNo;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }
}
