// Part of the replacement of the app's backend (a small local server, see ReplacementServer):
// what each API call does, with the state in memory (likes, shares, uses, views, posts,
// complaints, push registrations, feed positions) and uploaded files in the server's temp folder.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Backend {

    /** A reply that is not a success: its code and msg go to the client as they are. */
    static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The account code the client treats as "account wiped": it registers again. */
    static final int WIPED = 10211;

    private static final class Opus {
        int id;
        String uid;
        String tid;
        String name;
        String video;
        String cover;
        String shortCode;
        final Map<String, String> hashes = new HashMap<>();
        File dir;
    }

    private final Catalog catalog;
    private final Accounts accounts;
    private final File fileDir;

    private final Map<String, Set<String>> likers = new HashMap<>();
    private final Map<String, List<String>> likedByAccount = new HashMap<>();
    private final Map<String, Long> shares = new HashMap<>();
    private final Map<String, LinkedHashSet<Integer>> usedByAccount = new HashMap<>();
    private final Map<Integer, Long> uses = new HashMap<>();
    private final Map<Integer, Long> views = new HashMap<>();
    private final Map<Integer, Opus> posts = new LinkedHashMap<>();
    private final List<JsonObject> complaints = new ArrayList<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    private final Map<String, Integer> feedPositions = new HashMap<>();
    private int nextOpusId = 100001;
    private int nextFile = 1;

    Backend(Catalog catalog, Accounts accounts, File fileDir) {
        this.catalog = catalog;
        this.accounts = accounts;
        this.fileDir = fileDir;
    }

    // ---- replies ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "OK");
        return o;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** A page of a list, 1-based, under a top-level "records" as the list callers read it. */
    static JsonObject records(List<JsonObject> all, int page, int rows) {
        JsonObject o = ok();
        JsonArray records = new JsonArray();
        for (JsonObject item : page(all, page, rows)) {
            records.add(item);
        }
        o.add("records", records);
        o.addProperty("page", page);
        o.addProperty("rows", rows);
        o.addProperty("total", all.size());
        return o;
    }

    private static <T> List<T> page(List<T> all, int page, int rows) {
        int from = (Math.max(page, 1) - 1) * Math.max(rows, 1);
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(all.size(), from + Math.max(rows, 1)));
    }

    // ---- callers ----

    /** The signed-in caller, null for none; unknown uid or token means a wiped account. */
    Accounts.Account caller(ServerRequest r, String uidKey, String tokenKey) {
        String uid = r.text(uidKey);
        if (uid.isEmpty() || uid.equals("null")) {
            return null;
        }
        Accounts.Account account = accounts.find(uid, r.text(tokenKey));
        if (account == null) {
            throw new Failure(WIPED, "account wiped");
        }
        return account;
    }

    Accounts.Account caller(ServerRequest r) {
        return caller(r, "args.auid", "args.aToken");
    }

    Accounts.Account required(ServerRequest r) {
        Accounts.Account account = caller(r);
        if (account == null) {
            throw new Failure(WIPED, "no account");
        }
        return account;
    }

    // ---- accounts ----

    JsonObject register() {
        Accounts.Account account = accounts.register();
        JsonObject data = new JsonObject();
        data.addProperty("uid", account.uid);
        data.addProperty("token", account.token);
        return ok(data);
    }

    synchronized JsonObject info(ServerRequest r) {
        Accounts.Account account = required(r);
        JsonObject data = account.json();
        JsonArray own = new JsonArray();
        for (int id : usedByAccount.getOrDefault(account.uid, new LinkedHashSet<>())) {
            own.add(String.valueOf(id));
        }
        data.add("ownFormworks", own);
        return ok(data);
    }

    /**
     * The auth token is never checked with Google or Facebook. For Google, the identity is the
     * token's subject claim. For Facebook, it is args.openId, or the token itself when that is
     * empty.
     */
    JsonObject login(ServerRequest r, String provider) {
        String token = r.text("args.authToken");
        if (token.isEmpty()) {
            throw new Failure(10400, "authToken missing");
        }
        Accounts.Account current;
        try {
            current = caller(r);
        } catch (Failure wiped) {
            current = null;
        }
        String identity = provider.equals("google") ? Accounts.googleIdentity(token)
                : (r.text("args.openId").isEmpty() ? token : r.text("args.openId"));
        return ok(accounts.login(provider, identity, current).json());
    }

    JsonObject updateAccount(ServerRequest r, String base) throws IOException {
        Accounts.Account account = required(r);
        String portrait = r.get("args.portraitUrl");
        ServerRequest.Upload file = r.files.get("portrait");
        if (file != null) {
            portrait = base + "/files/" + store("avatars", account.uid + "-" + nextFile(), file);
        }
        accounts.update(account, r.get("args.nickname"), portrait);
        return ok(account.json());
    }

    // ---- catalogue ----

    synchronized JsonObject template(Catalog.Template t, String base) {
        String key = "f:" + t.id;
        return catalog.json(t, base, likers.getOrDefault(key, Collections.emptySet()).size(),
                shares.getOrDefault(key, 0L), uses.getOrDefault(t.id, 0L));
    }

    private List<JsonObject> templates(List<Catalog.Template> list, String base) {
        List<JsonObject> out = new ArrayList<>();
        for (Catalog.Template t : list) {
            out.add(template(t, base));
        }
        return out;
    }

    JsonObject templateList(int label, int page, int rows, String base) {
        return records(templates(catalog.inLabel(label), base), page, rows);
    }

    JsonObject detail(ServerRequest r, String base) {
        Catalog.Template t = catalog.template(r.text("args.id"));
        if (t == null) {
            throw new Failure(10404, "no such template");
        }
        return ok(template(t, base));
    }

    /** The labels as ListBean: id, name, the ids added lately (newly), and the first page. */
    JsonArray labels(String base) {
        JsonArray out = new JsonArray();
        for (JsonElement element : catalog.labels) {
            int id = element.getAsJsonObject().get("id").getAsInt();
            JsonObject label = new JsonObject();
            label.addProperty("id", id);
            label.addProperty("name", element.getAsJsonObject().get("name").getAsString());
            JsonArray newly = new JsonArray();
            for (Catalog.Template t : catalog.inLabel(id)) {
                if (catalog.isNew(t)) {
                    newly.add(t.id);
                }
            }
            label.add("newly", newly);
            JsonObject formworks = new JsonObject();
            formworks.add("records", templateList(id, 1, catalog.cdnPageSize, base).getAsJsonArray("records"));
            label.add("formworks", formworks);
            out.add(label);
        }
        return out;
    }

    JsonObject labelGroups(String base) {
        JsonArray out = new JsonArray();
        for (JsonElement element : catalog.groups) {
            JsonObject group = element.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.addProperty("name", group.get("name").getAsString());
            JsonArray labels = new JsonArray();
            int weight = 0;
            for (JsonElement id : group.getAsJsonArray("labels")) {
                int labelId = id.getAsInt();
                List<Catalog.Template> inLabel = catalog.inLabel(labelId);
                String image = inLabel.isEmpty() ? "" : base + "/static/templates/" + inLabel.get(0).dir + "/cover.jpg";
                JsonObject label = new JsonObject();
                label.addProperty("id", labelId);
                label.addProperty("labelId", labelId);
                label.addProperty("weight", weight++);
                label.addProperty("labelName", catalog.labelName(labelId));
                label.addProperty("title", catalog.labelName(labelId));
                label.addProperty("labelImagePreview", image);
                label.addProperty("labelImageAllPreview", image);
                labels.add(label);
            }
            bean.add("labels", labels);
            out.add(bean);
        }
        return ok(out);
    }

    JsonObject banners(String base) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : catalog.banners) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            banner.addProperty("image", base + "/static/" + banner.get("image").getAsString());
            list.add(banner);
        }
        return records(list, 1, list.size());
    }

    /**
     * Feel-lucky picks: each template with the number of pictures it takes, the Lottie ones
     * (photos only) under "image", the clip ones (photos or videos) under "video".
     */
    JsonObject feelLucky() {
        JsonArray images = new JsonArray();
        JsonArray videos = new JsonArray();
        for (Catalog.Template t : catalog.templates.values()) {
            boolean lottie = "1".equals(t.cpiType);
            JsonObject pick = new JsonObject();
            pick.addProperty("id", String.valueOf(t.id));
            pick.addProperty(lottie ? "imageNum" : "videoNum", t.userSlots());
            pick.addProperty("version", t.version);
            (lottie ? images : videos).add(pick);
        }
        JsonObject data = new JsonObject();
        data.add("image", images);
        data.add("video", videos);
        return ok(data);
    }

    /** The album windows, in milliseconds, for the time of the call. */
    JsonObject albums(String base) {
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : catalog.albums) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject album = new JsonObject();
            String type = entry.get("type").getAsString();
            album.addProperty("id", entry.get("id").getAsInt());
            album.addProperty("type", type);
            long start;
            long end;
            if (type.equals("LAST_YEAR_TODAY")) {
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(now);
                day.add(Calendar.DAY_OF_MONTH, -364);
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                start = day.getTimeInMillis();
                end = start + 15L * 24 * 60 * 60 * 1000;
            } else {
                end = now;
                start = now - entry.get("windowDays").getAsLong() * 24 * 60 * 60 * 1000;
            }
            album.addProperty("queryStartAt", start);
            album.addProperty("queryEndAt", end);
            album.addProperty("queryPhotoLower", entry.get("photoLower").getAsLong());
            album.addProperty("queryPhotoUpper", entry.get("photoUpper").getAsLong());
            album.addProperty("pushTitle", entry.get("pushTitle").getAsString());
            album.addProperty("pushContent", entry.get("pushContent").getAsString());
            album.addProperty("pushStartAt", now);
            album.addProperty("pushEndAt", now + 24L * 60 * 60 * 1000);
            JsonArray formworks = new JsonArray();
            for (JsonElement id : entry.getAsJsonArray("formworks")) {
                formworks.add(template(catalog.template(id.getAsInt()), base));
            }
            album.add("formworks", formworks);
            list.add(album);
        }
        return records(list, 1, list.size());
    }

    // ---- likes, shares, uses, views ----

    private boolean exists(String key) {
        String id = key.substring(2);
        if (key.startsWith("f:")) {
            return catalog.template(id) != null;
        }
        try {
            return posts.containsKey(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    synchronized JsonObject like(ServerRequest r, boolean isOpus) {
        Accounts.Account account = required(r);
        String key = (isOpus ? "o:" : "f:") + r.text(isOpus ? "virkerId" : "formworkId").trim();
        if (!exists(key)) {
            throw new Failure(10404, "nothing to like");
        }
        Set<String> who = likers.computeIfAbsent(key, k -> new LinkedHashSet<>());
        List<String> liked = likedByAccount.computeIfAbsent(account.uid, k -> new ArrayList<>());
        liked.remove(key);
        if (r.text("likeStatus").equals("1")) {
            who.add(account.uid);
            liked.add(key);
        } else {
            who.remove(account.uid);
        }
        return ok(counts(key, account));
    }

    synchronized JsonObject share(ServerRequest r, boolean isOpus) {
        caller(r);
        String key = (isOpus ? "o:" : "f:") + r.text("id").trim();
        if (!exists(key)) {
            throw new Failure(10404, "nothing to share");
        }
        shares.merge(key, 1L, Long::sum);
        return ok(counts(key, null));
    }

    synchronized JsonObject counted(ServerRequest r, boolean isOpus) {
        Accounts.Account account = caller(r);
        String key = (isOpus ? "o:" : "f:") + r.text("id").trim();
        if (!exists(key)) {
            throw new Failure(10404, "nothing counted");
        }
        return ok(counts(key, account));
    }

    private JsonObject counts(String key, Accounts.Account account) {
        Set<String> who = likers.getOrDefault(key, Collections.emptySet());
        JsonObject data = new JsonObject();
        data.addProperty("like", who.size());
        data.addProperty("share", shares.getOrDefault(key, 0L));
        data.addProperty("likeStatus", account != null && who.contains(account.uid) ? 1 : 0);
        return data;
    }

    synchronized JsonObject used(ServerRequest r) {
        Accounts.Account account = required(r);
        Catalog.Template t = catalog.template(r.text("formworkId"));
        if (t == null) {
            throw new Failure(10404, "no such template");
        }
        LinkedHashSet<Integer> used = usedByAccount.computeIfAbsent(account.uid, k -> new LinkedHashSet<>());
        used.remove(t.id);
        used.add(t.id);
        uses.merge(t.id, 1L, Long::sum);
        return ok();
    }

    synchronized JsonObject view(ServerRequest r) {
        caller(r);
        Catalog.Template t = catalog.template(r.text("id"));
        if (t == null) {
            throw new Failure(10404, "no such template");
        }
        views.merge(t.id, 1L, Long::sum);
        JsonObject data = new JsonObject();
        data.addProperty("view", views.get(t.id));
        return ok(data);
    }

    // ---- the account's lists ----

    synchronized JsonObject usedList(ServerRequest r, String base) {
        Accounts.Account account = required(r);
        List<Integer> ids = new ArrayList<>(usedByAccount.getOrDefault(account.uid, new LinkedHashSet<>()));
        Collections.reverse(ids);
        List<JsonObject> list = new ArrayList<>();
        for (int id : ids) {
            list.add(template(catalog.template(id), base));
        }
        return records(list, r.number("args.page", 1), r.number("args.rows", 20));
    }

    /** Liked templates (id 0) and liked posts (their own id, video and cover), newest first. */
    synchronized JsonObject likedList(ServerRequest r, String base) {
        Accounts.Account account = required(r);
        List<String> keys = new ArrayList<>(likedByAccount.getOrDefault(account.uid, new ArrayList<>()));
        Collections.reverse(keys);
        List<JsonObject> list = new ArrayList<>();
        for (String key : keys) {
            if (key.startsWith("f:")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", 0);
                item.add("formwork", template(catalog.template(key.substring(2)), base));
                list.add(item);
            } else {
                list.add(post(posts.get(Integer.parseInt(key.substring(2))), base));
            }
        }
        return records(list, r.number("args.page", 1), r.number("args.rows", 20));
    }

    synchronized JsonObject myPosts(ServerRequest r, String base) {
        Accounts.Account account = required(r);
        List<JsonObject> list = new ArrayList<>();
        for (Opus opus : posts.values()) {
            if (opus.uid.equals(account.uid)) {
                list.add(0, post(opus, base));
            }
        }
        return records(list, r.number("args.page", 1), r.number("args.rows", 20));
    }

    /** A post as the app's MyBean/LikeBean reads it. */
    private JsonObject post(Opus opus, String base) {
        JsonObject item = new JsonObject();
        item.addProperty("id", opus.id);
        item.addProperty("cover", opus.cover);
        item.addProperty("video", opus.video);
        item.addProperty("shortCode", opus.shortCode);
        item.add("author", accounts.author(opus.uid));
        Catalog.Template t = catalog.template(opus.tid);
        if (t != null) {
            item.add("formwork", template(t, base));
        } else {
            JsonObject formwork = new JsonObject();
            formwork.addProperty("id", 0);
            formwork.addProperty("name", opus.name);
            formwork.addProperty("cpiType", "0");
            formwork.add("fastHolder", new JsonArray());
            item.add("formwork", formwork);
        }
        return item;
    }

    // ---- posts ----

    JsonObject upload(ServerRequest r, String base) throws IOException {
        Accounts.Account account = required(r);
        ServerRequest.Upload video = r.files.get("video");
        if (video == null) {
            throw new Failure(10400, "video missing");
        }
        Opus opus = new Opus();
        synchronized (this) {
            opus.id = nextOpusId++;
        }
        opus.uid = account.uid;
        opus.tid = r.text("args.tid");
        opus.name = r.text("args.name");
        opus.shortCode = "P" + Integer.toString(opus.id, 36).toUpperCase(Locale.ROOT);
        opus.dir = new File(fileDir, "opus/" + opus.id);
        opus.video = base + "/files/" + store("opus/" + opus.id, "video-" + opus.id, video);
        ServerRequest.Upload cover = r.files.get("cover");
        opus.cover = cover == null ? "" : base + "/files/" + store("opus/" + opus.id, "cover", cover);
        for (String algorithm : new String[]{"md5", "sha1", "sha256"}) {
            opus.hashes.put(algorithm, hash(algorithm, video.data));
        }
        synchronized (this) {
            posts.put(opus.id, opus);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", opus.id);
        data.addProperty("shortCode", opus.shortCode);
        data.addProperty("video", opus.video);
        data.addProperty("cover", opus.cover);
        return ok(data);
    }

    /** Finds the caller's post whose video has one of the given hashes. */
    synchronized JsonObject findPost(ServerRequest r, String base) {
        Accounts.Account account = required(r);
        for (Opus opus : posts.values()) {
            if (!opus.uid.equals(account.uid)) {
                continue;
            }
            for (String algorithm : new String[]{"md5", "sha1", "sha256"}) {
                String given = r.text("args." + algorithm);
                if (!given.isEmpty() && given.equalsIgnoreCase(opus.hashes.get(algorithm))) {
                    return ok(post(opus, base));
                }
            }
        }
        throw new Failure(10404, "no such post");
    }

    synchronized JsonObject deletePost(ServerRequest r) {
        Accounts.Account account = required(r);
        Opus opus;
        try {
            opus = posts.get(Integer.parseInt(r.text("args.id").trim()));
        } catch (NumberFormatException e) {
            opus = null;
        }
        if (opus == null) {
            throw new Failure(10404, "no such post");
        }
        if (!opus.uid.equals(account.uid)) {
            throw new Failure(10403, "not your post");
        }
        posts.remove(opus.id);
        String key = "o:" + opus.id;
        likers.remove(key);
        shares.remove(key);
        for (List<String> liked : likedByAccount.values()) {
            liked.remove(key);
        }
        ReplacementServer.deleteTree(opus.dir);
        return ok();
    }

    // ---- complaints and push ----

    synchronized JsonObject complaint(ServerRequest r) {
        caller(r);
        JsonObject complaint = new JsonObject();
        complaint.addProperty("id", complaints.size() + 1);
        complaint.addProperty("type", r.text("args.complaintType"));
        complaint.addProperty("reporter", r.text("args.complaintId"));
        complaint.addProperty("contentId", r.text("args.complaintContentId"));
        complaint.addProperty("complained", r.text("args.complained"));
        complaint.addProperty("at", System.currentTimeMillis());
        complaints.add(complaint);
        JsonObject data = new JsonObject();
        data.addProperty("id", complaint.get("id").getAsInt());
        return ok(data);
    }

    /**
     * The registration is only kept in pushes, which this class never reads back, so nothing here
     * schedules or sends the notification it describes.
     */
    synchronized JsonObject registerPush(ServerRequest r) {
        Accounts.Account account = required(r);
        JsonObject push = new JsonObject();
        for (String key : new String[]{"token", "title", "content", "pushAt", "scid", "fwid", "attr@type", "attr@name"}) {
            push.addProperty(key, r.text("args." + key));
        }
        pushes.computeIfAbsent(account.uid, k -> new ArrayList<>()).add(push);
        return ok();
    }

    // ---- discover feed ----

    /**
     * The next "size" items of the discover feed for this viewer: posts made with a catalogue
     * template, newest first, then the templates' own previews; it starts again when all are seen.
     */
    synchronized JsonObject feed(ServerRequest r, String base) {
        Accounts.Account viewer = caller(r, "uid", "utk");
        List<JsonObject> items = new ArrayList<>();
        List<Opus> newest = new ArrayList<>(posts.values());
        Collections.reverse(newest);
        for (Opus opus : newest) {
            Catalog.Template t = catalog.template(opus.tid);
            if (t != null) {
                items.add(cover(opus.id, "o:" + opus.id, accounts.author(opus.uid), opus.name, opus.video, opus.cover, t, viewer));
            }
        }
        for (Catalog.Template t : catalog.templates.values()) {
            items.add(cover(t.id, "f:" + t.id, catalog.author(base), t.name,
                    Catalog.previewUrl(t, base),
                    base + "/static/templates/" + t.dir + "/cover.jpg", t, viewer));
        }
        String who = viewer == null ? "" : viewer.uid;
        int size = Math.max(1, r.number("size", 4));
        int position = feedPositions.getOrDefault(who, 0);
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(size, items.size()); i++) {
            list.add(items.get((position + i) % items.size()));
        }
        feedPositions.put(who, items.isEmpty() ? 0 : (position + list.size()) % items.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** A feed item as the app's CoverDataBean reads it; attr names the template to use. */
    private JsonObject cover(int id, String key, JsonObject author, String title, String video, String image,
                             Catalog.Template t, Accounts.Account viewer) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.add("author", author);
        item.addProperty("title", title);
        item.addProperty("source", key.startsWith("o:") ? "user" : "template");
        item.addProperty("video", video);
        item.addProperty("video540", video);
        item.addProperty("cover", image);
        item.addProperty("described", title);
        JsonObject attr = new JsonObject();
        attr.addProperty("version", t.version);
        attr.addProperty("id", String.valueOf(t.id));
        attr.addProperty("tariff", t.entry.get("tariff").getAsInt());
        attr.addProperty("shortCode", t.shortCode);
        attr.addProperty("cpiType", t.cpiType);
        item.add("attr", attr);
        JsonObject counts = counts(key, viewer);
        item.addProperty("shareNum", counts.get("share").getAsLong());
        item.addProperty("loveNum", counts.get("like").getAsLong());
        item.addProperty("loveStatus", counts.get("likeStatus").getAsInt());
        // Every item is marked as not an ad, so this feed never holds an ad slot.
        item.addProperty("isAds", false);
        return item;
    }

    // ---- files ----

    private synchronized int nextFile() {
        return nextFile++;
    }

    /** Saves an uploaded file under the temp folder; returns its path there. */
    private String store(String folder, String name, ServerRequest.Upload upload) throws IOException {
        String extension = "";
        int dot = upload.fileName.lastIndexOf('.');
        if (dot >= 0 && upload.fileName.length() - dot <= 6) {
            extension = upload.fileName.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^.a-z0-9]", "");
        }
        File dir = new File(fileDir, folder);
        dir.mkdirs();
        File target = new File(dir, name + extension);
        Files.write(target.toPath(), upload.data);
        return folder + "/" + target.getName();
    }

    static String hash(String algorithm, byte[] data) {
        String name = algorithm.equals("md5") ? "MD5" : algorithm.equals("sha1") ? "SHA-1" : "SHA-256";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(name).digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
