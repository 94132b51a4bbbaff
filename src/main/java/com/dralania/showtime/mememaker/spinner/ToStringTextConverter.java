/*
 * Renders any item as its toString() text, wrapped in an unstyled SpannableString.
 */
package com.dralania.showtime.mememaker.spinner;

import android.text.Spannable;
import android.text.SpannableString;

public class ToStringTextConverter implements TextConverter {

    @Override
    public Spannable convert(Object item) {
        // A null item throws NullPointerException at this call.
        return new SpannableString(item.toString());
    }
}
