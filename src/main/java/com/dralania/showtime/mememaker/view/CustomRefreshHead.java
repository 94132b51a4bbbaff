/*
 * Implements the SmartRefreshLayout header interface as a LinearLayout that keeps no state and
 * ignores every drag, release, animation, state and finish callback the refresh layout sends.
 */
package com.dralania.showtime.mememaker.view;

import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * Every override is empty or returns a default: null from getView and getSpinnerStyle, 0 from onFinish,
 * false from isSupportHorizontalDrag.
 */
public class CustomRefreshHead extends LinearLayout implements RefreshHeader{
    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int headHeight, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int headHeight, int maxDragHeight) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return null;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int headHeight, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {
    }

    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        // The returned int is the delay this header asks of the refresh layout when a refresh
        // finishes; 0 asks for none.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int headHeight, int maxDragHeight) {

    }

    /**
     * Passes a null Context to the LinearLayout constructor; being protected, it is reachable only
     * from subclasses or this package.
     */
    protected CustomRefreshHead() {
        super(null);
    }
}
