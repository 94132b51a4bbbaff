/*
 * Stacks an ImageView under a RefineClipView overlay, both filling the layout, so a photo can be
 * placed inside the overlay's hole. loadImage and restoreImage decode a file and bake in its EXIF
 * rotation. They then either centre the image at a scale taken from the clip rectangle or rebuild
 * a placement that getImgData exported as scale, translation, rotation and flip. Touch gestures
 * drag, zoom and rotate imageMatrix, and flipHorizontal mirrors it in place. Loading reads view
 * sizes and the overlay's rectangle, so it belongs after setClipSize and after layout, which
 * loadImageWhenLaidOut waits for; getClipBitmap crops the ImageView's rendering to that rectangle.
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

import com.dralania.showtime.mememaker.utils.LogUtils;

import java.io.IOException;

public class RefineImageLayout extends RelativeLayout {
    private RefineClipView clipView;
    private ImageView imageView;

    private Matrix imageMatrix = new Matrix();
    /**
     * Copy taken when a drag or two-finger gesture starts; drag and zoom rebuild imageMatrix from
     * it on each move, so errors do not pile up.
     */
    private Matrix savedMatrix = new Matrix();  //动作之前的矩阵
    /**
     * 0 is idle, 1 a one-finger drag, 2 two fingers not yet classified, 3 zoom and 4 rotate.
     */
    private int touchMode = 0;  // 触摸状态模式：无，拖拉，双指，放大缩小，旋转
    private PointF startPoint = new PointF();       // 拖拉图片的开始点
    private PointF midPoint = new PointF();         // 放大缩小、旋转的中点
    private float startDistance = 1f;        // 开始距离
    /**
     * Lowest MSCALE_X a pinch may leave; each load sets it from the clip rectangle.
     */
    private float minScale;    // 最小缩放值
    private final float matrixValues[] = new float[9];
    private float maxScale = 3;

    private float startX0, startY0, startX1, startY1;    // 开始坐标0, 1 用于旋转

    private float targetWidth = 0f;     // 照片的宽度
    private float targetHeight = 0f;    // 照片的高度

    private float clipAreaWidth = 0f;   // 此框架(可视区域)的宽度
    private float clipAreaHeight = 0f;  // 此框架的高度

    private float rotation = 0f;
    /**
     * Degrees turned by gestures while the image was mirrored. They are kept apart from rotation
     * because a turn made after the mirror counts with the opposite sign in the saved angle.
     */
    private float rotationFlipped = 0f;
    private boolean flipped = false;

    /**
     * Returns how far the line from the second point to the first has turned to become the line
     * from the fourth point to the third, in degrees between -180 and 180.
     */
    private float angleDelta(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float start = (float) Math.atan2(y1 - y2, x1 - x2);
        float stop = (float) Math.atan2(y3 - y4, x3 - x4);

        float ds = (float) Math.toDegrees(stop) % 360f - (float) Math.toDegrees(start) % 360f;
        // atan2 gives -180 to 180, so the raw difference spans -360 to 360 and is folded back;
        // e.g. 170 followed by -170 gives -340, corrected to +20.
        if (ds < -180f) {
            ds += 360f;
        } else if (ds > 180f) {
            ds -= 360f;
        }

        return ds;
    }

    // 获取照片的旋转角度
    public static int getImageRotation(String filePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            // Only the plain 90, 180 and 270 orientations become angles. Mirrored orientations, a
            // missing tag, or a file ExifInterface cannot open all give 0.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (rotation != -1) {
                switch (rotation) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Intrinsic bounds of the drawable mapped through the matrix, or an empty rectangle at the
     * origin when no drawable is set.
     */
    private RectF getImageRect(Matrix matrix) {
        RectF rectF = new RectF();
        Drawable d = imageView.getDrawable();
        if (d != null) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    private void logMatrix() {
        imageMatrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];

        LogUtils.logDebug("TAG", "logcat: 打印日志 " + getScale() + " - " + x + " - " + y + " - " + (rotation - rotationFlipped) + " - " + flipped);
    }

    /**
     * This helper and spacing read pointers 0 and 1, so at least two pointers must be down.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Both children fill this layout, so the ImageView's drawing cache and the overlay's clip
     * rectangle share coordinates and the rectangle can crop the cache directly.
     */
    public Bitmap getClipBitmap() {
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
        Rect rect = clipView.getClipRect();
        Bitmap clip = null;
        try {
            // If cropping throws, for example because the rectangle runs past the cache, null is
            // returned; the cache is released in either case.
            clip = Bitmap.createBitmap(imageView.getDrawingCache(), rect.left, rect.top, rect.width(), rect.height());
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView.destroyDrawingCache();
        return clip;
    }

    public RefineImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefineImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIdTable.clipViewAttrs);

        int defaultStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        int clipShape = 2;
        // Attribute index 0 is the border width, defaulting to 3 dp. Index 1 is the shape, where 1
        // means circle and any other value, including the default 2, means rectangle.
        int bw = a.getDimensionPixelSize(0, defaultStrokeWidth);
        clipShape = a.getInt(1, clipShape);
        a.recycle();

        clipView = new RefineClipView(context);
        ClipView.ClipShape shape = clipShape == 1 ? ClipView.ClipShape.CIRCLE : ClipView.ClipShape.RECTANGLE;
        clipView.setClipType(shape);
        clipView.setClipBorderWidth(bw);
        clipView.setmHorizontalPadding(0);  // 与边的距离，影响半径取值

        imageView = new ImageView(context);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, lp);
        // Added second, so the overlay draws over the image and covers everything outside the
        // hole.
        addView(clipView, lp);
    }

    public void loadImage(String picPath, float[][] imgData) {
        // Gesture rotation is cleared before the path checks, so an early return still drops it
        // while the previous bitmap and matrix stay on screen.
        rotation = 0f;
        rotationFlipped = 0f;
        if (picPath == null) {
            return;
        }
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        if (bitmap == null) {
            return;
        }
        int imgRotation = getImageRotation(picPath);
        Matrix m = new Matrix();
        m.setRotate(imgRotation);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

        float scale;
        Rect clipRect = clipView.getClipRect();

        float bitmapWidth = rotateBitmap.getWidth();
        float bitmapHeight = rotateBitmap.getHeight();

        float bw = bitmapWidth / bitmapHeight;
        // While the clip area size is still 0, ch is NaN, and every bw > ch test below is false.
        float ch = clipAreaWidth / clipAreaHeight;

        // Landscape or square bitmaps take minScale from the rectangle's width, and portrait ones
        // take it from its height; maxScale is three times minScale. The starting scale fits the
        // height when the bitmap is relatively wider than the clip area, and the width otherwise.
        // Example: a 4000 by 3000 bitmap (bw 1.33), a 1000 by 1000 rectangle and a square clip
        // area give minScale 0.25, maxScale 0.75 and a starting scale of 1000/3000 ≈ 0.33, which
        // fills the height.
        if (bw >= 1) {
            minScale = clipRect.width() / bitmapWidth;
            maxScale = clipRect.width() * 3 / bitmapWidth;

            if (bw > ch) {
                scale = clipRect.height() / bitmapHeight;
            } else {
                scale = minScale;
            }
        } else {
            minScale = clipRect.height() / bitmapHeight;
            maxScale = clipRect.height() * 3 / bitmapHeight;

            if (bw > ch) {
                scale = minScale;
            } else {
                scale = clipRect.width() / bitmapWidth;
            }
        }

        imageMatrix.reset();
        if (imgData == null) {
            flipped = false;
            imageMatrix.postScale(scale, scale);
            int centerVerticalX = imageView.getWidth() / 2;
            int centerVerticalY = imageView.getHeight() / 2;
            int centerBitmapX = (int) (rotateBitmap.getWidth() * scale / 2.0f);
            int centerBitmapY = (int) (rotateBitmap.getHeight() * scale / 2.0f);
            // Scales about the origin, then shifts the image so the centre of the scaled bitmap
            // lands on the ImageView's centre; before layout that centre is 0,0.
            imageMatrix.postTranslate(centerVerticalX - centerBitmapX, centerVerticalY - centerBitmapY);
        } else {
            // imgData rows hold the scale, the translation x and y, the rotation in degrees, and a
            // non-zero flip flag, as written by getImgData.
            flipped = imgData[3][0] != 0;
            rotation += imgData[2][0];
            imageMatrix.setRotate(rotation);
            // After setRotate, MSCALE_X holds the cosine of the rotation, so dividing by it makes
            // MSCALE_X equal the saved value after postScale. For example, at 60 degrees the
            // cosine is 0.5, and a saved 0.8 gives a factor of 1.6.
            scale = imgData[0][0] / getScale();
            imageMatrix.postScale(scale, scale);
            // The mirror is about x = 0 while the translation is still 0, so the postTranslate
            // below sets the saved offset exactly.
            if (flipped) {
                imageMatrix.postScale(-1, 1);
            }
            imageMatrix.postTranslate(imgData[1][0], imgData[1][1]);
        }

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(imageMatrix);
        imageView.setImageBitmap(rotateBitmap);
        logMatrix();
    }

    public float[][] getImgData() {
        logMatrix();

        // Translation is read before the mirror step below; scale is read after it, and
        // the mirror step is then undone.
        imageMatrix.getValues(matrixValues);
        float x = matrixValues[Matrix.MTRANS_X];
        float y = matrixValues[Matrix.MTRANS_Y];

        // Mirroring about x = 0 negates both MSCALE_X and MTRANS_X. Reading the scale after the
        // mirror gives the value loadImage rebuilds before its own mirror step, and reading the
        // translation before it gives the offset loadImage applies afterwards.
        if (flipped) {
            imageMatrix.postScale(-1, 1);
        }
        float[][] data = new float[][]{{0}, {0, 0}, {0}, {0}};
        data[0][0] = getScale();
        if (flipped) {
            imageMatrix.postScale(-1, 1);
        }
        data[1][0] = x;
        data[1][1] = y;
        // A turn of r after the mirror equals a turn of -r before it, so subtracting
        // rotationFlipped gives the angle loadImage applies ahead of its mirror step.
        data[2][0] = rotation - rotationFlipped;
        if (flipped) {
            data[3][0] = 1f;
        } else {
            data[3][0] = 0f;
        }
        logMatrix();
        return data;
    }

    /**
     * Returns MSCALE_X only. That equals the zoom for an unrotated, unmirrored image; under
     * rotation it is the scale times the cosine, and it is negative when the image is mirrored.
     */
    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        float scale = matrixValues[Matrix.MSCALE_X];
        return scale;
    }

    public void flipHorizontal() {
        RectF a = getImageRect(imageMatrix);
        float ax = a.left;
        float bx;

        // Mirrors about x = 0, which moves the image to negative x, and the translate below puts
        // its left edge back. Example: bounds 100 to 600 become -600 to -100, and a shift of 700
        // restores left 100, so the image flips in place.
        imageMatrix.postScale(-1, 1);

        RectF b = getImageRect(imageMatrix);
        bx = b.left;
        imageMatrix.postTranslate(ax - bx, 0);
        imageView.setImageMatrix(imageMatrix);
        flipped = !flipped;
    }

    /**
     * The target size is kept here and passed to the overlay, which redraws with a rectangle of
     * that size.
     */
    public void setClipSize(float imageWidth, float imageHeight, boolean borderVisible) {
        targetWidth = imageWidth;
        targetHeight = imageHeight;
        clipView.setImageSize(imageWidth, imageHeight, borderVisible);
    }

    /**
     * Works like loadImage, but also records the clip area size and starts from a new Matrix
     * instance; it leaves maxScale as it was.
     */
    public void restoreImage(String picPath, float clipAreaWidth, float clipAreaHeight, float[][] imgData) {
        rotation = 0f;
        rotationFlipped = 0f;
        this.clipAreaWidth = clipAreaWidth;
        this.clipAreaHeight = clipAreaHeight;
        // The new matrix replaces the field before the path checks, so it is cleared even when the
        // method returns early.
        imageMatrix = new Matrix();

        if (picPath == null) {
            return;
        }
        if (TextUtils.isEmpty(picPath)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        if (bitmap == null) {
            return;
        }
        int imgRotation = getImageRotation(picPath);
        Matrix m = new Matrix();
        m.setRotate(imgRotation);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        float scale;
        Rect clipRect = clipView.getClipRect();

        float bitmapWidth = rotateBitmap.getWidth();
        float bitmapHeight = rotateBitmap.getHeight();
        float bw = bitmapWidth / bitmapHeight;
        // The scale choice matches loadImage: for a landscape bitmap, bw > ch picks the height
        // fit; for a portrait one, the opposite case picks the width fit.
        float ch = this.clipAreaWidth / this.clipAreaHeight;
        if (bw >= 1) {
            scale = clipRect.width() / bitmapWidth;
            minScale = scale;
            if (bw > ch) {
                scale = clipRect.height() / bitmapHeight;
            }
        } else {
            scale = clipRect.height() / bitmapHeight;
            minScale = scale;
            if (!(bw > ch)) {
                scale = clipRect.width() / bitmapWidth;
            }
        }

        if (imgData == null) {
            flipped = false;
            imageMatrix.postScale(scale, scale);
            int centerVerticalX = imageView.getWidth() / 2;
            int centerVerticalY = imageView.getHeight() / 2;
            int centerBitmapX = (int) (rotateBitmap.getWidth() * scale / 2.0f);
            int centerBitmapY = (int) (rotateBitmap.getHeight() * scale / 2.0f);
            imageMatrix.postTranslate(centerVerticalX - centerBitmapX, centerVerticalY - centerBitmapY);
        } else {
            flipped = imgData[3][0] != 0;
            rotation += imgData[2][0];
            imageMatrix.setRotate(rotation);
            scale = imgData[0][0] / getScale();
            imageMatrix.postScale(scale, scale);
            if (flipped) {
                imageMatrix.postScale(-1, 1);
            }
            imageMatrix.postTranslate(imgData[1][0], imgData[1][1]);
        }

        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setImageMatrix(imageMatrix);
        imageView.setImageBitmap(rotateBitmap);
    }

    /**
     * Stores the clip area size now and defers loadImage to the ImageView's next global layout,
     * when the view sizes and the overlay's rectangle are known.
     */
    public void loadImageWhenLaidOut(final String picPath, float clipAreaWidth, float clipAreaHeight, final float[][] imgData) {
        this.clipAreaWidth = clipAreaWidth;
        this.clipAreaHeight = clipAreaHeight;
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loadImage(picPath, imgData);
                // Removing the listener makes the load run once instead of on every later layout
                // pass.
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Drag and zoom recompute imageMatrix from savedMatrix on every move, while rotation adds only
     * the turn since the previous move; the ImageView receives the matrix after each move event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:     // 第一个手指按下事件
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the current gesture, and moves then do nothing until a
                // finger goes down again.
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:      // 多个手指按下
                startDistance = spacing(event);     // 检验两指距离
                // Fingers closer than 10 px leave touchMode as it was, so a one-finger drag, for
                // example, keeps going.
                if (startDistance > 10f) {
                    startX0 = event.getX(0);
                    startY0 = event.getY(0);
                    startX1 = event.getX(1);
                    startY1 = event.getY(1);
                    savedMatrix.set(imageMatrix);
                    midPoint(midPoint, event);
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) { // 单指触摸
                    // The offset is the total since ACTION_DOWN, applied to the copy taken then.
                    imageMatrix.set(savedMatrix);
                    float dx = event.getX() - startPoint.x;
                    float dy = event.getY() - startPoint.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2) {   // 2根双指时
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        double scale = newDistance / startDistance;
                        // The gesture type is decided once. A distance change of more than 5
                        // percent selects zoom, e.g. 200 px growing to 215 px gives 1.075;
                        // otherwise a turn of at least 1 degree selects rotation. Later moves keep
                        // that type until a pointer lifts or a new one goes down.
                        if (scale < 0.95 || scale > 1.05) {// 缩放
                            touchMode = 3;
                        } else {
                            float newAngle = angleDelta(startX0, startY0, startX1, startY1, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            if (Math.abs(newAngle) >= 1) { // 旋转
                                touchMode = 4;
                            }
                        }
                    }
                } else if (touchMode == 3) { // 以指定坐标作为中心点
                    float newDistance = spacing(event);
                    if (newDistance > 10f) {
                        float scale = newDistance / startDistance;
                        if (scale < 1) {
                            // Shrinking only starts while above minScale. If the result falls
                            // below it, the image grows back in 1 percent steps about the same
                            // midpoint until it reaches at least minScale; e.g. from 0.15 against
                            // 0.25 this takes 52 steps.
                            if (getScale() > minScale) {
                                imageMatrix.set(savedMatrix);
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                while (getScale() < minScale) {
                                    imageMatrix.postScale(1.01f, 1.01f, midPoint.x, midPoint.y);
                                }
                            }
                        } else if (getScale() <= maxScale) {        // 放大
                            // Enlarging is allowed while the current scale is at most maxScale, so
                            // one step can end above it.
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                } else if (touchMode == 4) { // 以指定坐标作为中心点
                    float newX0 = event.getX(0);
                    float newY0 = event.getY(0);
                    float newX1 = event.getX(1);
                    float newY1 = event.getY(1);
                    // Angle since the previous move event; the start points are moved forward
                    // below, so the next event measures only its own turn.
                    float r = angleDelta(startX0, startY0, startX1, startY1, newX0, newY0, newX1, newY1);
                    // Turns made while mirrored are counted apart so that getImgData can convert
                    // them.
                    if (flipped) {
                        rotationFlipped += r;
                    } else {
                        rotation += r;
                    }
                    imageMatrix.postRotate(r, midPoint.x, midPoint.y);
                    startX0 = newX0;
                    startY0 = newY0;
                    startX1 = newX1;
                    startY1 = newY1;
                }
                imageView.setImageMatrix(imageMatrix);
                break;
        }
        // Returning true keeps the rest of each gesture's events coming to this layout.
        return true;
    }
}
