/*
 * Wires SetDataActivity to its layout: seven views are found by id and cast to the activity's
 * fields. Four of them, the back button, avatar row, name text and name button, send taps to the
 * activity's onClick. Those four are also kept here so unbind can detach their listeners after
 * clearing the fields; a second unbind throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class SetDataActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind, which makes it the marker that the
   * bindings are still live.
   */
  private SetDataActivity target;

  private View setdataBackView;

  private View avatarBtnView;

  private View nameTextView;

  private View nameBtnView;

  public SetDataActivity_ViewBinding(final SetDataActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setdata_back, "field 'setdataBack' and method 'onClick'");
    target.setdataBack = Utils.castView(view, R.id.setdata_back, "field 'setdataBack'", ImageButton.class);
    setdataBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The title, the avatar image and the name label are looked up and cast in one step because
    // nothing listens on them.
    target.setdataTitle = Utils.findRequiredViewAsType(source, R.id.setdata_title, "field 'setdataTitle'", TextView.class);
    target.avatarImg = Utils.findRequiredViewAsType(source, R.id.setdata_avatar, "field 'avatarImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.avatar_btn, "field 'avatarBtn' and method 'onClick'");
    target.avatarBtn = Utils.castView(view, R.id.avatar_btn, "field 'avatarBtn'", RelativeLayout.class);
    avatarBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.nameTitle = Utils.findRequiredViewAsType(source, R.id.name_title, "field 'nameTitle'", TextView.class);
    // nameText is both a shown field and a tap target, so it is found once, cast, and then given a
    // listener.
    view = Utils.findRequiredView(source, R.id.name_text, "field 'nameText' and method 'onClick'");
    target.nameText = Utils.castView(view, R.id.name_text, "field 'nameText'", TextView.class);
    nameTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.name_btn, "field 'nameBtn' and method 'onClick'");
    target.nameBtn = Utils.castView(view, R.id.name_btn, "field 'nameBtn'", ImageButton.class);
    nameBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy keeps the activity reachable for the field clearing after this.target is
    // nulled.
    SetDataActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setdataBack = null;
    target.setdataTitle = null;
    target.avatarImg = null;
    target.avatarBtn = null;
    target.nameTitle = null;
    target.nameText = null;
    target.nameBtn = null;

    // Each listener is removed before its stored view is dropped, so the view no longer points
    // back at the activity through the anonymous listener.
    setdataBackView.setOnClickListener(null);
    setdataBackView = null;
    avatarBtnView.setOnClickListener(null);
    avatarBtnView = null;
    nameTextView.setOnClickListener(null);
    nameTextView = null;
    nameBtnView.setOnClickListener(null);
    nameBtnView = null;
  }
}
