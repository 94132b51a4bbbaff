/*
 * Binds CoverActivity's video, upload, play and share views to a source layout and sends clicks
 * from eleven views to the activity's single onClick. Those eleven are the back button, seven
 * share targets, two guide views and cover_share_other, so onClick must tell them apart by the
 * view it receives. Each clickable view is also stored in a private field here, which lets unbind
 * remove its listener after the activity's own fields are nulled. unbind works once, and a second
 * call throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class CoverActivity_ViewBinding implements Unbinder {
  /**
   * Gives unbind access to the activity's fields; it becomes null once unbind has run, and a null
   * value makes a later unbind throw.
   */
  private CoverActivity target;

  /**
   * There is one such field per clickable view, and each holds the same view as the matching
   * activity field.
   */
  private View viewCoverBack;

  private View viewCoverShareTiktok;

  private View viewCoverShareYoutube;

  private View viewCoverShareInstagram;

  private View viewCoverShareFacebook;

  private View viewCoverShareTwitter;

  private View viewCoverShareMessenger;

  private View viewCoverShareWhatsapp;

  private View viewGuideShareView1;

  private View viewGuideShareView2;

  /**
   * This is the only reference to the cover_share_other view, because the activity has no field
   * for it.
   */
  private View viewCoverShareOther;

  public CoverActivity_ViewBinding(final CoverActivity target, View source) {
    this.target = target;

    View view;
    // Views without a click handler are found and class-checked in a single call. A missing id or
    // wrong class throws IllegalStateException with the field named in the message.
    target.coverVideo = Utils.findRequiredViewAsType(source, R.id.cover_window, "field 'coverVideo'", VideoView.class);
    // Clickable views are first found as a plain View, then cast into the activity field, and the
    // plain View is kept here for removing the listener later.
    view = Utils.findRequiredView(source, R.id.cover_back, "field 'coverBack' and method 'onClick'");
    target.coverBack = Utils.castView(view, R.id.cover_back, "field 'coverBack'", ImageButton.class);
    viewCoverBack = view;
    // Each listener forwards to target.onClick(v), so the captured activity stays reachable from
    // the view until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.coverUpload = Utils.findRequiredViewAsType(source, R.id.cover_upload, "field 'coverUpload'", TextView.class);
    target.coverShareGroup = Utils.findRequiredViewAsType(source, R.id.cover_share_group, "field 'coverShareGroup'", LinearLayout.class);
    target.coverPlay = Utils.findRequiredViewAsType(source, R.id.cover_play, "field 'coverPlay'", ImageView.class);
    target.coverShareSystem = Utils.findRequiredViewAsType(source, R.id.cover_share_system, "field 'coverShareSystem'", TextView.class);
    target.coverShareView = Utils.findRequiredViewAsType(source, R.id.cover_share_view, "field 'coverShareView'", HorizontalScrollView.class);
    // The seven share rows are all bound as LinearLayout and share the same onClick as every other
    // clickable view here.
    view = Utils.findRequiredView(source, R.id.cover_share_tiktok, "field 'coverShareTiktok' and method 'onClick'");
    target.coverShareTiktok = Utils.castView(view, R.id.cover_share_tiktok, "field 'coverShareTiktok'", LinearLayout.class);
    viewCoverShareTiktok = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_share_youtube, "field 'coverShareYoutube' and method 'onClick'");
    target.coverShareYoutube = Utils.castView(view, R.id.cover_share_youtube, "field 'coverShareYoutube'", LinearLayout.class);
    viewCoverShareYoutube = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_share_instagram, "field 'coverShareInstagram' and method 'onClick'");
    target.coverShareInstagram = Utils.castView(view, R.id.cover_share_instagram, "field 'coverShareInstagram'", LinearLayout.class);
    viewCoverShareInstagram = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_share_facebook, "field 'coverShareFacebook' and method 'onClick'");
    target.coverShareFacebook = Utils.castView(view, R.id.cover_share_facebook, "field 'coverShareFacebook'", LinearLayout.class);
    viewCoverShareFacebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_share_twitter, "field 'coverShareTwitter' and method 'onClick'");
    target.coverShareTwitter = Utils.castView(view, R.id.cover_share_twitter, "field 'coverShareTwitter'", LinearLayout.class);
    viewCoverShareTwitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_share_messenger, "field 'coverShareMessenger' and method 'onClick'");
    target.coverShareMessenger = Utils.castView(view, R.id.cover_share_messenger, "field 'coverShareMessenger'", LinearLayout.class);
    viewCoverShareMessenger = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_share_whatsapp, "field 'coverShareWhatsapp' and method 'onClick'");
    target.coverShareWhatsapp = Utils.castView(view, R.id.cover_share_whatsapp, "field 'coverShareWhatsapp'", LinearLayout.class);
    viewCoverShareWhatsapp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The guide views also route to onClick, so it receives guide clicks as well as share clicks.
    view = Utils.findRequiredView(source, R.id.guide_share_view_1, "field 'guideShareView1' and method 'onClick'");
    target.guideShareView1 = Utils.castView(view, R.id.guide_share_view_1, "field 'guideShareView1'", ImageView.class);
    viewGuideShareView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.guide_share_view_2, "field 'guideShareView2' and method 'onClick'");
    // guideShareView2 must be a RelativeLayout, while guideShareView1 is an ImageView. If either
    // layout type changes, castView throws when binding.
    target.guideShareView2 = Utils.castView(view, R.id.guide_share_view_2, "field 'guideShareView2'", RelativeLayout.class);
    viewGuideShareView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Only a listener is attached here. The description names just the method because no field is
    // bound.
    view = Utils.findRequiredView(source, R.id.cover_share_other, "method 'onClick'");
    viewCoverShareOther = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    CoverActivity target = this.target;
    // A repeated unbind fails here instead of calling setOnClickListener on views that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Because target is cleared before anything else, a later unbind still throws even if a line
    // below fails partway.
    this.target = null;

    // Nulling the activity's fields stops it from holding the layout's views after unbind.
    target.coverVideo = null;
    target.coverBack = null;
    target.coverUpload = null;
    target.coverShareGroup = null;
    target.coverPlay = null;
    target.coverShareSystem = null;
    target.coverShareView = null;
    target.coverShareTiktok = null;
    target.coverShareYoutube = null;
    target.coverShareInstagram = null;
    target.coverShareFacebook = null;
    target.coverShareTwitter = null;
    target.coverShareMessenger = null;
    target.coverShareWhatsapp = null;
    target.guideShareView1 = null;
    target.guideShareView2 = null;

    // Listeners are removed through the private fields because the activity's fields are already
    // null at this point, and each removal releases the activity captured by that listener.
    viewCoverBack.setOnClickListener(null);
    viewCoverBack = null;
    viewCoverShareTiktok.setOnClickListener(null);
    viewCoverShareTiktok = null;
    viewCoverShareYoutube.setOnClickListener(null);
    viewCoverShareYoutube = null;
    viewCoverShareInstagram.setOnClickListener(null);
    viewCoverShareInstagram = null;
    viewCoverShareFacebook.setOnClickListener(null);
    viewCoverShareFacebook = null;
    viewCoverShareTwitter.setOnClickListener(null);
    viewCoverShareTwitter = null;
    viewCoverShareMessenger.setOnClickListener(null);
    viewCoverShareMessenger = null;
    viewCoverShareWhatsapp.setOnClickListener(null);
    viewCoverShareWhatsapp = null;
    viewGuideShareView1.setOnClickListener(null);
    viewGuideShareView1 = null;
    viewGuideShareView2.setOnClickListener(null);
    viewGuideShareView2 = null;
    // cover_share_other is released the same way, even though it never had an activity field.
    viewCoverShareOther.setOnClickListener(null);
    viewCoverShareOther = null;
  }
}
