// Stand-in for the Google Mobile Ads SDK (AdMob, com.google.android.gms:play-services-ads), which
// no registry serves.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
