/*
 * Binds SetNameActivity's six layout views to its fields and sends taps on the back and clear
 * buttons to its onClick. unbind nulls the fields, removes those two listeners, and throws if
 * called again.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class SetNameActivity_ViewBinding implements Unbinder {
  private SetNameActivity target;

  /**
   * Only the two views given click listeners are kept, so that unbind can detach them.
   */
  private View nameBackView;

  private View nameClearView;

  public SetNameActivity_ViewBinding(final SetNameActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.setname_back, "field 'nameBack' and method 'onClick'");
    target.nameBack = Utils.castView(view, R.id.setname_back, "field 'nameBack'", ImageButton.class);
    nameBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.nameTitle = Utils.findRequiredViewAsType(source, R.id.setname_title, "field 'nameTitle'", TextView.class);
    target.nameContent = Utils.findRequiredViewAsType(source, R.id.setname_content, "field 'nameContent'", TextView.class);
    // The edit box is bound without a listener; its text watcher is added in the activity's
    // setupViews.
    target.nameText = Utils.findRequiredViewAsType(source, R.id.setname_text, "field 'nameText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.setname_clear, "field 'nameClear' and method 'onClick'");
    target.nameClear = Utils.castView(view, R.id.setname_clear, "field 'nameClear'", ImageButton.class);
    nameClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // nameDone gets no click listener here; the activity drives it with its own touch listener.
    target.nameDone = Utils.findRequiredViewAsType(source, R.id.setname_done, "field 'nameDone'", TextView.class);
  }

  @Override
  public void unbind() {
    SetNameActivity target = this.target;
    // Throws on a second call because target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameBack = null;
    target.nameTitle = null;
    target.nameContent = null;
    target.nameText = null;
    target.nameClear = null;
    target.nameDone = null;

    // Fields are cleared before listeners, and each stored view is nulled after its listener is
    // removed.
    nameBackView.setOnClickListener(null);
    nameBackView = null;
    nameClearView.setOnClickListener(null);
    nameClearView = null;
  }
}
