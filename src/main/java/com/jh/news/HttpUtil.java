/*
 * Declares the server endpoints as string constants; apart from URL_BASE and the share endpoint,
 * each is built by appending a service path to URL_BASE, and URL_IMAGE_BASE is URL_BASE itself.
 * The doc comments record each call's parameters and whether it returns data. URL_NEWS_BROWSER
 * ends with an id query parameter and is completed by appending a news id, while
 * POST_PHOTO_READ_TIME is the one numeric setting. No method here sends a request.
 */
package com.jh.news;

/**
 * Every field is a static final String built from literals and other constants, so each is a
 * compile-time constant that javac copies into the classes that use it; after changing URL_BASE or
 * a path, those classes must be recompiled too or they keep the old text. URL_QUERY_PARTS and
 * URL_QUERY_NEWS share the QueryParts method name under different services.
 */
public class HttpUtil
{
    /* BEGIN CONNECTION MODE */
    
    public final static String URL_BASE = "http://paper-service.example";
    
    /* END CONNECTION MODE */
    
    /** 初始化时获取的信息（acquired first）：网上报纸和地市编码 数组 */
    public final static String URL_QUERY_ALL_PAPERS = URL_BASE + "/Jinher.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryAllPaperInfos";
    
    /** 省市 数组 */
    public final static String URL_PROVINCE_CITY = URL_BASE + "/Jinher.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryDemonstratePapers";
    
    /** 指定省编码或地市名称的网上报纸，返回数组 */
    public final static String URL_QUERY_PAPER_BY_CITY = URL_BASE + "/Jinher.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryPaperByCity";
    
    /** 查询报纸：可传参数key，返回值对象 */
    public final static String URL_QUERY_PAPER_BY_KEY = URL_BASE + "/Jinher.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/SearchPapers";
    
    /** 申请报名单位信息：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_NEWS_APPLY_COMPANY_INFO = URL_BASE + "/Jinher.AMP.News.SV.EnterpriseManagerSV.svc/Enterprise/ApplyPapaer";
    
    /** 报纸的目录/版块：报纸列表内的报纸。传参数Papered，返回值数组 */
    public final static String URL_QUERY_PARTS = URL_BASE + "/Jinher.AMP.News.SV.PartQuerySV.svc/IPartQuery/QueryParts";

    /** 查询某张报纸下的新闻：传参PaperId，N。返回值数组 */
    public final static String URL_QUERY_NEWS = URL_BASE + "/Jinher.AMP.News.SV.NewsQuerySV.svc/INewsQuery/QueryParts";
    
    /** 提交评论：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_POST_COMMENTS = URL_BASE + "/Jinher.AMP.News.SV.CommentManagerSV.svc/ICommentManager/SendComment";
    
    /** 更新新闻点赞数：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_PRAISE = URL_BASE + "/Jinher.AMP.News.SV.NewsManagerSV.svc/INewsManager/UpdateNewsPraises";
    
    /** 返回某条新闻下的评论：传参NewsId，返回值 数组  */
    public final static String URL_QUERY_NEWS_COMMENTS = URL_BASE + "/Jinher.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryNewsComments";
    
    /** 删除指定的评论：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_DELETE_COMMENTS = URL_BASE + "/Jinher.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteComment";
    
    /** 清空评论：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_CLEAR_COMMENTS = URL_BASE + "/Jinher.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteAllComments";
    
    /** 加入收藏：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_ADD_TO_FAVOURITE = URL_BASE + "/Jinher.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/AddFavorite";
    
    /** 返回用户收藏新闻集合:可传参UserId,返回值是数组 */
    public final static String URL_QUERY_MY_FAVOURITES = URL_BASE + "/Jinher.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/GetFavoritesInfo";
    
    /** 清空某一用户收藏:不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_REMOVE_FAVOURITE = URL_BASE + "/Jinher.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/RemoveFavorite";
    
    /** 返回某个用户的评论：传参UserId，返回值 数组 */
    public final static String URL_QUERY_MY_COMMENTS = URL_BASE + "/Jinher.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryUserComments";
    
    /** 退阅/订阅报纸：参数是String，报纸id ，不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_MANAGE_PAPER_ORDER = URL_BASE + "/Jinher.AMP.News.SV.PaperManagerSV.svc/IPaperManager/OrderPapers";

    /** 退阅/订阅报纸：参数是String，报纸id ，不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_SUBSCRIPTE_PAPER = URL_BASE + "/Jinher.AMP.News.SV.PaperManagerSV.svc/IPaperManager/SubscriptionPaper";
    
    /** 更新当前登入用户信息：不需要返回值，无法反馈，调用是否成功 */
    public final static String URL_UPDATE_USER_INFO = URL_BASE + "/Jinher.AMP.News.SV.UserManagerSV.svc/IUserManager/UpdateUserInfo";
    
    /** 查询当前登入用户基础信息 */
    public final static String URL_QUERY_USER_INFO = URL_BASE + "/Jinher.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryUserInfo";
    
    /** 查询指定用户基础信息：参数userId。返回值 单个用户 */
    public final static String URL_QUERY_USER_INFO_BY_ID = URL_BASE + "/Jinher.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryUserById";
    
    /** 保存修改过的用户头像，上传的资料 */
    public final static String URL_IMAGE_BASE = URL_BASE;
    
    /**
     * Uses the same user manager service path as URL_UPDATE_USER_INFO but ends in SetUserPhoto; it
     * has no doc comment of its own.
     */
    public final static String URL_MANAGE_POST_USER_PHOTO = URL_BASE + "/Jinher.AMP.News.SV.UserManagerSV.svc/IUserManager/SetUserPhoto";
    
    /** 分享：生成短链接 */
    public final static String URL_NEWS_SHARE = "http://link-service.example/Jinher.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl";
    
    /** 新闻点击列表：查询所有新闻热点：传参PageIndex,PageSize,返回值数组 */
    public final static String URL_QUERY_HOT_SPOT_NEWS = URL_BASE + "/Jinher.AMP.News.SV.NewsQuerySV.svc/INewsQuery/GetHotspotNews";
    
    /** 查询所有新闻：传参PageIndex，PageSize，返回值对象 */
    public final static String URL_SEARCH_NEWS = URL_BASE + "/Jinher.AMP.News.SV.NewsQuerySV.svc/INewsQuery/SearchNewsInfos";
    
    /** 后台响应地址 */
    public final static String URL_NEWS_BROWSER = URL_BASE + "/newsbrowse/getnews?id=";/* + {newsId} */
    
    /**
     * 30 * 1000 evaluates to 30000, the same figure as Common.CONNECION_TIMEOUT; as a compile-time
     * constant it is inlined wherever it is read.
     */
    public static final int POST_PHOTO_READ_TIME = 30 * 1000;

}
