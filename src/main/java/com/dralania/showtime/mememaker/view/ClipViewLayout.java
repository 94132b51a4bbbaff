/*
 * Shows a photo through a shared Matrix that maps bitmap pixels to view coordinates; the ImageView
 * draws with it and clip() redraws the bitmap through the same matrix, so the cut matches what is
 * on screen. setImageSrc decodes and straightens a file and hands it to setImageBitmap, which runs
 * fitToWindow once the view has a size. fitToWindow resets the matrix and sets minScale. Each
 * touch move then scales or shifts the matrix, and keepWindowCovered pulls it back over the
 * ClipView's rect.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;

/**
 * Avatar cropper: a photo under a round ClipView window. One finger moves the photo, two zoom it
 * (up to 4x the size that just covers the window), and the window always stays covered. clip()
 * returns the part of the photo inside the window.
 */
public class ClipViewLayout extends RelativeLayout {

    private static final int MAX_DECODE_SIDE = 2048;

    private final ImageView imageView;
    private final ClipView clipView;
    /**
     * Holds only uniform scales and translations, so scale X alone gives the zoom.
     */
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /**
     * Lower zoom bound, set by fitToWindow; pinching keeps the scale between this and 4 times it.
     */
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    private float lastSpacing;
    private boolean pinching;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // Without MATRIX scale type the ImageView would ignore setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        clipView = new ClipView(context);
        clipView.setClipType(ClipView.ClipShape.CIRCLE);
        clipView.setClipBorderWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        clipView.setmHorizontalPadding(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, params);
        // Added second so the window frame draws over the photo.
        addView(clipView, new LayoutParams(params));
    }

    /**
     * Loads a file Uri, downsampled to at most 2048 px a side and turned upright by its EXIF
     * orientation. An unreadable file leaves the view empty.
     */
    public void setImageSrc(Uri uri) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size into outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until both sides fit, e.g. 5000x3000 needs 4 (1250x750), because
        // 2 still gives 2500.
        while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded != null) {
            int degrees = readRotation(path);
            if (degrees != 0) {
                Matrix rotation = new Matrix();
                rotation.postRotate(degrees);
                // A 90 or 270 degree turn swaps width and height; the true flag filters the
                // resampled pixels.
                decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotation, true);
            }
        }
        // A failed decode passes null through, which setImageBitmap ignores.
        setImageBitmap(decoded);
    }

    /**
     * Shows the photo centred at the smallest zoom that covers the window. Null is ignored.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        // Before layout the width is 0 and the clip rect is not sized, so fitting is posted to run
        // later on the UI thread.
        if (getWidth() > 0) {
            fitToWindow();
        } else {
            post(this::fitToWindow);
        }
    }

    /**
     * The photo inside the window at screen scale, or null when no photo is shown.
     */
    public Bitmap clip() {
        Rect rect = clipView.getClipRect();
        if (bitmap == null || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // The shift makes the window's top-left corner the output's origin, and the concat then
        // places the bitmap exactly as it appears on screen.
        canvas.translate(-rect.left, -rect.top);
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return out;
    }

    private void fitToWindow() {
        if (bitmap == null) {
            return;
        }
        Rect rect = clipView.getClipRect();
        // The larger ratio makes both sides cover the window, e.g. a 600x600 window and a 1200x800
        // photo give max(0.5, 0.75) = 0.75, a 900x600 image.
        minScale = Math.max(rect.width() / (float) bitmap.getWidth(), rect.height() / (float) bitmap.getHeight());
        matrix.reset();
        matrix.postScale(minScale, minScale);
        // Centres the scaled photo in the view, e.g. (viewWidth − 900) / 2 horizontally.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * minScale) / 2f, (getHeight() - bitmap.getHeight() * minScale) / 2f);
        imageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // The event is consumed even with no photo, so no parent handles it.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                // Fingers 10 px or less apart don't start a pinch, which keeps the factor's
                // divisor away from zero.
                pinching = lastSpacing > 10f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    float newSpacing = spacing(event);
                    float factor = newSpacing / lastSpacing;
                    float current = currentScale();
                    // Limits the factor so the new scale stays in [minScale, 4·minScale], e.g.
                    // minScale 0.75 and current 2.8 cap a 1.2 factor at 3 / 2.8 ≈ 1.07.
                    factor = Math.max(minScale / current, Math.min(minScale * 4 / current, factor));
                    // Zooms about the fingers' midpoint so the content between them stays in
                    // place.
                    matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpacing = newSpacing;
                } else if (!pinching) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Runs after every move, so neither a drag nor a zoom out can leave part of the
                // window uncovered.
                keepWindowCovered();
                imageView.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                pinching = false;
                break;
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X equals the zoom because the matrix has no rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    private void keepWindowCovered() {
        Rect rect = clipView.getClipRect();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        // With scale at least minScale the photo is never smaller than the window, so at most one
        // edge per axis can show a gap; that edge is pulled back onto the window's edge.
        if (bounds.left > rect.left) {
            dx = rect.left - bounds.left;
        } else if (bounds.right < rect.right) {
            dx = rect.right - bounds.right;
        }
        if (bounds.top > rect.top) {
            dy = rect.top - bounds.top;
        } else if (bounds.bottom < rect.bottom) {
            dy = rect.bottom - bounds.bottom;
        }
        // Both shifts stay 0 when the window is already covered.
        matrix.postTranslate(dx, dy);
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static int readRotation(String path) {
        try {
            // A missing tag reads as ORIENTATION_NORMAL; flipped or transposed orientations fall
            // to the default and get no rotation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block means the photo is used as decoded.
            return 0;
        }
    }
}
