/*
 * Loads one native ad per loadAd call and hands the caller the filled view. loadAd binds the
 * medium layout's view ids, creates a MaxNativeAdLoader for the configured native unit and
 * registers a listener that forwards click, failure and load events to the callback. It then ties
 * cleanup to the activity's destruction and requests the ad into a fresh MaxNativeAdView. On
 * success the callback gets onAdLoaded, then onViewReady with that view. The other native loaders
 * in this package reuse destroyWithActivity.
 */
package ads.max.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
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

public class NativeAdLoader {

    private static NativeAdLoader instance;

    /**
     * Created lazily. The instance holds no state, since each request keeps its loader and ad in
     * loadAd's locals.
     */
    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    /**
     * Synchronized on the shared instance, so view-ready calls from overlapping requests run one
     * at a time.
     */
    public synchronized void notifyViewReady(View nativeAdView, NativeAdCallback callback) {
        if (callback != null) {
            callback.onViewReady(nativeAdView);
        }
    }

    public void loadAd(Activity activity, NativeAdCallback callback) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeAdLayoutId)
                .setTitleTextViewId(NativeViewIds.titleTextViewId)
                .setBodyTextViewId(NativeViewIds.bodyTextViewId)
                .setIconImageViewId(NativeViewIds.iconImageViewId)
                .setMediaContentViewGroupId(NativeViewIds.mediaContentViewGroupId)
                .setCallToActionButtonId(NativeViewIds.callToActionButtonId)
                .build();

        // getInstance throws IllegalStateException if AppLovinInitializer.init has not run, before
        // any callback fires.
        MaxNativeAdLoader loader = new MaxNativeAdLoader(AppLovinInitializer.getInstance().config.nativeAdUnitId, activity);
        // A one-element array lets the anonymous listener record the ad for the lifecycle callback
        // to read, which a plain local could not do because captured locals cannot be reassigned.
        final MaxAd[] loadedAd = new MaxAd[1];
        if (callback != null) {
            // Called synchronously, before the listener is set or the request is made.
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
                // With a null callback, both the log and the failure report are skipped.
                if (callback != null) {
                    Log.d("TAG", "NativeM onNativeFail: " + adUnitId);
                    callback.onAdFailed(error.getMessage());
                }
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // Stored before the null check, so the ad is still destroyed with the activity
                // when there is no callback.
                loadedAd[0] = ad;
                if (callback != null) {
                    callback.onAdLoaded(ad);
                    // Runs after onAdLoaded and passes the view the SDK filled through the
                    // binder's ids.
                    notifyViewReady(nativeAdView, callback);
                }
            }
        });
        // A new MaxNativeAdView is created for each request. The loader and its ad are destroyed
        // when the activity is destroyed.
        destroyWithActivity(activity, loader, loadedAd);
        // The cleanup hook is registered before this call, so it is in place even if the activity
        // is destroyed while the request is pending.
        loader.loadAd(new MaxNativeAdView(binder, activity));
    }

    public interface NativeAdCallback {
        void onLoadStart();

        void onAdClicked();

        void onAdLoaded(MaxAd ad);

        void onAdFailed(String message);

        void onViewReady(View nativeAdView);
    }

    /** Destroys the loader and its loaded ad (loadedAd[0], once set) when the activity is destroyed. */
    static void destroyWithActivity(Activity activity, MaxNativeAdLoader loader, MaxAd[] loadedAd) {
        // Application callbacks report events for every activity, so onActivityDestroyed below
        // filters for the one given here.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // A reference comparison: only the activity that made this request triggers
                // cleanup.
                if (a == activity) {
                    // Null when the load failed or has not finished, and then only the loader is
                    // destroyed.
                    if (loadedAd[0] != null) {
                        loader.destroy(loadedAd[0]);
                    }
                    loader.destroy();
                    // Unregistering drops this callback, which captures the activity, loader and
                    // ad, from the Application once cleanup is done.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            // The remaining lifecycle events need no action.
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
    }
}
