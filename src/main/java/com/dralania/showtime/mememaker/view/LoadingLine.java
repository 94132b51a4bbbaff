/*
 * Shows a pulsing line from an inflated layout: startLoading makes the inner view visible and
 * plays an endless scale-and-fade animation, stopLoading clears the animation and hides the view,
 * and getStatus reports its visibility.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.dralania.showtime.mememaker.R;

public class LoadingLine extends FrameLayout {

    private View loadingView;

    public LoadingLine(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflated without a parent, then added as this frame's only child; the inner view starts
        // hidden.
        View inflate = LayoutInflater.from(context).inflate(R.layout.line_layout, null);
        loadingView = inflate.findViewById(R.id.loadingView);
        addView(inflate);
        loadingView.setVisibility(GONE);
    }

    public void startLoading() {
        loadingView.setVisibility(VISIBLE);

        // Scales only horizontally, from 30 percent to full width about the view's centre, while
        // alpha drops from 1 to 0.2.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);

        scaleAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        // true makes both animations share the set's interpolator; the 400 duration set on the set
        // applies to each child.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(400);

        loadingView.startAnimation(animationSet);
    }

    public void stopLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
    }

    public int getStatus() {
        // Returns View.VISIBLE while loading and View.GONE after stopLoading or before the first
        // start.
        return loadingView.getVisibility();
    }

}
