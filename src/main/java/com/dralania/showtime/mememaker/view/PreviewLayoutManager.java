/*
 * Turns a LinearLayoutManager into a one-item-per-page pager. Attaching to a RecyclerView
 * registers it for child attach and detach events and hooks up a PagerSnapHelper. It reports the
 * first attached child as the selected page, the snapped item as selected each time scrolling
 * stops, and each detached child as released, with the direction taken from the sign of the last
 * vertical scroll.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.ui.attrs.base.listener.PageListener;

public class PreviewLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private PageListener pageListener;
    private PagerSnapHelper snapHelper;
    /**
     * Ensures only the first child attach after construction reports a selected page.
     */
    private boolean firstAttach = true;
    /**
     * A pageCount of 1 or less makes canScrollVertically() return false.
     */
    private int pageCount = 2;
    private int lastScrollDelta;

    public PreviewLayoutManager(Context context, int orientation, boolean reverseLayout, int pageCount) {
        super(context, orientation, reverseLayout);
        snapHelper = new PagerSnapHelper();
        this.pageCount = pageCount;
    }

    @Override
    public boolean canScrollVertically() {
        return pageCount > 1;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // Removing before adding keeps the listener from being registered twice if the view is
        // attached again.
        view.removeOnChildAttachStateChangeListener(this);
        view.addOnChildAttachStateChangeListener(this);
        // The snap helper settles each drag or fling on a single item, which onScrollStateChanged
        // then reports.
        snapHelper.attachToRecyclerView(view);
        super.onAttachedToWindow(view);
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the sign of the last dy is used later. onChildViewDetachedFromWindow reports true for dy >= 0, including no
        // scroll at all.
        lastScrollDelta = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        if (lastScrollDelta >= 0) {
            if (pageListener != null) {
                pageListener.onPageRelease(true, getPosition(view));
            }
        } else {
            if (pageListener != null) {
                pageListener.onPageRelease(false, getPosition(view));
            }

        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Later attaches are ignored; selection after the first page is reported only by
        // onScrollStateChanged.
        if (firstAttach) {
            firstAttach = false;
            if (pageListener != null) {
                pageListener.onPageSelected(getPosition(view), false);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        // At idle, the reported index is getPosition of snapHelper.findSnapView's view. The flag is true when that
        // index equals getItemCount() - 1.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            int j = getPosition(snapHelper.findSnapView(PreviewLayoutManager.this));
            if (pageListener != null) {
                // With 5 items, snapping to index 4 reports (4, true) and index 3 reports (3,
                // false).
                pageListener.onPageSelected(j, j == getItemCount() - 1);
            }
        }
        super.onScrollStateChanged(state);
    }
}
