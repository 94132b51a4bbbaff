/*
 * Loads native and rewarded ads through the Google Mobile Ads SDK and logs their pull, show and
 * click events with a "type" tag through MediaUtils.logEvent. Each of the three native loaders
 * requests portrait media with unmuted video, then hands the ad and a freshly inflated view to a
 * NativeAdCallback, whose receiver can bind them with populateNativeAdView. Rewarded ads share
 * static state across all callers: showRewardedAd either starts a load, when no ad is ready, or
 * shows the stored ad. The load and show results, and whether the reward was earned, reach the
 * caller through RewardCallback.
 */
package com.dralania.showtime.mememaker.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ads.max.ui.NativeRatioAdLoader;
import app.util.ThreadUtils;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dralania.showtime.mememaker.R;

import java.util.HashMap;

public class AdHelper {

    /**
     * Static, so shared by every caller. It becomes true when a rewarded ad loads, and false again
     * after the ad fails to show or is dismissed.
     */
    public static boolean rewardLoaded = false;
    /**
     * Set by the reward listener while the ad plays, and read and reset when the ad is dismissed,
     * so each shown ad starts from false.
     */
    public static boolean rewardEarned = false;
    /**
     * The most recently loaded rewarded ad. It is replaced on each successful load and is not
     * cleared after use; rewardLoaded tells whether it can still be shown.
     */
    public static RewardedAd rewardedAd;

    /**
     * Requests one native ad with the discover unit id. The three loaders differ only in unit id,
     * layout and type tag: this one and the preview loader inflate ad_native_src_admob_google,
     * while the feed loader inflates ad_native_admob_google. All three log under the ad_Feed_* and
     * ad_All_* event names.
     */
    public static void loadDiscoverNativeAd(Context context, NativeAdCallback callback) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.google_admob_discover_native_id));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                // The view is inflated with no parent, so the receiver of the callback attaches
                // it. It is inflated even when callback is null, but then nothing uses it.
                NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_native_src_admob_google, null);

                if (callback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "discover");
                    // The show events are logged as soon as the ad arrives, before any view
                    // displays it, and only when a callback exists.
                    MediaUtils.logEvent(map, false, "", "ad_Feed_show");
                    MediaUtils.logEvent(map, false, "", "ad_All_show");
                    callback.onNativeAdReady(nativeAd, adView);
                }
            }
        });

        // Video starts with sound, and portrait media is requested to fit the tall container that
        // populateNativeAdView sizes.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "discover");
                MediaUtils.logEvent(map, false, "", "ad_Feed_click");
                MediaUtils.logEvent(map, false, "", "ad_All_click");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load is only logged and reported. Nothing retries, so a retry is up to
                // the callback.
                LogUtils.d("TAG", "onAdFailedToLoad: native " + loadAdError.getMessage());
                if (callback != null) {
                    callback.onNativeAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "discover");
                // AdListener.onAdLoaded is where the "pull" events are logged, separately from the
                // show events in the native-ad listener above.
                MediaUtils.logEvent(map, false, "", "ad_Feed_pull");
                MediaUtils.logEvent(map, false, "", "ad_All_pull");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same flow as loadDiscoverNativeAd, with the feed unit id, the ad_native_admob_google layout
     * and the type "feed".
     */
    public static void loadFeedNativeAd(Context context, NativeAdCallback callback) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.google_admob_feed_native_id));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_native_admob_google, null);

                if (callback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "feed");
                    MediaUtils.logEvent(map, false, "", "ad_Feed_show");
                    MediaUtils.logEvent(map, false, "", "ad_All_show");
                    callback.onNativeAdReady(nativeAd, adView);
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "feed");
                MediaUtils.logEvent(map, false, "", "ad_Feed_click");
                MediaUtils.logEvent(map, false, "", "ad_All_click");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtils.d("TAG", "onAdFailedToLoad: native " + loadAdError.getMessage());
                if (callback != null) {
                    callback.onNativeAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "feed");
                MediaUtils.logEvent(map, false, "", "ad_Feed_pull");
                MediaUtils.logEvent(map, false, "", "ad_All_pull");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Same flow as loadDiscoverNativeAd, with the preview unit id and the type "template" in every
     * logged event.
     */
    public static void loadPreviewNativeAd(Context context, NativeAdCallback callback) {
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.google_admob_preview_native_id));

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {

                NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_native_src_admob_google, null);

                if (callback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "template");
                    MediaUtils.logEvent(map, false, "", "ad_Feed_show");
                    MediaUtils.logEvent(map, false, "", "ad_All_show");
                    callback.onNativeAdReady(nativeAd, adView);
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_PORTRAIT).build();

        builder.withNativeAdOptions(adOptions);

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "template");
                MediaUtils.logEvent(map, false, "", "ad_Feed_click");
                MediaUtils.logEvent(map, false, "", "ad_All_click");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtils.d("TAG", "onAdFailedToLoad: native " + loadAdError.getMessage());
                if (callback != null) {
                    callback.onNativeAdFailed();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                HashMap<String, String> map = new HashMap<>();
                map.put("type", "template");
                MediaUtils.logEvent(map, false, "", "ad_Feed_pull");
                MediaUtils.logEvent(map, false, "", "ad_All_pull");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Binds a loaded ad to a view from one of the loaders' layouts. The view must contain every id
     * looked up below, because the headline, media, body, call-to-action and icon views are used
     * without null checks. A positive height overrides the ad container's height.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, int height) {


        RelativeLayout rlNativeAd = adView.findViewById(R.id.item_native_ad_relativelayout);
        if (rlNativeAd != null) {
            // A positive height is used as given. Otherwise the height is width * 16 / 9, e.g.
            // width 720 gives 1280. getWidth() is 0 until the view has been laid out, so that
            // height is set at its first layout.
            if (height > 0) {
                // The cast requires the ad container's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlNativeAd.getLayoutParams();
                layoutParams.height = height;
                rlNativeAd.setLayoutParams(layoutParams);
            } else {
                NativeRatioAdLoader.setPortraitHeightAtFirstLayout(rlNativeAd);
            }
        }

        // Registering each asset view lets the NativeAdView link its clicks and impressions to the
        // ad. The registration comes before any getter below reads these views back.
        adView.setMediaView((MediaView) adView.findViewById(R.id.native_ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.native_ad_title));
        adView.setBodyView(adView.findViewById(R.id.native_ad_content));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_button));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        // CENTER_CROP fills the portrait container and trims media whose ratio differs rather than
        // leaving bars.
        adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);


        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.GONE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // when an ad has no call to action.
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes last, after all assets are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds the load callback for a rewarded ad. On success it stores the ad in the static fields
     * for showRewardedAd to use, and calls onRewardLoaded only when showAdAfterRewardLoaded is
     * true. A load failure always reaches onRewardLoadFailed. The type string tags the logged pull
     * events.
     */
    public static RewardedAdLoadCallback createRewardCallback(boolean showAdAfterRewardLoaded, String type, RewardCallback callback) {

        return new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd mRewardedAd) {
                super.onAdLoaded(mRewardedAd);

                rewardLoaded = true;
                // The callback's own parameter is named mRewardedAd, so this assignment targets
                // the static field.
                rewardedAd = mRewardedAd;

                HashMap<String, String> map = new HashMap<>();
                map.put("type", type);
                MediaUtils.logEvent(map, false, "", "ad_UseVideo_pull");
                MediaUtils.logEvent(map, false, "", "ad_All_pull");

                if (showAdAfterRewardLoaded) {
                    if (callback != null) {
                        callback.onRewardLoaded();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (callback != null) {
                    callback.onRewardLoadFailed();
                }
            }
        };
    }

    /**
     * Everything runs on the UI thread through ThreadUtils, since showing the ad needs the
     * activity. A call with nothing ready only starts a load with showAdAfterRewardLoaded set, so
     * the caller learns of the ad through onRewardLoaded and shows it with a further call. context
     * supplies the ad unit id and is used for loading, and activity is used for showing.
     */
    public static void showRewardedAd(Activity activity, Context context, String type, RewardCallback callback) {

        ThreadUtils.runOnUiThread(() -> {

            // no rewarded ad ready yet: load one instead of showing
            if (!rewardLoaded || rewardedAd == null) {

                if (callback != null) {
                    callback.onRewardLoadStart();
                }

                // Passing true makes the load callback report onRewardLoaded, so the caller knows
                // a later call can show the ad.
                RewardedAdLoadCallback loadCallback = createRewardCallback(true, type, callback);

                RewardedAd.load(context, context.getResources().getString(R.string.google_admob_reward_id), new AdRequest.Builder().build(), loadCallback);

                return;
            }

            // The callback is attached before show() so that every full-screen event of this
            // showing reaches it.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);

                    // The ad cannot be shown again, so the next call loads a fresh one.
                    rewardLoaded = false;

                    if (callback != null) {
                        callback.onRewardLoadFailed();
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", type);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_show");
                    MediaUtils.logEvent(map, false, "", "ad_All_show");

                    if (callback != null) {
                        callback.onRewardShown();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    // The dismissed ad is spent, so the next call to showRewardedAd loads a new
                    // one.
                    rewardLoaded = false;

                    // onUserEarnedReward fires during playback, before this dismissal. The flag
                    // read here decides which of the two close callbacks runs.
                    if (rewardEarned) {
                        rewardEarned = false;


                        if (callback != null) {
                            callback.onRewardClosedEarned();
                        }
                    } else {

                        if (callback != null) {
                            callback.onRewardClosedNoReward();
                        }
                    }
                }
            });

            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    rewardEarned = true;
                }
            });
        });
    }

    /**
     * onNativeAdReady receives the ad together with an unattached view, and onNativeAdFailed
     * follows a failed load. Neither is called when the loader was given a null callback.
     */
    public interface NativeAdCallback {
        void onNativeAdReady(NativeAd nativeAd, NativeAdView adView);

        void onNativeAdFailed();
    }

    /**
     * Load events: onRewardLoadStart, then onRewardLoaded or onRewardLoadFailed. Show events:
     * onRewardShown, then onRewardClosedEarned or onRewardClosedNoReward. onRewardLoadFailed also
     * reports an ad that failed to show.
     */
    public interface RewardCallback {
        void onRewardLoadStart();

        void onRewardLoaded();

        void onRewardLoadFailed();

        void onRewardShown();

        void onRewardClosedEarned();

        void onRewardClosedNoReward();
    }

}
