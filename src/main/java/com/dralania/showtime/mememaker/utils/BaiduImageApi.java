/*
 * Wraps a remote image-processing HTTP API. Each public endpoint method checks the local image's
 * dimensions, Base64-encodes it and posts it with the shared access token. It then decodes the
 * Base64 image in the reply and writes it to save_path. Form endpoints go through postImageProcess
 * or postSegmentRequest, then postForm on a new thread; JSON endpoints go through
 * postResultRequest and postJson on OkHttp's async queue. fetchAccessToken must succeed first,
 * because every endpoint reads the static accessToken when it builds its URL, and results reach
 * the caller only through ImageCallback.
 */
package com.dralania.showtime.mememaker.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.config.AppConfig;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import okhttp3.Call;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduImageApi {
    /**
     * Prefix for every request URL; endpoint paths are appended directly, so the value must end
     * with a slash.
     */
    public static String baseUrl = AppConfig.imageGatewayUrl;
    /**
     * Written by fetchAccessToken's success callback on a worker thread; endpoint methods read it
     * at the moment they build their URL.
     */
    public static String accessToken;
    /**
     * Stored by fetchAccessToken and sent in the token request's query string together with
     * clientSecret.
     */
    public static String clientId;
    public static String clientSecret;
    /**
     * Sends a form-encoded POST on a new thread and reports on that same thread. HTTP 200 gives
     * onSuccess with the body text, any other status gives onTimeout with a fixed message, and an
     * IOException gives onTimeout or onError depending on its message. Keys and values are joined
     * as key=value with & and are not encoded here, so callers must pre-encode values (see
     * encodeFileBase64); with null params no body is written.
     */
    private static void postForm(String url, Map<String,String> params,HttpCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                OutputStream out = null;
                try {
                    //创建连接
                    URL url1=new URL(url);
                    connection= (HttpURLConnection) FirebasePerfUrlConnection.instrument(url1.openConnection());
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    // Connect and read each give up after 5 seconds; expiry surfaces as an
                    // IOException handled in the catch below.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setUseCaches(false);
                    //连接
                    connection.connect();
                    // 获取URLConnection对象对应的输出流
                    if (params != null) {
                        out = connection.getOutputStream();
                        // 发送请求参数
                        StringBuilder param =new StringBuilder();
                        for (Map.Entry<String, String> item : params.entrySet()) {
                            param.append(item.getKey()).append("=").append(item.getValue()).append("&");
                        }
                        // Drops the trailing &, so {type=foreground, image=X} becomes
                        // type=foreground&image=X; HashMap iteration order is not fixed, so the
                        // field order may vary.
                        out.write(param.substring(0, param.length() - 1).getBytes());
                        out.flush();
                    }
                    // Only 200 counts as success; a 4xx or 5xx reply is routed to onTimeout, not
                    // onError.
                    if(connection.getResponseCode() == 200){//连接成功
                        InputStream inputStream = connection.getInputStream();
                        String data = readStream(inputStream);
                        callback.onSuccess(data);
                        inputStream.close();
                    }else{
                        callback.onTimeout("失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Timeouts are told apart only by the exception text containing the word
                    // timeout.
                    if(e.getMessage()!=null && e.getMessage().contains("timeout")){
                        callback.onTimeout(e.toString());
                    }else{
                        callback.onError(e.toString());
                    }
                }finally {
                    if(connection != null){
                        connection.disconnect();
                    }
                    try {
                        if(out != null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Posts json asynchronously through the Firebase-instrumented OkHttp enqueue, so the callback
     * runs on an OkHttp worker thread. Every transport failure, timeouts included, arrives as
     * onError, and onTimeout is never called from here. Any response, whatever its status, is
     * handed to onSuccess as text, and an exception thrown by onSuccess is logged and turned into
     * onError.
     */
    private static void postJson(String url, String json,HttpCallback callback) {
        // 创建okHttpClient对象
        okhttp3.OkHttpClient mOkHttpClient = new okhttp3.OkHttpClient();
        int Time=99;
        mOkHttpClient.newBuilder().connectTimeout(Time,TimeUnit.MILLISECONDS)
                .readTimeout(Time,TimeUnit.MILLISECONDS)
                .writeTimeout(Time,TimeUnit.MILLISECONDS).build();
        okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(mediaType,String.valueOf(json));
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call,new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback!=null){
                    callback.onError(e.toString());
                }
            }
            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                if (callback!=null) {
                    // Read before the try so the raw body can still be logged if the callback
                    // throws.
                    String string = response.body().string();
                    try {
                        callback.onSuccess(string);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.logDebug("TAG", "onResponse: "+string);
                        callback.onError(e.toString());
                    }
                }
            }
        });
    }

    /**
     * Decodes a Base64 string and writes the bytes to the file path given as dir, returning true
     * only when the write completes and false on an IOException. Malformed Base64 makes the
     * decoder throw IllegalArgumentException, which callers catch in their own try blocks.
     */
    private static boolean saveBase64ToFile(String string, String dir){
        byte[] decode = Base64.decode(string, Base64.NO_WRAP);

        for (int i = 0; i < decode.length; ++i) {
            if(decode[i]<0){
                decode[i]+=256;
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dir);
            out.write(decode);
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Shared body for bodySegmentation: validates and encodes the image into map, which mutates
     * the caller's map, posts it as a form, then writes the reply's foreground field to save_path.
     * A size failure or encoding exception is reported through onError on the calling thread, and
     * nothing is sent.
     */
    private static void postSegmentRequest(String url, final String img_path, final String save_path, Map<String, String> map, final ImageCallback callback){
        try {
            if(isImageSizeValid(img_path)) {
                map.put("image", encodeFileBase64(img_path));
            }else{
                callback.onError("The picture is too big");
                return;
            }
        } catch (Exception e) {
            callback.onError(e.toString());
            e.printStackTrace();
            return;
        }
        postForm(url, map, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject result = new JSONObject(data);
                    // get throws JSONException when the reply has no foreground field, as in an
                    // error reply, and that lands in onError below.
                    String foreground = result.get("foreground").toString();

                    if(saveBase64ToFile(foreground,save_path)){
                        callback.onSuccess(save_path);
                    }else{
                        callback.onError("base64 Conversion failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onTimeout(String message) {
                callback.onTimeout(message);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * Sends type=foreground with the image and saves the foreground image from the reply.
     */
    public static void bodySegmentation(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-classify/v1/body_seg"+ "?" + "access_token=" + accessToken;
        Map<String, String> map = new HashMap<>();
        map.put("type","foreground");
        postSegmentRequest(url, img_path, save_path, map, callback);
    }

    /**
     * This and the other endpoints built on postImageProcess with an empty map send only the image
     * field and save the reply's image field.
     */
    public static void colorEnhance(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/color_enhance"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    public static void colorize(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/colourize"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    public static void contrastEnhance(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/contrast_enhance"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    public static void dehaze(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/dehaze"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    /**
     * Sends a JSON body with image_type BASE64, the enum constant's name as action_type (TO_KID
     * sends TO_KID) and the raw Base64 image, then saves the result through postResultRequest.
     */
    public static void editFaceAttr(final String img_path, final String save_path,final FaceEditAction face_edit_action,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/face/v1/editattr"+ "?" + "access_token=" + accessToken;
        JSONObject body = new JSONObject();
        try {
            body.put("image_type","BASE64");
            body.put("action_type",face_edit_action.toString());
            if(isImageSizeValid(img_path)){
            body.put("image",readFileBase64(img_path));
            }else{
                callback.onError("The picture is too big or too small");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
            callback.onError(e.toString());
            return;
        }

        postResultRequest(url, save_path, body.toString(), callback);
    }

    /**
     * Decodes the whole file to a Bitmap just to read its size, and accepts an image only when
     * width and height both lie in 80..20096 pixels. For example, 60x500 fails the minimum,
     * 500x21000 fails the maximum and 1080x1920 passes.
     */
    private static boolean isImageSizeValid(String path){
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if(bitmap.getWidth()<80 || bitmap.getHeight()<80){
            return false;
        }
        if(bitmap.getHeight()>20096 || bitmap.getWidth()>20096){
            return  false;
        }
        return true;
    }

    /**
     * Shared body for the form-based image-process endpoints, with the same validation and
     * encoding as postSegmentRequest but saving the reply's image field instead of foreground. Any
     * entry already in map, such as styleTransfer's option, is sent alongside the image.
     */
    private static void postImageProcess(String url, final String img_path, final String save_path, Map<String, String> map, final ImageCallback callback){
        try {
            if(isImageSizeValid(img_path)) {
                map.put("image", encodeFileBase64(img_path));
            }else{
                callback.onError("The picture is too big");
                return;
            }
        } catch (Exception e) {
            callback.onError(e.toString());
            e.printStackTrace();
            return;
        }
        postForm(url, map, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject result = new JSONObject(data);
                    // A reply without image, such as an error object, throws here and becomes
                    // onError with the exception text.
                    String image = result.get("image").toString();
                    if(saveBase64ToFile(image,save_path)){
                        callback.onSuccess(save_path);
                    }else{
                        callback.onError("base64 Conversion failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onTimeout(String message) {
                callback.onTimeout(message);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public static void definitionEnhance(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/image_definition_enhance"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    /**
     * Posts the JSON body passed as valueOf and saves the result's image. When result is missing
     * or JSON null, the reply's error_code value becomes the onError message; if error_code is
     * also missing, the JSONException text is passed instead.
     */
    private static void postResultRequest(String url, final String save_path, String valueOf, final ImageCallback callback){
        postJson(url, valueOf, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject response = new JSONObject(data);
                    // isNull is true both for an absent key and for an explicit null, so both
                    // cases take the error branch.
                    String result = response.isNull("result") ? null : response.get("result").toString();
                    if(result != null){
                        // result is read back from its string form so its fields can be looked up.
                        JSONObject resp = new JSONObject(result);

                        // The two lookups run in order, so image wins when both keys exist,
                        // merge_image is kept only when image is absent, and image stays null when
                        // neither exists.
                        String image=null;
                        try {
                            image = resp.get("merge_image").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            image = resp.get("image").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        if(saveBase64ToFile(image,save_path)){
                            callback.onSuccess(save_path);
                        }else{
                            callback.onError("base64 Conversion failed");
                        }
                    }else{
                        String error_code =response.get("error_code").toString();
                        callback.onError(error_code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.toString());
                }
            }

            @Override
            public void onTimeout(String message) {
                callback.onTimeout(message);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }

    public static void qualityEnhance(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/image_quality_enhance"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    /**
     * Builds the merge request from a template face (img_path) and a target face
     * (imag_path_other), each as BASE64 with quality_control NONE. Both images are checked before
     * anything is sent, and the first failing check reports onError and stops.
     */
    public static void mergeFaces(final String img_path, final String imag_path_other,final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/face/v1/merge"+ "?" + "access_token=" + accessToken;
        JSONObject imageTemplate = new JSONObject();
        JSONObject imageTarget = new JSONObject();
        try {
            imageTemplate.put("image_type","BASE64");
            imageTemplate.put("quality_control","NONE");

            if (isImageSizeValid(img_path)) {
                imageTemplate.put("image",readFileBase64(img_path));
            }else{
                callback.onError("The picture is too big or too small");
                return;
            }
            imageTarget.put("image_type","BASE64");
            imageTarget.put("quality_control","NONE");
            if (isImageSizeValid(imag_path_other)) {
                imageTarget.put("image",readFileBase64(imag_path_other));
            }else{
                callback.onError("The picture is too big or too small");
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.toString());
            return;
        }

        // The outer object is concatenated by hand around the two serialised objects, giving
        // {"version":"2.0","image_template":{...},"image_target":{...}}.
        String json = "{\"version\":\"2.0\",\"image_template\":" + imageTemplate.toString() + ","+"\"image_target\":"+ imageTarget.toString()+"}";
        postResultRequest(url, save_path, json, callback);
    }

    public static void selfieAnime(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/selfie_anime"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    public static void skySegmentation(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/sky_seg"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    public static void stretchRestore(final String img_path, final String save_path,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/stretch_restore"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        postImageProcess(url, img_path, save_path, params, callback);
    }

    /**
     * face_edit_action is a StyleType here; its constant name is sent as option, so
     * StyleType.color_pencil sends color_pencil.
     */
    public static void styleTransfer(final String img_path, final String save_path,final StyleType face_edit_action,final ImageCallback callback){
        String url = baseUrl + "rest/2.0/image-process/v1/style_trans"+ "?" + "access_token=" + accessToken;
        Map<String,String > params = new HashMap<>();
        params.put("option",face_edit_action.toString());
        postImageProcess(url, img_path, save_path, params, callback);
    }

    /**
     * Reads the whole file in one read sized by available() and returns its Base64 text
     * URL-encoded, because postForm puts values into the body unencoded and a + in form data is
     * read as a space. Returns null for an empty path or any failure.
     */
    private static String encodeFileBase64(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        FileInputStream fileInputStream = null;
        byte[] buffer = null;
        String base64 = null;
        try {
            fileInputStream = new FileInputStream(path);
            buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            base64 = Base64.encodeToString(buffer,Base64.NO_CLOSE);
            base64 = URLEncoder.encode(base64);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Same read as encodeFileBase64 but without URL-encoding, for JSON bodies where the Base64
     * text is a plain string value.
     */
    private static String readFileBase64(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        FileInputStream fileInputStream = null;
        byte[] buffer = null;
        String base64 = null;
        try {
            fileInputStream =  new FileInputStream(path);
            buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            base64 = Base64.encodeToString(buffer,Base64.NO_CLOSE);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * Requests a client-credentials token with the id and secret in the query string and no form
     * body, and stores it in accessToken on success. A parse failure or transport error calls
     * fetchAccessToken again, while a timeout or a non-200 reply does not. retryCount rises on
     * every call and nothing here resets it, so from the 12th call in the process onward the
     * method returns at once.
     */
    public static void fetchAccessToken(final String clientId, final String clientSecret){
        if(retryCount++ > 10){
            return;
        }
        BaiduImageApi.clientId = clientId;
        BaiduImageApi.clientSecret = clientSecret;
        String url = baseUrl+"oauth/2.0/token?grant_type=client_credentials&client_id=";
        postForm(url+BaiduImageApi.clientId+"&client_secret="+BaiduImageApi.clientSecret, null, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject response = new JSONObject(data);
                    String access_token = response.get("access_token").toString();
                    BaiduImageApi.accessToken = access_token;
                } catch (Exception e) {
                    fetchAccessToken(clientId,clientSecret);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                fetchAccessToken(clientId,clientSecret);
                Log.i("initbaidu", "onError: "+message);
            }

            @Override
            public void onTimeout(String message) {
            }
        });
    }

    /**
     * Copies the stream in 1 KB chunks and decodes the bytes with the platform default charset,
     * returning null if reading fails. The stream is closed here, so the caller's later close
     * repeats it.
     */
    private static String readStream(InputStream is){
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i=0;
        byte[] buff = new byte[1024];
        try {
            while((i=is.read(buff))!=-1){
                bo.write(buff,0,i);
            }
            try {
                is.close();
                bo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new String(bo.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(is!=null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Counts every fetchAccessToken call across the process; the limit is checked there.
     */
    public static int retryCount;

    /**
     * Constant names are sent verbatim as action_type by editFaceAttr.
     */
    public enum FaceEditAction{
        TO_KID,TO_OLD,TO_FEMALE,TO_MALE,V2_AGE,V2_GENDER
    }

    /**
     * Lower-case names are sent verbatim as the option field by styleTransfer.
     */
    public enum StyleType{
        cartoon, pencil, color_pencil, warm, wave, lavender, mononoke, scream, gothic
    }

    /**
     * Internal transport callback; data is the raw response body text.
     */
    interface HttpCallback{
        void onSuccess(String data);
        void onTimeout(String message);
        void onError(String message);
    }

    /**
     * Result callback for the public endpoints; onSuccess receives the save_path the image was
     * written to. Validation failures arrive synchronously on the calling thread, and network
     * results arrive on a background thread.
     */
    public interface ImageCallback{
        void onSuccess(String path);
        void onTimeout(String message);
        void onError(String message);
    }
}
