/*
 * Signs a parameter map for one of three request kinds, post, get or header, each with its own
 * configured key from AppConfig. Each public method hands the map straight to a private builder,
 * which copies it into a new SignedParams and returns that object's sign() result.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;

import app.config.AppConfig;

import java.util.Map;

public class SignUtils {

    /**
     * A fresh SignedParams is made on every call, so no signing state is shared between requests.
     */
    private static String buildPostQuery(Map<String, String> keyValueMap) {
        final SignedParams signedParams = new SignedParams(AppConfig.apiKeyPrimary);
        signedParams.putAll(keyValueMap);
        return signedParams.sign();
    }

    private static String buildGetQuery(Map<String, String> keyValueMap) {
        final SignedParams signedParams = new SignedParams(AppConfig.apiKeySecondary);
        signedParams.putAll(keyValueMap);
        return signedParams.sign();
    }

    private static String buildHeaderQuery(Map<String, String> keyValueMap) {
        final SignedParams signedParams = new SignedParams(AppConfig.apiKeyTertiary);
        signedParams.putAll(keyValueMap);
        return signedParams.sign();
    }

    public static String encodeForPost(final Context context, final Map<String, String> params) {
        return buildPostQuery(params);
    }

    public static String encodeForGet(final Context context, final Map<String, String> params) {

        return buildGetQuery(params);
    }

    public static String encodeForHeader(final Context context, final Map<String, String> params) {
        return buildHeaderQuery(params);
    }

}
