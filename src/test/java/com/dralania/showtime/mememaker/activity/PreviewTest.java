package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

/** J7: the template preview opened from the Home grid: pager, like, share, report. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends ServerTest {

    @Before
    public void laterRunWithStorage() {
        HomeFeedTest.noEarlierAccount();
        CommonDialogs.currentDialog = null; // a static: a dialog of an earlier test's activity
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Splash, Main, then a tap on the first template of the Home grid. */
    static Activity openPreviewFromHome() throws Exception {
        Activity main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        View cover = null;
        for (long end = System.currentTimeMillis() + 8000; cover == null && System.currentTimeMillis() < end; ) {
            AppHost.run(300);
            cover = main.findViewById(R.id.home_item_img);
        }
        cover.performClick();
        Activity preview = AppHost.follow(main, 5000);
        assertEquals(NPreviewActivity.class, preview.getClass());
        AppHost.run(500);
        return preview;
    }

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
        int before = Integer.parseInt(love.getText().toString());
        page.findViewById(R.id.preview_love_img).performClick();
        assertEquals(String.valueOf(before + 1), love.getText().toString());
        AppHost.run(1500);
        page.findViewById(R.id.preview_love_img).performClick();
        assertEquals(String.valueOf(before), love.getText().toString());
    }
}
