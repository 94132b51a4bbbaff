/*
 * Loads a native ad into the ratio layout and sizes its ratio container before handing the view to
 * the caller. loadAd follows NativeAdLoader's steps with the ratio unit id and layout, but on
 * success sends the view through applyRatio. applyRatio gives the container the requested height.
 * When the height is zero or less, it waits for the container's first layout and sets the height
 * from the width. The container's parent must be a LinearLayout, because its layout params are
 * cast to that type.
 */
package ads.max.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import ads.max.core.AppLovinInitializer;
import ads.max.core.LayoutIds;
import ads.max.core.NativeViewIds;

public class NativeRatioAdLoader {

    private static NativeRatioAdLoader instance;

    /**
     * Created lazily. No per-request state lives on the instance.
     */
    public static NativeRatioAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeRatioAdLoader();
        }
        return instance;
    }


    /**
     * onViewReady fires whether or not the container was found. In the width-based case it fires
     * before the height is applied, because that happens only after a layout pass.
     */
    public synchronized void applyRatio(View populatedNativeAdView, int height, NativeRatioAdCallback callback) {
        // findViewById gives null when the layout has no such id, and sizing is then skipped.
        final RelativeLayout container = populatedNativeAdView.findViewById(NativeViewIds.ratioContainerId);
        if (container != null) {
            if (height > 0) {
                // A parent other than LinearLayout makes this cast throw ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
                // A positive height is in pixels, as LayoutParams heights are, e.g. 500 makes the
                // container 500 px tall whatever its width.
                params.height = height;
                container.setLayoutParams(params);
            } else {
                // No explicit height: use a 9:16 portrait ratio of the width
                setPortraitHeightAtFirstLayout(container);
            }
        }
        if (callback != null) {
            callback.onViewReady(populatedNativeAdView);
        }
    }

    /**
     * Gives a LinearLayout child the height width * 16 / 9. A new view reports width 0 until it is
     * laid out, so the height is set at its first layout.
     */
    public static void setPortraitHeightAtFirstLayout(View container) {
        // The listener removes itself on its first call, so later layouts, including the one its
        // own change causes, never recompute the height.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                container.removeOnLayoutChangeListener(this);
                // Read after layout, when the width is known. A width of 0 still gives a height of
                // 0.
                int w = container.getWidth();
                // Multiplying before dividing keeps precision. For example, a width of 360 gives
                // 360 * 16 / 9 = 640.
                int AD_HEIGHT = w * 16 / 9;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
                params.height = AD_HEIGHT;
                // Set after this layout pass: a list that is laying out ignores requests.
                container.post(() -> container.setLayoutParams(params));
            }
        });
    }

    /**
     * height goes unchanged to applyRatio, where zero or less selects the width-based height.
     */
    public void loadAd(Activity activity, int height, NativeRatioAdCallback callback) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(LayoutIds.nativeRatioAdLayoutId)
                .setTitleTextViewId(NativeViewIds.titleTextViewId)
                .setBodyTextViewId(NativeViewIds.bodyTextViewId)
                .setIconImageViewId(NativeViewIds.iconImageViewId)
                .setMediaContentViewGroupId(NativeViewIds.mediaContentViewGroupId)
                .setCallToActionButtonId(NativeViewIds.callToActionButtonId)
                .build();

        // getInstance throws IllegalStateException before onLoadStart if the initializer was never
        // set up.
        MaxNativeAdLoader loader = new MaxNativeAdLoader(AppLovinInitializer.getInstance().config.nativeRatioAdUnitId, activity);
        // Shared between the listener, which fills it, and the destroy callback, which reads it.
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
                    callback.onAdFailed(error.getMessage());
                }
            }

            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                // Recorded even with no callback, so the ad is still destroyed with the activity.
                loadedAd[0] = ad;
                if (callback != null) {
                    callback.onAdLoaded(ad);
                    // Reached only with a non-null callback, so without one the container is never
                    // resized.
                    applyRatio(nativeAdView, height, callback);
                }
            }
        });
        // The loader and its ad are destroyed when the activity is destroyed.
        NativeAdLoader.destroyWithActivity(activity, loader, loadedAd);
        // Called after the cleanup hook is in place.
        loader.loadAd(new MaxNativeAdView(binder, activity));
    }

    public interface NativeRatioAdCallback {

        void onLoadStart();

        void onAdClicked();

        void onAdLoaded(MaxAd ad);

        void onAdFailed(String message);

        void onViewReady(View nativeAdView);
    }
}
