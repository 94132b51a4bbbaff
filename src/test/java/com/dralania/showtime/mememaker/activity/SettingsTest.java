/*
 * Drives the settings screen for a signed-in account with sessionCount 0. It checks the uid and
 * version shown, cache clearing, the paywall reached from the paid switches, the feedback mail
 * intent, and logout to a new guest. signedInUnpaidAccount registers a fresh account and sets the
 * static AppConfig flags both tests rely on. The second test raises sessionCount to 1 to take the
 * subscriber path. Intents the screen starts are read through Robolectric's shadow queue and are
 * not launched.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.config.AppConfig;

/** The settings screen: uid, cache, the paid switches, feedback, version and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

    @Before
    public void signedInUnpaidAccount() throws Exception {
        // Emptying the id lets the poll below detect register's asynchronous answer, waiting at
        // most 100 times 20 ms.
        AppConfig.userId = "";
        ApiClient.register();
        for (int i = 0; i < 100 && AppConfig.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
        AppConfig.isSignedIn = true;
        AppConfig.isTestUser = true;
        // sessionCount 0 is the unpaid state, whose switches lead to the paywall.
        AppConfig.sessionCount = 0;
        AppConfig.userName = "Mia";
    }

    @Test
    public void settingsShowTheAccountClearTheCacheSendFeedbackAndLogOutToANewGuest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 4096-byte file in the app's storage folder of kind 1 gives the cache something to
        // clear.
        File cached = new File(FileUtils2.getStoragePath(app, 1), "thumb.jpg");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // The registered id is kept to check the uid view now and, after logout, that a different
        // id replaced it.
        String guest = AppConfig.userId;
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(guest, ((TextView) settings.findViewById(R.id.set_uid)).getText().toString());
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_number)).getText().toString());

        AppHost.tap(settings.findViewById(R.id.clean));
        assertFalse(cached.exists());
        // After clearing, the size label shows the cacheSize string resource.
        assertEquals(app.getString(R.string.cacheSize), ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());

        // Unpaid: the no-watermark switch opens the paywall.
        ((Switch) settings.findViewById(R.id.set_pay_wm_btn)).setChecked(true);
        // getNextStartedActivity removes intents in the order they were started, so each check
        // reads the intent the last action produced.
        Intent pay = shadowOf(settings).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("setting_no_watermark", pay.getStringExtra("pay_source"));

        settings.findViewById(R.id.set_feedback_view).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Idling first lets pending broadcasts land before the count, so only those sent by logout
        // fall after before.
        AppHost.run(100);
        int before = shadowOf(app).getBroadcastIntents().size();
        settings.findViewById(R.id.set_log_out).performClick();
        // The test confirms logout through the dialog button whose id is cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        AppHost.run(1000);
        assertNotEquals(guest, AppConfig.userId);
        // The new id must be both in AppConfig and stored in AppPreferences.
        assertEquals(AppConfig.userId, AppPreferences.getInstance().getAppUid());
        assertNull(AppConfig.userName);
        assertEquals(View.GONE, settings.findViewById(R.id.set_log_out_view).getVisibility());
        assertTrue(settings.findViewById(R.id.set_uid).isShown());
        // One reused Intent, three broadcasts: each receiver gets the action set before its send.
        List<String> sent = new ArrayList<>();
        // subList(before, size) keeps only the broadcasts sent after the logout click.
        for (Intent i : shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size())) {
            sent.add(i.getAction());
        }
        // indexOfSubList needs the three actions next to each other and in this order; the message
        // prints the whole list if they are not.
        assertTrue(sent.toString(), Collections.indexOfSubList(sent, Arrays.asList(MyDataReceiver.dataUpdateAction,
                MyDataReceiver.personalUpdateAction, MyDataReceiver.usedUpdateAction)) >= 0);
    }

    @Test
    public void aSubscriberTogglesNoWatermarkWithoutThePaywallAndAnUnpaidReturnResetsTheSwitch() {
        // With sessionCount 1 the screen hides the ad row and the switch writes the preference
        // without opening the paywall.
        AppConfig.sessionCount = 1;
        // Starting from false makes switching on observable in the preference.
        AppPreferences.getInstance().setNoWaterMark(false);
        Activity paid = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, paid.findViewById(R.id.set_ad_view).getVisibility());
        ((Switch) paid.findViewById(R.id.set_pay_wm_btn)).setChecked(true);
        assertTrue(AppPreferences.getInstance().isNoWaterMark());
        assertNull(shadowOf(paid).getNextStartedActivity());

        AppConfig.sessionCount = 0;
        Activity unpaid = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch noAds = unpaid.findViewById(R.id.set_pay_ad_btn);
        noAds.setChecked(true);
        Intent pay = shadowOf(unpaid).getNextStartedActivity();
        assertEquals("setting_no_ads", pay.getStringExtra("pay_source"));
        // Delivers a cancelled result for the paywall intent, after which the no-ads switch must
        // be back off.
        shadowOf(unpaid).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertFalse(noAds.isChecked());
        // The AppPreferences instance outlives this test, so the no-watermark flag is set back to
        // false.
        AppPreferences.getInstance().setNoWaterMark(false);
    }
}
