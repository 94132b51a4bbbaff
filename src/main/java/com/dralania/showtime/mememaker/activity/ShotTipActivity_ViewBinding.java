/*
 * Connects the tip screen's four views to a ShotTipActivity, and sends clicks on the back button
 * and both permission labels to the activity's onClick. shotTry is only looked up, because the
 * activity attaches its own touch listener to it. unbind nulls the activity's fields and removes
 * the three click listeners, and a second call throws IllegalStateException.
 */
package com.dralania.showtime.mememaker.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;

public class ShotTipActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind. A null value marks the binding as already cleared.
     */
    private ShotTipActivity target;
    private View viewShotBack;
    private View viewShotStorage;
    private View viewShotCamera;

    public ShotTipActivity_ViewBinding(ShotTipActivity shotTipActivity, View view) {
        this.target = shotTipActivity;
        View backView = Utils.findRequiredView(view, R.id.shot_back, "field 'shotBack' and method 'onClick'");
        shotTipActivity.shotBack = Utils.castView(backView, R.id.shot_back, "field 'shotBack'", ImageButton.class);
        this.viewShotBack = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                shotTipActivity.onClick(view2);
            }
        });
        // The camera and storage labels share the activity's handler, which treats both the same
        // way and starts the permission request.
        View cameraView = Utils.findRequiredView(view, R.id.shot_permission_camera, "field 'shotCamera' and method 'onClick'");
        shotTipActivity.shotCamera = Utils.castView(cameraView, R.id.shot_permission_camera, "field 'shotCamera'", TextView.class);
        this.viewShotCamera = cameraView;
        cameraView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                shotTipActivity.onClick(view2);
            }
        });
        View storageView = Utils.findRequiredView(view, R.id.shot_permission_storage, "field 'shotStorage' and method 'onClick'");
        shotTipActivity.shotStorage = Utils.castView(storageView, R.id.shot_permission_storage, "field 'shotStorage'", TextView.class);
        this.viewShotStorage = storageView;
        storageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                shotTipActivity.onClick(view2);
            }
        });
        // shotTry gets no click listener here. Its input is handled by the touch listener that the
        // activity installs in setupViews.
        shotTipActivity.shotTry = Utils.findRequiredViewAsType(view, R.id.shot_try, "field 'shotTry'", TextView.class);
    }

    @Override
    public void unbind() {
        ShotTipActivity shotTipActivity = this.target;
        if (shotTipActivity != null) {
            this.target = null;
            shotTipActivity.shotBack = null;
            shotTipActivity.shotCamera = null;
            shotTipActivity.shotStorage = null;
            shotTipActivity.shotTry = null;
            // Listeners are detached before the references are dropped, so the views stop holding
            // anonymous listeners that reference the activity.
            this.viewShotBack.setOnClickListener(null);
            this.viewShotBack = null;
            this.viewShotCamera.setOnClickListener(null);
            this.viewShotCamera = null;
            this.viewShotStorage.setOnClickListener(null);
            this.viewShotStorage = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
