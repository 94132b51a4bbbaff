/*
 * Checks that SignedParams builds its sign string with _secret first, then the other keys in
 * sorted order, dropping empty-string and null values, and that sign() returns the fixed string in
 * SIGNED.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class SignedParamsTest {

    /** SHA-1 of "_secret=k1&a=1&b=2", its hex digits read through the table "ABCDEF9876543210". */
    private static final String SIGNED = "7444F8B057913E6E27233894D7329DD06E0E2FE8";

    @Test
    public void signsSortedKeysAfterTheSecretAndSkipsEmptyValues() {
        Map<String, Object> params = new LinkedHashMap<>();
        // Inserted out of order into an insertion-ordered map, so the sorted output must come from
        // SignedParams.
        params.put("b", "2");
        params.put("empty", "");
        params.put("a", 1);
        params.put("none", null);
        SignedParams signed = new SignedParams("k1").putAll(params);

        assertEquals("_secret=k1&a=1&b=2", signed.toSignString().toString());
        assertEquals(SIGNED, signed.sign());
    }
}
