package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j_2;
import androidx.recyclerview.widget.k;

/**
 * Linear layout manager that snaps pages and reports the selected page and the scroll direction to
 * an OnPageChangeListener. The listener may be null, and every callback checks it.
 */
public class CoverLayoutManager extends LinearLayoutManager implements RecyclerView.q {
    private CoverLayoutManager.OnPageChangeListener pageChangeListener;
    private j_2 orientationHelper;
    private k snapHelper;
    private int lastScrollDelta;
    private boolean pendingInitialSelect;

    public interface OnPageChangeListener {
        void onPageSelected(int index, boolean lastPage);

        void onScrollDirectionChanged(boolean scrollingForward, int targetIndex);
    }

    public CoverLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Cleared by the first c(view) call, so the first page is reported only once.
        this.pendingInitialSelect = true;
        this.snapHelper = new k();
        this.orientationHelper = j_2.b(this, this.s2());
    }

    private View getEdgeChild(int layoutDirection) {
        return this.K(layoutDirection == -1 ? 0 : this.L() - 1);
    }

    @Override
    public int A1(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        // Stored on every call so b(view) can tell the direction. A delta of 0 counts as forward.
        this.lastScrollDelta = dx;
        return super.A1(dx, recycler, state);
    }

    @Override
    public void I0(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(this);
        // The fling listener is cleared before snapHelper.b(recyclerView) runs, which drops any
        // listener set earlier.
        recyclerView.setOnFlingListener(null);
        this.snapHelper.b(recyclerView);
        super.I0(recyclerView);
    }

    public void setPageChangeListener(CoverLayoutManager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void b(View view) {
        if (this.lastScrollDelta >= 0) {
            if (this.pageChangeListener != null) {
                this.pageChangeListener.onScrollDirectionChanged(true, this.j0(view));
            }
        } else if (this.pageChangeListener != null) {
            this.pageChangeListener.onScrollDirectionChanged(false, this.j0(view));
        }

    }

    @Override
    public void c(View view) {
        // reports the first page once, on the first detach event
        if (this.pendingInitialSelect) {
            this.pendingInitialSelect = false;
            if (this.pageChangeListener != null) {
                this.pageChangeListener.onPageSelected(this.j0(view), false);
            }
        }

    }

    @Override
    public void g1(int state) {
        View targetView;
        // Reports only for state 0 with a non-null snap target. The listener runs before super.g1.
        if (state == 0 && (targetView = this.snapHelper.h(this)) != null) {
            int selectedPos = this.j0(targetView);
            if (this.pageChangeListener != null) {
                // lastPage is true only for position a0() - 1; with a0() of 5, that is position 4.
                this.pageChangeListener.onPageSelected(selectedPos, selectedPos == this.a0() - 1);
            }
        }

        super.g1(state);
    }

    @Override
    public void q(int dx, int dy, RecyclerView.a0 state, RecyclerView.o.c_2 layoutPrefetchRegistry) {
        super.q(dx, dy, state, layoutPrefetchRegistry);
        // s2() == 0 takes the horizontal delta; any other value takes the vertical one.
        int delta = this.s2() == 0 ? dx : dy;
        if (this.L() != 0 && delta != 0) {
            int layoutDirection = delta > 0 ? 1 : -1;
            View referenceChild = this.getEdgeChild(layoutDirection);
            int firstChildPos = this.j0(referenceChild) + layoutDirection;
            // Only forward movement prefetches; backward deltas stop here.
            if (layoutDirection == 1) {
                int offset = this.orientationHelper.d(referenceChild) - this.orientationHelper.i();

                // Starts two past the edge child: with edge position 5 and r2() of 3, positions 7
                // and 8 are queued. Each position is kept inside 0..state.b()-1 and gets a
                // non-negative offset.
                for (int position = firstChildPos + 1; position < this.r2() + firstChildPos; ++position) {
                    if (position >= 0 && position < state.b()) {
                        layoutPrefetchRegistry.a(position, Math.max(0, offset));
                    }
                }
            }
        }

    }

    @Override
    public boolean n() {
        return true;
    }
}
