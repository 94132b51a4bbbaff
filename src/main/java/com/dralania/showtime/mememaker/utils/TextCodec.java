package com.dralania.showtime.mememaker.utils;

/**
 * Stands where the app decodes its hidden strings. Its callers pass blank literals, and those
 * stay hidden: decode returns what it is given.
 */
public class TextCodec {

    private TextCodec() {
    }

    public static String decode(String text) {
        return text;
    }
}
