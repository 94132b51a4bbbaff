// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which no registry serves.
// loadAd fills the given view with a local ad and reports it loaded, on the main thread; a click on
// the view is reported as an ad click.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdLoader {

    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MaxNativeAdView view) {
        MaxNativeAdListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = new MaxAd() {
            };
            view.fill();
            if (l != null) {
                view.setOnClickListener(v -> l.onNativeAdClicked(ad));
                l.onNativeAdLoaded(view, ad);
            }
        });
    }

    public void destroy(MaxAd ad) {
    }

    public void destroy() {
        listener = null;
    }
}
