/*
 * Classifies the install source from the "referrer" extra and records it in the static
 * AppConfig.organicChannel as "organic" or "no_organic".
 */
package com.dralania.showtime.mememaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.config.AppConfig;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle extras = intent.getExtras();
        // When the extra is missing or its value is null, organicChannel keeps the value it
        // already had.
        if (extras != null && extras.containsKey("referrer")) {
            String referrer = extras.getString("referrer");
            if(referrer != null) {
                // This is a substring test, so a value such as "utm_source=google-play" counts as
                // organic.
                if (referrer.contains("google-play") || referrer.contains("organic")) { //check if organic
                    AppConfig.organicChannel = "organic";
                } else {
                    AppConfig.organicChannel = "no_organic";
                }
            }
        }
    }
}
