/*
 * Connects GuideActivity's annotated fields to views in the inflated layout and routes clicks on
 * the not-now view to its onClick. The constructor looks up each id with Butter Knife's
 * required-view helpers, which fail if a view is missing or of the wrong type. unbind reverses
 * this: it nulls the fields, removes the click listener and throws if called a second time.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.RotationViewPage;

public class GuideActivity_ViewBinding implements Unbinder {
    private GuideActivity target;

    private View guideNotView;

    public GuideActivity_ViewBinding(final GuideActivity target, View source) {
        this.target = target;

        View view;
        target.guideViewPage = Utils.findRequiredViewAsType(source, R.id.guide_viewpage, "field 'guideViewPage'", RotationViewPage.class);
        target.guidePotions = Utils.findRequiredViewAsType(source, R.id.guide_potions, "field 'guidePotions'", LinearLayout.class);
        target.guideContent = Utils.findRequiredViewAsType(source, R.id.guide_content, "field 'guideContent'", TextView.class);
        target.guideCreate = Utils.findRequiredViewAsType(source, R.id.guide_create, "field 'guideCreate'", TextView.class);
        // The not-now view is kept in guideNotView so unbind can remove its listener later.
        view = Utils.findRequiredView(source, R.id.guide_not, "field 'guideNot' and method 'onClick'");
        target.guideNot = Utils.castView(view, R.id.guide_not, "field 'guideNot'", TextView.class);
        guideNotView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        GuideActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind throw above.
        this.target = null;

        target.guideViewPage = null;
        target.guidePotions = null;
        target.guideContent = null;
        target.guideCreate = null;
        target.guideNot = null;

        guideNotView.setOnClickListener(null);
        guideNotView = null;
    }
}
