/*
 * Drives the app's push service and two broadcast receivers under Robolectric, against the test
 * server that ServerTest provides. The first test registers a guest and feeds a push carrying a
 * template id into the messaging service. It then starts MainActivity, follows it to the preview
 * screen and checks that the pending id was used up; after that it opens the Me tab and sends the
 * data-update broadcast. The second test calls NetworkReceiver.onReceive directly while changing
 * the shadow network info, and records each listener callback in order. Both tests work through
 * static AppConfig and AppPreferences state.
 */
package com.dralania.showtime.mememaker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.activity.NPreviewActivity;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/** The push service and the app's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends ServerTest {

    /**
     * Sets the create-now flag and clears the user id so that register() fills in a new account.
     * It then polls up to 100 times at 20 ms, about two seconds, until the asynchronous
     * registration writes AppConfig.userId; if the id never arrives it returns without failing.
     */
    private static void guest() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppConfig.userId = "";
        ApiClient.register();
        for (int i = 0; i < 100 && AppConfig.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void aPushedIdOpensItsTemplateAndADataBroadcastSignsTheMeTabOut() throws Exception {
        guest();
        Bundle message = new Bundle();
        message.putString("from", "push");
        message.putString("id", "102");
        // Calls onMessageReceived directly on the created service. A push with id "102" should
        // leave 102 as the pending template id.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        assertEquals(102, AppConfig.pendingTemplateId);

        // Marks the user as signed in before MainActivity starts. The Me tab then shows the
        // sign-in view, and the data broadcast has a signed-in state to clear.
        AppPreferences.getInstance().setUserStatus(true);
        AppPreferences.getInstance().setUserName("Mia");
        AppPreferences.getInstance().setUserImg("");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Follows the screen that MainActivity opens. The preview screen, a first loaded template
        // of 102 and pendingTemplateId back at -1 together show that the pushed id was consumed.
        Activity preview = AppHost.follow(main, 5000);
        assertEquals(NPreviewActivity.class, preview.getClass());
        assertEquals("102", String.valueOf(AppConfig.templateList.get(0).getId()));
        assertEquals(-1, AppConfig.pendingTemplateId);

        AppHost.tap(main.findViewById(R.id.main_tab_me));
        // Lets queued work run before view visibility is read; the same wait follows the
        // broadcast.
        AppHost.run(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_sign_in).getVisibility());
        // Sends MyDataReceiver's update action through the activity. Afterwards the sign-out view
        // is visible and the stored user status is false.
        main.sendBroadcast(new Intent(MyDataReceiver.dataUpdateAction));
        AppHost.run(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_sign_out).getVisibility());
        assertFalse(AppPreferences.getInstance().isUserStatus());
    }

    @Test
    public void aNetworkChangeReportsConnectedOnlyForWifiOrMobile() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        NetworkReceiver receiver = new NetworkReceiver();
        receiver.setNetworkListener(new NetworkReceiver.NetworkListener() {
            @Override
            public void onDisconnected() {
                heard.add("down");
            }

            @Override
            public void onConnected() {
                heard.add("up");
            }
        });
        // Sets the shadow ConnectivityManager's info per network type before each onReceive, so
        // every event sees the state set just before it.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Wifi goes down and mobile comes up before the second event, so mobile alone still
        // reports up. Once mobile also drops, with wifi already down, the third event reports
        // down, which gives up, up, down.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(List.of("up", "up", "down"), heard);
    }
}
