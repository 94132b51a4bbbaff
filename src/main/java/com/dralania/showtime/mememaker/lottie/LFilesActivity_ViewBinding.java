/*
 * Binds the file-picking screen's views into LFilesActivity fields and sends taps on two views,
 * the back button and the camera row, to the activity's single onClick. The activity has to tell
 * those two apart by the view it receives. Lookups run in the order written, and a missing id or a
 * mismatched type throws before the fields after it are set. unbind undoes the work: it nulls
 * every field, detaches both listeners and leaves the binding unusable.
 */
package com.dralania.showtime.mememaker.lottie;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;

public class LFilesActivity_ViewBinding implements Unbinder {
    private LFilesActivity target;
    /**
     * filesBackView and filesCameraView keep the two clickable views so unbind can still remove
     * their listeners after the target's fields are nulled.
     */
    private View filesBackView;
    private View filesCameraView;

    public LFilesActivity_ViewBinding(final LFilesActivity target, View source) {
        this.target = target;

        View view;
        // The description string is used only in the error message thrown when files_back is
        // missing from source or has the wrong type.
        view = Utils.findRequiredView(source, R.id.files_back, "field 'filesBtn' and method 'onClick'");
        target.filesBtn = Utils.castView(view, R.id.files_back, "field 'filesBtn'", ImageButton.class);
        filesBackView = view;
        // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
        // handled, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.filesSpinner = Utils.findRequiredViewAsType(source, R.id.files_spinner, "field 'filesSpinner'", NiceSpinner.class);
        target.filesGrid = Utils.findRequiredViewAsType(source, R.id.files_grid, "field 'filesGrid'", RecyclerView.class);
        target.filesNext = Utils.findRequiredViewAsType(source, R.id.files_next, "field 'filesNext'", TextView.class);
        target.filesClips = Utils.findRequiredViewAsType(source, R.id.files_clips, "field 'filesClips'", TextView.class);
        // The scratch local view is reused for the second clickable view. filesBackView already
        // holds the first, so overwriting view loses nothing.
        view = Utils.findRequiredView(source, R.id.files_camera, "field 'filesCamera' and method 'onClick'");
        target.filesCamera = Utils.castView(view, R.id.files_camera, "field 'filesCamera'", LinearLayout.class);
        filesCameraView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.filesCameraText = Utils.findRequiredViewAsType(source, R.id.files_camera_text, "field 'filesCameraText'", TextView.class);
        target.filesRecyclerView = Utils.findRequiredViewAsType(source, R.id.files_recyclerview, "field 'filesRecyclerView'", RecyclerView.class);
        target.filesCameraImg = Utils.findRequiredViewAsType(source, R.id.files_camera_img, "field 'filesCameraImg'", ImageButton.class);
        // The guide views are bound like any plain field, and no listener is attached to them
        // here.
        target.guideSelectView = Utils.findRequiredViewAsType(source, R.id.guide_select_view, "field 'guideSelectView'", RelativeLayout.class);
        target.guideSelectBtn = Utils.findRequiredViewAsType(source, R.id.guide_select_btn, "field 'guideSelectBtn'", TextView.class);
        target.guideSelectLottie = Utils.findRequiredViewAsType(source, R.id.guide_select_lottie, "field 'guideSelectLottie'", LottieAnimationView.class);
    }

    @Override
    public void unbind() {
        LFilesActivity target = this.target;
        // A null target means unbind already ran. Throwing stops a second call from dereferencing
        // the listener views, which are nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filesBtn = null;
        target.filesSpinner = null;
        target.filesGrid = null;
        target.filesNext = null;
        target.filesClips = null;
        target.filesCamera = null;
        target.filesCameraText = null;
        target.filesRecyclerView = null;
        target.filesCameraImg = null;
        target.guideSelectView = null;
        target.guideSelectBtn = null;
        target.guideSelectLottie = null;

        // Listeners are removed as well as the fields nulled, because each listener still refers
        // to the activity through its captured target.
        filesBackView.setOnClickListener(null);
        filesBackView = null;
        filesCameraView.setOnClickListener(null);
        filesCameraView = null;
    }
}
