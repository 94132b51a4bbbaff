/*
 * Fades each frame to white and back over a time window. The constructor copies the bean's start
 * and end into the inherited startTime and endTime, and onDraw passes windowProgress() to the
 * shader's progress uniform on every draw.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Flash to white: the frame fades to white and back, brightest halfway through the effect's
 * window.
 */
public class GlFlashFilter extends GlFilter {

    /**
     * flash = 1 - |2p - 1| is a triangle: it is 0 at progress 0 and 1, and 1 at 0.5. At progress
     * 0.25 it is 0.5, so the colour sits half way to white. Alpha is kept.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    float flash = 1.0 - abs(progress * 2.0 - 1.0);\n" +
            "    gl_FragColor = vec4(mix(c.rgb, vec3(1.0), flash), c.a);\n" +
            "}\n";

    public GlFlashFilter(Context context, FilterTypeBean filterTypeBean) {
        super(context, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_FLASH;
    }

    @Override
    public void onDraw() {
        GLES30.glUniform1f(getHandle("progress"), windowProgress());
    }
}
