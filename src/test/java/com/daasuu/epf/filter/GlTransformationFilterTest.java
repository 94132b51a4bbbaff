/*
 * Uploads one PNG through a one-bean GlTransformationFilter and watches glDeleteTextures through
 * RecordingGles. A draw inside the bean's 0–1000 window must delete exactly the texture it
 * generated, and a draw at a later time must delete no real texture.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.daasuu.epf.bean.TransformationBean;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecordingGles.class)
public class GlTransformationFilterTest {

    /**
     * Each frame in the image's window uploads the image and frees it after drawing; frames after
     * the window free nothing, since the name may belong to another filter's texture by then.
     */
    @Test
    public void framesAfterTheWindowFreeNoTexture() throws Exception {
        File image = new File(Files.createTempDirectory("move").toFile(), "face.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", image);
        TransformationBean bean = new Gson().fromJson("{\"startPoint\":\"0,0;360,0;0,640;360,640\","
                + "\"endPoint\":\"360,640;720,640;360,1280;720,1280\",\"startTime\":0,\"endTime\":1000,"
                + "\"imagePath\":\"" + image.getPath() + "\"}", TransformationBean.class);
        GlTransformationFilter filter = new GlTransformationFilter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(bean)));
        filter.setup();
        // Deletions made during setup() are cleared so only those from the draw are compared.
        RecordingGles.deleted.clear();

        GlFilter.thistime = 500 * 1000000L;
        filter.draw(0, null);
        // nextName keeps counting across tests, so the last handed-out name is derived instead of
        // fixed: if the draw generated name 7, nextName is 8 and uploaded is 7.
        int uploaded = RecordingGles.nextName - 1;
        assertEquals(Collections.singletonList(uploaded), RecordingGles.deleted);

        RecordingGles.deleted.clear();
        GlFilter.thistime = 2000 * 1000000L;
        filter.draw(0, null);
        // RecordingGles never hands out name 0 and GL ignores deleting it, so such calls are
        // dropped before checking that nothing else was freed.
        RecordingGles.deleted.removeIf(name -> name == 0);
        assertEquals(Collections.emptyList(), RecordingGles.deleted);
    }
}
