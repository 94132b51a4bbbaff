/*
 * Draws an opaque black overlay with a centred transparent hole, a circle or a rectangle, through
 * which the views below show, and can outline the hole with a dashed white stroke. A circular hole
 * takes its size from the radius set by setmHorizontalPadding, and a rectangular one from the size
 * passed to setImageSize. getClipRect reports the same centred area in view coordinates, so a
 * caller can crop to what the user sees through the hole.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public class RefineClipView extends View {
    private int radius;      // 圆形裁剪半径
    private Paint fillPaint = new Paint();
    private Paint borderPaint = new Paint();
    /**
     * Cuts the hole: DST_OUT keeps the destination only where the drawn shape is transparent, so
     * wherever fillPaint paints, the black layer becomes clear.
     */
    private Xfermode xfermode;
    private int borderWidth;    // 圆形裁剪画笔宽度
    private ClipView.ClipShape clipType = ClipView.ClipShape.CIRCLE;    // 裁剪形状：默认为圆形
    private float imageWidth = 0;
    private float imageHeight = 0;
    /**
     * Size read by getClipRect; the first setImageSize sets it, and every onDraw overwrites it
     * with the image size.
     */
    private float clipWidth = 0;
    private float clipHeight = 0;
    private boolean borderVisible = false;  // 裁剪线是否显示

    /**
     * Full width in pixels of the default display, not of this view.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public void setImageSize(float imageWidth, float imageHeight, boolean borderVisible) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.borderVisible = borderVisible;

        // Sets the clip size only while it is still unset; once the overlay has drawn, onDraw
        // keeps it equal to the image size anyway.
        if (this.clipHeight == 0) {
            this.clipWidth = imageWidth;
            this.clipHeight = imageHeight;
        }
        invalidate();
    }

    //返回截图所在的矩形区域范围
    public Rect getClipRect() {
        Rect rect = new Rect();
        // A positive clip size gives a centred rectangle limited to the view; otherwise the square
        // around the circle is returned.
        if (this.clipWidth > 0 && this.clipHeight > 0) {
            // Example: a 1080 by 1920 view with an 800 by 600 clip gives left 140, right 940, top
            // 660 and bottom 1260; a clip wider than 1080 is cut down to the full width.
            int w = (int) Math.min(this.getWidth(), this.clipWidth);
            int h = (int) Math.min(this.getHeight(), this.clipHeight);
            rect.left = (this.getWidth() - w) / 2;
            rect.right = (this.getWidth() + w) / 2;
            rect.top = (this.getHeight() - h) / 2;
            rect.bottom = (this.getHeight() + h) / 2;
        } else {
            rect.left = this.getWidth() / 2 - radius;
            rect.right = this.getWidth() / 2 + radius;
            rect.top = this.getHeight() / 2 - radius;
            rect.bottom = this.getHeight() / 2 + radius;
        }
        return rect;
    }

    public RefineClipView(Context context) {
        this(context, null);
    }

    public RefineClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefineClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // borderWidth is still 0 at this point, so the stroke stays a hairline until
        // setClipBorderWidth gives it a real width.
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setAntiAlias(true);
        // Dashes of 20 px drawn and 20 px skipped, starting 1 px into the pattern.
        PathEffect effect = new DashPathEffect(new float[]{20, 20, 20, 20}, 1);
        borderPaint.setPathEffect(effect);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer confines the black fill and the DST_OUT hole to itself, and restore
        // then composites it, so the views underneath show through the hole.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#000000"));
        fillPaint.setXfermode(xfermode);

        if (clipType == ClipView.ClipShape.CIRCLE) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
            // in circle
            if (borderVisible) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, borderPaint);    // 画边线
            }
        } else if (clipType == ClipView.ClipShape.RECTANGLE) {
            float width = getWidth();
            float height = getHeight();
            if (this.imageWidth > 0 && this.imageHeight > 0) {
                width = this.imageWidth;
                height = this.imageHeight;
            }
            Log.d("TAG", "onDraw_demo00: " + imageWidth + " " + imageHeight + " " + getWidth() + " " + getHeight());
            Log.d("TAG", "onDraw_demo: " + 0.0f + " " + width + " " + 0.0f + " " + height);
            // The rectangle is centred in the view, matching getClipRect. It uses the image size
            // when both sides are positive, otherwise the whole view.
            float left = (getWidth() - width) / 2;
            float top = (getHeight() - height) / 2;
            canvas.drawRect(left, top, left + width, top + height, fillPaint);
            // 绘制边框
            if (borderVisible) {
                canvas.drawRect(left, top, left + width, top + height, borderPaint);
            }
        }

        // Keeps getClipRect equal to the latest setImageSize once the overlay has drawn.
        clipWidth = imageWidth;
        clipHeight = imageHeight;

        canvas.restore();
    }

    //设置边框宽度
    public void setClipBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    //设置裁剪类型（矩形还是圆形）
    public void setClipType(ClipView.ClipShape clipType) {
        // No redraw is requested here, so a new shape appears at the next draw.
        this.clipType = clipType;
    }

    //设置与边的距离，影响半径取值
    public void setmHorizontalPadding(float mHorizontalPadding) {
        // Uses integer division. For example, a screen width of 1080 and a padding of 40 give
        // (1080 - 80) / 2 = 500, and a padding of 0 gives half the screen width.
        this.radius = (int) (getScreenWidth(this.getContext()) - 2 * mHorizontalPadding) / 2;
    }
}
