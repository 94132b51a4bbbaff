/*
 * Drives MainActivity in a ServerTest, registering a fresh guest in each test and seeding its data
 * through ApiClient before the screen opens. The first test uploads a post and reports a used
 * template, then checks both Me lists and opens the post in preview. It then deletes the post on
 * the server and sends the personal-update broadcast to reach the empty state. The second test
 * likes a template, checks the liked row and its badge size, and follows its Use button to
 * LFilesActivity. The call helper wraps each seeding request and fails unless the reply starts
 * like a JSON object.
 */
package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.activity.NPreviewActivity;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.lottie.LFilesActivity;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import app.config.AppConfig;

/** The Me tab's lists (my posts, templates used) and the MY tab's liked templates, from the server; a personal broadcast reloads them. */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest extends ServerTest {

    @Test
    public void postsAndUsedTemplatesComeFromTheServerAndAPostOpensInPreview() throws Exception {
        // Set before MainActivity is built, so the activity starts with this preference already
        // true.
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        // Clearing userId lets the loop below detect when register() has stored a new one. It
        // waits at most 500 × 20 ms = 10 s and falls through without failing if none arrives.
        AppConfig.userId = "";
        ApiClient.register();
        for (int i = 0; i < 500 && AppConfig.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // A 64-byte file of zeros in the cache directory serves as the uploaded video.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // Seeds the server with one post titled "Three Slides" and one used template ("102")
        // before MainActivity starts, so the first load can already include both.
        call(cb -> ApiClient.uploadWorks(video, null, "101", "Three Slides", cb));
        call(cb -> ApiClient.reportUsedFormwork("102", cb));

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.run(1000);
        AppHost.tap(main.findViewById(R.id.main_tab_me));
        AppHost.run(2000);
        // Re-runs the app 300 ms at a time until the post title is on screen or ten seconds pass.
        // The assertion below then prints every visible text if the title never appeared.
        for (long end = System.currentTimeMillis() + 10000; !AppHost.texts(main).contains("Three Slides") && System.currentTimeMillis() < end; ) {
            AppHost.run(300);
        }
        ViewGroup posts = main.findViewById(R.id.frag_post_recycle);
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Three Slides"));
        assertEquals(View.GONE, main.findViewById(R.id.frag_post_not).getVisibility());

        ViewGroup used = main.findViewById(R.id.frag_use_recycle);
        // measure(0, 0) is UNSPECIFIED in both directions. The explicit layout makes the
        // RecyclerView create its children, so getChildCount counts the one reported template.
        used.measure(0, 0);
        used.layout(0, 0, 1080, 1920);
        assertEquals(1, used.getChildCount());

        // AppHost.follow is given 3000 ms to return the activity this click started, which must be
        // NPreviewActivity with user_delete set to true.
        posts.getChildAt(0).findViewById(R.id.mine_item_img).performClick();
        Activity preview = AppHost.follow(main, 3000);
        assertEquals(NPreviewActivity.class, preview.getClass());
        assertTrue(preview.getIntent().getBooleanExtra("user_delete", false));

        // The post is deleted on the server; the personal broadcast reloads the list: it is empty.
        String id = String.valueOf(AppConfig.templateList.get(0).getUserId());
        call(cb -> ApiClient.deleteOpus(id, cb));
        main.sendBroadcast(new Intent(MyDataReceiver.personalUpdateAction));
        AppHost.run(2000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_post_not).getVisibility());
        // "Nothing here yet" as wide as its text, not cut to its icon's width.
        View empty = main.findViewById(R.id.mine_post_not_text);
        // The laid-out width is read first and then compared with an UNSPECIFIED measure. Equal
        // values mean the text was given its full natural width.
        int shown = empty.getWidth();
        empty.measure(0, 0);
        assertEquals(empty.getMeasuredWidth(), shown);
    }

    @Test
    public void likedTemplatesAreListedInTheMyTabAndUseStartsTheirFlow() throws Exception {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppConfig.userId = "";
        ApiClient.register();
        for (int i = 0; i < 500 && AppConfig.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Likes template "103" on the server. The storage permissions are granted before
        // MainActivity starts.
        call(cb -> ApiClient.submitLike(false, "103", 1, cb));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.run(2000);
        ViewGroup liked = main.findViewById(R.id.frag_like_recycle);
        liked.measure(0, 0);
        liked.layout(0, 0, 1080, 1920);
        assertEquals(1, liked.getChildCount());
        View badge = liked.getChildAt(0).findViewById(R.id.home_item_sign);
        // Visibility and size are compared as one list, so a failure shows all three values. The
        // badge must be visible at 32 by 16 pixels.
        assertEquals(Arrays.asList(View.VISIBLE, 32, 16), Arrays.asList(badge.getVisibility(), badge.getWidth(), badge.getHeight()));
        assertTrue(AppHost.texts(main).contains("Colour Me"));
        AppHost.tap(liked.getChildAt(0).findViewById(R.id.home_item_btn));
        Activity next = AppHost.follow(main, 8000);
        assertEquals(LFilesActivity.class, next.getClass());
    }

    /** Runs one of the app's server calls and waits for its success. */
    static String call(java.util.function.Consumer<ApiClient.ResultCallback> request) throws Exception {
        String reply = AppHost.call(request);
        // String.valueOf turns a null reply into "null" for the failure message. Any reply
        // starting with "{" counts as success.
        assertTrue(String.valueOf(reply), reply != null && reply.startsWith("{"));
        return reply;
    }
}
