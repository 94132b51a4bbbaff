package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Linear layout manager that snaps pages and reports the selected page and the scroll direction to
 * an OnPageChangeListener. The listener may be null, and every callback checks it.
 */
public class CoverLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {
    private CoverLayoutManager.OnPageChangeListener pageChangeListener;
    private OrientationHelper orientationHelper;
    private PagerSnapHelper snapHelper;
    private int lastScrollDelta;
    private boolean pendingInitialSelect;

    public interface OnPageChangeListener {
        void onPageSelected(int index, boolean lastPage);

        void onScrollDirectionChanged(boolean scrollingForward, int targetIndex);
    }

    public CoverLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // Cleared by the first onChildViewAttachedToWindow call, so the first page is reported only once.
        this.pendingInitialSelect = true;
        this.snapHelper = new PagerSnapHelper();
        this.orientationHelper = OrientationHelper.createOrientationHelper(this, this.getOrientation());
    }

    private View getEdgeChild(int layoutDirection) {
        return this.getChildAt(layoutDirection == -1 ? 0 : this.getChildCount() - 1);
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Stored on every call so onChildViewDetachedFromWindow can tell the direction. A delta of 0 counts as forward.
        this.lastScrollDelta = dx;
        return super.scrollVerticallyBy(dx, recycler, state);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(this);
        recyclerView.addOnChildAttachStateChangeListener(this);
        // The fling listener is cleared before snapHelper.attachToRecyclerView(recyclerView) runs, which drops any
        // listener set earlier.
        this.snapHelper.attachToRecyclerView(null);
        recyclerView.setOnFlingListener(null);
        this.snapHelper.attachToRecyclerView(recyclerView);
        super.onAttachedToWindow(recyclerView);
    }

    public void setPageChangeListener(CoverLayoutManager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (this.lastScrollDelta >= 0) {
            if (this.pageChangeListener != null) {
                this.pageChangeListener.onScrollDirectionChanged(true, this.getPosition(view));
            }
        } else if (this.pageChangeListener != null) {
            this.pageChangeListener.onScrollDirectionChanged(false, this.getPosition(view));
        }

    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // reports the first page once, on the first attach event
        if (this.pendingInitialSelect) {
            this.pendingInitialSelect = false;
            if (this.pageChangeListener != null) {
                this.pageChangeListener.onPageSelected(this.getPosition(view), false);
            }
        }

    }

    @Override
    public void onScrollStateChanged(int state) {
        View targetView;
        // Reports only for state 0 with a non-null snap target. The listener runs before super.onScrollStateChanged.
        if (state == 0 && (targetView = this.snapHelper.findSnapView(this)) != null) {
            int selectedPos = this.getPosition(targetView);
            if (this.pageChangeListener != null) {
                // lastPage is true only for position getItemCount() - 1; with getItemCount() of 5, that is position 4.
                this.pageChangeListener.onPageSelected(selectedPos, selectedPos == this.getItemCount() - 1);
            }
        }

        super.onScrollStateChanged(state);
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry) {
        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        // getOrientation() == 0 takes the horizontal delta; any other value takes the vertical one.
        int delta = this.getOrientation() == 0 ? dx : dy;
        if (this.getChildCount() != 0 && delta != 0) {
            int layoutDirection = delta > 0 ? 1 : -1;
            View referenceChild = this.getEdgeChild(layoutDirection);
            int firstChildPos = this.getPosition(referenceChild) + layoutDirection;
            // Only forward movement prefetches; backward deltas stop here.
            if (layoutDirection == 1) {
                int offset = this.orientationHelper.getDecoratedEnd(referenceChild) - this.orientationHelper.getEndAfterPadding();

                // Starts two past the edge child: with edge position 5 and getInitialPrefetchItemCount() of 3, positions 7
                // and 8 are queued. Each position is kept inside 0..state.getItemCount()-1 and gets a
                // non-negative offset.
                for (int position = firstChildPos + 1; position < this.getInitialPrefetchItemCount() + firstChildPos; ++position) {
                    if (position >= 0 && position < state.getItemCount()) {
                        layoutPrefetchRegistry.addPosition(position, Math.max(0, offset));
                    }
                }
            }
        }

    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
