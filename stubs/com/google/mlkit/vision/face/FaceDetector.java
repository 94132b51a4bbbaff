// Stand-in for Google ML Kit face detection (com.google.mlkit:face-detection), which no registry
// serves. There is no model; the rule is plain: the picture is laid on a grid of at most 128 cells
// a side, a cell is skin when its centre pixel is skin-coloured (R > 95, G > 40, B > 20,
// max - min > 15, |R - G| > 15, R > G, R > B), and the largest 4-connected patch of skin cells is
// the face when it covers at least 1% of the cells. The face's bounding box is that patch's box;
// its FACE contour is 36 points clockwise from the top on the ellipse inside the box.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    private static final int GRID = 128;
    private static final int CONTOUR_POINTS = 36;

    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap == null || bitmap.isRecycled()) {
            return Tasks.forException(new IllegalArgumentException("no picture"));
        }
        List<Face> faces = new ArrayList<>();
        Rect box = largestSkinPatch(bitmap);
        if (box != null) {
            FaceContour contour = options.contourMode == FaceDetectorOptions.CONTOUR_MODE_ALL ? outline(box) : null;
            faces.add(new Face(box, contour));
        }
        return Tasks.forResult(faces);
    }

    public void close() {
    }

    private static boolean isSkin(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    private static Rect largestSkinPatch(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, (Math.max(width, height) + GRID - 1) / GRID);
        int cols = (width + step - 1) / step;
        int rows = (height + step - 1) / step;
        boolean[] skin = new boolean[cols * rows];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int x = Math.min(width - 1, col * step + step / 2);
                int y = Math.min(height - 1, row * step + step / 2);
                skin[row * cols + col] = isSkin(bitmap.getPixel(x, y));
            }
        }
        boolean[] seen = new boolean[skin.length];
        int bestCount = 0;
        int[] best = null;
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int count = 0;
            int left = cols, top = rows, right = -1, bottom = -1;
            seen[start] = true;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int col = cell % cols;
                int row = cell / cols;
                count++;
                left = Math.min(left, col);
                right = Math.max(right, col);
                top = Math.min(top, row);
                bottom = Math.max(bottom, row);
                int[] next = {col > 0 ? cell - 1 : -1, col < cols - 1 ? cell + 1 : -1,
                        row > 0 ? cell - cols : -1, row < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue.add(n);
                    }
                }
            }
            if (count > bestCount) {
                bestCount = count;
                best = new int[]{left, top, right, bottom};
            }
        }
        if (best == null || bestCount * 100 < skin.length) {
            return null;
        }
        return new Rect(best[0] * step, best[1] * step,
                Math.min(width, (best[2] + 1) * step), Math.min(height, (best[3] + 1) * step));
    }

    private static FaceContour outline(Rect box) {
        List<PointF> points = new ArrayList<>();
        float cx = box.exactCenterX();
        float cy = box.exactCenterY();
        float rx = box.width() / 2f;
        float ry = box.height() / 2f;
        for (int i = 0; i < CONTOUR_POINTS; i++) {
            double angle = -Math.PI / 2 + 2 * Math.PI * i / CONTOUR_POINTS;
            points.add(new PointF((float) (cx + rx * Math.cos(angle)), (float) (cy + ry * Math.sin(angle))));
        }
        return new FaceContour(points);
    }
}
