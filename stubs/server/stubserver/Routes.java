/*
 * Stand-in for the app's backend, used by the tests and by the start command. Not production code.
 *
 * Routing and every endpoint the app calls, answered from the
 * in-memory Store. Handlers run while holding the Store's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.Store.Account;
import stubserver.Store.Comment;
import stubserver.Store.News;
import stubserver.Store.Packet;
import stubserver.Store.Paper;
import stubserver.Store.Part;
import stubserver.Store.Upload;
import stubserver.Store.User;
import stubserver.Store.Weather;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Routes {
    interface Handler {
        Object handle(Store s, Req r);
    }

    /** Route keys (lower case): service name without prefix + following segments. */
    private static final Map<String, Handler> API = new HashMap<>();

    private static void on(Handler h, String... keys) {
        for (String k : keys) API.put(k.toLowerCase(Locale.ROOT), h);
    }

    private Routes() {
    }

    static {
        // 4.1 papers
        on(Routes::allPapers, "PaperQuerySV/IPaperQuery/QueryAllPaperInfos");
        on(Routes::papersByCity, "PaperQuerySV/IPaperQuery/QueryPaperByCity");
        on(Routes::searchPapers, "PaperQuerySV/IPaperQuery/SearchPapers");
        on(Routes::demonstratePapers, "PaperQuerySV/IPaperQuery/QueryDemonstratePapers");
        on(Routes::orderPapers, "PaperManagerSV/IPaperManager/OrderPapers");
        on(Routes::subscribePaper, "PaperManagerSV/IPaperManager/SubscriptionPaper");
        // 4.2 parts, news
        on(Routes::paperParts, "PartQuerySV/IPartQuery/QueryParts");
        on(Routes::partNews, "NewsQuerySV/INewsQuery/QueryParts");
        on(Routes::searchNews, "NewsQuerySV/INewsQuery/SearchNewsInfos");
        on(Routes::hotspotNews, "NewsQuerySV/INewsQuery/GetHotspotNews");
        on(Routes::praiseNews, "NewsManagerSV/INewsManager/UpdateNewsPraises");
        // 4.3 comments
        on(Routes::sendComment, "CommentManagerSV/ICommentManager/SendComment");
        on(Routes::newsComments, "CommentQuerySV/ICommentQuery/QueryNewsComments");
        on(Routes::userComments, "CommentQuerySV/ICommentQuery/QueryUserComments");
        on(Routes::deleteComment, "CommentManagerSV/ICommentManager/DeleteComment");
        on(Routes::deleteAllComments, "CommentManagerSV/ICommentManager/DeleteAllComments");
        // 4.4 favourites
        on(Routes::addFavorite, "FavoritesManagerSV/IFavoritesManager/AddFavorite");
        on(Routes::removeFavorite, "FavoritesManagerSV/IFavoritesManager/RemoveFavorite");
        on(Routes::favorites, "FavoritesQuerySV/IFavoritesQuery/GetFavoritesInfo");
        // 4.5 users
        on(Routes::userInfo, "UserQuerySV/IUserQuery/QueryUserInfo");
        on(Routes::userById, "UserQuerySV/IUserQuery/QueryUserById");
        on(Routes::updateUser, "UserManagerSV/IUserManager/UpdateUserInfo");
        on(Routes::userPhoto, "UserManagerSV/IUserManager/SetUserPhoto");
        // 4.6 short URL, apply
        on(Routes::shortUrl, "ShortUrlManageSV/GenShortUrl");
        on(Routes::applyPaper, "EnterpriseManagerSV/Enterprise/ApplyPapaer");
        // 4.7 login service
        on(Routes::login, "UserSV/Login");
        on(Routes::anonymousRegister, "UserSV/AnonymousRegister");
        on(Routes::changePwd, "UserSV/ChangePwd");
        on(Routes::logoff, "UserSV/Logoff");
        on((s, r) -> s.smsCenter, "UserSV/GetRegSMSCode", "UserSV/GetChangePwdSMSCode");
        on(Routes::bindApp, "UserAppBP/UserBindApp");
        // 4.8 app centre
        on(Routes::recommendApps, "AppManager/GetRecommendAppsByHostType", "AppManagerBP/GetRecommendAppsByHostType");
        on(Routes::searchApps, "AppManager/GetSearchAppsByHostType", "AppManagerBP/GetSearchAppsByHostType");
        on(Routes::appDetail, "AppManagerBP/GetAppPackageDetail");
        on(Routes::appComments, "AppManagerBP/GetAppPackageComment");
        on(Routes::commentApp, "AppManagerBP/CommentAppPackage");
        on(Routes::praiseApp, "AppManagerBP/PraiseApp");
        // 4.9 about
        on(Routes::checkUpdate, "AppManagerBP/CheckUpdateApp");
        on(Routes::feedback, "AppFeedbackSV/SubmitAppFeekback");
        on((s, r) -> s.share.deepCopy(), "AppManagerBP/GetShareContentInfos");
        on(Routes::balance, "AccountSV/GetBalanceByOwnerId");
        // 4.10 usage collection
        on((s, r) -> collect(s, r, "BehaviourLoations", "BehaviourLocationDTO", "location"), "BehaviourManagerSV/RecordUserLocation");
        on((s, r) -> collect(s, r, "BehaviourSessions", "BehaviourSessionDTO", "session"), "BehaviourManagerSV/RecordUserLogin");
        on((s, r) -> collect(s, r, "BehaviourOperates", "BehaviourOperateDTO", "operation"), "BehaviourManagerSV/RecordUserBehaviour");
        // 4.11 upload; 5 validity check
        on(Routes::upload, "FileSV/UploadFile");
        on(Routes::validate, "AppManagerSV/IsAppPackageValidate");
    }

    // ================================================================ routing

    static Resp route(Store s, Req r) {
        List<String> seg = new ArrayList<>();
        for (String x : r.path.split("/")) if (!x.isEmpty()) seg.add(x);
        for (int i = 0; i < seg.size(); i++) {
            String svc = seg.get(i);
            if (!svc.toLowerCase(Locale.ROOT).endsWith(".svc")) continue;
            svc = svc.substring(0, svc.length() - 4);
            StringBuilder key = new StringBuilder(svc.substring(svc.lastIndexOf('.') + 1));
            for (String rest : seg.subList(i + 1, seg.size())) key.append('/').append(rest);
            Handler h = API.get(key.toString().toLowerCase(Locale.ROOT));
            return h == null ? Resp.notFound() : call(s, r, h);
        }
        int n = seg.size();
        String tail = n >= 2 ? (seg.get(n - 2) + "/" + seg.get(n - 1)).toLowerCase(Locale.ROOT) : "";
        switch (tail) {
            case "newsbrowse/getnews":
                synchronized (s) {
                    return article(s, r);
                }
            case "filemanage/getfile": {
                String key = r.param("fileURL");
                byte[] b = key == null ? null : s.file(key);
                return b == null ? Resp.notFound() : new Resp(200, Served.type(key), b);
            }
            case "push/getpacket":
                return call(s, r, Routes::getPacket);
            case "push/queue":
                return call(s, r, Routes::queue);
            default:
        }
        if (n == 2 && seg.get(0).equals("s")) {
            String target;
            synchronized (s) {
                target = s.shortUrls.get(seg.get(1));
            }
            return target == null ? Resp.notFound() : Resp.redirect(target);
        }
        return Served.serve(s, "/" + String.join("/", seg));
    }

    private static Resp call(Store s, Req r, Handler h) {
        r.json(); // an undecodable body is a 400 before anything changes
        Object out;
        synchronized (s) {
            out = h.handle(s, r);
        }
        if (out instanceof Resp) return (Resp) out;
        if (out == null || out instanceof JsonElement) return Resp.json((JsonElement) out);
        return Resp.json(StubServer.lit(out));
    }

    // ================================================================ JSON shapes (section 3)

    static JsonObject paperJson(Paper p, boolean isDefault, int order) {
        JsonObject o = new JsonObject();
        Json.put(o, "PaperId", p.id);
        Json.put(o, "PaperName", p.name);
        Json.put(o, "Logo", p.logo);
        Json.put(o, "IsDefault", isDefault);
        Json.put(o, "Order", order);
        Json.put(o, "CityNo", p.cityNo);
        Json.put(o, "CityName", p.cityName);
        Json.put(o, "ProvinceNo", p.provinceNo);
        Json.put(o, "ProvinceName", p.provinceName);
        return o;
    }

    static JsonObject paperList(List<Paper> papers, boolean firstIsDefault) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < papers.size(); i++) a.add(paperJson(papers.get(i), firstIsDefault && i == 0, i));
        JsonObject o = new JsonObject();
        Json.put(o, "Result", true);
        Json.put(o, "Count", papers.size());
        o.add("PaperInfoDTOs", a);
        return o;
    }

    static JsonObject newsJson(Store s, News n) {
        JsonObject o = new JsonObject();
        Json.put(o, "NewsId", n.id);
        Json.put(o, "Title", n.title);
        Json.put(o, "Content", n.content);
        Json.put(o, "NewsPhoto", n.photo);
        Json.put(o, "PaperName", n.paperName);
        Json.put(o, "CommentCount", s.commentCount(n.id));
        Json.put(o, "ForwardsCount", 0);
        Json.put(o, "PraisesCount", n.praises);
        Json.put(o, "ViewCount", n.views);
        Json.put(o, "FavoriteCount", s.favoriteCount(n.id));
        Json.put(o, "CreatedDate", Json.date(n.created));
        return o;
    }

    static JsonObject commentJson(Store s, Comment c) {
        News n = s.news.get(c.newsId);
        User u = s.users.get(c.userId);
        JsonObject o = new JsonObject();
        Json.put(o, "CommentId", c.id);
        Json.put(o, "NewsId", c.newsId);
        Json.put(o, "NewsTitle", n == null ? null : n.title);
        Json.put(o, "Content", c.content);
        Json.put(o, "UserId", c.userId);
        Json.put(o, "UserName", u == null ? null : u.userName);
        Json.put(o, "UserPhoto", u == null ? null : u.photo);
        Json.put(o, "CommentTime", Json.date(c.time));
        Json.put(o, "PraisesCount", c.praises);
        Json.put(o, "GeographicInformation", c.geo);
        return o;
    }

    static JsonObject userJson(Store s, User u, boolean result, List<Weather> weather) {
        JsonObject o = new JsonObject();
        if (u != null) {
            Json.put(o, "UserId", u.id);
            Json.put(o, "UserName", u.userName);
            Json.put(o, "Photo", u.photo);
            Json.put(o, "Sex", u.sex == null ? "0" : u.sex);
            Json.put(o, "HometownCode", u.hometownCode);
            Json.put(o, "Hometown", u.hometown);
            Json.put(o, "LiveCity", u.liveCity);
            Json.put(o, "MissHome", u.missHome);
            Json.put(o, "Personalized", u.personalized);
            Json.put(o, "PhoneNumber", u.phone);
        }
        Json.put(o, "MissHomeList", s.missHomeList);
        if (weather != null) {
            JsonArray w = new JsonArray();
            for (Weather x : weather) {
                JsonObject wo = new JsonObject();
                Json.put(wo, "City", x.city);
                Json.put(wo, "Conditions", x.conditions);
                Json.put(wo, "MinTemperature", x.min);
                Json.put(wo, "MaxTemperature", x.max);
                w.add(wo);
            }
            o.add("WeatherInfo", w);
        }
        List<Paper> subs = new ArrayList<>();
        if (u != null) for (String id : u.subscriptions) if (s.papers.containsKey(id)) subs.add(s.papers.get(id));
        o.add("PaperInfoList", paperList(subs, true));
        Json.put(o, "Result", result);
        return o;
    }

    private static JsonObject newsList(Store s, boolean ok, String error, int total, List<News> page) {
        JsonObject o = new JsonObject();
        Json.put(o, "Result", ok);
        Json.put(o, "Error", error);
        Json.put(o, "NewsCount", total);
        JsonArray a = new JsonArray();
        for (News n : page) a.add(newsJson(s, n));
        o.add("NewsInfoDTOs", a);
        return o;
    }

    private static JsonObject commentList(Store s, boolean ok, String error, List<Comment> all, JsonObject body) {
        JsonObject o = new JsonObject();
        Json.put(o, "Result", ok);
        Json.put(o, "Error", error);
        Json.put(o, "CommentCount", all.size());
        JsonArray a = new JsonArray();
        for (Comment c : Json.page(all, c -> c.time, body)) a.add(commentJson(s, c));
        o.add("NewsInfoDTOs", a);
        return o;
    }

    private static User me(Store s, Req r) {
        return s.user(r.userId, true);
    }

    // ================================================================ 4.1 papers

    private static Object allPapers(Store s, Req r) {
        return paperList(new ArrayList<>(s.papers.values()), false);
    }

    private static Object papersByCity(Store s, Req r) {
        String city = Json.str(r.json(), "cityId");
        List<Paper> out = new ArrayList<>();
        for (Paper p : s.papers.values()) if (p.cityNo.equals(city)) out.add(p);
        return paperList(out, false);
    }

    private static Object searchPapers(Store s, Req r) {
        String key = Json.str(r.json(), "keyword");
        List<Paper> out = new ArrayList<>();
        if (!Json.blank(key)) for (Paper p : s.papers.values()) if (p.name.contains(key.trim())) out.add(p);
        return paperList(out, false);
    }

    private static Object demonstratePapers(Store s, Req r) {
        Set<String> provinces = new LinkedHashSet<>(), cities = new LinkedHashSet<>();
        for (Paper p : s.papers.values()) {
            provinces.add(p.provinceNo);
            cities.add(p.cityNo);
        }
        JsonObject o = new JsonObject();
        JsonArray pa = new JsonArray(), ca = new JsonArray();
        for (String p : provinces) pa.add(Json.put(new JsonObject(), "ProvinceCode", p));
        for (String c : cities) ca.add(Json.put(new JsonObject(), "CityCode", c));
        o.add("Provinces", pa);
        o.add("Citys", ca);
        return o;
    }

    private static Object orderPapers(Store s, Req r) {
        User u = me(s, r);
        JsonArray papers = Json.arr(r.json(), "papers");
        if (u == null || papers == null) return false;
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : papers) {
            String id = e.isJsonObject() ? Json.str(e.getAsJsonObject(), "PaperId") : null;
            if (id != null && s.papers.containsKey(id)) ids.add(id);
        }
        if (ids.isEmpty()) return false;
        u.subscriptions.clear();
        u.subscriptions.addAll(ids);
        return true;
    }

    private static Object subscribePaper(Store s, Req r) {
        User u = me(s, r);
        String id = Json.str(r.json(), "paperId");
        if (u == null || id == null || !s.papers.containsKey(id)) return false;
        if (!u.subscriptions.contains(id)) u.subscriptions.add(id);
        return true;
    }

    // ================================================================ 4.2 parts, news, article

    private static List<News> liveNewsOf(Part part) {
        List<News> out = new ArrayList<>();
        for (News n : part.news) if (!n.deleted) out.add(n);
        out.sort((a, b) -> Long.compare(b.created, a.created));
        return out;
    }

    private static Object paperParts(Store s, Req r) {
        Paper p = s.papers.get(Json.str(r.json(), "paperId"));
        JsonObject o = new JsonObject();
        Json.put(o, "Result", p != null);
        Json.put(o, "HotSpotName", s.hotSpotName);
        JsonArray hot = new JsonArray(), partList = new JsonArray();
        if (p != null) {
            List<News> hs = new ArrayList<>();
            for (String id : p.hotSpots) if (s.liveNews(id) != null) hs.add(s.liveNews(id));
            hs.sort((a, b) -> Long.compare(b.created, a.created));
            for (News n : hs.subList(0, Math.min(10, hs.size()))) {
                JsonObject h = new JsonObject();
                Json.put(h, "NewsId", n.id);
                Json.put(h, "NewsTitle", n.title);
                Json.put(h, "HotSpotPhoto", n.photo);
                hot.add(h);
            }
            for (Part part : p.parts) {
                if (part.deleted) continue;
                JsonObject po = new JsonObject();
                Json.put(po, "PartId", part.id);
                Json.put(po, "PartName", part.name);
                Json.put(po, "Logo", part.logo);
                JsonArray dn = new JsonArray();
                List<News> live = liveNewsOf(part);
                for (News n : live.subList(0, Math.min(2, live.size()))) {
                    JsonObject d = new JsonObject();
                    Json.put(d, "NewsId", n.id);
                    Json.put(d, "NewsTitle", n.title);
                    dn.add(d);
                }
                po.add("DefaultNews", dn);
                partList.add(po);
            }
        }
        o.add("HotSpot", hot);
        o.add("PartList", partList);
        return o;
    }

    private static Object partNews(Store s, Req r) {
        Part part = s.livePart(Json.str(r.json(), "partId"));
        if (part == null) return newsList(s, false, Store.PART_DELETED, 0, List.of());
        List<News> all = liveNewsOf(part);
        return newsList(s, true, null, all.size(), Json.page(all, n -> n.created, r.json()));
    }

    private static Object searchNews(Store s, Req r) {
        JsonObject b = r.json();
        String key = Json.str(b, "keyword");
        List<News> hits = new ArrayList<>();
        if (!Json.blank(key)) {
            for (News n : s.news.values())
                if (!n.deleted && s.livePart(n.partId) != null && (n.title.contains(key.trim()) || n.content.contains(key.trim())))
                    hits.add(n);
        }
        hits.sort((a, c) -> Long.compare(c.created, a.created));
        long index = Json.num(b, "PageIndex", Json.num(b, "PageNumber", 1));
        return newsList(s, true, null, hits.size(), Json.pageByIndex(hits, index, Json.num(b, "PageSize", 20)));
    }

    /** Never called by the app (only HttpUtil names it); answers the hot spots of every paper. */
    private static Object hotspotNews(Store s, Req r) {
        List<News> hs = new ArrayList<>();
        for (Paper p : s.papers.values()) for (String id : p.hotSpots) if (s.liveNews(id) != null) hs.add(s.liveNews(id));
        hs.sort((a, b) -> Long.compare(b.created, a.created));
        return newsList(s, true, null, hs.size(), hs);
    }

    private static Object praiseNews(Store s, Req r) {
        News n = s.liveNews(Json.str(r.json(), "newsId"));
        if (n == null) return false;
        n.praises++;
        return true;
    }

    private static Resp article(Store s, Req r) {
        News n = s.liveNews(r.param("id"));
        if (n == null) return Resp.notFound();
        if ("1".equals(r.param("addCount"))) n.views++;
        boolean images = !"0".equals(r.param("needImage"));
        String when = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(Json.CHINA).format(Instant.ofEpochMilli(n.created));
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(n.title)).append("</title></head><body><h1>").append(esc(n.title))
                .append("</h1><p class=\"meta\">").append(esc(n.paperName)).append(' ').append(when).append("</p>");
        if (images && n.photo != null) h.append("<p><img src=\"http://media.example").append(n.photo).append("\"/></p>");
        for (String para : n.content.split("\n")) h.append("<p>").append(esc(para)).append("</p>");
        h.append("</body></html>");
        return Resp.text(200, "text/html; charset=utf-8", h.toString());
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ================================================================ 4.3 comments

    private static Object sendComment(Store s, Req r) {
        JsonObject b = r.json();
        User u = me(s, r);
        if (u == null) return Json.put(new JsonObject(), "Result", false);
        News n = s.liveNews(Json.str(b, "newId"));
        if (n == null) return Json.put(Json.put(new JsonObject(), "CommentId", Store.NO_ID), "Result", false);
        Comment c = new Comment();
        c.id = Store.guid();
        c.newsId = n.id;
        c.userId = u.id;
        String content = Json.str(b, "content");
        c.content = content == null ? "" : content;
        c.geo = Json.str(b, "geographicInfo");
        c.time = s.stamp();
        s.comments.add(c);
        return Json.put(commentJson(s, c), "Result", true);
    }

    private static Object newsComments(Store s, Req r) {
        News n = s.liveNews(Json.str(r.json(), "newsId"));
        if (n == null) return commentList(s, false, Store.NEWS_DELETED, List.of(), r.json());
        List<Comment> all = new ArrayList<>();
        for (Comment c : s.comments) if (c.newsId.equals(n.id)) all.add(c);
        return commentList(s, true, null, all, r.json());
    }

    private static Object userComments(Store s, Req r) {
        String uid = Json.str(r.json(), "userId");
        if (Json.blank(uid)) uid = r.userId;
        if (uid == null) return commentList(s, false, null, List.of(), r.json());
        s.user(r.userId, true);
        List<Comment> all = new ArrayList<>();
        for (Comment c : s.comments) if (c.userId.equals(uid)) all.add(c);
        return commentList(s, true, null, all, r.json());
    }

    private static Object deleteComment(Store s, Req r) {
        User u = me(s, r);
        String id = Json.str(r.json(), "commentId");
        return u != null && s.comments.removeIf(c -> c.id.equals(id) && c.userId.equals(u.id));
    }

    private static Object deleteAllComments(Store s, Req r) {
        User u = me(s, r);
        if (u == null) return false;
        s.comments.removeIf(c -> c.userId.equals(u.id));
        return true;
    }

    // ================================================================ 4.4 favourites

    private static Object addFavorite(Store s, Req r) {
        User u = me(s, r);
        News n = s.liveNews(Json.str(r.json(), "newsId"));
        if (u == null || n == null) return false;
        if (!u.favorites.containsKey(n.id)) u.favorites.put(n.id, s.stamp());
        return true;
    }

    private static Object removeFavorite(Store s, Req r) {
        User u = me(s, r);
        String id = Json.str(r.json(), "newsId");
        return u != null && id != null && u.favorites.remove(id) != null;
    }

    private static Object favorites(Store s, Req r) {
        User u = me(s, r);
        JsonObject o = new JsonObject();
        List<Map.Entry<String, Long>> all = new ArrayList<>();
        if (u != null)
            for (Map.Entry<String, Long> e : u.favorites.entrySet()) if (s.liveNews(e.getKey()) != null) all.add(e);
        int today = 0;
        for (Map.Entry<String, Long> e : all) if (Json.isToday(e.getValue())) today++;
        Json.put(o, "Result", u != null);
        Json.put(o, "TotalCount", all.size());
        Json.put(o, "TodayCount", today);
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Long> e : Json.page(all, Map.Entry::getValue, r.json()))
            a.add(Json.put(newsJson(s, s.news.get(e.getKey())), "FavoriteDate", Json.date(e.getValue())));
        o.add("NewsInfoDTOs", a);
        return o;
    }

    // ================================================================ 4.5 users

    private static Object userInfo(Store s, Req r) {
        User u = me(s, r);
        List<Weather> weather = new ArrayList<>();
        Weather home = s.weatherOfCode(Json.str(r.json(), "homeCityCode"));
        if (home != null) weather.add(home);
        String live = Json.str(r.json(), "liveCityName");
        if (!Json.blank(live)) {
            for (Weather w : s.weather)
                if (live.contains(w.city)) {
                    if (!weather.contains(w)) weather.add(w);
                    break;
                }
        }
        return userJson(s, u, true, weather);
    }

    private static Object userById(Store s, Req r) {
        String id = Json.str(r.json(), "userId");
        User u = id == null ? null : s.users.get(id);
        return u == null ? Json.put(new JsonObject(), "Result", false) : userJson(s, u, true, null);
    }

    private static Object updateUser(Store s, Req r) {
        User u = me(s, r);
        JsonObject d = Json.obj(r.json(), "userInfoDTO");
        if (u == null || d == null) return false;
        if (Json.has(d, "UserName")) u.userName = Json.str(d, "UserName");
        if (Json.has(d, "Sex")) u.sex = Json.str(d, "Sex");
        if (Json.has(d, "HometownCode")) u.hometownCode = Json.str(d, "HometownCode");
        if (Json.has(d, "Hometown")) u.hometown = Json.str(d, "Hometown");
        if (Json.has(d, "LiveCity")) u.liveCity = Json.str(d, "LiveCity");
        if (Json.has(d, "MissHome")) u.missHome = Json.str(d, "MissHome");
        if (Json.has(d, "Personalized")) u.personalized = Json.str(d, "Personalized");
        return true;
    }

    private static Object userPhoto(Store s, Req r) {
        User u = me(s, r);
        JsonArray a = Json.arr(r.json(), "userPhoto");
        if (u == null || a == null || a.isEmpty()) return null;
        byte[] b = new byte[a.size()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) a.get(i).getAsInt();
        int n = 1;
        while (s.files.containsKey("/filecontainer/user/" + u.id + "/" + n + ".jpg")) n++;
        String path = "/filecontainer/user/" + u.id + "/" + n + ".jpg";
        s.files.put(path, b);
        u.photo = path;
        return path;
    }

    // ================================================================ 4.6 short URL, apply

    private static Object shortUrl(Store s, Req r) {
        String url = Json.str(r.json(), "longUrl");
        if (Json.blank(url)) return null;
        String code = null;
        for (Map.Entry<String, String> e : s.shortUrls.entrySet()) if (e.getValue().equals(url)) code = e.getKey();
        if (code == null) {
            code = Integer.toString(46656 + s.shortUrls.size(), 36); // 4 characters from "1000"
            s.shortUrls.put(code, url);
        }
        return "http://links.example/s/" + code;
    }

    private static Object applyPaper(Store s, Req r) {
        JsonObject d = Json.obj(r.json(), "dto");
        if (d == null || Json.blank(Json.str(d, "CompanyName")) || Json.blank(Json.str(d, "CompanyContract"))
                || Json.blank(Json.str(d, "CompanyPhone"))) return false;
        s.applications.add(d.deepCopy());
        return true;
    }

    // ================================================================ 4.7 login service

    private static Object login(Store s, Req r) {
        String name = Json.str(r.json(), "UserName"), pwd = Json.str(r.json(), "Password");
        Account a = name == null ? null : s.accounts.get(name.trim());
        JsonObject o = new JsonObject();
        if (a == null || !a.password.equals(pwd)) {
            Json.put(o, "IsSuccess", false);
            Json.put(o, "Message", "账号或密码错误");
            return o;
        }
        s.user(a.userId, true);
        String session = Store.guid();
        s.sessions.put(session, a.userId);
        JsonObject ctx = new JsonObject();
        Json.put(ctx, "SessionId", session);
        Json.put(ctx, "UserId", a.userId);
        Json.put(ctx, "UserName", a.account);
        Json.put(o, "IsSuccess", true);
        Json.put(o, "Message", "");
        o.add("ContextDTO", ctx);
        return o;
    }

    private static Object anonymousRegister(Store s, Req r) {
        JsonObject d = Json.obj(r.json(), "anonymousUserDTO");
        String account = Json.str(d, "Account"), pwd = Json.str(d, "Password");
        JsonObject o = new JsonObject();
        if (Json.blank(account) || Json.blank(pwd) || s.accounts.containsKey(account.trim())) {
            // a refusal must not contain the text "true" anywhere (the app searches for it)
            Json.put(o, "IsSuccess", false);
            Json.put(o, "Message", Json.blank(account) || Json.blank(pwd) ? "账号或密码为空" : "账号已存在");
            Json.put(o, "StatusCode", "409");
            Json.put(o, "UserId", "");
            return o;
        }
        Account a = new Account();
        a.account = account.trim();
        a.password = pwd;
        a.userId = Store.guid();
        a.anonymous = true;
        s.accounts.put(a.account, a);
        s.user(a.userId, true);
        Json.put(o, "IsSuccess", true);
        Json.put(o, "Message", "");
        Json.put(o, "StatusCode", "200");
        Json.put(o, "UserId", a.userId);
        return o;
    }

    private static Object changePwd(Store s, Req r) {
        JsonObject b = r.json();
        String acc = Json.str(b, "Account"), uid = Json.str(b, "UserId");
        Account a = acc == null ? null : s.accounts.get(acc.trim());
        if (a == null) a = s.accountOfUser(Json.blank(uid) ? String.valueOf(r.userId) : uid);
        String oldPwd = Json.str(b, "OldPwd"), newPwd = Json.str(b, "NewPwd");
        String msg = a == null ? "账号不存在"
                : !a.password.equals(oldPwd) ? "原密码错误"
                : newPwd == null || newPwd.length() < 6 || newPwd.length() > 16 ? "新密码应为6-16位" : "";
        if (msg.isEmpty()) a.password = newPwd;
        return Json.put(Json.put(new JsonObject(), "IsSuccess", msg.isEmpty()), "Message", msg);
    }

    private static Object logoff(Store s, Req r) {
        String name = Json.str(r.json(), "UserName");
        Account a = name == null ? null : s.accounts.get(name.trim());
        if (a != null) s.sessions.values().removeIf(a.userId::equals);
        return Json.put(Json.put(new JsonObject(), "IsSuccess", true), "Message", "");
    }

    private static Object bindApp(Store s, Req r) {
        JsonObject pair = new JsonObject();
        Json.put(pair, "AppId", Json.str(r.json(), "AppId"));
        Json.put(pair, "UserId", Json.str(r.json(), "UserId"));
        if (!s.bindings.contains(pair)) s.bindings.add(pair);
        return true;
    }

    // ================================================================ 4.8 app centre

    private static JsonObject appJson(JsonObject app) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"AppName", "AppPackageId", "AppPackageName", "AppUrl", "TotalBytes",
                "ApplicationId", "DownLoadCount", "VersionCode", "Icon"})
            Json.putN(o, k, Json.get(app, k));
        return o;
    }

    private static Object recommendApps(Store s, Req r) {
        return appsPage(s, r, null);
    }

    private static Object searchApps(Store s, Req r) {
        String q = Json.str(r.json(), "AppPackageName");
        return appsPage(s, r, q == null ? "" : q.trim().toLowerCase(Locale.ROOT));
    }

    private static Object appsPage(Store s, Req r, String query) {
        JsonObject b = r.json();
        long hostType = Json.num(b, "HostType", 1);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject app : s.apps.values()) {
            if (Json.num(app, "HostType", 1) != hostType) continue;
            if (query != null && !(Json.str(app, "AppName").toLowerCase(Locale.ROOT).contains(query)
                    || Json.str(app, "AppPackageName").toLowerCase(Locale.ROOT).contains(query))) continue;
            hits.add(appJson(app));
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : Json.pageByIndex(hits, Json.num(b, "PageNumber", 1), Json.num(b, "PageSize", 20))) a.add(o);
        return a;
    }

    private static int appCommentCount(Store s, String appPackageId) {
        int n = 0;
        for (JsonObject c : s.appComments) if (appPackageId.equals(Json.str(c, "AppPackageId"))) n++;
        return n;
    }

    private static Object appDetail(Store s, Req r) {
        JsonObject app = s.apps.get(String.valueOf(Json.str(r.json(), "appPackageId")));
        JsonObject o = new JsonObject();
        Json.putN(o, "IsSuccess", app != null);
        if (app == null) return o;
        Json.putN(o, "AppPackageId", Json.get(app, "AppPackageId"));
        Json.putN(o, "AppPackageName", Json.get(app, "AppName")); // the display name
        Json.putN(o, "SubTime", Json.get(app, "SubTime"));
        Json.putN(o, "AppUrl", Json.get(app, "AppUrl"));
        Json.putN(o, "CommentCount", appCommentCount(s, Json.str(app, "AppPackageId")));
        Json.putN(o, "Description", Json.get(app, "Description"));
        Json.putN(o, "Developer", Json.get(app, "Developer"));
        Json.putN(o, "Icon", Json.get(app, "Icon"));
        Json.putN(o, "Images", Json.get(app, "Images"));
        Json.putN(o, "PacketSize", Json.get(app, "TotalBytes"));
        Json.putN(o, "PraiseCount", Json.get(app, "PraiseCount"));
        Json.putN(o, "Version", Json.get(app, "VersionCode"));
        return o;
    }

    private static Object appComments(Store s, Req r) {
        JsonObject b = r.json();
        String id = Json.str(b, "AppPackageId");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : s.appComments) if (Json.str(c, "AppPackageId").equals(id)) all.add(c);
        all.sort((x, y) -> Long.compare(Json.parseDate(Json.str(y, "SubTime")), Json.parseDate(Json.str(x, "SubTime"))));
        JsonArray a = new JsonArray();
        for (JsonObject c : Json.pageByIndex(all, Json.num(b, "PageNumber", 1), Json.num(b, "PageSize", 10))) a.add(c.deepCopy());
        return a;
    }

    private static Object commentApp(Store s, Req r) {
        JsonObject d = Json.obj(r.json(), "CommentDTO");
        JsonObject app = d == null ? null : s.apps.get(String.valueOf(Json.str(d, "AppPackageId")));
        if (app == null) return false;
        String uid = Json.str(d, "Commenter");
        if (Json.blank(uid)) uid = Json.blank(Json.str(d, "UserId")) ? r.userId : Json.str(d, "UserId");
        User u = uid == null ? null : s.users.get(uid);
        Account acc = uid == null ? null : s.accountOfUser(uid);
        String name = u != null && u.userName != null ? u.userName : acc != null ? acc.account : "游客";
        s.appComments.add(Store.appComment(Store.guid(), app, uid, name, Json.str(d, "Description"),
                Json.str(d, "HeaderIcon"), s.stamp()));
        return true;
    }

    private static Object praiseApp(Store s, Req r) {
        JsonObject app = s.apps.get(String.valueOf(Json.str(r.json(), "appId")));
        if (app == null) return 0;
        long n = Json.num(app, "PraiseCount", 0) + 1;
        app.addProperty("PraiseCount", n);
        return n;
    }

    // ================================================================ 4.9 about

    private static Object checkUpdate(Store s, Req r) {
        JsonObject b = r.json(), u = s.update;
        String appId = Json.str(u, "AppId");
        boolean forApp = "*".equals(appId) || appId.equals(Json.str(b, "AppId"));
        long current = Json.num(b, "CurrentVersion", 0);
        boolean newer = forApp && Json.num(u, "VersionCode", 0) > current;
        JsonObject o = new JsonObject();
        Json.putN(o, "AppPackageId", Json.str(u, "AppPackageId"));
        Json.putN(o, "Message", newer ? Json.str(u, "Message") : "当前已是最新版本");
        Json.putN(o, "Description", newer ? Json.str(u, "Description") : "");
        Json.putN(o, "DownLoadUrl", newer ? Json.str(u, "DownLoadUrl") : null);
        Json.putN(o, "NewVersion", newer ? Json.str(u, "NewVersion") : "");
        Json.putN(o, "PackageSize", newer ? Json.num(u, "PackageSize", 0) : 0);
        return o;
    }

    private static Object feedback(Store s, Req r) {
        JsonObject f = Json.obj(r.json(), "Feedback");
        s.feedbacks.add((f != null ? f : r.json()).deepCopy());
        return true;
    }

    private static Object balance(Store s, Req r) {
        String owner = Json.str(r.json(), "ownerId");
        User u = owner == null ? null : s.users.get(owner);
        JsonObject o = new JsonObject();
        Json.putN(o, "Info", u == null ? "用户不存在" : "");
        Json.putN(o, "IsSuccess", u != null);
        Json.putN(o, "Data", u == null ? 0 : u.balance);
        return o;
    }

    // ================================================================ 4.10 usage collection

    private static Object collect(Store s, Req r, String field, String listKey, String kind) {
        try {
            String b64 = Json.str(r.json(), field);
            if (b64 == null) return false;
            byte[] zipped = Base64.getMimeDecoder().decode(b64);
            String text = new String(StubServer.gunzip(zipped), StandardCharsets.UTF_8);
            JsonElement e = StubServer.parseStrict(text);
            JsonArray rows = e == null ? null : e.isJsonArray() ? e.getAsJsonArray()
                    : e.isJsonObject() ? Json.arr(e.getAsJsonObject(), listKey) : null;
            if (rows == null) return false;
            for (JsonElement row : rows) if (row.isJsonObject()) s.collected.get(kind).add(row.getAsJsonObject());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ================================================================ 4.11 upload; 5 validity

    private static Object upload(Store s, Req r) {
        JsonObject f = Json.obj(r.json(), "FileDTO");
        if (f == null) return null;
        byte[] piece;
        try {
            String data = Json.str(f, "FileDataFromPhone");
            piece = data == null ? new byte[0] : Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String key = r.param("fileUrl");
        Upload up = key == null ? null : s.uploads.get(key);
        if (up == null) {
            String name = Json.str(f, "UploadFileName");
            name = Json.blank(name) ? "file" : name.replaceAll("[\"\\\\/?#&%\\s]", "_");
            key = "/upload/" + Store.guid() + "/" + name;
            up = new Upload();
            s.uploads.put(key, up);
        }
        long start = Math.max(0, Json.num(f, "StartPosition", 0));
        up.size = Json.num(f, "FileSize", up.size);
        if (start + piece.length > up.data.length) up.data = Arrays.copyOf(up.data, (int) (start + piece.length));
        System.arraycopy(piece, 0, up.data, (int) start, piece.length);
        if (start + piece.length >= up.size) up.complete = true;
        return key;
    }

    private static Object validate(Store s, Req r) {
        // the stand-in always refuses
        JsonObject o = new JsonObject();
        Json.putN(o, "IsValid", false);
        Json.putN(o, "IsExpire", false);
        Json.putN(o, "AccessToken", "");
        Json.putN(o, "RefreshToken", "");
        return o;
    }

    // ================================================================ 6 push

    private static Object getPacket(Store s, Req r) {
        JsonObject b = r.json();
        JsonArray acks = Json.arr(b, "acks");
        if (acks != null) for (JsonElement e : acks) if (e.isJsonPrimitive()) s.acks.add(e.getAsLong());
        JsonArray regs = Json.arr(b, "registrations");
        if (regs == null) return null;
        for (Packet p : s.packets) {
            if (p.delivered) continue;
            for (JsonElement e : regs) {
                if (!e.isJsonObject()) continue;
                String uid = Json.str(e.getAsJsonObject(), "userId"), appId = Json.str(e.getAsJsonObject(), "appId");
                if (p.appId.equals(appId) && ("*".equals(p.userId) || p.userId.equals(uid))) {
                    p.delivered = true;
                    JsonObject o = new JsonObject();
                    o.addProperty("packetId", p.id);
                    o.add("fields", p.fields.deepCopy());
                    return o;
                }
            }
        }
        return null;
    }

    private static Object queue(Store s, Req r) {
        JsonObject b = r.json();
        if (Json.blank(Json.str(b, "appId"))) return Resp.text(400, "text/plain; charset=utf-8", "appId missing");
        JsonObject raw = Json.obj(b, "fields");
        if (raw == null) return queueMessage(s, b);
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, JsonElement> e : raw.entrySet())
            if (!e.getValue().isJsonNull())
                fields.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        JsonObject o = new JsonObject();
        o.addProperty("packetId", s.queue(Json.str(b, "userId"), Json.str(b, "appId"), fields));
        o.add("msgIds", new JsonArray());
        return o;
    }

    /** Queues XNS_CLIENT_MSG/PUSH_MSG with one GUID per message. */
    static JsonObject queueMessage(Store s, JsonObject b) {
        JsonArray ids = new JsonArray(), msg = new JsonArray();
        JsonArray messages = Json.arr(b, "messages");
        if (messages != null)
            for (JsonElement m : messages) {
                ids.add(Store.guid());
                JsonArray one = new JsonArray();
                one.add(m.isJsonPrimitive() ? m.getAsString() : m.toString());
                msg.add(one);
            }
        String reback = Json.str(b, "reback"), type = Json.str(b, "msgType");
        JsonObject f = new JsonObject();
        f.addProperty("xns", "XNS_CLIENT_MSG");
        f.addProperty("cmd", "PUSH_MSG");
        f.addProperty("ret", "0");
        f.addProperty("reback", reback == null ? "1" : reback);
        f.addProperty("msgtype", type == null ? "BUSI_MSG" : type);
        f.addProperty("appid", Json.str(b, "appId"));
        f.addProperty("msgid", StubServer.GSON.toJson(ids));
        f.addProperty("msg", StubServer.GSON.toJson(msg));
        JsonObject o = new JsonObject();
        o.addProperty("packetId", s.queue(Json.str(b, "userId"), Json.str(b, "appId"), f));
        o.add("msgIds", ids);
        return o;
    }
}
