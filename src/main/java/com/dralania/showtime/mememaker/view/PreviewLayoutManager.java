package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.k;

import app.ui.attrs.base.listener.PageListener;

public class PreviewLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private PageListener pageListener;
    private k snapHelper;
    private boolean firstAttach = true;
    /**
     * A pageCount of 1 or less makes n() return false.
     */
    private int pageCount = 2;
    private int lastScrollDelta;

    public PreviewLayoutManager(Context context, int orientation, boolean reverseLayout, int pageCount) {
        super(context, orientation, reverseLayout);
        snapHelper = new k();
        this.pageCount = pageCount;
    }

    @Override
    public boolean n() {
        return pageCount > 1;
    }

    @Override
    public void I0(RecyclerView view) {
        // Registers this as a child attach listener and attaches snapHelper before super runs.
        view.addOnChildAttachStateChangeListener(this);
        snapHelper.b(view);
        super.I0(view);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int A1(int dy, RecyclerView.v recycler, RecyclerView.a0 state) {
        // Only the sign of the last dy is used later. b reports true for dy >= 0, including no
        // scroll at all.
        lastScrollDelta = dy;
        return super.A1(dy, recycler, state);
    }

    @Override
    public void b(View view) {
        if (lastScrollDelta >= 0) {
            if (pageListener != null) {
                pageListener.onPageRelease(true, j0(view));
            }
        } else {
            if (pageListener != null) {
                pageListener.onPageRelease(false, j0(view));
            }

        }
    }

    @Override
    public void c(View view) {
        // Only the first child attached is reported, with false; later attaches are ignored.
        if (firstAttach) {
            firstAttach = false;
            if (pageListener != null) {
                pageListener.onPageSelected(j0(view), false);
            }
        }
    }

    @Override
    public void g1(int state) {
        // At idle, the reported index is j0 of snapHelper.h's view. The flag is true when that
        // index equals a0() - 1.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            int j = j0(snapHelper.h(PreviewLayoutManager.this));
            if (pageListener != null) {
                pageListener.onPageSelected(j, j == a0() - 1);
            }
        }
        super.g1(state);
    }
}
