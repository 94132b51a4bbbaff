package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.activity.SplashActivity;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Home tab's label tabs, template grid, banners and new-item dots. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends ServerTest {

    @Before
    public void laterRun() {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
    }

    /** No account of another test's server: the app and its preferences hold none (statics outlive tests). */
    public static void noEarlierAccount() {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppPreferences.getInstance().setAppUid("");
        AppPreferences.getInstance().setAppToken("");
        AppConfig.userId = "";
        AppConfig.userToken = "";
    }

    static FragmentActivity openMain() throws Exception {
        noEarlierAccount();
        Activity main = AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
        assertEquals(MainActivity.class, main.getClass());
        return (FragmentActivity) main;
    }

    /** The intent of the next activity the app starts within the time, or null. */
    static Intent started(Activity from, long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            AppHost.run(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    static int dot(TabLayout tabs, int tab) {
        return tabs.getTabAt(tab).getCustomView().findViewById(R.id.tab_status).getVisibility();
    }

    /** The template grid of the Home tab for this label. */
    public static RecyclerView grid(FragmentActivity main, int label) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : home.getChildFragmentManager().getFragments()) {
                if (tab instanceof HomeTabFragment && String.valueOf(label).equals(tab.getArguments().getString("TAB_ID"))) {
                    return tab.getView().findViewById(R.id.frag_recycle);
                }
            }
        }
        return null;
    }

    /** The grid's row at this position, scrolled to as the user would. */
    public static View row(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The grid's rows as the user scrolls through them: template names, "ad" for an ad row. */
    public static List<String> rows(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = row(grid, i);
            names.add(row.findViewById(R.id.item_ads_view).getVisibility() == View.VISIBLE ? "ad"
                    : ((TextView) row.findViewById(R.id.home_item_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void labelTabsFromTheServerCachedWithTheGridNewItemDotsAndBanners() throws Exception {
        FragmentActivity main = openMain();
        AppHost.run(2000);
        TabLayout tabs = main.findViewById(R.id.home_tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("MY", "Hot", "Funny", "Love"), names);
        assertTrue(new File(main.getExternalFilesDir(null), "data/labels.json").length() > 0);

        // "Hot" is selected: its grid shows its first ten templates, the feed's ad at its first seat
        // (the ad config's fifth); the other tabs with new templates keep their dots until shown.
        assertEquals(1, tabs.getSelectedTabPosition());
        // Templates' loading dot sits at its tab's top corner.
        View loading = main.findViewById(R.id.main_temp_red);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(main.findViewById(R.id.main_tab).getTop(), loading.getTop());
        assertEquals(View.VISIBLE, dot(tabs, 2));
        // Each tab wraps its label (Funny's dot at its corner): all four start within the strip.
        assertTrue(tabs.getTabAt(3).view.getLeft() < tabs.getWidth());
        RecyclerView hot = grid(main, 1);
        assertEquals(Arrays.asList("Three Slides", "Swinging Frame", "Colour Me", "Rewarded Frame", "ad", "Pro Frame",
                "Pro or Ad Frame", "Next Version Frame", "Face Cut", "Face and Hair", "Portrait Cut"), rows(hot));
        // Colour Me's NEW badge keeps its badge size (32 x 16 dp on this mdpi screen), not the row's width.
        View badge = row(hot, 2).findViewById(R.id.home_item_sign);
        assertEquals(Arrays.asList(View.VISIBLE, 32, 16), Arrays.asList(badge.getVisibility(), badge.getWidth(), badge.getHeight()));
        // Its new templates seen, its dot is gone; Funny's goes once its grid is shown.
        assertEquals(View.GONE, dot(tabs, 1));
        tabs.getTabAt(2).select();
        AppHost.run(1500);
        rows(grid(main, 2));
        assertEquals(View.GONE, dot(tabs, 2));

        // Pulled up at its end, Hot's grid shows the rest (the server's next page is empty).
        tabs.getTabAt(1).select();
        ((com.scwang.smart.refresh.layout.api.RefreshLayout) ((View) hot.getParent())).autoLoadMore();
        AppHost.run(3000);
        List<String> all = rows(hot);
        assertEquals(Arrays.asList("Face Colour", "Dynamic Face"), all.subList(all.size() - 2, all.size()));

        // The banners: the carousel moves on by itself, sliding over its fixed 800 ms (the pager's own
        // scroller takes about 200 ms) as the screen is drawn.
        ViewPager banners = main.findViewById(R.id.home_shuffle);
        int shown = banners.getCurrentItem();
        for (int i = 0; i < 150 && banners.getCurrentItem() == shown; i++) {
            frames(main, 1);
        }
        int sliding = 0;
        for (int i = 0; i < 20; i++) {
            frames(main, 1);
            sliding += banners.getScrollX() % banners.getWidth() != 0 ? 1 : 0;
        }
        assertTrue("frames between pages: " + sliding, sliding > 5);

        // One banner opens a template's preview, one a label's list.
        Set<String> opened = new HashSet<>();
        List<String> expected = Arrays.asList(".activity.NPreviewActivity", ".activity.WebActivity:2");
        // The carousel moves on by itself, so its pages are tapped over a few turns.
        for (int round = 0; round < 4 && !opened.containsAll(expected); round++) {
            for (int i = 0; i < banners.getChildCount(); i++) {
                banners.getChildAt(i).performClick();
                Intent next = started(main, 3000);
                opened.add(next.getComponent().getShortClassName() + (next.hasExtra("list_id") ? ":" + next.getIntExtra("list_id", 0) : ""));
                AppHost.run(1100);
            }
        }
        assertTrue(opened.toString(), opened.containsAll(expected));
    }

    /** Frames of 50 ms: the main looper runs, then the window is drawn (a drawn pager moves its pages on). */
    static void frames(Activity activity, int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The texts of the label page on screen, or null when the pager shows none. */
    static List<String> shownPage(FragmentActivity main) {
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return AppHost.texts(pager.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void laterLaunchesRebuildTheLabelTabsFromTheServerAndEachShowsItsGrid() throws Exception {
        openMain();
        AppHost.run(2000);
        // A later launch: the tabs from labels.json, then again from the server's labels.
        FragmentActivity main = openMain();
        AppHost.run(3000);
        TabLayout tabs = main.findViewById(R.id.home_tab);
        AppHost.tap(tabs.getTabAt(3).view);
        frames(main, 20);
        assertEquals(Arrays.asList("Swinging Frame", "0", "Use", "Colour Me", "0", "Use"), shownPage(main));

        // With no CDN answering, the tabs are built again from the server's title list.
        String cdn = AppConfig.cdnHost;
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConfig.cdnHost = "http://127.0.0.1:" + socket.getLocalPort();
        }
        try {
            main = openMain();
            AppHost.run(3000);
        } finally {
            AppConfig.cdnHost = cdn;
        }
        tabs = main.findViewById(R.id.home_tab);
        AppHost.tap(tabs.getTabAt(2).view);
        frames(main, 20);
        assertEquals(Arrays.asList("Three Slides", "0", "Use", "Colour Me", "0", "Use"), shownPage(main));
    }

    @Test
    public void offlineShowsTheRetryViewAndRetryLoadsTheLabelsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.run(500);
        View retry = main.findViewById(R.id.refresh);
        assertTrue(retry.isShown());
        assertEquals(View.GONE, main.findViewById(R.id.home_banner).getVisibility());
        TabLayout tabs = main.findViewById(R.id.home_tab);
        assertEquals(0, tabs.getTabCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.tap(retry);
        AppHost.run(1500);
        assertEquals(4, tabs.getTabCount());
    }
}
