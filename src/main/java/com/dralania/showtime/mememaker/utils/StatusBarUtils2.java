package com.dralania.showtime.mememaker.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

/**
 * Navigation bar colour and status bar icon mode.
 */
public class StatusBarUtils2 {

    private StatusBarUtils2() {
    }

    /** Colours the navigation bar with a colour resource. */
    public static void setNavigationBarColor2(Activity activity, int colorRes) {
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /** darkIcons: dark status bar icons for a light bar. */
    public static void setLightStatusBar(Activity activity, boolean darkIcons) {
        StatusBarUtils.setLightStatusBar(activity, darkIcons);
    }
}
