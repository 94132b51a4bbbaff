/*
 * Supplies the pages of a ViewPager guide. Each page is a RelativeLayout inflated from one of four
 * layouts, added to the container in instantiateItem and removed in destroyItem. The inflated view
 * itself is the key object for its page, which is why isViewFromObject compares by identity.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dralania.showtime.mememaker.R;

public class GuideAdapter extends PagerAdapter {

    private Context context;
    private int pageCount = 4;

    public GuideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RelativeLayout view = null;
        // Wraps the position into 0..3, so position 5 maps to page 1. The switch shows
        // guide_view_2, 3 and 4 first and guide_view_1 last.
        position = position % pageCount;

        switch (position) {
            case 0:
                view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.guide_view_2, container, false);
                break;

            case 1:
                view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.guide_view_3, container, false);
                break;

            case 2:
                view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.guide_view_4, container, false);
                break;
            case 3:
                view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.guide_view_1, container, false);
                break;
            default:
                break;
        }
        container.addView(view);
        return view;
    }

    /**
     * Returns the same fixed count of 4 that getCount reports.
     */
    public int getPageCount() {
        return pageCount;
    }
}
