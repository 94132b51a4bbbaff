// Stand-in for Twitter Kit: the app's consumer key and secret (see Twitter).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
