package com.dralania.showtime.mememaker.utils;

import android.app.Activity;

/**
 * Sets an activity's content view from its {@link Revision} annotation.
 */
public class ActivityHelper {

    private ActivityHelper() {
    }

    /** Inflates the layout named by the activity's @Revision; an activity without one keeps its view. */
    public static void applyLayout(Activity activity) {
        Revision revision = activity.getClass().getAnnotation(Revision.class);
        if (revision != null) {
            activity.setContentView(revision.value());
        }
    }
}
