/*
 * Wraps the app's HTTP traffic. Most public static methods gather request fields, sign them
 * through SignUtils, and send them as a query string or a multipart form through one of four
 * shared senders: request, getConfig, enqueueRequest or enqueuePost. All four run on OkHttp with
 * Firebase Performance tracing, read the JSON reply, and route it to a ResultCallback as
 * onSuccess, onSpecialCode or onError, each by its own success rule. All calls share static state:
 * the context and version strings set by the constructor, which must run before any request, and
 * currentCall, which holds the last call started. A face-animation chain uploads a file, polls its
 * task, downloads the result and hands it to FFmpegUtils, reporting to a Handler through message
 * codes.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.config.AppConfig;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.BaseBean;
import com.dralania.showtime.mememaker.bean.RegisterBean;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through static members; an instance is created just to run the constructor, which
 * fills the shared static fields.
 */
public class ApiClient {
    /**
     * Each sender overwrites this when it starts a call, so cancelRequest reaches only the newest
     * call; earlier calls still in flight keep running.
     */
    private static Call currentCall;
    /**
     * SignUtils reads this for every signature and buildClient reads it for the cache folder, so a
     * static call made before any ApiClient is constructed hits a null context, and buildClient
     * throws NullPointerException.
     */
    private static Context appContext;
    /**
     * Sent as args.vc and args.vn; both stay null if the package lookup in the constructor fails
     * on first construction.
     */
    private static String versionCode;
    private static String versionName;

    /**
     * Stores the context in a static field, so each construction replaces the context used by all
     * later requests; the version strings come from the app's own package info, requested with
     * flags 0.
     */
    public ApiClient(Context context) {
        appContext = context;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the version fields keep their earlier values, which is null if no
            // lookup has succeeded yet.
            e.printStackTrace();
        }
    }

    /**
     * Builds the signed query for one page of templates under a label; rows is the page size sent
     * as args.rows. args.ts is the current epoch milliseconds, so every call produces a different
     * signature.
     */
    public static void getTemplateList(int label, int page, int rows, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.label", label + "");
        data.put("args.page", page + "");
        data.put("args.rows", rows + "");
        data.put("args.sys", "1");
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        // With AppConfig.isUpdateRequired set, two extra fields join the signed set; they must be
        // put before signing because SignUtils only sees the entries present at that point.
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        // The signature covers every entry put so far; _sign is added afterwards and so is not
        // part of what it signs.
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/ad/formwork/list?");
        // Keys come out in HashMap order, not insertion order, and values are appended as they
        // are; a trailing & stays after the last pair.
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getTemplateList: " + url);
        // The reply goes through request, so onSuccess is reached only for code "0" or for a body
        // containing "mainSwitch".
        request(url.toString(), callback);
    }

    /**
     * Same signed GET as getTemplateList without the label and paging fields, sent to
     * /formwork/labels.
     */
    public static void getTitleList(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/formwork/labels?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getTitleList: " + url);
        request(url.toString(), callback);
    }

    /**
     * Creates a fresh account. On code 0, the returned uid and token replace AppConfig.userId
     * and AppConfig.userToken and are also saved through AppPreferences. Every later request sends
     * these fields as args.auid and args.aToken. Any other code, or an error, only prints; the
     * previous values stay.
     */
    public static void register() {
        // Goes through registerAccount and therefore request, so onSuccess here has already passed
        // request's checks; the Gson code check repeats the test on the parsed bean.
        registerAccount(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    BaseBean jsonMsg = gson.fromJson(response, RegisterBean.class);
                    if (jsonMsg.getCode() == 0) {
                        String uid = ((RegisterBean) jsonMsg.getData()).getUid();
                        String token = ((RegisterBean) jsonMsg.getData()).getToken();
                        AppConfig.userId = uid;
                        AppConfig.userToken = token;
                        AppPreferences.getInstance().setAppUid(uid);
                        AppPreferences.getInstance().setAppToken(token);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSpecialCode(String response) {

            }
        });
    }

    /**
     * Signed GET for /account/info with the common fields; unlike the list calls, it never adds
     * the dev-mode fields.
     */
    public static void getUserData(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/account/info?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getUserData: " + url);
        request(url.toString(), callback);
    }

    /**
     * Uses a different field scheme: keys carry no args. prefix, the user goes as uid and utk, and
     * the signature comes from SignUtils.encodeForGet instead of encodeForPost. The host is
     * AppConfig.vapiHost with AppConfig.mediaPath.
     */
    public static void getVideoData(int size, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("ts", String.valueOf(new Date().getTime()));
        data.put("lang", MyApplication.language);
        data.put("itc", MyApplication.countryCode);
        data.put("size", size + "");
        data.put("oc", AppConfig.organicChannel);
        data.put("cc", AppConfig.brandName);
        data.put("uid", AppConfig.userId);
        data.put("utk", AppConfig.userToken);
        data.put("_acc_form_", "showcut");
        String sign = SignUtils.encodeForGet(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.vapiHost + AppConfig.mediaPath + "/videos/feed?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getVideoData: " + url.toString());
        request(url.toString(), callback);
    }

    /**
     * Sends the external auth token and open id together with the current uid and token as a
     * signed multipart form; every field, _sign included, becomes a text part.
     */
    public static void loginWithFacebook(String authToken, String openId, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.authToken", authToken);
        data.put("args.openId", openId);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            requestBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = requestBuilder.build();
        // enqueueRequest counts the reply as success only when its msg is "OK".
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/login/with/facebook", requestBody, callback);
    }

    /**
     * Same form as loginWithFacebook without the open id field, posted to its own login path.
     */
    public static void loginWithGoogle(String authToken, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.authToken", authToken);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            requestBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = requestBuilder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/login/with/google", requestBody, callback);
    }

    /**
     * Looks up a work by three digests of a frame, sent as args.md5, args.sha1 and args.sha256 in
     * a signed GET to /opus/find.
     */
    public static void findOpus(String rounds, String frameMd5, String frameSha1, String frameSha256, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.md5", frameMd5);
        data.put("args.sha1", frameSha1);
        data.put("args.sha256", frameSha256);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/opus/find?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        request(url.toString(), callback);
    }

    /**
     * Shared POST sender for the signed multipart forms. Its reply rules differ from request:
     * success is msg equal to "OK" in that exact case, code "10211" goes to onSpecialCode without
     * touching AppConfig.isSignedIn, and anything else ends in onError, including a reply that
     * lacks msg.
     */
    public static void enqueueRequest(String url, RequestBody body, ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        // The new call replaces currentCall before it is enqueued, so a later cancelRequest
        // targets it.
        currentCall = buildClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks run on OkHttp's background thread, not the main thread, so callers
                // that update views must post back themselves.
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回的是字符串型
                if (callback != null) {
                    // string() consumes the body, so it can be read only once per response.
                    String msg = response.body().string();
                    try {
                        // 如果请求返回的是json，要对json数据进行判断
                        JSONObject jsonMsg = new JSONObject(msg);
                        // A reply without a msg key makes getString throw JSONException, which the
                        // catch turns into onError. For example, {"code":10211,"msg":"x"} fails
                        // the OK test, and getString("code") then returns "10211" for the number,
                        // so onSpecialCode runs.
                        if (jsonMsg.getString("msg").equals("OK")) {
                            callback.onSuccess(msg);
                        } else if (jsonMsg.getString("code").equals("10211")) {
                            callback.onSpecialCode(msg);
                        } else {
                            // The exception carries neither the code nor the reply text, so
                            // callers cannot tell which code came back.
                            Exception exception = new Exception();
                            callback.onError(exception);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.logDebug("TAG", "onResponse: " + msg);
                        callback.onError(e);
                    }
                } else {
                    LogUtils.logDebug("TAG", "album onResponse: " + response.body().string());
                }
                response.body().close();
            }
        });
    }

    /**
     * Builds the face-animation upload: the file goes in the photo part first, followed by the
     * signed text fields. The signature comes from SignUtils.encodeForHeader over ts, pkg, type,
     * and the value of MediaUtils.getFileHash stored under md5. enqueuePost then sends the form to
     * AppConfig.fapiHost with the AuthType and UserId headers.
     */
    public static void uploadAnimFile(String path, String animFolder, ResultCallback callback) {
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File file1 = new File(path);
        RequestBody imgBody1 = RequestBody.create(MediaType.parse(getMimeType(file1)), file1);
        requestBuilder.addFormDataPart("photo", file1.getName(), imgBody1);

        Map<String, String> data = new HashMap<>();
        data.put("ts", String.valueOf(new Date().getTime()));
        data.put("pkg", "com.dralania.showtime.mememaker");
        data.put("md5", MediaUtils.getFileHash(path));
        data.put("type", animFolder);
        String sign = SignUtils.encodeForHeader(appContext, data);
        data.put("_sign", sign);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            requestBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = requestBuilder.build();
        // enqueuePost treats msg "ok" in lower case as success and any other msg as a special
        // code.
        enqueuePost(AppConfig.fapiHost + "/open/api/auro/anim/with/file", requestBody, callback);
    }


    /**
     * Sends neither args.auid nor args.aToken; register consumes the reply and stores the new
     * account.
     */
    public static void registerAccount(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/account/new?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "register: " + url);
        request(url.toString(), callback);
    }

    /**
     * Polls the animation task until schedule reads DONE, then starts downloadFaceAnim. Each round
     * sleeps 5000 ms on the thread that delivered the reply and then issues a fresh getTaskInfo
     * call with a new timestamp. There is no round limit: polling ends only on DONE, an error, a
     * special code, or a reply missing the expected fields. A cancelRequest during a round ends
     * the chain through onError with 97.
     */
    public static void pollTaskStatus(String taskId, Handler handler) {
        getTaskInfo(taskId, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    // Example: data {"schedule":"DONE","url":u} downloads u; any other schedule
                    // text waits and polls again.
                    if (data.getString("schedule").equals("DONE")) {
                        downloadFaceAnim(data.getString("url"), handler);
                    }else{
                        SystemClock.sleep(5000);
                        pollTaskStatus(taskId, handler);
                    }
                } catch (JSONException e) {
                    // A missing data or schedule field sends 97, the same message used for
                    // transport errors.
                    handler.sendEmptyMessage(97);
                    e.printStackTrace();
                }
            }

            @Override
            public void onSpecialCode(String response) {
                // getConfig calls this for code "7", after clearing AppConfig.isSignedIn.
                handler.sendEmptyMessage(98);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(97);
            }
        });
    }

    /**
     * Posts a push registration: token, title, content and pushAt, plus scid, fwid and two
     * attribute fields whose keys contain @ (args.attr@type and args.attr@name). All are signed,
     * and each form part is logged as it is added.
     */
    public static void registerPush(String token, String title, String content, String pushAt, String scid,
                                    String fwid, String attr_type, String attr_name, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.token", token);
        data.put("args.title", title);
        data.put("args.content", content);
        data.put("args.pushAt", pushAt);
        data.put("args.scid", scid);
        data.put("args.fwid", fwid);
        data.put("args.attr@type", attr_type);
        data.put("args.attr@name", attr_name);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);

        MultipartBody.Builder requestBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            requestBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            LogUtils.logDebug("TAG", "setAlbumNotify: " + entry.getKey() + " - " + entry.getValue());
        }
        MultipartBody requestBody = requestBuilder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/push/register", requestBody, callback);
    }

    /**
     * isOpus picks both the endpoint and the id key: virkerId for /like/opus, formworkId for
     * /like/formwork. status is sent as its decimal text in likeStatus. The unprefixed uid repeats
     * AppConfig.userId.
     */
    public static void submitLike(boolean isOpus, String id, int status, ResultCallback callback) {
        String path;
        if (isOpus) {
            path = "/like/opus";
        } else {
            path = "/like/formwork";
        }
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("uid", AppConfig.userId);
        if (isOpus) {
            data.put("virkerId", id);
        } else {
            data.put("formworkId", id);
        }
        data.put("likeStatus", String.valueOf(status));
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        // The fields without the args. prefix (uid, the chosen id key and likeStatus) are still
        // inside the signed set, because they are put before this line.
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        LogUtils.logDebug("TAG", "submitLike: " + AppConfig.apiHost + AppConfig.apiPath + path);
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + path, requestBody, callback);
    }

    /**
     * Picks /share/opus or /share/formwork the same way submitLike picks its path, but the item id
     * always travels under the plain key id and no status is sent.
     */
    public static void submitShare(boolean isOpus, String id, ResultCallback callback) {
        String path;
        if (isOpus) {
            path = "/share/opus";
        } else {
            path = "/share/formwork";
        }
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("id", id);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + path, requestBody, callback);
    }

    /**
     * Posts formworkId and a duplicate uid alongside the signed common fields to /used/formwork.
     */
    public static void reportUsedFormwork(String id, ResultCallback callback) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("uid", AppConfig.userId);
        data.put("formworkId", id);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/used/formwork", requestBody, callback);
    }

    /**
     * Posts the template id under the plain key id to /view/formwork, with the same signing and
     * reply rules as the other enqueueRequest forms.
     */
    public static void viewFormwork(String id, ResultCallback callback) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("id", id);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/view/formwork", requestBody, callback);
    }

    /**
     * Handles two portrait sources. With isImageFile set, portraitUrl is a local path uploaded as
     * the portrait file part; otherwise it is sent as the text field args.portraitUrl. The
     * nickname is sent in both cases.
     */
    public static void updateProfile(boolean isImageFile, String portraitUrl, String nickname, ResultCallback callback) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.nickname", nickname);
        // args.portraitUrl joins the signed set only in the text case.
        if (!isImageFile) {
            data.put("args.portraitUrl", portraitUrl);
        }
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);

        // The file part is added after signing, so the signature never covers the image bytes or
        // the file name.
        if (isImageFile) {
            File file1 = new File(portraitUrl);
            RequestBody imgBody1 = RequestBody.create(MediaType.parse(getMimeType(file1)), file1);
            builder.addFormDataPart("portrait", file1.getName(), imgBody1);
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/account/update", requestBody, callback);
    }

    /**
     * Same /account/update endpoint as updateProfile, but sends only the nickname, with no
     * portrait field or file.
     */
    public static void updateNickname(String nickname, ResultCallback callback) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.nickname", nickname);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);

        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/account/update", requestBody, callback);
    }

    /**
     * Same endpoint again with only the portrait file part; path should name a readable file,
     * because the body reads it when the request is written.
     */
    public static void updatePortrait(String path, ResultCallback callback) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);

        File file = new File(path);
        RequestBody imgBody1 = RequestBody.create(MediaType.parse(getMimeType(file)), file);
        builder.addFormDataPart("portrait", file.getName(), imgBody1);

        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/account/update", requestBody, callback);
    }


    /**
     * Uploads a finished work: the video and cover file parts are each optional and skipped when
     * null, and the signed fields carry tid and the work name.
     */
    public static void uploadWorks(File videoFile, File coverFile, String tid, String name, ResultCallback callback) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (videoFile != null) {
            RequestBody videoBody = RequestBody.create(MediaType.parse(getMimeType(videoFile)), videoFile);
            builder.addFormDataPart("video", videoFile.getName(), videoBody);
        }
        if (coverFile != null) {
            RequestBody coverBody = RequestBody.create(MediaType.parse(getMimeType(coverFile)), coverFile);
            builder.addFormDataPart("cover", coverFile.getName(), coverBody);
        }
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        // String.valueOf on a null tid gives the text "null", not an absent field.
        data.put("args.tid", String.valueOf(tid));
        data.put("args.name", name);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);

        for (Map.Entry<String, String> entry : data.entrySet()) {
            LogUtils.logDebug("TAG", "uploadWorks: " + entry.getKey() + " - " + entry.getValue());
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        LogUtils.logDebug("TAG", "uploadWorks: " + AppConfig.apiHost + AppConfig.apiPath + "/opus/upload");
        // Goes to /opus/upload through enqueueRequest, which expects msg "OK".
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/opus/upload", requestBody, callback);
    }

    /**
     * Asks for the state of one animation task: ts, pkg and task are signed with
     * SignUtils.encodeForHeader and sent as a GET through getConfig. getConfig adds the AuthType
     * and UserId headers and judges the reply by code "0".
     */
    public static void getTaskInfo(String taskId, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("ts", String.valueOf(new Date().getTime()));
        data.put("pkg", "com.dralania.showtime.mememaker");
        data.put("task", taskId);
        String sign = SignUtils.encodeForHeader(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.fapiHost + "/open/api/auro/anim/task/info?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getLabelGroup: " + url);
        getConfig(url.toString(), callback);
    }

    /**
     * Cancels only the most recently started call. OkHttp reports a cancelled call through
     * onFailure, so its caller receives onError.
     */
    public static void cancelRequest() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     * complaintId carries the reporting user's own id (AppConfig.userId). The reported item's
     * id goes in complaintContentId.
     */
    public static void submitComplaint(String id, String reason, String content, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.complaintType", reason);
        data.put("args.complaintId", AppConfig.userId);
        data.put("args.complaintContentId", id);
        data.put("args.complained", content);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/complaint/push?");
        for (String key : data.keySet()) {
            // Each value is passed through Uri.encode here, so spaces, & and = in the free-text
            // reason and content do not split the query.
            url.append(key).append("=").append(Uri.encode(data.get(key))).append("&");
        }
        LogUtils.logDebug("TAG", "complaint: " + url);
        request(url.toString(), callback);
    }

    /**
     * Deletes one work by id, sent as args.id in a signed multipart POST without the dev-mode
     * fields.
     */
    public static void deleteOpus(String id, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.id", id);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        MultipartBody requestBody = builder.build();
        enqueueRequest(AppConfig.apiHost + AppConfig.apiPath + "/opus/del", requestBody, callback);
    }

    /**
     * The file name "faceAnim.mp4" given here must match the path later passed to extractFrames,
     * which is AppConfig.workDir + "/faceAnim.mp4". Frames go to AppConfig.workDir
     * + AppConfig.faceAnimFolder.
     */
    private static void downloadFaceAnim(String url, Handler handler) {
        // Downloads into AppConfig.workDir under a fixed file name that every run shares.
        PRDownloader.download(url, AppConfig.workDir, "faceAnim.mp4")
                .build()
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        // progress is not tracked
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Frame extraction starts only once the download has completed;
                        // FFmpegUtils receives the same handler and the value 88.
                        FFmpegUtils.extractFrames(AppConfig.workDir + AppConfig.faceAnimFolder,
                                AppConfig.workDir + "/faceAnim.mp4", handler, 88);
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // A failed download reports through the same 97 message as network and
                        // parse failures.
                        handler.sendEmptyMessage(97);
                    }
                });
    }

    /**
     * GET sender for the task endpoint. It adds AuthType LOCAL and a UserId header holding
     * AppConfig.userId as read at build time. Its reply rules follow request, except that code "7"
     * instead of "10211" clears AppConfig.isSignedIn and goes to onSpecialCode.
     */
    public static void getConfig(String url, ResultCallback callback) {
        Request configRequest = new Request.Builder()
                .url(url)
                .get()
                .addHeader("AuthType", "LOCAL")
                .addHeader("UserId", AppConfig.userId)
                .build();
        currentCall = buildClient().newCall(configRequest);
        try {
            FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        String msg = response.body().string();
                        // Any reply text containing mainSwitch skips parsing; for example, a body
                        // {"mainSwitch":1} reaches onSuccess without any code field.
                        if (msg.contains("mainSwitch")) {
                            callback.onSuccess(msg);
                        } else {
                            try {
                                JSONObject jsonMsg = new JSONObject(msg);
                                if (jsonMsg.getString("code").equals("0")) {
                                    callback.onSuccess(msg);
                                } else if (jsonMsg.getString("code").equals("7")) {
                                    AppConfig.isSignedIn = false;
                                    callback.onSpecialCode(msg);
                                } else {
                                    Exception exception = new Exception();
                                    callback.onError(exception);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(e);
                            }
                        }
                    }
                    response.body().close();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * POST sender for the upload host, with the same two headers as getConfig. A parsed reply
     * never produces onError: msg "ok" is success and every other msg value is a special code.
     * Only transport failures and replies without msg reach onError.
     */
    public static void enqueuePost(String url, RequestBody body, ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("AuthType", "LOCAL")
                .addHeader("UserId", AppConfig.userId)
                .build();
        currentCall = buildClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回的是字符串型
                if (callback != null) {
                    String msg = response.body().string();
                    LogUtils.logDebug("TAG", "onResponse: " + msg);
                    try {
                        // 如果请求返回的是json，要对json数据进行判断
                        JSONObject jsonMsg = new JSONObject(msg);
                        // The comparison is case-sensitive, so a reply with msg "OK" from this
                        // host counts as a special code.
                        if (jsonMsg.getString("msg").equals("ok")) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onSpecialCode(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.logDebug("TAG", "onResponse: " + msg);
                        callback.onError(e);
                    }
                } else {
                    LogUtils.logDebug("TAG", "album onResponse: " + response.body().string());
                }
                response.body().close();
            }
        });
    }

    /**
     * Fetches a static JSON file from AppConfig.adConfigHost, choosing the debug or release file
     * by AppConfig.isUpdateRequired. It goes through request, so the file must contain mainSwitch
     * or carry code "0" to reach onSuccess.
     */
    public static void getAdConfig(ResultCallback callback) {
        String url;
        if (AppConfig.isUpdateRequired) {
            url = AppConfig.adConfigHost + "/profile/advert/debug/config.json";
        } else {
            url = AppConfig.adConfigHost + "/profile/advert/release/config.json";
        }
        LogUtils.logDebug("TAG", "getAdConfigCdn: " + url);
        request(url, callback);
    }

    /**
     * Signed GET for /scanner/tasks with only the common fields.
     */
    public static void getAlbumData(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/scanner/tasks?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getAlbumData: " + url);
        request(url.toString(), callback);
    }

    /**
     * Shared path for all query-string requests. A body containing the text "mainSwitch" anywhere
     * is passed to onSuccess with no JSON parsing and no code check. Otherwise "code" must be "0"
     * for success, and "10211" clears AppConfig.isSignedIn before onSpecialCode. org.json
     * getString returns a numeric code as text, so a code of 0 and a code of "0" both match.
     */
    public static void request(String url, ResultCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // Replaces currentCall before enqueue, as the other senders do.
        currentCall = buildClient().newCall(request);
        try {
            FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (callback != null) {
                        String msg = response.body().string();
                        if (msg.contains("mainSwitch")) {
                            callback.onSuccess(msg);
                        } else {
                            try {
                                JSONObject jsonMsg = new JSONObject(msg);
                                if (jsonMsg.getString("code").equals("0")) {
                                    callback.onSuccess(msg);
                                } else if (jsonMsg.getString("code").equals("10211")) {
                                    AppConfig.isSignedIn = false;
                                    callback.onSpecialCode(msg);
                                } else {
                                    // The reply code is dropped; callers see a bare Exception for
                                    // any code other than "0" and "10211".
                                    Exception exception = new Exception();
                                    callback.onError(exception);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(e);
                            }
                        }
                    }
                    response.body().close();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Signed GET for /banner/list; the dev-mode fields follow AppConfig.isUpdateRequired, as in
     * the list calls.
     */
    public static void getBanner(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/banner/list?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getBanner: " + url);
        request(url.toString(), callback);
    }

    /**
     * Creates a new OkHttpClient for every request, so calls share no connection pool or
     * dispatcher. Reading appContext here ties every request to the constructor having run.
     */
    private static OkHttpClient buildClient() {
        OkHttpClient client = new OkHttpClient();
        // On Android, getExternalCacheDir can return null when external storage is unavailable.
        File cacheDir = appContext.getExternalCacheDir();
        OkHttpClient.Builder builder = client.newBuilder();
        // the configured builder is built and discarded; the plain client is returned
        builder
                .connectTimeout(0L, TimeUnit.SECONDS)
                .readTimeout(0L, TimeUnit.SECONDS)
                .writeTimeout(0L, TimeUnit.SECONDS)
                .callTimeout(0L, TimeUnit.SECONDS)
                .cache(new Cache(cacheDir, 30 * 1024 * 1024))
                .addNetworkInterceptor(new CacheInterceptor())
                .build();
        return client;
    }

    public static class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            return response.newBuilder()
                    .removeHeader("pragma")
                    .header("Cache-Control", "max-age=" + 60)
                    .build();
        }
    }

    /**
     * Three outcomes per reply. onSuccess receives the raw reply text (from getCountryCode, only
     * the country code). onSpecialCode receives the raw text of a reply whose code or msg the
     * sender singles out. onError receives a transport, parse or bare exception. The call arrives
     * on a background thread, and most senders skip it when the callback is null.
     */
    public interface ResultCallback {
        void onSuccess(String result);

        void onSpecialCode(String response);

        void onError(Exception e);
    }

    /**
     * Entry point of the face-animation chain: uploads the file at path with animFolder as its
     * type. If the upload reply already reads DONE, the download starts at once; otherwise the
     * taskId goes to pollTaskStatus. The handler receives 97 for transport, parse or download
     * errors and 98 for a special-code reply.
     */
    public static void uploadAnimAndPoll(String animFolder, String path, Handler handler) {
        uploadAnimFile(path, animFolder, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    // taskId is read before the DONE check, so a reply without it fails with 97
                    // even when the task is already done.
                    String taskId = data.getString("taskId");
                    if (data.getString("schedule").equals("DONE")) {
                        // When the upload reply already reads DONE, no polling request is made.
                        downloadFaceAnim(data.getString("url"), handler);
                    } else {
                        pollTaskStatus(taskId, handler);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(97);
                    e.printStackTrace();
                }
            }

            @Override
            public void onSpecialCode(String response) {
                handler.sendEmptyMessage(98);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(97);
            }
        });
    }

    /**
     * Builds an unsigned CDN path instead of a query string. Example: countryCode US, language en,
     * label 3 and page 2 give cdnHost/fast/api/apiVersion/US/en/1/formwork/3/2.json. The file
     * still goes through request's code check.
     */
    public static void getFastTemplateList(int label, int page, int rows, ResultCallback callback) {
        StringBuilder url = new StringBuilder(AppConfig.cdnHost + "/fast/api/" + AppConfig.apiVersion);
        url.append("/").append(MyApplication.countryCode);
        url.append("/").append(MyApplication.language);
        url.append("/").append("1");
        url.append("/").append("formwork");
        url.append("/").append(label);
        url.append("/").append(page).append(".json");
        Log.i("TAG", "getFastTemplateList: " + url.toString());
        request(url.toString(), callback);
    }

    /**
     * Fetches the per-country, per-language index file from the CDN; with the same example values
     * the path ends in /US/en/1/index.json.
     */
    public static void getFastIndex(ResultCallback callback) {
        StringBuilder url = new StringBuilder(AppConfig.cdnHost + "/fast/api/" + AppConfig.apiVersion);
        url.append("/").append(MyApplication.countryCode);
        url.append("/").append(MyApplication.language);
        url.append("/").append("1")
                .append("/index.json");
        Log.i("TAG", "getFastTemplateList: " + url.toString());
        request(url.toString(), callback);
    }

    /**
     * Sends only a timestamp and MyApplication.country (not countryCode) as args.code, plus the
     * dev-mode fields, to /feel/lucky.
     */
    public static void getFlashShot(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.code", MyApplication.country);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/feel/lucky?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getFlashShot: " + url);
        request(url.toString(), callback);
    }

    /**
     * Fetches label groups without any user id or token; args.sys is fixed at "1", as in
     * getTemplateList.
     */
    public static void getLabelGroup(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.sys", "1");
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/formwork/label/group?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getLabelGroup: " + url);
        request(url.toString(), callback);
    }

    /**
     * Reads the counts for a work or a template with a signed GET to /counted/opus or
     * /counted/formwork; id and the duplicate uid have no args. prefix.
     */
    public static void getLikeAndShare(boolean isOpus, String id, ResultCallback callback) {
        String path;
        if (isOpus) {
            path = "/counted/opus";
        } else {
            path = "/counted/formwork";
        }
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("uid", AppConfig.userId);
        data.put("id", id);
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + path + "?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getLikeAndShare: " + url);
        request(url.toString(), callback);
    }

    /**
     * Looks up the country from AppConfig.ipLookupUrl without signing. onSuccess receives only the
     * countryCode string, and only when status is "success"; any other status or a malformed reply
     * gives onError. The callback is called without a null check, so a callback must be passed.
     */
    public static void getCountryCode(ResultCallback callback) {
        Request request = new Request.Builder()
                .url(AppConfig.ipLookupUrl)
                .get()
                .build();
        currentCall = buildClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                try {
                    JSONObject jsonMsg = new JSONObject(msg);
                    if (jsonMsg.getString("status").equals("success")) {
                        String code = jsonMsg.getString("countryCode");
                        callback.onSuccess(code);
                    } else {
                        Exception exception = new Exception();
                        callback.onError(exception);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(e);
                }
            }
        });
    }

    public static String getMimeType(File file) {
        String suffix = getFileExtension(file);
        if (suffix == null) {
            return "file/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        if (type == null || type.isEmpty()) {
            return "file/*";
        }
        return type;
    }

    /**
     * Pages through the user's liked templates at /account/like/formwork; page and rows are sent
     * as decimal text.
     */
    public static void getMineLike(int page, int rows, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.page", page + "");
        data.put("args.rows", rows + "");
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/account/like/formwork?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getMineLike: " + url);
        request(url.toString(), callback);
    }

    /**
     * Same paging fields, for the user's own works at /opus.
     */
    public static void getMinePost(int page, int rows, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.page", page + "");
        data.put("args.rows", rows + "");
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/opus?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getMinePost: " + url);
        request(url.toString(), callback);
    }

    /**
     * Same paging fields, for the templates listed at /account/used/formwork.
     */
    public static void getMineUsed(int page, int rows, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.page", page + "");
        data.put("args.rows", rows + "");
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/account/used/formwork?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getMineUsed: " + url);
        request(url.toString(), callback);
    }

    /**
     * Returns null unless the file exists, is not a folder, and has a name that is non-empty, does
     * not end with a dot, and contains one. The text after the last dot is lowercased with
     * Locale.US, so "a.tar.GZ" gives "gz" and ".nomedia" gives "nomedia".
     */
    private static String getFileExtension(File file) {
        String suffix = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            String name = file.getName();
            if (!name.equals("") && !name.endsWith(".")) {
                int index = name.lastIndexOf(".");
                if (index != -1) {
                    suffix = name.substring(index + 1).toLowerCase(Locale.US);
                }
            }
        }
        return suffix;
    }

    /**
     * Fetches one template's detail by id, sent as args.id in a signed GET to /formwork/detail.
     */
    public static void getTemplate(String id, ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("args.ts", String.valueOf(new Date().getTime()));
        data.put("args.lang", MyApplication.language);
        data.put("args.itc", MyApplication.countryCode);
        data.put("args.auid", AppConfig.userId);
        data.put("args.aToken", AppConfig.userToken);
        data.put("args.vc", versionCode);
        data.put("args.vn", versionName);
        data.put("args.id", id);
        if (AppConfig.isUpdateRequired) {
            data.put("args.mode", "dev");
            data.put("args.state", "all");
        }
        String sign = SignUtils.encodeForPost(appContext, data);
        data.put("_sign", sign);
        StringBuilder url = new StringBuilder(AppConfig.apiHost + AppConfig.apiPath + "/formwork/detail?");
        for (String key : data.keySet()) {
            url.append(key).append("=").append(data.get(key)).append("&");
        }
        LogUtils.logDebug("TAG", "getTemplate: " + url);
        request(url.toString(), callback);
    }
}
