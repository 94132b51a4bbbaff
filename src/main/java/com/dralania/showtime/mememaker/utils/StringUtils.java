package com.dralania.showtime.mememaker.utils;

import java.util.Collection;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** True for null or an empty list. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Returns the key unchanged.
     *
     * @param key original key
     * @return a string for key
     */
    public static String identity(String key) {
        // Returns the same reference, so null gives null.
        return key;
    }
}
