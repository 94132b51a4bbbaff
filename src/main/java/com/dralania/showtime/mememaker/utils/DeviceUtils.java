package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Device measures.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** Height in px of the system navigation bar; 0 when the device shows none. */
    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId != 0 && !res.getBoolean(showId)) {
            return 0;
        }
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
