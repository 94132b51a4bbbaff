/*
 * Binds ImgFilesActivity's back button, album spinner, image grid and import button from the
 * layout. It sends back-button clicks to the activity's onClick through a debouncing listener.
 * Each lookup uses Butter Knife's required-view helpers, so a missing id or a wrong view type
 * fails in the constructor. unbind nulls the four fields and removes the click listener; a second
 * call throws because target is already cleared.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;

public class ImgFilesActivity_ViewBinding implements Unbinder {
    private ImgFilesActivity target;

    private View refilesBackView;

    public ImgFilesActivity_ViewBinding(final ImgFilesActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.imgfiles_back, "field 'refilesBack' and method 'onClick'");
        target.refilesBack = Utils.castView(view, R.id.imgfiles_back, "field 'refilesBack'", ImageButton.class);
        // Kept so unbind can detach the listener from this view.
        refilesBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.refilesSpinner = Utils.findRequiredViewAsType(source, R.id.imgfiles_spinner, "field 'refilesSpinner'", NiceSpinner.class);
        target.refilesGrid = Utils.findRequiredViewAsType(source, R.id.imgfiles_grid, "field 'refilesGrid'", RecyclerView.class);
        target.refilesImport = Utils.findRequiredViewAsType(source, R.id.imgfiles_import, "field 'refilesImport'", TextView.class);
    }

    @Override
    public void unbind() {
        ImgFilesActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refilesBack = null;
        target.refilesSpinner = null;
        target.refilesGrid = null;
        target.refilesImport = null;

        // Removing the listener drops its captured reference to the activity.
        refilesBackView.setOnClickListener(null);
        refilesBackView = null;
    }
}
