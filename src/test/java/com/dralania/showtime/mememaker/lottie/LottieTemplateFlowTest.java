package com.dralania.showtime.mememaker.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.CoverActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.BaiduImageApi;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import app.config.AppConfig;
import app.cover.ui.DraftsTest;

/** A Lottie template from the replacement server, filled in LFilesActivity, opens LMergeActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LottieTemplateFlowTest extends ServerTest {

    /** A photo the face stand-in takes for a face: a skin-coloured ellipse on a plain background. */
    static void writeFacePhoto(File file, boolean withFace) throws Exception {
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 70, 160));
        if (withFace) {
            Paint skin = new Paint(Paint.ANTI_ALIAS_FLAG);
            skin.setColor(Color.rgb(224, 172, 138));
            canvas.drawOval(new RectF(150, 180, 330, 420), skin);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The template as NPreviewActivity has it when "Use" opens the picker (MediaUtils.applyTemplate). */
    static void useTemplate(String id) throws Exception {
        MediaUtils.clearCaches();
        TemplateBean template = new Gson().fromJson(AppHost.call(c -> ApiClient.getTemplate(id, c)), TemplateParam.class).getData();
        AppConfig.templateId = template.getId();
        AppConfig.templateName = template.getName(); // as Home's tap on the template sets it
        assertEquals(1, MediaUtils.applyTemplate(template));
        AppConfig.workDir = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + "t" + id + System.nanoTime();
        new File(AppConfig.workDir).mkdirs();
        // The gateway of this run: its address, and a token it has issued (fetched when the picker opens).
        BaiduImageApi.baseUrl = AppConfig.imageGatewayUrl;
        BaiduImageApi.accessToken = null;
        BaiduImageApi.retryCount = 0;
    }

    /** The camera route into the grid: the capture intent's output is written, then its result comes back. */
    static void capture(LFilesActivity files, boolean withFace) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Robolectric gives each test its own storage folders; FileProvider keeps the roots it read first.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        files.findViewById(R.id.files_camera_img).performClick();
        Intent camera = shadowOf(files).getNextStartedActivityForResult().intent;
        shadowOf(files).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeFacePhoto(new File(AppConfig.workDir, output.getLastPathSegment()), withFace);
        shadowOf(files).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.run(500);
    }

    static void pickFirst(LFilesActivity files) throws Exception {
        pickFirst(files, R.id.files_grid);
    }

    static void pickFirst(Activity activity, int gridId) throws Exception {
        RecyclerView grid = activity.findViewById(gridId);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        grid.getChildAt(0).performClick();
        AppHost.run(300);
    }

    static void tapNext(LFilesActivity files) {
        tap(files.findViewById(R.id.files_next));
    }

    /** A finger's tap where the view takes touches itself (down, then up at the same place). */
    static void tap(View next) {
        long t = android.os.SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void colourTemplateFillsItsSlotThroughTheGatewayOpensLMergeAndExportsToCover() throws Exception {
        useTemplate("103");
        LFilesActivity files = Robolectric.buildActivity(LFilesActivity.class).setup().get();
        AppHost.run(1500);
        capture(files, true);
        pickFirst(files);
        assertNotNull(AppConfig.sourceBeans.get(0));
        tapNext(files);
        Activity merge = AppHost.follow(files, 20000);
        assertNotNull(merge);
        assertEquals(LMergeActivity.class, merge.getClass());
        Bitmap slot = BitmapFactory.decodeFile(AppConfig.workDir + "/img_0.png");
        assertEquals(360, slot.getWidth());
        assertEquals(360, slot.getHeight());
        assertTrue(AppConfig.sourceBeansAlt.get(0).isMade());

        // The template's editable text is changed in the editor's text dialog.
        assertEquals("Colour me", AppConfig.filterList.get(0).getFont().getText());
        ((LMergeActivity) merge).onFontSelected(0, true);
        Dialog textDialog = ShadowDialog.getLatestDialog();
        ((EditText) textDialog.findViewById(R.id.text_input_edit)).setText("Hello there");
        textDialog.findViewById(R.id.text_input_ok).performClick();
        AppHost.run(200);
        assertEquals("Hello there", AppConfig.effectList.get(0).getFont().getText());

        // The editor's crop: the slot is cut again and its effect redone, back to a new editor.
        ((LMergeActivity) merge).onEditClick(0);
        Activity crop = AppHost.follow(merge, 5000);
        assertEquals(LCropImgActivity.class, crop.getClass());
        AppHost.run(300);
        new File(AppConfig.workDir + "/img_0.png").delete();
        View done = crop.findViewById(R.id.cropimg_done);
        long d = android.os.SystemClock.uptimeMillis();
        done.dispatchTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 1, 1, 0));
        done.dispatchTouchEvent(MotionEvent.obtain(d, d + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        merge = AppHost.follow(crop, 20000);
        assertEquals(LMergeActivity.class, merge.getClass());
        assertNotNull(AppConfig.sourceBeansAlt.get(0).getTransNum());
        slot = BitmapFactory.decodeFile(AppConfig.workDir + "/img_0.png");
        assertEquals(360, slot.getWidth());
        assertEquals(360, slot.getHeight());

        // Replacing the slot's photo redoes its effect and returns to the editor.
        ((LMergeActivity) merge).onReplaceClick(0);
        Activity replace = AppHost.follow(merge, 5000);
        assertEquals(LReFilesActivity.class, replace.getClass());
        AppHost.run(500);
        new File(AppConfig.workDir + "/img_0.png").delete();
        // Import with nothing picked is refused with a message.
        tap(replace.findViewById(R.id.refiles_import));
        AppHost.run(300);
        assertEquals(replace.getString(R.string.refiles_not_data), ShadowToast.getTextOfLatestToast());
        pickFirst(replace, R.id.refiles_grid);
        tap(replace.findViewById(R.id.refiles_import));
        merge = AppHost.follow(replace, 20000);
        assertEquals(LMergeActivity.class, merge.getClass());
        slot = BitmapFactory.decodeFile(AppConfig.workDir + "/img_0.png");
        assertEquals(360, slot.getWidth());
        assertEquals(360, slot.getHeight());

        // 1080P without premium asks to pay first; 720P (no pay gate) renders the background video
        // with the filled Lottie overlay.
        AppConfig.sessionCount = 0;
        AppPreferences.getInstance().setOutputData(2);
        tap(merge.findViewById(R.id.merge_next));
        Intent pay = shadowOf(merge).getNextStartedActivityForResult().intent;
        shadowOf(merge).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("HD_export", pay.getStringExtra("pay_source"));
        AppPreferences.getInstance().setOutputData(1);
        tap(merge.findViewById(R.id.merge_next));
        Activity cover = AppHost.follow(merge, 90000);
        assertNotNull(cover);
        assertEquals(CoverActivity.class, cover.getClass());
        assertTrue(new File(cover.getIntent().getStringExtra("finishPath")).length() > 0);
    }

    @Test
    public void aDraftWithACameraShotRestoresFromDraftsAfterTheAppIsReopened() throws Exception {
        useTemplate("103");
        LFilesActivity files = Robolectric.buildActivity(LFilesActivity.class).setup().get();
        AppHost.run(1500);
        capture(files, true);
        pickFirst(files);
        String shot = AppConfig.sourceBeans.get(0).getInitialPath();
        assertTrue(shot.contains("/drafts/temp/"));
        tapNext(files);
        Activity merge = AppHost.follow(files, 20000);
        merge.findViewById(R.id.merge_back).performClick();
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();

        // Main is started anew, as after a reopen: Home clears the work folders, and the saved
        // draft keeps its own copy of the shot.
        FragmentActivity main = (FragmentActivity) AppHost.follow(merge, 5000);
        AppHost.run(1000);
        assertFalse(new File(shot).exists());
        RecyclerView grid = DraftsTest.openDrafts(main);
        grid.getChildAt(0).findViewById(R.id.item_drafts_grid_img).performClick();
        // Which editor opens is parseConfigJson's pick (its version key is a hidden, blank string).
        Activity editor = AppHost.follow(main, 20000);
        assertTrue(editor instanceof LMergeActivity || editor instanceof com.dralania.showtime.mememaker.activity.MergeActivity);
        assertEquals(shot.replace("/drafts/temp/", "/drafts/save/"), AppConfig.sourceBeans.get(0).getInitialPath());
    }
}
