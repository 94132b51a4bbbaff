/*
 * Tests of the Me tab's drafts tab against the ServerTest fixture. draft() writes a draft folder
 * under storage path 8: a data.txt JSON naming template 101 under storage path 5, a real JPEG
 * photo, and a one-byte tempA.mp4 whose modified time gives the draft's age. Each test starts
 * MainActivity, calls openDrafts, which taps the Me tab, selects its third tab and lays the grid
 * out at 1080 x 1920 so its children exist, and then taps, deletes or breaks a template. The tests
 * check the editor state in AppConfig, the files on disk, the dialogs and the toast. laterRun
 * first clears static state that earlier tests leave behind, because statics outlive a test.
 */
package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.activity.MergeActivity;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.lottie.LMergeActivity;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Me tab's drafts, newest first; a tap restores the editor; delete asks first. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest extends ServerTest {

    @Before
    public void laterRun() {
        AppPreferences.getInstance().setClickCreateNowStatus(true);
        AppPreferences.getInstance().setOpenNumPay(0);
        // currentDialog is static, and a dialog of an earlier test's activity would otherwise be
        // read by the delete test.
        app.dialog.CommonDialogs.currentDialog = null;
        // No account from an earlier test's server.
        AppPreferences.getInstance().setAppUid("");
        AppPreferences.getInstance().setAppToken("");
        AppConfig.userId = "";
        AppConfig.userToken = "";
    }

    /** A saved draft of the clip template 101 as the editor's save leaves it: data.txt, a photo, tempA.mp4. */
    private static File draft(String name, String text, long savedAt) throws Exception {
        // The name is appended directly to the storage path, so each draft in a test needs its own
        // name.
        File dir = new File(FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 8) + name);
        dir.mkdirs();
        File photo = new File(dir, "photo.jpeg");
        // A real 64 x 64 JPEG at quality 90 gives the draft a decodable photo.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        JSONObject select = new JSONObject();
        // Slot "0" holds a SourceBean as a Gson JSON string nested inside the JSON object. Its
        // path is what the first test expects back as the initial path.
        select.put("0", new Gson().toJson(new SourceBean(photo.getPath(), photo.getPath(), Uri.parse(""), 0)));
        JSONObject root = new JSONObject();
        // The template folder is not written here. The first test expects it to be fetched, and
        // the third puts an unreadable zip beside it.
        root.put("template", FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 5) + "SLIDE3-v1/");
        root.put("templateId", "101");
        root.put("templateName", name);
        root.put("draftVersion", 1);
        root.put("selectPath", select);
        root.put("cropPath", new JSONObject());
        root.put("setText", new JSONObject().put("0", text));
        Files.write(new File(dir, "data.txt").toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        File video = new File(dir, "tempA.mp4");
        Files.write(video.toPath(), new byte[]{0});
        // Only the video's modified time orders the drafts. In the first test, the older one is 60
        // s behind.
        video.setLastModified(savedAt);
        return dir;
    }

    /**
     * This is public and static so other tests can reach the drafts grid the same way.
     */
    public static RecyclerView openDrafts(FragmentActivity main) throws Exception {
        AppHost.tap(main.findViewById(R.id.main_tab_me));
        AppHost.run(500);
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.mine_tab);
        tabs.getTabAt(2).select();
        AppHost.run(1000);
        RecyclerView grid = main.findViewById(R.id.mine_drafts_grid);
        // Without an explicit measure and layout, the grid has no children for names() or
        // getChildAt.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /**
     * Only laid-out children are read, in child order, which is the order on screen.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_drafts_grid_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void draftsAreListedNewestFirstAndATapRestoresTheEditorAfterDownloadingItsTemplate() throws Exception {
        long now = System.currentTimeMillis();
        draft("Older draft", "old words", now - 60_000);
        File newer = draft("Newer draft", "new words", now);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openDrafts(main);
        // The draft saved later comes first.
        assertEquals(List.of("Newer draft", "Older draft"), names(grid));

        // Child 0 is the newest draft.
        grid.getChildAt(0).findViewById(R.id.item_drafts_grid_img).performClick();
        // The long wait covers fetching the template before the editor starts.
        Activity editor = AppHost.follow(main, 20000);
        // Which editor opens is parseConfigJson's pick, and its version key is one of the code's
        // hidden strings (blank), so both editors are accepted here.
        assertTrue(editor instanceof MergeActivity || editor instanceof LMergeActivity);
        assertEquals("101", AppConfig.templateId);
        // The restored source is the photo recorded in the draft's selectPath.
        assertEquals(newer.getPath() + "/photo.jpeg", AppConfig.sourceBeans.get(0).getInitialPath());
        // The template's config exists on disk after the fetch.
        assertTrue(new File(AppConfig.templateDir, "config.v1.json").isFile());
    }

    @Test
    public void deleteAsksFirstAndTheButtonLabelledDeleteDeletes() throws Exception {
        File kept = draft("Kept draft", "a", System.currentTimeMillis() - 1000);
        File gone = draft("Gone draft", "b", System.currentTimeMillis());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openDrafts(main);

        View item = grid.getChildAt(0);
        // A start-up dialog is dismissed first, so after the delete tap currentDialog is the
        // confirmation.
        if (app.dialog.CommonDialogs.currentDialog != null) {
            app.dialog.CommonDialogs.currentDialog.dismiss(); // a start-up message left by the app's start
        }
        item.findViewById(R.id.item_drafts_grid_more).performClick();
        item.findViewById(R.id.item_drafts_grid_delete).performClick();
        Dialog dialog = app.dialog.CommonDialogs.currentDialog;
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        assertEquals(main.getString(R.string.delete_title), ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The roles are found by label, not by id: whichever of the two buttons reads "Delete"
        // deletes, and the other must read "Cancel".
        TextView delete = cancel.getText().toString().equals("Delete") ? cancel : ok;
        TextView other = delete == cancel ? ok : cancel;
        assertEquals("Cancel", other.getText().toString());

        // Cancel leaves the newest draft's folder on disk.
        other.performClick();
        assertTrue(gone.exists());
        AppHost.run(300);
        // Child 0 is fetched again after the looper has run, in case the grid rebound it.
        item = grid.getChildAt(0);
        item.findViewById(R.id.item_drafts_grid_more).performClick();
        item.findViewById(R.id.item_drafts_grid_delete).performClick();
        // A new dialog is shown, so its delete button is found by the id the first dialog's delete
        // button had.
        delete = app.dialog.CommonDialogs.currentDialog.findViewById(delete.getId());
        delete.performClick();
        assertFalse(gone.exists());
        // Only the chosen draft is removed. The older one stays.
        assertTrue(kept.exists());
    }

    @Test
    public void aDraftWhoseTemplateCannotBeUnpackedOpensNoEditor() throws Exception {
        draft("Broken template", "a", System.currentTimeMillis());
        // The file is not a zip. It sits at the template folder's path plus ".zip", under storage
        // path 5.
        Files.write(new File(FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 5) + "SLIDE3-v1.zip").toPath(),
                "not a zip".getBytes(StandardCharsets.UTF_8));
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openDrafts(main);

        grid.getChildAt(0).findViewById(R.id.item_drafts_grid_img).performClick();
        // follow returns null when no activity starts within the 4000 ms.
        assertEquals(null, AppHost.follow(main, 4000));
        assertEquals(main.getString(R.string.network_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDraftWhoseTemplateTheServerRefusesEndsItsLoading() throws Exception {
        draft("Refused template", "a", System.currentTimeMillis());
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openDrafts(main);
        // An account the server no longer knows: it answers the template request with its special code.
        AppConfig.userId = "wiped";
        AppConfig.userToken = "wiped";

        grid.getChildAt(0).findViewById(R.id.item_drafts_grid_img).performClick();
        // Right after the tap, the latest dialog is the loading dialog, and it must be showing.
        Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals(null, AppHost.follow(main, 4000));
        // The refused request must still close the loading dialog.
        assertFalse(loading.isShowing());
        assertEquals(main.getString(R.string.network_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
