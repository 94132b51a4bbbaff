/*
 * Checks two rules of LFilesActivity, using templates fetched through LottieTemplateFlowTest's
 * helpers. For templates 108 and 112, a camera shot without a face is refused with a dialog, and a
 * shot with a face fills slot 0. For templates 108 to 111, a preset photo in slot 0 goes through
 * Next to the refine screen for 110 and to the merge screen for the rest. The picture written for
 * the slot must then have the size its template's type calls for.
 */
package com.dralania.showtime.mememaker.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dralania.showtime.mememaker.bean.SourceBean;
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

/** The rules the Lottie picker rests on: the face check, and each slot filled by its own type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LFilesSlotTest extends ServerTest {

    @Test
    public void faceAndDynamicFaceSlotsRefuseAPhotoWithoutAFaceAndTakeOneWithAFace() throws Exception {
        for (String template : new String[]{"108", "112"}) {
            LottieTemplateFlowTest.useTemplate(template);
            LFilesActivity files = Robolectric.buildActivity(LFilesActivity.class).setup().get();
            AppHost.run(500);

            LottieTemplateFlowTest.capture(files, false);
            LottieTemplateFlowTest.pickFirst(files);
            // A refused photo must leave sourceBeans empty and show a dialog, which is dismissed
            // before the next shot.
            assertTrue(AppConfig.sourceBeans.isEmpty());
            assertNotNull(CommonDialogs.currentDialog);
            CommonDialogs.currentDialog.dismiss();

            LottieTemplateFlowTest.capture(files, true);
            LottieTemplateFlowTest.pickFirst(files);
            assertEquals(1, AppConfig.sourceBeans.size());
            files.finish();
        }
    }

    @Test
    public void nextFillsEachSlotByItsTypeAndACutOutTemplateAbove1040OpensRefine() throws Exception {
        // Face cut-out, face and hair, portrait (its config's code 1041), the face-checked AI effect.
        String[] templates = {"108", "109", "110", "111"};
        for (String template : templates) {
            LottieTemplateFlowTest.useTemplate(template);
            File photo = new File(AppConfig.workDir, "photo.jpg");
            LottieTemplateFlowTest.writeFacePhoto(photo, true);
            // The photo is put straight into slot 0 and the picker is skipped, so this test checks
            // only what Next does with it.
            AppConfig.sourceBeans.put(0, new SourceBean(photo.getPath(), photo.getPath(), Uri.fromFile(photo), 0));
            LFilesActivity files = Robolectric.buildActivity(LFilesActivity.class).setup().get();
            AppHost.run(1000);

            LottieTemplateFlowTest.tapNext(files);
            Activity next = AppHost.follow(files, 30000);
            assertNotNull(template, next);
            // Each assertion takes the template id as its message, so a failure names the
            // template.
            assertEquals(template, template.equals("110") ? RefineActivity.class : LMergeActivity.class, next.getClass());
            VideoBean bean = AppConfig.videoList.get(0);
            Bitmap written = BitmapFactory.decodeFile(AppConfig.workDir + "/" + bean.getLottiePath());
            assertNotNull(template, written);
            // The face cut-out is scaled to cover the slot (BitmapUtils.scaleToFill); the face-and-hair
            // cut-out keeps its own size until the refine screen; the rest fit the slot exactly.
            boolean covers = written.getWidth() >= bean.getLottieWidth() && written.getHeight() >= bean.getLottieHeight()
                    && (written.getWidth() == bean.getLottieWidth() || written.getHeight() == bean.getLottieHeight());
            boolean exact = written.getWidth() == bean.getLottieWidth() && written.getHeight() == bean.getLottieHeight();
            // For example, a 200x240 slot written as 200x300 covers, since the width matches and
            // the height is larger. A 250x300 picture does not, because neither side matches.
            // Template 109 is not size-checked here.
            assertTrue(template, template.equals("109") || (template.equals("108") ? covers : exact));
            assertTrue(AppConfig.sourceBeansAlt.get(0).isMade());
            // The cut-outs keep their starting picture for the refine screen.
            assertEquals(template.equals("109") || template.equals("110"), new File(AppConfig.workDir, "por_init_0.png").exists());
            next.finish();
            files.finish();
        }
    }
}
