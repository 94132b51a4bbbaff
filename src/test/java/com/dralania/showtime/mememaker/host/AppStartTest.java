/*
 * Checks the app's start against the replacement server. On a first run, with the saved uid and
 * token emptied, the splash screen leads to the guide, and the guide's create button registers and
 * opens the main screen. A later start then skips the guide. If the register request fails at
 * once, the guide must show no loading dialog, so a second tap can still register.
 */
package com.dralania.showtime.mememaker.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.GuideActivity;
import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.activity.SplashActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;

/** The app's own start, from MyApplication and SplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ServerTest {

    @Test
    public void firstRunGoesThroughTheGuideAndCreateNowRegistersThenLaterRunsOpenMain() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // A first run: nothing saved (the preferences singleton outlives other tests in this JVM).
        AppPreferences.getInstance().setClickCreateNowStatus(false);
        AppPreferences.getInstance().setAppUid("");
        AppPreferences.getInstance().setAppToken("");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity guide = AppHost.follow(splash, 15000);
        assertEquals(GuideActivity.class, guide.getClass());

        AppHost.tap(guide.findViewById(R.id.guide_create));
        Activity main = AppHost.follow(guide, 15000);
        assertEquals(MainActivity.class, main.getClass());
        // Registration must have stored a non-empty uid and token, and the later start below
        // relies on them to go straight to the main screen.
        assertFalse(AppPreferences.getInstance().getAppUid().isEmpty());
        assertFalse(AppPreferences.getInstance().getAppToken().isEmpty());

        Activity second = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        assertEquals(MainActivity.class, second.getClass());
    }

    @Test
    public void createNowThatFailsAtOnceLeavesNoLoadingDialogAndATapAgainRegisters() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(false);
        AppPreferences.getInstance().setAppUid("");
        AppPreferences.getInstance().setAppToken("");
        Activity guide = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        assertEquals(GuideActivity.class, guide.getClass());

        // Nothing listens on the port, so the register request fails within the first second.
        int closedPort;
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket at
        // once, so the address points at a port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AppConfig.useServer("http://127.0.0.1:" + closedPort);
        try {
            AppHost.tap(guide.findViewById(R.id.guide_create));
            AppHost.run(2000);
        } finally {
            AppConfig.useServer(server.url());
        }
        // The activity's loadingDialog field is read by reflection, and the cast expects it to
        // hold a Dialog that the first tap created.
        assertFalse(((Dialog) ReflectionHelpers.getField(guide, "loadingDialog")).isShowing());

        AppHost.tap(guide.findViewById(R.id.guide_create));
        assertEquals(MainActivity.class, AppHost.follow(guide, 15000).getClass());
    }
}
