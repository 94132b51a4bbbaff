/*
 * Asks the ConnectivityManager for the active network and reduces it to one of four strings. A
 * missing manager, no active network and a network that is not yet connected all count as NONE.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the device is on.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    /** "WIFI", "MOBILE", "OTHER" or "NONE". */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Only Wi-Fi and mobile get their own name; Ethernet, VPN and any other type report OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return "OTHER";
        }
    }
}
