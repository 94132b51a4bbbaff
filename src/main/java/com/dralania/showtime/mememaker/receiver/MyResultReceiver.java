/*
 * Writes the action of each broadcast it receives to the debug log under the tag "TAG".
 */
package com.dralania.showtime.mememaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralania.showtime.mememaker.utils.LogUtils;

public class MyResultReceiver extends BroadcastReceiver {
    private static final String TWITTER_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private static final String TAG = "TAG";

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction() may return null, and string concatenation then logs "onReceive: null"
        // instead of failing.
        LogUtils.logDebug(TAG, "onReceive: "+intent.getAction());
        // The result of this check is not acted on
        TWITTER_SUCCESS.equals(intent.getAction());
    }
}
