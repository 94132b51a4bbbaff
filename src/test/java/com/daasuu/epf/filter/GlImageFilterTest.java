package com.daasuu.epf.filter;

import android.app.Application;

import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.EffectSource;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlImageFilterTest {

    /** A template GIF overlay that does not decode draws nothing instead of failing every frame. */
    @Test
    public void overlayGifThatDoesNotDecodeIsSkipped() throws Exception {
        File dir = Files.createTempDirectory("overlay").toFile();
        Files.write(new File(dir, "sticker.gif").toPath(), "not a gif".getBytes());
        EffectBean bean = new EffectBean();
        bean.setSource(new Gson().fromJson("{\"filename\":\"sticker.gif\",\"filepath\":\"sticker.gif\"}", EffectSource.class));
        bean.setTempPath(dir.getPath() + "/");
        bean.setPosition("0,0;360,640");
        bean.setStart(0);
        bean.setEnd(2000);
        GlImageFilter filter = new GlImageFilter(RuntimeEnvironment.getApplication(), bean);
        filter.setup();
        GlFilter.thistime = 500 * 1000000L;

        filter.draw(0, null);
    }
}
