// Replaces the app's backend, which can't be had here: one small HTTP server on 127.0.0.1 that
// plays the API host, the video-feed host, the static CDN (index/list JSON and the ad config),
// the country lookup, the animation service and the AI image gateway. AppConfig's host settings
// point at it. State lives in memory; uploads, template zips and renders in a temp folder.
//
// Start: java -cp <the build's class path> server.ReplacementServer [port]   (default: the port
// of AppConfig.serverUrl, 8080; 0 picks a free one). System properties: replacement.data (the
// data folder, default stubs/server/data), replacement.ffmpeg (default /usr/bin/ffmpeg),
// replacement.country (ISO code the country lookup answers, default the machine's locale).
package server;

import app.config.AppConfig;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReplacementServer {

    private interface Route {
        JsonObject answer(ServerRequest r) throws IOException;
    }

    private final File dataDir;
    private final File tempDir;
    private final String country;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final Backend backend;
    private final AiServices ai;
    private final HttpServer http;
    /** Calls under apiHost + apiPath, all signed with the primary key. */
    private final Map<String, Route> api = new HashMap<>();
    /** A test's settings: this many next uploads time out (read, then not answered for a minute), dropped or kept. */
    public final AtomicInteger uploadTimeouts = new AtomicInteger();
    public final AtomicInteger keptUploadTimeouts = new AtomicInteger();
    /** Facebook's Graph, a plain stand-in: each user {id, name} by the access token its login screen (the host's) gave. */
    public final Map<String, String[]> graphUsers = new ConcurrentHashMap<>();

    public static ReplacementServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("replacement.data", "stubs/server/data")));
    }

    public static ReplacementServer start(int port, File dataDir) throws IOException {
        return new ReplacementServer(port, dataDir);
    }

    private ReplacementServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.tempDir = Files.createTempDirectory("replacement-server").toFile();
        String localCountry = Locale.getDefault().getCountry();
        this.country = System.getProperty("replacement.country", localCountry.length() == 2 ? localCountry : "US");
        this.executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        this.catalog = new Catalog(dataDir, tempDir);
        this.backend = new Backend(catalog, new Accounts(), tempDir);
        this.ai = new AiServices(new File(tempDir, "anim"), System.getProperty("replacement.ffmpeg", "/usr/bin/ffmpeg"), executor);
        routes();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, e.g. "http://127.0.0.1:8080", to hand to AppConfig.useServer. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        deleteTree(tempDir);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(AppConfig.serverUrl).getPort();
        ReplacementServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Replacement server on " + server.url() + " (data " + server.dataDir.getAbsolutePath() + ")");
    }

    private void routes() {
        api.put("/account/new", r -> backend.register());
        api.put("/account/info", backend::info);
        api.put("/account/update", r -> backend.updateAccount(r, url()));
        api.put("/login/with/google", r -> backend.login(r, "google"));
        api.put("/login/with/facebook", r -> backend.login(r, "facebook"));
        api.put("/formwork/labels", r -> {
            backend.caller(r);
            return Backend.ok(backend.labels(url()));
        });
        api.put("/ad/formwork/list", r -> {
            backend.caller(r);
            return backend.templateList(r.number("args.label", 0), r.number("args.page", 1), r.number("args.rows", 20), url());
        });
        api.put("/formwork/detail", r -> {
            backend.caller(r);
            return backend.detail(r, url());
        });
        api.put("/formwork/label/group", r -> backend.labelGroups(url()));
        api.put("/banner/list", r -> {
            backend.caller(r);
            return backend.banners(url());
        });
        api.put("/feel/lucky", r -> backend.feelLucky());
        api.put("/scanner/tasks", r -> {
            backend.caller(r);
            return backend.albums(url());
        });
        api.put("/like/formwork", r -> backend.like(r, false));
        api.put("/like/opus", r -> backend.like(r, true));
        api.put("/share/formwork", r -> backend.share(r, false));
        api.put("/share/opus", r -> backend.share(r, true));
        api.put("/counted/formwork", r -> backend.counted(r, false));
        api.put("/counted/opus", r -> backend.counted(r, true));
        api.put("/used/formwork", backend::used);
        api.put("/view/formwork", backend::view);
        api.put("/account/used/formwork", r -> backend.usedList(r, url()));
        api.put("/account/like/formwork", r -> backend.likedList(r, url()));
        api.put("/opus", r -> backend.myPosts(r, url()));
        api.put("/opus/upload", r -> {
            boolean kept = keptUploadTimeouts.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
            if (kept) {
                backend.upload(r, url());
            }
            if (kept || uploadTimeouts.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new IOException("upload timed out");
            }
            return backend.upload(r, url());
        });
        api.put("/opus/find", r -> backend.findPost(r, url()));
        api.put("/opus/del", backend::deletePost);
        api.put("/complaint/push", backend::complaint);
        api.put("/push/register", backend::registerPush);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            ServerRequest r = ServerRequest.read(exchange);
            String path = r.path;
            String apiPrefix = pathOf(AppConfig.apiHost) + AppConfig.apiPath;
            String fapi = pathOf(AppConfig.fapiHost) + "/open/api/auro/anim/";
            String cdn = pathOf(AppConfig.cdnHost) + "/fast/api/";
            String adConfig = pathOf(AppConfig.adConfigHost) + "/profile/advert/";
            String gateway = pathOf(AppConfig.imageGatewayUrl) + "/";
            if (path.startsWith(apiPrefix + "/") && api.containsKey(path.substring(apiPrefix.length()))) {
                sendJson(exchange, r.signedWith(AppConfig.apiKeyPrimary) ? api.get(path.substring(apiPrefix.length())).answer(r) : badSignature());
            } else if (path.equals(pathOf(AppConfig.vapiHost) + AppConfig.mediaPath + "/videos/feed")) {
                sendJson(exchange, r.signedWith(AppConfig.apiKeySecondary) ? backend.feed(r, url()) : badSignature());
            } else if (path.equals(fapi + "with/file") || path.equals(fapi + "task/info")) {
                sendJson(exchange, !r.signedWith(AppConfig.apiKeyTertiary) ? badSignature()
                        : path.endsWith("with/file") ? ai.startAnimation(r, url()) : ai.taskInfo(r));
            } else if (path.startsWith(cdn)) {
                JsonObject reply = cdn(path.substring(cdn.length()).split("/"));
                if (reply == null) {
                    sendStatus(exchange, 404);
                } else {
                    sendJson(exchange, reply);
                }
            } else if (path.equals(adConfig + "debug/config.json") || path.equals(adConfig + "release/config.json")) {
                sendFile(exchange, new File(dataDir, "ads-config.json"), dataDir);
            } else if (path.equals(pathOf(AppConfig.ipLookupUrl))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "success");
                reply.addProperty("country", new Locale("", country).getDisplayCountry(Locale.ENGLISH));
                reply.addProperty("countryCode", country);
                reply.addProperty("query", r.remoteAddress);
                sendJson(exchange, reply);
            } else if (path.startsWith(gateway)) {
                sendJson(exchange, ai.gateway(path.substring(gateway.length()), r));
            } else if (path.startsWith("/graph/")) {
                JsonObject reply = graph(path.split("/"), graphUsers.get(r.text("access_token")));
                if (reply == null) {
                    sendStatus(exchange, 404);
                } else {
                    sendJson(exchange, reply);
                }
            } else if (path.startsWith("/static/")) {
                sendFile(exchange, new File(dataDir, path.substring("/static/".length())), dataDir);
            } else if (path.startsWith("/files/")) {
                sendFile(exchange, new File(tempDir, path.substring("/files/".length())), tempDir);
            } else {
                sendStatus(exchange, 404);
            }
        } catch (Backend.Failure failure) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", failure.code);
            reply.addProperty("msg", failure.getMessage());
            sendJson(exchange, reply);
        } catch (RuntimeException | IOException e) {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 500);
            reply.addProperty("msg", String.valueOf(e));
            send(exchange, 500, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The static CDN: "{version}/{cc}/{lang}/1/index.json" (the labels with their first page) and
     * "{version}/{cc}/{lang}/1/formwork/{label}/{page}.json" (one page of a label's templates).
     */
    private JsonObject cdn(String[] parts) {
        if (parts.length == 5 && parts[4].equals("index.json")) {
            JsonObject data = new JsonObject();
            data.add("labels", backend.labels(url()));
            return Backend.ok(data);
        }
        if (parts.length == 7 && parts[4].equals("formwork") && parts[6].endsWith(".json")) {
            try {
                int label = Integer.parseInt(parts[5]);
                int page = Integer.parseInt(parts[6].substring(0, parts[6].length() - ".json".length()));
                return backend.templateList(label, page, catalog.cdnPageSize, url());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Graph's "/graph/{version}/me" (id, name, picture) and "/graph/{version}/{id}/picture" (data.url) for the token's user. */
    private JsonObject graph(String[] parts, String[] user) {
        if (user == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", url() + "/static/media/studio.png");
        JsonObject picture = new JsonObject();
        picture.add("data", data);
        if (parts.length == 4 && parts[3].equals("me")) {
            JsonObject me = new JsonObject();
            me.addProperty("id", user[0]);
            me.addProperty("name", user[1]);
            me.add("picture", picture);
            return me;
        }
        return parts.length == 5 && parts[3].equals(user[0]) && parts[4].equals("picture") ? picture : null;
    }

    private static JsonObject badSignature() {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 10401);
        reply.addProperty("msg", "bad signature");
        return reply;
    }

    /** The path part of a configured URL, without a trailing slash ("" for none). */
    private static String pathOf(String url) {
        String path = URI.create(url).getRawPath();
        if (path == null) {
            return "";
        }
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static void sendJson(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        send(exchange, status, "text/plain; charset=utf-8", ("HTTP " + status).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, File file, File root) throws IOException {
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            sendStatus(exchange, 404);
            return;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
