package com.dralania.showtime.mememaker.view;

import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smart.refresh.layout.a.d_2;
import com.scwang.smart.refresh.layout.a.e_2;
import com.scwang.smart.refresh.layout.a.f_2;
import com.scwang.smart.refresh.layout.b.b_2;
import com.scwang.smart.refresh.layout.b.c_2;

/**
 * Every override is empty or returns a default: null from getView and getSpinnerStyle, 0 from m,
 * false from f.
 */
public class CustomRefreshHead extends LinearLayout implements d_2{
    @Override
    public void a(f_2 refreshLayout, int headHeight, int maxDragHeight) {

    }

    @Override
    public void q(f_2 refreshLayout, int headHeight, int maxDragHeight) {

    }

    @Override
    public void p(f_2 refreshLayout, b_2 oldState, b_2 newState) {
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public c_2 getSpinnerStyle() {
        return null;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void o(e_2 kernel, int headHeight, int maxDragHeight) {
    }

    @Override
    public void d(float percent, int offset, int height) {
    }

    @Override
    public int m(f_2 layout, boolean success) {
        return 0;
    }

    @Override
    public boolean f() {
        return false;
    }

    @Override
    public void n(boolean isDragging, float percent, int offset, int headHeight, int maxDragHeight) {

    }

    /**
     * The layout is built with a null Context.
     */
    protected CustomRefreshHead() {
        super(null);
    }
}
