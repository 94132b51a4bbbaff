/*
 * Binds CameraActivity's fields to views found in a source layout and sends back-button clicks to
 * the activity's onClick, then undoes both in unbind. The constructor does all lookups up front,
 * and unbind works only once because it clears target and throws on a second call.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cjt2325.cameralibrary.JCameraView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.HorizontalScrollPickView;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Gives unbind access to the activity's fields; it becomes null after unbind, which marks the
   * bindings as cleared.
   */
  private CameraActivity target;

  /**
   * Kept apart from target.cameraBack because unbind nulls that field but still needs this view to
   * remove its click listener.
   */
  private View viewCameraBack;

  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.camera_back, "field 'cameraBack' and method 'onClick'");
    // castView throws if the found view is not an ImageButton.
    target.cameraBack = Utils.castView(view, R.id.camera_back, "field 'cameraBack'", ImageButton.class);
    viewCameraBack = view;
    // The debouncing listener ignores further clicks until its re-enable task, posted to the view,
    // has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cameraCamera = Utils.findRequiredViewAsType(source, R.id.camera_camera, "field 'cameraCamera'", JCameraView.class);
    target.cameraLayout = Utils.findRequiredViewAsType(source, R.id.camera_Layout, "field 'cameraLayout'", LinearLayout.class);
    target.cameraBtn = Utils.findRequiredViewAsType(source, R.id.camera_button, "field 'cameraBtn'", ImageView.class);
    target.cameraSwitch = Utils.findRequiredViewAsType(source, R.id.camera_switch, "field 'cameraSwitch'", HorizontalScrollPickView.class);
    target.sourceNum = Utils.findRequiredViewAsType(source, R.id.camera_sourceNum, "field 'sourceNum'", TextView.class);
    // cameraView is bound as a plain View, so no class check is made.
    target.cameraView = Utils.findRequiredView(source, R.id.camera_view, "field 'cameraView'");
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraBack = null;
    target.cameraCamera = null;
    target.cameraLayout = null;
    target.cameraBtn = null;
    target.cameraSwitch = null;
    target.sourceNum = null;
    target.cameraView = null;

    // Removing the listener drops its captured reference to the activity, so the back button
    // cannot call onClick after unbind.
    viewCameraBack.setOnClickListener(null);
    viewCameraBack = null;
  }
}
