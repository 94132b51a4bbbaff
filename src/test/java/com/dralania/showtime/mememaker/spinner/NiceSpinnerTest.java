/*
 * Exercises NiceSpinner in a bare activity that holds three folder names. Each test opens the
 * dropdown by clicking the spinner, takes the popup's ListView from Robolectric's latest popup
 * window, and clicks a row. The dropdown leaves out the item currently shown, so a row index
 * differs from the list index that the listeners receive. The asserts trace that mapping over
 * several picks and check that the popup closes after a pick.
 */
package com.dralania.showtime.mememaker.spinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The album picker of the file screens: the spinner shows the first album, its dropdown lists the
 * others, and a pick reaches the screen's listener with the index into the folder list the screen
 * gave it (FilesActivity reads folderNames.get(position)).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NiceSpinnerTest {

    /**
     * Order matters: the listeners must report these positions, 0, 1 and 2.
     */
    private final List<String> folders = Arrays.asList("All", "Camera", "Download");
    private NiceSpinner spinner;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        spinner = new NiceSpinner(activity);
        activity.setContentView(spinner);
        spinner.setItems(folders);
        spinner.setTextColor(0xFFFFFFFF);
    }

    /** Opens the dropdown and returns the rows it shows. */
    private ListView openDropDown() {
        // The latest shadow popup is taken to be the one this click just opened, so each call has
        // to come after the previous pick.
        spinner.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView();
    }

    /**
     * Builds each row view fresh from the adapter and reads its text_view_spinner label, which
     * gives the labels in dropdown order.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(com.dralania.showtime.mememaker.R.id.text_view_spinner)).getText().toString());
        }
        return rows;
    }

    private static void pick(ListView list, int row) {
        // Passes the row index as both position and id, as a ListView tap on that row would.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    @Test
    public void aPickReachesTheListenerWithItsIndexInTheFullList() {
        List<Integer> picked = new ArrayList<>();
        spinner.setOnSpinnerItemSelectedListener((parent, view, position, id) -> picked.add(position));
        assertEquals("All", spinner.getText().toString());

        ListView list = openDropDown();
        // With All shown, the rows are Camera and Download, and row 1 is Download, list index 2.
        // With Download shown, the rows are All and Camera, and row 1 is Camera, index 1. With
        // Camera shown, row 0 is All, index 0. The listener therefore hears 2, 1, 0.
        assertEquals(Arrays.asList("Camera", "Download"), rows(list));
        pick(list, 1);
        assertEquals("Download", spinner.getText().toString());

        list = openDropDown();
        assertEquals(Arrays.asList("All", "Camera"), rows(list));
        pick(list, 1);
        assertEquals("Camera", spinner.getText().toString());

        list = openDropDown();
        pick(list, 0);
        assertEquals(Arrays.asList(2, 1, 0), picked);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void anAdapterViewListenerGetsTheSameIndex() {
        List<Integer> picked = new ArrayList<>();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                picked.add(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // With All shown, row 0 is Camera, so the AdapterView listener also receives list index 1.
        pick(openDropDown(), 0);
        assertEquals(Arrays.asList(1), picked);
    }
}
