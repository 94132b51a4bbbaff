/*
 * Builds a clip-template editing session on disk and in AppConfig statics, opens MergeActivity on
 * it, and checks that the export uses the same filter group the preview player was given. The
 * ffmpeg binary generates a 4-second test clip, visual.json lists three effect spans, and
 * AppConfig receives one text effect and one 2000 ms video slot. A touch-up on the next button
 * starts the export. The test then idles the main looper until ffprobe reports 720×1280 for the
 * output, or two minutes pass, and reads the exporter's filter group by reflection. The ffmpeg and
 * ffprobe binaries must be on the PATH.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.config.AppConfig;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.EffectFont;
import com.daasuu.epf.filter.GlColourTextFilter;
import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlInitFilter;
import com.daasuu.epf.filter.GlRoundMosaicFilter;
import com.daasuu.epf.filter.GlShockFilter;
import com.daasuu.epf.filter.GlWaterColorFilter;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.media.compose.export.VideoExporter;
import com.spx.egl.FilterEntry;
import com.spx.egl.FilterGroupList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Editing a clip template: the export renders the timeline the preview was built with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MergeActivityExportTest {

    @Test
    public void exportGetsThePreviewsEffectsAndWritesTheVideo() throws Exception {
        // @Config swaps in a plain Application, so MyApplication's own startup does not run and
        // its static context is set by hand.
        MyApplication.applicationContext = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("merge").toFile();
        File template = new File(dir, "template");
        File draft = new File(dir, "draft");
        template.mkdirs();
        draft.mkdirs();
        String merged = new File(draft, "tempA.mp4").getPath();
        // lavfi testsrc at 30 fps for 4 s gives 120 frames of 320×240. The -nostdin flag keeps
        // ffmpeg off the test's stdin, and -y overwrites an existing file.
        run("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=30", "-t", "4",
                "-pix_fmt", "yuv420p", merged);
        // The three spans overlap, at 0–900, 300–1200 and 600–1800, and their ids are spelled as
        // the activity's visual.json reader expects.
        Files.write(new File(draft, "visual.json").toPath(), ("[{\"sourceId\":\"SHOCK\",\"start\":0,\"end\":900},"
                + "{\"sourceId\":\"WATERCOLOR\",\"start\":300,\"end\":1200},"
                + "{\"sourceId\":\"ROUNGMOSAIC\",\"start\":600,\"end\":1800}]").getBytes(StandardCharsets.UTF_8));
        // AppConfig statics point the activity at the template and draft folders; templateDir ends
        // with a slash and workDir does not.
        AppConfig.templateDir = template.getPath() + "/";
        AppConfig.workDir = draft.getPath();
        AppConfig.isAutoSave = false;
        VideoBean slot = new VideoBean();
        slot.setSourceId(1);
        slot.setDuration(2000);
        AppConfig.videoList = new ArrayList<>(Arrays.asList(slot));
        // Key 0 of sourcePathMap maps to the generated clip, so the one slot has footage.
        AppConfig.sourcePathMap.put(0, merged);
        EffectFont font = new EffectFont();
        font.setText("hello");
        font.setSize(60);
        EffectBean text = new EffectBean();
        text.setType("font");
        text.setFont(font);
        // The position is two "x,y" points separated by a semicolon.
        text.setPosition("100,100;620,300");
        text.setStart(0);
        text.setEnd(2000);
        AppConfig.effectList = new ArrayList<>(Arrays.asList(text));

        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class,
                new Intent().putExtra("mergePath", merged).putExtra("isReport", false)).setup().get();
        // The preview's first entry holds a GlFilterGroup. Its expected order is init, the text
        // filter, the three visuals in visual.json order, then init again.
        List<Class<?>> previewed = classes(activity.player_view_mp.getFilterList().getEntries().get(0).filter);
        assertEquals(Arrays.asList(GlInitFilter.class, GlColourTextFilter.class, GlShockFilter.class,
                GlWaterColorFilter.class, GlRoundMosaicFilter.class, GlInitFilter.class), previewed);

        long now = SystemClock.uptimeMillis();
        // A bare ACTION_UP is dispatched instead of a performClick, so the export starts from the
        // button's touch handling.
        activity.mergeNext.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        File finished = new File((String) ReflectionHelpers.getField(activity, "renderOutputPath"));
        long deadline = System.currentTimeMillis() + 120000;
        // Each round idles the main looper so posted callbacks run, then sleeps 50 ms to give
        // background work time. The loop stops when the file exists, is non-empty and probes as
        // "720,1280".
        while (!(finished.exists() && finished.length() > 0 && probe(finished).equals("720,1280"))
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("720,1280", probe(finished));
        VideoExporter exporter = ReflectionHelpers.getField(activity, "activeExporter");
        FilterGroupList exported = ReflectionHelpers.getField(exporter, "filterGroup");
        FilterEntry group = exported.getEntries().get(0);
        // The exporter's group must hold the same filter classes in the same order as the
        // preview's.
        assertEquals(previewed, classes(group.filter));
        assertEquals(0, group.startTime);
        assertEquals(60000000, group.endTime);
    }

    /**
     * Casts to GlFilterGroup, so passing a single filter throws ClassCastException.
     */
    private static List<Class<?>> classes(GlFilter group) {
        List<Class<?>> classes = new ArrayList<>();
        for (GlFilter filter : ((GlFilterGroup) group).getFilters()) {
            classes.add(filter.getClass());
        }
        return classes;
    }

    /**
     * Returns "" for a missing file, otherwise "width,height" of the first video stream, because
     * csv=p=0 drops the section prefix.
     */
    private static String probe(File video) throws Exception {
        if (!video.exists()) {
            return "";
        }
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", video.getPath());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout so a single stream is read to its end; the output is
        // trimmed and the exit status is ignored.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }
}
