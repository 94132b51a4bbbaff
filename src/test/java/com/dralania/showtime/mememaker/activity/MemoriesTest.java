/*
 * Drives the memories feature against the server that ServerTest provides. Album definitions come
 * from the server's album list, and photos are written into the Robolectric media store with
 * chosen timestamps. MainActivity's private saveAlbumRecord is then called by reflection to create
 * an album folder named by the first photo's time. unpack lets a real MainActivity fetch the
 * template until the folder's flag.txt is gone, and RecallActivity is then opened on the folder
 * path. The tests follow the push, save, post, share, edit and delete paths, check the moments
 * list order and red dot, and check that a render restarted after a cancel keeps its layer count.
 * laterRun resets the preference, config and ButterKnife statics before each test so nothing
 * carries over from an earlier test.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.AlbumBean;
import com.dralania.showtime.mememaker.bean.AlbumMediaBean;
import com.dralania.showtime.mememaker.bean.AlbumParam;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.lottie.LMergeActivity;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Memories albums, their template unpacked, the album push opening its album, the list. */
@RunWith(RobolectricTestRunner.class)
public class MemoriesTest extends ServerTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    @Before
    public void laterRun() throws Exception {
        // Preferences and AppConfig fields are statics that outlive a single Robolectric test, so
        // each one is set back before the test runs.
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppPreferences.getInstance().setOpenNumPay(0);
        AppConfig.albumList.clear();
        AppConfig.pendingAlbumFolder = "";
        // No account from an earlier test's server.
        AppPreferences.getInstance().setAppUid("");
        AppPreferences.getInstance().setAppToken("");
        AppConfig.userId = "";
        AppConfig.userToken = "";
        // Granted up front so code that checks for storage permissions finds them, both for the
        // media-store writes in photos and for the album folders.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // ButterKnife's click debounce is static; the post that lifts it dies with an earlier test's looper.
        java.lang.reflect.Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        clicks.setAccessible(true);
        // Setting the static enabled flag to true by reflection lets the first performClick of
        // this test reach its listener.
        clicks.setBoolean(null, true);
    }

    /**
     * Fetches the album list through AppHost.call(ApiClient::getAlbumData), parses it with Gson
     * into AlbumParam and returns the first record whose type equals the given one. A type the
     * server does not list fails the test with an AssertionError carrying that type.
     */
    private static AlbumBean serverAlbum(String type) throws Exception {
        for (AlbumBean album : new Gson().fromJson(AppHost.call(ApiClient::getAlbumData), AlbumParam.class).getRecords()) {
            if (album.getType().equals(type)) {
                return album;
            }
        }
        throw new AssertionError(type);
    }

    /** Photos in the media store's camera folder, dated at the given time. */
    private static ArrayList<AlbumMediaBean> photos(String prefix, int count, long takenAt) throws Exception {
        // For each index i, the loop inserts a JPEG named prefix + i into DCIM/Camera, writes a
        // 320×480 bitmap into it, reads the file path back from the DATA column and sets the
        // file's modified time. For example, with count 3 the photos are dated takenAt, takenAt +
        // 60,000 and takenAt + 120,000 ms.
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ArrayList<AlbumMediaBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, prefix + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Bitmap bitmap = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
            // The red channel steps by 40 per index (0, 40, 80 for three photos), so each photo
            // gets its own colour.
            bitmap.eraseColor(Color.rgb(40 * i, 120, 200));
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            String path;
            try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                path = cursor.getString(0);
            }
            // The modified time is what dates the photo; albumRecord reads the first photo's time
            // back as the album's show time.
            new File(path).setLastModified(takenAt + i * 60_000L);
            // Each bean carries the display name, the file-system path and the path part of the
            // content URI.
            list.add(new AlbumMediaBean(prefix + i + ".jpg", path, uri.getPath()));
        }
        return list;
    }

    /**
     * The album record MainActivity writes for a day's photos. The step before it, the media-store
     * query in MediaUtils.groupAlbumsByDate, reads the id column under one of the code's hidden
     * (blank) names and so finds no photos; the record is written through the same method here.
     */
    private static File albumRecord(AlbumBean album, ArrayList<AlbumMediaBean> photos, long pushTime) throws Exception {
        // The activity is only built, not created, because saveAlbumRecord is invoked on it
        // directly and needs no lifecycle.
        Activity builder = Robolectric.buildActivity(MainActivity.class).get();
        Method save = MainActivity.class.getDeclaredMethod("saveAlbumRecord", long.class, long.class, long.class,
                ArrayList.class, AlbumBean.class, TemplateBean.class, String.class);
        save.setAccessible(true);
        // The album's first formwork is passed as its template.
        TemplateBean template = album.getFormworks().get(0);
        // The first photo's time is passed as both time arguments after pushTime and also names
        // the folder. A photo dated T therefore gives getStoragePath(..., 16) + type + "/" + T.
        long showTime = new File(photos.get(0).getPath()).lastModified();
        save.invoke(builder, pushTime, showTime, showTime, photos, album, template, album.getType());
        // The File is rebuilt from the same pieces the record is written under; whether it exists
        // is left to the callers, which check flag.txt.
        return new File(FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 16) + album.getType() + "/" + showTime);
    }

    /** Runs MainActivity until it has fetched and unpacked the album's template. */
    private static void unpack(File album) throws Exception {
        // setup runs create, start and resume, so MainActivity starts its template fetch.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances AppHost time in 100 ms steps, at most 150 rounds, and stops once flag.txt is
        // gone. If the file stays, the loop simply ends without failing.
        for (int i = 0; i < 150 && new File(album, "flag.txt").exists(); i++) {
            AppHost.run(100);
        }
    }

    /** A last-year album with its template unpacked, opened as MomentActivity opens it. */
    private static RecallActivity openAlbum(String prefix) throws Exception {
        // Photos are dated 364 days back plus one minute, and the push time is one day ahead, the
        // same dates the first test uses.
        File album = albumRecord(serverAlbum("LAST_YEAR_TODAY"), photos(prefix, 3, System.currentTimeMillis() - 364 * DAY + 60_000),
                System.currentTimeMillis() + DAY);
        unpack(album);
        // RecallActivity finds the album through the "path" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RecallActivity.class).putExtra("path", album.getPath());
        RecallActivity recall = Robolectric.buildActivity(RecallActivity.class, open).setup().get();
        // Two seconds of AppHost time let the activity finish loading before callers tap on it.
        AppHost.run(2000);
        return recall;
    }

    /**
     * Measures and lays the list out exactly at 1080×1920 so RecyclerView binds the rows that fit.
     * It then reads each child's item_moment_time text in child order; rows that do not fit on
     * that screen are not included.
     */
    private static List<String> texts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.item_moment_time)).getText().toString());
        }
        return out;
    }

    @Test
    public void mainUnpacksTheAlbumsTemplateAndItsPushOpensTheAlbum() throws Exception {
        AlbumBean lastYear = serverAlbum("LAST_YEAR_TODAY");
        long yearAgo = System.currentTimeMillis() - 364 * DAY + 60_000;
        File album = albumRecord(lastYear, photos("year", 3, yearAgo), System.currentTimeMillis() + DAY);
        // A freshly written record carries flag.txt, which unpack waits to see removed.
        assertTrue(new File(album, "flag.txt").exists());

        unpack(album);
        // The template zip, fetched and unpacked with the password derived from its id and code.
        assertFalse(new File(album, "flag.txt").exists());
        assertTrue(new File(album, "dataZip/config.v1.json").isFile());

        // The album's push: SplashActivity gets its type and name, MainActivity opens the album.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("google.message_id", "1").putExtra("type", lastYear.getType()).putExtra("name", album.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // follow waits up to the timeout for the activity that the given one starts next.
        Activity main = AppHost.follow(splash, 15000);
        assertEquals(MainActivity.class, main.getClass());
        Activity recall = AppHost.follow(main, 15000);
        assertEquals(RecallActivity.class, recall.getClass());
        // Canonical paths are compared so different spellings of the same folder still match.
        assertEquals(album.getCanonicalPath(), new File(recall.getIntent().getStringExtra("path")).getCanonicalPath());
        // Opening the album from its push leaves no notify.txt in the folder.
        assertFalse(new File(album, "notify.txt").exists());

        // Save renders the album video to the gallery and shows the saved video.
        AppHost.run(2000);
        recall.findViewById(R.id.recall_sava).performClick();
        // Save restarts RecallActivity with isSave and savePath extras, and the file at savePath
        // must be non-empty.
        Activity saved = AppHost.follow(recall, 30000);
        assertEquals(RecallActivity.class, saved.getClass());
        assertTrue(saved.getIntent().getBooleanExtra("isSave", false));
        assertTrue(new File(saved.getIntent().getStringExtra("savePath")).length() > 0);

        // Post uploads the saved video, then the Me tab shows the upload.
        saved.findViewById(R.id.recall_post).performClick();
        // Posting ends in MainActivity with the isUpload extra set.
        Activity posted = AppHost.follow(saved, 20000);
        assertEquals(MainActivity.class, posted.getClass());
        assertTrue(posted.getIntent().getBooleanExtra("isUpload", false));

        // Delete asks, then removes the album.
        saved.findViewById(R.id.recall_del).performClick();
        TextView delete = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_archive);
        // The dialog's title is taken as the first child of the delete button's parent and
        // compared with R.string.delete_title.
        assertEquals(saved.getString(R.string.delete_title), ((TextView) ((android.view.ViewGroup) delete.getParent()).getChildAt(0)).getText().toString());
        delete.performClick();
        // Confirming removes the whole album folder and finishes the screen.
        assertFalse(album.exists());
        assertTrue(saved.isFinishing());
    }

    @Test
    public void momentsListsAlbumsNewestFirstAndHidesOnesWaitingForTheirPush() throws Exception {
        // Three records of the CONDITIONALLY album are made: older (photo 3 days back) and newer
        // (1 day back), both pushed a day ago, and waiting (2 days back), pushed a day ahead.
        AlbumBean week = serverAlbum("CONDITIONALLY");
        long now = System.currentTimeMillis();
        File older = albumRecord(week, photos("older", 1, now - 3 * DAY), now - DAY);
        File newer = albumRecord(week, photos("newer", 1, now - DAY), now - DAY);
        File waiting = albumRecord(week, photos("waiting", 1, now - 2 * DAY), now + DAY);
        for (File album : new File[]{older, newer, waiting}) {
            // flag.txt is removed by hand, so the records count as unpacked without any template
            // fetch.
            new File(album, "flag.txt").delete();
        }

        Activity moments = Robolectric.buildActivity(MomentActivity.class).setup().get();
        List<String> shown = texts(moments.findViewById(R.id.moment_recycler));
        java.util.Calendar day = java.util.Calendar.getInstance();
        List<String> expected = new ArrayList<>();
        for (File album : new File[]{newer, older}) {
            // Each folder name is its show time in ms. The label is year-month-day with a 1-based,
            // unpadded month: month index 2 and day 5 give "…-3-5".
            day.setTimeInMillis(Long.parseLong(album.getName()));
            expected.add(day.get(java.util.Calendar.YEAR) + "-" + (day.get(java.util.Calendar.MONTH) + 1) + "-" + day.get(java.util.Calendar.DAY_OF_MONTH));
        }
        // Only newer then older appear; waiting, whose push time is still ahead, is left out.
        assertEquals(expected, shown);

        // Their unread mark lights Main's red dot at the Me tab's top corner.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.main_moment_red);
        View tabs = main.findViewById(R.id.main_tab);
        // The dot must be visible, and its top and right edges must equal the tab bar's, which
        // puts it at the bar's top-right corner.
        assertEquals(java.util.Arrays.asList(View.VISIBLE, tabs.getTop(), tabs.getRight()),
                java.util.Arrays.asList(dot.getVisibility(), dot.getTop(), dot.getRight()));
    }

    @Test
    public void recallSharesTheVideoCountsAPostWhoseAnswerIsLostAndOpensTheEditor() throws Exception {
        Activity recall = openAlbum("share");
        // Captured now so the editor step can show that the album's template id is the one opened.
        String template = AppConfig.templateId;

        // Share renders the video, comes back with it saved and offers it to other apps.
        AppHost.tap(recall.findViewById(R.id.recall_share));
        Activity shared = AppHost.follow(recall, 30000);
        assertEquals(RecallActivity.class, shared.getClass());
        File video = new File(shared.getIntent().getStringExtra("savePath"));
        AppHost.run(500);
        Intent chooser = shadowOf(shared).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent, and its EXTRA_STREAM URI must read back as many bytes
        // as the saved video has.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }

        // Its post goes through but the answer never comes: the video, looked up by its hashes, counts as posted.
        server.keptUploadTimeouts.set(1);
        shared.findViewById(R.id.recall_post).performClick();
        // Even with one upload answer held back by the server, the post still ends in MainActivity
        // within 25 s.
        assertEquals(MainActivity.class, AppHost.follow(shared, 25000).getClass());

        // Edit opens the album's template in the Lottie editor.
        shared.findViewById(R.id.recall_edit).performClick();
        Activity editor = AppHost.follow(shared, 15000);
        assertEquals(LMergeActivity.class, editor.getClass());
        assertEquals(template, AppConfig.templateId);
        // Opening the editor finishes the recall screen.
        assertTrue(shared.isFinishing());
    }

    @Test
    public void aRenderStartedAgainAfterACancelDrawsEachLayerOnce() throws Exception {
        RecallActivity recall = openAlbum("again");
        recall.findViewById(R.id.recall_sava).performClick();
        // The layer count is taken right after the first Save tap, while its render is under way.
        int layers = recall.filterConfigs.size();
        assertTrue(layers > 0);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.upload_progress_cancel).performClick();
        // The cancel gets 300 ms of AppHost time to take effect before the second start.
        AppHost.run(300);

        recall.findViewById(R.id.recall_sava).performClick();
        // The second start must hold the same number of layers, so each layer is drawn once and
        // not once per start.
        assertEquals(layers, recall.filterConfigs.size());
    }
}
