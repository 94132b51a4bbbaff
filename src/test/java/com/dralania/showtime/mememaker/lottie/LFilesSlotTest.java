package com.dralania.showtime.mememaker.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.config.AppConfig;
import app.dialog.CommonDialogs;

/** The rules J13's picker rests on: the face check, and each slot filled by its own type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LFilesSlotTest extends ServerTest {

    private static VideoBean slot(String path, TailoringType type, String aitype) {
        VideoBean bean = new VideoBean();
        bean.setType("img");
        bean.setLottiePath(path);
        bean.setLottieWidth(200);
        bean.setLottieHeight(240);
        bean.setPhotoType(type);
        bean.setAitype(aitype);
        return bean;
    }

    @Test
    public void faceSlotRefusesAPhotoWithoutAFaceAndTakesOneWithAFace() throws Exception {
        LottieTemplateFlowTest.useTemplate("102");
        AppConfig.videoList.get(0).setPhotoType(TailoringType.lottie_face);
        LFilesActivity files = Robolectric.buildActivity(LFilesActivity.class).setup().get();
        AppHost.run(500);

        LottieTemplateFlowTest.capture(files, false);
        LottieTemplateFlowTest.pickFirst(files);
        assertTrue(AppConfig.sourceBeans.isEmpty());
        assertNotNull(CommonDialogs.currentDialog);
        CommonDialogs.currentDialog.dismiss();

        LottieTemplateFlowTest.capture(files, true);
        LottieTemplateFlowTest.pickFirst(files);
        assertEquals(1, AppConfig.sourceBeans.size());
    }

    @Test
    public void nextFillsEachSlotByItsTypeAndACutOutTemplateAbove1040OpensRefine() throws Exception {
        LottieTemplateFlowTest.useTemplate("102");
        AppConfig.videoList.add(slot("img_1.png", TailoringType.lottie_face, ""));
        AppConfig.videoList.add(slot("img_2.png", TailoringType.lottie_face_hair, ""));
        AppConfig.videoList.add(slot("img_3.png", TailoringType.lottie_portrait, ""));
        AppConfig.videoList.add(slot("img_4.png", TailoringType.lottie_baidu, "3"));
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            File photo = new File(AppConfig.currentMusicUrl, "photo" + i + ".jpg");
            LottieTemplateFlowTest.writeFacePhoto(photo, true);
            SourceBean source = new SourceBean(photo.getPath(), photo.getPath(), Uri.fromFile(photo), 0);
            AppConfig.sourceBeans.put(i, source);
        }
        LFilesActivity files = Robolectric.buildActivity(LFilesActivity.class).setup().get();
        AppHost.run(1000);
        // The template's own config says version 1; a later version asks for the refine screen.
        AppConfig.maxUploadHeight = 1041;

        LottieTemplateFlowTest.tapNext(files);
        Activity next = AppHost.follow(files, 30000);
        assertNotNull(next);
        assertEquals(RefineActivity.class, next.getClass());
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            VideoBean bean = AppConfig.videoList.get(i);
            Bitmap written = BitmapFactory.decodeFile(AppConfig.currentMusicUrl + "/" + bean.getLottiePath());
            assertNotNull(bean.getLottiePath(), written);
            // The face cut-out is scaled to cover the slot (BitmapUtils.scaleToFill); the face-and-hair
            // cut-out keeps its own size until the refine screen; the rest fit the slot exactly.
            boolean covers = written.getWidth() >= bean.getLottieWidth() && written.getHeight() >= bean.getLottieHeight()
                    && (written.getWidth() == bean.getLottieWidth() || written.getHeight() == bean.getLottieHeight());
            boolean exact = written.getWidth() == bean.getLottieWidth() && written.getHeight() == bean.getLottieHeight();
            assertTrue(bean.getLottiePath(), i == 2 || (i == 1 ? covers : exact));
            assertTrue(AppConfig.sourceBeansAlt.get(i).isMade());
        }
        // The cut-outs keep their starting picture for the refine screen.
        assertTrue(new File(AppConfig.currentMusicUrl, "por_init_2.png").exists());
        assertTrue(new File(AppConfig.currentMusicUrl, "por_init_3.png").exists());
    }
}
