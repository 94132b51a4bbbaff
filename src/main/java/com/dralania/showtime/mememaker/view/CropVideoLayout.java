/*
 * RelativeLayout that carries a private Matrix and reports its x scale entry through getScale. The
 * matrix starts as the identity and is never changed here, so getScale returns 1.
 */
package com.dralania.showtime.mememaker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CropVideoLayout extends RelativeLayout {
    private Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];

    protected CropVideoLayout() {
        super(null);
    }

    public CropVideoLayout(Context context) {
        super(context);
    }

    public CropVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float getScale() {
        this.matrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }
}
