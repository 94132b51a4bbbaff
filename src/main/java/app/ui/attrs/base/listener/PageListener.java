package app.ui.attrs.base.listener;

/**
 * Page events of a snapping vertical pager (PreviewLayoutManager).
 */
public interface PageListener {
    /**
     * A page settled; isBottom is true for the last page.
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * A page left the screen; isNext is true when the list moved forward.
     */
    void onPageRelease(boolean isNext, int position);
}
