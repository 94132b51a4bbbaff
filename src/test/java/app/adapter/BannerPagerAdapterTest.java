package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.dralania.showtime.mememaker.bean.ShuffleBean;
import com.dralania.showtime.mememaker.view.RotationViewPage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The home banner carousel as HomeFragment drives it: adapter on its RotationViewPage, started at
 * real count x 100, moved one page on by the 5 s scroller; a tap on the shown page reports that
 * page's banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BannerPagerAdapterTest {

    private RotationViewPage pager;
    private BannerPagerAdapter adapter;
    private final List<String> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new RotationViewPage(activity, null);
        activity.setContentView(pager);
        adapter = new BannerPagerAdapter(activity);
        adapter.setOnBannerClickListener(banner -> clicked.add(banner.getName()));
    }

    private static List<ShuffleBean> banners(String... names) {
        List<ShuffleBean> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Gson().fromJson("{\"name\":\"" + name + "\",\"image\":\"\"}", ShuffleBean.class));
        }
        return list;
    }

    /** As HomeFragment.showBanners. */
    private void show(List<ShuffleBean> list) {
        adapter.setBanners(list);
        pager.setAdapter(adapter);
        pager.setCurrentItem(adapter.getRealCount() * 100);
        layout();
    }

    private void layout() {
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 100);
    }

    /** Taps the page the pager shows now (the child laid out where the pager has scrolled to). */
    private void tapShownPage() {
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        assertNotNull("no page at the current position", shown);
        shown.performClick();
    }

    @Test
    public void pagesRunOnEndlesslyInBothDirectionsAndATapReportsTheShownBanner() {
        show(banners("a", "b", "c"));
        assertEquals(300, pager.getCurrentItem());
        tapShownPage();

        // The auto scroller moves one page on, past the last banner back to the first.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            layout();
            tapShownPage();
        }
        // Going back from the start position shows the last banner.
        pager.setCurrentItem(299, false);
        layout();
        tapShownPage();

        assertEquals(Arrays.asList("a", "b", "c", "a", "c"), clicked);
    }

    @Test
    public void aSingleBannerIsOnePage() {
        show(banners("only"));
        assertEquals(1, adapter.getCount());
        assertEquals(0, pager.getCurrentItem());
        tapShownPage();
        assertEquals(Collections.singletonList("only"), clicked);
    }
}
