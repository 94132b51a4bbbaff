package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop overlay: darkens the view except a clear window in the middle, a circle or a rectangle,
 * outlined in white. getClipRect gives the window in view pixels.
 */
public class ClipView extends View {

    public enum ClipShape {
        CIRCLE, RECTANGLE
    }

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ClipShape clipType = ClipShape.CIRCLE;
    private float horizontalPadding;
    private float clipWidth;
    private float clipHeight;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The window is cut out of an offscreen layer, which needs a software layer to work.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setClipType(ClipShape clipType) {
        this.clipType = clipType;
        invalidate();
    }

    public void setClipBorderWidth(int borderWidth) {
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * Distance between the window and the left and right edges, used while no clip size is set.
     */
    public void setmHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    /**
     * A fixed window of width x height pixels, centred.
     */
    public void setClipSize(float width, float height, float horizontalPadding) {
        this.clipWidth = width;
        this.clipHeight = height;
        this.horizontalPadding = horizontalPadding;
        invalidate();
    }

    /**
     * The window, centred in this view. Without a clip size it is a square whose side is the view
     * width less the padding on both sides; a 1080 x 1920 view with padding 90 gives
     * (90, 510, 990, 1410).
     */
    public Rect getClipRect() {
        int w;
        int h;
        if (clipWidth > 0 && clipHeight > 0) {
            w = (int) Math.min(getWidth(), clipWidth);
            h = (int) Math.min(getHeight(), clipHeight);
        } else {
            w = h = Math.max(0, Math.min(getWidth() - (int) (2 * horizontalPadding), getHeight()));
        }
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = getClipRect();
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(Color.parseColor("#99000000"));
        if (clipType == ClipShape.CIRCLE) {
            float radius = Math.min(rect.width(), rect.height()) / 2f;
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, clearPaint);
            canvas.restoreToCount(save);
            canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), radius, borderPaint);
        } else {
            canvas.drawRect(rect, clearPaint);
            canvas.restoreToCount(save);
            canvas.drawRect(rect, borderPaint);
        }
    }
}
