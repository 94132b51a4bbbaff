/*
 * Lets the user place an image under a crop frame and then cut out the framed part. A full-size
 * ImageView drawn through a Matrix sits under a ClipView overlay. loadImageOnLayout or
 * restoreImageOnLayout wait for the first layout and then call loadImage, which decodes a
 * down-sampled, EXIF-rotated bitmap and sets the starting matrix and the zoom limits. onTouchEvent
 * rebuilds imageMatrix from savedMatrix on each move, for both drag and pinch, and
 * constrainImageBounds keeps the image against the frame band described by horizontalPadding and
 * verticalPadding. getCroppedBitmap and cropBitmap copy the clip rectangle out of the ImageView's
 * drawing cache, so they capture what is on screen, at screen resolution.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.attrs.AttrIdTable;

import com.dralania.showtime.mememaker.base.MyApplication;

import java.io.IOException;

public class CropImageLayout extends RelativeLayout {
    private ImageView imageView;
    private ClipView clipView;
    /**
     * Gap between each side of the view and the crop frame. It comes from attribute index 2 or
     * from setCropSize, and constrainImageBounds and the pinch checks read it.
     */
    private float horizontalPadding;
    /**
     * Gap above and below the crop frame. It is refreshed from the clip rectangle's top in
     * loadImage and before each drag or zoom step.
     */
    private float verticalPadding;
    /**
     * Smallest zoom a shrinking pinch may reach. loadImage sets it so the image's longer side just
     * fits the matching side of the clip rectangle.
     */
    private float minScale;
    /**
     * Live transform of the image. savedMatrix holds a copy taken when a gesture starts, so each
     * move is applied to that starting state instead of piling onto the previous move.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    // 0 = idle, 1 = drag, 2 = pinch zoom
    private int touchMode = 0;
    /**
     * Touch point of ACTION_DOWN. Drag offsets are measured from here, not from the previous move.
     */
    private PointF lastTouchPoint = new PointF();
    /**
     * Centre between the two fingers at ACTION_POINTER_DOWN. It is the pivot of every scale step
     * in that pinch.
     */
    private PointF midPoint = new PointF();
    /**
     * Finger spacing at ACTION_POINTER_DOWN. Each pinch ratio is the current spacing divided by
     * this value.
     */
    private float oldDistance = 1.0F;
    /**
     * Scratch buffer for Matrix.getValues. Index 0 is the x scale, and indexes 2 and 5 are the x
     * and y translation.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Zoom cap for growing pinches. loadImage replaces it with three times the field minScale.
     */
    private float maxScale = 3.0F;
    /**
     * Output size for getCroppedBitmap. While either value is 0, the output falls back to 200 by
     * 200.
     */
    private float cropWidth = 0.0F;
    private float cropHeight = 0.0F;
    /**
     * Target aspect ratio set by loadImageOnLayout or restoreImageOnLayout. loadImage compares the
     * image's ratio with ratioWidth / ratioHeight.
     */
    private float ratioWidth = 0.0F;
    private float ratioHeight = 0.0F;

    public CropImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    /**
     * Shifts imageMatrix so that an image at least as wide as the frame band covers it edge to
     * edge, while a narrower one stays inside it. The same rule runs vertically. The right or
     * bottom check runs second and overrides the left or top shift when both fire. Example: view
     * width 1080, padding 30, bounds 50..1200. The width 1150 is at least 1020 and left 50 > 30,
     * so deltaX = -20. Right 1200 is not below 1050, so the image moves 20 px left.
     */
    private void constrainImageBounds() {
        RectF b = this.getImageBounds(this.imageMatrix);
        int w = this.imageView.getWidth();
        int h = this.imageView.getHeight();
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        float delta;
        if (b.width() >= (float) w - this.horizontalPadding * 2.0F) {
            delta = b.left;
            if (delta > this.horizontalPadding) {
                deltaX = -delta + this.horizontalPadding;
            }

            delta = b.right;
            if (delta < (float) w - this.horizontalPadding) {
                deltaX = (float) w - this.horizontalPadding - delta;
            }
        } else {
            delta = b.left;
            if (delta < this.horizontalPadding) {
                deltaX = -delta + this.horizontalPadding;
            }

            delta = b.right;
            if (delta > (float) w - this.horizontalPadding) {
                deltaX = (float) w - this.horizontalPadding - delta;
            }
        }

        if (b.height() >= (float) h - 2.0F * this.verticalPadding) {
            delta = b.top;
            if (delta > this.verticalPadding) {
                deltaY = -delta + this.verticalPadding;
            }

            delta = b.bottom;
            if (delta < (float) h - this.verticalPadding) {
                deltaY = (float) h - this.verticalPadding - delta;
            }
        } else {
            delta = b.top;
            if (delta < this.verticalPadding) {
                deltaY = -delta + this.verticalPadding;
            }

            delta = b.bottom;
            if (delta > (float) h - this.verticalPadding) {
                deltaY = (float) h - this.verticalPadding - delta;
            }
        }

        this.imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Picks a decode divisor from the smaller of the two rounded size ratios. Example: 4000x3000
     * against 1080x1920 gives widthScale round(3.70) = 4 and heightScale round(1.56) = 2, so the
     * result is 2. For 8000x6000 the ratios are 7 and 3, so the minimum 3 becomes 4. Ratios of 8
     * and more pass through unchanged. When only one side is too large, the smaller ratio can
     * round to 0 or 1, which BitmapFactory treats as no subsampling.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightScale = Math.round((float) height / (float) reqHeight);
            int widthScale = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightScale, widthScale);
            // ratios from 3 to 6 sample by 4, a ratio of 7 samples by 8
            if (inSampleSize >= 3) {
                if ((double) inSampleSize < 6.5D) {
                    inSampleSize = 4;
                } else if (inSampleSize < 8) {
                    inSampleSize = 8;
                }
            }

            return inSampleSize;
        } else {
            return inSampleSize;
        }
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight, which choose the divisor for a 1080 by 1920 target. The second pass decodes the
     * pixels as RGB_565, without alpha. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, options);
        options.inSampleSize = calculateInSampleSize(options, 1080, 1920);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Maps the EXIF orientation tag to the degrees loadImage rotates by. Only the three pure
     * rotations are recognised. A missing tag, a mirrored orientation or an unreadable file (the
     * IOException is only logged) all yield 0.
     */
    public static int readExifRotation(String imgPath) {
        int rotation = 0;
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                }
            }
        }

        return rotation;
    }

    /**
     * Maps the drawable's intrinsic rectangle through the given matrix to get its on-screen edges.
     * With no drawable it returns an empty rectangle at the origin.
     */
    private RectF getImageBounds(Matrix matrix) {
        RectF rectF = new RectF();
        Drawable d = this.imageView.getDrawable();
        if (d != null) {
            rectF.set(0.0F, 0.0F, (float) d.getIntrinsicWidth(), (float) d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }

        return rectF;
    }

    /**
     * This helper and computeSpacing read pointer indexes 0 and 1. They are only reached at a
     * second-finger down or in pinch mode.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0F, y / 2.0F);
    }

    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Always returns true, so the layout keeps receiving the whole gesture. touchMode 1 drags and
     * 2 pinches. Lifting any extra finger sets 0, so the remaining finger does nothing until a new
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventMode = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventMode) {
            case MotionEvent.ACTION_DOWN:
                this.savedMatrix.set(this.imageMatrix);
                this.lastTouchPoint.set(event.getX(), event.getY());
                this.touchMode = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                float scale;
                if (this.touchMode == 1) {
                    this.imageMatrix.set(this.savedMatrix);
                    // In the drag branch, scale holds the x offset from the down point. Both
                    // offsets are applied to savedMatrix, so the image follows the finger's total
                    // travel.
                    scale = event.getX() - this.lastTouchPoint.x;
                    float dy = event.getY() - this.lastTouchPoint.y;
                    this.verticalPadding = this.clipView.getClipRect().top;
                    this.imageMatrix.postTranslate(scale, dy);
                    this.constrainImageBounds();
                } else if (this.touchMode == 2) {
                    float newDistance = this.computeSpacing(event);
                    // Spacings of 10 px or less are skipped, so near-touching fingers do not
                    // produce a wild ratio.
                    if (newDistance > 10.0F) {
                        scale = newDistance / this.oldDistance;
                        // A ratio below 1 shrinks the image. Shrinking is applied only while the
                        // zoom is above minScale and the image overflows the frame band in both
                        // directions. Example: fingers going from 400 px to 300 px apart give
                        // 0.75, applied to savedMatrix about midPoint.
                        if (scale < 1.0F) {
                            if (this.getScale() > this.minScale) {
                                RectF bounds = this.getImageBounds(this.imageMatrix);
                                float min_w = (float) this.imageView.getWidth() - this.horizontalPadding * 2.0F;
                                float min_h = (float) this.imageView.getHeight() - this.verticalPadding * 2.0F;
                                if (bounds.width() > min_w && bounds.height() > min_h) {
                                    this.imageMatrix.set(this.savedMatrix);
                                    this.verticalPadding = this.clipView.getClipRect().top;
                                    this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);

                                    // grow back until the image covers the clip area again
                                    for (bounds = this.getImageBounds(this.imageMatrix); this.getScale() < this.minScale || bounds.width() < min_w || bounds.height() < min_h; bounds = this.getImageBounds(this.imageMatrix)) {
                                        // Each pass grows the image by 1 % about the same pivot.
                                        // It ends at most about 1 % past the smallest size that
                                        // meets minScale and both band sizes.
                                        this.imageMatrix.postScale(1.01F, 1.01F, this.midPoint.x, this.midPoint.y);
                                    }
                                }
                            }

                            // Runs even when no shrink was applied, and realigns the edges after
                            // the growth loop.
                            this.constrainImageBounds();
                        } else if (this.getScale() <= this.maxScale) {
                            this.imageMatrix.set(this.savedMatrix);
                            this.verticalPadding = this.clipView.getClipRect().top;
                            this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                    }
                }

                // Changes to imageMatrix reach the screen only through this call, made after every
                // move in either mode.
                this.imageView.setImageMatrix(this.imageMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pinch starts only when the fingers are more than 10 px apart. Otherwise
                // touchMode keeps its previous value.
                this.oldDistance = this.computeSpacing(event);
                if (this.oldDistance > 10.0F) {
                    this.savedMatrix.set(this.imageMatrix);
                    this.computeMidPoint(this.midPoint, event);
                    this.touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
        }

        return true;
    }

    /**
     * Crops what the ImageView currently shows. The clip rectangle is cut from the drawing cache,
     * then stretched to cropWidth by cropHeight, or to 200 by 200 if setCropSize was not called.
     * Any exception, such as a clip rectangle reaching past the cache, is logged and null is
     * returned. The cut-out bitmap, if one was made, is recycled and the cache is destroyed in
     * every case.
     */
    public Bitmap getCroppedBitmap() {
        this.imageView.setDrawingCacheEnabled(true);
        this.imageView.buildDrawingCache(true);
        Rect clipRect = this.clipView.getClipRect();
        Bitmap screenShot = null;
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(this.imageView.getDrawingCache(), clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
            if (this.cropWidth > 0.0F && this.cropHeight > 0.0F) {
                screenShot = scaleBitmap(bitmap, (int) this.cropWidth, (int) this.cropHeight);
            } else {
                screenShot = scaleBitmap(bitmap, 200, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            bitmap.recycle();
        }

        this.imageView.destroyDrawingCache();
        return screenShot;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, 500x250 to
     * 200x200 uses factors 0.4 and 0.8. The false flag turns off bilinear filtering.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) width / (float) w;
        float scaleHeight = (float) height / (float) h;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

    /**
     * Works like getCroppedBitmap, but the caller chooses the size and whether to scale at all.
     * With scale false, the result has the clip rectangle's pixel size.
     */
    public Bitmap cropBitmap(float width, float height, boolean scale) {
        this.imageView.setDrawingCacheEnabled(true);
        this.imageView.buildDrawingCache(true);
        Rect clipRect = this.clipView.getClipRect();
        Bitmap screenShot = null;

        try {
            screenShot = Bitmap.createBitmap(this.imageView.getDrawingCache(), clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
            if (scale) {
                screenShot = scaleBitmap(screenShot, (int) width, (int) height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.imageView.destroyDrawingCache();
        return screenShot;
    }

    /**
     * Builds the starting image state. A scale below 0 asks for default placement at the computed
     * start zoom. Any other value restores that zoom and the translation in transValue[0] and [1],
     * the values getImgScale and getImgTranslate report. A null or empty path, or a file that
     * fails to decode, leaves the view unchanged.
     */
    public void loadImage(String path, float scale, float[] transValue) {
        if (path != null && !TextUtils.isEmpty(path)) {
            Bitmap bitmap = decodeSampledBitmap(path);
            if (bitmap == null) {
                return;
            }

            int angle = readExifRotation(path);
            Matrix matrix = new Matrix();
            matrix.setRotate((float) angle);
            // Applies the EXIF rotation, so the width, height and ratio below describe the image
            // as displayed.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Rect clipRect = this.clipView.getClipRect();
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            float widthHeightRatio = (float) imgWidth / (float) imgHeight;
            // ratioWidth and ratioHeight must already be set by loadImageOnLayout or
            // restoreImageOnLayout.
            float standardRatio = this.ratioWidth / this.ratioHeight;
            float minScale;
            // The field minScale fits the longer side and maxScale is three times it; the local
            // minScale is the start zoom. Example: a 2000x1000 image, a 900x900 clip and a 1:1
            // ratio give a field of 0.45 and maxScale 1.35. Since 2 > 1, the start zoom is 900 /
            // 1000 = 0.9, so the image becomes 1800x900 and covers the frame height.
            if (widthHeightRatio >= 1.0F) {
                this.minScale = (float) clipRect.width() / (float) imgWidth;
                this.maxScale = (float) (clipRect.width() * 3) / (float) imgWidth;
                if (widthHeightRatio > standardRatio) {
                    minScale = (float) clipRect.height() / (float) imgHeight;
                } else {
                    minScale = this.minScale;
                }
            } else {
                this.minScale = (float) clipRect.height() / (float) imgHeight;
                this.maxScale = (float) (clipRect.height() * 3) / (float) imgHeight;
                if (widthHeightRatio > standardRatio) {
                    minScale = this.minScale;
                } else {
                    minScale = (float) clipRect.width() / (float) imgWidth;
                }
            }

            this.verticalPadding = (float) this.clipView.getClipRect().top;
            this.imageMatrix.reset();
            // Default placement depends on shape. An image more than three times taller than wide
            // is centred horizontally with its top at the frame's top. One more than three times
            // wider than tall sits at horizontalPadding and is centred vertically. Any other image
            // is centred in the view. Half-sizes are truncated to whole pixels.
            if (scale < 0.0F) {
                this.imageMatrix.postScale(minScale, minScale);
                float img_wh_ratio = (float) imgHeight / (float) imgWidth;
                int x;
                int y;
                if (img_wh_ratio > 3.0F) {
                    x = this.imageView.getWidth() / 2;
                    y = (int) ((float) bitmap.getWidth() * minScale / 2.0F);
                    this.imageMatrix.postTranslate((float) (x - y), this.verticalPadding);
                } else if (widthHeightRatio > 3.0F) {
                    x = this.imageView.getHeight() / 2;
                    y = (int) ((float) bitmap.getHeight() * minScale / 2.0F);
                    this.imageMatrix.postTranslate(this.horizontalPadding, (float) (x - y));
                } else {
                    x = this.imageView.getWidth() / 2;
                    y = this.imageView.getHeight() / 2;
                    int px = (int) ((float) bitmap.getWidth() * minScale / 2.0F);
                    int py = (int) ((float) bitmap.getHeight() * minScale / 2.0F);
                    this.imageMatrix.postTranslate((float) (x - px), (float) (y - py));
                }
            } else {
                this.imageMatrix.postScale(scale, scale);
                this.imageMatrix.postTranslate(transValue[0], transValue[1]);
            }

            // The MATRIX scale type makes the ImageView draw with imageMatrix instead of fitting
            // the bitmap itself.
            this.imageView.setScaleType(ImageView.ScaleType.MATRIX);
            this.imageView.setImageMatrix(this.imageMatrix);
            this.imageView.setImageBitmap(bitmap);
        }
    }

    public float getImgScale() {
        return this.getScale();
    }

    /**
     * Returns three x,y pairs: the image translation, the clip rectangle's width and height, and
     * its left and top. The first pair, together with getImgScale, is what restoreImageOnLayout
     * takes back.
     */
    public float[][] getImgTranslate() {
        float[][] locations = new float[][]{{0.0F, 0.0F}, {0.0F, 0.0F}, {0.0F, 0.0F}};
        this.imageMatrix.getValues(this.matrixValues);
        float x = this.matrixValues[2];
        float y = this.matrixValues[5];
        Rect rect = this.clipView.getClipRect();
        locations[0][0] = x;
        locations[0][1] = y;
        locations[1][0] = (float) rect.width();
        locations[1][1] = (float) rect.height();
        locations[2][0] = (float) rect.left;
        locations[2][1] = (float) rect.top;
        return locations;
    }

    /**
     * Reads the x scale entry. imageMatrix only ever receives uniform postScale and postTranslate
     * calls, so this is the current zoom.
     */
    public final float getScale() {
        this.imageMatrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    /**
     * Reads AttrIdTable.cropImageLayoutAttrs by index: 2 is the horizontal padding (default 30
     * dp), 0 the border width (default 1 dp), and 1 the clip type (default 2). Only 1 gives a
     * circle; any other value gives a rectangle.
     */
    public void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIdTable.cropImageLayoutAttrs);
        this.horizontalPadding = (float) ta.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0F, this.getResources().getDisplayMetrics()));
        int borderWidth = ta.getDimensionPixelSize(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, this.getResources().getDisplayMetrics()));
        int clipType = ta.getInt(1, 2);
        ta.recycle();
        this.clipView = new ClipView(context);
        this.clipView.setClipType(clipType == 1 ? ClipView.ClipShape.CIRCLE : ClipView.ClipShape.RECTANGLE);
        this.clipView.setClipBorderWidth(borderWidth);
        this.clipView.setmHorizontalPadding(this.horizontalPadding);
        this.imageView = new ImageView(context);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The ImageView is added first, so the ClipView draws over it. Both views fill the layout.
        this.addView(this.imageView, params);
        this.addView(this.clipView, params);
    }

    /**
     * Centres a frame of the given width across the screen. For example, a screen of 1080 and a
     * width of 720 give 180 padding on each side. The same size is also the output size of
     * getCroppedBitmap.
     */
    public void setCropSize(float width, float height) {
        this.cropWidth = width;
        this.cropHeight = height;
        float screenWidth = (float) MyApplication.screenWidth;
        this.horizontalPadding = (screenWidth - width) / 2.0F;
        this.clipView.setClipSize(width, height, this.horizontalPadding);
    }

    /**
     * Defers loadImage until the first global layout, when the ImageView has its size and the clip
     * rectangle is placed. The listener removes itself, so the image loads once. The -1 scale asks
     * for default placement.
     */
    public void loadImageOnLayout(final String path, float ratioWidth, float ratioHeight) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CropImageLayout.this.loadImage(path, -1.0F, null);
                CropImageLayout.this.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Uses the same deferral as loadImageOnLayout, but loadImage restores the given zoom and
     * translation. transValue needs at least two entries.
     */
    public void restoreImageOnLayout(final String path, float ratioWidth, float ratioHeight, final float scale, final float[] transValue) {
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CropImageLayout.this.loadImage(path, scale, transValue);
                CropImageLayout.this.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }
}
