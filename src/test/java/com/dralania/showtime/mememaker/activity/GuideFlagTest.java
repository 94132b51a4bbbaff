/*
 * Each test starts its own replacement server and flags the run as a test user, then clears the
 * create-now flag so that only the guide tap can set it again. The test taps the guide's create
 * button and polls the main looper until an activity start is recorded. It then checks that the
 * started activity is Main, that the flag is saved and that a user id has been filled in. tearDown
 * undoes the test-user flag and stops the server.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ReplacementServer;

/**
 * "Create now" on the guide registers a guest and saves the flag SplashActivity reads to skip the
 * guide on later launches (isClickCreateNowStatus).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuideFlagTest {

    /**
     * Created in setUp and stopped in tearDown, so no server outlives its test.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer(RuntimeEnvironment.getApplication());
        // The test user: no analytics calls.
        AppConfig.isTestUser = true;
        // Cleared up front so the final isClickCreateNowStatus check can only pass if this tap
        // saved the flag, not a value left by another test.
        AppPreferences.getInstance().setClickCreateNowStatus(false);
    }

    @After
    public void tearDown() {
        AppConfig.isTestUser = false;
        server.stop();
    }

    @Test
    public void createNowSavesTheFlagSplashReadsAndOpensMain() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // The down time and event time are both the current uptime; the event is a bare ACTION_UP
        // at the view's origin, with no ACTION_DOWN before it.
        guide.findViewById(R.id.guide_create).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));

        Intent next = null;
        // Registration goes over the server on another thread, so the loop waits by wall clock for
        // at most 10 s and sleeps 20 ms between idles of the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(guide).getNextStartedActivity();
        }
        assertNotNull("the guide opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getInstance().isClickCreateNowStatus());
        // A non-empty id shows that the guest registration answered before Main was started.
        assertFalse(AppConfig.userId.isEmpty());
    }
}
