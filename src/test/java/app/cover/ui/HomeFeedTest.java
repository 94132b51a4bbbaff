package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

        // The banners: one opens a template's preview, one a label's list.
        ViewGroup banners = main.findViewById(R.id.home_shuffle);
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
