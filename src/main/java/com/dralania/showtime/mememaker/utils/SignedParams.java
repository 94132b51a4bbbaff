/*
 * Collects request parameters and signs them. put and putAll gather string values; toSignString
 * joins "_secret=" plus the secret with the non-empty pairs in sorted key order; sign hashes that
 * text with SHA-1 into a 40-character string.
 */
package com.dralania.showtime.mememaker.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignedParams {
    private String secret;
    private Map<String, String> params;

    public SignedParams(String secret) {
        super();
        this.secret = secret;
        this.params = new HashMap<String, String>();
    }

    public StringBuilder toSignString() {
        List<String> keys = new ArrayList<String>(
                params.keySet());
        // Sorting by String natural order makes the same parameters always produce the same text;
        // e.g. secret S with b=2 and a=1 yields "_secret=S&a=1&b=2".
        Collections.sort(keys);

        StringBuilder sb = new StringBuilder("");
        sb.append("_secret=" + secret);
        for (String key : keys) {
            // 获取key对应的value值
            String value = params.get(key);
            // Empty values stay stored but are left out of the signed text.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            sb.append("&");
            sb.append(key);
            sb.append("=");
            sb.append(value);
        }
        return sb;
    }

    public SignedParams put(String key, Object value) {

        // Null values are ignored. A Map value is flattened: its entries are stored under their
        // own keys and the outer key is dropped.
        if (value == null) {
            return this;
        }

        if (value instanceof Map) {
            putAll((Map<String, ?>) value);
        } else {
            params.put(key, value.toString());
        }

        return this;
    }

    public SignedParams putAll(Map<String, ?> params) {

        //获取所有Key
        Set<? extends Map.Entry<String, ?>> entrys = params.entrySet();
        //使用迭代器取值
        Iterator<? extends Map.Entry<String, ?>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> item = iterator.next();
            //取出每个key
            put(item.getKey(), item.getValue());
        }

        return this;
    }

    public String sign() {
        return Sha.sha1(toSignString().toString());
    }

    private static final class Sha {
        private static final char[] hexDigits = "ABCDEF9876543210".toCharArray();

        private static String sha1(final String str) {
            if (str == null) {
                return null;
            }
            try {
                final MessageDigest messageDigest = MessageDigest
                        .getInstance("SHA");
                // getBytes() uses the platform default charset, so non-ASCII values hash according
                // to that charset.
                messageDigest.update(str.getBytes());
                return toHex(messageDigest.digest());
            } catch (final Exception e) {
                // Any digest failure is rethrown unchecked, keeping only the message.
                throw new RuntimeException(e.getMessage());
            }
        }

        private static String toHex(final byte[] data) {
            final StringBuilder sb = new StringBuilder(data.length * 2);
            for (final byte b : data) {
                // The & 0x0f mask keeps each nibble in 0..15 even for negative bytes, whose shift
                // would otherwise sign-extend. Each nibble is then mapped through hexDigits.
                sb.append(hexDigits[(b >> 4) & 0x0f]);
                sb.append(hexDigits[b & 0x0f]);
            }
            return sb.toString();
        }
    }
}
