/*
 * Binds NPreviewActivity's views from a root view: the back button, the preview RecyclerView,
 * complaintView with complaintBtn, and the guide views for use, slide and like with their Lottie
 * animations. Only the back button gets a listener, which forwards debounced clicks to the
 * activity's onClick. Every other view is only looked up and cast. unbind, allowed once, nulls
 * every bound field and removes that single listener; a second call throws.
 */
package com.dralania.showtime.mememaker.activity;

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

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.R;

public class NPreviewActivity_ViewBinding implements Unbinder {
    private NPreviewActivity target;
    /**
     * The one clickable view is kept here so unbind can detach its listener after the activity
     * fields are cleared.
     */
    private View previewBackView;

    public NPreviewActivity_ViewBinding(final NPreviewActivity target, View source) {
        this.target = target;

        View view;
        // As with each lookup here, this throws IllegalStateException naming the field if the id
        // is absent or, during the cast, if the view is of another class.
        view = Utils.findRequiredView(source, R.id.preview_back, "field 'previewBack' and method 'onClick'");
        target.previewBack = Utils.castView(view, R.id.preview_back, "field 'previewBack'", ImageButton.class);
        previewBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.preview_recycler, "field 'recyclerView'", RecyclerView.class);
        target.complaintView = Utils.findRequiredViewAsType(source, R.id.preview_complaint_view, "field 'complaintView'", LinearLayout.class);
        // complaintBtn, guideUseBtn and the other views below get no listener here, so any click
        // handling for them has to be set up by the activity itself.
        target.complaintBtn = Utils.findRequiredViewAsType(source, R.id.preview_complaint_btn, "field 'complaintBtn'", TextView.class);
        target.guideUseView = Utils.findRequiredViewAsType(source, R.id.guide_use_view, "field 'guideUseView'", RelativeLayout.class);
        target.guideUseBtnView = Utils.findRequiredViewAsType(source, R.id.guide_use_btn_view, "field 'guideUseBtnView'", RelativeLayout.class);
        target.guideUseBtn = Utils.findRequiredViewAsType(source, R.id.guide_use_btn, "field 'guideUseBtn'", TextView.class);
        target.guideUseAd = Utils.findRequiredViewAsType(source, R.id.guide_use_ad, "field 'guideUseAd'", TextView.class);
        target.guideUseLottie = Utils.findRequiredViewAsType(source, R.id.guide_use_lottie, "field 'guideUseLottie'", LottieAnimationView.class);
        target.guideSlideView = Utils.findRequiredViewAsType(source, R.id.guide_slide_view, "field 'guideSlideView'", LinearLayout.class);
        target.guideSlideLottie = Utils.findRequiredViewAsType(source, R.id.guide_slide_lottie, "field 'guideSlideLottie'", LottieAnimationView.class);
        target.guideLikeView = Utils.findRequiredViewAsType(source, R.id.guide_like_view, "field 'guideLikeView'", RelativeLayout.class);
        target.guideLikeLove = Utils.findRequiredViewAsType(source, R.id.guide_like_love, "field 'guideLikeLove'", ImageView.class);
        target.guideLikeLottie = Utils.findRequiredViewAsType(source, R.id.guide_like_lottie, "field 'guideLikeLottie'", LottieAnimationView.class);
    }

    @Override
    public void unbind() {
        NPreviewActivity target = this.target;
        // A second unbind throws here and does not reach previewBackView, which is already null by
        // then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.previewBack = null;
        target.recyclerView = null;
        target.complaintView = null;
        target.complaintBtn = null;
        target.guideUseView = null;
        target.guideUseBtnView = null;
        target.guideUseBtn = null;
        target.guideUseAd = null;
        target.guideUseLottie = null;
        target.guideSlideView = null;
        target.guideSlideLottie = null;
        target.guideLikeView = null;
        target.guideLikeLove = null;
        target.guideLikeLottie = null;

        // Clearing the listener drops the activity reference that the view held through it.
        previewBackView.setOnClickListener(null);
        previewBackView = null;
    }

}
