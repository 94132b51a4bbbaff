/*
 * Looks up each view MergeActivity needs in a given root view, stores it into the activity's
 * fields, and wires six of them (back, next, camera, video button, text button, status) so a click
 * reaches the activity's single onClick(View) method. The constructor does every lookup at once,
 * so a listed id missing from the layout or holding the wrong view class fails at binding time,
 * not later. The binder keeps the activity and the six clickable views so that unbind can null
 * every field and detach every listener. unbind may be called only once after construction.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.daasuu.epf.GlPlayerView;
import com.dralania.showtime.mememaker.R;

public class MergeActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here is how a second unbind call is detected.
     */
    private MergeActivity target;
    /**
     * The clickable views are kept here, apart from the activity fields, because unbind clears the
     * activity fields first and still needs these views to remove their listeners.
     */
    private View mergeBackView;
    private View mergeNextView;
    private View mergeCameraView;
    private View mergeVideoBtnView;
    private View mergeTextBtnView;
    private View mergeStatusView;

    public MergeActivity_ViewBinding(final MergeActivity target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found as a plain View, cast into the typed field,
        // remembered in a binder field and given a listener.
        View view;
        // Throws an IllegalStateException carrying this description if the layout has no view with
        // this id, so a layout edit that drops the id breaks binding at once.
        view = Utils.findRequiredView(source, R.id.merge_back, "field 'mergeBack' and method 'onClick'");
        // The cast checks the view's class; if something other than an ImageButton sits under this
        // id, an IllegalStateException naming the field is thrown.
        target.mergeBack = Utils.castView(view, R.id.merge_back, "field 'mergeBack'", ImageButton.class);
        mergeBackView = view;
        // The debouncing listener drops rapid repeat taps before calling doClick, so a double tap
        // does not run onClick twice. The anonymous listener captures target, which is why unbind
        // must remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All six clickable views forward to this same onClick, which has to tell them
                // apart by the view's id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.merge_next, "field 'mergeNext' and method 'onClick'");
        target.mergeNext = Utils.castView(view, R.id.merge_next, "field 'mergeNext'", TextView.class);
        mergeNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views that take no clicks are found and cast in one call and are not kept by the binder,
        // since nothing has to be detached from them.
        target.mergeCameraText = Utils.findRequiredViewAsType(source, R.id.merge_camera_text, "field 'mergeCameraText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.merge_camera, "field 'mergeCamera' and method 'onClick'");
        target.mergeCamera = Utils.castView(view, R.id.merge_camera, "field 'mergeCamera'", LinearLayout.class);
        mergeCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mergeVideoRecycler = Utils.findRequiredViewAsType(source, R.id.merge_video_recyclerview, "field 'mergeVideoRecycler'", RecyclerView.class);
        target.mergeTextRecycler = Utils.findRequiredViewAsType(source, R.id.merge_text_recyclerview, "field 'mergeTextRecycler'", RecyclerView.class);
        target.mergeGroup = Utils.findRequiredViewAsType(source, R.id.merge_btn_group, "field 'mergeGroup'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.merge_video_btn, "field 'mergeVideoBtn' and method 'onClick'");
        target.mergeVideoBtn = Utils.castView(view, R.id.merge_video_btn, "field 'mergeVideoBtn'", TextView.class);
        mergeVideoBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.merge_text_btn, "field 'mergeTextBtn' and method 'onClick'");
        target.mergeTextBtn = Utils.castView(view, R.id.merge_text_btn, "field 'mergeTextBtn'", TextView.class);
        mergeTextBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mergeVideoB = Utils.findRequiredViewAsType(source, R.id.bottom_video, "field 'mergeVideoB'", LinearLayout.class);
        target.mergeTextB = Utils.findRequiredViewAsType(source, R.id.bottom_text, "field 'mergeTextB'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.merge_status, "field 'mergeStatus' and method 'onClick'");
        target.mergeStatus = Utils.castView(view, R.id.merge_status, "field 'mergeStatus'", ImageView.class);
        mergeStatusView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mergeTimePart = Utils.findRequiredViewAsType(source, R.id.merge_time_part, "field 'mergeTimePart'", TextView.class);
        target.mergeTimeTotal = Utils.findRequiredViewAsType(source, R.id.merge_time_total, "field 'mergeTimeTotal'", TextView.class);
        target.mergeSeek = Utils.findRequiredViewAsType(source, R.id.merge_seekbar, "field 'mergeSeek'", SeekBar.class);
        target.mergeCameraImg = Utils.findRequiredViewAsType(source, R.id.merge_camera_img, "field 'mergeCameraImg'", ImageButton.class);
        target.player_view_mp = Utils.findRequiredViewAsType(source, R.id.player_view_mp, "field 'player_view_mp'", GlPlayerView.class);
        target.preview_parent = Utils.findRequiredViewAsType(source, R.id.preview_parent, "field 'preview_parent'", FrameLayout.class);
        target.renderMask = Utils.findRequiredViewAsType(source, R.id.render_mask, "field 'renderMask'", ImageView.class);
        // Bound as a plain View with no cast, so any view class at this id is accepted for
        // renderBorder.
        target.renderBorder = Utils.findRequiredView(source, R.id.render_border, "field 'renderBorder'");
        target.renderGroup = Utils.findRequiredViewAsType(source, R.id.render_group, "field 'renderGroup'", RelativeLayout.class);
        target.mergeTopBar = Utils.findRequiredViewAsType(source, R.id.merge_top_bar, "field 'mergeTopBar'", LinearLayout.class);
        target.mergeBottomBar = Utils.findRequiredViewAsType(source, R.id.merge_bottom_bar, "field 'mergeBottomBar'", LinearLayout.class);
        target.mergeStatusGroup = Utils.findRequiredViewAsType(source, R.id.merge_status_group, "field 'mergeStatusGroup'", RelativeLayout.class);
        target.renderText = Utils.findRequiredViewAsType(source, R.id.render_text, "field 'renderText'", TextView.class);
        target.mergeExportTitle = Utils.findRequiredViewAsType(source, R.id.merge_export_title, "field 'mergeExportTitle'", LinearLayout.class);
        target.renderProgress = Utils.findRequiredViewAsType(source, R.id.render_progress, "field 'renderProgress'", TextView.class);
        target.renderProgressPoint = Utils.findRequiredViewAsType(source, R.id.render_progress_point, "field 'renderProgressPoint'", TextView.class);
        target.mergeSpinner = Utils.findRequiredViewAsType(source, R.id.merge_spinner, "field 'mergeSpinner'", LinearLayout.class);
        target.mergeSpinnerText = Utils.findRequiredViewAsType(source, R.id.merge_spinner_text, "field 'mergeSpinnerText'", TextView.class);
        target.guideExportView = Utils.findRequiredViewAsType(source, R.id.guide_export_view, "field 'guideExportView'", LinearLayout.class);
        target.guideExportBtn = Utils.findRequiredViewAsType(source, R.id.guide_export_btn, "field 'guideExportBtn'", TextView.class);
        target.guideExportLottie = Utils.findRequiredViewAsType(source, R.id.guide_export_lottie, "field 'guideExportLottie'", LottieAnimationView.class);
        target.guideExportHide = Utils.findRequiredViewAsType(source, R.id.guide_export_hide, "field 'guideExportHide'", LinearLayout.class);
        target.mergeNoWm = Utils.findRequiredViewAsType(source, R.id.player_no_wm, "field 'mergeNoWm'", ImageView.class);
        target.mergeWm = Utils.findRequiredViewAsType(source, R.id.player_wm, "field 'mergeWm'", ImageView.class);
    }

    /**
     * Must run exactly once, after the constructor; a second call throws.
     */
    @Override
    public void unbind() {
        MergeActivity target = this.target;
        // Without this guard a second call would reach mergeBackView.setOnClickListener on a field
        // already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the binder no longer refers to the activity.
        this.target = null;
        // Nulling these drops the activity's references to the layout's views, so the activity no
        // longer keeps them reachable after unbinding.
        target.mergeBack = null;
        target.mergeNext = null;
        target.mergeCameraText = null;
        target.mergeCamera = null;
        target.mergeVideoRecycler = null;
        target.mergeTextRecycler = null;
        target.mergeGroup = null;
        target.mergeVideoBtn = null;
        target.mergeTextBtn = null;
        target.mergeVideoB = null;
        target.mergeTextB = null;
        target.mergeStatus = null;
        target.mergeTimePart = null;
        target.mergeTimeTotal = null;
        target.mergeSeek = null;
        target.mergeCameraImg = null;
        target.player_view_mp = null;
        target.preview_parent = null;
        target.renderMask = null;
        target.renderBorder = null;
        target.renderGroup = null;
        target.mergeTopBar = null;
        target.mergeBottomBar = null;
        target.mergeStatusGroup = null;
        target.renderText = null;
        target.mergeExportTitle = null;
        target.renderProgress = null;
        target.renderProgressPoint = null;
        target.mergeSpinner = null;
        target.mergeSpinnerText = null;
        target.guideExportView = null;
        target.guideExportBtn = null;
        target.guideExportLottie = null;
        target.guideExportHide = null;
        target.mergeNoWm = null;
        target.mergeWm = null;

        // Removing each listener breaks the chain from view to listener to activity that the
        // constructor set up; the binder's own view references are then dropped too.
        mergeBackView.setOnClickListener(null);
        mergeBackView = null;
        mergeNextView.setOnClickListener(null);
        mergeNextView = null;
        mergeCameraView.setOnClickListener(null);
        mergeCameraView = null;
        mergeVideoBtnView.setOnClickListener(null);
        mergeVideoBtnView = null;
        mergeTextBtnView.setOnClickListener(null);
        mergeTextBtnView = null;
        mergeStatusView.setOnClickListener(null);
        mergeStatusView = null;
    }

}
