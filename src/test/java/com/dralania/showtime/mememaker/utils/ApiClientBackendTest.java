/*
 * Checks ApiClient's network calls against a ReplacementServer that starts on the Robolectric
 * application before each test and stops after it. Each call gets a Reply, which records which of
 * its three callbacks fired and with what body, and the test blocks on its latch. AppConfig's user
 * id and token are cleared first, so each test starts unregistered. The tests cover registration
 * and user info, paging of the template list, toggling a like, the special-code path for an
 * unknown account, and downloading and unpacking a template archive with its derived password.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.host.AppHost;

import net.lingala.zip4j.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

/** The client's own ApiClient calls against the replacement server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientBackendTest {

    private ReplacementServer server;

    /** Records which of the three callbacks ran, and with what. */
    private static final class Reply implements ApiClient.ResultCallback {
        /**
         * Released by the first callback of any kind. kind and body are volatile because the
         * callbacks may run on a different thread from the test that waits.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile String kind;
        private volatile String body;

        @Override
        public void onSuccess(String result) {
            finish("success", result);
        }

        @Override
        public void onSpecialCode(String response) {
            finish("special", response);
        }

        @Override
        public void onError(Exception e) {
            finish("error", String.valueOf(e));
        }

        private void finish(String kind, String body) {
            this.kind = kind;
            this.body = body;
            done.countDown();
        }

        /**
         * Waits up to 10 seconds and then asserts the callback kind, using the body as the failure
         * message so that a wrong path shows the server's reply. It then parses the body as a JSON
         * object.
         */
        JSONObject await(String expected) throws Exception {
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            assertEquals(body, expected, kind);
            return new JSONObject(body);
        }
    }

    @Before
    public void pointTheClientAtTheServer() throws Exception {
        server = AppHost.startServer(RuntimeEnvironment.getApplication());
        AppConfig.userId = "";
        AppConfig.userToken = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** ApiClient.register() as the guide's "Create now" runs it; waits until the account is saved. */
    private static String register() throws InterruptedException {
        ApiClient.register();
        long deadline = System.currentTimeMillis() + 10000;
        // The token is saved last, and each one is new.
        while (AppConfig.userToken.isEmpty() || !AppConfig.userToken.equals(AppPreferences.getInstance().getAppToken())) {
            assertTrue("register() saved no account", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        return AppConfig.userId;
    }

    @Test
    public void registerThenInfoReturnsTheSameAccount() throws Exception {
        // Info for the account just registered must return the same uid and token.
        String uid = register();
        assertEquals(uid, AppPreferences.getInstance().getAppUid());

        Reply info = new Reply();
        ApiClient.getUserData(info);
        JSONObject data = info.await("success").getJSONObject("data");
        assertEquals(uid, data.getString("uid"));
        assertEquals(AppConfig.userToken, data.getString("token"));
    }

    private static List<Integer> templateIds(int label, int page, int rows) throws Exception {
        Reply reply = new Reply();
        ApiClient.getTemplateList(label, page, rows, reply);
        JSONArray records = reply.await("success").getJSONArray("records");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            ids.add(records.getJSONObject(i).getInt("id"));
        }
        return ids;
    }

    @Test
    public void templateListPagesThroughALabel() throws Exception {
        // Label 1 with 5 rows per page: page 1 holds 101 to 105, page 3 is a partial last page
        // with 111 and 112, and page 4 gives an empty record list rather than an error.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105), templateIds(1, 1, 5));
        assertEquals(Arrays.asList(111, 112), templateIds(1, 3, 5));
        assertEquals(Arrays.asList(), templateIds(1, 4, 5));
    }

    private static JSONObject counts(String templateId) throws Exception {
        Reply reply = new Reply();
        ApiClient.getLikeAndShare(false, templateId, reply);
        // The data field is itself a JSON string, which is why it is parsed a second time.
        return new JSONObject(reply.await("success").getString("data"));
    }

    @Test
    public void likeTogglesTheCount() throws Exception {
        register();
        // The server is new for each test, so template 102 starts with no likes.
        assertEquals(0, counts("102").getInt("like"));

        Reply like = new Reply();
        // A status of 1 likes and 0 unlikes. Each toggle is checked through both the like count
        // and the caller's likeStatus.
        ApiClient.submitLike(false, "102", 1, like);
        like.await("success");
        JSONObject liked = counts("102");
        assertEquals(1, liked.getInt("like"));
        assertEquals(1, liked.getInt("likeStatus"));

        Reply unlike = new Reply();
        ApiClient.submitLike(false, "102", 0, unlike);
        unlike.await("success");
        JSONObject unliked = counts("102");
        assertEquals(0, unliked.getInt("like"));
        assertEquals(0, unliked.getInt("likeStatus"));
    }

    @Test
    public void wipedAccountReachesOnSpecialCode() throws Exception {
        // An id and token the server has no account for. The signed-in flag is set so that its
        // clearing can be seen.
        AppConfig.userId = "10009999";
        AppConfig.userToken = "gone";
        AppConfig.isSignedIn = true;

        Reply info = new Reply();
        ApiClient.getUserData(info);
        // Both the info call and the like come back through onSpecialCode with code 10211, not
        // through onError, and the info call also clears AppConfig.isSignedIn.
        assertEquals(10211, info.await("special").getInt("code"));
        assertFalse("the sign-in flag is cleared", AppConfig.isSignedIn);

        Reply like = new Reply();
        ApiClient.submitLike(false, "102", 1, like);
        assertEquals(10211, like.await("special").getInt("code"));
    }

    @Test
    public void templateZipOpensWithTheDerivedPasswordAndHoldsItsConfig() throws Exception {
        Reply detail = new Reply();
        ApiClient.getTemplate("102", detail);
        JSONObject template = detail.await("success").getJSONObject("data");
        String epUrl = template.getString("epUrl");
        // The last path segment of epUrl must name a .zip file.
        assertTrue(epUrl.substring(epUrl.lastIndexOf('/') + 1).contains(".zip"));

        File dir = Files.createTempDirectory("template").toFile();
        File zip = new File(dir, "template.zip");
        try (InputStream in = new URL(epUrl).openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The archive password comes from MediaUtils.xorEncode over the template id and its
        // shortCode; extraction only works if this matches the password the archive was made with.
        String password = MediaUtils.xorEncode(String.valueOf(template.getInt("id")), template.getString("shortCode"));
        File out = new File(dir, "out");
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            zipFile.extractAll(out.getPath());
        }

        // config.v1.json names the resource folder under compatibles.cpiResources. That folder's
        // assets.json must list one asset per fastHolder entry, and settings.json names a
        // background video file that must exist.
        JSONObject config = new JSONObject(read(new File(out, "config.v1.json")));
        File resources = new File(out, config.getJSONObject("compatibles").getString("cpiResources"));
        JSONArray assets = new JSONObject(read(new File(resources, "assets.json"))).getJSONArray("assets");
        assertEquals(template.getJSONArray("fastHolder").length(), assets.length());
        JSONObject settings = new JSONObject(read(new File(resources, "settings.json")));
        assertTrue(new File(resources, settings.getString("backgroundVideo")).isFile());
        assertTrue(new File(resources, "config.json").isFile());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
