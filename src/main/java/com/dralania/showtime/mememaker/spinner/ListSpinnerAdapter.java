package com.dralania.showtime.mememaker.spinner;

import android.content.Context;

import java.util.List;

/**
 * A spinner adapter wrapping a {@link List} of items.
 *
 * @param <T> the type of the items in this adapter
 */
public class ListSpinnerAdapter<T> extends BaseSpinnerAdapter<T> {

    private final List<T> items;

    ListSpinnerAdapter(Context context, List<T> items, int textColor, int textSize, TextConverter converter, SpinnerGravity gravity) {
        super(context, textColor, textSize, converter, gravity);
        this.items = items;
    }

    /**
     * Reads the full list, including the selected item.
     */
    @Override
    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // The selected item is hidden from the dropdown, so the count is one less than the list
        // size.
        return items.size() - 1;
    }

    @Override
    public T getItem(int position) {
        // Positions at or after the selection skip it. With A,B,C and B selected (1), position 1
        // returns C.
        if ( position >= selectedPosition ) {
            return items.get(position + 1);
        }
        return items.get(position);
    }
}
