/*
 * Splits red and blue off the frame and moves them in a circle. The constructor takes the bean's
 * window, and onDraw feeds windowProgress() into the progress uniform that sets the angle.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Illusion: the red and blue channels drift around the frame in opposite directions, circling
 * twice over the effect's window.
 */
public class GlHuanJueFilter extends GlFilter {

    /**
     * t = progress * 12.566 (about 4π) makes two full turns as progress runs from 0 to 1. Red is
     * sampled at +drift and blue at -drift, each 0.015 texture units away, so the two sit on
     * opposite sides. Green and alpha come from the unshifted pixel.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    float t = progress * 12.566;\n" +
            "    vec2 drift = vec2(cos(t), sin(t)) * 0.015;\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    float r = texture2D(inputTexture, textureCoordinate + drift).r;\n" +
            "    float b = texture2D(inputTexture, textureCoordinate - drift).b;\n" +
            "    gl_FragColor = vec4(r, c.g, b, c.a);\n" +
            "}\n";

    public GlHuanJueFilter(Context context, FilterTypeBean filterTypeBean) {
        super(context, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_LUCION;
    }

    @Override
    public void onDraw() {
        GLES30.glUniform1f(getHandle("progress"), windowProgress());
    }
}
