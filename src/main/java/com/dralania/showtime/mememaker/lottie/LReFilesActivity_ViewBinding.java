/*
 * Binds LReFilesActivity's back button, spinner, grid and import label to its fields, and forwards
 * taps on the back button to the activity's onClick through a debounced listener. unbind may be
 * called once: it clears those fields and detaches the listener.
 */
package com.dralania.showtime.mememaker.lottie;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;

public class LReFilesActivity_ViewBinding implements Unbinder {
  private LReFilesActivity target;

  /**
   * Kept so unbind can detach the listener after refilesBack has been nulled.
   */
  private View refilesBackView;

  public LReFilesActivity_ViewBinding(final LReFilesActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.refiles_back, "field 'refilesBack' and method 'onClick'");
    target.refilesBack = Utils.castView(view, R.id.refiles_back, "field 'refilesBack'", ImageButton.class);
    refilesBackView = view;
    // Debounced so that several quick taps on back produce a single onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.refilesSpinner = Utils.findRequiredViewAsType(source, R.id.refiles_spinner, "field 'refilesSpinner'", NiceSpinner.class);
    target.refilesGrid = Utils.findRequiredViewAsType(source, R.id.refiles_grid, "field 'refilesGrid'", RecyclerView.class);
    // refilesImport gets no listener in this binding.
    target.refilesImport = Utils.findRequiredViewAsType(source, R.id.refiles_import, "field 'refilesImport'", TextView.class);
  }

  @Override
  public void unbind() {
    LReFilesActivity target = this.target;
    // A second unbind throws here instead of failing on refilesBackView, which is already null.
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
