/*
 * Lays out adapter-made item views in one horizontal row and scrolls it so the chosen item sits at
 * the screen's centre. setAdapter sizes the width array and inflates the items, and the first
 * onLayout places them so the default selected item is centred and records their widths. A
 * horizontal drag past the touch slop, or a tap on an item, calls selectItem, which starts a
 * Scroller animation driven by computeScroll, tells the adapter which items lost and gained
 * selection, and reports the change and, after a fixed delay, the scroll end to the
 * SelectListener. setAdapter and setDefaultSelectedIndex take effect only before the first layout.
 */
package com.dralania.showtime.mememaker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.util.ThreadUtils;

public class HorizontalScrollPickView extends LinearLayout {

    private ItemAdapter adapter;
    private Scroller scroller;
    private int touchSlop;

    /** 选项布局的宽度信息*/
    private Integer[] itemWidths;

    /** 当前选项 */
    private int selectedIndex = 0;

    /** 起始位置 */
    private int downX, downY;
    /**
     * Index selected before the latest change, passed as fromIndex to the listeners.
     */
    private int lastIndex;

    /** 滚动动画持续的时间 */
    private int scrollDuration = 320;

    /**
     * Pointer followed during a drag, -1 when none; set on down and cleared on up or cancel.
     */
    private int activePointerId = -1;
    /**
     * Set by the first horizontal move beyond the slop and reset on each down, so one gesture
     * moves the selection by at most one item.
     */
    private boolean isDragging = false;
    private Context context;

    /** 点选监听器 */
    private SelectListener selectListener;
    /**
     * Half the display width, read in init; selectItem scrolls item centres onto this x.
     */
    private int screenCenter;

    public HorizontalScrollPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        scroller = new Scroller(context, new DecelerateInterpolator());
        setOrientation(HORIZONTAL);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        Point size = new Point();
        ((Activity)context).getWindowManager().getDefaultDisplay()
                .getSize(size);
        screenCenter = size.x / 2;

    }

    /** 用一个 boolean 判断有没有初始化布局结束 */
    boolean hasLayout = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Later layout passes return at once, so items keep their first positions; moving between
        // items is done only by scrolling the content.
        if (hasLayout) {
            return;
        }
        hasLayout = true;

        int marginScreenAndFirstItem = 0;

        int count = getChildCount();

        int selected = selectedIndex;

        // 求出有没有起始位置内的布局
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (i < selected) {
                marginScreenAndFirstItem += child.getMeasuredWidth();
            }
        }

        // 后续的选项按照顺序进行布局
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            itemWidths[i] = child.getMeasuredWidth();

            int left;
            if (i != 0) {
                // Each later item starts at the right edge of the one before, leaving no gaps.
                left = getChildAt(i - 1).getRight();
            } else {
                // 用于让选项从屏幕中间出现
                left = (this.getWidth() - getChildAt(selected).getMeasuredWidth()) / 2 - marginScreenAndFirstItem;
            }
            child.layout(left, child.getTop(), left + child.getMeasuredWidth(), child.getMeasuredHeight());
            notifyItemLaidOut(child);
        }

        View selectedItem = getChildAt(selected);
        // Only the adapter's onItemSelected is called for the initial item; the SelectListener
        // hears nothing here.
        notifySelected(selectedItem);
    }

    /** 添加选项的方法 */
    private void addItems() {
        if (adapter == null) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(context);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener selects its own item.
            final int position = i;

            View view = adapter.createView(i, this, inflater);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectItem(position);
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs, and the view takes exactly the spec
        // sizes whatever their mode.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void computeScroll() {
        // Each frame advances the Scroller and applies its position; invalidate keeps frames
        // coming until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // handleTouchEvent runs before normal dispatch; once it returns true, the event does not
        // reach children through super.
        return handleTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    private boolean handleTouchEvent(MotionEvent ev) {
        // Masking strips the pointer index bits from the action code.
        final int e = ev.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex;
        switch (e) {
            case MotionEvent.ACTION_DOWN:
                if (selectListener != null) {
                    selectListener.onStart();
                }
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                isDragging = false;
                // The down is dispatched to children here once. True is returned either way, so
                // the event stops.
                super.dispatchTouchEvent(ev);
                return true;

            case MotionEvent.ACTION_MOVE:
                pointerIndex = ev.findPointerIndex(activePointerId);
                // After up or cancel the id is -1, so later moves find no pointer and leave the
                // state unchanged.
                if (pointerIndex == -1) {
                    break;
                }

                int x = (int) ev.getX(pointerIndex);
                int y = (int) ev.getY(pointerIndex);

                // Measured from the down point, not the last move; a positive deltaX means the
                // finger moved left, which selects the next item.
                int deltaX = downX - x;
                int deltaY = downY - y;
                int distance = Math.abs(deltaX);
                int distanceY = Math.abs(deltaY);

                // Needs more horizontal than vertical travel and more than the slop. Example: slop
                // 8 and a move 20 left and 5 down give distance 20, so it drags and selects the
                // next item.
                if (!isDragging && distance > touchSlop
                        && distance > distanceY) {
                    isDragging = true;
                    ViewParent viewParent = this.getParent();
                    if (viewParent != null) {
                        // Keeps parent views from intercepting the rest of this gesture.
                        viewParent.requestDisallowInterceptTouchEvent(true);
                    }

                    if (deltaX > 0) {
                        selectNext();
                    } else {
                        selectPrevious();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
            default:
                break;
        }

        // False until a drag starts, so taps and small moves still reach the children and their
        // click listeners.
        return isDragging;
    }

    /** 切换参数和选项 */
    private void selectPrevious() {
        selectItem(selectedIndex - 1);
    }

    private void selectNext() {
        selectItem(selectedIndex + 1);
    }

    /** 切换到指定的位置选项 */
    private void selectItem(int index) {

        if (adapter == null) {
            return;
        }

        // Out-of-range indexes are ignored, so dragging past either end does nothing.
        if (index < 0 || index >= adapter.getCount()) {
            return;
        }

        if (index == selectedIndex) {
            return;
        }

        // 将当前位置作为上一个的位置
        lastIndex = selectedIndex;

        // 根据现在的 x 坐标减去屏幕中心坐标
        View view = getChildAt(index);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Scroll needed to put the item's centre on screenCenter. Example: an item at screen x
        // 700, 120 wide, with screenCenter 540 gives 700 + 60 - 540 = 220, so the content scrolls
        // 220 to the left.
        int offset = Math.round(location[0] + itemWidths[index] / 2.0f - screenCenter);
        scroller.startScroll(getScrollX(), 0, offset, 0, scrollDuration);

        // Fires after a fixed delay of 320, the same number as the scrollDuration default,
        // independent of the Scroller's own progress.
        ThreadUtils.runDelayed(() -> notifyScrollFinished(), 320);

        // Listeners are notified before selectedIndex changes, but both indexes are passed to
        // them.
        notifySelectChanged(lastIndex, index);
        selectedIndex = index;
        invalidate();
    }

    /**
     * adapter that supplies the item views
     */
    public abstract static class ItemAdapter {
        public abstract int getCount();
        public abstract View createView(int position, ViewGroup parent, LayoutInflater inflater);
        public abstract void onItemLaidOut(View itemView);
        public abstract void onItemDeselected(View itemView);
        public abstract void onItemSelected(View itemView);
    }

    /**
     * set the adapter
     * @param adapter
     */
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        if (adapter == null) {
            return;
        }
        // One slot per adapter item; onLayout writes one width per child into it.
        itemWidths = new Integer[adapter.getCount()];
        addItems();
    }

    // 以下的 方法 用于对 Item 是否布局、是否选中以及变化时进行调用
    private void notifyItemLaidOut(View itemView) {
        if (adapter != null && itemView != null) {
            adapter.onItemLaidOut(itemView);
        }
    }

    private void notifySelected(View itemView) {
        if (adapter != null && itemView != null) {
            adapter.onItemSelected(itemView);
        }
    }

    private void notifySelectChanged(final int lastIndex, int selectedIndex) {
        if (adapter == null) {
            return;
        }

        // getChildAt returns null for an index out of range, so a missing view only skips that
        // adapter call.
        View lastItemView = getChildAt(lastIndex);
        if (lastItemView != null) {
            adapter.onItemDeselected(lastItemView);
        }

        View selectedItemView = getChildAt(selectedIndex);
        if (selectedItemView != null) {
            adapter.onItemSelected(selectedItemView);
        }

        if (selectListener != null) {
            selectListener.onSelectChanged(lastIndex, selectedIndex);
        }
    }

    private void notifyScrollFinished() {
        if (selectListener != null) {
            selectListener.onScrollFinished();
        }
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface SelectListener {

        /**
         * 切换时触发
         */
        void onScrollFinished();

        /**
         * 切换时触发
         * @param fromIndex
         * @param toIndex
         */
        void onSelectChanged(int fromIndex, int toIndex);

        /**
         * 每次按下时触发
         */
        void onStart();

    }

    public void setDefaultSelectedIndex(int i) {
        // Only stored; it decides which item is centred and first reported only if set before the
        // first onLayout.
        selectedIndex = i;
    }

}
