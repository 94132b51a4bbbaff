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

/** J4: the Home tab's label tabs, template grid, banners and new-item dots. */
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
        AppConfig.outputPath = "";
        AppConfig.cachePath = "";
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

        // "Hot" is selected: its grid shows the three templates; two are new (dot on the tab and on Templates).
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("Three Slides", "Swinging Frame", "Colour Me")));
        assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_status).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_temp_red).getVisibility());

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
        assertEquals(View.VISIBLE, retry.getVisibility());
        TabLayout tabs = main.findViewById(R.id.home_tab);
        assertEquals(0, tabs.getTabCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.tap(retry);
        AppHost.run(1500);
        assertEquals(4, tabs.getTabCount());
    }
}
