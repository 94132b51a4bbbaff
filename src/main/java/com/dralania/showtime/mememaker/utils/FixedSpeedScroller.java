package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 自定义实现ViewPager动画的缓慢滑动效果
 */

public class FixedSpeedScroller extends Scroller {

    /**
     * Duration in milliseconds for every scroll; both startScroll overloads ignore the duration
     * the caller passes.
     */
    private int scrollDuration = 800;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void attachToViewPager(ViewPager viewPager) {
        try {
            // Installs this scroller into the pager's field "mScroller"; on failure the trace is
            // printed and the pager keeps its own scroller.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

}
