/*
 * Adds spacing only at the two ends of a RecyclerView list: the first item gets it on its left,
 * the item at itemCount - 1 gets it on its right, and all others get none.
 */
package com.dralania.showtime.mememaker.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoThumbSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int itemCount;

    public VideoThumbSpacingDecoration(int spacing, int itemCount) {
        LogUtils.logDebug("TAG", "VideoThumbSpacingItemDecoration: " + spacing + " - " + itemCount);
        this.spacing = spacing;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);

        // With itemCount 5 and spacing 16, position 0 gets left 16, position 4 gets right 16 and
        // positions 1 to 3 get nothing; with itemCount 1 the only item gets left spacing alone.
        if (itemPosition == 0) {
            outRect.left = spacing;
            outRect.right = 0;
        } else if (itemPosition == itemCount - 1) {
            outRect.left = 0;
            outRect.right = spacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
