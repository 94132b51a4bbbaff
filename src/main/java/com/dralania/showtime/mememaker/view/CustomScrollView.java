/*
 * Reports every scroll position change of a horizontal scroll view to one optional listener, right
 * after the base class has handled it, passing the new and old x and y offsets.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrolled(CustomScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private ScrollViewListener scrollViewListener = null;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(this, left, top, oldLeft, oldTop);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListener listener) {
        this.scrollViewListener = listener;
    }
}
