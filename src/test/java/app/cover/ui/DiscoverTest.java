/*
 * Tests of the Discover tab feed. Each test opens the main screen, taps the Discover tab, waits
 * for the feed and works on the view at position 0 of cover_recycler. The shown like count is
 * shortened, so cover() reads the cover's own count and status from CoverFragment's private
 * currentCover field through reflection. touch() builds events with chosen times, which makes the
 * double tap and the cancelled press repeatable. The last test raises the current cover's template
 * version and checks that the update dialog's OK starts a store intent for this app's package.
 */
package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.CoverDataBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Discover feed, like by button and by double tap. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends ServerTest {

    private static void touch(View view, long t, int action) {
        // The down time and event time are both t, and the touch point is (10, 10) in the view
        // with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    private static CoverDataBean cover(FragmentActivity main) throws Exception {
        // The first CoverFragment found is used. The method returns null when none is attached,
        // and throws NoSuchFieldException if the field is missing.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CoverFragment) {
                Field current = CoverFragment.class.getDeclaredField("currentCover");
                current.setAccessible(true);
                return (CoverDataBean) current.get(f);
            }
        }
        return null;
    }

    @Test
    public void theFeedShowsAndLikesByButtonAndDoubleTap() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        FragmentActivity main = HomeFeedTest.openMain();
        View discover = main.findViewById(R.id.main_tab_dis);
        assertEquals(View.VISIBLE, discover.getVisibility());
        AppHost.tap(discover);
        AppHost.run(2000);
        RecyclerView feed = main.findViewById(R.id.cover_recycler);
        // At least one cover must have loaded for position 0 to exist.
        assertTrue(feed.getAdapter().getItemCount() > 0);

        // This is null, and the next line throws, if position 0 has not been laid out.
        View page = feed.getLayoutManager().findViewByPosition(0);
        TextView count = page.findViewById(R.id.cover_love_text);
        // The heart leaves its like count on the page.
        int[] at = new int[2];
        // at[1] is the count's top in window coordinates, compared with the feed's height.
        count.getLocationInWindow(at);
        assertTrue(at[1] < feed.getHeight());
        // The counts show short (2.1 for 2100), so the cover's own count is read.
        int before = cover(main).getLoveNum();
        // The first click adds one like, and the label shows the new count in its short form.
        page.findViewById(R.id.cover_love_img).performClick();
        assertEquals(before + 1, cover(main).getLoveNum());
        assertEquals(MediaUtils.formatCountShort(before + 1), count.getText().toString());
        // A second click takes the like back: the count returns to before and the status to 0.
        page.findViewById(R.id.cover_love_img).performClick();
        assertEquals(before, cover(main).getLoveNum());
        assertEquals(0, cover(main).getLoveStatus());

        View video = page.findViewById(R.id.cover_video);
        long t = SystemClock.uptimeMillis();
        // Two 30 ms presses, 60 ms apart, fall inside Android's default double-tap timeout of 300
        // ms. The double tap likes the cover again, so status becomes 1.
        touch(video, t, MotionEvent.ACTION_DOWN);
        touch(video, t + 30, MotionEvent.ACTION_UP);
        touch(video, t + 90, MotionEvent.ACTION_DOWN);
        touch(video, t + 120, MotionEvent.ACTION_UP);
        assertEquals(before + 1, cover(main).getLoveNum());
        assertEquals(1, cover(main).getLoveStatus());
    }

    @Test
    public void aPressOnUseThatTheFeedTakesOverAsAScrollLeavesTheButtonFullSize() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        FragmentActivity main = HomeFeedTest.openMain();
        AppHost.tap(main.findViewById(R.id.main_tab_dis));
        AppHost.run(2000);
        RecyclerView feed = main.findViewById(R.id.cover_recycler);
        View use = feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.cover_use_btn);
        long t = SystemClock.uptimeMillis();
        // The press is held for 300 ms, then ends in ACTION_CANCEL, as when a parent takes the
        // gesture over to scroll.
        touch(use, t, MotionEvent.ACTION_DOWN);
        AppHost.run(300);
        touch(use, t + 300, MotionEvent.ACTION_CANCEL);
        AppHost.run(300);
        // The scale must be exactly 1 (delta 0) after the cancel and a further 300 ms.
        assertEquals(1f, use.getScaleX(), 0f);
    }

    @Test
    public void useOnATemplateTooNewForThisAppOffersTheUpdateInThisAppsStorePage() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        FragmentActivity main = HomeFeedTest.openMain();
        AppHost.tap(main.findViewById(R.id.main_tab_dis));
        AppHost.run(2000);
        // One above maxTemplateVersion makes the current cover's template too new for this app.
        cover(main).getAttr().setVersion(AppConfig.maxTemplateVersion + 1);
        CommonDialogs.currentDialog = null; // a static: a dialog of an earlier test's activity
        RecyclerView feed = main.findViewById(R.id.cover_recycler);
        AppHost.tap(feed.getLayoutManager().findViewByPosition(0).findViewById(R.id.cover_use_btn));
        AppHost.run(300);
        Dialog update = ShadowDialog.getLatestDialog();
        // The latest dialog must be a MessageDialog that is still showing.
        assertTrue(update instanceof MessageDialog && update.isShowing());
        update.findViewById(R.id.ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        // com.android.vending is the Play Store app's package. The data URI's id parameter names
        // this app.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(main.getPackageName(), store.getData().getQueryParameter("id"));
    }
}
