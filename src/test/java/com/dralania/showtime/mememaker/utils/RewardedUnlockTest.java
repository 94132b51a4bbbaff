package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.applovin.mediation.MaxError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.max.core.AppLovinInitializer;
import ads.max.ui.RewardedAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A tariff -1 template unlocks when the rewarded ad reports the reward: the callbacks the template
 * screens open the editor from (AdHelper's onRewardClosedEarned, RewardedAdManager's success) come
 * after the ad shows, and the "closed without reward" ones do not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedUnlockTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void admobRewardUnlocksAfterTheLoadAndShowRoundTrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdHelper.RewardCallback callback = new AdHelper.RewardCallback() {
            @Override
            public void onRewardLoadStart() {
                events.add("loadStart");
            }

            @Override
            public void onRewardLoaded() {
                events.add("loaded");
                // As the template screens do: show the ad once it has loaded.
                AdHelper.showRewardedAd(activity, activity, "ad_template", this);
            }

            @Override
            public void onRewardLoadFailed() {
                events.add("loadFailed");
            }

            @Override
            public void onRewardShown() {
                events.add("shown");
            }

            @Override
            public void onRewardClosedEarned() {
                events.add("unlock");
            }

            @Override
            public void onRewardClosedNoReward() {
                events.add("closedNoReward");
            }
        };

        AdHelper.showRewardedAd(activity, activity, "ad_template", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loadStart", "loaded", "shown", "unlock"), events);
    }

    @Test
    public void appLovinRewardUnlocksInsteadOfClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinInitializer.init(activity, new AppLovinInitializer.InitConfig().setRewardedAdUnitId("reward"), null);

        RewardedAdManager.loadAd(new RewardedAdManager.RewardedAdCallback() {
            @Override
            public void onLoadStart() {
                events.add("loadStart");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(MaxError message) {
                events.add("failed");
            }

            @Override
            public void success() {
                events.add("unlock");
            }

            @Override
            public void close() {
                events.add("closed");
            }
        }, true, activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loadStart", "loaded", "unlock"), events);
    }
}
