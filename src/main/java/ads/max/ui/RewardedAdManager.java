/*
 * Loads and shows a rewarded ad through static state. rewardedAd holds the current MaxRewardedAd
 * and rewardGranted records whether a reward event has arrived since the last load. loadAd resets
 * the flag, gets the ad for the configured rewarded unit, binds a listener and starts loading.
 * With autoShowWhenReady, the listener calls show as soon as the ad loads. show rebinds the
 * listener and displays the ad, or, when none is ready, reports a MaxError built on the spot. When
 * the ad is hidden, the callback gets success if a reward event arrived and close otherwise.
 */
package ads.max.ui;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import ads.max.core.AppLovinInitializer;

public class RewardedAdManager {
    /**
     * Set by onRewardedVideoCompleted or onUserRewarded and read in onAdHidden to choose success() over close(). It
     * is reset on each load.
     */
    private static boolean rewardGranted = false;
    /**
     * Replaced by each loadAd and read by isReady and show. It is null until the first load.
     */
    public static MaxRewardedAd rewardedAd;

    public static void loadAd(RewardedAdCallback callback, boolean autoShowWhenReady, Activity activity) {

        // Reset before loading, so a reward from an earlier show cannot turn the next dismissal
        // into success.
        rewardGranted = false;
        if (callback != null) {
            callback.onLoadStart();
        }
        // AppLovinInitializer.getInstance throws IllegalStateException if init has not run, after
        // onLoadStart has already fired.
        rewardedAd = MaxRewardedAd.getInstance(AppLovinInitializer.getInstance().config.rewardedAdUnitId, activity);
        // Bound before loadAd, so onAdLoaded and onAdLoadFailed reach this callback.
        bindListener(callback, autoShowWhenReady);
        rewardedAd.loadAd();

    }

    public static boolean isReady() {
        // False before any loadAd call, while rewardedAd is still null.
        if (rewardedAd == null) {
            return false;
        }
        return rewardedAd.isReady();
    }


    public static void bindListener(RewardedAdCallback callback, boolean autoShowWhenReady) {
        // Each call sets a new listener on the same ad, and the latest call decides which callback
        // gets the events.
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (callback != null) {
                    callback.onAdLoaded();
                    // Auto-show sits inside the null check, so it happens only when a callback was
                    // given.
                    if (autoShowWhenReady) {
                        show(callback);
                    }
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (callback != null) {
                    // The reward depends on video completion or on onUserRewarded, either of which
                    // sets the flag.
                    if (rewardGranted) {
                        callback.success();
                    } else {
                        callback.close();
                    }
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (callback != null) {
                    // Load failures share onAdFailed with display failures below, so only the
                    // MaxError tells them apart.
                    callback.onAdFailed(error);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (callback != null) {
                    callback.onAdFailed(error);
                }
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                // Either this event or onUserRewarded is enough. If both fire, the flag just stays
                // true.
                rewardGranted = true;
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                rewardGranted = true;
            }
        });
    }

    public static void show(RewardedAdCallback callback) {
        if (rewardedAd.isReady()) {
            // Rebinding with autoShowWhenReady false points events at this callback and means a
            // later onAdLoaded will not show the ad again.
            bindListener(callback, false);
            rewardedAd.showAd();
        } else {
            // Reported at once with code 1011 and the message "ready fail", and no new load is
            // started.
            callback.onAdFailed(new MaxError() {
                @Override
                public int getCode() {
                    return 1011;
                }

                @Override
                public String getMessage() {
                    return "ready fail";
                }

                @Override
                public String getAdLoadFailureInfo() {
                    // This error is built locally, so it has no load-failure info and, below, no
                    // waterfall, and both return null.
                    return null;
                }

                @Override
                public MaxAdWaterfallInfo getWaterfall() {
                    return null;
                }
            });
        }
    }

    public interface RewardedAdCallback {
        void onLoadStart();

        void onAdClicked();

        void onAdLoaded();

        void onAdFailed(MaxError message);

        void success();

        void close();

    }
}
