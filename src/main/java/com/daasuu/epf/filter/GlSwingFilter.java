/*
 * Same progress driver as the SWING2 filter but paired with SWING_FRAGMENT_SHADER. startTime and
 * endTime come from the bean, createTexture fetches the progress handle, and onDrawFrameBegin
 * recomputes and uploads progress each frame while onDraw does nothing.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

public class GlSwingFilter extends GlFilter {

    private int mProgressHandle;

    public GlSwingFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    public GlSwingFilter(Context context) {
        super(context, ShaderSources.SWING_VERTEX_SHADER, ShaderSources.SWING_FRAGMENT_SHADER);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SWING;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
    }

    @Override
    public void onDraw() {

    }

    @Override
    public void createTexture() {
        super.createTexture();
        // Must be set before the first onDrawFrameBegin, which uploads to this handle.
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    private float mProgress = 0;

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Progress is the elapsed share of the window: a window of 0 to 1000 with a divided time
        // of 250 gives 0.25. Outside the strict bounds it is 0.
        if (startTime < thistime / 1000000 &&
                endTime > thistime / 1000000) {

            float rate = ((float) (thistime / 1000000 - startTime)) /
                    ((float) (endTime - startTime));
            Log.i("", "onDrawFrameBegin: " + rate);
            if (rate > 1) {
                mProgress = 1f;
            } else {
                mProgress = rate;
            }

        } else {
            mProgress = 0;
        }
        GLES30.glUniform1f(mProgressHandle, mProgress);

    }

}
