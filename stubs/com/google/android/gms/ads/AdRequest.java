// Stand-in for the Google Mobile Ads SDK (AdMob, com.google.android.gms:play-services-ads), which
// no registry serves.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
