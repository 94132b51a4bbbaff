/*
 * Zooms the frame in and out about its centre. The constructor takes the bean's window, and onDraw
 * feeds windowProgress() into progress.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Zoom: the frame grows by up to a third about its centre and back over the effect's window.
 */
public class GlScaleFilter extends GlFilter {

    /**
     * scale = 1 + 0.33 sin(πp) is 1 at progress 0 and 1, and 1.33 at 0.5. Dividing the offset from
     * the centre by scale samples a smaller area: at 0.5, a coordinate 0.5 from the centre reads a
     * point 0.376 away, which enlarges the image.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    float scale = 1.0 + 0.33 * sin(progress * 3.14159);\n" +
            "    gl_FragColor = texture2D(inputTexture, vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale);\n" +
            "}\n";

    public GlScaleFilter(Context context, FilterTypeBean filterTypeBean) {
        super(context, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SCALE;
    }

    @Override
    public void onDraw() {
        GLES30.glUniform1f(getHandle("progress"), windowProgress());
    }
}
