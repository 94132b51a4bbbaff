/*
 * Shows a ListAdapter's items in the spinner with the selected item left out. getItem shifts
 * positions at or after selectedPosition up by one. getItemAt reads the wrapped adapter without
 * that shift.
 */
package com.dralania.showtime.mememaker.spinner;

import android.content.Context;
import android.widget.ListAdapter;

/**
 * A spinner adapter wrapping another {@link ListAdapter}.
 */
public class AdapterSpinnerAdapter extends BaseSpinnerAdapter<Object> {

    private final ListAdapter adapter;

    AdapterSpinnerAdapter(Context context, ListAdapter adapter, int textColor, int textSize, TextConverter converter, SpinnerGravity gravity) {
        super(context, textColor, textSize, converter, gravity);
        this.adapter = adapter;
    }

    @Override
    public Object getItemAt(int position) {
        return adapter.getItem(position);
    }

    @Override
    public int getCount() {
        return adapter.getCount() - 1;
    }

    @Override
    public Object getItem(int position) {
        // Take items A, B, C with selectedPosition 1. getCount returns 2, position 0 gives A, and
        // position 1 skips B to give C.
        if ( position >= selectedPosition ) {
            return adapter.getItem(position + 1);
        }
        return adapter.getItem(position);
    }
}
