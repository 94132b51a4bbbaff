/*
 * Robolectric tests that drive the app's clip-template flow against the inherited test server.
 * fillTemplate fetches template 101, applies it to the static AppConfig, fills its three user
 * slots in FilesActivity from media put in the shadow media store, and follows Next to
 * MergeActivity. The tests then go on from there to export, cover, share, upload, crop, replace,
 * text edit and draft handling. Real videos are made and inspected with external ffmpeg and
 * ffprobe processes. retrieverReads registers each file's size and duration with
 * ShadowMediaMetadataRetriever, so app code that reads the retriever sees the real file. Much of
 * the state is shared through static AppConfig fields, so helpers set workDir, templateId and
 * templateDir before they build the activity that reads them.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dralania.showtime.mememaker.host.AppHost.call;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.dialog.CommonDialogs;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.VideoSaver;
import com.daasuu.epf.filter.GlColourTextFilter;
import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlFilterGroup;
import com.spx.egl.FilterEntry;
import com.spx.egl.FilterGroupList;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The server's clip template 101 filled with the device's media, edited and exported. */
@RunWith(RobolectricTestRunner.class)
public class ClipTemplateTest extends ServerTest {

    @Test
    public void filesFillsEachSlotAndNextOpensMergeWithTheJoinedVideoAgainOnASecondUse() throws Exception {
        // Two passes: on the second, AppConfig.templateDir still holds the first pass's unpacked
        // template folder, which fillTemplate keeps, so both a fresh template and a reused one
        // must join correctly.
        for (int use = 0; use < 2; use++) {
            Activity merge = fillTemplate();
            String merged = merge.getIntent().getStringExtra("mergePath");
            // 720,1280 is the SD target size that fillTemplate sets; the 0.3 s tolerance on 4.0 s
            // allows for encoder rounding at each joined clip.
            assertEquals("720,1280", probe(merged, "stream=width,height"));
            assertEquals(4.0, Double.parseDouble(probe(merged, "format=duration")), 0.3);
        }
    }

    @Test
    public void mergeExportsWithTheWatermarkThenOpensCoverWithTheCoveredVideo() throws Exception {
        // sessionCount 0 is the unsubscribed case (see the paid test) and output level 1 is the
        // one exported without a pay page, so Next here goes straight to CoverActivity.
        AppConfig.sessionCount = 0;
        AppConfig.isAutoSave = true;
        AppPreferences.getInstance().setOutputData(1);
        // The first export after the guide's register, which sets the share guide's flag.
        AppPreferences.getInstance().setGuideShare(true);
        MergeActivity merge = (MergeActivity) fillTemplate();
        AppHost.tap(merge.mergeNext);
        // Export is real encoding work, so the wait for the next activity is a full minute.
        Activity cover = AppHost.follow(merge, 60000);
        assertEquals(CoverActivity.class, cover.getClass());
        // Gives the cover page time to lay out its guide views before their screen positions are
        // read.
        AppHost.run(200);
        // The first share's guide: its band, then its arrow, just above the share row.
        assertEquals(top(cover, R.id.guide_share_view_1), top(cover, R.id.guide_share_view_2) + cover.findViewById(R.id.guide_share_view_2).getHeight());
        assertEquals(top(cover, R.id.cover_share_group), top(cover, R.id.guide_share_view_1) + cover.findViewById(R.id.guide_share_view_1).getHeight());
        // No sharing app is installed: the system's share is offered.
        assertTrue(cover.findViewById(R.id.cover_share_system).isShown());
        // Still unsubscribed, so the watermark stays visible on the merge page.
        assertEquals(View.VISIBLE, merge.findViewById(R.id.player_wm).getVisibility());
        String finished = cover.getIntent().getStringExtra("finishPath");
        assertEquals("720,1280", probe(finished, "stream=width,height"));
        // Only a lower bound: the covered export may add time after the 4 s join.
        assertTrue(Double.parseDouble(probe(finished, "format=duration")) > 3.5);
    }

    @Test
    public void coverSavesSharesAndPostsWithTheCoverFrame() throws Exception {
        // The cover time is in milliseconds, while the retriever frame below is keyed in
        // microseconds: 1500 ms is 1500000 µs.
        AppConfig.templateCoverTime = 1500;
        // Project folder 100002 with a 3 s clip, so the 1.5 s cover frame lies inside the video.
        String video = exported("100002", "finish.mp4", 3);
        // The device's retriever has the export's frame at 1.5 s (getFrameAtTime takes microseconds).
        ShadowMediaMetadataRetriever.addFrame(video, 1500000L, Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888));
        // Two messaging packages are installed so their share buttons show; the third share target
        // is not installed and is expected GONE.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);
        ActivityController<CoverActivity> controller = Robolectric.buildActivity(CoverActivity.class,
                new Intent().putExtra("finishPath", video)).setup();
        CoverActivity cover = controller.get();

        // The cover page saves the export on setup; the saved copy must have exactly the file's
        // byte count.
        Uri saved = VideoSaver.getInstance(cover).getUri();
        try (InputStream in = cover.getContentResolver().openInputStream(saved)) {
            assertEquals(new File(video).length(), in.readAllBytes().length);
        }

        assertEquals(View.GONE, cover.findViewById(R.id.cover_share_tiktok).getVisibility());
        // The share label as wide as its text, not cut to its icon's width.
        AppHost.run(200);
        // Child 1 of the share group is its text label, child 0 presumably its icon.
        View label = cover.coverShareMessenger.getChildAt(1);
        int shown = label.getWidth();
        // measure(0, 0) passes UNSPECIFIED for both specs, so the measured width is the label's
        // natural text width, which the laid-out width must equal.
        label.measure(0, 0);
        assertEquals(label.getMeasuredWidth(), shown);
        cover.findViewById(R.id.cover_share_whatsapp).performClick();
        ShadowActivity.IntentForResult share = shadowOf(cover).getNextStartedActivityForResult();
        assertEquals("com.whatsapp", share.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        // Result delivery is done between stop and restart, in the order a device uses when the
        // user returns from the share app; the share count on the server must then be 1.
        controller.pause().stop();
        shadowOf(cover).receiveResult(share.intent, Activity.RESULT_OK, null);
        controller.restart().start().resume();
        assertTrue(call(c -> ApiClient.getLikeAndShare(false, "101", c)).contains("\"share\":1"));

        // Clears the share intent so uploadOpensMain only sees what the upload starts.
        shadowOf(cover).clearNextStartedActivities();
        AppHost.tap(cover.findViewById(R.id.cover_upload));
        uploadOpensMain(cover);
        String posts = call(c -> ApiClient.getMinePost(1, 20, c));
        // A finished upload appears in the user's own posts under the /files/opus/ path.
        assertTrue(posts, posts.contains("/files/opus/"));
    }

    @Test
    public void textEditChangesTheTemplateTextThatTheExportDraws() throws Exception {
        AppConfig.sessionCount = 0;
        // Unsubscribed at level 1, as in the watermark test, so Next exports without a pay page.
        AppPreferences.getInstance().setOutputData(1);
        MergeActivity merge = (MergeActivity) fillTemplate();
        merge.mergeTextBtn.performClick();
        RecyclerView texts = merge.findViewById(R.id.merge_text_recyclerview);
        // A forced 1080x300 layout makes the RecyclerView bind its rows; without it getChildAt
        // would return null.
        texts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        texts.layout(0, 0, 1080, 300);
        // The first tap selects the template's text; a tap on the selected one opens the editor.
        texts.getChildAt(0).performClick();
        texts.getChildAt(0).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.text_input_edit)).setText("Hello there");
        editor.findViewById(R.id.text_input_ok).performClick();
        AppHost.run(300);
        AppHost.tap(merge.mergeNext);
        assertEquals(CoverActivity.class, AppHost.follow(merge, 60000).getClass());
        // Reads the private exporter's filter group, the filters actually used to render the
        // export.
        FilterGroupList exported = ReflectionHelpers.getField(ReflectionHelpers.getField(merge, "activeExporter"), "filterGroup");
        String drawn = null;
        // Filters are nested one level in GlFilterGroup entries; if several text filters exist,
        // the last one found wins.
        for (FilterEntry entry : exported.getEntries()) {
            if (entry.filter instanceof GlFilterGroup) {
                for (GlFilter filter : ((GlFilterGroup) entry.filter).getFilters()) {
                    if (filter instanceof GlColourTextFilter) {
                        drawn = ((GlColourTextFilter) filter).getEffectBean().getFont().getText();
                    }
                }
            }
        }
        assertEquals("Hello there", drawn);
    }

    @Test
    public void backSavesTheDraftOrDiscardsTheUnpackedTemplate() throws Exception {
        // Not from a draft, and the draft folder is deleted first, so data.txt and V0.mp4 found
        // afterwards can only come from this save.
        AppConfig.isFromDraft = false;
        MergeActivity merge = (MergeActivity) fillTemplate();
        // The draft folder is storage area 8 plus the work folder's own name, e.g. a work dir
        // ending in 123456 gives a draft folder named 123456.
        File draft = new File(FileUtils2.getStoragePath(merge, 8) + new File(AppConfig.workDir).getName());
        FileUtils2.deleteRecursively(draft);
        merge.findViewById(R.id.merge_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        JSONObject saved = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(draft, "data.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("101", saved.getString("templateId"));
        // One selectPath entry per user slot (three), and the template's default text under key
        // "0".
        assertEquals(3, saved.getJSONObject("selectPath").length());
        assertEquals("Three slides", saved.getJSONObject("setText").getString("0"));
        assertTrue(new File(draft, "V0.mp4").isFile());

        // Captured before the delete choice, which removes the unpacked folder but keeps its .zip
        // beside it.
        File template = new File(AppConfig.templateDir);
        merge.findViewById(R.id.merge_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_del).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        // The removal finishes off the click, so this polls up to 10 s while the main looper keeps
        // running.
        for (long end = System.currentTimeMillis() + 10000; template.exists() && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
        }
        assertFalse(template.exists());
        assertTrue(new File(template.getPath() + ".zip").isFile());
    }

    @Test
    public void anUploadTheServerTimesOutIsLookedUpThenSentAgainFromTheTimeOutDialog() throws Exception {
        String video = exported("100004", "posted.mp4", 1);
        // Writes a cover.jpeg from the first frame into the work folder, so the upload has a cover
        // file and does not need to pull one from the video.
        run("ffmpeg", "-nostdin", "-y", "-i", video, "-frames:v", "1", AppConfig.workDir + "/cover.jpeg");
        // Cleared so the loop below waits for a dialog this upload shows, not an earlier test's.
        CommonDialogs.currentDialog = null;
        // The test server drops exactly one upload, so the retry's second upload succeeds.
        server.uploadTimeouts.set(1);
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, new Intent().putExtra("finishPath", video)).setup().get();
        AppHost.tap(cover.findViewById(R.id.cover_upload));
        // The server drops the upload; after the app's read timeout its lookup finds nothing either.
        for (long end = System.currentTimeMillis() + 30000; CommonDialogs.currentDialog == null && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
        }
        assertTrue(CommonDialogs.currentDialog.isShowing());
        // Nothing was posted: the dropped upload left no /video- entry.
        assertFalse(call(c -> ApiClient.getMinePost(1, 20, c)).contains("/video-"));

        // The dialog's retry looks it up again, then uploads it again.
        CommonDialogs.currentDialog.findViewById(R.id.cancel).performClick();
        uploadOpensMain(cover);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the exact count
        // of /video- entries: one post, not a duplicate from the retry.
        assertEquals(1, call(c -> ApiClient.getMinePost(1, 20, c)).split("/video-", -1).length - 1);
    }

    @Test
    public void postingAVideoShorterThanTheCoverFrameTimeEndsTheUploadWithAToast() throws Exception {
        // No cover file yet and no preview time: the cover frame is asked for at 2 s of a 1 s video.
        AppConfig.templateCoverTime = -1;
        // Project 100005 with a 1 s clip, shorter than the 2 s frame time.
        String video = exported("100005", "short.mp4", 1);
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class, new Intent().putExtra("finishPath", video)).setup().get();
        shadowOf(cover).clearNextStartedActivities();
        ShadowToast.reset();
        AppHost.tap(cover.findViewById(R.id.cover_upload));
        // Two seconds is enough for the failed frame lookup to close the progress dialog and show
        // the toast.
        AppHost.run(2000);
        assertFalse(cover.progressDialog.isShowing());
        assertEquals(cover.getString(R.string.render_rename_fail), ShadowToast.getTextOfLatestToast());
        // Null means the failed upload never opened MainActivity.
        assertNull(shadowOf(cover).getNextStartedActivity());
    }

    @Test
    public void hdExportAndNoWatermarkArePaidUnlessSubscribed() throws Exception {
        // Builds MergeActivity directly rather than through fillTemplate: one 3 s slot in project
        // 100003 whose merged file tempA.mp4 already exists in the work folder.
        MediaUtils.clearCaches();
        AppConfig.workDir = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + "100003";
        new File(AppConfig.workDir).mkdirs();
        // templateDir is the work folder itself, with the trailing slash the app appends paths to.
        AppConfig.templateDir = AppConfig.workDir + "/";
        String merged = AppConfig.workDir + "/tempA.mp4";
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-t", "3", "-pix_fmt", "yuv420p", merged);
        AppConfig.templateCoverTime = -1;
        VideoBean slot = new VideoBean();
        // One VideoBean slot of 3000 ms, and source 0 points at the merged file, as a join would
        // leave them.
        slot.setSourceId(1);
        slot.setDuration(3000);
        AppConfig.videoList.add(slot);
        AppConfig.sourcePathMap.put(0, merged);
        AppConfig.isAutoSave = true;
        // Level 2 asks for HD export, and no-watermark is requested, both paid features.
        AppPreferences.getInstance().setOutputData(2);
        AppPreferences.getInstance().setNoWaterMark(true);

        AppConfig.sessionCount = 0;
        // Unsubscribed: Next opens the pay page tagged HD_export, and the no-watermark button
        // opens it tagged edit_nowatermark.
        MergeActivity unpaid = Robolectric.buildActivity(MergeActivity.class, new Intent().putExtra("mergePath", merged)).setup().get();
        AppHost.tap(unpaid.mergeNext);
        assertEquals("HD_export", shadowOf(unpaid).getNextStartedActivity().getStringExtra("pay_source"));
        unpaid.findViewById(R.id.player_no_wm).performClick();
        assertEquals("edit_nowatermark", shadowOf(unpaid).getNextStartedActivity().getStringExtra("pay_source"));

        AppConfig.sessionCount = 1;
        // With sessionCount 1 the same choices export without a pay page: the 180x320 source is
        // scaled to 1080x1920 and the watermark is hidden.
        MergeActivity subscriber = Robolectric.buildActivity(MergeActivity.class, new Intent().putExtra("mergePath", merged)).setup().get();
        AppHost.tap(subscriber.mergeNext);
        Activity cover = AppHost.follow(subscriber, 60000);
        assertEquals(CoverActivity.class, cover.getClass());
        assertEquals(View.GONE, subscriber.findViewById(R.id.player_wm).getVisibility());
        assertEquals("1080,1920", probe(cover.getIntent().getStringExtra("finishPath"), "stream=width,height"));
    }

    @Test
    public void cropTrimsAndCropsTheVideoSlotThenMergeJoinsTheCrop() throws Exception {
        Activity merge = fillTemplate();
        // Slot 1 was filled with the video (grid order photo, video, photo), so its tap opens the
        // video cropper.
        slot(merge, 1).performClick();
        Activity crop = AppHost.follow(merge, 5000);
        assertEquals(CropActivity.class, crop.getClass());
        // Lets the cropper load its clip before done is tapped.
        AppHost.run(1500);
        assertRejoined(done(crop, R.id.crop_done, 1), 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropImgCropsThePhotoSlotThenMergeJoinsTheCrop() throws Exception {
        Activity merge = fillTemplate();
        slot(merge, 0).performClick();
        Activity crop = AppHost.follow(merge, 5000);
        assertEquals(CropImgActivity.class, crop.getClass());
        AppHost.run(1000);
        Activity back = assertRejoined(done(crop, R.id.cropimg_done, 0), 0);
        // Slot 0 is the red photo; at 0.5 s the join still shows it.
        assertTrue(redAt(back.getIntent().getStringExtra("mergePath"), 0.5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reFilesReplacesAClearedSlotWithAPhotoThenMergeJoinsIt() throws Exception {
        // The import returns straight to MergeActivity, hence the long follow; with each clip 1.0
        // s, slot 1 covers 1 to 2 s, so 1.5 s is its middle frame.
        Activity merge = assertRejoined(replace(fillTemplate(), 1, media(true), 60000), 1);
        assertTrue(redAt(merge.getIntent().getStringExtra("mergePath"), 1.5));
    }

    @Test
    public void aWideVideoReplacingASlotIsCroppedToTheTargetAspect() throws Exception {
        // 1280x720 in 40 px black and white stripes right of a black left edge: its 9:16 crop,
        // 405 source px, is wider than the 320 px screen, and a crop at the left edge has no stripes.
        MediaBean wide = media(false, "nullsrc=size=1280x720:rate=30,geq=lum='if(lt(mod(X,80),40)*gt(X,400),235,16)':cb=128:cr=128");
        Activity crop = replace(fillTemplate(), 1, wide, 5000);
        assertEquals(CropActivity.class, crop.getClass());
        AppHost.run(1500);
        // The user drags the clip 100 px to the left under the frame, beside the frame itself.
        View screen = crop.getWindow().getDecorView();
        // A down-move-up sequence on the window's decor view, from x 300 to x 200 at y 150.
        long t = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 150, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 200, 150, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 200, 150, 0));
        Activity merge = done(crop, R.id.crop_done, 1);
        assertEquals(MergeActivity.class, merge.getClass());
        // The join's second slot shows the stripes at 720 / 405 of 40 px, not stretched.
        byte[] row = Arrays.copyOfRange(frame(merge.getIntent().getStringExtra("mergePath"), 1.5, "gray"), 640 * 720, 641 * 720);
        int first = -1;
        int last = -1;
        int edges = 0;
        // Counts each crossing of the 128 threshold between neighbouring pixels, remembering the
        // first and last.
        for (int x = 1; x < 720; x++) {
            if (((row[x] & 0xff) > 128) != ((row[x - 1] & 0xff) > 128)) {
                first = first < 0 ? x : first;
                last = x;
                edges++;
            }
        }
        // Mean spacing of edges: each 40 px stripe scaled by 720 / 405 is about 71.1 px; a
        // stretched crop would give a different width.
        assertEquals(71.0, (last - first) / (edges - 1.0), 4);
    }

    /** A guest account, and a 180x320 export of the seconds for template 101's project folder, as MergeActivity leaves them. */
    static String exported(String project, String name, int seconds) throws Exception {
        // Clears the user so the loop waits for register to set a new guest id, for up to 10 s.
        AppConfig.userId = null;
        ApiClient.register();
        for (long end = System.currentTimeMillis() + 10000; AppConfig.userId == null && System.currentTimeMillis() < end; ) {
            AppHost.run(50);
        }
        AppConfig.templateId = "101";
        // Work folder is storage area 4 plus the project name; the video goes to storage area 7.
        AppConfig.workDir = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + project;
        new File(AppConfig.workDir).mkdirs();
        String video = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 7) + name;
        // A 180x320, 30 fps test pattern of the given length, in yuv420p.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=180x320:rate=30", "-t", "" + seconds, "-pix_fmt", "yuv420p", video);
        return video;
    }

    /** The slot's image in MergeActivity's list of slots. */
    static View slot(Activity merge, int index) {
        RecyclerView slots = merge.findViewById(R.id.merge_video_recyclerview);
        // Forces a layout so the slot rows exist; repeated on each call since slots may rebind
        // after changes.
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 300);
        return slots.getChildAt(index).findViewById(R.id.merge_video_img);
    }

    /** Clears the slot in MergeActivity, taps it, picks the medium in ReFilesActivity and imports it. */
    static Activity replace(Activity merge, int index, MediaBean medium, long ms) throws Exception {
        // ReFiles' grid lists the album map that the media-store query fills, which reads a hidden
        // column name (MediaUtils.loadMediaLibrary): the map gets the row as that query would give it.
        AppConfig.mediaByAlbum.put(merge.getString(R.string.allStr), new java.util.ArrayList<>(Arrays.asList(medium)));
        AppConfig.mediaByPath.put(medium.getPath(), medium);
        ((View) slot(merge, index).getParent()).findViewById(R.id.merge_video_clear).performClick();
        slot(merge, index).performClick();
        Activity refiles = AppHost.follow(merge, 5000);
        assertEquals(ReFilesActivity.class, refiles.getClass());
        AppHost.run(1000);
        RecyclerView grid = refiles.findViewById(R.id.refiles_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        AppHost.tap(refiles.findViewById(R.id.refiles_import));
        // ms lets callers wait longer when the import goes back to merge after encoding, shorter
        // when it opens a cropper.
        return AppHost.follow(refiles, ms);
    }

    /** Taps the crop page's done and follows it; the device's retriever reads the new crop VC<index>. */
    static Activity done(Activity crop, int button, int index) throws Exception {
        // The old crop is deleted so the poll below cannot succeed on a previous VC file.
        String cropped = AppConfig.workDir + "/VC" + index + ".mp4";
        new File(cropped).delete();
        AppHost.tap(crop.findViewById(button));
        // ffprobe prints an error, not a number, until the file is complete; polls up to 30 s,
        // sleeping instead of running the looper.
        for (long end = System.currentTimeMillis() + 30000; !probe(cropped, "format=duration").matches("[0-9.]+") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        // Registers the new crop with the shadow retriever before MergeActivity reads it.
        retrieverReads(cropped);
        return AppHost.follow(crop, 60000);
    }

    /** Back in MergeActivity with the template joined again from the slot's crop VC<index>. */
    static Activity assertRejoined(Activity merge, int index) throws Exception {
        assertEquals(MergeActivity.class, merge.getClass());
        String cropped = AppConfig.workDir + "/VC" + index + ".mp4";
        assertEquals("720,1280", probe(cropped, "stream=width,height"));
        // Each slot's crop is 1.0 s long, about 0.2 s either way.
        assertEquals(1.0, Double.parseDouble(probe(cropped, "format=duration")), 0.2);
        // merge.txt is the join list written in the work folder; it must name the new crop.
        String list = new String(java.nio.file.Files.readAllBytes(new File(AppConfig.workDir + "/merge.txt").toPath()));
        assertTrue(list, list.contains("VC" + index + ".mp4"));
        assertEquals(4.0, Double.parseDouble(probe(merge.getIntent().getStringExtra("mergePath"), "format=duration")), 0.3);
        return merge;
    }

    /** Whether the 720x1280 video is red (the photo) in the middle of its frame at the time. */
    static boolean redAt(String video, double seconds) throws Exception {
        byte[] rgb = frame(video, seconds, "rgb24");
        // Pixel at row 640, column 360, the center of 720x1280, times 3 bytes of rgb24.
        int at = (640 * 720 + 360) * 3;
        // High red and low green match the photo's drawn colour (200, 40, 40) after JPEG and video
        // encoding.
        return (rgb[at] & 0xff) > 150 && (rgb[at + 1] & 0xff) < 100;
    }

    /** The video's frame at the time, raw in the pixel format. */
    static byte[] frame(String video, double seconds, String pixelFormat) throws Exception {
        // One output file per pixel format, overwritten on each call.
        File frame = new File(AppConfig.workDir, "frame." + pixelFormat);
        // -ss before -i seeks the input, then one frame is written as raw pixels with no header.
        run("ffmpeg", "-nostdin", "-y", "-ss", "" + seconds, "-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", pixelFormat, frame.getPath());
        return java.nio.file.Files.readAllBytes(frame.toPath());
    }

    /** Waits for the finished upload to open MainActivity with isUpload. */
    private static void uploadOpensMain(Activity cover) throws Exception {
        Intent main = null;
        // Polls for 20 s, running the main looper, until the cover page starts an activity.
        for (long end = System.currentTimeMillis() + 20000; main == null && System.currentTimeMillis() < end; ) {
            AppHost.run(100);
            main = shadowOf(cover).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The isUpload flag tells MainActivity it was opened by a finished upload.
        assertTrue(main.getBooleanExtra("isUpload", false));
    }

    /** The view's top on the screen. */
    static int top(Activity activity, int id) {
        int[] at = new int[2];
        activity.findViewById(id).getLocationOnScreen(at);
        // Index 1 of getLocationOnScreen is the y coordinate.
        return at[1];
    }

    /** Up to MergeActivity: template 101 (three user slots and the template's own clip). */
    static Activity fillTemplate() throws Exception {
        // A one-element array so the anonymous callback can hand back the parsed template.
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
        // What the preview's "Use" does (NPreviewActivity.openEditor): templateDir is still an earlier
        // Use's template folder in this run, if any (an earlier test's storage is gone).
        if (!AppConfig.templateDir.startsWith(FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 5))) {
            AppConfig.templateDir = "";
        }
        AppConfig.templateId = "101";
        // Cleared before applyTemplate so cached media of a previous test is not reused.
        MediaUtils.clearCaches();
        MediaUtils.applyTemplate(template[0]);
        // applyTemplate splits "720x1280" on a hidden separator (MediaUtils:818) into 7x2, and the
        // clip branch of parseConfigJson that sets 720x1280 is chosen by a hidden key: the size it sets.
        AppConfig.targetWidthSd = 720;
        AppConfig.targetHeightSd = 1280;
        // Millisecond time from index 7 keeps the last digits, giving each call its own work
        // folder.
        AppConfig.workDir = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + String.valueOf(System.currentTimeMillis()).substring(7);
        new File(AppConfig.workDir).mkdirs();

        FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        // Lets FilesActivity load its slots before they are checked.
        AppHost.run(500);
        // Empty slots: whole and apart, their white number and time on the placeholder SourceAdapter loads.
        RecyclerView slots = files.findViewById(R.id.files_recyclerview);
        // First slot fully inside the list, and the second to the right of the first with space
        // between.
        assertTrue(slots.getChildAt(0).getBottom() <= slots.getHeight());
        assertTrue(slots.getChildAt(1).getLeft() > slots.getChildAt(0).getRight());
        // The slot number's text colour must differ from the placeholder's first pixel, or it
        // could not be seen on it.
        assertNotEquals(((TextView) slots.getChildAt(0).findViewById(R.id.files_video_num)).getCurrentTextColor(),
                BitmapFactory.decodeResource(files.getResources(), R.drawable.files_white_bg).getPixel(0, 0));
        // The album grid's media-store query reads a hidden column name (MediaUtils.loadMediaLibrary),
        // and so does a capture's (getMediaStoreUri): the grid gets the store's rows as that query would give them.
        List<MediaBean> listed = ReflectionHelpers.getField(files, "mediaList");
        listed.add(media(true));
        listed.add(media(false));
        listed.add(media(true));
        RecyclerView grid = files.findViewById(R.id.files_grid);
        grid.getAdapter().notifyDataSetChanged();
        // Each click can rebind the grid, so it is laid out again before each of the three clicks,
        // and run for 300 ms after.
        for (int i = 0; i < 3; i++) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            grid.getChildAt(i).performClick();
            AppHost.run(300);
        }
        // Three picked media fill the three user slots.
        assertEquals(3, AppConfig.sourceBeans.size());
        // The template's own clip in its unpacked resources, registered so the join can read its
        // size and duration.
        retrieverReads(AppConfig.templateDir + "resources/video/tail.mp4");
        AppHost.tap(files.findViewById(R.id.files_next));
        Activity merge = AppHost.follow(files, 60000);
        assertEquals(MergeActivity.class, merge.getClass());
        return merge;
    }

    /** A photo or a 2 s video put in the device's media store (DCIM/Camera). */
    static MediaBean media(boolean photo) throws Exception {
        return media(photo, "testsrc=size=320x240:rate=30");
    }

    static MediaBean media(boolean photo, String videoSource) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // A nanoTime name gives each insert its own row and file.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "M" + System.nanoTime() + (photo ? ".jpg" : ".mp4"));
        values.put(MediaStore.MediaColumns.MIME_TYPE, photo ? "image/jpeg" : "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = resolver.insert(photo ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // The shadow media store assigns a file path, read back from the DATA column.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        // The store does not create the folder, so it is made before writing.
        new File(path).getParentFile().mkdirs();
        if (photo) {
            // A 480x640 red JPEG, written through the resolver to the row's file.
            Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(200, 40, 40));
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } else {
            // A 2 s clip from the given lavfi source, registered with the shadow retriever.
            run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", videoSource, "-t", "2", "-pix_fmt", "yuv420p", path);
            retrieverReads(path);
        }
        File file = new File(path);
        // Photos carry their content URI and no duration; videos carry their media id, a file URI
        // and 2000 ms.
        return photo ? new MediaBean(file.getName(), path, uri, file.length(), 0)
                : new MediaBean(ContentUris.parseId(uri), file.getName(), path, Uri.fromFile(file), file.length(), 2000, 1);
    }

    /** What the device's MediaMetadataRetriever would read from the video (ffprobe's answer). */
    static void retrieverReads(String path) throws Exception {
        // ffprobe gives e.g. "720,1280" and "2.000000", which become the retriever's width, height
        // and duration.
        String[] size = probe(path, "stream=width,height").split(",");
        double seconds = Double.parseDouble(probe(path, "format=duration"));
        // Duration in milliseconds, rounded: 2.002 s becomes 2002.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + Math.round(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
    }

    static String probe(String video, String entries) throws Exception {
        // Only the first video stream; csv=p=0 drops section names, so fields come back bare and
        // comma-separated.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries, "-of", "csv=p=0", video);
    }

    static String run(String... command) throws Exception {
        // stderr is merged into stdout, so ffprobe's error text is returned too.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so a full pipe cannot stall the process.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }
}
