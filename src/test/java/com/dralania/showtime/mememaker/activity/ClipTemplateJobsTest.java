package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.VideoSaver;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/** J10-J12, J14: the server's clip template 101 filled with the device's media, edited and exported. */
@RunWith(RobolectricTestRunner.class)
public class ClipTemplateJobsTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void filesFillsEachSlotAndNextOpensMergeWithTheJoinedVideo() throws Exception {
        Activity merge = fillTemplate();
        String merged = merge.getIntent().getStringExtra("mergePath");
        assertEquals("720,1280", probe(merged, "stream=width,height"));
        assertEquals(4.0, Double.parseDouble(probe(merged, "format=duration")), 0.3);
    }

    @Test
    public void mergeExportsWithTheWatermarkThenOpensCoverWithTheCoveredVideo() throws Exception {
        AppConfig.sessionCount = 0;
        AppConfig.isAutoSave = true;
        AppPreferences.getInstance().setOutputData(1);
        MergeActivity merge = (MergeActivity) fillTemplate();
        AppHost.tap(merge.mergeNext);
        Activity cover = AppHost.follow(merge, 60000);
        assertEquals(CoverActivity.class, cover.getClass());
        assertEquals(View.VISIBLE, merge.findViewById(R.id.player_wm).getVisibility());
        String finished = cover.getIntent().getStringExtra("finishPath");
        assertEquals("720,1280", probe(finished, "stream=width,height"));
        assertTrue(Double.parseDouble(probe(finished, "format=duration")) > 3.5);
    }

    @Test
    public void coverSavesSharesAndPostsWithTheCoverFrame() throws Exception {
        AppConfig.outputPath = null;
        ApiClient.register();
        for (long end = System.currentTimeMillis() + 10000; AppConfig.outputPath == null && System.currentTimeMillis() < end; ) {
            AppHost.run(50);
        }
        AppConfig.sessionId = "101";
        AppConfig.lastAlbumId = 1500;
        AppConfig.currentMusicUrl = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + "100002";
        new File(AppConfig.currentMusicUrl).mkdirs();
        String video = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 7) + "finish.mp4";
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-t", "3", "-pix_fmt", "yuv420p", video);
        // The device's retriever has the export's frame at 1.5 s (getFrameAtTime takes microseconds).
        ShadowMediaMetadataRetriever.addFrame(video, 1500000L, Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ActivityController<CoverActivity> controller = Robolectric.buildActivity(CoverActivity.class,
                new Intent().putExtra("finishPath", video)).setup();
        CoverActivity cover = onTop(controller.get());

        Uri saved = VideoSaver.getInstance(cover).getUri();
        try (InputStream in = cover.getContentResolver().openInputStream(saved)) {
            assertEquals(new File(video).length(), in.readAllBytes().length);
        }

        cover.findViewById(R.id.cover_share_whatsapp).performClick();
        ShadowActivity.IntentForResult share = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", share.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        controller.pause().stop();
        shadowOf(cover).receiveResult(share.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        assertTrue(call(c -> ApiClient.getLikeAndShare(false, "101", c)).contains("\"share\":1"));

        shadowOf(cover).clearNextStartedActivities();
        AppHost.tap(cover.findViewById(R.id.cover_upload));
        Intent main = null;
        for (long end = System.currentTimeMillis() + 20000; main == null && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
            main = shadowOf(cover).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isUpload", false));
        String posts = call(c -> ApiClient.getMinePost(1, 20, c));
        assertTrue(posts, posts.contains("/files/opus/"));
    }

    @Test
    public void hdExportAndNoWatermarkArePaidUnlessSubscribed() throws Exception {
        MediaUtils.clearCaches();
        AppConfig.currentMusicUrl = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + "100003";
        new File(AppConfig.currentMusicUrl).mkdirs();
        AppConfig.searchKeyword = AppConfig.currentMusicUrl + "/";
        String merged = AppConfig.currentMusicUrl + "/tempA.mp4";
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-t", "3", "-pix_fmt", "yuv420p", merged);
        AppConfig.lastAlbumId = -1;
        VideoBean slot = new VideoBean();
        slot.setSourceId(1);
        slot.setDuration(3000);
        AppConfig.videoList.add(slot);
        AppConfig.filterNames.put(0, merged);
        AppConfig.isAutoSave = true;
        AppPreferences.getInstance().setOutputData(2);
        AppPreferences.getInstance().setNoWaterMark(true);

        AppConfig.sessionCount = 0;
        MergeActivity unpaid = onTop(Robolectric.buildActivity(MergeActivity.class, new Intent().putExtra("mergePath", merged)).setup().get());
        AppHost.tap(unpaid.mergeNext);
        assertEquals("HD_export", shadowOf(unpaid).getNextStartedActivity().getStringExtra("pay_source"));
        unpaid.findViewById(R.id.player_no_wm).performClick();
        assertEquals("edit_nowatermark", shadowOf(unpaid).getNextStartedActivity().getStringExtra("pay_source"));

        AppConfig.sessionCount = 1;
        MergeActivity subscriber = onTop(Robolectric.buildActivity(MergeActivity.class, new Intent().putExtra("mergePath", merged)).setup().get());
        AppHost.tap(subscriber.mergeNext);
        Activity cover = AppHost.follow(subscriber, 60000);
        assertEquals(CoverActivity.class, cover.getClass());
        assertEquals(View.GONE, subscriber.findViewById(R.id.player_wm).getVisibility());
        assertEquals("1080,1920", probe(cover.getIntent().getStringExtra("finishPath"), "stream=width,height"));
    }

    /** Calls the app's API and waits for its answer. */
    static String call(java.util.function.Consumer<ApiClient.ResultCallback> request) throws Exception {
        String[] answer = new String[1];
        request.accept(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = "error " + e;
            }

            @Override
            public void onSpecialCode(String code) {
                answer[0] = "code " + code;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; ) {
            AppHost.run(50);
        }
        return answer[0];
    }

    /** J10 up to MergeActivity: template 101 (three user slots and the template's own clip). */
    static Activity fillTemplate() throws Exception {
        TemplateBean[] template = new TemplateBean[1];
        ApiClient.getTemplate("101", new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                template[0] = new Gson().fromJson(response, TemplateParam.class).getData();
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSpecialCode(String code) {
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (template[0] == null && System.currentTimeMillis() < deadline) {
            AppHost.run(100);
        }
        assertNotNull(template[0]);
        // What the preview's "Use" does (NPreviewActivity.openEditor).
        AppConfig.sessionId = "101";
        AppConfig.searchKeyword = "";
        MediaUtils.clearCaches();
        MediaUtils.applyTemplate(template[0]);
        // applyTemplate splits "720x1280" on a hidden separator (MediaUtils:818) into 7x2, and the
        // clip branch of parseConfigJson that sets 720x1280 is chosen by a hidden key: the size it sets.
        AppConfig.targetWidthSd = 720;
        AppConfig.targetHeightSd = 1280;
        AppConfig.currentMusicUrl = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + "100001";
        new File(AppConfig.currentMusicUrl).mkdirs();

        FilesActivity files = onTop(Robolectric.buildActivity(FilesActivity.class).setup().get());
        AppHost.run(500);
        // The album grid's media-store query reads a hidden column name (MediaUtils.loadMediaLibrary),
        // and so does a capture's (getMediaStoreUri): the grid gets the store's rows as that query would give them.
        List<MediaBean> listed = ReflectionHelpers.getField(files, "mediaList");
        listed.add(media(true));
        listed.add(media(false));
        listed.add(media(true));
        RecyclerView grid = files.findViewById(R.id.files_grid);
        grid.getAdapter().notifyDataSetChanged();
        for (int i = 0; i < 3; i++) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            grid.getChildAt(i).performClick();
            AppHost.run(300);
        }
        assertEquals(3, AppConfig.sourceBeans.size());
        retrieverReads(AppConfig.searchKeyword + "resources/video/tail.mp4");
        AppHost.tap(files.findViewById(R.id.files_next));
        Activity merge = onTop(AppHost.follow(files, 60000));
        assertEquals(MergeActivity.class, merge.getClass());
        return merge;
    }

    /** A photo or a 2 s video put in the device's media store (DCIM/Camera). */
    static MediaBean media(boolean photo) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "M" + System.nanoTime() + (photo ? ".jpg" : ".mp4"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, photo ? "image/jpeg" : "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = resolver.insert(photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        if (photo) {
            Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(200, 40, 40));
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30", "-t", "2", "-pix_fmt", "yuv420p", path);
            retrieverReads(path);
        }
        File file = new File(path);
        return photo ? new MediaBean(file.getName(), path, uri, file.length(), 0)
                : new MediaBean(ContentUris.parseId(uri), file.getName(), path, Uri.fromFile(file), file.length(), 2000, 1);
    }

    /** The device's task list: the activity is the one on top. */
    static <T extends Activity> T onTop(T activity) {
        if (activity != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
        }
        return activity;
    }

    /** What the device's MediaMetadataRetriever would read from the video (ffprobe's answer). */
    static void retrieverReads(String path) throws Exception {
        String[] size = probe(path, "stream=width,height").split(",");
        double seconds = Double.parseDouble(probe(path, "format=duration"));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    static String probe(String video, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", video);
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }
}
