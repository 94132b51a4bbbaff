/*
 * Runs SplashActivity on a plain Application and checks what it makes of the remote-config values:
 * AppConfig.adNetwork and AppConfig.isDiscoverEnabled. setUp installs the context and API client
 * the splash needs and puts both fields in a state the splash must overwrite. The second test
 * replaces the config defaults with its own values and restores the shipped ones in a finally
 * block.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

import ads.max.core.AppLovinInitializer;
import app.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Remote config, read from the defaults that ship with the app, drives SplashActivity's choice of
 * ad network and the Discover switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashRemoteConfigTest {

    @Before
    public void setUp() {
        // What MyApplication.onCreate sets up for the splash.
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.applicationContext = app;
        MyApplication.apiClient = new ApiClient(app);
        // Test user: no analytics events.
        AppConfig.isTestUser = true;
        // -1 and false are values the splash must overwrite, so the assertions prove it wrote
        // them.
        AppConfig.adNetwork = -1;
        AppConfig.isDiscoverEnabled = false;
    }

    private void launchSplash() {
        // setup() creates, starts and resumes the splash; idling the main looper then runs the
        // work it posted.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shippedDefaultsPickAdMobAndOpenDiscover() {
        launchSplash();

        // With the shipped defaults the splash chooses network 0.
        assertEquals(0, AppConfig.adNetwork);
        assertTrue(AppConfig.isDiscoverEnabled);
    }

    @Test
    public void anotherAdTypePicksAppLovinAndASwitchedOffDiscoverStaysClosed() {
        // The remote-config instance is shared across tests, so its current strings are saved
        // first.
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        Map<String, Object> shipped = new HashMap<>();
        shipped.put(AppConfig.adTypeKey, config.getString(AppConfig.adTypeKey));
        shipped.put("discover_switch", config.getString("discover_switch"));
        Map<String, Object> values = new HashMap<>();
        values.put(AppConfig.adTypeKey, "applovin");
        // A JSON string whose discover_switch is false, with one feed region of code 0.
        values.put("discover_switch", "{\"discover_switch\":false,\"feedRegions\":[{\"code\":0}]}");
        config.setDefaultsAsync(values);
        try {
            launchSplash();

            // The ad type "applovin" maps to network 1.
            assertEquals(1, AppConfig.adNetwork);
            // Choosing network 1 must leave an AppLovinInitializer instance in place.
            assertNotNull(AppLovinInitializer.getInstance());
            assertFalse(AppConfig.isDiscoverEnabled);
        } finally {
            // Puts the saved shipped values back so the other test still reads them.
            config.setDefaultsAsync(shipped);
        }
    }
}
