/*
 * Opens NPreviewActivity the way a user does, from the Home grid after SplashActivity hands over
 * to MainActivity, against ServerTest's server. The tests check the like toggle, the size of an ad
 * page and that each template's preview plays its own file. openPreview polls until the grid shows
 * covers, finds the row by name with HomeFeedTest's helpers, taps its cover and waits for the
 * preview; page returns the pager page that is first visible. Both openers are package-visible so
 * other tests can reach a preview the same way. Before each test, account and dialog statics are
 * cleared and storage permissions granted.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.cover.ui.HomeFeedTest;
import app.dialog.CommonDialogs;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The template preview opened from the Home grid: pager, like, share, report. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends ServerTest {

    @Before
    public void laterRunWithStorage() {
        // Runs HomeFeedTest's reset so no account from an earlier test's server is kept.
        HomeFeedTest.noEarlierAccount();
        CommonDialogs.currentDialog = null; // a static: a dialog of an earlier test's activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Splash, Main, then a tap on the first template of the Home grid. */
    static Activity openPreviewFromHome() throws Exception {
        return openPreview(AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000), "Three Slides");
    }

    /** A tap on the cover of this template in the Home grid ("Hot"). */
    static Activity openPreview(Activity main, String name) throws Exception {
        // Waits up to 8 s, in 300 ms steps, for any cover to appear; on timeout the loop just
        // ends.
        for (long end = System.currentTimeMillis() + 8000; main.findViewById(R.id.home_item_img) == null && System.currentTimeMillis() < end; ) {
            AppHost.run(300);
        }
        RecyclerView grid = HomeFeedTest.grid((FragmentActivity) main, 1);
        HomeFeedTest.row(grid, HomeFeedTest.rows(grid).indexOf(name)).findViewById(R.id.home_item_img).performClick();
        // The tap must start NPreviewActivity within 5 s, and 500 ms more lets its pager fill.
        Activity preview = AppHost.follow(main, 5000);
        assertEquals(NPreviewActivity.class, preview.getClass());
        AppHost.run(500);
        return preview;
    }

    /**
     * Uses the first visible position when the pager has a LinearLayoutManager and position 0
     * otherwise; the result is null if that page is not laid out.
     */
    static View page(Activity preview) {
        RecyclerView pager = preview.findViewById(R.id.preview_recycler);
        return pager.getLayoutManager().findViewByPosition(pager.getLayoutManager() instanceof androidx.recyclerview.widget.LinearLayoutManager
                ? ((androidx.recyclerview.widget.LinearLayoutManager) pager.getLayoutManager()).findFirstVisibleItemPosition() : 0);
    }

    @Test
    public void theTappedTemplateShowsWithItsLabelsListAndTheLikeCountsAndUndoes() throws Exception {
        Activity preview = openPreviewFromHome();
        // The grid's templates go to the pager (which repeats them endlessly), the tapped one shown.
        assertTrue(AppConfig.templateList.size() > 1);
        assertTrue(AppHost.texts(preview).contains(AppConfig.templateList.get(0).getName()));
        View page = page(preview);
        TextView love = page.findViewById(R.id.preview_love_text);
        // The count shown before the tap; the first tap raises it by one.
        int before = Integer.parseInt(love.getText().toString());
        page.findViewById(R.id.preview_love_img).performClick();
        assertEquals(String.valueOf(before + 1), love.getText().toString());
        // The second tap waits 1500 ms and must bring the count back to its starting value.
        AppHost.run(1500);
        page.findViewById(R.id.preview_love_img).performClick();
        assertEquals(String.valueOf(before), love.getText().toString());
    }

    @Test
    public void anAdPageShowsItsAdAtNineBySixteenOfItsWidth() throws Exception {
        Activity preview = openPreviewFromHome();
        RecyclerView pager = preview.findViewById(R.id.preview_recycler);
        // The first ad page follows the first previewAdFirstPosition templates (the ads config's seat).
        pager.scrollToPosition(AppConfig.previewAdFirstPosition);
        View box = null;
        // Polls up to 8 s for that page and its native-ad container.
        for (long end = System.currentTimeMillis() + 8000; box == null && System.currentTimeMillis() < end; ) {
            AppHost.run(300);
            View page = pager.getLayoutManager().findViewByPosition(AppConfig.previewAdFirstPosition);
            box = page == null ? null : page.findViewById(R.id.item_native_ad_relativelayout);
        }
        AppHost.run(300);
        assertNotNull(box);
        assertTrue(box.getWidth() > 0);
        // The height is width × 16 / 9 in integer maths, for example width 1080 gives 1920.
        assertEquals(box.getWidth() * 16 / 9, box.getHeight());
    }

    @Test
    public void eachTemplatesPreviewPlaysItsOwnVideo() throws Exception {
        Activity main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        // names and dirs are paired by index: row 0 opens "Three Slides" and compares it with
        // clip-slides.
        String[] names = {"Three Slides", "Swinging Frame"};
        String[] dirs = {"clip-slides", "lottie-frame"};
        for (int row = 0; row < dirs.length; row++) {
            Activity preview = openPreview(main, names[row]);
            VideoView player = page(preview).findViewById(R.id.preview_player);
            // Polls up to 10 s until the VideoView has been given a path.
            for (long end = System.currentTimeMillis() + 10000; shadowOf(player).getVideoPath() == null && System.currentTimeMillis() < end; ) {
                AppHost.run(200);
            }
            // The played file must match the server's preview.mp4 for that template byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/templates/" + dirs[row] + "/preview.mp4").toPath()),
                    Files.readAllBytes(new File(shadowOf(player).getVideoPath()).toPath()));
            // Closes this preview so the next row is opened from the same MainActivity.
            preview.finish();
        }
    }
}
