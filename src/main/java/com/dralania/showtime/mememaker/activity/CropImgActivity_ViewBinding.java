/*
 * Binds CropImgActivity's back button, crop layout and done label from the given source view, and
 * sends back-button clicks to onClick. Only the back view is kept, so unbind can remove its
 * listener after the three fields are cleared; a second unbind throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.CropImageLayout;

public class CropImgActivity_ViewBinding implements Unbinder {
  private CropImgActivity target;

  private View cropBackView;

  public CropImgActivity_ViewBinding(final CropImgActivity target, View source) {
    this.target = target;

    View view;
    // The back view is fetched once as a plain View because it is both assigned to a field and
    // given a debouncing click listener.
    view = Utils.findRequiredView(source, R.id.cropimg_back, "field 'cropBack' and method 'onClick'");
    target.cropBack = Utils.castView(view, R.id.cropimg_back, "field 'cropBack'", ImageButton.class);
    cropBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cropClipImg = Utils.findRequiredViewAsType(source, R.id.cropimg_clip_view, "field 'cropClipImg'", CropImageLayout.class);
    target.cropDone = Utils.findRequiredViewAsType(source, R.id.cropimg_done, "field 'cropDone'", TextView.class);
  }

  @Override
  public void unbind() {
    CropImgActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropBack = null;
    target.cropClipImg = null;
    target.cropDone = null;

    cropBackView.setOnClickListener(null);
    cropBackView = null;
  }
}
