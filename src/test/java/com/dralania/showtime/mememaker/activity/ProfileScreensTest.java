/*
 * Exercises the profile screens against the test server held in the inherited server field. It
 * covers renaming, the 30-character cap, the emoji refusal, clearing the name, and choosing,
 * cropping and uploading an avatar. guestAccount registers a fresh account before each test and
 * resets the shared static AppConfig fields. The tests then drive activities with AppHost: follow
 * launches whatever the current screen started, tap sends a touch down and up, and run advances
 * the main looper in real time so network replies can land. Results are read back from the
 * server's account record through MineLoginTest.serverAccount and from AppConfig.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.view.ClipViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;

import app.config.AppConfig;
import app.cover.ui.MineLoginTest;
import app.dialog.ProfileDialog;

/** The profile screens: the name (SetName) and the avatar (ImgFiles -> SetPhoto), saved on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreensTest extends ServerTest {

    @Before
    public void guestAccount() throws Exception {
        // Emptying the id first lets the loop below notice when register's asynchronous answer has
        // filled in the new one.
        AppConfig.userId = "";
        ApiClient.register();
        // At most 100 polls 20 ms apart, about two seconds; if no id arrives the loop simply ends
        // and the test runs on with an empty id.
        for (int i = 0; i < 100 && AppConfig.userId.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // A fixed guest name and an empty avatar give every test the same starting profile,
        // whatever the previous test saved.
        AppConfig.userName = "Guest";
        AppConfig.userAvatar = "";
    }

    @Test
    public void aNewNameIsCountedSavedOnTheServerAndShown() throws Exception {
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        ActivityController<SetDataActivity> data = Robolectric.buildActivity(SetDataActivity.class).setup();
        data.get().findViewById(R.id.name_btn).performClick();
        // follow waits up to 3 seconds for the intent the click started and launches it; a null
        // here would fail the class check that follows.
        Activity name = AppHost.follow(data.get(), 3000);
        assertEquals(SetNameActivity.class, name.getClass());

        ((EditText) name.findViewById(R.id.setname_text)).setText("Mia Rose");
        // The counter is length over the cap: the eight-character name gives "8/30".
        assertEquals("8/30", ((TextView) name.findViewById(R.id.setname_content)).getText().toString());
        AppHost.tap(name.findViewById(R.id.setname_done));
        // One second of looper time lets the save request reach the server and its reply close the
        // name screen.
        AppHost.run(1000);

        assertTrue(name.isFinishing());
        assertEquals("Mia Rose", MineLoginTest.serverAccount().getString("nickname"));
        // Walking the profile screen through pause, stop, restart, start and resume, as on
        // returning from the name screen, is where the new name is expected to appear.
        data.pause().stop().restart().start().resume();
        assertEquals("Mia Rose", ((TextView) data.get().findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void aNameGivenToAnAccountWithoutOneIsShown() throws Exception {
        // A Google account with no display name: the profile shows no name.
        AppConfig.userName = null;
        ActivityController<SetDataActivity> data = Robolectric.buildActivity(SetDataActivity.class).setup();
        // Clicking the name text instead of name_btn checks that this view opens the name editor
        // as well.
        data.get().findViewById(R.id.name_text).performClick();
        Activity name = AppHost.follow(data.get(), 3000);
        ((EditText) name.findViewById(R.id.setname_text)).setText("Mia Rose");
        AppHost.tap(name.findViewById(R.id.setname_done));
        AppHost.run(1000);

        data.pause().stop().restart().start().resume();
        assertEquals("Mia Rose", ((TextView) data.get().findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void nameRulesCapAtThirtyAndRefuseEmoji() throws Exception {
        // A stored name over 30 characters keeps its first 30 (it was cut to 29), in both editors.
        String longName = "abcdefghijklmnopqrstuvwxyz0123456789";
        // The 36-character string is longer than the cap, so both editors must cut it.
        AppConfig.userName = longName;
        Activity name = Robolectric.buildActivity(SetNameActivity.class).setup().get();
        EditText text = name.findViewById(R.id.setname_text);
        // substring(0, 30) keeps the 26 letters and the digits 0 to 3.
        assertEquals(longName.substring(0, 30), text.getText().toString());
        // ProfileDialog is a second editor; its setName is checked for the same cut.
        ProfileDialog profile = new ProfileDialog(name);
        profile.setName(longName);
        assertEquals(longName.substring(0, 30), ((EditText) profile.findViewById(R.id.profile_name)).getText().toString());

        // Typing more than 30 stops at 30.
        text.setText(longName + "xyz");
        // 39 characters are typed, and the counter stops at "30/30" because input ends at the cap.
        assertEquals("30/30", ((TextView) name.findViewById(R.id.setname_content)).getText().toString());

        // An emoji is refused with the app's message and nothing reaches the server.
        text.setText("Mia \uD83D\uDE00");
        // The text holds one surrogate pair, a single emoji, which Done must refuse.
        AppHost.tap(name.findViewById(R.id.setname_done));
        AppHost.run(500);
        assertEquals(name.getString(R.string.toast_emoji_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        // The server nickname is still the guest name, so it does not contain the typed text and
        // no update was sent.
        assertFalse(MineLoginTest.serverAccount().getString("nickname").contains("Mia"));
    }

    @Test
    public void anEmptyNameIsSentAndTheServersNameIsShown() throws Exception {
        // Clearing the name enables Done; the server keeps its name and the app takes that one.
        String before = MineLoginTest.serverAccount().getString("nickname");
        Activity name = Robolectric.buildActivity(SetNameActivity.class).setup().get();
        // The clear button empties the field, so the counter drops to 0/30.
        name.findViewById(R.id.setname_clear).performClick();
        assertEquals("0/30", ((TextView) name.findViewById(R.id.setname_content)).getText().toString());
        AppHost.tap(name.findViewById(R.id.setname_done));
        AppHost.run(1000);

        assertTrue(name.isFinishing());
        // Both the server and AppConfig keep the name read before the test, showing the empty name
        // changed nothing.
        assertEquals(before, MineLoginTest.serverAccount().getString("nickname"));
        assertEquals(before, AppConfig.userName);
    }

    @Test
    public void aPickedPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        // A media-store photo, picked before any template was used (no work folder yet).
        ArrayList<MediaBean> all = new ArrayList<>();
        all.add(ClipTemplateTest.media(true));
        // Only this photo is listed, under the album name the app uses for all media, so the first
        // grid cell is that photo.
        AppConfig.mediaByAlbum.clear();
        AppConfig.mediaByAlbum.put(RuntimeEnvironment.getApplication().getString(R.string.allStr), all);
        // Storage permissions are granted up front so the picker does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<SetDataActivity> profile = Robolectric.buildActivity(SetDataActivity.class).setup();
        Activity data = profile.get();
        data.findViewById(R.id.avatar_btn).performClick();
        Activity files = AppHost.follow(data, 3000);
        assertEquals(ImgFilesActivity.class, files.getClass());
        AppHost.run(500);
        RecyclerView grid = files.findViewById(R.id.imgfiles_grid);
        // Robolectric creates no RecyclerView children until the grid is measured and laid out; a
        // 1080x1920 layout gives the child at index 0 that is clicked next.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick();
        AppHost.tap(files.findViewById(R.id.imgfiles_import));
        Activity crop = AppHost.follow(files, 3000);
        assertEquals(SetPhotoActivity.class, crop.getClass());
        AppHost.run(500);
        AppHost.tap(crop.findViewById(R.id.setphoto_done));
        // 1.5 seconds covers the crop, the upload and the profile update.
        AppHost.run(1500);

        assertTrue(crop.isFinishing());
        // The message argument prints the actual avatar value on failure; it must lie under the
        // server's /files/ path.
        assertTrue(AppConfig.userAvatar, AppConfig.userAvatar.startsWith(server.url() + "/files/"));
        assertEquals(AppConfig.userAvatar, MineLoginTest.serverAccount().getString("portrait"));
        // Back on the profile screen, the default icon gives way to the new avatar.
        profile.pause().stop().restart().start().resume();
        Drawable avatar = ((ImageView) data.findViewById(R.id.setdata_avatar)).getDrawable();
        // Passes when the view has no drawable, or one not created from the default avatar_icon
        // resource.
        assertTrue(avatar == null || shadowOf(avatar).getCreatedFromResId() != R.mipmap.avatar_icon);
    }

    @Test
    public void aRefusedOrFailedAvatarUploadLeavesTheAvatarAsItWas() throws Exception {
        // The crop screen is started directly with the file path and its URI as extras, skipping
        // the picker.
        File photo = photo("refused.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class)
                .putExtra("avatar", photo.getPath()).putExtra("uri", Uri.fromFile(photo).toString());
        Activity crop = Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
        AppHost.run(500);
        // Cleared after setup, so any new value could only come from the taps below.
        AppConfig.userAvatar = "";

        // The server refuses an account it doesn't know (code 10211): the app offers to start over.
        AppConfig.userId = "999999";
        AppHost.tap(crop.findViewById(R.id.setphoto_done));
        AppHost.run(1000);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // The dialog's title view must show the repeat_title string.
        assertEquals(crop.getString(R.string.repeat_title), ((TextView) refused.findViewById(R.id.title)).getText().toString());
        assertFalse(crop.isFinishing());
        assertEquals("", AppConfig.userAvatar);
        refused.dismiss();

        // No server answers: the app says the profile could not be updated and stays on the crop.
        int closed;
        // Port 0 binds any free port; closing the socket straight away leaves a port with nothing
        // listening, so the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppConfig.apiHost = "http://127.0.0.1:" + closed;
        try {
            AppHost.tap(crop.findViewById(R.id.setphoto_done));
            AppHost.run(1000);
        } finally {
            // Restored in finally so later tests reach the real test server even if a step above
            // throws.
            AppConfig.apiHost = server.url();
        }
        assertEquals(crop.getString(R.string.profile_update_fail), ShadowToast.getTextOfLatestToast());
        // getLatestDialog still returns the refused dialog dismissed earlier; it must no longer be
        // showing, so no new dialog replaced it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(crop.isFinishing());
        assertEquals("", AppConfig.userAvatar);
    }

    @Test
    public void aLocalPhotoDecodedInTheBackgroundIsShown() throws Exception {
        // The "bool" false path hands the local file to the decoder (it went to a URL loader).
        File photo = photo("local.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPhotoActivity.class)
                .putExtra("avatar", photo.getPath()).putExtra("uri", Uri.fromFile(photo).toString()).putExtra("bool", false);
        Activity crop = Robolectric.buildActivity(SetPhotoActivity.class, intent).setup().get();
        // 800 ms gives the background decode time to finish and post its result to the main
        // looper.
        AppHost.run(800);
        // The crop view must return a non-null clip once the decoded image is in place.
        assertNotNull(((ClipViewLayout) crop.findViewById(R.id.setphoto_img)).clip());
    }

    private static File photo(String name) throws Exception {
        // A 400x300 image filled with one colour and written as PNG, where the quality argument of
        // 100 has no effect because the format is lossless.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        // Each test passes its own file name, so the files in the cache folder do not collide.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
