/*
 * Holds the reader's profile, favourite news, comments and subscribed papers, and keeps them in
 * step with the news web service and with SharedPreferences. Each query method first resets flags
 * or lists on the caller's thread. It then runs the request on NewsApplication's thread pool and
 * writes the parsed reply into the DTO fields. Finally it posts the caller's Runnable to the
 * Activity's UI thread, where Result or the DTO flags are read. The whole User is stored by
 * GsonUtil as one JSON string in a preference file per login id. After login, querySyncData chains
 * queryData, syncPaper and querySetPaper to merge server and local subscriptions.
 */
package com.jh.news.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.jh.common.bean.ContextDTO;
import com.jh.common.location.LocationInfo;
import com.jh.common.login.AccountSafeActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.net.JHHttpClient;
import com.jh.news.Common;
import com.jh.news.NewsApplication;
import com.jh.news.db.NewsFavouriteDBHelper;
import com.jh.news.db.ProvinceDBHelper;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 *
 * TODO 我的界面信息
 *
 */
public class User {
    public static final String TAG = "User";

    /**
     * Base name of the SharedPreferences file. The user methods append the id from
     * getUserPreferenceId, so each logged-in account keeps its own saved User, while the anonymous
     * methods use this name alone.
     */
    public static final String PREFERENCE = "USER_PREFERENCE";
    /**
     * Request code that login passes to startActivityForResult; an onActivityResult handler must
     * compare against this same value to recognise the login result.
     */
    public static final int REQUEST_CODE_LOGIN = 1005;



    /**
     * Shared status flag for the last operation, read and written under the JSON key Result. Async
     * methods reset it before starting and set it in the worker, so callers should read isResult
     * only inside the posted Runnable.
     */
    @SerializedName("Result")
    private boolean Result;
    /**
     * Message for the caller when an operation is refused locally; querySetPaper sets it when
     * asked to subscribe to no papers.
     */
    @SerializedName("Error")
    private String Error;

    /**
     * Only queryData reads it, taking the first address in the list as the live city name it
     * sends.
     */
    private LocationInfo locationInfo = null;// 记录用户手机地址信息
    // 我的收藏信息
    private RetrunFavoritesDTO retrunFavoritesDTO = new RetrunFavoritesDTO();
    // 我的评论信息
    private ReturnCommentsDTO returnCommentsDTO = new ReturnCommentsDTO();
    // 我的用户信息
    private ReturnUserDTO returnUserDTO = new ReturnUserDTO();
    // 我的订阅信息
    private List<ReturnPaperDTO> PaperInfoDTOs = new ArrayList<>();
    // 用户家城市信息
    private ProvinceDTO homeTownprovinceDTO ;

    /**
     * Home town city whose code queryData sends as homeCityCode. querySyncData replaces it from
     * the server's hometown code, and the getter restores the default city if it is null.
     */
    private CityDTO homeTowncityDTO ;

    /**
     * Lazily replaces a null holder, so callers can chain getNewsInfoDTOs without a null check
     * even after setReturnCommentsDTO(null).
     */
    public ReturnCommentsDTO getReturnCommentsDTO() {
        if (returnCommentsDTO == null) {
            returnCommentsDTO = new ReturnCommentsDTO();
        }
        return returnCommentsDTO;
    }

    public void setReturnCommentsDTO(ReturnCommentsDTO returnCommentsDTO) {
        this.returnCommentsDTO = returnCommentsDTO;
    }

    public RetrunFavoritesDTO getRetrunFavoritesDTO() {
        if (retrunFavoritesDTO == null) {
            retrunFavoritesDTO = new RetrunFavoritesDTO();
        }
        return retrunFavoritesDTO;
    }

    /**
     * Returns the field as is. queryData replaces this object wholesale, so a reference held
     * across a query may point at the old profile.
     */
    public ReturnUserDTO getReturnUserDTO() {
        return returnUserDTO;
    }

    /**
     * Starts with the default home town city and province, so queryData always has a city whose
     * code it can send.
     */
    public User() {
        homeTowncityDTO = CityDTO.getDefaultCityDTO();
        homeTownprovinceDTO = ProvinceDTO.getDefaultProvinceDTO();
    }

    /**
     * Loads the saved User for the current login by parsing the JSON stored under key user. On a
     * miss, or a NullPointerException while reading, it builds a fresh User and writes it back at
     * once, so the next call finds it.
     */
    public static User getUserPreferences(Context activity) {
        User user;
        try {
            SharedPreferences preferences = activity.getSharedPreferences(
                    PREFERENCE + getUserPreferenceId(), Context.MODE_PRIVATE);
            String info = preferences.getString("user", null);
            // 读取存储的数据
            if (info != null) {
                user = GsonUtil.parseMessage(info, User.class);
                return user;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        user = new User();
        user.setUserPreferences(activity);
        return user;
    }
    //获取匿名用户的User
    public static User getAnonymousUserPreferences(Context activity) {
        // Same load-or-create path as getUserPreferences, but it always uses the PREFERENCE file
        // name without a login id, whatever the login state.
        User user;
        try {
            SharedPreferences preferences = activity.getSharedPreferences(
                    PREFERENCE, Context.MODE_PRIVATE);
            String info = preferences.getString("user", null);
            // 读取存储的数据
            if (info != null) {
                user = GsonUtil.parseMessage(info, User.class);
                return user;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        user = new User();
        user.setAnonymousUserPreferences(activity);
        return user;
    }
    /**
     * Serializes the whole User, including every DTO list, as JSON under key user and commits on
     * the calling thread. ConcurrentModificationException is caught because Gson walks lists that
     * worker threads in this class also change. When an exception is caught, nothing is saved.
     */
    public void setUserPreferences(Context activity) {
        SharedPreferences pre;
        try {
            pre = activity.getSharedPreferences(PREFERENCE
                    + getUserPreferenceId(), Context.MODE_PRIVATE);
            // 通过pre实例化编辑器
            SharedPreferences.Editor edit = pre.edit();
            edit.putString("user", GsonUtil.format(this));
            edit.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes to the file without a login id; unlike setUserPreferences it does not catch
     * ConcurrentModificationException.
     */
    public void setAnonymousUserPreferences(Context activity) {
        SharedPreferences pre;
        try {
        pre = activity.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            // 通过pre实例化编辑器
            SharedPreferences.Editor edit = pre.edit();
            edit.putString("user", GsonUtil.format(this));
            edit.commit();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live list inside returnCommentsDTO, so clearing it, as queryMyComments does,
     * empties what callers already hold.
     */
    public List<ReturnCommentDTO> getMyComments() {
        return getReturnCommentsDTO().getNewsInfoDTOs();
    }

    // 我的收藏新闻
    public List<ReturnNewsDTO> getMyFavouriteNews() {
        // Same live list behaviour: queryMyFavouriteNews clears this list on the caller's thread
        // before fetching.
        return getRetrunFavoritesDTO().getNewsInfoDTOs();
    }

    // 我的订阅报纸
    public List<ReturnPaperDTO> getPapers() {
        // When the field is null a new empty list is returned but not stored, so items added to it
        // never reach this User.
        if (PaperInfoDTOs != null) {
            return PaperInfoDTOs;
        } else {
            return new ArrayList<ReturnPaperDTO>();
        }
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public LocationInfo getLocationInfo() {
        return this.locationInfo;
    }

    /**
     * 查询用户信息
     *
     * @param context
     * @param runnable
     */
    public void queryData(final Activity context, final Runnable runnable) {

        // Worker: builds the request body, posts it to QueryUserInfo, and replaces returnUserDTO
        // with the parsed reply.
        Runnable thread = new Runnable() {

            @Override
            public void run() {

                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    JsonObject jsonObject = new JsonObject();
                    String livecity = null;

                    // A failure while reading the location is swallowed and leaves livecity null,
                    // so the fallbacks below decide the value.
                    try {
                        LocationInfo locationInfo = getLocationInfo();
                        if (locationInfo != null) {
                            List<String> addList = locationInfo.getAddresses();
                            if (addList != null && addList.size() > 0) {
                                livecity = addList.get(0).toString();
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    try {
                        // 有默认报纸时，不根据当前地址改变当前默认城市
                        if (!NewsApplication.existDefaultNewsId()) {

                            // Fallback order is the location address, then the live city already
                            // on the profile, then the default city name. When a default news id
                            // exists the fallbacks are skipped, so liveCityName may be added as
                            // null.
                            if (TextUtils.isEmpty(livecity)) {
                                livecity = getReturnUserDTO().getLiveCity();
                            }
                            if (TextUtils.isEmpty(livecity)) {
                                livecity = CityDTO.getDefaultCityDTO().getName();
                            }
                        }
                        jsonObject.addProperty("liveCityName", livecity);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // 有默认报纸时，不提交家乡城市
                    if (!NewsApplication.existDefaultNewsId()) {
                        // getHomeTowncityDTO never returns null, so the city object is always
                        // present at this step.
                        jsonObject.addProperty("homeCityCode", getHomeTowncityDTO().getCode());
                    }
                    String colomns = client
                            .requestGzip(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.UserQuerySV.svc/"
                                            + "IUserQuery/"
                                            + "QueryUserInfo"
                                    ,
                                    jsonObject.toString());
                    // A null reply leaves the old profile in place. A parsed reply replaces it
                    // wholesale and is marked successful whatever its own fields say.
                    if (colomns != null) {
                        ReturnUserDTO userDTO = GsonUtil.parseMessage(
                                colomns, ReturnUserDTO.class);
                        returnUserDTO = userDTO;
                        returnUserDTO.setResult(true);
                        // 登录后且没有默认报纸时，更新本地数据
                        if (!NewsApplication.existDefaultNewsId()
                                && isLogined()) {
                            try {
                                // Server papers overwrite the local subscription list only when
                                // the server list is non-empty, so an account with none on the
                                // server keeps the device's list. The User is persisted in this
                                // branch either way.
                                if (!userDTO.getPaperInfoList()
                                        .getPaperInfoDTOs().isEmpty()) {
                                    setLocalNewsPaper(userDTO
                                            .getPaperInfoList()
                                            .getPaperInfoDTOs());
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            setUserPreferences(context);
                        }
                    }
                } catch (ContextDTO.UnInitiateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // Any NullPointerException here, including one from a reply that parses to
                    // null, resets the profile to a fresh empty DTO.
                    returnUserDTO = new ReturnUserDTO();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The callback is posted on every path out of the worker; it is skipped only when
                // context or runnable is null.
                if (context != null && runnable != null) {
                    context.runOnUiThread(runnable);
                }
            }
        };

        // Work runs on NewsApplication's shared pool, which throws RejectedExecutionException when
        // it refuses the task.
        try {
            NewsApplication.getmThreadPool().execute(thread);
        } catch (RejectedExecutionException e) {
            // When the pool refuses the task, the profile is reset and the callback is posted at
            // once, so the caller never waits for work that will not run.
            returnUserDTO = new ReturnUserDTO();
            if (context != null && runnable != null) {
                context.runOnUiThread(runnable);
            }
        }

    }

    /**
     * 修改用户信息
     *
     * @param context
     * @param userDTO
     * @param runnable
     */
    public void querySetData(final Activity context,
                             final ReturnUserDTO userDTO, final Runnable runnable) {
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    // Cleared first, so a failed request or a null reply reads as failure in the
                    // callback.
                    returnUserDTO.setResult(false);
                    JHHttpClient client = ContextDTO.getWebClient();
                    // The server expects the edited DTO wrapped under the key userInfoDTO.
                    HashMap<String, ReturnUserDTO> map = new HashMap<>();
                    map.put("userInfoDTO", userDTO);
                    String colomns = client
                            .request(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.UserManagerSV.svc/"
                                            + "IUserManager/"
                                            + "UpdateUserInfo",
                                    GsonUtil.format(map));
                    if (colomns != null) {
                        boolean result = GsonUtil.parseMessage(
                                colomns, boolean.class);
                        // The edited copy is merged into the live profile whenever a reply
                        // arrives, and result carries the server's boolean. Preferences are not
                        // written here.
                        returnUserDTO.copy(userDTO);
                        returnUserDTO.setResult(result);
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
            // A refused task sets User's own Result; returnUserDTO's flag keeps whatever value it
            // had before.
            setResult(false);
            if (context != null && runnable != null) {
                context.runOnUiThread(runnable);
            }
        }
    }

    /**
     * 修改用户兴趣标签
     *
     * @param context
     * @param tags
     * @param runnable
     */
    public void querySetHomeTag(final Activity context, final String tags,
                                final Runnable runnable) {
        // Edits go on a copy, so the live profile changes only when querySetData gets a reply. The
        // other querySet helpers follow the same copy, edit and send pattern.
        ReturnUserDTO userDTO = new ReturnUserDTO();
        userDTO.copy(returnUserDTO);
        userDTO.setMissHome(tags);
        querySetData(context, userDTO, runnable);
    }

    // 修改用户家乡
    public void querySetHomeTown(final Activity context, final CityDTO tags,
                                 final Runnable runnable) {
        // Copying and the home town name lookup run on ProvinceDBHelper's pool. querySetData then
        // schedules the request on NewsApplication's pool, so two tasks run before the callback.
        // The code is set before getHometownString is called.
        ProvinceDBHelper.getInstance().getmThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ReturnUserDTO userDTO = new ReturnUserDTO();
                userDTO.copy(returnUserDTO);
                userDTO.setHometownCode(tags.getCode());
                userDTO.setHometown(userDTO.getHometownString(context));
                querySetData(context, userDTO, runnable);
            }
        });
    }

    // 修改个性化签名
    public void querySetPersonalized(final Activity context,
                                     final String address, final Runnable runnable) {
        ReturnUserDTO userDTO = new ReturnUserDTO();
        userDTO.copy(returnUserDTO);
        userDTO.setPersonalized(address);
        querySetData(context, userDTO, runnable);
    }

    // 修改昵称
    public void querySetUserName(final Activity context, final String address,
                                 final Runnable runnable) {
        ReturnUserDTO userDTO = new ReturnUserDTO();
        userDTO.copy(returnUserDTO);
        userDTO.setUserName(address);
        querySetData(context, userDTO, runnable);
    }

    public void querySetUserSex(final Activity context, final String sex,
                                final Runnable runnable) {
        ReturnUserDTO userDTO = new ReturnUserDTO();
        userDTO.copy(returnUserDTO);
        userDTO.setSex(sex);
        querySetData(context, userDTO, runnable);
    }

    public void queryPostUserPhoto(final Activity context,
                                   final PostUserPhotoDTO postUserPhotoDTO, final Runnable runnable) {
        // Reset synchronously, so a callback that runs before the upload succeeds reads failure.
        Result = false;
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    // 设置请求超时时间为30秒
                    client.setReadTimeout(30 * 1000);
                    String colomns = client
                            .request(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.UserManagerSV.svc/"
                                            + "IUserManager/"
                                            + "SetUserPhoto",
                                    GsonUtil.format(postUserPhotoDTO));
                    String photo = GsonUtil.parseMessage(colomns,
                            String.class);
                    // Success depends only on a non-null photo string. The photo is stored on the
                    // profile and the whole User is persisted from this worker thread.
                    if (photo != null) {
                        Result = true;
                        getReturnUserDTO().setPhoto(photo);
                        setUserPreferences(context);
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
     * 设置用户当前城市
     *
     * @param context
     * @param address
     * @param runnable
     */
    public void querySetAddress(final Activity context, final String address,
                                final Runnable runnable) {
        // Only the profile's liveCity changes. queryData still prefers the location address over
        // this value when it builds its request.
        ReturnUserDTO userDTO = new ReturnUserDTO();
        userDTO.copy(returnUserDTO);
        userDTO.setLiveCity(address);
        querySetData(context, userDTO, runnable);
    }

    /**
     * 查询我的新闻收藏
     *
     * @param context
     * @param runnable
     */
    public void queryMyFavouriteNews(final Activity context,
                                     final Runnable runnable) {
        // 先清空已有的收藏
        getMyFavouriteNews().clear();
        // 处理刷新状态
        retrunFavoritesDTO.setResult(false);
        // Clearing and the false flag happen on the caller's thread before the worker starts, so
        // the UI sees an empty list with result false until the reply arrives. The worker always
        // fetches page 1 of Common.LIST_COUNT items, using Common.getUpdateDate as the time.
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    Date time = Common.getUpdateDate();
                    String colomns = client
                            .requestGzip(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.FavoritesQuerySV.svc/"
                                            + "IFavoritesQuery/"
                                            + "GetFavoritesInfo",
                                    GsonUtil
                                            .format(new QueryMoreNewsDTO(
                                                    null, time, Common.LIST_COUNT, 1)));
                    // A null reply makes favoritesDTO null; the inner catch then leaves the list
                    // empty and result false.
                    RetrunFavoritesDTO favoritesDTO = GsonUtil
                            .parseMessage(colomns, RetrunFavoritesDTO.class);
                    try {
                        // 抛出空指针异常
                        retrunFavoritesDTO.setResult(favoritesDTO
                                .isResult());
                        if (favoritesDTO.isResult()) {
                            retrunFavoritesDTO.setTotalCount(favoritesDTO
                                    .getTotalCount());
                            retrunFavoritesDTO.setTodayCount(favoritesDTO
                                    .getTodayCount());
                            // Contents are swapped inside the existing list object, so references
                            // obtained earlier from getMyFavouriteNews see the new items.
                            retrunFavoritesDTO.getNewsInfoDTOs().clear();
                            retrunFavoritesDTO
                                    .getNewsInfoDTOs()
                                    .addAll(favoritesDTO.getNewsInfoDTOs());
                            // The whole list now held is handed to NewsFavouriteDBHelper.
                            NewsFavouriteDBHelper.getInstance().add(
                                    retrunFavoritesDTO.getNewsInfoDTOs());
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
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
     * 我的新闻评论
     *
     * @param context
     * @param runnable
     */
    public void queryMyComments(final Activity context, final Runnable runnable) {
        // 先清空已有的评论
        getMyComments().clear();
        // Clears the comment list on the caller's thread, then fetches page 1 for returnUserDTO's
        // user id, using Common.getUpdateDate as the time.
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    Date time = Common.getUpdateDate();
                    String colomns = client
                            .requestGzip(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.CommentQuerySV.svc/"
                                            + "ICommentQuery/"
                                            + "QueryUserComments",
                                    GsonUtil
                                            .format(new QueryMyMoreCommentsDTO(
                                                    returnUserDTO.getUserId(),
                                                    time, Common.LIST_COUNT, 1)));
                    // This local shadows the field, so inside run the field is reached through
                    // getReturnCommentsDTO or User.this.
                    ReturnCommentsDTO returnCommentsDTO = GsonUtil.parseMessage(
                            colomns, ReturnCommentsDTO.class);
                    getReturnCommentsDTO().setResult(
                            returnCommentsDTO.isResult());
                    try {
                        User.this.returnCommentsDTO.setResult(returnCommentsDTO
                                .isResult());
                        // Only a successful reply replaces the count and the list; a failed reply
                        // leaves the list empty from the earlier clear.
                        if (returnCommentsDTO.isResult()) {
                            User.this.returnCommentsDTO.setCommentCount(returnCommentsDTO
                                    .getCommentCount());
                            if (returnCommentsDTO != null
                                    && returnCommentsDTO.getNewsInfoDTOs() != null) {
                                User.this.returnCommentsDTO.getNewsInfoDTOs().clear();
                                User.this.returnCommentsDTO.getNewsInfoDTOs().addAll(
                                        returnCommentsDTO.getNewsInfoDTOs());
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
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
     * 查询更多我的新闻收藏
     *
     * @param context
     * @param runnable
     */
    public void queryMoreMyFavouriteNews(final Activity context,
                                         final Runnable runnable) {

        // 处理刷新状态
        retrunFavoritesDTO.setResult(false);
        // Pages with the favourite date of the last loaded item as the cursor. For example, with
        // 20 items loaded the date at index 19 is sent. With none loaded, Common.getUpdateDate is
        // used.
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    Date time = Common.getUpdateDate();
                    if (retrunFavoritesDTO != null
                            && retrunFavoritesDTO.getNewsInfoDTOs() != null
                            && !retrunFavoritesDTO.getNewsInfoDTOs().isEmpty()) {
                        time = retrunFavoritesDTO.getNewsInfoDTOs()
                                .get(retrunFavoritesDTO.getNewsInfoDTOs()
                                        .size() - 1).getFavoriteDate();
                    }
                    // When the cursor is null no request is made, but the callback is still posted
                    // and result stays false.
                    if (time != null) {
                        String colomns = client
                                .requestGzip(
                                        "http://news.example/"
                                                + "Vendor.AMP.News.SV.FavoritesQuerySV.svc/"
                                                + "IFavoritesQuery/"
                                                + "GetFavoritesInfo",
                                        GsonUtil
                                                .format(new QueryMoreNewsDTO(
                                                        null, time, Common.LIST_COUNT, 1)));
                        RetrunFavoritesDTO favoritesDTO = GsonUtil
                                .parseMessage(colomns, RetrunFavoritesDTO.class);
                        try {
                            // 空指针异常，从服务器获取数据，可能是空，不能处理
                            if (favoritesDTO.isResult()) {
                                retrunFavoritesDTO
                                        .setTotalCount(favoritesDTO
                                                .getTotalCount());
                                retrunFavoritesDTO
                                        .setTodayCount(favoritesDTO
                                                .getTodayCount());

                                // New items are appended without removing duplicates. The whole
                                // list, old items included, is passed to NewsFavouriteDBHelper
                                // again.
                                retrunFavoritesDTO
                                        .getNewsInfoDTOs()
                                        .addAll(favoritesDTO
                                                .getNewsInfoDTOs());
                                NewsFavouriteDBHelper.getInstance().add(
                                        retrunFavoritesDTO.getNewsInfoDTOs());
                            }
                            // The flag is set after the list update, so it turns true only once
                            // the new items are in place.
                            retrunFavoritesDTO.setResult(favoritesDTO
                                    .isResult());

                        } catch (NullPointerException e) {
                            e.printStackTrace();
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
            setResult(false);
            if (context != null && runnable != null) {
                context.runOnUiThread(runnable);
            }
        }
    }

    /**
     * 查询更多我的评论新闻
     *
     * @param context
     * @param runnable
     */
    public void queryMoreMyComments(final Activity context,
                                    final Runnable runnable) {
        // Pages by the time of the last loaded comment. It falls back to Common.getUpdateDate when
        // the list is empty or that time is null, so the request is always sent.
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    Date time = Common.getUpdateDate();
                    // These checks run before the local of the same name is declared below, so
                    // here returnCommentsDTO still means the field.
                    if (returnCommentsDTO != null
                            && returnCommentsDTO.getNewsInfoDTOs() != null
                            && !returnCommentsDTO.getNewsInfoDTOs().isEmpty()) {
                        time = returnCommentsDTO.getNewsInfoDTOs()
                                .get(returnCommentsDTO.getNewsInfoDTOs().size() - 1)
                                .getCommentTime();
                    }
                    if (time == null) {
                        time = Common.getUpdateDate();
                    }
                    String colomns = client
                            .requestGzip(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.CommentQuerySV.svc/"
                                            + "ICommentQuery/"
                                            + "QueryUserComments",
                                    GsonUtil
                                            .format(new QueryMyMoreCommentsDTO(
                                                    returnUserDTO.getUserId(),
                                                    time, Common.LIST_COUNT, 1)));
                    ReturnCommentsDTO returnCommentsDTO = GsonUtil.parseMessage(
                            colomns, ReturnCommentsDTO.class);

                    try {
                        User.this.returnCommentsDTO.setResult(returnCommentsDTO
                                .isResult());
                        // Appends only when the reply succeeds and reports a positive comment
                        // count; with a count of zero the existing list and count are kept.
                        if (returnCommentsDTO.isResult()
                                && returnCommentsDTO.getCommentCount() > 0) {
                            User.this.returnCommentsDTO.setCommentCount(returnCommentsDTO
                                    .getCommentCount());
                            if (returnCommentsDTO != null
                                    && returnCommentsDTO.getNewsInfoDTOs() != null) {
                                User.this.returnCommentsDTO.getNewsInfoDTOs().addAll(
                                        returnCommentsDTO.getNewsInfoDTOs());
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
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
     * 清空评论信息
     *
     * @param context
     * @param runnable
     */
    public void queryClearComment(final Activity context,
                                  final Runnable runnable) {
        // Cleared before the request, so the callback sees false unless the server confirms the
        // deletion.
        returnCommentsDTO.setResult(false);
        Runnable thread = new Runnable() {

            @Override
            public void run() {
                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    String colomns = client
                            .request(
                                    "http://news.example/"
                                            + "Vendor.AMP.News.SV.CommentManagerSV.svc/"
                                            + "ICommentManager/"
                                            + "DeleteAllComments", "");
                    // The reply is parsed as Boolean. On true, the count is zeroed and the list is
                    // cleared in place, so earlier references see it empty.
                    returnCommentsDTO.setResult(GsonUtil.parseMessage(colomns,
                            Boolean.class));
                    if (returnCommentsDTO.isResult()) {
                        returnCommentsDTO.setCommentCount(0);
                        returnCommentsDTO.getNewsInfoDTOs().clear();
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
     * 统一订阅报纸的接口，重新排序后订阅报纸
     *
     * @param context
     * @param papers
     * @param runnable
     */
    public void querySetPaper(final Activity context,
                              final List<ReturnPaperDTO> papers, final Runnable runnable) {
        // A null or empty list is refused: Result is false, Error holds the message, and nothing
        // is saved or sent.
        if (papers == null || papers.isEmpty()) {
            Result = false;
            Error = "至少订阅1份报纸";
            if (context != null && runnable != null) {
                context.runOnUiThread(runnable);
            }
            return;
        }
        // Result is true at this point. For an anonymous user it stays true; for a logged-in user
        // it is reset below and decided by the server's reply.
        Result = true;
        // 不管用户是否登录成功，都要保存本地
        setLocalNewsPaper(papers);
        setUserPreferences(context);
        // 如果是登录状态
        if (isLogined()) {
            // For a logged-in user the upload runs on the pool, and updateLocalPaper sets Result
            // to the server's answer before the callback is posted.
            Result = false;
            Runnable thread = new Runnable() {

                @Override
                public void run() {
                    updateLocalPaper(papers);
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
        } else {
            // Anonymous users get success at once, because only the local copy is kept.
            Result = true;
            if (context != null && runnable != null) {
                context.runOnUiThread(runnable);
            }
        }

    }

    /**
     * Runs on the caller's thread, which is the pool worker from querySetPaper. Renumbers the
     * given list in place before sending: each paper's order becomes its index and only the first
     * is default. For example [A, B, C] gets orders 0, 1, 2 with A as default. These objects stay
     * changed even if the upload fails.
     */
    private void updateLocalPaper(List<ReturnPaperDTO> papers) {
        try {
            if (papers != null && papers.size() > 0) {
                JHHttpClient client = ContextDTO.getWebClient();
                // 重置排序和默认状态，第一份为默认报纸
                for (int i = 0; i < papers.size(); i++) {
                    papers.get(i).setOrder(i);
                    papers.get(i).setDefault(false);
                }
                papers.get(0).setDefault(true);
                Map<String, List<ReturnPaperDTO>> map = new HashMap<>();
                map.put("papers", papers);
                String colomns = client
                        .request(
                                "http://news.example/"
                                        + "Vendor.AMP.News.SV.PaperManagerSV.svc/"
                                        + "IPaperManager/"
                                        + "OrderPapers",
                                GsonUtil.format(map));
                // With no reply, Result keeps the false set by querySetPaper. Otherwise it becomes
                // the server's boolean, and only true mirrors the sent list into returnUserDTO's
                // paper list.
                if (colomns != null) {
                    Result = GsonUtil.parseMessage(colomns, boolean.class);
                    if (Result) {
                        try {
                            // A copy, since papers may be this very list (syncPaper passes it)
                            List<ReturnPaperDTO> sent = new ArrayList<>(papers);
                            returnUserDTO.getPaperInfoList().getPaperInfoDTOs()
                                    .clear();
                            returnUserDTO
                                    .getPaperInfoList()
                                    .getPaperInfoDTOs().addAll(sent);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 数据同步：登录后查询服务器上的用户信息，再把服务器与本地的订阅报纸合并后提交
     *
     * @param context
     * @param oldUser
     * @param runnable
     */
    public void querySyncData(final Activity context, final User oldUser, final Runnable runnable) {
        // Result is cleared first. When nobody is logged in nothing else happens and the callback
        // is never posted.
        Result = false;
        if (isLogined()) {
            // queryData posts this callback to the UI thread, so the city lookup, the preference
            // write and syncPaper below run there. With a null context queryData never posts it,
            // and the sync stops after the query.
            queryData(context, new Runnable() {

                @Override
                public void run() {
                    // 获取CityDTO
                    CityDTO cityDTO = ProvinceDBHelper.getInstance()
                            .getCityDTOByCityCode(getReturnUserDTO().getHometownCode());
                    // The home town city is replaced only when the server's code matches a city
                    // from ProvinceDBHelper; otherwise the previous city is kept.
                    if (cityDTO != null) {
                        setHomeTowncityDTO(cityDTO);
                        setUserPreferences(context);
                    }
                    syncPaper(context, oldUser, runnable);
                }
            });
        }

    }

    /**
     * Merges the server's papers with oldUser's local papers, keeping the first copy of each paper
     * id. Server papers come first, limited to the default paper when NewsApplication has a
     * default news id. oldUser's unseen papers follow, unfiltered. For example, with no default,
     * server [P1, P2, P1] and old [P2, P3] give [P1, P2, P3]; with default P2 they give [P2, P3].
     */
    private void syncPaper(final Activity context, final User oldUser, final Runnable runnable) {
        List<ReturnPaperDTO> paperToPost = new ArrayList<>();
        Set<String> sets = new HashSet<>();
        List<ReturnPaperDTO> papers;
        try {
            papers = returnUserDTO.getPaperInfoList().getPaperInfoDTOs();
            // A null server list ends the sync here, before preferences are written or the
            // callback is posted.
            if (papers == null) {
                return;
            }
            // 有默认报纸时只保留默认报纸，否则全部保留
            if (NewsApplication.existDefaultNewsId()) {
                for (ReturnPaperDTO paperDTO : papers) {
                    if (!sets.contains(paperDTO.getPaperId())
                            && paperDTO.getPaperId().equals(NewsApplication.getDefaultNewsId())) {
                        sets.add(paperDTO.getPaperId());
                        paperToPost.add(paperDTO);
                    }
                }
            } else {
                for (ReturnPaperDTO paperDTO : papers) {
                    if (!sets.contains(paperDTO.getPaperId())) {
                        sets.add(paperDTO.getPaperId());
                        paperToPost.add(paperDTO);
                    }
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException while reading the server papers keeps whatever was collected
            // so far, and the merge continues with oldUser's papers.
            e.printStackTrace();
        }
        papers = oldUser.getPaperInfoDTOs();
        if (papers != null) {
            for (ReturnPaperDTO paperDTO : papers) {
                if (!sets.contains(paperDTO.getPaperId())) {
                    sets.add(paperDTO.getPaperId());
                    paperToPost.add(paperDTO);
                }
            }
        }
        if (paperToPost != null && !paperToPost.isEmpty()) {
            // The merged list object itself goes into returnUserDTO's paper info, while the local
            // subscription list gets a copy of its contents.
            getReturnUserDTO().getPaperInfoList().setPaperInfoDTOs(paperToPost);
            setLocalNewsPaper(paperToPost);
        }
        setUserPreferences(context);
        // Result reflects queryData's outcome. The callback is posted before the upload below,
        // which later overwrites Result through querySetPaper and posts no callback of its own.
        Result = returnUserDTO.isResult();
        if (context != null && runnable != null) {
            context.runOnUiThread(runnable);
        }
        if ((paperToPost != null && !paperToPost.isEmpty())) {
            // 更新到后台
            querySetPaper(context, paperToPost, null);
        }
    }


    public ProvinceDTO getHomeTownprovinceDTO() {
        return homeTownprovinceDTO;
    }

    public void setHomeTownprovinceDTO(ProvinceDTO homeTownprovinceDTO) {
        this.homeTownprovinceDTO = homeTownprovinceDTO;
    }

    /**
     * Never returns null: a missing city falls back to the default city, which is then kept in the
     * field.
     */
    public CityDTO getHomeTowncityDTO() {
        if (homeTowncityDTO == null) {
            homeTowncityDTO = CityDTO.getDefaultCityDTO();
        }
        return homeTowncityDTO;
    }

    public void setHomeTowncityDTO(CityDTO homeTowncityDTO) {
        this.homeTowncityDTO = homeTowncityDTO;
    }

    /**
     * Appends without checking whether the paper is already present, so duplicates are possible.
     */
    public void addLocalNewsPaper(ReturnPaperDTO paperDTO) {
        PaperInfoDTOs.add(paperDTO);
    }

    /**
     * Replaces the contents in place rather than reassigning, so list objects already handed out
     * by getPapers and getPaperInfoDTOs see the change.
     */
    public void setLocalNewsPaper(List<ReturnPaperDTO> paperDTO) {
        if (PaperInfoDTOs == null) {
            PaperInfoDTOs = new ArrayList<>();
        }
        PaperInfoDTOs.clear();
        PaperInfoDTOs.addAll(paperDTO);
    }

    /**
     * 是否已经登陆
     *
     * @return 是否已经登陆
     */
    public static boolean isLogined() {
        // A NullPointerException from the login service is treated as not logged in.
        boolean userLogin = false;
        try {
            userLogin = ILoginService.getIntance().isUserLogin();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return userLogin;
    }

    /**
     * 退出登陆
     *
     * @param context
     * @param runnable
     */
    public void logout(final Activity context, final Runnable runnable) {
        // Does nothing, and never posts the callback, when no user is logged in. Otherwise it logs
        // out the account from SharedPreferencesUtil on the pool and then sets Result to true
        // without checking the outcome.
        if (User.isLogined()) {
            try {
                Runnable thread = new Runnable() {
                    @Override
                    public void run() {
                        ILoginService.getIntance().logout(
                                SharedPreferencesUtil.getInstance().getAccount());
                        setResult(true);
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
            } catch (NullPointerException e) {
                // Only a NullPointerException before or during submission lands here; it records
                // failure without posting the callback.
                setResult(false);

            }
        }
    }

    /**
     * 登陆用户
     *
     * @param context
     */
    public static void login(Activity context) {
        // The outcome returns to the Activity's onActivityResult together with REQUEST_CODE_LOGIN.
        Intent logintent = new Intent(context,
                LoginActivity.class);
        context.startActivityForResult(logintent, REQUEST_CODE_LOGIN);
    }

    /**
     * 账号管理
     *
     * @param context
     */
    public static void accountManage(Activity context) {
        Intent logintent = new Intent(context,
                AccountSafeActivity.class);
        context.startActivity(logintent);
    }

    /**
     * Returns the field itself, which may be null, unlike getPapers.
     */
    public List<ReturnPaperDTO> getPaperInfoDTOs() {
        return PaperInfoDTOs;
    }

    public void setPaperInfoDTOs(List<ReturnPaperDTO> paperInfoDTOs) {
        // Replaces the list object, so references from earlier getPapers calls no longer see later
        // changes.
        PaperInfoDTOs = paperInfoDTOs;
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

    /**
     * Unlike isLogined this catches nothing, and its callers getUserPreferences and
     * setUserPreferences catch only NullPointerException.
     */
    public static String getUserPreferenceId() {
        boolean isLogined = ILoginService.getIntance().isUserLogin();
        if (isLogined) {
            return ILoginService.getIntance().getLoginUserId();
        } else {
            return "";
        }

    }
    public void setError(String error) {
        Error = error;
    }

    public void setRetrunFavoritesDTO(RetrunFavoritesDTO retrunFavoritesDTO) {
        this.retrunFavoritesDTO = retrunFavoritesDTO;
    }

    public void setReturnUserDTO(ReturnUserDTO returnUserDTO) {
        this.returnUserDTO = returnUserDTO;
    }
}
