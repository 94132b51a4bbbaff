/*
 * Pulses the frame with a zoom and a red-blue split. The constructor takes the bean's window, and
 * onDraw feeds windowProgress() into progress.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Shake: the frame pulses larger with its red and blue channels pushed apart, several times over
 * the effect's window.
 */
public class GlShakeFilter extends GlFilter {

    /**
     * beat = |sin(15p)| peaks at p ≈ 0.105, 0.314, 0.524, 0.733 and 0.942, five peaks as progress
     * runs from 0 to 1. At a peak the image is 1.1 times larger, and red and blue are sampled
     * 0.015 diagonally to either side.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    float beat = abs(sin(progress * 15.0));\n" +
            "    vec2 uv = vec2(0.5) + (textureCoordinate - vec2(0.5)) / (1.0 + 0.1 * beat);\n" +
            "    vec2 offset = vec2(0.015 * beat);\n" +
            "    vec4 c = texture2D(inputTexture, uv);\n" +
            "    gl_FragColor = vec4(texture2D(inputTexture, uv + offset).r, c.g,\n" +
            "            texture2D(inputTexture, uv - offset).b, c.a);\n" +
            "}\n";

    public GlShakeFilter(Context context, FilterTypeBean filterTypeBean) {
        super(context, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SHAKE;
    }

    @Override
    public void onDraw() {
        GLES30.glUniform1f(getHandle("progress"), windowProgress());
    }
}
