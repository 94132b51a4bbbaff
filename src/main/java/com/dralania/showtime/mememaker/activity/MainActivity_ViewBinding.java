/*
 * Binds seventeen fields of MainActivity to the views of the inflated layout: its fragment
 * container, a main view, the tab bar with four tabs and two more views. Each tab takes three
 * fields: its LinearLayout plus an ImageView and a TextView. No click listeners are attached here,
 * so unbind only clears the target and sets every bound field back to null.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Every lookup uses Butter Knife's required helpers. A missing id, or for typed lookups a view
     * of the wrong type, fails here rather than later when the field is used.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mainFragment = Utils.findRequiredViewAsType(source, R.id.main_frag, "field 'mainFragment'", FrameLayout.class);
        // Bound as a plain View with no type check, like mainMomentRed and mainTempRed below.
        target.mainView = Utils.findRequiredView(source, R.id.main_view, "field 'mainView'");
        target.mainTab = Utils.findRequiredViewAsType(source, R.id.main_tab, "field 'mainTab'", LinearLayout.class);
        target.mainTabTemp = Utils.findRequiredViewAsType(source, R.id.main_tab_temp, "field 'mainTabTemp'", LinearLayout.class);
        target.mainTabTempImg = Utils.findRequiredViewAsType(source, R.id.main_tab_temp_img, "field 'mainTabTempImg'", ImageView.class);
        target.mainTabTempText = Utils.findRequiredViewAsType(source, R.id.main_tab_temp_text, "field 'mainTabTempText'", TextView.class);
        target.mainTabCate = Utils.findRequiredViewAsType(source, R.id.main_tab_cate, "field 'mainTabCate'", LinearLayout.class);
        target.mainTabCateImg = Utils.findRequiredViewAsType(source, R.id.main_tab_cate_img, "field 'mainTabCateImg'", ImageView.class);
        target.mainTabCateText = Utils.findRequiredViewAsType(source, R.id.main_tab_cate_text, "field 'mainTabCateText'", TextView.class);
        target.mainTabDis = Utils.findRequiredViewAsType(source, R.id.main_tab_dis, "field 'mainTabDis'", LinearLayout.class);
        target.mainTabDisImg = Utils.findRequiredViewAsType(source, R.id.main_tab_dis_img, "field 'mainTabDisImg'", ImageView.class);
        target.mainTabDisText = Utils.findRequiredViewAsType(source, R.id.main_tab_dis_text, "field 'mainTabDisText'", TextView.class);
        target.mainTabMe = Utils.findRequiredViewAsType(source, R.id.main_tab_me, "field 'mainTabMe'", LinearLayout.class);
        target.mainTabMeImg = Utils.findRequiredViewAsType(source, R.id.main_tab_me_img, "field 'mainTabMeImg'", ImageView.class);
        target.mainTabMeText = Utils.findRequiredViewAsType(source, R.id.main_tab_me_text, "field 'mainTabMeText'", TextView.class);
        target.mainMomentRed = Utils.findRequiredView(source, R.id.main_moment_red, "field 'mainMomentRed'");
        target.mainTempRed = Utils.findRequiredView(source, R.id.main_temp_red, "field 'mainTempRed'");
    }

    /**
     * Clearing target first makes a repeat call throw instead of nulling the fields twice.
     * Afterwards the activity must not touch any of these seventeen fields.
     */
    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainFragment = null;
        target.mainView = null;
        target.mainTab = null;
        target.mainTabTemp = null;
        target.mainTabTempImg = null;
        target.mainTabTempText = null;
        target.mainTabCate = null;
        target.mainTabCateImg = null;
        target.mainTabCateText = null;
        target.mainTabDis = null;
        target.mainTabDisImg = null;
        target.mainTabDisText = null;
        target.mainTabMe = null;
        target.mainTabMeImg = null;
        target.mainTabMeText = null;
        target.mainMomentRed = null;
        target.mainTempRed = null;
    }
}
