// Stand-in for the Tenjin attribution SDK (com.tenjin:android-sdk), which no registry serves.
// Nothing is sent; no install is attributed, so there is never a deferred deep link.
package com.tenjin.android;

import android.content.Context;

import java.util.HashMap;

public class TenjinSDK {

    private static TenjinSDK instance;

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void connect() {
    }

    /** Answers at once: no Tenjin link was clicked, no deferred link, no parameters. */
    public void getDeeplink(Callback callback) {
        callback.onSuccess(false, false, new HashMap<>());
    }
}
