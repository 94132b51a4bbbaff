/*
 * A ViewPager whose paging can be switched off and which tells a listener when a touch on it
 * starts and ends.
 */
package com.dralania.showtime.mememaker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class RotationViewPage extends ViewPager {
    private OnViewPagerTouchListener touchListener;

    public void setScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * When false, the pager neither intercepts nor handles touches, so they go to its children or
     * its parent and the listener hears nothing.
     */
    private boolean scrollEnabled = true;


    public RotationViewPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) return false;
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) return false;
        // The unmasked action is compared, so only single-pointer down, up and cancel reach the
        // listener; pointer-down and pointer-up events fall to the default case.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (touchListener != null) {
                    touchListener.onTouchStateChanged(false);
                }
                break;
            default:
                break;
        }
        // An IllegalArgumentException from the pager's own handling is swallowed, and the event is
        // reported as unhandled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setOnViewPagerTouchLister(OnViewPagerTouchListener lister) {
        this.touchListener = lister;
    }

    public interface OnViewPagerTouchListener {
        void onTouchStateChanged(boolean touched);
    }

}
