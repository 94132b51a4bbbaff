/*
 * Robolectric tests against the ServerTest fixture. Two tests open the main screen through
 * HomeFeedTest.openMain, tap the category tab, wait with AppHost.run and read the visible texts
 * with AppHost.texts. The label test then follows the started activity with AppHost.follow and
 * checks its intent extras and list. The offline test stops the inherited server and starts a new
 * one in a finally block. The link test builds WebActivity directly with an intent and reads the
 * URL its WebView loaded from the shadow.
 */
package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.WebActivity;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Category (label groups; a label opens its list) and WebActivity (a label's list, a link). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends ServerTest {

    /** The first view under root that shows the text. */
    private static View withText(View root, String text) {
        // The match is on the whole text, case-sensitive.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first, over children in index order, and returns the first match or
        // null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLabelOfAGroupOpensItsTemplateListInWebActivity() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        FragmentActivity main = HomeFeedTest.openMain();
        AppHost.tap(main.findViewById(R.id.main_tab_cate));
        AppHost.run(1500);
        // The texts include both the group titles and the labels inside them.
        assertTrue(AppHost.texts(main).containsAll(Arrays.asList("Trending", "Moods", "Hot", "Funny", "Love")));

        // The label's text and its image share a parent, so the click goes to that row's image. If
        // "Funny" is not found, withText returns null and this line throws.
        View funny = (View) withText(main.findViewById(R.id.labels_list), "Funny").getParent();
        funny.findViewById(R.id.label_img).performClick();
        // This waits up to 3000 ms for the next started activity.
        Activity list = AppHost.follow(main, 3000);
        assertEquals(WebActivity.class, list.getClass());
        // The label's id and name travel as intent extras.
        assertEquals(2, list.getIntent().getIntExtra("list_id", 0));
        assertEquals("Funny", list.getIntent().getStringExtra("list_name"));

        AppHost.run(1500);
        // The visible texts are the failure message, so a failing run shows what the list held.
        assertTrue(AppHost.texts(list).toString(), AppHost.texts(list).containsAll(Arrays.asList("Three Slides", "Colour Me")));
        // A template that is not in Funny's list stays out, so the list is that label's alone.
        assertTrue(!AppHost.texts(list).contains("Swinging Frame"));
        // The loading placeholder is gone and the link's back button is not shown.
        assertNull(list.findViewById(R.id.web_content_false));
        assertFalse(list.findViewById(R.id.web_back).isShown());
    }

    @Test
    public void aServerOutOfReachIsReportedOnTheCategoryTab() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        FragmentActivity main = HomeFeedTest.openMain();
        // With the server stopped, the tab's request fails.
        server.stop();
        try {
            // After the reset, the latest toast can only come from this tap.
            ShadowToast.reset();
            AppHost.tap(main.findViewById(R.id.main_tab_cate));
            AppHost.run(1500);
            assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // A new server is started even when the assertion fails, so later tests in the class
            // still have one.
            server = AppHost.startServer();
        }
    }

    @Test
    public void aLinkOpensInTheInAppBrowser() throws Exception {
        // The link points at the test server, with a query string.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("inputLink", server.url() + "/share?cc=US");
        Activity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        WebView view = web.findViewById(R.id.web_web);
        assertEquals(View.VISIBLE, web.findViewById(R.id.web_view).getVisibility());
        // The WebView loaded the link as given, query included.
        assertEquals(server.url() + "/share?cc=US", shadowOf(view).getLastLoadedUrl());
        // This lets the pending layout run before the height is read.
        AppHost.run(100);
        // The page fills the screen under the back button (Robolectric's WebView keeps a frame of 0).
        assertTrue(view.getMeasuredHeight() > 0);
    }
}
