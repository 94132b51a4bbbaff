/*
 * Binds DemoActivity's image and text field and routes clicks on text_btn to onClick, then clears
 * them on unbind. text_btn has no field of its own, so only this binding keeps a reference to it,
 * and unbind uses that reference to remove the listener; a second unbind throws.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class DemoActivity_ViewBinding implements Unbinder {
  private DemoActivity target;

  private View textBtnView;

  public DemoActivity_ViewBinding(final DemoActivity target, View source) {
    this.target = target;

    View view;
    target.textImg = Utils.findRequiredViewAsType(source, R.id.text_img, "field 'textImg'", ImageView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.text_edit, "field 'editText'", EditText.class);
    // The description names only the method, since this view is looked up just to attach the
    // listener.
    view = Utils.findRequiredView(source, R.id.text_btn, "method 'onClick'");
    textBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    DemoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textImg = null;
    target.editText = null;

    // The view is reached through the saved reference because the activity has no field for it.
    textBtnView.setOnClickListener(null);
    textBtnView = null;
  }
}
