/*
 * Drives MainActivity under Robolectric against the server that ServerTest provides, entering
 * through a push intent to Splash, a config switch and the paywall counter. laterRun resets the
 * launch counter before each test. shown reads the fragment manager for the visible tab, and
 * showing scans the dialogs Robolectric recorded. openPushWithLabels puts a local HTTP proxy
 * between the app and the server: it forwards every request and rewrites only the template detail
 * reply. It restores apiHost when it finishes, so later calls go straight to the server.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import app.cover.ui.HomeFeedTest;
import app.cover.ui.HomeFragment;
import app.cover.ui.LabelsFragment;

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
import org.robolectric.annotation.GraphicsMode;

import app.dialog.ErrorDialog;
import app.dialog.LoadingDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Dialog;
import org.robolectric.shadows.ShadowDialog;

/** The main tabs, a push's template id opening its preview, the start-up paywall. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends ServerTest {

    @Before
    public void laterRun() {
        HomeFeedTest.noEarlierAccount();
        // The launch counter restarts at 0 so a count left by another test cannot bring up the
        // paywall during these launches.
        AppPreferences.getInstance().setOpenNumPay(0);
    }

    /**
     * Returns the first fragment in the manager's order that is added and not hidden, or null when
     * there is none.
     */
    private static Fragment shown(FragmentActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsSwitchAndAPushIdOpensItsTemplatesPreview() throws Exception {
        // The extras copy a Firebase Cloud Messaging notification tap, and "id" carries the
        // template id that Main opens later.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("google.message_id", "m1").putExtra("id", "102");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        FragmentActivity main = (FragmentActivity) AppHost.follow(splash, 15000);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(shown(main) instanceof HomeFragment);
        // Home's divider is a thin line just above the tab bar, not a grey veil over the screen.
        View divider = main.findViewById(R.id.main_view);
        assertTrue(divider.isShown());
        assertEquals(main.findViewById(R.id.main_tab).getTop(), divider.getBottom());
        assertTrue(divider.getHeight() < main.findViewById(R.id.main_tab).getHeight());
        // The content ends where the tab bar begins, and each tab's label reads whole on one line.
        assertEquals(main.findViewById(R.id.main_tab).getTop(), main.findViewById(R.id.main_frag).getBottom());
        for (int label : new int[]{R.id.main_tab_temp_text, R.id.main_tab_cate_text, R.id.main_tab_dis_text, R.id.main_tab_me_text}) {
            assertEquals(1, ((TextView) main.findViewById(label)).getLineCount());
        }

        // The pushed id makes Main start the preview without any tap, so the test only waits for
        // it.
        Activity preview = AppHost.follow(main, 10000);
        assertEquals(NPreviewActivity.class, preview.getClass());
        // The preview's list starts with the pushed template, 102.
        assertEquals("102", AppConfig.templateList.get(0).getId());

        AppHost.tap(main.findViewById(R.id.main_tab_cate));
        AppHost.run(200);
        assertTrue(shown(main) instanceof LabelsFragment);
    }

    /** Opens Main for a push id while the template's labels come back as given (hide flags). */
    private static Activity openPushWithLabels(String labels) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when apiHost is set.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            byte[] body;
            // The request's path and query are replayed against the server and the whole reply is
            // read into memory.
            try (InputStream in = new URL(server.url() + exchange.getRequestURI()).openStream()) {
                body = in.readAllBytes();
            }
            // Only the detail reply changes: its data.labels is replaced by the given array. For
            // example, "[]" yields a template with no labels, and every other reply passes through
            // byte for byte.
            if (exchange.getRequestURI().getPath().endsWith("/formwork/detail")) {
                JsonObject reply = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                reply.getAsJsonObject("data").add("labels", JsonParser.parseString(labels).getAsJsonArray());
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
            // The status is always 200, the length is the exact body size, and the server's
            // headers are not copied.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        proxy.start();
        // The app's API calls go through the proxy while Splash leads to Main.
        AppConfig.apiHost = "http://127.0.0.1:" + proxy.getAddress().getPort();
        try {
            Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                    .putExtra("google.message_id", "m1").putExtra("id", "103");
            Activity main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class, push).setup().get(), 15000);
            assertEquals(MainActivity.class, main.getClass());
            return main;
        } finally {
            // Runs even when the wait or an assertion fails, so the next test's calls go to the
            // server directly and the proxy's port is freed.
            AppConfig.apiHost = server.url();
            proxy.stop(0);
        }
    }

    /**
     * True if any recorded dialog of the given type, or one of its subclasses, is still showing.
     */
    private static boolean showing(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aHiddenLabelIsSkippedAndNoVisibleLabelEndsTheLoadingWithTheErrorDialog() throws Exception {
        // Label 1 is hidden and label 2 is visible, so the preview still opens and no error
        // appears.
        Activity main = openPushWithLabels("[{\"id\":1,\"hide\":true},{\"id\":2,\"hide\":false}]");
        assertEquals(NPreviewActivity.class, AppHost.follow(main, 10000).getClass());
        assertFalse("error shown for a hidden label", showing(ErrorDialog.class));
        // The first Main is finished before the second launch so that its dialogs do not mix with
        // the second run's.
        main.finish();

        // An empty list leaves no visible label; 1.5 s later the loading dialog must be gone and
        // the error dialog showing.
        main = openPushWithLabels("[]");
        AppHost.run(1500);
        assertFalse(showing(LoadingDialog.class));
        assertTrue(showing(ErrorDialog.class));
    }

    @Test
    public void theDiscoverTabIsHiddenWhenTheConfigSwitchIsOff() {
        // Set before Main is built, because the test checks the tab right after setup.
        AppConfig.isDiscoverEnabled = false;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.main_tab_dis).getVisibility());
    }

    @Test
    public void theUnpaidSeeThePaywallEveryNthLaunch() throws Exception {
        // With selectedIndex at 3, a stored count of 2 opens nothing within 1.5 s, and a count of
        // 3 opens PayActivity and sets the count back to 0.
        AppConfig.selectedIndex = 3;
        try {
            AppPreferences.getInstance().setOpenNumPay(2);
            assertNull(AppHost.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), 1500));

            AppPreferences.getInstance().setOpenNumPay(3);
            Activity pay = AppHost.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), 5000);
            assertEquals(PayActivity.class, pay.getClass());
            assertEquals(0, AppPreferences.getInstance().getOpenNumPay());
        } finally {
            // Reset to -1 in finally so that later tests do not inherit this value when an
            // assertion fails.
            AppConfig.selectedIndex = -1;
        }
    }
}
