/*
 * Builds GlImageFilter from an EffectBean whose source file sits in a temp directory, runs setup()
 * and one draw() under the RecordingGles shadow, and checks what was bound when the draw call ran.
 * overlay() builds the bean for both cases; only the file type and content differ.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.opengl.GLES20;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.EffectSource;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Image overlays of a template, drawn frame by frame. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecordingGles.class)
public class GlImageFilterTest {

    /** A JPEG overlay is drawn with its own image. */
    @Test
    public void jpegOverlayDrawsItsImage() throws Exception {
        File dir = Files.createTempDirectory("overlay").toFile();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "sticker.jpg"));
        EffectBean bean = overlay(dir, "sticker.jpg");
        GlImageFilter filter = new GlImageFilter(RuntimeEnvironment.getApplication(), bean);
        filter.setup();
        // thistime is a static read by the filters at draw time, so it is set after setup and
        // before each draw.
        GlFilter.thistime = 500 * 1000000L;

        filter.draw(0, null);

        assertNotEquals(0, bean.getEffectImageNum());
        // drawnWith is the snapshot taken at glDrawArrays, so this compares the bean's image
        // number with the texture bound on unit GL_TEXTURE1 at that moment; unboxing throws if
        // nothing was bound there.
        assertEquals(bean.getEffectImageNum(), (int) RecordingGles.drawnWith.get(GLES20.GL_TEXTURE1));
    }

    /** A GIF overlay that does not decode draws nothing instead of failing every frame. */
    @Test
    public void gifOverlayThatDoesNotDecodeIsSkipped() throws Exception {
        File dir = Files.createTempDirectory("overlay").toFile();
        Files.write(new File(dir, "sticker.gif").toPath(), "not a gif".getBytes());
        GlImageFilter filter = new GlImageFilter(RuntimeEnvironment.getApplication(), overlay(dir, "sticker.gif"));
        filter.setup();
        GlFilter.thistime = 500 * 1000000L;

        // No assertion follows: the case passes as long as setup() and draw() return without
        // throwing.
        filter.draw(0, null);
    }

    private static EffectBean overlay(File dir, String file) {
        EffectBean bean = new EffectBean();
        // The JSON is built by concatenation, so a file name containing a quote would break
        // parsing; both cases pass plain names.
        bean.setSource(new Gson().fromJson("{\"filename\":\"" + file + "\",\"filepath\":\"" + file + "\"}", EffectSource.class));
        bean.setTempPath(dir.getPath() + "/");
        bean.setPosition("0,0;360,640");
        bean.setStart(0);
        bean.setEnd(2000);
        return bean;
    }
}
