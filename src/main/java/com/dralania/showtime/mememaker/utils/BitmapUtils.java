/*
 * Image helpers for a meme editor that convert dp to pixels, read the JPEG EXIF rotation, and
 * rotate, scale or crop bitmaps. The face methods take ML Kit Face results and either keep only
 * the pixels inside the first 36 points of contour 1 or cut a padded box around the largest face.
 * The crop step is done by cropToRect. zoomBitmap picks a target size from one of five fit modes,
 * and it reuses one Matrix kept in a static field, which is handed out under a class lock. The
 * screen density is read once and kept in a static field for all later dpToPx calls.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.config.AppConfig;
import com.google.mlkit.vision.face.Face;

import java.io.IOException;
import java.util.List;

public class BitmapUtils {

    private static final String logTag = "k0";
    /**
     * Cached display density; 0 means it has not been read yet, so getDensity reads it on first
     * use.
     */
    private static float density;
    /**
     * At most one spare Matrix, which zoomBitmap takes and puts back under the class lock so that
     * two threads never scale with the same instance.
     */
    private static volatile Matrix spareMatrix;

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. density 2.75 and
     * 10 dp gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context ctx, int dp) {
        return (int) (dp * getDensity(ctx) + 0.5f);
    }

    public static float getDensity(Context ctx) {
        // Queries the WindowManager only while the cache is still 0; after that the stored value
        // is returned for every context.
        if (density == 0.0f) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;
        }
        return density;
    }

    public static Bitmap cropToFacePath(Bitmap image, List<Face> results) {
        Face facePackage = null;
        int maxSize = 0;
        // Keeps the face with the largest bounding-box area among faces that have contour 1; equal
        // areas keep the earlier face.
        for (Face res : results) {
            if (res.getContour(1) != null) {
                Rect faceBdd = res.getBoundingBox();
                if (((faceBdd.width() * faceBdd.height()) > maxSize)) {
                    facePackage = res;
                    maxSize = faceBdd.width() * faceBdd.height();
                }
            }
        }
        List<PointF> pointList = facePackage.getContour(1).getPoints();
        Path path = new Path();
        float left = 0, top = 0, right = 0, bottom = 0, fX = 0, fY = 0;
        // Traces the first 36 contour points into a closed path while growing the min/max box
        // around them, which later becomes the crop rectangle.
        for (int i = 0; i <= 35; i++) {
            float posX = pointList.get(i).x;
            float posY = pointList.get(i).y;
            if (i == 0) {
                path.moveTo(posX, posY);
                left = posX;
                top = posY;
                right = posX;
                bottom = posY;
                fX = posX;
                fY = posY;
            } else {
                if (left > posX) left = posX;
                if (right < posX) right = posX;
                if (top > posY) top = posY;
                if (bottom < posY) bottom = posY;
                path.lineTo(posX, posY);
            }
        }
        // Closes the outline back to the first point so the clip covers the whole enclosed area.
        path.lineTo(fX, fY);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter setting = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setting);
        // Pixels outside the path stay transparent in the new ARGB_8888 bitmap, because only the
        // clipped area is drawn.
        canvas.clipPath(path);
        canvas.drawBitmap(image, 0, 0, null);
        // The float bounds are truncated to ints, so the crop can lose up to one pixel on the
        // right and bottom edges.
        Bitmap rs = BitmapUtils.cropToRect(bitmap, new Rect((int) left, (int) top, (int) right, (int) bottom));
        new BitmapDrawable(image);
        return rs;
    }

    public static Bitmap clipToFacePath(Bitmap image, List<Face> results) {
        List<PointF> pointList = null;
        // Uses the first face that has contour 1, not the largest one, and returns a bitmap the
        // full size of the image rather than a crop.
        for (Face res : results) {
            if (res.getContour(1) != null) {
                pointList = res.getContour(1).getPoints();
                break;
            }
        }

        Path path = new Path();

        // With no usable contour or fewer than 36 points, the original image comes back unchanged,
        // so callers may get the same object they passed in.
        if (pointList == null || pointList.size() < 36) {
            return image;
        }

        float left = 0, top = 0, right = 0, bottom = 0, fX = 0, fY = 0;
        for (int i = 0; i <= 35; i++) {
            float posX = pointList.get(i).x;
            float posY = pointList.get(i).y;
            if (i == 0) {
                path.moveTo(posX, posY);
                left = posX;
                top = posY;
                right = posX;
                bottom = posY;
                fX = posX;
                fY = posY;
            } else {
                if (left > posX) left = posX;
                if (right < posX) right = posX;
                if (top > posY) top = posY;
                if (bottom < posY) bottom = posY;
                path.lineTo(posX, posY);
            }
        }
        path.lineTo(fX, fY);
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter setting = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setting);
        canvas.clipPath(path);
        canvas.drawBitmap(image, 0, 0, null);
        return bitmap;
    }

    public static int readExifRotation(String path) {
        int rs = 0;
        if (path == null) return rs;
        // Only paths containing ".jpg" or ".jpeg" (case-sensitive) are read; any other path, an
        // IOException, or a flipped or normal orientation yields 0.
        if (path.contains(".jpg") || path.contains(".jpeg")) {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rs = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rs = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rs = 270;
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rs;
    }

    /**
     * Rotate the bitmap by the given angle. If the angle is 0, the given image is
     * returned.
     *
     * @param angle rotate angle.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle, boolean isRecycle) {
        if (angle == 0) return source;
        int w = source.getWidth();
        int h = source.getHeight();

        Matrix m = new Matrix();
        m.postRotate(angle);
        // Creating the bitmap with a rotation matrix sizes the output to the rotated bounds, so 90
        // or 270 degrees swaps width and height.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        if (isRecycle) source.recycle();
        return bitmap;
    }

    /**
     * Rotate the bitmap by the given angle and scale it down so that its longer
     * side is at most 2160 pixels. If the angle is 0, the given image is
     * returned.
     *
     * @param angle rotate angle.
     */
    public static Bitmap rotateAndLimitSize(Bitmap source, int angle, boolean isRecycle) {
        // The size limit is applied only when an angle is given; with angle 0 even an oversized
        // bitmap is returned as is.
        if (angle == 0) return source;
        int MAX_SIZE = 2160;
        int w = source.getWidth();
        int h = source.getHeight();
        double scale = 1;
        // Scales by the longer side; e.g. 4320x3240 gives scale 0.5, and after a 90 degree turn
        // the result is 1620x2160.
        if (w > h) {
            if (w > MAX_SIZE) scale = (double) MAX_SIZE / (double) w;
        } else {
            if (h > MAX_SIZE) scale = (double) MAX_SIZE / (double) h;
        }


        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        matrix.postScale((float) scale, (float) scale);

        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        // Recycles the source only when a separate bitmap was produced, so a returned source is
        // never freed.
        if (isRecycle && bitmap != source) source.recycle();
        return bitmap;
    }


    public static Bitmap scaleToFit(Bitmap source, int maxWidth, int maxHeight) {
        float widthScale = (float) maxWidth / source.getWidth();
        float heightScale = (float) maxHeight / source.getHeight();
        // The smaller ratio makes the whole image fit in the box; e.g. 1000x500 into 400x400 gives
        // min(0.4, 0.8) = 0.4, so 400x200. A source smaller than the box is scaled up.
        float scale = Math.min(widthScale, heightScale);
        if (scale == 1.0f) {
            return source;
        } else {
            float w = source.getWidth(), h = source.getHeight();
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            return Bitmap.createBitmap(source, 0, 0, (int) w, (int) h, m, true);
        }
    }

    public static Bitmap scaleToFill(Bitmap source, int maxWidth, int maxHeight) {
        float widthScale = (float) maxWidth / source.getWidth();
        float heightScale = (float) maxHeight / source.getHeight();
        // The larger ratio makes the image cover the box without cropping it; the same 1000x500
        // into 400x400 gives 0.8, so 800x400.
        float scale = Math.max(widthScale, heightScale);
        if (scale == 1.0f) {
            return source;
        } else {
            float w = source.getWidth(), h = source.getHeight();
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            return Bitmap.createBitmap(source, 0, 0, (int) w, (int) h, m, true);
        }
    }

    public static Bitmap cropToLargestFace(Bitmap image, List<Face> results) {
        // Starts with an empty rectangle of area 0, so any face with a positive box area replaces
        // it.
        Rect rect = new Rect(0, 0, 0, 0);
        for (Face res : results) {
            if (res.getBoundingBox() != null) {
                Rect r2 = res.getBoundingBox();
                if (r2.height() * r2.width() > rect.height() * rect.width()) {
                    rect = r2;
                }
            }
        }
        // The canvas is 1.6 times the face box, leaving 0.3 of its width on each side, 0.5 of its
        // height above and 0.1 below. For a 200x200 face at (100,200) the output is 320x320 with
        // the face's top-left at (60,100). Areas beyond the source stay transparent.
        Bitmap bitmap = Bitmap.createBitmap((int) (rect.width() * 1.6), (int) (rect.height() * 1.6), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        PaintFlagsDrawFilter setting = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setting);
        canvas.translate(-rect.left + rect.width() * 0.3f, -rect.top + rect.height() * 0.5f);
        canvas.drawBitmap(image, 0, 0, null);
        return bitmap;
    }


    /**
     * @param outputFitMode 0 exact output size, 1 fit inside, 2 keep output width,
     *                      3 keep output height, 4 fill both (resolved to 2 or 3)
     */
    public static Bitmap zoomBitmap(final Bitmap source, boolean recycle, int outW, int outH, int outputFitMode) {
        int inWidth = source.getWidth();
        int inHeight = source.getHeight();

        if (outW == inWidth && outH == inHeight) {
            if (AppConfig.isTestUser)
                LogUtils.logDebug(logTag, String.format("Bitmap: %s is already required size: w=%s, h=%s", source, outW, outH));
            return source;
        }

        float inRatio = inWidth / (float) inHeight;
        float outRatio = outW / (float) outH;

        // Nearly equal aspect ratios (within 0.0001) force mode 0, because every mode then gives
        // the same size.
        int fitMode = isNearZero(inRatio - outRatio) ? 0 : outputFitMode;

        LogUtils.logDebug(logTag, "zoomBitmap: in " + inRatio + " - out " + outRatio);

        // Resolve mode
        if (4 == fitMode) {
            // Fill both keeps the side that leaves the other one larger than the output. E.g.
            // 2000x1000 into 500x500 has the wider input, so it becomes mode 3 and gives 1000x500.
            if (inRatio > outRatio) {
                fitMode = 3;
            } else {
                fitMode = 2;
            }
        }

        float targetW = outW;
        float targetH = outH;

        // Compute target size
        switch (fitMode) {
            // Mode 0 and any value outside 0 to 4 keep the exact output size, which stretches the
            // image when the ratios differ; e.g. 2000x1000 into 500x500 scales by sx 0.25 and sy
            // 0.5.
            case 0:
                // FIT_BOX to contain in exactly output size
                break;

            case 1:
                // Fit inside shrinks the side that would overflow; e.g. 2000x1000 into 500x500
                // gives 500x250.
                if (inRatio > outRatio) {
                    targetH = targetW / inRatio;
                } else {
                    targetW = targetH * inRatio;
                }
                break;

            case 2:
                // the output width is the same
                targetH = targetW / inRatio;
                break;

            case 3:
                // the output height is the same
                targetW = targetH * inRatio;
                break;

            // Mode 4 has always been turned into 2 or 3 above, so this case is not reached.
            case 4:
                throw new RuntimeException("fill both should be resolved to fill width / height");
        }

        float sx = targetW / inWidth;
        float sy = targetH / inHeight;

        if (AppConfig.isTestUser)
            LogUtils.logDebug(logTag, "" +
                    "of=" + outputFitMode + "\t" +
                    "f=" + fitMode + ",\t" +
                    "w=" + outW + ",\t" +
                    "h=" + outH + ",\t" +
                    "bw=" + inWidth + ",\t" +
                    "bh=" + inHeight + ",\t" +
                    "tw=" + targetW + ",\t" +
                    "th=" + targetH + ",\t" +
                    "sw=" + sx + ",\t" +
                    "sh=" + sy + ",\t" +
                    "kr=" + isNearZero(sy / sx - 1));

        Matrix matrix;
        // Takes the spare matrix and clears the field, so a concurrent call builds its own instead
        // of sharing one.
        synchronized (BitmapUtils.class) {
            matrix = spareMatrix;
            spareMatrix = null;
        }
        if (matrix == null) {
            matrix = new Matrix();
        }

        // setScale replaces whatever the reused matrix held before, so no earlier transform
        // carries over.
        matrix.setScale(sx, sy);

        Bitmap zoomBmp = Bitmap.createBitmap(source, 0, 0, inWidth, inHeight, matrix, true);

        synchronized (BitmapUtils.class) {
            // Returns the matrix for reuse only if no other call has already put one back.
            if (spareMatrix == null)
                spareMatrix = matrix;
        }

        // Recycles only a mutable source, even when recycle is true.
        if (recycle && source.isMutable()) {
            source.recycle();
        }

        if (AppConfig.isTestUser)
            LogUtils.logError(logTag, "zoom: inWidth=" + inWidth + ", inHeight=" + inHeight
                    + ", outWidth=" + zoomBmp.getWidth() + ", outHeight=" + zoomBmp.getHeight());


        return zoomBmp;

    }

    /**
     * Crop a part of the {@link Bitmap} according to the input {@link Rect}.
     * {@link Rect} should fit on the input image. There's not any correctness test.
     */
    public static Bitmap cropToRect(Bitmap source, Rect cropRect) {
        // The output has the rectangle's size, and the canvas is shifted so the rectangle's
        // top-left lands at (0,0); any part of the rectangle outside the source stays transparent.
        Bitmap croppedBitmap = Bitmap.createBitmap(cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        PaintFlagsDrawFilter setting = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setting);
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.drawBitmap(source, 0, 0, null);
        return croppedBitmap;
    }

    static boolean isNearZero(final float v) {
        // The tolerance of 0.0001 lets aspect ratios that differ only by float rounding count as
        // equal.
        return v > -0.0001 && v < 0.0001;
    }


}
