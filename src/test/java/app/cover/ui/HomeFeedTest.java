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
import android.widget.TextView;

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
import androidx.recyclerview.widget.RecyclerView;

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
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_temp_red).getVisibility());
        assertEquals(View.VISIBLE, dot(tabs, 2));
        RecyclerView hot = grid(main, 1);
        assertEquals(Arrays.asList("Three Slides", "Swinging Frame", "Colour Me", "Rewarded Frame", "ad", "Pro Frame",
                "Pro or Ad Frame", "Next Version Frame", "Face Cut", "Face and Hair", "Portrait Cut"), rows(hot));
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
        assertEquals(View.VISIBLE, retry.getVisibility());
        TabLayout tabs = main.findViewById(R.id.home_tab);
        assertEquals(0, tabs.getTabCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        AppHost.tap(retry);
        AppHost.run(1500);
        assertEquals(4, tabs.getTabCount());
    }
}
