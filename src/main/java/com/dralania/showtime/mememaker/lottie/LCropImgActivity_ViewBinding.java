/*
 * Binds the crop screen's views into fields of an LCropImgActivity and sends taps on the back
 * button to the activity's onClick. unbind later clears those fields and removes that listener.
 * The constructor needs an inflated view tree that holds every listed id, and unbind may run only
 * once after it.
 */
package com.dralania.showtime.mememaker.lottie;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.view.CropImageLayout;

public class LCropImgActivity_ViewBinding implements Unbinder {
    /**
     * Set from construction until unbind. Once it is null, the binding counts as cleared and a
     * second unbind throws.
     */
    private LCropImgActivity target;
    /**
     * Kept so unbind can detach the click listener, because target.cropBack is nulled first and
     * can no longer reach the view.
     */
    private View cropBackView;

    public LCropImgActivity_ViewBinding(final LCropImgActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.cropimg_back, "field 'cropBack' and method 'onClick'");
        target.cropBack = Utils.castView(view, R.id.cropimg_back, "field 'cropBack'", ImageButton.class);
        cropBackView = view;
        // The anonymous listener captures target, which is why the parameter is final. It keeps
        // the activity reachable until unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cropClipImg = Utils.findRequiredViewAsType(source, R.id.cropimg_clip_view, "field 'cropClipImg'", CropImageLayout.class);
        target.cropDone = Utils.findRequiredViewAsType(source, R.id.cropimg_done, "field 'cropDone'", TextView.class);
        target.cropText = Utils.findRequiredViewAsType(source, R.id.cropimg_text, "field 'cropText'", TextView.class);
    }

    @Override
    public void unbind() {
        LCropImgActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cropBack = null;
        target.cropClipImg = null;
        target.cropDone = null;
        target.cropText = null;

        cropBackView.setOnClickListener(null);
        cropBackView = null;
    }
}
