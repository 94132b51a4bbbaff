package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dralania.showtime.mememaker.base.MyApplication;

/**
 * Base of the sticker views: an ImageView that draws its bitmap through {@link #matrix} and keeps
 * the sticker's position and the on-screen size and handle bounds its subclass measures in onDraw.
 */
public abstract class BaseImageView extends ImageView {

    /** Transform of the sticker bitmap in view coordinates. */
    protected Matrix matrix = new Matrix();

    protected float posX, posY;

    /** Smallest handle centre x and largest handle centre y of the last draw. */
    protected float handleMinX, handleMaxY;

    /** On-screen length of the sticker's top and right edges at the last draw. */
    protected float scaledWidth, scaledHeight;

    /** Subclasses without their own constructor are built on the application context. */
    protected BaseImageView() {
        this(MyApplication.applicationContext);
    }

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The sticker as drawn: its bitmap with {@link #matrix} applied. */
    public abstract Bitmap getBitmap();

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }
}
