/*
 * Binds the file-picker screen's views from the given source view: the folder spinner, the grid
 * and list, the next and clip-count labels, the camera controls and the guide overlay with its
 * Lottie animation. Clicks on the back view and on the camera layout go to the activity's onClick,
 * and both views are also kept here so unbind can remove their listeners after nulling all twelve
 * fields. unbind may run once per binding; a second call throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;

public class FilesActivity_ViewBinding implements Unbinder {
  private FilesActivity target;

  /**
   * This field and the next keep the two clicked views so their listeners can still be cleared
   * after the activity's fields are set to null.
   */
  private View filesBackView;

  private View filesCameraView;

  public FilesActivity_ViewBinding(final FilesActivity target, View source) {
    this.target = target;

    View view;
    // The files_back view is stored in the activity field filesBtn, so the id and the field name
    // differ.
    view = Utils.findRequiredView(source, R.id.files_back, "field 'filesBtn' and method 'onClick'");
    target.filesBtn = Utils.castView(view, R.id.files_back, "field 'filesBtn'", ImageButton.class);
    filesBackView = view;
    // The debouncing listener ignores a click that comes right after the previous one, so onClick
    // runs once for a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.filesSpinner = Utils.findRequiredViewAsType(source, R.id.files_spinner, "field 'filesSpinner'", NiceSpinner.class);
    target.filesGrid = Utils.findRequiredViewAsType(source, R.id.files_grid, "field 'filesGrid'", RecyclerView.class);
    target.filesNext = Utils.findRequiredViewAsType(source, R.id.files_next, "field 'filesNext'", TextView.class);
    target.filesClips = Utils.findRequiredViewAsType(source, R.id.files_clips, "field 'filesClips'", TextView.class);
    // The camera target is the whole LinearLayout, so a tap on its image or text also reaches
    // onClick unless that child handles the touch itself.
    view = Utils.findRequiredView(source, R.id.files_camera, "field 'filesCamera' and method 'onClick'");
    target.filesCamera = Utils.castView(view, R.id.files_camera, "field 'filesCamera'", LinearLayout.class);
    filesCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.filesCameraText = Utils.findRequiredViewAsType(source, R.id.files_camera_text, "field 'filesCameraText'", TextView.class);
    target.filesRecyclerView = Utils.findRequiredViewAsType(source, R.id.files_recyclerview, "field 'filesRecyclerView'", RecyclerView.class);
    // The camera image and the guide button are bound without listeners here, so any click
    // handling for them is set up elsewhere.
    target.filesCameraImg = Utils.findRequiredViewAsType(source, R.id.files_camera_img, "field 'filesCameraImg'", ImageButton.class);
    target.guideSelectView = Utils.findRequiredViewAsType(source, R.id.guide_select_view, "field 'guideSelectView'", RelativeLayout.class);
    target.guideSelectBtn = Utils.findRequiredViewAsType(source, R.id.guide_select_btn, "field 'guideSelectBtn'", TextView.class);
    target.guideSelectLottie = Utils.findRequiredViewAsType(source, R.id.guide_select_lottie, "field 'guideSelectLottie'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    FilesActivity target = this.target;
    // Guards against a second unbind; the target is nulled before the fields, so a repeat call
    // fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filesBtn = null;
    target.filesSpinner = null;
    target.filesGrid = null;
    target.filesNext = null;
    target.filesClips = null;
    target.filesCamera = null;
    target.filesCameraText = null;
    target.filesRecyclerView = null;
    target.filesCameraImg = null;
    target.guideSelectView = null;
    target.guideSelectBtn = null;
    target.guideSelectLottie = null;

    // Clearing the listeners removes the anonymous classes' reference to the activity, which each
    // captured as target.
    filesBackView.setOnClickListener(null);
    filesBackView = null;
    filesCameraView.setOnClickListener(null);
    filesCameraView = null;
  }
}
