/*
 * Tests ProfileDialog against a ReplacementServer with a freshly registered account. setUp starts
 * the server, clears the stored id and token, and waits until register() has set a token equal to
 * the one in AppPreferences. The save helper installs a listener that records either the success
 * response or "error " plus the exception. It then fills in the name and avatar, taps Save and
 * polls the main looper for the answer. One test reads uid, nickname and portrait back from the
 * response. The other points AppConfig.apiHost at a closed port and expects an error with the
 * sheet still open.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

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

    /**
     * Started before each test and stopped after it.
     */
    private ReplacementServer server;

    @Before
    public void pointTheClientAtTheServer() throws Exception {
        server = AppHost.startServer(RuntimeEnvironment.getApplication());
        AppConfig.userId = "";
        AppConfig.userToken = "";
        ApiClient.register();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits until the in-memory token is non-empty and equal to the saved preference, since
        // either may be set first. Fails after ten seconds.
        while (AppConfig.userToken.isEmpty() || !AppConfig.userToken.equals(AppPreferences.getInstance().getAppToken())) {
            assertTrue("register() saved no account", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /**
     * Stops the server after each test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void saveUpdatesTheAccountsNameAndAvatar() throws Exception {
        ProfileDialog dialog = new ProfileDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // The avatar URL points at the test server's own /files path and must come back unchanged
        // as portrait.
        String avatar = server.url() + "/files/avatar.png";
        JSONObject account = new JSONObject(save(dialog, avatar)).getJSONObject("data");
        assertEquals(AppConfig.userId, account.getString("uid"));
        assertEquals("Mia", account.getString("nickname"));
        assertEquals(avatar, account.getString("portrait"));
    }

    @Test
    public void aFailedSaveTellsTheListenerAndKeepsTheSheetOpen() throws Exception {
        ProfileDialog dialog = new ProfileDialog(Robolectric.buildActivity(Activity.class).setup().get());
        // Nothing listens at the host the update goes to.
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConfig.apiHost = "http://127.0.0.1:" + socket.getLocalPort();
        }
        assertTrue(save(dialog, "").startsWith("error "));
        assertTrue(dialog.isShowing());
        // The latest dialog cannot be the sheet, which is still showing, so some other dialog
        // shown during the save has been closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Shows the sheet with the name Mia and the avatar, taps Save and waits for the listener ("error ..." on failure). */
    private static String save(ProfileDialog dialog, String avatar) throws Exception {
        // Holds whichever callback answers. Null means no answer yet, which the loop below polls
        // for.
        AtomicReference<String> reply = new AtomicReference<>();
        dialog.setListener(new ProfileDialog.ProfileListener() {
            @Override
            public void onImageClick() {
            }

            @Override
            public void onSuccess(String response) {
                reply.set(response);
            }

            @Override
            public void onError(Exception e) {
                // The "error " prefix is what aFailedSave checks for.
                reply.set("error " + e);
            }
        });
        dialog.setAvatar(avatar);
        dialog.setName("Mia");
        dialog.show();
        AppHost.tap(dialog.findViewById(R.id.profile_btn));
        long deadline = System.currentTimeMillis() + 10000;
        // Sleeps and idles the main looper on each pass so callbacks posted there can run. Fails
        // after ten seconds.
        while (reply.get() == null) {
            assertTrue("no answer to the update", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle runs anything posted together with the callback before the reply is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.get();
    }
}
