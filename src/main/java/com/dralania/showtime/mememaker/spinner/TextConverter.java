/*
 * Turns a spinner item into the styled text shown in its row.
 */
package com.dralania.showtime.mememaker.spinner;

import android.text.Spannable;

public interface TextConverter<T> {
    Spannable convert(T item);
}
