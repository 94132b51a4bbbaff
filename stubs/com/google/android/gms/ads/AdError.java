// Stand-in for the Google Mobile Ads SDK (AdMob, com.google.android.gms:play-services-ads), which
// no registry serves.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
