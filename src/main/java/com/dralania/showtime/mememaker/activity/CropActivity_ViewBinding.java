/*
 * Looks up a CropActivity's layout views by id inside the given source view, stores them in the
 * activity's fields, and sends clicks on the back, frame and mute views to the activity's onClick.
 * The quoted strings only name the field or method in the library's error report when an id cannot
 * be found or has the wrong type. The three clickable views are also kept here, so unbind can
 * detach their listeners after clearing every field. unbind may run once per binding; a second
 * call throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.CustomScrollView;

public class CropActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks this binding as already cleared.
   */
  private CropActivity target;

  /**
   * This field and the two below keep the clicked views only so unbind can remove their listeners;
   * the activity fields may already be null by then.
   */
  private View cropBackView;

  private View cropMuteView;

  private View cropFrameView;

  public CropActivity_ViewBinding(final CropActivity target, View source) {
    this.target = target;

    View view;
    // The back view is both stored in a field and given a click listener, so it is fetched once as
    // a plain View and cast afterwards.
    view = Utils.findRequiredView(source, R.id.crop_back, "field 'cropBack' and method 'onClick'");
    target.cropBack = Utils.castView(view, R.id.crop_back, "field 'cropBack'", ImageButton.class);
    cropBackView = view;
    // ButterKnife's debouncing listener drops a click that follows too closely after the previous
    // one, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cropDone = Utils.findRequiredViewAsType(source, R.id.crop_done, "field 'cropDone'", TextView.class);
    target.cropTime = Utils.findRequiredViewAsType(source, R.id.crop_time, "field 'cropTime'", TextView.class);
    target.showVideoView = Utils.findRequiredViewAsType(source, R.id.show_video_view, "field 'showVideoView'", RelativeLayout.class);
    target.cropStatus = Utils.findRequiredViewAsType(source, R.id.crop_status, "field 'cropStatus'", ImageView.class);
    target.playerView = Utils.findRequiredViewAsType(source, R.id.crop_player, "field 'playerView'", PlayerView.class);
    target.cropText = Utils.findRequiredViewAsType(source, R.id.crop_text, "field 'cropText'", TextView.class);
    target.cropBorder = Utils.findRequiredViewAsType(source, R.id.crop_border, "field 'cropBorder'", ImageView.class);
    // No type is requested here, so the view is assigned as a plain View without a cast check.
    target.cropSeek = Utils.findRequiredView(source, R.id.crop_seek, "field 'cropSeek'");
    target.cropRecyclerView = Utils.findRequiredViewAsType(source, R.id.crop_showImg, "field 'cropRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.crop_frame, "field 'cropFrame' and method 'onClick'");
    target.cropFrame = Utils.castView(view, R.id.crop_frame, "field 'cropFrame'", ImageView.class);
    cropFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The two handles and the two masks are also bound as plain Views, with no cast check.
    target.cropLeft = Utils.findRequiredView(source, R.id.crop_left, "field 'cropLeft'");
    target.cropRight = Utils.findRequiredView(source, R.id.crop_right, "field 'cropRight'");
    target.cropMaskLeft = Utils.findRequiredView(source, R.id.crop_mask_left, "field 'cropMaskLeft'");
    target.cropMaskRight = Utils.findRequiredView(source, R.id.crop_mask_right, "field 'cropMaskRight'");
    target.cropScroll = Utils.findRequiredViewAsType(source, R.id.crop_scroll_view, "field 'cropScroll'", CustomScrollView.class);
    view = Utils.findRequiredView(source, R.id.crop_mute, "field 'cropMute' and method 'onClick'");
    target.cropMute = Utils.castView(view, R.id.crop_mute, "field 'cropMute'", ImageView.class);
    cropMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CropActivity target = this.target;
    // Guards against a second unbind, which would otherwise clear fields of an activity that has
    // been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field stops the activity from holding views of a layout it no longer uses.
    target.cropBack = null;
    target.cropDone = null;
    target.cropTime = null;
    target.showVideoView = null;
    target.cropStatus = null;
    target.playerView = null;
    target.cropText = null;
    target.cropBorder = null;
    target.cropSeek = null;
    target.cropRecyclerView = null;
    target.cropFrame = null;
    target.cropLeft = null;
    target.cropRight = null;
    target.cropMaskLeft = null;
    target.cropMaskRight = null;
    target.cropScroll = null;
    target.cropMute = null;

    // Removing the listeners drops the anonymous classes' hold on the activity, since each one
    // captured target.
    cropBackView.setOnClickListener(null);
    cropBackView = null;
    cropFrameView.setOnClickListener(null);
    cropFrameView = null;
    cropMuteView.setOnClickListener(null);
    cropMuteView = null;
  }
}
