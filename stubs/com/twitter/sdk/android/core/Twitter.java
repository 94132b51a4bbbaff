// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), which no registry serves.
// Initialising it does nothing: nothing signs in or calls the network.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {

    public static void initialize(Context context) {
    }

    public static void initialize(TwitterConfig config) {
    }
}
