/*
 * Checks MediaUtils.unzipAndNotify on a zip whose single file is encrypted with standard zip
 * encryption under the password "right". The test unpacks it once with that password into one
 * folder, then with "wrong" into another. Each call reports through a main-looper Handler, and the
 * test copies that message into result. awaitResult runs the looper until the message arrives. A
 * message with what 48 means the call finished: arg1 0 is success and arg1 1 is failure.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Installing a downloaded template: its password-protected zip is unpacked and the screen told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaUtilsUnzipTest {
    private Message result;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain(msg) makes a copy because the looper recycles the original after
            // handleMessage returns.
            result = Message.obtain(msg);
        }
    };

    @Test
    public void templateZipIsUnpackedWithItsPasswordAndAWrongOneIsReported() throws Exception {
        File dir = Files.createTempDirectory("template").toFile();
        File config = new File(dir, "config.v1.json");
        Files.write(config.toPath(), "{}".getBytes());
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        File zip = new File(dir, "t1.zip");
        new ZipFile(zip, "right".toCharArray()).addFile(config, parameters);

        MediaUtils.unzipAndNotify(zip.getPath(), new File(dir, "ok").getPath(), "right", handler, true, "t1");
        awaitResult();
        assertEquals(48, result.what);
        assertEquals(0, result.arg1);
        assertTrue(new File(dir, "ok/config.v1.json").exists());

        // Cleared so the second wait cannot pass on the first call's message.
        result = null;
        MediaUtils.unzipAndNotify(zip.getPath(), new File(dir, "bad").getPath(), "wrong", handler, true, "t1");
        awaitResult();
        assertEquals(48, result.what);
        assertEquals(1, result.arg1);
    }

    private void awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < deadline) {
            // Runs the queued main-looper work so the handler's message is delivered; after ten
            // seconds the loop stops and the assertion below fails.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the screen was not told", result);
    }
}
