package com.dralania.showtime.mememaker.spinner;

import android.view.View;

/**
 * Receives NiceSpinner selections. Position and id follow the adapter's numbering, as documented
 * below.
 */
public interface OnSpinnerItemSelectedListener {
    /**
     * Callback to listen for selections from the spinner
     *
     * @param parent NiceSpinner view that is reporting an item selection
     * @param view the view within the spinner
     * @param position position in the adapter of the view that was selected
     * @param id row id of the item that is selected
     */
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
