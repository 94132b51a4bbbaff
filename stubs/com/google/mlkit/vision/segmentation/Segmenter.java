// Stand-in for Google ML Kit selfie segmentation (com.google.mlkit:segmentation-selfie), which no
// registry serves. There is no model; the rule is plain: the background is the mean colour of the
// picture's outer pixel ring, and a pixel's confidence of being the person is its RGB distance from
// that colour divided by 100, capped at 1. The mask has the picture's size.
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter {

    Segmenter() {
    }

    public Task<SegmentationMask> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null || bitmap.isRecycled()) {
            return Tasks.forException(new IllegalArgumentException("no picture"));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        long r = 0, g = 0, b = 0;
        int n = 0;
        for (int y = 0; y < height; y++) {
            int stepX = (y == 0 || y == height - 1) ? 1 : Math.max(1, width - 1);
            for (int x = 0; x < width; x += stepX) {
                int c = pixels[y * width + x];
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
                n++;
            }
        }
        float br = (float) r / n, bg = (float) g / n, bb = (float) b / n;

        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int c : pixels) {
            float dr = ((c >> 16) & 0xFF) - br;
            float dg = ((c >> 8) & 0xFF) - bg;
            float db = (c & 0xFF) - bb;
            buffer.putFloat(Math.min(1f, (float) Math.sqrt(dr * dr + dg * dg + db * db) / 100f));
        }
        buffer.rewind();
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    public void close() {
    }
}
