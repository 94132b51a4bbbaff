package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;

import com.daasuu.epf.GlPlayerView;
import com.daasuu.epf.filter.FrameFilter;
import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlFilterGroup;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.lottie.LMergeActivity;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** Home's feel-lucky, the permission tip, the camera's one shot, a lucky template in its editor. */
@RunWith(RobolectricTestRunner.class)
public class FeelLuckyTest extends ServerTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feelLuckyAsksPermissionsThenOneShotOpensTheLuckyTemplatesEditor() throws Exception {
        openLuckyEditor("102");
    }

    @Test
    public void aDynamicFacePickOpensItsEditorWithTheAnimationPlacedOverTheSlot() throws Exception {
        LMergeActivity editor = openLuckyEditor("112");
        // Its bottom bar is hidden: the play row keeps the screen's bottom edge, under the preview.
        assertEquals(editor.getWindow().getDecorView().getHeight(),
                ClipTemplateTest.top(editor, R.id.merge_status_group) + editor.findViewById(R.id.merge_status_group).getHeight());
        // The config's repic block: the animation's frames over the whole 3 s, on the slot's square.
        FrameFilter frames = null;
        GlPlayerView player = ReflectionHelpers.getField(editor, "player_view_mp");
        GlFilterGroup group = (GlFilterGroup) player.getFilterList().getEntries().get(0).filter;
        for (GlFilter filter : group.getFilters()) {
            if (filter instanceof FrameFilter) {
                frames = (FrameFilter) filter;
            }
        }
        assertEquals(0, frames.getEffectBean().getStart());
        assertEquals(3000, frames.getEffectBean().getEnd());
        assertEquals("180,460;540,820", frames.getEffectBean().getPosition());
    }

    @Test
    public void aCancelledPermissionRequestKeepsTheCameraClosed() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppPreferences.getInstance().setEnterShot(false);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.run(2000);
        AppHost.tap(main.findViewById(R.id.home_shot));
        Activity tip = AppHost.follow(main, 5000);
        AppHost.tap(tip.findViewById(R.id.shot_try));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tip).getNextStartedActivity().getAction());
        // The phone interrupts the request: it answers with no permissions and no results.
        tip.onRequestPermissionsResult(shadowOf(tip).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        AppHost.run(500);
        assertNull(shadowOf(tip).getNextStartedActivity());
        assertFalse(AppPreferences.getInstance().isEnterShot());
    }

    @Test
    public void backFromTheEditorTheCameraCountsFromZeroAndShootsAgain() throws Exception {
        LMergeActivity editor = openLuckyEditor("102");
        // Back from the editor: the phone hands the camera the editor's result.
        editor.finish();
        shadowOf(camera).receiveResult(editor.getIntent(), Activity.RESULT_CANCELED, null);
        AppHost.run(200);
        assertEquals("0/1", ((TextView) camera.findViewById(R.id.camera_sourceNum)).getText().toString());
        AppHost.tap(camera.findViewById(R.id.camera_button));
        assertEquals(LMergeActivity.class, AppHost.follow(camera, 30000).getClass());
    }

    /** The camera screen the last openLuckyEditor went through. */
    private Activity camera;

    /** From the app's start, feel lucky with one shot, the draw made to pick the given template. */
    private LMergeActivity openLuckyEditor(String pick) throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppPreferences.getInstance().setOpenNumPay(0);
        AppPreferences.getInstance().setEnterShot(false);
        AppPreferences.getInstance().setLuckyNum(1);
        // No account from an earlier test's server.
        AppPreferences.getInstance().setAppUid("");
        AppPreferences.getInstance().setAppToken("");
        AppConfig.userId = "";
        AppConfig.userToken = "";
        AppConfig.albumTemplateIds.clear();
        // Home reads both of the server's pick lists, the Lottie templates' and the clip templates'.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        Activity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppHost.run(2000);
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString().contains("No value for video"));
        assertTrue(AppConfig.albumTemplateIds.get(1).contains("102"));
        assertTrue(AppConfig.albumTemplateIds.get(3).contains("101"));
        // The pick is random; the image-service template (103) waits on the AI stand-in, so the
        // test names the pick.
        AppConfig.albumTemplateIds.put(1, new java.util.ArrayList<>(java.util.List.of(pick)));

        AppHost.tap(main.findViewById(R.id.home_shot));
        Activity tip = AppHost.follow(main, 5000);
        assertEquals(ShotTipActivity.class, tip.getClass());
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.tap(tip.findViewById(R.id.shot_try));
        camera = AppHost.follow(tip, 5000);
        assertEquals(CameraActivity.class, camera.getClass());

        AppHost.run(2500);
        // The selected count's label, Single in bold, is as wide as its bold text.
        TextView selected = (TextView) ((ViewGroup) camera.findViewById(R.id.camera_switch)).getChildAt(0);
        assertTrue(selected.getWidth() - selected.getTotalPaddingLeft() - selected.getTotalPaddingRight() >= selected.getPaint().measureText(selected.getText().toString()));
        AppHost.tap(camera.findViewById(R.id.camera_button));
        Activity editor = AppHost.follow(camera, 30000);
        assertEquals(LMergeActivity.class, editor.getClass());
        assertEquals(pick, AppConfig.templateId);
        // The shot is the first slot's picture, filled into the template's work folder.
        assertTrue(new File(AppConfig.sourceBeansAlt.get(0).getTempUsePath()).isFile());
        assertTrue(AppConfig.sourceBeansAlt.get(0).getTempUsePath().startsWith(AppConfig.workDir));
        return (LMergeActivity) editor;
    }
}
