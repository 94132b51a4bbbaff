/*
 * Binds the views of ReFilesActivity's layout to the activity's fields and sends taps on the back
 * button to its onClick. The constructor looks each view up by id in source and fails if one is
 * absent or of the wrong type. unbind later nulls those fields and removes the listener, and it
 * may run only once.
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

public class ReFilesActivity_ViewBinding implements Unbinder {
  private ReFilesActivity target;

  /**
   * Kept so unbind can detach the click listener; the spinner, grid and import text get no
   * listener and need no reference here.
   */
  private View refilesBackView;

  public ReFilesActivity_ViewBinding(final ReFilesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.refiles_back, "field 'refilesBack' and method 'onClick'");
    target.refilesBack = Utils.castView(view, R.id.refiles_back, "field 'refilesBack'", ImageButton.class);
    refilesBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.refilesSpinner = Utils.findRequiredViewAsType(source, R.id.refiles_spinner, "field 'refilesSpinner'", NiceSpinner.class);
    target.refilesGrid = Utils.findRequiredViewAsType(source, R.id.refiles_grid, "field 'refilesGrid'", RecyclerView.class);
    target.refilesImport = Utils.findRequiredViewAsType(source, R.id.refiles_import, "field 'refilesImport'", TextView.class);
  }

  @Override
  public void unbind() {
    ReFilesActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refilesBack = null;
    target.refilesSpinner = null;
    target.refilesGrid = null;
    target.refilesImport = null;

    refilesBackView.setOnClickListener(null);
    refilesBackView = null;
  }
}
