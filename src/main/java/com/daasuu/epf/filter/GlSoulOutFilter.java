/*
 * Animates a scale uniform for the SOUL_OUT fragment shader, advancing it by a fixed step on every
 * onDraw call rather than by frame time. initProgramHandle must run first to fetch the scale
 * handle.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

public class GlSoulOutFilter extends GlFilter {
    private int mScaleHandle;

    public GlSoulOutFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    public GlSoulOutFilter(Context context){
        super(context, ShaderSources.VERTEX_SHADER, ShaderSources.SOUL_OUT_FRAGMENT);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SOULOUT;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        mScaleHandle = GLES30.glGetUniformLocation(mProgramHandle, "scale");
    }

    float mScale = 0f;
    float mOffset = 0f;

    @Override
    public void onDraw() {
        // getInterpolation maps 0, 0.5 and 1 to 0, 0.5 and 1 along a cosine ease, so scale runs
        // from 1 to 1.5. Once the offset passes 1 it restarts at 0, giving a cycle of about 26
        // draws.
        mScale = getInterpolation(mOffset) * 0.5f + 1;
        mOffset += 0.04f;
        if (mOffset > 1f) {
            mOffset = 0f;
        }
        GLES30.glUniform1f(mScaleHandle, mScale);
    }


    private float getInterpolation(float t) {
        return (float) (Math.cos((t + 1) * Math.PI) / 2.0f) + 0.5f;
    }
}
