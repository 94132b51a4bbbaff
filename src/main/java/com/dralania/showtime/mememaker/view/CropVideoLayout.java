package com.dralania.showtime.mememaker.view;

import android.graphics.Matrix;
import android.widget.RelativeLayout;

public class CropVideoLayout extends RelativeLayout {
    private Matrix matrix = new Matrix();
    private float[] matrixValues = new float[9];

    protected CropVideoLayout() {
        super(null);
    }

    /**
     * Returns element 0 of the matrix values, the x scale, which is the zoom under uniform
     * scaling.
     */
    public final float getScale() {
        this.matrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }
}
