/*
 * Cuts a person out of a bitmap with ML Kit selfie segmentation. removeBackground runs the
 * segmenter, blocks until its task ends, then hands the mask to applyMask. applyMask turns each
 * mask value into either a transparent pixel or a copy of the source pixel with matching alpha.
 * The result is a new ARGB_8888 bitmap of the mask's size; the input bitmap is recycled on
 * success, and any failure yields null.
 */
package com.dralania.showtime.mememaker.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.nio.ByteBuffer;

public class BackgroundRemover {

    public static Bitmap removeBackground(Bitmap bitmap) {
        try {
            SelfieSegmenterOptions options =
                    new SelfieSegmenterOptions.Builder()
                            .setDetectorMode(2)
                            .build();


            InputImage image = InputImage.fromBitmap(bitmap, 0);

            Segmenter client = Segmentation.getClient(options);
            // The outcome is read from the returned Task after the polling loop below, not inside
            // these listeners.
            Task<SegmentationMask> segmenter = client.process(image)
                    .addOnSuccessListener(
                            new OnSuccessListener<SegmentationMask>() {
                                @Override
                                public void onSuccess(SegmentationMask mask) {

                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {

                                }
                            });

            // Block until the segmentation task has finished
            while (!segmenter.isComplete()) {
                try {
                    // Polls every 50 ms on the calling thread. An interrupt restores the interrupt
                    // flag and leaves the loop; a task that has not finished then fails the
                    // isSuccessful check, and null is returned.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // The segmenter is closed once the task is done, before the mask is read.
            client.close();

            if (segmenter.isSuccessful()) {
                SegmentationMask mask = segmenter.getResult();
                ByteBuffer maskBuffer = mask.getBuffer();
                int maskWidth = mask.getWidth();
                int maskHeight = mask.getHeight();
                int[] colors = applyMask(bitmap, maskBuffer, maskWidth, maskHeight);

                Bitmap bitmap1=Bitmap.createBitmap(colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                // The source bitmap is recycled only on this success path, so callers must not use
                // it afterwards. On the null paths it stays valid.
                if(!bitmap.isRecycled()){
                    bitmap.recycle();
                }
                return bitmap1;
            }else {
                Log.i("TAG", "CutImage: fail");
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "CutImage:catch");
            return null;
        }


    }

    /**
     * Reads one float per pixel from the mask buffer in row-major order, starting at the buffer's
     * current position. Source pixels are read with the mask's width and height, so the bitmap
     * must be at least that size. A smaller bitmap makes getPixels throw, which removeBackground's
     * catch turns into null.
     */
    private static int[] applyMask(Bitmap bitmap,ByteBuffer maskBuffer, int maskWidth, int maskHeight) {
        int[] colors = new int[maskWidth * maskHeight];

        int[] pixelList = new int[maskWidth * maskHeight];
        bitmap.getPixels(pixelList, 0, maskWidth, 0, 0, maskWidth, maskHeight);

        for (int i = 0; i < maskWidth * maskHeight; i++) {

            float backgroundConfidence = maskBuffer.getFloat();
            // Values under 0.6 become fully transparent. Others keep the source RGB and use the
            // value as alpha, e.g. 0.8 gives (int)(255*0.8) = 204 and 1.0 gives 255.
            if (backgroundConfidence < 0.6) {
                colors[i] = Color.argb(0, 0, 0, 0);
            } else {
                int r = Color.red(pixelList[i]);
                int g = Color.green(pixelList[i]);
                int b = Color.blue(pixelList[i]);
                int a =  (int) (255*backgroundConfidence);
                colors[i] = Color.argb(a, r, g, b);
            }
        }
        return colors;
    }
}
