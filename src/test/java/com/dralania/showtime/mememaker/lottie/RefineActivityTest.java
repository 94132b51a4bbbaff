/*
 * Drives RefineActivity over a hand-made slot without the server. faceHairSlot sets up slot 0 as a
 * 200x240 face-and-hair picture in a fresh work folder. The tests write known pictures into it,
 * flip, press Next and check the picture written back to img_0.png. The first test shows the
 * screen starts from por_init_0.png and writes the result at the slot size. The second shows that
 * a flip survives coming back to the screen and pressing Next again.
 */
package com.dralania.showtime.mememaker.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.config.AppConfig;

/** The Lottie refine screen: a cut-out is flipped and written back to its slot at the slot's size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefineActivityTest {

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps colours exactly, so the pixel checks see pure red and blue; the quality
            // argument has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Template slot 0, a 200x240 face-and-hair cut-out at img_0.png in a new work folder. */
    private static SourceBean faceHairSlot() {
        MediaUtils.clearCaches();
        // nanoTime makes each call's folder new, so files left by an earlier test are not found
        // here.
        AppConfig.workDir = FileUtils2.getStoragePath(RuntimeEnvironment.getApplication(), 4) + "refine" + System.nanoTime();
        new File(AppConfig.workDir).mkdirs();
        VideoBean slot = new VideoBean();
        slot.setLottiePath("img_0.png");
        slot.setLottieWidth(200);
        slot.setLottieHeight(240);
        slot.setPhotoType(TailoringType.lottie_face_hair);
        AppConfig.videoList.add(slot);
        SourceBean info = new SourceBean(null, 0);
        info.setTempUsePath(AppConfig.workDir + "/img_0.png");
        AppConfig.sourceBeansAlt.put(0, info);
        return info;
    }

    /** Red on the left half, blue on the right. */
    private static Bitmap redLeftBlueRight(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // For a width of 200, the red rectangle spans x 0 to 99 and blue stays on 100 to 199, so
        // pixel x 20 lies in red and x 180 in blue.
        canvas.drawRect(0, 0, width / 2, height, red);
        return picture;
    }

    @Test
    public void aFlippedCutOutStartsFromItsPorInitPictureAndIsWrittenBackAtTheSlotSize() throws Exception {
        SourceBean info = faceHairSlot();
        File dir = new File(AppConfig.workDir);
        // The starting picture LFilesActivity keeps for the slot: red on the left, blue on the right.
        write(redLeftBlueRight(400, 480), new File(dir, "por_init_0.png"));
        Bitmap made = Bitmap.createBitmap(200, 240, Bitmap.Config.ARGB_8888);
        made.eraseColor(Color.GREEN);
        // img_0.png is plain green, so any red or blue in the result must come from
        // por_init_0.png.
        write(made, new File(dir, "img_0.png"));

        Activity refine = Robolectric.buildActivity(RefineActivity.class).setup().get();
        AppHost.run(500);
        assertEquals(AppConfig.workDir + "/por_init_0.png", info.getCropInitPath());

        refine.findViewById(R.id.refine_flip).performClick();
        View next = refine.findViewById(R.id.refine_next);
        long t = android.os.SystemClock.uptimeMillis();
        // A down then an up at the same point is a tap that goes through the view's own touch
        // handling.
        next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Activity merge = AppHost.follow(refine, 10000);
        assertNotNull(merge);
        assertEquals(LMergeActivity.class, merge.getClass());

        Bitmap written = BitmapFactory.decodeFile(AppConfig.workDir + "/img_0.png");
        // The 400x480 starting picture comes back halved, at the 200x240 slot size.
        assertEquals(200, written.getWidth());
        assertEquals(240, written.getHeight());
        // Mirrored: blue now on the left, red on the right; the flip is kept with the slot.
        int left = written.getPixel(20, 120);
        int right = written.getPixel(180, 120);
        // After the flip, x 20 falls in what was the blue right half and x 180 in the red left
        // half; green here would mean img_0.png had been used instead.
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 50);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 50);
        // Entry [3][0] of the refine numbers must hold exactly 1 after one flip.
        assertEquals(1f, info.getRefineNum()[3][0], 0f);
    }

    @Test
    public void aFlippedCutOutStaysMirroredAndNextWorksAgainWhenTheUserComesBackMovesItAndGoesOn() throws Exception {
        faceHairSlot();
        write(redLeftBlueRight(200, 240), new File(AppConfig.workDir, "img_0.png"));

        ActivityController<RefineActivity> screen = Robolectric.buildActivity(RefineActivity.class).setup();
        Activity refine = screen.get();
        AppHost.run(500);
        refine.findViewById(R.id.refine_flip).performClick();
        AppHost.tap(refine.findViewById(R.id.refine_next));
        // Finishing the merge screen stands for the user going back to the refine screen.
        AppHost.follow(refine, 10000).finish();
        // Back on the refine screen, the user moves the picture (by nothing) and goes on again.
        screen.pause().stop().restart().resume();
        View picture = refine.findViewById(R.id.refine_crop_img);
        long t = android.os.SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The move ends where it began, so the picture moves by zero pixels, but the screen still
        // receives a full down, move and up sequence.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 50, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 50, 0));
        AppHost.tap(refine.findViewById(R.id.refine_next));
        assertNotNull(AppHost.follow(refine, 10000));

        Bitmap written = BitmapFactory.decodeFile(AppConfig.workDir + "/img_0.png");
        int left = written.getPixel(20, 120);
        int right = written.getPixel(180, 120);
        // The picture is still mirrored after the second Next. A flip lost on the way back, or
        // applied once more, would put red back on the left.
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 50);
        assertTrue(Color.red(right) > 200 && Color.blue(right) < 50);
    }
}
