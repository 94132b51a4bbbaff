/*
 * Checks that each of SignUtils' three encoders matches SignedParams signing the same arguments.
 * encodeForPost is keyed by AppConfig.apiKeyPrimary, encodeForGet by apiKeySecondary and
 * encodeForHeader by apiKeyTertiary, and the three results must differ.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.config.AppConfig;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Each kind of request is signed with its own AppConfig key. */
public class SignUtilsTest {

    @Test
    public void postGetAndHeaderRequestsUseThePrimarySecondaryAndTertiaryKeys() {
        Map<String, String> args = new HashMap<>();
        args.put("args.ts", "1700000000000");
        args.put("args.lang", "en");

        String post = SignUtils.encodeForPost(null, args);
        String get = SignUtils.encodeForGet(null, args);
        String header = SignUtils.encodeForHeader(null, args);

        assertEquals(new SignedParams(AppConfig.apiKeyPrimary).putAll(args).sign(), post);
        assertEquals(new SignedParams(AppConfig.apiKeySecondary).putAll(args).sign(), get);
        assertEquals(new SignedParams(AppConfig.apiKeyTertiary).putAll(args).sign(), header);
        // These checks hold only while the three keys differ, which is what lets the test tell the
        // encoders apart.
        assertNotEquals(post, get);
        assertNotEquals(get, header);
    }
}
