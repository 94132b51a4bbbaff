/*
 * Binds SetPhotoActivity's view fields to views found by ID in the source layout and routes
 * back-button clicks to the activity's onClick. Each lookup is required, so a missing or wrongly
 * typed view fails in the constructor. unbind reverses the binding once, clearing the fields and
 * the back listener, and a second call throws IllegalStateException.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.ClipViewLayout;

public class SetPhotoActivity_ViewBinding implements Unbinder {
  private SetPhotoActivity target;

  /**
   * Kept so that unbind can detach the click listener from the back button.
   */
  private View backView;

  public SetPhotoActivity_ViewBinding(final SetPhotoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setPhoto_back, "field 'setphotoBack' and method 'onClick'");
    target.setphotoBack = Utils.castView(view, R.id.setPhoto_back, "field 'setphotoBack'", ImageButton.class);
    backView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding one to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.setphotoTitle = Utils.findRequiredViewAsType(source, R.id.setPhoto_title, "field 'setphotoTitle'", TextView.class);
    target.setphotoView = Utils.findRequiredViewAsType(source, R.id.setphoto_view, "field 'setphotoView'", RelativeLayout.class);
    target.setphotoImg = Utils.findRequiredViewAsType(source, R.id.setphoto_img, "field 'setphotoImg'", ClipViewLayout.class);
    target.setphotoDone = Utils.findRequiredViewAsType(source, R.id.setphoto_done, "field 'setphotoDone'", TextView.class);
  }

  @Override
  public void unbind() {
    SetPhotoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setphotoBack = null;
    target.setphotoTitle = null;
    target.setphotoView = null;
    target.setphotoImg = null;
    target.setphotoDone = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
