/*
 * Checks that the body-segmentation call posts to its fixed path under the configured base URL and
 * saves the returned foreground over the output path. A local HttpServer records each request path
 * and answers with a fixed JSON foreground. The test points baseUrl at that server, passes one PNG
 * as both input and output, and polls for the callback.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The portrait segmentation the Lottie picker's portrait slots use: the call goes to the gateway's own path. */
@RunWith(RobolectricTestRunner.class)
public class BaiduImageApiTest {

    @Test
    public void bodySegmentationPostsToTheGatewayPathAndSavesTheForeground() throws Exception {
        List<String> paths = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back to build the base URL.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] reply = "{\"foreground\":\"AAEC\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        gateway.start();
        try {
            // The base URL ends in /gw/, so the asserted path shows that the client appends its
            // relative path to the base rather than replacing the base's path.
            BaiduImageApi.baseUrl = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/gw/";
            File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seg.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A one-element array, so that the anonymous callback can set the result the test
            // reads.
            final String[] result = new String[1];
            BaiduImageApi.bodySegmentation(photo.getPath(), photo.getPath(), new BaiduImageApi.ImageCallback() {
                @Override
                public void onSuccess(String path) {
                    result[0] = "saved";
                }

                @Override
                public void onTimeout(String message) {
                    result[0] = "timeout";
                }

                @Override
                public void onError(String message) {
                    result[0] = "error";
                }
            });
            // Polls up to 100 times at 50 ms, about five seconds, because the callback arrives
            // asynchronously.
            for (int i = 0; i < 100 && result[0] == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("saved", result[0]);
            assertEquals("/gw/rest/2.0/image-classify/v1/body_seg", paths.get(0));
            // The 100x100 PNG has been replaced by the saved foreground, which leaves a 3-byte
            // file. This also shows that input and output can be the same path.
            assertEquals(3, photo.length());
        } finally {
            // Stops the server even when an assertion fails.
            gateway.stop(0);
        }
    }
}
