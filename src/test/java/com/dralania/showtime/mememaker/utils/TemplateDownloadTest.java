/*
 * Each test starts a local HttpServer on a free port. The server returns a password-protected zip
 * for /tpl/demo.zip and 404 for any other path. A main-looper Handler records each message as
 * {what, arg1} and keeps the obj of message 48. The tests call MediaUtils.downloadTemplate and run
 * the looper until message 48 arrives. They then check the messages and the files under storage
 * path 5. tearDown stops the server after each test.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralania.showtime.mememaker.base.MyApplication;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaUtils.downloadTemplate fetches a template zip through the PRDownloader replacement from a
 * local HTTP server, unpacks it with the template's password and reports through the handler:
 * 49 carries the download id, then 48 with arg1 0 (ready) or 1 (failed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateDownloadTest {

    private static final String CONFIG = "{\"name\":\"demo\"}";

    private HttpServer server;
    private String baseUrl;
    private Context context;
    private final List<int[]> messages = new ArrayList<>();
    private Object readyObj;
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MyApplication.applicationContext = context;
        byte[] zip = passwordZip("pw");
        // Port 0 lets the system pick a free port, which is read back into baseUrl below; the
        // second 0 keeps the default connection backlog.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/tpl/demo.zip");
            // A length of -1 tells HttpServer there is no body, so the 404 sends headers only; the
            // stream is still closed to end the exchange.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? zip.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(zip);
                }
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what and arg1 are copied, because the Message is recycled after
                // handleMessage returns; obj is kept separately for message 48.
                messages.add(new int[]{msg.what, msg.arg1});
                if (msg.what == 48) {
                    readyObj = msg.obj;
                }
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsAndUnpacksTemplateZip() throws Exception {
        // The zip and its unpacked folder are expected under this path, named after the URL's last
        // segment.
        String storage = FileUtils2.getStoragePath(context, 5);
        MediaUtils.downloadTemplate(context, baseUrl + "/tpl/demo.zip", "pw", handler, true, "payload");

        int[] done = awaitMessage48();
        assertEquals(49, messages.get(0)[0]);
        assertTrue(messages.get(0)[1] > 0);
        assertEquals(0, done[1]);
        assertEquals("payload", readyObj);
        assertTrue(new File(storage + "demo.zip").isFile());
        assertEquals(CONFIG, new String(Files.readAllBytes(new File(storage + "demo/config.v1.json").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void missingTemplateReportsFailure() throws Exception {
        String storage = FileUtils2.getStoragePath(context, 5);
        MediaUtils.downloadTemplate(context, baseUrl + "/tpl/gone.zip", "pw", handler, true, "payload");

        int[] done = awaitMessage48();
        assertEquals(1, done[1]);
        // A 404 must leave neither the zip nor an unpacked folder behind.
        assertFalse(new File(storage + "gone.zip").exists());
        assertFalse(new File(storage + "gone").exists());
    }

    /**
     * Polls every 20 ms for up to 15 seconds. Each pass runs the main looper so posted messages
     * reach the handler, then returns the first 48 recorded.
     */
    private int[] awaitMessage48() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int[] message : messages) {
                if (message[0] == 48) {
                    return message;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message 48, got " + messages.size() + " messages");
    }

    private byte[] passwordZip(String password) throws Exception {
        File zipFile = File.createTempFile("template", ".zip");
        // Deleted so ZipFile writes a new archive at this path rather than opening the empty
        // temporary file as an existing one.
        zipFile.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        // addStream has no source file to take an entry name from, so the name is set here.
        parameters.setFileNameInZip("config.v1.json");
        new ZipFile(zipFile, password.toCharArray())
                .addStream(new ByteArrayInputStream(CONFIG.getBytes(StandardCharsets.UTF_8)), parameters);
        byte[] bytes = Files.readAllBytes(zipFile.toPath());
        zipFile.delete();
        return bytes;
    }
}
