/*
 * Static helpers for a template-driven media editor: they fetch and unpack template packages,
 * parse their config JSON into shared AppConfig lists, scan the MediaStore into albums or per-day
 * photo groups, run face detection on bitmaps, write finished images and videos into the gallery,
 * and send analytics events. A template load runs downloadTemplate, then unzipAndNotify, then
 * onDownloadSuccess, then parseConfigJson. Progress goes to the caller's Handler as message 49
 * (download task id), 19 (retry after an empty config) or 48 (arg1 0 for ready, 1 for failure).
 * parseConfigJson and applyTemplate only append to the AppConfig collections, and clearCaches is
 * what empties them between templates. retryCount and the download timestamps are static fields,
 * so every load shares them.
 */
package com.dralania.showtime.mememaker.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.google.mlkit.vision.face.Face;
import app.config.AppConfig;
import app.util.ThreadUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.daasuu.epf.bean.EffectBean;
import com.google.android.gms.tasks.Task;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.WebActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AlbumMediaBean;
import com.dralania.showtime.mememaker.bean.AudioBean;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.RepicDataBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TransBean;
import com.dralania.showtime.mememaker.bean.UserDataParam;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUtils {
    /**
     * Read-only lookup from time-zone IDs and offsets to code strings, filled once by the static
     * initializer; any put on it throws UnsupportedOperationException.
     */
    public static final Map<String, String> timezoneCodeMap;
    /**
     * Wall-clock milliseconds taken when a download starts; the completion and error callbacks
     * subtract it from downloadEndTime to get the "time" value of the download analytics event.
     */
    private static long downloadStartTime;
    private static long downloadEndTime;

    /**
     * Gives a face-cropped bitmap the size of the slot's lottie width and height. When no bitmap
     * is passed in, the file is decoded at full size and turned upright from its EXIF rotation. If
     * nothing can be decoded, a blank transparent bitmap of the slot size comes back. When faces
     * are found, the image is cut to the face outline, scaled to fill the slot, and the source is
     * recycled. When no face is found, the method returns null and leaves the source bitmap alone.
     */
    public static Bitmap decodeLottieFrame(Context context, String file, Bitmap image, final VideoBean item) {
        Bitmap processed = null;
        if (image == null) {
            try {
                image = BitmapFactory.decodeFile(file);
                if (image == null) {
                    // A file that BitmapFactory cannot decode still yields a placeholder of the
                    // slot size, so the caller always has something to draw.
                    return Bitmap.createBitmap(item.getLottieWidth(), item.getLottieHeight(), Bitmap.Config.ARGB_8888);
                }
                image = BitmapUtils.rotateBitmap(image, BitmapUtils.readExifRotation(file), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This check also covers a decode that threw; if only the rotation threw, the unrotated
        // decode is kept and used.
        if (image == null) {
            return Bitmap.createBitmap(item.getLottieWidth(), item.getLottieHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // The detector's result list is read straight from the returned task, and any face
            // count above zero leads to the crop.
            Task<List<Face>> faceList = FaceDetectUtils.detectFaces(image);
            if (faceList.getResult().size() > 0) {
                processed = BitmapUtils.cropToFacePath(image, faceList.getResult());
                processed = BitmapUtils.scaleToFill(processed, item.getLottieWidth(), item.getLottieHeight());
                // The source is recycled only after the cropped, scaled copy exists; a bitmap the
                // caller passed in is recycled on this path too, so the caller must not draw it
                // again.
                image.recycle();
            }

            return processed;
        }
    }

    public static Uri getMediaStoreUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{""}, "_data=? ", new String[]{filePath}, (String) null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(""));
            return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
        } else if (file.exists()) {
            return Uri.fromFile(new File(filePath));
        } else {
            return null;
        }
    }
    //TODO 提取视频时长
    public static long getVideoDuration(String filePath) {
        // Reads the container's duration metadata in milliseconds. A missing file, unreadable
        // media or absent metadata makes parseLong or setDataSource throw, and the method then
        // returns 0. saveVideoToGallery stores this value in the DURATION column.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Guesses the type only from the file-name extension, using the JDK's built-in name map; the
     * content is never read, and an unknown extension gives null.
     */
    public static String getMimeType(File file) {
        return URLConnection.getFileNameMap().getContentTypeFor(file.getName());
    }

    /**
     * Only on API 26 and up, connects to the Play Install Referrer service and sets
     * AppConfig.organicChannel from the referrer string. The result arrives later in a callback.
     * Before that, and on lower API levels or failed connections, organicChannel keeps whatever
     * value it had.
     */
    public static void checkInstallReferrer(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create an instance of a reference client.
            final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

            // Now connect the client to the Install Referrer service
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        // Each handled response code ends the connection; any code not listed here
                        // leaves it open.
                        case InstallReferrerResponse.OK:
                            ReferrerDetails response = null;
                            try {
                                response = referrerClient.getInstallReferrer();
                                String ref = response.getInstallReferrer();
                                // A plain substring test: a referrer holding "utm_medium=organic"
                                // counts as organic, while "utm_source=campaign1" does not and
                                // becomes no_organic.
                                if (ref.contains("google-play") || ref.contains("organic")) {
                                    AppConfig.organicChannel = "organic";
                                } else {
                                    AppConfig.organicChannel = "no_organic";
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // This sits outside the try, so the connection is closed even when
                            // getInstallReferrer threw RemoteException and the channel was left
                            // unchanged.
                            referrerClient.endConnection();
                            break;
                        case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app.
                            referrerClient.endConnection();
                            break;
                        case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established.
                            referrerClient.endConnection();
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }
    }

    /**
     * Returns the whole file as UTF-8 text with "\n" after every line, including the last one; a
     * file holding "a\nb" comes back as "a\nb\n". A path that does not exist gives an empty
     * string.
     */
    public static String readTextFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
        BufferedReader br = new BufferedReader(isr);
        // A read error part way through is only logged, and the lines read up to that point are
        // returned.
        StringBuilder sbuilder = new StringBuilder("");
        String mimeTypeLine;
        try {
            while ((mimeTypeLine = br.readLine()) != null) {
                sbuilder.append(mimeTypeLine).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sbuilder.toString();

    }

    /**
     * Compares the device's total RAM in bytes (MemoryInfo.totalMem), not the free RAM, with
     * minMemory, and the test is strict. For example, a minMemory of 3L << 30 on a 4 GB device
     * returns true. Any exception gives false.
     */
    public static boolean hasEnoughMemory(Context context, long minMemory) {
        boolean can = false;
        ActivityManager activityManager;
        try {
            activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Equal values fail: a device whose totalMem exactly matches minMemory reports false.
            if (memoryInfo.totalMem > minMemory) {
                can = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return can;
    }

    /**
     * Returns this app's integer versionCode from PackageManager, or 0 if the lookup throws.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Decodes the file down-sampled to screen size, turns it upright from its EXIF rotation, then
     * runs the scaled face detector. The bitmap is recycled on both outcomes, so nothing decoded
     * here outlives the call. An undecodable file returns false.
     */
    public static boolean hasFaceInFile(Context context, String file) {
        Bitmap image = null;
        try {
            image = decodeSampledBitmap(file);
            if (image != null) {
                image = BitmapUtils.rotateBitmap(image, BitmapUtils.readExifRotation(file), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (image == null) {
            return false;
        }

        // detectFacesScaled is used here, as in hasFace, while decodeLottieFrame and applyFaceMask
        // call detectFaces.
        Task<List<Face>> faceList = FaceDetectUtils.detectFacesScaled(image);
        if (faceList.getResult().size() > 0) {
            image.recycle();
            return true;
        } else {
            image.recycle();
            return false;
        }
    }

    /**
     * Unlike hasFaceInFile, the caller's bitmap is left unrecycled, so the caller keeps ownership;
     * a null bitmap gives false at once.
     */
    public static boolean hasFace(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        Task<List<Face>> faceList = FaceDetectUtils.detectFacesScaled(bitmap);
        return faceList.getResult().size() > 0;
    }

    /**
     * Starts an access-token fetch, passing two values run through TextCodec.decode; no analytics
     * event is sent from here.
     */
    public static void sendStartupEvent() {
        BaiduImageApi.fetchAccessToken(TextCodec.decode(""), TextCodec.decode(""));
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions into options,
     * calculateScreenSampleSize picks a power of down-sampling from them, and the second pass
     * decodes at that size. A file BitmapFactory cannot read returns null. Running out of memory
     * gives a blank 100x100 bitmap, so callers must not take the result's size as the image's
     * size.
     */
    public static Bitmap decodeSampledBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // For example, a 4000x3000 photo on a 1080x2340 screen gives ratios of 1 (height) and 4
        // (width), so the sample size is their minimum, 1.
        options.inSampleSize = calculateScreenSampleSize(options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        }
        return bitmap;

    }

    /**
     * Accepts 0x0, tab, LF and CR, every char from 0x20 to 0xD7FF and from 0xE000 to 0xFFFD. Every
     * other C0 control char is rejected, and so are the surrogate code units 0xD800 to 0xDFFF and
     * 0xFFFE and 0xFFFF.
     */
    private static boolean isValidXmlChar(char ch) {
        return ch == 0x0
                || ch == 0x9
                || ch == 0xA
                || ch == 0xD
                || ch >= 0x20 && ch <= 0xD7FF
                || ch >= 0xE000 && ch <= 0xFFFD;
    }

    /**
     * Walks the whole installed-package list and stops at the first exact name match. From Android
     * 11 on, that list only holds packages visible to this app, so a package outside its
     * visibility counts as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        boolean isInstalled = false;
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageName.equals(packageInfos.get(i).packageName)) {
                    return true;
                }
            }
        }
        return isInstalled;
    }

    /**
     * A null context or no active network gives false; otherwise the result is
     * NetworkInfo.isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm;
        if (context != null) {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Plain substring test for the app's package folder: a path like
     * /storage/emulated/0/Android/data/com.dralania.showtime.mememaker/files/a.jpg is internal.
     * resolveFileFromUri returns such paths directly without copying.
     */
    public static boolean isInternalPath(String path) {
        return path.contains("/com.dralania.showtime.mememaker/");
    }

    /**
     * Recursively looks for the first index i, at or after start, where item i and item i + 9 have
     * file lastModified times less than 3 hours apart. Those ten items then form a burst, and the
     * caller copies them out. At least ten items must remain from start, or the result is -1. For
     * a 12-item list it tests the pairs (0,9), (1,10) and (2,11), then returns -1 at start 3.
     */
    private static int findBurstStart(ArrayList<AlbumMediaBean> list, int start) {
        int listSize = list.size();
        if (listSize > start + 9) {
            String startP = list.get(start).getPath();
            String endP = list.get(start + 9).getPath();
            File startF = new File(startP);
            File endF = new File(endP);
            //截取3小时内的
            long diff = 3 * 60 * 60 * 1000;
            // The absolute difference is used because the list is ordered by MediaStore
            // DATE_MODIFIED, while this check reads file timestamps, which can run in the other
            // direction.
            if (Math.abs(startF.lastModified() - endF.lastModified()) < diff) {
                return start;
            } else {
                return findBurstStart(list, start + 1);
            }
        } else {
            return -1;
        }
    }

    /**
     * Reads the top activity of the first running task and does a substring match on its class
     * name. Searching for "EditActivity" also matches "com.x.EditActivityNew". Since API 21,
     * getRunningTasks returns only the caller's own tasks. An empty task list makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public static boolean isActivityOnTop(String className, Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        ComponentName currentActivity = runningTaskInfo.topActivity;
        String currentClassName = currentActivity.getClassName();
        String packageName = currentActivity.getPackageName();
        // The package name is read but plays no part in the match.
        return currentClassName.contains(className);
    }

    /**
     * True only when the active network's type is Wi-Fi; its connection state is not checked, and
     * a null active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Puts both shared effect lists in ascending zIndex order. Collections.sort is stable, so
     * effects with equal zIndex keep the order they were parsed in. onDownloadSuccess calls this
     * for non-version-1 configs after parsing.
     */
    private static void sortEffectsByZIndex() {
        final Comparator<EffectBean> comparator = new Comparator<EffectBean>() {
            @Override
            public int compare(EffectBean o1, EffectBean o2) {
                return o1.getzIndex() - o2.getzIndex();
            }
        };
        if (AppConfig.frameEffectList.size() > 0) {
            Collections.sort(AppConfig.frameEffectList, comparator);
        }
        if (AppConfig.effectList.size() > 0) {
            Collections.sort(AppConfig.effectList, comparator);
        }
    }

    /**
     * Shortens a count by dividing by 10000 when it is at least 10000, or by 1000 when it is at
     * least 1000. The quotient is truncated to one decimal with ROUND_DOWN and printed as a
     * double. For example, 12345 gives "1.2", 2500 gives "2.5", 1000 gives "1.0" and 999 stays
     * "999". Negative values always stay unchanged, because the integer quotients are then never
     * at least 1.
     */
    public static String formatCountShort(long number) {
        String appendStr = "";
        String result = String.valueOf(number);
        long tenThousands = number / 10000;
        long thousands = number / 1000;
        // The quotient checks use integer division: 9999 / 10000 is 0, so 9999 takes the thousands
        // branch and becomes 9.999 truncated to "9.9".
        if (tenThousands >= 1) {
            result = roundDouble((double) number / 10000, 1, BigDecimal.ROUND_DOWN) + appendStr;
        } else if (thousands >= 1) {
            result = roundDouble((double) number / 1000, 1, BigDecimal.ROUND_DOWN) + appendStr;
        }
        return result;
    }


    /**
     * Gives two formats. For 1000 to 9999 it puts a comma after the first digit, so 4321 becomes
     * "4,321". From 10000 up it divides by 1000 and truncates to two decimals, so 123456 becomes
     * "123.45".
     */
    public static String formatNumberWithComma(long number) {
        StringBuffer sb = new StringBuffer(String.valueOf(number));
        long tenThousands = number / 10000;
        long thousands = number / 1000;
        if (tenThousands >= 1) {
            sb = new StringBuffer(roundDouble((double) number / 1000, 2, BigDecimal.ROUND_DOWN) + "");
        } else if (thousands >= 1) {
            // Index 1 is right only because this branch is limited to four-digit positive numbers.
            sb = sb.insert(1, ",");
        }
        return sb.toString();
    }

    /**
     * Reports that a template folder is ready. When needParse is true it sends message 48 with
     * arg1 0 and parseData at once, without reading any config. Otherwise it reads config.v1.json
     * from the folder and parses it into AppConfig. Version-1 resources are then copied into the
     * work directory, and other versions get their effects sorted. visual.json is copied over if
     * present, and only after all that is 48 with arg1 0 sent.
     */
    public static void onDownloadSuccess(String path, Handler handler, boolean needParse, String parseData) {
        LogUtils.logDebug("TAG", "downloadSuccess parseData " + parseData);
        Message message = new Message();
        if (needParse) {
            message.what = 48;
            message.arg1 = 0;
            LogUtils.logDebug("TAG", "downloadSuccess pass 1 " + parseData);
            if (parseData != null) {
                LogUtils.logDebug("TAG", "downloadSuccess pass 2 " + parseData);
                message.obj = parseData;
            }
            handler.sendMessage(message);
        } else {
            //解析config.v1
            String content = FileUtils2.readTextFile(path, "config.v1.json");
            // An empty config is treated as not yet written out. Message 19 carries the folder
            // path and the needParse flag, and is sent after 500 ms.
            if (content != null && content.equals("")) {//TODO 如果为空
                LogUtils.logDebug("TAG", "onProgress: 为空");
                // retryCount is reset only by downloadTemplate. If each message 19 leads back
                // here, reads 1 to 4 that come back empty post a retry. A fifth empty read then
                // reports failure as 48 with arg1 1.
                if (retryCount < 4) {
                    retryCount += 1;
                    message = new Message();
                    message.what = 19;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putBoolean("isVideo", needParse);
                    message.setData(bundle);
                    handler.sendMessageDelayed(message, 500);
                } else {
                    message = new Message();
                    message.what = 48;
                    message.arg1 = 1;
                    handler.sendMessage(message);
                }
            } else {
                LogUtils.logDebug("TAG", "onProgress: parseJSON");
                //解析JSON
                int isVirker = parseConfigJson(content, false);
                if (isVirker == 1) {
                    // cpiResourcesDir was just set by the version-1 parse from
                    // compatibles.cpiResources, so the copy source is the extracted folder plus
                    // that subfolder.
                    String src = AppConfig.templateDir + AppConfig.cpiResourcesDir;
                    FileUtils2.copyDirectory(src, AppConfig.workDir, false);
                } else {
                    sortEffectsByZIndex();
                }
                // visual.json is optional; when present, it is copied whatever the config version.
                if (new File(AppConfig.templateDir + "visual.json").exists()) {
                    FileUtils2.copyFile(AppConfig.templateDir + "visual.json", AppConfig.workDir + "/visual.json");
                }
                message = new Message();
                message.what = 48;
                message.arg1 = 0;
                LogUtils.logDebug("TAG", "downloadSuccess pass 1 " + parseData);
                if (parseData != null) {
                    LogUtils.logDebug("TAG", "downloadSuccess pass 2 " + parseData);
                    message.obj = parseData;
                }
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Removes near-duplicate shots from a short time-ordered list. The first item is always kept.
     * A later item whose file time is within 10 seconds of the reference item is hashed and
     * compared with it. A Hamming distance of 10 or less drops it as a duplicate. An item further
     * away in time is kept without hashing.
     */
    private static ArrayList<AlbumMediaBean> dedupeMedia(ArrayList<AlbumMediaBean> photo_nodupdate) {
        final Context applicationContext = MyApplication.applicationContext;
        ContentResolver contentResolver = applicationContext.getContentResolver();
        ArrayList<AlbumMediaBean> photo = new ArrayList<>();
        long lastModifiedTime = 0;
        int whichOne = 0;
        String pathA, pathB;

        for (int i = 0; i < photo_nodupdate.size(); i++) {
            AlbumMediaBean e = photo_nodupdate.get(i);
            long modifiedTime = new File(e.getPath()).lastModified();
            if (i == 0) {
                photo.add(e);
            } else {
                // Deduplication threshold in milliseconds
                if (Math.abs(lastModifiedTime - modifiedTime) < 10 * 1000) {
                    //copy two images to our app's cache

                    AlbumMediaBean eA = photo_nodupdate.get(whichOne);
                    // eA is the reference item (whichOne) and eB the candidate; their paths are
                    // switched to local copies below when needed.
                    AlbumMediaBean eB = e;

                    pathA = eA.getPath();
                    pathB = eB.getPath();
                    // on Android 10+ the images are read through the content resolver
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android 10 on, gallery files are read through the content resolver
                        // and copied into a private storage folder, so that ImageHasher can read
                        // them as plain files.
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String extensionA = mime.getExtensionFromMimeType(contentResolver.getType(Uri.parse("content://media" + eA.getUri())));
                        // The name is numeric addition, not concatenation: current milliseconds
                        // plus a random value from 1000 to 2000, then a dot and the extension. For
                        // example, 1000000 + 1437 gives "1001437.jpg". A MIME type with no known
                        // extension gives the suffix "null".
                        String name = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + extensionA;
                        String extensionB = mime.getExtensionFromMimeType(contentResolver.getType(Uri.parse("content://media" + eB.getUri())));

                        String nameB = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + extensionB;

                        InputStream initialStream = null;
                        FileOutputStream outStream = null;
                        FileOutputStream outStreamB = null;
                        try {
                            initialStream = contentResolver.openInputStream(Uri.parse("content://media" + eA.getUri()));
                            File file = new File(FileUtils2.getStoragePath(applicationContext, 16));
                            File mFile = new File(file, name);
                            outStream = new FileOutputStream(mFile);

                            // Copy input file to output file
                            FileUtils.copy(initialStream, outStream);
                            String copyPathA = mFile.getAbsolutePath();
                            pathA = copyPathA; //update pathA
                            initialStream = contentResolver.openInputStream(Uri.parse("content://media" + eB.getUri()));
                            File mFileB = new File(file, nameB);
                            outStreamB = new FileOutputStream(mFileB);

                            // Copy input file to output file
                            FileUtils.copy(initialStream, outStreamB);
                            String copyPathB = mFileB.getAbsolutePath();
                            pathB = copyPathB;//update pathB
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } finally {
                            try {
                                if (initialStream != null) {
                                    initialStream.close();
                                }
                                if (outStream != null) {
                                    outStream.close();
                                }
                                if (outStreamB != null) {
                                    outStreamB.close();
                                }
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    // Both images are reduced to 16x16 hashes and compared bit by bit. If the copy
                    // failed, pathA and pathB still hold the original gallery paths.
                    int d = ImageHasher.hammingDistance(ImageHasher.imageHash(new File(pathA), 16, 16), ImageHasher.imageHash(new File(pathB), 16, 16));
                    // Distance 10 is the boundary: 10 counts as a duplicate, 11 does not.
                    boolean dup = d <= 10;

                    // A dropped duplicate skips the updates below, so whichOne and
                    // lastModifiedTime keep pointing at the last kept item. A burst of
                    // near-identical shots is then all compared with that same shot.
                    if (dup) {
                        continue;
                    }
                    photo.add(e);
                } else {
                    photo.add(e);
                }

                // whichOne and lastModifiedTime change only when an item at index 1 or later is
                // kept.
                whichOne = i;
                lastModifiedTime = modifiedTime;
            }
        }
        // Every regular file in the copy folder is deleted, not only the copies made during this
        // call; subfolders are left in place.
        File file = new File(FileUtils2.getStoragePath(applicationContext, 16));
        // delete the temporary copies, leaving directories in place
        File[] filesToDelete = file.listFiles();
        if (filesToDelete != null) {
            for (File f : filesToDelete) {
                if (!f.isDirectory()) {
                    f.delete();
                }
            }
        }
        return photo;
    }
    /**
     * Parses a template config string into the shared AppConfig lists and returns its version. The
     * version comes from a top-level int field and defaults to 1. A JSONException gives 0, and
     * anything already appended stays appended. Non-JSON failures propagate, such as a number that
     * will not parse or a transition position past the end of videoList. Version 1 reads its
     * assets from assets.json in the resources folder, while any other version reads everything
     * from this config.
     */
    public static int parseConfigJson(String configString, boolean isForLibrary) {
        try {
            JSONObject configJson = new JSONObject(configString);
            int version = 1;
            if (configJson.has("")) {
                version = configJson.getInt("");
            }
            // version.code is kept in AppConfig.templateVersion.
            if (configJson.has("version")) {
                JSONObject versionJson = configJson.getJSONObject("version");
                AppConfig.templateVersion = versionJson.getInt("code");
            }
            // Only repic version "1" is used. Its fields are copied one by one into the existing
            // AppConfig.repicData object rather than replacing it, so a videoBean already set on
            // repicData is kept.
            if (configJson.has("repic")) {
                JSONObject repic = configJson.getJSONObject("repic");
                String repicVersion = repic.getString("version");
                if (repicVersion.equals("1")) {
                    JSONObject repicConfig = repic.getJSONObject("config");
                    RepicDataBean repicData = new Gson().fromJson(repicConfig.toString(), RepicDataBean.class);
                    AppConfig.repicData.setEndAt(repicData.getEndAt());
                    AppConfig.repicData.setSeat(repicData.getSeat());
                    AppConfig.repicData.setStartAt(repicData.getStartAt());
                    AppConfig.repicData.setzIndex(repicData.getzIndex());
                    AppConfig.repicData.setType(repicData.getType());
                }
            }
            // Any version other than 1 takes the default branch, and the return value still
            // reports the original number.
            switch (version) {
                case 1:
                    // Version 1 needs compatibles.cpiResources; if it is missing, getJSONObject
                    // throws and the method returns 0.
                    AppConfig.cpiResourcesDir = configJson.getJSONObject("compatibles").getString("cpiResources");
                    String assetsConfig = FileUtils2.readTextFile(AppConfig.templateDir + AppConfig.cpiResourcesDir, "assets.json");
                    JSONObject assets = new JSONObject(assetsConfig);
                    // With isForLibrary false, as onDownloadSuccess passes, no video slots are
                    // built and only text effects and frame animations are loaded.
                    if (isForLibrary) {
                        //TODO  ---- 视频部分----------
                        JSONArray jsonArray = assets.getJSONArray("assets");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // "replaceable" may be a number, boolean or string in the JSON;
                            // String.valueOf turns 1 into "1" and true into "true", so both
                            // spellings are accepted.
                            String isVideo = String.valueOf(jsonObject.get("replaceable"));
                            //图片替换
                            if (isVideo.equals("1") || isVideo.equals("true")) {
                                VideoBean videoBean = new VideoBean();
                                videoBean.setType("img");
                                videoBean.setLottiePath(jsonObject.getString(""));
                                videoBean.setLottieWidth(jsonObject.getInt(""));
                                videoBean.setLottieHeight(jsonObject.getInt(""));
                                if (jsonObject.has("")) {
                                    videoBean.setX(jsonObject.getInt(""));
                                    videoBean.setY(jsonObject.getInt(""));
                                    videoBean.setBg(jsonObject.getString(""));
                                }

                                // Photo types are tried in a fixed order: isface, then onface,
                                // then ishair, then any aitype other than empty or "0". A slot
                                // matching none of them keeps VideoBean's default photo type.
                                if (jsonObject.has("isface") && jsonObject.getString("isface").equals("1")) {
                                    videoBean.setPhotoType(TailoringType.lottie_face);
                                } else if (jsonObject.has("onface") && jsonObject.getString("onface").equals("1")) {
                                    videoBean.setPhotoType(TailoringType.lottie_portrait);
                                    if (jsonObject.has("option")) {
                                        videoBean.setOption(jsonObject.getString("option"));
                                    }
                                } else if (jsonObject.has("ishair") && jsonObject.getString("ishair").equals("1")) {
                                    videoBean.setPhotoType(TailoringType.lottie_face_hair);
                                } else if (jsonObject.has("aitype") && !jsonObject.getString("aitype").equals("") && !jsonObject.getString("aitype").equals("0")) {
                                    String aitype = jsonObject.getString("aitype");
                                    switch (aitype) {
                                        case "27":
                                            videoBean.setPhotoType(TailoringType.lottie_dynamic_face);
                                            AppConfig.repicData.setVideoBean(videoBean);
                                            break;
                                        default:
                                            videoBean.setPhotoType(TailoringType.lottie_baidu);
                                            videoBean.setAitype(aitype);
                                            if (jsonObject.has("option")) {
                                                videoBean.setOption(jsonObject.getString("option"));
                                            }
                                            break;
                                    }
                                }
                                // Each replaceable asset becomes one image slot, appended in JSON
                                // order, whatever photo type it got.
                                AppConfig.videoList.add(videoBean);
                            } else {
                                //非图片替换数组
                                if (jsonObject.has("aitype")) {
                                    // Non-replaceable assets only feed the face-merge template
                                    // (aitype 12), the face-merge target (13) or the repic bean
                                    // (27). The paths start with the fixed text
                                    // "Config.draftPath/".
                                    if (jsonObject.getString("aitype").equals("12")) {
                                        AppConfig.faceMergeTemplate = "Config.draftPath/" + jsonObject.getString("");
                                    } else if (jsonObject.getString("aitype").equals("13")) {
                                        AppConfig.faceMergeTarget = "Config.draftPath/" + jsonObject.getString("");
                                    } else if (jsonObject.getString("aitype").equals("27")) {
                                        VideoBean videoBean = new VideoBean();
                                        videoBean.setLottiePath(jsonObject.getString(""));
                                        videoBean.setPhotoType(TailoringType.lottie_dynamic_face);
                                        AppConfig.repicData.setVideoBean(videoBean);
                                    }
                                }
                            }

                        }
                    }
                    //  ---- 视频部分----------

                    //   ---- 文字特效部分----------
                    if (assets.has(AppConfig.effectType)) {
                        // The effect list is looked up in assets.json under the key held in
                        // AppConfig.effectType.
                        JSONArray jsonArray = assets.getJSONArray(AppConfig.effectType);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String assetJson = jsonArray.getString(i);
                            EffectBean effectBean = new Gson().fromJson(assetJson, EffectBean.class);
                            effectBean.setSourceId(i);
                            // "FULL" is expanded to "0,0;W,H" with the current target size; at
                            // 720x1280 it becomes "0,0;720,1280". In version 1 that size comes
                            // from whatever set targetWidthSd and targetHeightSd beforehand, such
                            // as applyTemplate.
                            if (effectBean.getPosition().equals("FULL")) {
                                effectBean.setPosition("0,0;" + AppConfig.targetWidthSd + "," + AppConfig.targetHeightSd);
                            }
                            // Version 1 keeps only "font" effects; editable ones also go into
                            // filterList. Other effect types are skipped here, unlike the default
                            // branch.
                            if (effectBean.getType().equals("font")) {
                                //把文字添加到全局
                                AppConfig.effectList.add(effectBean);
                                if (effectBean.getFont().isEditable()) {
                                    AppConfig.filterList.add(effectBean);
                                }
                            }
                        }
                    }
                    //     ---- 文字特效部分----------

                    if (configJson.has(AppConfig.frameAnimType)) {
                        // Frame animations come from configs under the frame-animation key in the
                        // main config. Each one is mapped by Gson, then given type "frame" and the
                        // seat, startAt and endAt values read as strings.
                        JSONArray jsonArray = configJson.getJSONObject(AppConfig.frameAnimType).getJSONArray("configs");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String assetJson = jsonArray.getString(i);
                            EffectBean frameBean = new Gson().fromJson(assetJson, EffectBean.class);
                            JSONObject jsonObject = new JSONObject(assetJson);
                            frameBean.setSourceId(i);
                            frameBean.setType("frame");
                            frameBean.setPosition(jsonObject.getString("seat"));
                            // getString returns numbers as text too, so "endAt": 1500 and "endAt":
                            // "1500" both parse; a non-numeric value throws NumberFormatException,
                            // which is not caught here.
                            frameBean.setEnd(Integer.parseInt(jsonObject.getString("endAt")));
                            frameBean.setStart(Integer.parseInt(jsonObject.getString("startAt")));
                            AppConfig.frameEffectList.add(frameBean);
                        }
                    }
                    // ---- 动效部分----------

                    break;
                default:
                    // Non-version-1 configs always use a 720x1280 target, set before any "FULL"
                    // positions are expanded.
                    AppConfig.targetWidthSd = 720;
                    AppConfig.targetHeightSd = 1280;
                    // Video slots are parsed only for library use; onDownloadSuccess passes false,
                    // so there videoList is left unchanged by this block.
                    if (isForLibrary) {
                        //TODO  ---- 视频部分----------
                        if (configJson.has(AppConfig.videoType)) {
                            JSONArray jsonArray = configJson.getJSONArray(AppConfig.videoType);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String assetJson = jsonArray.getString(i);
                                VideoBean videoBean = new Gson().fromJson(assetJson, VideoBean.class);
                                // Slot indexes are 1-based, while the sourcePathMap key below is
                                // the 0-based array position.
                                videoBean.setIndex(i + 1);
                                if (videoBean.getPosition().equals("FULL")) {
                                    videoBean.setPosition("0,0;" + AppConfig.targetWidthSd + "," + AppConfig.targetHeightSd);
                                }
                                // A source id of 0 means the slot has no bundled file; other ids
                                // map the slot's array position to templateDir plus the source's
                                // file path.
                                if (videoBean.getSourceId() != 0) {
                                    String filePath = AppConfig.templateDir + videoBean.getSource().getFilePath();
                                    //TODO  把文件添加到映射中---
                                    AppConfig.sourcePathMap.put(i, filePath);
                                }
                                AppConfig.videoList.add(videoBean);
                            }
                        }
                        //  ---- 视频部分----------
                    }

                    //   ---- 文字特效部分----------
                    if (configJson.has(AppConfig.effectType)) {
                        JSONArray jsonArray = configJson.getJSONArray(AppConfig.effectType);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String assetJson = jsonArray.getString(i);
                            EffectBean effectBean = new Gson().fromJson(assetJson, EffectBean.class);
                            effectBean.setSourceId(i);
                            if (effectBean.getPosition().equals("FULL")) {
                                effectBean.setPosition("0,0;" + AppConfig.targetWidthSd + "," + AppConfig.targetHeightSd);
                            }
                            if (effectBean.getType().equals("font")) {
                                //把文字添加到全局
                                AppConfig.effectList.add(effectBean);
                                if (effectBean.getFont().isEditable()) {
                                    AppConfig.filterList.add(effectBean);
                                }
                            }
                            else if (effectBean.getType().equals("image") || effectBean.getType().equals("foreground")) {
                                // Image and foreground effects go into the same frame list as
                                // frame animations, to be ordered by zIndex in
                                // sortEffectsByZIndex.
                                AppConfig.frameEffectList.add(effectBean);

                            }
                        }
                    }

                    //TODO  ---- 音频部分----------
                    if (configJson.has(AppConfig.audioType)) {
                        // Each audio entry is mapped as-is and appended; there is no validation or
                        // de-duplication.
                        JSONArray jsonArray = configJson.getJSONArray(AppConfig.audioType);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String assetJson = jsonArray.getString(i);
                            AudioBean audioBean = new Gson().fromJson(assetJson, AudioBean.class);
                            AppConfig.audioList.add(audioBean);
                        }
                    }
                    //  ---- 音频部分----------

                    //TODO  ---- 转场部分----------

                    if (configJson.has(AppConfig.transitionType)) {
                        // Each transition ends where video slot number "position" ends and starts
                        // its own duration earlier. This reads videoList, so slot durations must
                        // already be there.
                        JSONArray jsonArray = configJson.getJSONArray(AppConfig.transitionType);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String assetJson = jsonArray.getString(i);
                            TransBean transBean = new Gson().fromJson(assetJson, TransBean.class);
                            // The sum covers the first "position" slots. For example, durations
                            // 3000 and 2000 with position 2 and a transition length of 500 give
                            // start 4500 and end 5000.
                            long duration = 0L;
                            for (int j = 0; j < transBean.getPosition(); j++) {
                                duration += AppConfig.videoList.get(j).getDuration();
                            }
                            // A transition longer than the clips before it gets 0 for both start
                            // and end.
                            if (duration - transBean.getDuration() >= 0) {
                                transBean.setStartTime(duration - transBean.getDuration());
                                transBean.setEndTime(duration);
                            } else {
                                transBean.setStartTime(0);
                                transBean.setEndTime(0);
                            }
                            // Keyed by position, so a second transition with the same position
                            // replaces the first.
                            AppConfig.transitionBeans.put(transBean.getPosition(), transBean);
                        }
                    }
                    break;
            }
            // Returns 1 for the assets.json format, or the declared number for every other format.
            return version;
        } catch (JSONException e) {
            e.printStackTrace();
            // The caller sees 0, but AppConfig may already hold entries appended before the error.
            return 0;
        }
    }

    /**
     * Returns the text between the first and second '?', or null when there is none. "a?b=1" gives
     * "b=1", "a?" gives null because split drops trailing empty parts, and "a?x?y" gives "x".
     */
    private static String getQueryString(String uri) {
        String url = uri.trim();
        String[] arr = url.split("[?]");
        String query = null;
        if (url.length() > 1 && arr.length > 1 && arr[1] != null) {
            query = arr[1];
        }
        return query;
    }

    /**
     * Loads a server-side template description into AppConfig and returns its cpiType. It sets the
     * template duration and, when the resolution string splits into two or more parts, the target
     * size. The slots in fastHolder are then added to videoList. cpiType 0 uses them as full slots
     * and 1 converts replaceable assets into image slots. Any other value adds nothing. A
     * non-numeric cpiType throws NumberFormatException.
     */
    public static int applyTemplate(TemplateBean templateBean) {
        // parseInt throws on null or non-numeric text; that exception is not caught here.
        int cpiType = Integer.parseInt(templateBean.getCpiType());
        AppConfig.templateDuration = templateBean.getDuration();
        String VirkerResolution = templateBean.getVirkerResolution();
        String[] resolutionArr = VirkerResolution.split("");
        // With fewer than two parts, targetWidthSd and targetHeightSd keep their previous values.
        if (resolutionArr.length > 1) {
            AppConfig.targetWidthSd = Integer.parseInt(resolutionArr[0]);
            AppConfig.targetHeightSd = Integer.parseInt(resolutionArr[1]);
        }
        // The fastHolder list holds VideoBean objects used either directly as slots (type 0) or as
        // asset descriptions (type 1).
        List<VideoBean> vList = templateBean.getFastHolder();

        switch (cpiType) {
            case 0:
                // Type 0 puts the template's own bean objects into videoList after setting their
                // 1-based index and expanding "FULL". They are not copies, so later changes show
                // up in both places.
                for (int i = 0; i < vList.size(); i++) {
                    VideoBean videoBean = vList.get(i);
                    videoBean.setIndex(i + 1);
                    if (videoBean.getPosition().equals("FULL")) {
                        videoBean.setPosition("0,0;" + AppConfig.targetWidthSd + "," + AppConfig.targetHeightSd);
                    }
                    if (videoBean.getSourceId() != 0) {
                        String filePath = AppConfig.templateDir + videoBean.getSource().getFilePath();
                        //TODO  把文件添加到映射中---
                        AppConfig.sourcePathMap.put(i, filePath);
                    }
                    AppConfig.videoList.add(videoBean);
                }
                break;
            case 1:
                // Type 1 follows the asset rules of parseConfigJson version 1, but reads them from
                // bean getters; p, w and h serve as lottie path, width and height.
                for (int i = 0; i < vList.size(); i++) {
                    VideoBean assets = vList.get(i);

                    // getReplaceable may hold 1 or true, and String.valueOf handles both, as in
                    // parseConfigJson.
                    String isVideo = String.valueOf(assets.getReplaceable());
                    //图片替换
                    if (isVideo.equals("1") || isVideo.equals("true")) {
                        VideoBean videoBean = new VideoBean();
                        videoBean.setType("img");
                        videoBean.setLottiePath(assets.getP());
                        videoBean.setLottieWidth(assets.getW());
                        videoBean.setLottieHeight(assets.getH());
                        videoBean.setX(assets.getX());
                        videoBean.setY(assets.getY());
                        videoBean.setBg(assets.getBg());

                        if (assets.getIsface() != null && assets.getIsface().equals("1")) {
                            videoBean.setPhotoType(TailoringType.lottie_face);
                        } else if (assets.getOnface() != null && assets.getOnface().equals("1")) {
                            videoBean.setPhotoType(TailoringType.lottie_portrait);
                            videoBean.setOption(assets.getOption());
                        } else if (assets.getIshair() != null && assets.getIshair().equals("1")) {
                            videoBean.setPhotoType(TailoringType.lottie_face_hair);
                        } else if (!assets.getAitype().equals("") && !assets.getAitype().equals("0")) {
                            String aitype = assets.getAitype();
                            switch (aitype) {
                                case "27":
                                    videoBean.setPhotoType(TailoringType.lottie_dynamic_face);
                                    AppConfig.repicData.setVideoBean(videoBean);
                                    break;
                                default:
                                    videoBean.setPhotoType(TailoringType.lottie_baidu);
                                    videoBean.setAitype(aitype);
                                    videoBean.setOption(assets.getOption());
                                    break;
                            }
                        }
                        AppConfig.videoList.add(videoBean);
                    } else {
                        //非图片替换数组
                        if (assets.getAitype().equals("12")) {
                            // aitype 12 and 13 set the face-merge template and target with the
                            // same "Config.draftPath/" prefix as the JSON path; aitype 27 sets the
                            // repic bean.
                            AppConfig.faceMergeTemplate = "Config.draftPath/" + assets.getP();
                        } else if (assets.getAitype().equals("13")) {
                            AppConfig.faceMergeTarget = "Config.draftPath/" + assets.getP();
                        } else if (assets.getAitype().equals("27")) {
                            VideoBean videoBean = new VideoBean();
                            videoBean.setLottiePath(assets.getP());
                            videoBean.setPhotoType(TailoringType.lottie_dynamic_face);
                            AppConfig.repicData.setVideoBean(videoBean);
                        }
                    }

                }
                break;
        }

        // The parsed cpiType is returned even when it matched neither case and no slot was added.
        return cpiType;

    }

    public static Map<String, String> parseQueryParams(String uri) {
        Map<String, String> map = new HashMap<>();
        String query = getQueryString(uri);
        if (query == null) {
            return map;
        }
        // The argument is a regex character class, so a literal '$' is matched, not end-of-input.
        String[] arr = query.split("[$]");
        for (String ar : arr) {
            // "a=1=2" splits into three parts, and only the first value "1" is kept.
            String[] p = ar.split("[=]");
            // A repeated key keeps the value of its last occurrence.
            if (p.length > 1) {
                map.put(p[0], p[1]);
            } else {
                if (p[0] != "") {
                    map.put(p[0], "");
                }
            }
        }
        return map;
    }

    public static Uri getFileUri(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File file = new File(path);
            return MediaUtils.getMediaStoreUri(context, file);
        } else {
            return Uri.fromFile(new File(path));
        }
    }

    //TODO 送信事件
    public static void logEvent(Map<String, String> params, boolean preCondition, String preParams, String event) {
        // Sends one event to both Firebase Analytics and Facebook app events, with the same
        // parameters. Test users send nothing.
        if (AppConfig.isTestUser) return;
        // When preCondition is true, the event is sent only if preParams is non-empty and not "0".
        // downloadTemplate uses this with the template id, so a missing id sends no event.
        if (preCondition) {//TODO 有条件
            if (!StringUtils.isEmpty(preParams) && !preParams.equals("0")) {
                if (params == null) {
                    // Attributed users always get an "origin" parameter, even when the caller
                    // passed no parameters.
                    if (AppConfig.isTenjinAttributed) {
                        Bundle bundle = new Bundle();
                        bundle.putString("origin", "");
                        MyApplication.firebaseAnalytics.logEvent(event, bundle);
                        MediaUtils.logFacebookEvent(event, bundle);

                    } else {
                        MyApplication.firebaseAnalytics.logEvent(event, null);
                        MediaUtils.logFacebookEvent(event, null);

                    }
                } else {
                    if (AppConfig.isTenjinAttributed) {
                        // This writes "origin" into the caller's own map, so the caller sees the
                        // added key afterwards.
                        params.put("origin", "");
                    }
                    Bundle bundle = new Bundle();
                    for (String key : params.keySet()) {
                        bundle.putString(key, params.get(key));
                    }

                    MyApplication.firebaseAnalytics.logEvent(event, bundle);
                    MediaUtils.logFacebookEvent(event, bundle);

                }
            }

        } else {
            if (params == null) {
                if (AppConfig.isTenjinAttributed) {
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "");
                    MyApplication.firebaseAnalytics.logEvent(event, bundle);
                    MediaUtils.logFacebookEvent(event, bundle);

                } else {
                    MyApplication.firebaseAnalytics.logEvent(event, null);
                    MediaUtils.logFacebookEvent(event, null);

                }
            } else {
                if (AppConfig.isTenjinAttributed) {
                    params.put("origin", "");
                }
                Bundle bundle = new Bundle();
                for (String key : params.keySet()) {
                    bundle.putString(key, params.get(key));
                }

                MyApplication.firebaseAnalytics.logEvent(event, bundle);
                MediaUtils.logFacebookEvent(event, bundle);

            }
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value before rounding. So roundDouble(2.675,
     * 2, ROUND_HALF_UP) gives 2.67, since 2.675 is stored as 2.67499999.... model is one of the
     * BigDecimal.ROUND_* constants.
     */
    public static double roundDouble(double val, int precision, int model) {
        // BigDecimal.valueOf would start from the shortest decimal string instead; the constructor
        // used here keeps binary artefacts like the one above.
        BigDecimal tempData = new BigDecimal(val);
        tempData = tempData.setScale(precision, model);
        return tempData.doubleValue();
    }

    /**
     * Builds a new logger on each call; with parameters it logs a value of 1.0 alongside the
     * bundle, and without parameters only the name.
     */
    private static void logFacebookEvent(String eventName, Bundle bundle) {
        com.facebook.appevents.AppEventsLogger logger = com.facebook.appevents.AppEventsLogger.newLogger(MyApplication.applicationContext);
        if (bundle == null) {
            logger.logEvent(eventName);
        } else {
            // The 1.0 here is the event's valueToSum, so summed reports count one per event.
            logger.logEvent(eventName, 1.0, bundle);
        }
    }

    /**
     * Copies an existing file into the gallery as a new MediaStore image under DCIM. The display
     * name is the file name, and the MIME type is guessed from the extension. A missing source
     * file, or an insert that returns null, does nothing. RELATIVE_PATH and
     * android.os.FileUtils.copy both need Android 10.
     */
    public static void saveImageToGallery(Context context, String mFilePath) {

        InputStream fileInputStream = null;
        OutputStream outStream = null;
        File fileToSave = new File(mFilePath);
        String mimeType = "image/jpeg";
        // The image/jpeg default is used only as long as the file is missing; for an existing
        // file, getMimeType replaces it and may give null for an unknown extension.
        if (fileToSave.exists()) {

            mimeType = MediaUtils.getMimeType(fileToSave);
            String mImageName = fileToSave.getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, mImageName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            // Files land in the top-level DCIM folder, not in a per-app subfolder.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            Uri uri;

            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The MediaStore row is created before any bytes are written, so if the copy below
            // fails, a row with no image data remains.
            if (uri == null) {
                return;
            }
            // Both streams are closed in finally whatever the copy result; close errors are only
            // logged.
            try {
                // Write the file
                outStream = context.getContentResolver().openOutputStream(uri);
                fileInputStream = new FileInputStream(fileToSave);

                // Write the output stream
                FileUtils.copy(fileInputStream,outStream);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Picks a unit from 1 GiB, 1 MiB and over 1 KiB, and formats the scaled value; 5,242,880 bytes
     * is 5.0 in the MiB branch. Exactly 1024 bytes stays in the byte branch, because that test is
     * strict. Zero or negative sizes give an empty string.
     */
    public static String formatFileSize(long sizeBytes) {
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the constant does not
        // overflow before the comparison with a long.
        if (sizeBytes >= 1024 * 1024 * 1024) {
            float sizeGB = (float) sizeBytes / (1024 * 1024 * 1024);
            return String.format("", sizeGB);
        } else if (sizeBytes >= 1024 * 1024) {
            float sizeMB = (float) sizeBytes / (1024 * 1024);
            // The boundary is 100 units, not 1000; for example, 150 MiB takes the first format and
            // 99 MiB the second.
            boolean isValueBiggerThanThousand = sizeMB > 100;
            if (isValueBiggerThanThousand) {
                return String.format("", sizeMB);
            } else {
                return String.format("", sizeMB);
            }
        } else if (sizeBytes > 1024) {
            // Sizes from 1025 bytes up to just under 1 MiB are shown in KiB.
            float sizeKB = (float) sizeBytes / 1024;
            boolean isValueBiggerThanThousand = sizeKB > 100;
            if (isValueBiggerThanThousand) {
                return String.format("", sizeKB);
            } else {
                return String.format("", sizeKB);
            }
        } else {
            // Sizes of 1 to 1024 bytes are formatted as the raw count.
            return sizeBytes > 0 ? String.format("", sizeBytes) : "";
        }
    }

    /**
     * Publishes an MP4 into the gallery in the Android 10 way. The row is inserted with IS_PENDING
     * set to 1, bytes are streamed through its file descriptor, and IS_PENDING is then cleared so
     * other apps can see the file. A missing source file does nothing. MIME type is always
     * video/mp4, whatever the file is.
     */
    public static void saveVideoToGallery(Context context, String videoFilePath) {
        File videoFile = new File(videoFilePath);
        long videoDuration=0;
        if (videoFile.exists()) {
            ContentValues values = new ContentValues();
            String videoFileName = videoFile.getName();

            long dateModified = System.currentTimeMillis();
            long dateAdded = dateModified;
            long fileSize = videoFile.length();
            videoDuration = MediaUtils.getVideoDuration(videoFilePath);

                values.put(MediaStore.Video.Media.TITLE, videoFileName);
                values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFileName);
                values.put(MediaStore.Video.Media.DATE_MODIFIED, dateModified);
                values.put(MediaStore.Video.Media.DATE_ADDED, dateAdded);
                values.put(MediaStore.Video.Media.SIZE, fileSize);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DURATION, videoDuration);
                values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                // Other apps do not see a pending item, so a half-written video never shows in the
                // gallery while the copy runs.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);

            // VOLUME_EXTERNAL_PRIMARY and IS_PENDING both need Android 10, like the rest of this
            // method.
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

            // insert can return null, and the descriptor open below would then fail and throw.
            Uri uri = context.getContentResolver().insert(collection, values);

            ParcelFileDescriptor pfd = null;
            FileOutputStream outputStream = null;
            FileInputStream fileInputStream = null;
            try {
                pfd = context.getContentResolver().openFileDescriptor(uri, "");
                outputStream = new FileOutputStream(pfd.getFileDescriptor());
                fileInputStream = new FileInputStream(videoFile);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = fileInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {

                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The pending flag is cleared even when the copy threw, so a partly written file can
            // become visible.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        }
    }

    //TODO 拓展decodeFile方法
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // Picks a down-sampling factor so a decode fits reqWidth by reqHeight. The smaller of the
        // two rounded ratios is taken, then moved to a coarser step: results 1 and 2 stay as they
        // are, 3 to 6 become 4, and 7 or more become at least 8. For example, 8000x6000 into
        // 1080x1920 gives 3 and 7, so the minimum 3 becomes 4.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            float heightRatio = height / (float) reqHeight;
            float widthRatio = width / (float) reqWidth;

            // Choose the smallest ratio, then snap it to 4 or at least 8
            int ratio = Math.min(Math.round(heightRatio), Math.round(widthRatio));


            // A very narrow image can round its ratio to 0. For example, 400x2000 into 1080x1920
            // gives ratios 0 and 1, so the result is 0, which BitmapFactory treats as 1.
            if (ratio >= 3) {
                if (ratio < 6.5) {
                    ratio = 4;
                } else {
                    ratio = Math.max(ratio, 8);
                }
            }
            inSampleSize = ratio;


        }
        return inSampleSize;
    }

    /**
     * Fills localVideo with gallery media, newest first. Videos over 50,000 bytes and JPEG or PNG
     * images over 30,000 bytes, whose files still exist, go into the "all" bucket and into a
     * bucket named after their parent folder. Each is also recorded in AppConfig.mediaByPath.
     * Lists already in the map are appended to, not replaced, so calling this twice lists every
     * item twice.
     */
    public static void loadMediaLibrary(Context context, HashMap<String, ArrayList<MediaBean>> localVideo) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String where;
        ArrayList<MediaBean> allList = new ArrayList<>();
        try {
            // A null cursor or a missing column throws inside the try and is only logged. Items
            // collected up to that point are still grouped below.
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                if (!new File(path).exists()) {
                    continue;
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(""));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                // Videos of 50,000 bytes or less are skipped, along with rows whose file no longer
                // exists.
                if (size <= 50000) {
                    continue;
                }
                long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                MediaBean item = new MediaBean(id, name, path, uri, size, duration, MediaBean.videoType);
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                item.setAddDate(dateAdded);
                allList.add(item);
            }
            where = MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + "= ?";
            // Images are limited to the JPEG and PNG MIME types and use a lower size limit of
            // 30,000 bytes.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex((MediaStore.Images.Media.DATA)));
                long lastModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));//获取日期
                if (!new File(path).exists()) {
                    continue;
                }
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                if (size <= 30000) {
                    continue;
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(""));
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                MediaBean item = new MediaBean(name, path, uri, size, MediaBean.imageType);
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED));
                item.setAddDate(dateAdded);
                allList.add(item);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The merged list is sorted by DATE_ADDED, newest first. The sort is stable, so on equal
        // dates a video stays ahead of an image.
        if (allList.size() > 0) {
            Collections.sort(allList, new Comparator<MediaBean>() {
                @Override
                public int compare(MediaBean o1, MediaBean o2) {
                    long t1 = o1.getAddDate();
                    long t2 = o2.getAddDate();
                    return Long.compare(t2, t1);
                }
            });
        }
        for (MediaBean mediaBean : allList) {

            String path = mediaBean.getPath();
            ArrayList<MediaBean> listAll = new ArrayList<>();

            // The "all" bucket key is the localized allStr resource, so its name depends on the
            // device language.
            if (localVideo.containsKey(MyApplication.applicationContext.getResources().getString(R.string.allStr))) {
                listAll = localVideo.get(MyApplication.applicationContext.getResources().getString(R.string.allStr));
                if (listAll == null) {
                    listAll = new ArrayList<>();
                }
            }
            listAll.add(mediaBean);
            localVideo.put(MyApplication.applicationContext.getResources().getString(R.string.allStr), listAll);

            // The album name is the parent folder's name: /storage/emulated/0/DCIM/Camera/a.jpg
            // goes to "Camera". Folders with the same name under different parents share one
            // bucket.
            String[] resArr = path.split("/");
            String albumName = resArr[resArr.length - 2];
            ArrayList<MediaBean> list = new ArrayList<>();

            if (localVideo.containsKey(albumName)) {
                list = localVideo.get(albumName);
                if (list == null) {
                    list = new ArrayList<>();
                }
            }
            list.add(mediaBean);
            localVideo.put(albumName, list);

            // Each path maps to its latest MediaBean; a path seen twice keeps the last one.
            AppConfig.mediaByPath.put(path, mediaBean);
        }
    }

    /**
     * Resets every per-template list and map in AppConfig, and the face-merge paths, before
     * another template is loaded. repicData is replaced by a new object, so any reference held
     * elsewhere still points at the old one.
     */
    public static void clearCaches(){
        AppConfig.sourceBeans.clear();
        AppConfig.sourceBeansAlt.clear();
        AppConfig.recentIds.clear();
        AppConfig.videoList.clear();
        AppConfig.audioList.clear();
        AppConfig.sourcePathMap.clear();
        AppConfig.favoriteIds.clear();
        AppConfig.effectList.clear();
        AppConfig.frameEffectList.clear();
        AppConfig.filterList.clear();
        AppConfig.transitionBeans.clear();
        AppConfig.transitionNames.clear();
        AppConfig.faceMergeTemplate = null;
        AppConfig.faceMergeTarget = null;
        AppConfig.repicData = new RepicDataBean();
    }

    /**
     * 时间分组
     *
     * @param context
     * @return
     */
    public static TreeMap<String, ArrayList<AlbumMediaBean>> groupAlbumsByDate(Context context, String startTime, String endTime, String type) {
        // Picks days worth showing as memories. It queries JPEG and PNG images over 30,000 bytes
        // with DATE_MODIFIED between startTime and endTime, in seconds, oldest first, and only in
        // the storage root or camera folders. These are grouped by day of the year.
        // "CONDITIONALLY" then keeps busy days and "LAST_YEAR_TODAY" keeps spaced-out burst days.
        // Any other type returns an empty map.
        LogUtils.logDebug("TAG", "" + type + " " + startTime + " " + endTime);
        ContentResolver contentResolver = context.getContentResolver();
        String where;
        Cursor cursor1 = null;

        /**
         * 获取根目录
         */
        String path = Environment.getExternalStorageDirectory().toString();
        where = "(" + MediaStore.Images.Media.MIME_TYPE + "= ? or " + MediaStore.Images.Media.MIME_TYPE + "= ?) and " + MediaStore.Images.Media.DATE_MODIFIED + ">= ? and " + MediaStore.Images.Media.DATE_MODIFIED + "<= ?";
        // The time bounds are bound as strings against the DATE_MODIFIED column, so callers pass
        // seconds since the epoch as text.
        String[] selectionArgs = new String[]{"image/jpeg", "image/png", startTime, endTime};


        String sortString = MediaStore.Images.Media.DATE_MODIFIED + " ASC";
        // Keys are day-of-year strings in a TreeMap, so they sort as text: "100" comes before
        // "35", which comes before "9". This order also drives the spacing test in
        // LAST_YEAR_TODAY.
        TreeMap<String, ArrayList<AlbumMediaBean>> localVideo = new TreeMap<>();
        String lastDayOfYear = "0";
        try {
            cursor1 = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, selectionArgs, sortString);
            while (cursor1.moveToNext()) {

                long size = cursor1.getLong(cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                // Images of 30,000 bytes or less are skipped, matching the image limit in
                // loadMediaLibrary.
                if (size <= 30000) {
                    continue;
                }
                String filePath = cursor1.getString(cursor1.getColumnIndex((MediaStore.Images.Media.DATA)));//获取图片路径
                if (!(filePath.startsWith(path + "") || filePath.startsWith(path + "/DCIM/Camera/") || filePath.startsWith(path + "DCIM/100Andro"))) {
                    continue;
                }
                long lastModified = cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));//获取日期
                String name = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                long id = cursor1.getLong(cursor1.getColumnIndexOrThrow(""));
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                AlbumMediaBean mediaBean = new AlbumMediaBean(name, filePath, uri.getPath());
                // Only the day of the year is kept, so the same date in two different years, such
                // as Jan 5, shares the key "5".
                String dayOfYear = MediaUtils.getDayOfYear(lastModified);
                // The cursor is date-ordered, so one day's photos arrive together and are appended
                // to one list. A key met again after a different day starts a new list that takes
                // the earlier one's place.
                if (dayOfYear.equals(lastDayOfYear)) {
                    ArrayList<AlbumMediaBean> listAll = localVideo.get(dayOfYear);
                    if (listAll == null) {
                        listAll = new ArrayList<>();
                    }
                    listAll.add(mediaBean);
                    localVideo.put(dayOfYear, listAll);
                } else {
                    ArrayList<AlbumMediaBean> listAll = new ArrayList<>();
                    listAll.add(mediaBean);
                    localVideo.put(dayOfYear, listAll);
                }
                lastDayOfYear = dayOfYear;


            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor1 != null) {
                cursor1.close();
            }
        }
        // Only the days that pass the mode's tests are copied into the result, each with its
        // de-duplicated list.
        TreeMap<String, ArrayList<AlbumMediaBean>> resultAlbum = new TreeMap<>();
        // Switching on a null type throws NullPointerException.
        switch (type) {
            case "CONDITIONALLY":
                // CONDITIONALLY takes every day with more than 10 photos, keeps its first 10 in
                // time order, and accepts the day if at least 5 remain after removing duplicates.
                for (String key : localVideo.keySet()) {
                    ArrayList<AlbumMediaBean> vList = localVideo.get(key);
                    if (vList != null) {
                        LogUtils.logDebug("TAG", "Album_demo "+"节日: " + key + "" + vList.size());
                        // Exactly 10 photos is not enough; the day needs 11 or more.
                        if (vList.size() > 10) {//拿出照片数量大于10张条件
                            LogUtils.logDebug("TAG", "Album_demo "+"照片数量大于10张条件通过 " + key);
                            //TODO 去重
                            ArrayList<AlbumMediaBean> preList = new ArrayList<>();
                            for (int i = 0; i < 10; i++) {
                                preList.add(vList.get(i));

                            }
                            // Only the first ten are de-duplicated, so later photos of a busy day
                            // never appear in the result.
                            ArrayList<AlbumMediaBean> nodupList = dedupeMedia(preList);
                            LogUtils.logDebug("TAG", "Album_demo "+"去重后照片数 " + key + " - " + nodupList.size()+" type "+type);
                            if (nodupList.size() >= 5) {
                                LogUtils.logDebug("TAG", "Album_demo "+"去重后大于等于五张条件通过 " + key + " - " + nodupList.size());

                                resultAlbum.put(key, nodupList);
                            }
                        }
                    }
                }
                break;

            // LAST_YEAR_TODAY also needs ten photos within 3 hours of each other (see
            // findBurstStart). A day must also be at least 3 days after the last accepted day,
            // comparing keys as numbers while walking them in text order.
            case "LAST_YEAR_TODAY":
                //TODO 间隔3天
                int num = 0;
                // For example, keys "12", "13" and "9" are visited in that order. If 12 is
                // accepted, 13 is skipped (1 day later) and so is 9 (a difference of -3).
                for (String key : localVideo.keySet()) {
                    int keyInt = Integer.parseInt(key);
                    // num stays 0 until a day is accepted, so every day is tried until one passes.
                    if ((num == 0 || keyInt - num >= 3)) {
                        ArrayList<AlbumMediaBean> vList = localVideo.get(key);
                        if (vList != null) {
                            LogUtils.logDebug("TAG", "Album_demo "+"间隔三天的条件通过: " + key + "" + vList.size()+" type "+type);
                            if (vList.size() > 10) {//拿出照片数量大于10张条件
                                LogUtils.logDebug("TAG", "Album_demo "+"照片数量大于10张条件通过 " + key+" type "+type);
                                ArrayList<AlbumMediaBean> preList = new ArrayList<>();

                                // The burst start is the first index whose photo and the photo
                                // nine later fall within 3 hours; -1 means no such run.
                                int isBurst = findBurstStart(vList, 0);
                                if (isBurst >= 0) {

                                    LogUtils.logDebug("TAG", "Album_demo "+"有10张图片在三小时内条件通过 " + key+" type "+type);

                                    // vList holds at least isBurst + 10 items here, because
                                    // findBurstStart only returns an index with nine items after
                                    // it.
                                    for (int i = 0; i < 10; i++) {
                                        preList.add(vList.get(isBurst + i));//TODO 拿十张图片

                                    }
                                } else {
                                    // A day with no burst is skipped without moving num, so the
                                    // next day is measured from the same accepted day.
                                    continue;
                                }
                                ArrayList<AlbumMediaBean> nodupList = dedupeMedia(preList);
                                LogUtils.logDebug("TAG", "Album_demo "+"去重后照片数 " + key + " - " + nodupList.size()+" type "+type);
                                if (nodupList.size() >= 5) {
                                    LogUtils.logDebug("TAG", "Album_demo "+"去重后大于等于五张条件通过 " + key + " - " + nodupList.size()+" type "+type);
                                    resultAlbum.put(key, nodupList);
                                    // Spacing is measured from the last accepted day, not the last
                                    // day checked.
                                    num = keyInt;
                                }
                            }
                        }
                    }
                }
                break;
        }
        return resultAlbum;
    }

    /**
     * Like calculateInSampleSize, but the target is the screen size from MyApplication and there
     * is no snapping to 4 or 8. The result is the minimum of the rounded height and width ratios.
     * For example, a 3000x4000 photo on a 1080x1920 screen gives 2 and 3, so 2.
     */
    public static int calculateScreenSampleSize(BitmapFactory.Options options) {
        int WIDTH = MyApplication.screenWidth;
        int HEIGHT = MyApplication.screenHeight;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than the screen in both dimensions decodes at full size, with sample
        // size 1.
        if (height > HEIGHT || width > WIDTH) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height
                    / (float) HEIGHT);
            final int widthRatio = Math.round((float) width / (float) WIDTH);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Runs a template API call on a background thread for the current AppConfig.templateId; the id
     * is read when the task runs, not when this method is called. Type 0 reports a view and
     * ignores the result, and type 1 reports use and then broadcasts usedUpdateAction. Other types
     * do nothing.
     */
    public static void fetchUserConfig(int type) {
        switch (type) {
            case 0:
                // Only errors are logged for the view report; success and special codes are
                // ignored.
                ThreadUtils.execute(() -> ApiClient.viewFormwork(String.valueOf(AppConfig.templateId), new ApiClient.ResultCallback() {

                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onSpecialCode(String code) {
                        //TODO 特殊code

                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                    }
                }));

                break;
            case 1:
                // The broadcast is sent from the success callback, so a failed report never
                // triggers usedUpdateAction.
                ThreadUtils.execute(() -> ApiClient.reportUsedFormwork(String.valueOf(AppConfig.templateId), new ApiClient.ResultCallback() {

                            @Override
                            public void onSuccess(String response) {
                                //激活广播
                                Intent intent = new Intent();
                                // The intent names only an action, so any receiver registered for
                                // usedUpdateAction gets it.
                                intent.setAction(MyDataReceiver.usedUpdateAction);
                                MyApplication.applicationContext.sendBroadcast(intent);
                            }

                            @Override
                            public void onSpecialCode(String code) {
                                //TODO 特殊code

                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        })

                );
                break;
        }

    }


    /**
     * 检查字符串是不是xml的合法字符，揾属于xml1.0规定的合法的字符，
     * 需要去除的字符可进行补充。
     *
     * @param str 需要检查的字符串
     * @return 存在非法字符返回true，否则返回false
     */
    public static boolean containsInvalidChar(String str) {
        // A null string throws NullPointerException. Chars are checked one at a time, so an emoji,
        // stored as two surrogate chars in the 0xD800 to 0xDFFF range, counts as invalid.
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (!isValidXmlChar(c)) {
                return true; // 发现非法字符后立即返回true
            }
        }
        return false; // 所有字符均为合法字符时返回false
    }

    /**
     * Builds the template list for one tab, with that tab's templates first and every tab after it
     * in order. The tabs before it are appended at the end. With tabs in iteration order A, B, C,
     * D and showType C, the result is C, D, A, B. If showType is not found, every tab goes into
     * the second loop, and the original order is kept.
     */
    public static ArrayList<TemplateBean> getTemplatesByType(int showType) {
        ArrayList<TemplateBean> templates = new ArrayList<>();
        ArrayList<Integer> typeKeys = new ArrayList<>();
        boolean isShow = false;
        // The order is whatever tabLabelIds iterates in; the rotation above only makes sense if
        // that order is the tab order.
        for (Map.Entry<Integer, Integer> entry : AppConfig.tabLabelIds.entrySet()) {
            int type = entry.getValue();
            // Once the shown tab is reached, isShow stays true, so every later tab is appended in
            // this loop.
            if (type == showType || isShow) {
                isShow = true;

                if (AppConfig.templatesByCategory.containsKey(type)) {
                    ArrayList<TemplateBean> templateBeans = AppConfig.templatesByCategory.get(type);
                    if (templateBeans != null && templateBeans.size() > 0) {
                        templates.addAll(templateBeans);
                    }
                }
            } else {
                typeKeys.add(type);
            }
        }
        // Tabs before the shown one are appended last, in their original order; empty or missing
        // categories add nothing.
        for (int key : typeKeys) {
            if (AppConfig.templatesByCategory.containsKey(key)) {
                ArrayList<TemplateBean> templateBeans = AppConfig.templatesByCategory.get(key);
                if (templateBeans != null && templateBeans.size() > 0) {
                    templates.addAll(templateBeans);
                }
            }
        }
        return templates;
    }

    /**
     * Writes each byte as two lowercase hex digits. Adding 0x100 to the unsigned value makes the
     * hex three digits long, and the leading one is dropped, so 0x0A becomes 266, "10a", and then
     * "0a".
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte aByte : bytes)
            result.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        // Integer.toString with radix 16 already gives lowercase, so lowering the case changes
        // nothing.
        return result.toString().toLowerCase();
    }

    /**
     * Unpacks a password-protected template zip into filePath. zip4j runs the extraction on its
     * own thread, and a second thread polls its progress. On completion it sets templateDir and
     * calls onDownloadSuccess from that polling thread. If extraction stops before 100 percent, it
     * sends message 48 with arg1 1.
     */
    public static void unzipAndNotify(String templatePath, String filePath, String password, Handler handler, boolean needParse, String parseData) {

        LogUtils.logDebug("LFilesActivityss", "unZip: " + System.currentTimeMillis());
        // password.toCharArray runs before anything else, so a null password throws before any
        // file is touched.
        ZipFile zipFile = new ZipFile(templatePath, password.toCharArray());
        try {
            // In thread mode, extractAll returns at once; progress and the final state have to be
            // read from the ProgressMonitor.
            zipFile.setRunInThread(true);
            zipFile.extractAll(filePath);
        } catch (ZipException e) {
            e.printStackTrace();
        }
        // 获取进度监视器
        final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
        //new出线程去监听解压进度
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Reading the state first matters. If the percentage were read first,
                    // extraction could finish between the two reads and look stopped at under 100
                    // percent. Reading the state first means a stopped monitor is followed by a
                    // final percentage read. The loop wakes every 50 ms and has no upper time
                    // limit.
                    while (true) {


                        //休眠50毫秒
                        Thread.sleep(50);
                        // Read before the percentage: READY means extraction has stopped.
                        boolean stopped = progressMonitor.getState() == ProgressMonitor.State.READY;
                        //这里其实就是得到当前的解压百分比（0~100）
                        int percentDone = progressMonitor.getPercentDone();
                        LogUtils.logDebug("LFilesActivityss", "unziprun: " + percentDone);
                        //进度为100时跳出循环
                        if (percentDone >= 100) {
                            break;
                        }
                        // Stopped short of 100 (wrong password, damaged zip): the install failed.
                        if (stopped) {
                            // obtainMessage(48, 1, 0) sets what to 48 and arg1 to 1, the same
                            // failure signal used elsewhere.
                            handler.sendMessage(handler.obtainMessage(48, 1, 0));
                            return;
                        }
                    }
                    // templateDir is set only after full extraction, so config reads in
                    // onDownloadSuccess see the new folder.
                    AppConfig.templateDir = filePath + "/";
                    // This runs on the polling thread, so onDownloadSuccess and parseConfigJson do
                    // their file and JSON work off the caller's thread.
                    onDownloadSuccess(filePath, handler, needParse, parseData);
                    LogUtils.logDebug("LFilesActivityss", "unZipend: " + System.currentTimeMillis());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 设置可操作的路径到映射中
     *
     * @param uri
     * @param inputPath
     * @param context
     * @param sourceIndex
     */
    public static void setOperablePath(Uri uri, String inputPath, Context context, int sourceIndex) {
        // Stores the path the editor can open for a source slot. From Android 10 on, a file URI
        // gives its own path, and a content URI is copied into AppConfig.workDir under a generated
        // name. Any other scheme, or a failed copy, keeps inputPath. Below Android 10, inputPath
        // is always used. Nothing happens if the URI or the slot's SourceBean is null.
        SourceBean sourceBean = AppConfig.sourceBeans.get(sourceIndex);
        File localFile = new File(inputPath);
        // A null sourceBean means no slot exists at that index, and the map is not changed.
        if (uri != null && sourceBean != null) {
            // uri.getScheme() is compared directly, so a URI without a scheme makes equals throw
            // NullPointerException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {//TODO 对于文件类型的Uri
                    String filePath = uri.getPath();
                    localFile = new File(filePath);
                } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {//TODO 对于内容提供器类型的Uri,copy一头
                    ContentResolver cr = context.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    // As in dedupeMedia, the name is current milliseconds plus a random 1000 to
                    // 2000, added as numbers, then the extension.
                    String filename = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + extension;
                    try {
                        InputStream initialStream = cr.openInputStream(uri);

                        File file = new File(AppConfig.workDir);
                        // Create the output file
                        File localFile2 = new File(file, filename);
                        FileOutputStream outStream = new FileOutputStream(localFile2);

                        // Copy input file to output file
                        FileUtils.copy(initialStream, outStream);
                        localFile = localFile2;
                        outStream.close();
                        initialStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //提取文件出来
                }
                sourceBean.setOperablePath(localFile.getAbsolutePath());
            } else {
                sourceBean.setOperablePath(inputPath);
            }
            // The same SourceBean object is put back under its index, replacing the old entry with
            // itself.
            AppConfig.sourceBeans.put(sourceIndex, sourceBean);
        }
    }

    /**
     * Fetches user data in the background and, when the response code is 0 and ownFormworks is
     * present, broadcasts personalUpdateAction on the given context. A failed request or a special
     * code only logs, or does nothing.
     */
    public static void notifyOwnFormworks(final Context context) {
        ApiClient.getUserData(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                UserDataParam param = new Gson().fromJson(response, UserDataParam.class);
                // ownFormworks only has to be non-null; an empty list still sends the broadcast.
                if (param.getCode() == 0 && param.getData().getOwnFormworks() != null) {
                    Intent intent = new Intent();
                    intent.setAction(MyDataReceiver.personalUpdateAction);
                    context.sendBroadcast(intent);
                }
            }

            @Override
            public void onSpecialCode(String code) {
                //TODO 特殊code

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

        });
    }


    /**
     * Joins API host, share path, country code, language and the short code into one URL, all
     * taken from the current static settings.
     */
    public static String buildShortCodeUrl(String shortCodeValue) {
        return AppConfig.apiHost + AppConfig.shareFeedPath + "" + MyApplication.countryCode + "&lang=" + MyApplication.language + "&shortCode=" + shortCodeValue;
    }

    /**
     * Returns a file the app can read for a media URI. Paths under the app's own folder, and null
     * URIs, come back unchanged. From Android 10 on, file URIs give their own path and content
     * URIs are copied into the work folder. Other schemes, older versions and failed copies return
     * the original path.
     */
    public static File resolveFileFromUri(Uri uri, String path, Context context) {
        File localFile = new File(path);
        // isInternalPath is a substring test, so any path containing the package folder segment is
        // used directly without copying.
        if (!MediaUtils.isInternalPath(path) && uri != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {//TODO 对于文件类型的Uri
                    String filePath = uri.getPath();
                    localFile = new File(filePath);
                } else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {//TODO 对于内容提供器类型的Uri,copy一头
                    ContentResolver cr = context.getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String extension = mime.getExtensionFromMimeType(cr.getType(uri));
                    String filename = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + extension;
                    try {
                        InputStream initialStream = cr.openInputStream(uri);

                        // 缓存目录不存在时改用存储目录
                        File cacheMusicDir = new File(AppConfig.workDir);
                        // When the work folder does not exist yet, storage path 10 is used
                        // instead, so the copy still has a target folder.
                        if (!cacheMusicDir.exists()) {
                            cacheMusicDir = new File(FileUtils2.getStoragePath(context, 10));
                        }
                        // Create the output file
                        File localFile2 = new File(cacheMusicDir, filename);
                        FileOutputStream outStream = new FileOutputStream(localFile2);

                        // Copy input file to output file
                        FileUtils.copy(initialStream, outStream);
                        localFile = localFile2;
                        outStream.close();
                        initialStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //提取文件出来
                }
            }

        }
        return localFile;
    }

    /**
     * Decodes the file down-sampled to screen size, then stretches it to exactly canvasW by
     * canvasH with separate x and y scales, so the aspect ratio is not kept. A 1080x1920 decode
     * drawn into 540x540 is scaled by 0.5 and 0.28125.
     */
    public static Bitmap scaleBitmapFile(String path, int canvasW, int canvasH) {
        Bitmap m = decodeSampledBitmap(path);

        int width = m.getWidth();
        int height = m.getHeight();
        // The scale is worked out from the decoded size, not the file's size, so down-sampling
        // does not change the output size.
        float scaleWidth = ((float) canvasW) / width;
        float scaleHeight = ((float) canvasH) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(m, 0, 0, width, height, matrix, false);

    }

    /**
     * Decodes at most about 1080x1920 by picking a sample size with calculateInSampleSize, in
     * RGB_565. That format has 2 bytes per pixel and no alpha. For example, a 4000x3000 photo is
     * sampled by 2 into 2000x1500, about 6 MB.
     */
    public static Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        // RGB_565 halves memory compared with ARGB_8888 but drops transparency; renderSourceBitmap
        // builds its output in the source bitmap's format.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    //TODO 静态构造函数
    static {
        // Built once at class load with every entry shown; it is wrapped as unmodifiable
        // afterwards, so this block is the only place the mapping can change.
        Map<String, String> map = new HashMap<>(64);
        map.put("Australia/Darwin", "ACT");
        map.put("Australia/Sydney", "");
        map.put("America/Argentina/Buenos_Aires", "");
        map.put("Africa/Cairo", "");
        map.put("America/Anchorage", "");
        map.put("America/Sao_Paulo", "");
        map.put("Asia/Dhaka", "");
        map.put("Africa/Harare", "");
        map.put("", "CNT");
        map.put("America/Chicago", "");
        map.put("Asia/Shanghai", "");
        map.put("Africa/Addis_Ababa", "");
        map.put("Europe/Paris", "");
        map.put("America/Indiana/Indianapolis", "");
        map.put("Asia/Kolkata", "");
        map.put("Asia/Tokyo", "");
        map.put("Pacific/Apia", "");
        map.put("Asia/Yerevan", "NET");
        map.put("Pacific/Auckland", "");
        map.put("Asia/Karachi", "");
        map.put("America/Phoenix", "");
        map.put("America/Puerto_Rico", "");
        map.put("America/Los_Angeles", "");
        map.put("Pacific/Guadalcanal", "");
        map.put("Asia/Ho_Chi_Minh", "");
        map.put("-05:00", "");
        map.put("-07:00", "");
        map.put("-10:00", "");
        // The wrapped map is read-only, but it is a view, so only the local HashMap, which nothing
        // else holds, could change it.
        timezoneCodeMap = Collections.unmodifiableMap(map);
    }

    /**
     * Clears storage path 5 on a background thread but keeps zip files there. That folder holds
     * downloaded templates, so a later downloadTemplate can unpack the kept zip without
     * downloading it again.
     */
    public static void clearCacheDir() {

        ThreadUtils.execute(() -> {
            // The folder is resolved when the task runs, using the application context.
            File curFile = new File(FileUtils2.getStoragePath(MyApplication.applicationContext, 5));
            FileUtils2.clearDirectoryExceptZip(curFile);
        });

    }

    /**
     * Counts retries of an empty config in onDownloadSuccess; only downloadTemplate sets it back
     * to 0.
     */
    private static int retryCount = 0;

    /**
     * Makes a template folder ready in one of three ways. An existing folder is used at once. An
     * existing zip is unpacked. Otherwise the zip is downloaded with PRDownloader into storage
     * path 5, and the download task id is sent as message 49. On download errors it sends 48 with
     * arg1 1, and both outcomes are timed in an analytics event.
     */
    public static void downloadTemplate(Context context, String url, String password, Handler handler, boolean needParse, String parseData) {
        retryCount = 0;
        String filename = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".zip"));
        String storagePath = FileUtils2.getStoragePath(context, 5);
        String filePath = storagePath + filename;//TODO 真正的path+ zip文件名
        //TODO 判断目录已经存在
        File targetFolder = new File(filePath);
        // An existing folder is taken as a finished extraction, and no zip, password or download
        // is checked.
        if (targetFolder.exists()) {
            AppConfig.templateDir = filePath + "/";
            onDownloadSuccess(filePath, handler, needParse, parseData);
        } else {
            // A zip left from an earlier download is reused and unpacked with the given password.
            File file = new File(filePath + ".zip");
            if (file.exists()) {
                //解压
                unzipAndNotify(filePath + ".zip", filePath, password, handler, needParse, parseData);

            } else {
                // The start time is static, so a second download started before this one ends
                // changes the timing reported here.
                downloadStartTime = new Date().getTime();
                // A one-element array lets the progress callback record the total size, in KiB,
                // once; -1 means no progress was ever reported.
                final int[] size = {-1};
                // start returns the task id right away; the callbacks below run later, when the
                // download ends.
                int taskId = PRDownloader.download(url, storagePath, filename + ".zip").build().setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        if (size[0] <= -1) {
                            size[0] = (int) (progress.totalBytes / 1024);//TODO 获取总体大小
                        }
                        LogUtils.logDebug("TAG", "onProgress: " + progress);
                    }//进度
                }).start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Only a positive duration is reported; the template id gates the event
                        // through logEvent's preCondition.
                        downloadEndTime = new Date().getTime();
                        //分析耗时
                        if (downloadEndTime - downloadStartTime > 0) {
                            HashMap<String, String> stringStringHashMap = new HashMap<>();
                            stringStringHashMap.put("", AppConfig.templateId);
                            stringStringHashMap.put("time", downloadEndTime - downloadStartTime + "");
                            stringStringHashMap.put("isSuccess", "true");
                            stringStringHashMap.put("size", size[0] + "");
                            stringStringHashMap.put("netType", NetworkUtils.getNetworkType(MyApplication.applicationContext));
                            MediaUtils.logEvent(stringStringHashMap, true, AppConfig.templateId, "duration_download_template");


                        }
                        // The zip may not be visible yet when the callback runs, so a missing file
                        // is tried once more after 200 ms; a zip still missing then is not checked
                        // again here.
                        if (new File(storagePath + filename + ".zip").exists()) {
                            unzipAndNotify(storagePath + filename + ".zip", storagePath + filename, password, handler, needParse, parseData);
                        } else {
                            // The delayed attempt uses the same paths and password as the direct
                            // call above.
                            ThreadUtils.executeDelayed(() -> unzipAndNotify(storagePath + filename + ".zip", storagePath + filename, password, handler, needParse, parseData), 200);
                        }


                    }//完成回调

                    @Override
                    public void onError(com.downloader.Error error) {
                        // The same timing event is sent with isSuccess set to false before the
                        // failure message.
                        downloadEndTime = new Date().getTime();
                        //分析耗时
                        if (downloadEndTime - downloadStartTime > 0) {
                            HashMap<String, String> stringStringHashMap = new HashMap<>();
                            stringStringHashMap.put("", AppConfig.templateId);
                            stringStringHashMap.put("time", downloadEndTime - downloadStartTime + "");
                            stringStringHashMap.put("isSuccess", "false");
                            stringStringHashMap.put("size", size[0] + "");
                            stringStringHashMap.put("netType", NetworkUtils.getNetworkType(MyApplication.applicationContext));
                            MediaUtils.logEvent(stringStringHashMap, true, AppConfig.templateId, "duration_download_template");
                        }

                        // Message 48 with arg1 1 is the same failure signal that unzipAndNotify
                        // and onDownloadSuccess send.
                        Message message = new Message();
                        message.what = 48;
                        message.arg1 = 1;
                        handler.sendMessage(message);
                    }//失败回调
                });
                // Message 49 carries the PRDownloader task id in arg1.
                Message message = new Message();
                message.what = 49;
                message.arg1 = taskId;
                handler.sendMessage(message);

            }
        }
    }

    // XOR every character with the length of the combined string
    public static String xorEncode(String password, String pref) {
        // The key string is the password, then pref, then TemplateBean.FindNumCount applied to the
        // MD5 of pref. XOR with the same length is its own inverse, so encoding the output again
        // with the same length gives the input back. With a length of 10, 'a' (97) XOR 10 is 107,
        // 'k'.
        String xorStr = password + pref + TemplateBean.FindNumCount(WebActivity.md5(pref));
        StringBuilder xorText = new StringBuilder();
        int length = xorStr.length();
        for (int i = 0; i < length; i++) {
            // The length is that of the whole combined string, read again on each pass, and each
            // char is XORed with it, not with a key byte.
            xorText.append((char) (xorStr.charAt(i) ^ xorStr.length()));
        }
        return xorText.toString();
    }

    /**
     * Streams the file in 1 KiB chunks through a MessageDigest and returns lowercase hex. A
     * missing file, a read error or an unknown algorithm name gives null.
     */
    public static String getFileHash(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest messageDigest = MessageDigest.getInstance("");
            while (len != -1) {
                len = in.read(buffer, 0, 1024);
                if (len > 0) {
                    messageDigest.update(buffer, 0, len);
                }
            }
            // digest() also resets the digest; the hex length is twice the digest size in bytes.
            return bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * SHA-1 digest of the file as 40 lowercase hex chars, read in 1 KiB chunks; any failure gives
     * null.
     */
    public static String getFileSha1(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            while (len != -1) {
                len = in.read(buffer, 0, 1024);
                if (len > 0) {
                    messageDigest.update(buffer, 0, len);
                }
            }
            return bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * SHA-256 digest of the file as 64 lowercase hex chars, read in 1 KiB chunks; any failure
     * gives null.
     */
    public static String getFileSha256(String filePath) {
        InputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            int len = 0;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            while (len != -1) {
                len = in.read(buffer, 0, 1024);
                if (len > 0) {
                    messageDigest.update(buffer, 0, len);
                }
            }
            return bytesToHex(messageDigest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the CountryCodes array, whose entries are "code,keyword". It returns the code of
     * the first entry whose keyword equals the given keyword, both trimmed, so an entry "AB, Name"
     * matches " Name ". With no match it returns an empty string.
     */
    public static String getCountryCode(Context context, String keyword) {
        String resultCode = "";
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (String countryCode : countryCodes
        ) {
            // The code part is returned untrimmed; an entry with no comma makes parse[1] throw.
            String[] parse = countryCode.split(",");
            String cd = parse[1];
            if (cd.trim().equals(keyword.trim())) {
                resultCode = parse[0];
                break;
            }
        }
        return resultCode;
    }

    /**
     * Draws a source photo into an output bitmap sized by transNum[1]. The photo is decoded at up
     * to 1080x1920, rotated and size-limited, scaled by the item's zoom, then shifted by
     * transNum[0] minus transNum[2]. The decoded bitmap is recycled before returning.
     */
    public static Bitmap renderSourceBitmap(String filePath, SourceBean item) {
        float[][] transNum = item.getTransNum();
        Bitmap bitmap = BitmapUtils.rotateAndLimitSize(decodeBitmapFile(filePath), BitmapUtils.readExifRotation(filePath), true);
        // The output uses the decoded bitmap's config; after decodeBitmapFile that is RGB_565, so
        // areas not covered come out black, not transparent.
        Bitmap resultBitmap = Bitmap.createBitmap((int) transNum[1][0], (int) transNum[1][1], bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        // Scaling comes before translation, so the shift is in output pixels. With zoom 2,
        // transNum[0] (100,50) and transNum[2] (40,10), source pixel (0,0) lands at (60,40).
        matrix.postScale(item.getZoomNum(), item.getZoomNum());
        matrix.postTranslate(transNum[0][0] - transNum[2][0], transNum[0][1] - transNum[2][1]);
        canvas.drawBitmap(bitmap, matrix, paint);
        bitmap.recycle();
        return resultBitmap;
    }

    /**
     * Turns a MediaStore timestamp in seconds into the day of the year, from "1" to "366", in the
     * device's time zone, without zero padding.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDayOfYear(long timestampInSeconds) {
        Calendar calendar = Calendar.getInstance();
        // The seconds are multiplied by 1000 as a long, so timestamps well past 2038 do not
        // overflow.
        calendar.setTimeInMillis(timestampInSeconds * 1000); // Multiply by 1000 to get milliseconds
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        return String.valueOf(dayOfYear);
    }

    /**
     * Cuts a head out of a photo for a face slot. The background is removed, the image is cropped
     * to the largest face, and faces are detected again. The crop is then clipped to the face
     * outline, and pixels outside that outline are faded out over the bottom fifth. An undecodable
     * image gives a blank slot-size bitmap. No face, or a clipping error, returns null.
     */
    public static Bitmap applyFaceMask(Bitmap resultBitmap, String file, VideoBean mLottieBean) {
        Bitmap image = resultBitmap;
        try {
            if (image == null) {
                image = MediaUtils.decodeSampledBitmap(file);
                if (image != null) {
                    image = BitmapUtils.rotateBitmap(image, BitmapUtils.readExifRotation(file), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The placeholder matches decodeLottieFrame's, so both face paths give a slot-size bitmap
        // when decoding fails.
        if (image == null) {
            return Bitmap.createBitmap(mLottieBean.getLottieWidth(), mLottieBean.getLottieHeight(), Bitmap.Config.ARGB_8888);
        }
        // Face detection runs on the background-removed bitmap, not the original.
        Bitmap bitmap = BackgroundRemover.removeBackground(image);
        Task<List<Face>> primaryFaceList = FaceDetectUtils.detectFaces(bitmap);
        if (primaryFaceList.getResult().size() > 0) {
            // Cropping changes coordinates, so faces are detected again on the crop before the
            // outline is clipped.
            bitmap = BitmapUtils.cropToLargestFace(bitmap, primaryFaceList.getResult());
            // The second detection's result goes to the clipper without checking that a face was
            // found again.
            primaryFaceList = FaceDetectUtils.detectFaces(bitmap);
            Bitmap superFaceBitmap = null;
            try {
                superFaceBitmap = BitmapUtils.clipToFacePath(bitmap, primaryFaceList.getResult());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The source buffer is 10% taller than the crop; the extra rows stay 0, fully
            // transparent, and become a clear band under the head in the output.
            final int[] srcPixel = new int[bitmap.getWidth() * (int) (bitmap.getHeight() * 1.1)];
            int[] dstPixel = new int[superFaceBitmap.getWidth() * superFaceBitmap.getHeight()];
            bitmap.getPixels(srcPixel, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            superFaceBitmap.getPixels(dstPixel, 0, superFaceBitmap.getWidth(), 0, 0, superFaceBitmap.getWidth(), superFaceBitmap.getHeight());

            // fade out the bottom part of the pixels outside the face mask
            int totalSize = bitmap.getWidth() * bitmap.getHeight();
            // Pixels are visited in row-major order, so the index fractions below are the bottom
            // rows. Only pixels where the clipped face bitmap is fully 0 get faded.
            for (int index = 0; index < totalSize; index++) {
                if (dstPixel[index] == 0) {
                    // From 90% of the pixels onward, pixels outside the face become fully
                    // transparent.
                    if (index >= totalSize * 0.90) {
                        srcPixel[index] = Color.argb(0, Color.red(srcPixel[index]), Color.green(srcPixel[index]),
                                Color.blue(srcPixel[index]));
                    } else if (index > totalSize * 0.80 && index < totalSize * 0.90) {
                        // Between 80% and 90%, alpha is multiplied by 10 × (0.9 − fraction): at
                        // 85% the factor is 0.5, so alpha 255 becomes 127, and at 81% it is 0.9.
                        double ratio = 0.9 - (float) index / totalSize;
                        srcPixel[index] = Color.argb(
                                (int) (10 * ratio * (Color.alpha(srcPixel[index]))),
                                Color.red(srcPixel[index]), Color.green(srcPixel[index]),
                                Color.blue(srcPixel[index]));
                    }
                }
            }
            // The output takes its width and height from the clipped face bitmap, while the pixels
            // come from the cropped buffer with its extra 10% of rows.
            return Bitmap.createBitmap(srcPixel, superFaceBitmap.getWidth(), (int) (superFaceBitmap.getHeight() * 1.1), Bitmap.Config.ARGB_8888);
        } else {
            return null;
        }

    }

}
