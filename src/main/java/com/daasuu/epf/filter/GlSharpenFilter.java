/*
 * Sharpens each frame using its four direct neighbours. onDraw calls setTexelSize() on each draw
 * for the texelSize uniform, and the bean's start and end set the window.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Sharpen: each pixel pushed away from the mean of its four neighbours.
 */
public class GlSharpenFilter extends GlFilter {

    /**
     * The output is 3c - 0.5 * (sum of the four neighbours), clamped to 0..1. On a flat area this
     * is 3c - 2c = c, so only edges change. A pixel of 0.5 beside neighbours of 0.3 gives 1.5 -
     * 0.6 = 0.9.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec3 around = texture2D(inputTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n" +
            "            + texture2D(inputTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb\n" +
            "            + texture2D(inputTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb;\n" +
            "    gl_FragColor = vec4(clamp(c.rgb * 3.0 - around * 0.5, 0.0, 1.0), c.a);\n" +
            "}\n";

    public GlSharpenFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SHARP;
    }

    @Override
    public void onDraw() {
        setTexelSize();
    }
}
