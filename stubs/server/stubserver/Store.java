/*
 * Stand-in for the app's backend, used by the tests and by the start command. Not production code.
 *
 * The in-memory state of the stand-in: seeded from seed.json, then changed only
 * by what the app posts. Public methods let tests inspect what was stored; every access is
 * synchronized on this object (request handlers lock it too).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {
    public static final String NO_ID = "00000000-0000-0000-0000-000000000000";
    public static final String NEWS_DELETED = "该新闻已被删除";
    public static final String PART_DELETED = "该栏目已被删除";
    /** Seeded ids (see seed.json). */
    public static final String BEIJING_DAILY = "a0000000-0000-0000-0000-000000000001";
    public static final String USER_1 = "e0000000-0000-0000-0000-000000000001";
    public static final String USER_2 = "e0000000-0000-0000-0000-000000000002";
    static final long MINUTE = 60_000L;

    // ---------------------------------------------------------------- model
    public static final class Paper {
        public String id, name, initial, logo, provinceNo, provinceName, cityNo, cityName;
        public final List<Part> parts = new ArrayList<>();
        public final List<String> hotSpots = new ArrayList<>();
    }

    public static final class Part {
        public String id, name, logo, paperId;
        public boolean deleted;
        public final List<News> news = new ArrayList<>();
    }

    public static final class News {
        public String id, partId, paperId, paperName, title, content, photo;
        public long created;
        public int praises, views;
        public boolean deleted;
    }

    public static final class Comment {
        public String id, newsId, userId, content, geo;
        public long time;
        public int praises;
    }

    public static final class User {
        public String id, userName, photo, sex = "0", hometownCode, hometown, liveCity, missHome, personalized, phone;
        public final List<String> subscriptions = new ArrayList<>();
        /** newsId -> FavoriteDate (ms). */
        public final Map<String, Long> favorites = new LinkedHashMap<>();
        public int balance;
    }

    public static final class Account {
        public String account, password, userId;
        public boolean anonymous;
    }

    static final class Weather {
        String code, city, conditions;
        int min, max;
    }

    static final class Upload {
        byte[] data = new byte[0];
        long size;
        boolean complete;
    }

    static final class Packet {
        long id;
        String userId, appId;
        JsonObject fields;
        boolean delivered;
    }

    // ---------------------------------------------------------------- state
    final long startTime = System.currentTimeMillis();
    String hotSpotName, smsCenter;
    final List<String> missHomeList = new ArrayList<>();
    final Map<String, Paper> papers = new LinkedHashMap<>();
    final Map<String, Part> parts = new LinkedHashMap<>();
    final Map<String, News> news = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();
    final List<Weather> weather = new ArrayList<>();
    final Map<String, JsonObject> apps = new LinkedHashMap<>();
    final List<JsonObject> appComments = new ArrayList<>();
    JsonObject update, share;
    /** Served paths: seeded images (generated PNGs), placeholder downloads (sizes), stored bytes. */
    final Set<String> images = new LinkedHashSet<>();
    final Map<String, Integer> downloads = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    final List<Packet> packets = new ArrayList<>();
    long nextPacketId = 1;
    final List<Long> acks = new ArrayList<>();
    final List<JsonObject> feedbacks = new ArrayList<>(), applications = new ArrayList<>(), bindings = new ArrayList<>();
    final Map<String, List<JsonObject>> collected = new LinkedHashMap<>();
    private long lastStamp;

    private Store() {
        collected.put("location", new ArrayList<>());
        collected.put("session", new ArrayList<>());
        collected.put("operation", new ArrayList<>());
    }

    /** "now", strictly increasing across calls, so dates stay unique within every list. */
    synchronized long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    static String guid() {
        return UUID.randomUUID().toString();
    }

    /** The header user: null without id; an unknown id gets an empty record on first use. */
    synchronized User user(String id, boolean create) {
        if (id == null) return null;
        User u = users.get(id);
        if (u == null && create) {
            u = new User();
            u.id = id;
            users.put(id, u);
        }
        return u;
    }

    synchronized Account accountOfUser(String userId) {
        for (Account a : accounts.values()) if (a.userId.equals(userId)) return a;
        return null;
    }

    synchronized Weather weatherOfCode(String code) {
        for (Weather w : weather) if (w.code.equals(code)) return w;
        return null;
    }

    int commentCount(String newsId) {
        int n = 0;
        for (Comment c : comments) if (c.newsId.equals(newsId)) n++;
        return n;
    }

    int favoriteCount(String newsId) {
        int n = 0;
        for (User u : users.values()) if (u.favorites.containsKey(newsId)) n++;
        return n;
    }

    News liveNews(String id) {
        News n = id == null ? null : news.get(id);
        return n == null || n.deleted ? null : n;
    }

    Part livePart(String id) {
        Part p = id == null ? null : parts.get(id);
        return p == null || p.deleted ? null : p;
    }

    long queue(String userId, String appId, JsonObject fields) {
        Packet p = new Packet();
        p.id = nextPacketId++;
        p.userId = userId == null ? "*" : userId;
        p.appId = appId;
        p.fields = fields;
        packets.add(p);
        return p.id;
    }

    // ---------------------------------------------------------------- seed
    static Store load() {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(Path.of("stubs/server/stubserver/seed.json"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in seed.json not found", e);
        }
        Store s = new Store();
        s.seed(StubServer.GSON.fromJson(text, JsonObject.class));
        return s;
    }

    private void seed(JsonObject seed) {
        hotSpotName = Json.str(seed, "hotSpotName");
        smsCenter = Json.str(seed, "smsCenter");
        for (JsonElement e : seed.getAsJsonArray("missHomeList")) missHomeList.add(e.getAsString());
        // news are dated back from an hour before start: 30 min apart within a part, every part
        // shifted by 17 s more, so all dates are distinct
        long base = (startTime / 1000) * 1000 - 60 * MINUTE;
        JsonObject headlines = seed.getAsJsonObject("headlines");
        int paperNo = 0, globalPart = 0;
        List<Paper> ordered = new ArrayList<>();
        for (JsonElement pe : seed.getAsJsonArray("papers")) {
            JsonObject pj = pe.getAsJsonObject();
            paperNo++;
            Paper p = new Paper();
            p.id = Json.str(pj, "PaperId");
            p.name = Json.str(pj, "PaperName");
            p.initial = Json.str(pj, "Initial");
            p.provinceNo = Json.str(pj, "ProvinceNo");
            p.provinceName = Json.str(pj, "ProvinceName");
            p.cityNo = Json.str(pj, "CityNo");
            p.cityName = Json.str(pj, "CityName");
            p.logo = "/filecontainer/paper/" + p.id + ".png";
            images.add(p.logo);
            List<String> partNames = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("parts")) partNames.add(e.getAsString());
            JsonArray extra = Json.arr(pj, "extraParts");
            if (extra != null) for (JsonElement e : extra) partNames.add(e.getAsString());
            JsonObject counts = Json.obj(pj, "newsCount");
            List<News> withPhoto = new ArrayList<>();
            for (int q = 0; q < partNames.size(); q++, globalPart++) {
                Part part = new Part();
                part.name = partNames.get(q);
                part.id = String.format("b0000000-0000-0000-%04d-%012d", paperNo, q + 1);
                part.paperId = p.id;
                part.logo = "/filecontainer/part/" + part.id + ".png";
                images.add(part.logo);
                long n = Json.num(counts, part.name, Json.num(seed, "newsPerPart", 3));
                JsonArray heads = headlines.getAsJsonArray(part.name);
                for (int k = 0; k < n; k++) {
                    News nw = new News();
                    nw.id = String.format("c0000000-0000-%04d-%04d-%012d", paperNo, q + 1, k + 1);
                    nw.partId = part.id;
                    nw.paperId = p.id;
                    nw.paperName = p.name;
                    String head = heads.get((k + paperNo - 1) % heads.size()).getAsString();
                    nw.title = p.cityName + part.name + "｜" + head + (k >= heads.size() ? "（" + (k / heads.size() + 1) + "）" : "");
                    nw.content = "本报讯 " + head + "。记者从有关部门获悉，相关工作正在有序推进。\n"
                            + "据介绍，" + p.cityName + "将结合实际，持续做好后续工作，广大市民可关注本报" + part.name + "版的后续报道。\n"
                            + "（" + p.name + "记者 编辑部）";
                    nw.created = base - k * 30 * MINUTE - globalPart * 17_000L;
                    if (k % 2 == 0) {
                        nw.photo = "/filecontainer/news/" + nw.id + "/1.png";
                        images.add(nw.photo);
                        withPhoto.add(nw);
                    }
                    part.news.add(nw);
                    news.put(nw.id, nw);
                }
                p.parts.add(part);
                parts.put(part.id, part);
            }
            withPhoto.sort((a, b) -> Long.compare(b.created, a.created));
            int hs = (int) Math.min(10, Json.num(seed, "hotSpotsPerPaper", 5));
            for (int i = 0; i < Math.min(hs, withPhoto.size()); i++) p.hotSpots.add(withPhoto.get(i).id);
            ordered.add(p);
        }
        // grouped by pinyin initial ('#' sorts first), seed order within a letter
        ordered.sort((a, b) -> a.initial.compareTo(b.initial));
        for (Paper p : ordered) papers.put(p.id, p);

        for (JsonElement e : seed.getAsJsonArray("weather")) {
            JsonObject w = e.getAsJsonObject();
            Weather x = new Weather();
            x.code = Json.str(w, "CityCode");
            x.city = Json.str(w, "City");
            x.conditions = Json.str(w, "Conditions");
            x.min = (int) Json.num(w, "MinTemperature", 0);
            x.max = (int) Json.num(w, "MaxTemperature", 0);
            weather.add(x);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            User u = user(Json.str(a, "UserId"), true);
            u.userName = Json.str(a, "UserName");
            u.sex = Json.str(a, "Sex");
            u.hometownCode = Json.str(a, "HometownCode");
            u.hometown = Json.str(a, "Hometown");
            u.liveCity = Json.str(a, "LiveCity");
            u.missHome = Json.str(a, "MissHome");
            u.personalized = Json.str(a, "Personalized");
            u.phone = Json.str(a, "PhoneNumber");
            u.photo = Json.str(a, "Photo");
            if (u.photo != null) images.add(u.photo);
            for (JsonElement s : a.getAsJsonArray("subscriptions")) u.subscriptions.add(s.getAsString());
            u.balance = (int) Json.num(a, "balance", 0);
            Account acc = new Account();
            acc.account = Json.str(a, "Account");
            acc.password = Json.str(a, "Password");
            acc.userId = u.id;
            accounts.put(acc.account, acc);
        }
        News first = papers.get(BEIJING_DAILY).parts.get(0).news.get(0);
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            Comment cm = new Comment();
            cm.id = Json.str(c, "CommentId");
            cm.newsId = first.id;
            cm.userId = accounts.get(Json.str(c, "account")).userId;
            cm.content = Json.str(c, "Content");
            cm.geo = Json.str(c, "GeographicInformation");
            cm.time = first.created + Json.num(c, "minutesAfterNews", 10) * MINUTE;
            comments.add(cm);
        }
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("SubTime", Json.date(startTime - Json.num(a, "daysAgo", 1) * 24 * 60 * MINUTE));
            a.remove("daysAgo");
            apps.put(Json.str(a, "AppPackageId"), a);
            downloads.put(pathOfUrl(Json.str(a, "AppUrl")), (int) Json.num(a, "TotalBytes", 4096));
            images.add(pathOfUrl(Json.str(a, "Icon")));
            for (JsonElement img : a.getAsJsonArray("Images")) images.add(pathOfUrl(img.getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("appComments")) {
            JsonObject c = e.getAsJsonObject();
            Account acc = accounts.get(Json.str(c, "account"));
            User u = users.get(acc.userId);
            JsonObject app = apps.get(Json.str(c, "AppPackageId"));
            appComments.add(appComment(Json.str(c, "Id"), app, acc.userId,
                    u.userName != null ? u.userName : acc.account, Json.str(c, "Description"), "null",
                    startTime - Json.num(c, "minutesAgo", 60) * MINUTE));
        }
        update = seed.getAsJsonObject("update");
        downloads.put(pathOfUrl(Json.str(update, "DownLoadUrl")), (int) Json.num(update, "PackageSize", 4096));
        share = seed.getAsJsonObject("share");
        for (JsonElement e : seed.getAsJsonArray("downloads")) {
            JsonObject d = e.getAsJsonObject();
            downloads.put(Json.str(d, "path"), (int) Json.num(d, "size", 4096));
        }
    }

    /** An app-centre comment with all 20 keys the app reads. */
    static JsonObject appComment(String id, JsonObject app, String commenter, String name, String text, String icon, long time) {
        JsonObject c = new JsonObject();
        Json.putN(c, "Id", id);
        Json.putN(c, "Code", "");
        Json.putN(c, "Name", name);
        Json.putN(c, "Desc", "");
        Json.putN(c, "ModifiedBy", commenter);
        Json.putN(c, "ModifiedOn", Json.date(time));
        Json.putN(c, "SubCode", "");
        Json.putN(c, "SubName", name);
        Json.putN(c, "SubTime", Json.date(time));
        Json.putN(c, "EntityState", "0");
        Json.putN(c, "Version", Json.str(app, "VersionCode"));
        Json.putN(c, "IsValidate", "true");
        Json.putN(c, "IsValidated", "true");
        Json.putN(c, "SubId", commenter);
        Json.putN(c, "ModifiedId", commenter);
        Json.putN(c, "AppId", Json.str(app, "AppId"));
        Json.putN(c, "AppPackageId", Json.str(app, "AppPackageId"));
        Json.putN(c, "Commenter", commenter);
        Json.putN(c, "Description", text);
        Json.putN(c, "HeaderIcon", icon == null ? "null" : icon);
        return c;
    }

    static String pathOfUrl(String url) {
        return StubServer.pathOf(url);
    }

    // ---------------------------------------------------------------- inspection API for tests

    public synchronized long startTime() {
        return startTime;
    }

    /** Paper ids in the order QueryAllPaperInfos answers them. */
    public synchronized List<String> paperIds() {
        return new ArrayList<>(papers.keySet());
    }

    public synchronized List<String> partIds(String paperId) {
        List<String> out = new ArrayList<>();
        Paper p = papers.get(paperId);
        if (p != null) for (Part part : p.parts) if (!part.deleted) out.add(part.id);
        return out;
    }

    /** A part's live news ids, newest first. */
    public synchronized List<String> newsIds(String partId) {
        List<String> out = new ArrayList<>();
        Part p = parts.get(partId);
        if (p != null) for (News n : p.news) if (!n.deleted) out.add(n.id);
        return out;
    }

    /** A news item as the list endpoints answer it, or null. */
    public synchronized JsonObject news(String newsId) {
        News n = liveNews(newsId);
        return n == null ? null : Routes.newsJson(this, n);
    }

    /** Marks a part deleted (its QueryParts then answers the deleted form). */
    public synchronized boolean deletePart(String partId) {
        Part p = livePart(partId);
        if (p != null) p.deleted = true;
        return p != null;
    }

    /** Marks a news item deleted (comments, article, favourites then answer "deleted"). */
    public synchronized boolean deleteNews(String newsId) {
        News n = liveNews(newsId);
        if (n != null) n.deleted = true;
        return n != null;
    }

    /** A user's profile as QueryUserById answers it, or null for an unknown id. */
    public synchronized JsonObject user(String userId) {
        User u = users.get(userId);
        return u == null ? null : Routes.userJson(this, u, false, null);
    }

    public synchronized List<String> subscriptions(String userId) {
        User u = users.get(userId);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.subscriptions);
    }

    /** News ids the user favourited, in the order added. */
    public synchronized List<String> favorites(String userId) {
        User u = users.get(userId);
        return u == null ? new ArrayList<>() : new ArrayList<>(u.favorites.keySet());
    }

    /** All news comments (seeded and posted), as QueryNewsComments answers them. */
    public synchronized List<JsonObject> comments() {
        List<JsonObject> out = new ArrayList<>();
        for (Comment c : comments) out.add(Routes.commentJson(this, c));
        return out;
    }

    public synchronized List<JsonObject> appComments() {
        return copies(appComments);
    }

    /** SubmitAppFeekback bodies' "Feedback" objects. */
    public synchronized List<JsonObject> feedbacks() {
        return copies(feedbacks);
    }

    /** ApplyPapaer "dto" objects that were accepted. */
    public synchronized List<JsonObject> applications() {
        return copies(applications);
    }

    /** UserBindApp pairs {"AppId","UserId"}. */
    public synchronized List<JsonObject> bindings() {
        return copies(bindings);
    }

    /** Usage-collection rows of one kind: "location", "session" or "operation". */
    public synchronized List<JsonObject> collected(String kind) {
        List<JsonObject> rows = collected.get(kind);
        return rows == null ? new ArrayList<>() : copies(rows);
    }

    /** Short-URL codes -> long URLs. */
    public synchronized Map<String, String> shortUrls() {
        return new LinkedHashMap<>(shortUrls);
    }

    /** Packet ids the push client acknowledged. */
    public synchronized List<Long> pushAcks() {
        return new ArrayList<>(acks);
    }

    /** Queues a push message as push/Queue does; returns the packet id. */
    public synchronized long queuePush(String userId, String appId, String msgType, List<String> messages) {
        JsonObject rq = new JsonObject();
        rq.addProperty("userId", userId);
        rq.addProperty("appId", appId);
        rq.addProperty("msgType", msgType);
        rq.add("messages", Json.toJson(messages));
        return Routes.queueMessage(this, rq).get("packetId").getAsLong();
    }

    /** Bytes stored under a served path (user photos) or a completed upload key, or null. */
    public synchronized byte[] file(String pathOrKey) {
        byte[] b = files.get(pathOrKey);
        Upload u = uploads.get(pathOrKey);
        return b != null ? b.clone() : u != null && u.complete ? u.data.clone() : null;
    }

    private static List<JsonObject> copies(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) out.add(o.deepCopy());
        return out;
    }
}
