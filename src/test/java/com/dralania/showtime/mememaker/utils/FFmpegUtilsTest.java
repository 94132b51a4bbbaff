/*
 * Runs FFmpegUtils with the ffmpeg and ffprobe programs of the host machine, so both must be on
 * the PATH. setUp builds a MyApplication attached to the Robolectric application, installs it as
 * the static instance, and resets the AppConfig fields the jobs read. It also writes a 600x300 PNG
 * and an empty merge list into a temp folder. Results come back as handler messages on the main
 * looper; awaitMessage idles the looper until one arrives, and ffprobe then checks the output's
 * size and length.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.base.MyApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Runs the machine's ffmpeg through FFmpegUtils, as the slot-filling screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FFmpegUtilsTest {
    private final List<Message> messages = new ArrayList<>();
    /**
     * Copies each message with Message.obtain, because the looper recycles the original once
     * handleMessage returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };
    private MyApplication app;
    private File dir;
    private File picture;
    private File list;

    @Before
    public void setUp() throws Exception {
        app = new MyApplication();
        // attachBaseContext is protected, so it is called by reflection to give the bare
        // MyApplication a working Context.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        MyApplication.instance = app;
        // Static fields outlive a single test, so the cancel flag and sourcePathMap are reset.
        // 320x240 is the target size the first test expects.
        AppConfig.cancelNextTask = false;
        AppConfig.sourcePathMap.clear();
        AppConfig.targetWidthSd = 320;
        AppConfig.targetHeightSd = 240;
        dir = Files.createTempDirectory("ffmpeg").toFile();
        picture = new File(dir, "photo.png");
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        list = new File(dir, "merge.txt");
        list.createNewFile();
    }

    /** A photo slot becomes a clip of the slot's length at the template's size, ready to join. */
    @Test
    public void pictureBecomesAClipOfTheSlotsLengthAndSize() throws Exception {
        String clip = new File(dir, "V0.mp4").getPath();

        // 2000 is the clip length, which ffprobe reads back as about 2.0 seconds. 0 is the slot
        // key that sourcePathMap gets, and 81 is the message's what.
        FFmpegUtils.createSingleVideo(app, picture.getPath(), clip, 2000, 0, list.getPath(), handler, 81);

        Message done = awaitMessage();
        assertEquals(81, done.what);
        assertEquals(clip, done.obj);
        // The 600x300 picture comes out at the 320,240 target size.
        assertEquals("320,240", probe(clip, "stream=width,height"));
        assertEquals(2.0, Double.parseDouble(probe(clip, "format=duration")), 0.1);
        // The clip is added to the merge list as one concat line ending in CRLF.
        assertEquals("file '" + clip + "'\r\n", new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        assertEquals(clip, AppConfig.sourcePathMap.get(0));
    }

    /** A job ffmpeg fails sends the screen nothing, and the next job still runs. */
    @Test
    public void failedJobReportsNothingAndTheNextOneRuns() throws Exception {
        String joined = new File(dir, "temp.mp4").getPath();
        String clip = new File(dir, "V1.mp4").getPath();

        // The concat job reads a list that does not exist, so ffmpeg fails. It must send no
        // message and write no output, while the picture job started after it still delivers 81
        // and fills the list.
        FFmpegUtils.concatVideos(joined, new File(dir, "missing.txt").getPath(), handler, 82);
        FFmpegUtils.createSingleVideo(app, picture.getPath(), clip, 500, 1, list.getPath(), handler, 81);

        Message done = awaitMessage();
        assertEquals(1, messages.size());
        assertEquals(81, done.what);
        assertFalse(new File(joined).exists());
        assertEquals("file '" + clip + "'\r\n", new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
    }

    private Message awaitMessage() throws InterruptedException {
        // Waits up to 60 seconds, idling the main looper so that posted messages reach the
        // handler. It returns the first message and throws on the empty list if none came.
        long deadline = System.currentTimeMillis() + 60000;
        while (messages.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return messages.get(0);
    }

    private static String probe(String file, String entries) throws Exception {
        // Prints the chosen stream or format entries of the first video stream as bare
        // comma-separated values, for example 320,240, with error output merged into the same
        // stream.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", entries, "-of", "csv=p=0", file).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }
}
