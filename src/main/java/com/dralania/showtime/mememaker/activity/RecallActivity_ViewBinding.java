/*
 * Connects RecallActivity to its layout: each required view is found by id in source and cast to
 * its field's type. Seven of them send taps to the activity's single onClick, which tells them
 * apart by view id. Each of those seven is also kept in a field here so unbind can remove its
 * listener after nulling the activity's fields; calling unbind a second time throws.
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

import com.daasuu.epf.GlPlayerView;
import com.dralania.showtime.mememaker.R;

public class RecallActivity_ViewBinding implements Unbinder {
  private RecallActivity target;

  /**
   * The seven View fields below mirror the seven listeners set in the constructor, one per
   * clickable view, and exist only so unbind can detach them.
   */
  private View recallBackView;

  private View recallPlayerView;

  private View recallTipsBtnView;

  private View recallEditView;

  private View recallSaveView;

  private View recallPostView;

  private View recallDelView;

  public RecallActivity_ViewBinding(final RecallActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.recall_back, "field 'recallBack' and method 'onClick'");
    target.recallBack = Utils.castView(view, R.id.recall_back, "field 'recallBack'", ImageButton.class);
    recallBackView = view;
    // DebouncingOnClickListener is Butter Knife's click wrapper that ignores repeated taps in
    // quick succession; doClick forwards the tapped view so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The player view is itself clickable, so taps on the video surface also reach onClick.
    view = Utils.findRequiredView(source, R.id.recall_player, "field 'recallPlayer' and method 'onClick'");
    target.recallPlayer = Utils.castView(view, R.id.recall_player, "field 'recallPlayer'", GlPlayerView.class);
    recallPlayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.recall_tips_btn, "field 'recallTipsBtn' and method 'onClick'");
    target.recallTipsBtn = Utils.castView(view, R.id.recall_tips_btn, "field 'recallTipsBtn'", ImageButton.class);
    recallTipsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // recallTips and, further down, recallShare, recallStatus, recallUgcView, recallImg and
    // recallText are display-only: each is found and cast in one call and gets no listener.
    target.recallTips = Utils.findRequiredViewAsType(source, R.id.recall_tips, "field 'recallTips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.recall_edit, "field 'recallEdit' and method 'onClick'");
    target.recallEdit = Utils.castView(view, R.id.recall_edit, "field 'recallEdit'", LinearLayout.class);
    recallEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The recallSave field is bound from the id R.id.recall_sava, so a layout change must keep
    // that id in step with this lookup.
    view = Utils.findRequiredView(source, R.id.recall_sava, "field 'recallSave' and method 'onClick'");
    target.recallSave = Utils.castView(view, R.id.recall_sava, "field 'recallSave'", LinearLayout.class);
    recallSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.recall_post, "field 'recallPost' and method 'onClick'");
    target.recallPost = Utils.castView(view, R.id.recall_post, "field 'recallPost'", LinearLayout.class);
    recallPostView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.recallShare = Utils.findRequiredViewAsType(source, R.id.recall_share, "field 'recallShare'", TextView.class);
    target.recallStatus = Utils.findRequiredViewAsType(source, R.id.recall_status, "field 'recallStatus'", ImageView.class);
    target.recallUgcView = Utils.findRequiredViewAsType(source, R.id.recall_ugc_view, "field 'recallUgcView'", LinearLayout.class);
    target.recallImg = Utils.findRequiredViewAsType(source, R.id.recall_img, "field 'recallImg'", ImageView.class);
    target.recallText = Utils.findRequiredViewAsType(source, R.id.recall_text, "field 'recallText'", TextView.class);
    // The delete view is listened to but has no field on the activity, so the lookup message names
    // only the method and unbind has no activity field to clear for it.
    view = Utils.findRequiredView(source, R.id.recall_del, "method 'onClick'");
    recallDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local before clearing this.target lets the nulling below still reach
    // the activity.
    RecallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recallBack = null;
    target.recallPlayer = null;
    target.recallTipsBtn = null;
    target.recallTips = null;
    target.recallEdit = null;
    target.recallSave = null;
    target.recallPost = null;
    target.recallShare = null;
    target.recallStatus = null;
    target.recallUgcView = null;
    target.recallImg = null;
    target.recallText = null;

    // Listeners are removed only after the activity's fields are cleared; each stored View is used
    // once and then dropped.
    recallBackView.setOnClickListener(null);
    recallBackView = null;
    recallPlayerView.setOnClickListener(null);
    recallPlayerView = null;
    recallTipsBtnView.setOnClickListener(null);
    recallTipsBtnView = null;
    recallEditView.setOnClickListener(null);
    recallEditView = null;
    recallSaveView.setOnClickListener(null);
    recallSaveView = null;
    recallPostView.setOnClickListener(null);
    recallPostView = null;
    recallDelView.setOnClickListener(null);
    recallDelView = null;
  }
}
