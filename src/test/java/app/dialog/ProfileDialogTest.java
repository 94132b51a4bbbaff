package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

/**
 * A new account's profile sheet: Save sends the typed name and the avatar URL as the account
 * update, and the listener gets the updated account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileDialogTest {

    private ReplacementServer server;

    @Before
    public void pointTheClientAtTheServer() throws Exception {
        server = AppHost.startServer(RuntimeEnvironment.getApplication());
        AppConfig.outputPath = "";
        AppConfig.cachePath = "";
        ApiClient.register();
        long deadline = System.currentTimeMillis() + 10000;
        while (AppConfig.cachePath.isEmpty() || !AppConfig.cachePath.equals(AppPreferences.getInstance().getAppToken())) {
            assertTrue("register() saved no account", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void saveUpdatesTheAccountsNameAndAvatar() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> reply = new AtomicReference<>();
        ProfileDialog dialog = new ProfileDialog(activity);
        dialog.setListener(new ProfileDialog.ProfileListener() {
            @Override
            public void onImageClick() {
            }

            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError2(Exception e) {
                reply.set("error " + e);
            }
        });
        String avatar = server.url() + "/files/avatar.png";
        dialog.setAvatar(avatar);
        dialog.setName("Mia");
        dialog.show();

        tap(dialog.findViewById(R.id.profile_btn));
        long deadline = System.currentTimeMillis() + 10000;
        while (reply.get() == null) {
            assertTrue("no reply to the update", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject account = new JSONObject(reply.get()).getJSONObject("data");
        assertEquals(AppConfig.outputPath, account.getString("uid"));
        assertEquals("Mia", account.getString("nickname"));
        assertEquals(avatar, account.getString("portrait"));
    }

    @Test
    public void aFailedSaveTellsTheListenerAndKeepsTheSheetOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Exception> failure = new AtomicReference<>();
        ProfileDialog dialog = new ProfileDialog(activity);
        dialog.setListener(new ProfileDialog.ProfileListener() {
            @Override
            public void onImageClick() {
            }

            @Override
            public void onSuccess(String response) {
                throw new AssertionError("saved with no server: " + response);
            }

            @Override
            public void onError2(Exception e) {
                failure.set(e);
            }
        });
        dialog.setAvatar("");
        dialog.setName("Mia");
        dialog.show();
        // Nothing listens at the host the update goes to.
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConfig.apiHost = "http://127.0.0.1:" + socket.getLocalPort();
        }

        tap(dialog.findViewById(R.id.profile_btn));
        long deadline = System.currentTimeMillis() + 10000;
        while (failure.get() == null) {
            assertTrue("no error for the failed update", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
