/*
 * Loads a native ad for the simple native unit and hands the filled view to a
 * NativeSimpleAdCallback. Its flow matches NativeAdLoader step for step: bind the view ids, create
 * a loader for the configured unit, report onLoadStart, forward click, failure and load events,
 * register cleanup with the activity, then request into a new MaxNativeAdView. It binds
 * LayoutIds.nativeAdLayoutId, the same layout NativeAdLoader uses, so the two differ in ad unit id
 * and callback type.
 */
package ads.max.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import ads.max.core.AppLovinInitializer;
import ads.max.core.LayoutIds;
import ads.max.core.NativeViewIds;

public class NativeSimpleAdLoader {


    private static NativeSimpleAdLoader instance;

    /**
     * Created lazily, and it keeps no per-request state.
     */
    public static NativeSimpleAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeSimpleAdLoader();
        }
        return instance;
    }

    /**
     * Locks this instance, which is separate from NativeAdLoader's lock.
     */
    public synchronized void notifyViewReady(View nativeAdView, NativeSimpleAdCallback callback) {
        if (callback != null) {
            callback.onViewReady(nativeAdView);
        }
    }

    public void loadAd(Activity activity, NativeSimpleAdCallback callback) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeAdLayoutId)
                .setTitleTextViewId(NativeViewIds.titleTextViewId)
                .setBodyTextViewId(NativeViewIds.bodyTextViewId)
                .setIconImageViewId(NativeViewIds.iconImageViewId)
                .setMediaContentViewGroupId(NativeViewIds.mediaContentViewGroupId)
                .setCallToActionButtonId(NativeViewIds.callToActionButtonId)
                .build();

        // Reads nativeSimpleAdUnitId, and throws IllegalStateException before onLoadStart if
        // AppLovinInitializer.init has not run.
        MaxNativeAdLoader loader = new MaxNativeAdLoader(AppLovinInitializer.getInstance().config.nativeSimpleAdUnitId, activity);
        // Lets the listener hand the loaded ad to the destroy callback.
        final MaxAd[] loadedAd = new MaxAd[1];
        if (callback != null) {
            callback.onLoadStart();
        }
        loader.setNativeAdListener(new MaxNativeAdListener() {

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                super.onNativeAdClicked(ad);
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                if (callback != null) {
                    Log.d("TAG", "NativeM onNativeFail: " + adUnitId);
                    // Only the message text of the MaxError reaches the caller.
                    callback.onAdFailed(error.getMessage());
                }
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // Set even with no callback, so destroyWithActivity can still destroy the ad.
                loadedAd[0] = ad;
                if (callback != null) {
                    callback.onAdLoaded(ad);
                    notifyViewReady(nativeAdView, callback);
                }
            }
        });
        // A new MaxNativeAdView is created for each request. The loader and its ad are destroyed
        // when the activity is destroyed.
        NativeAdLoader.destroyWithActivity(activity, loader, loadedAd);
        // The request starts only after the cleanup hook is registered.
        loader.loadAd(new MaxNativeAdView(binder, activity));
    }

    public interface NativeSimpleAdCallback {
        void onLoadStart();

        void onAdClicked();

        void onAdLoaded(MaxAd ad);

        void onAdFailed(String message);

        void onViewReady(View nativeAdView);
    }
}
