/*
 * Connects RefineActivity's annotated fields to views found in a source view and routes the back
 * button's clicks to the activity's onClick. The constructor resolves each required view and casts
 * it to its field type. unbind later clears those fields and the click listener, and it may be
 * called only once.
 */
package com.dralania.showtime.mememaker.lottie;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.RefineImageLayout;

public class RefineActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private RefineActivity target;

    /**
     * Keeps the back button so unbind can detach its listener.
     */
    private View clickView;

    public RefineActivity_ViewBinding(RefineActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing. The description string names the field and
        // method in that error.
        view = Utils.findRequiredView(source, R.id.refine_back, "field 'refineBack' and method 'onClick'");
        target.refineBack = Utils.castView(view, R.id.refine_back, "field 'refineBack'", ImageButton.class);
        this.clickView = view;
        // The DebouncingOnClickListener drops rapid repeated taps before they reach onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View point) {
                target.onClick(point);
            }
        });
        target.refineNext = Utils.findRequiredViewAsType(source, R.id.refine_next, "field 'refineNext'", TextView.class);
        target.refineView = Utils.findRequiredViewAsType(source, R.id.refine_view, "field 'refineView'", RelativeLayout.class);
        target.refineCropImg = Utils.findRequiredViewAsType(source, R.id.refine_crop_img, "field 'refineCropImg'", RefineImageLayout.class);
        target.refineRecycle = Utils.findRequiredViewAsType(source, R.id.refine_recyclerview, "field 'refineRecycle'", RecyclerView.class);
        target.refinePortraitBg = Utils.findRequiredViewAsType(source, R.id.refine_portrait_bg, "field 'refinePortraitBg'", ImageView.class);
        target.refineFaceIns = Utils.findRequiredViewAsType(source, R.id.refine_face_instruct, "field 'refineFaceIns'", ImageView.class);
        target.refineReset = Utils.findRequiredViewAsType(source, R.id.refine_reset, "field 'refineReset'", LinearLayout.class);
        target.refineResetImg = Utils.findRequiredViewAsType(source, R.id.refine_reset_img, "field 'refineResetImg'", ImageView.class);
        target.refineResetText = Utils.findRequiredViewAsType(source, R.id.refine_reset_text, "field 'refineResetText'", TextView.class);
        target.refineFlip = Utils.findRequiredViewAsType(source, R.id.refine_flip, "field 'refineFlip'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        RefineActivity target = this.target;
        if (target == null) {
            // A second call throws instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.refineBack = null;
        target.refineNext = null;
        target.refineView = null;
        target.refineCropImg = null;
        target.refineRecycle = null;
        target.refinePortraitBg = null;
        target.refineFaceIns = null;
        target.refineReset = null;
        target.refineResetImg = null;
        target.refineResetText = null;
        target.refineFlip = null;

        // Removing the listener keeps the button from holding on to the target activity.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
