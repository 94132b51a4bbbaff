package com.dralania.showtime.mememaker.utils;

public class StringUtils {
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
