/*
 * Blurs every frame with a 5x5 binomial kernel. onDraw calls setTexelSize() on each draw for the
 * shader's texelSize uniform, and the bean's start and end set the inherited time window.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Gaussian blur over a 5x5 neighbourhood (weights 1 4 6 4 1).
 */
public class GlGaussianBlurFilter extends GlFilter {

    /**
     * Each tap weighs wx*wy, taken from 1 4 6 4 1. That row sums to 16, so the 25 weights sum to
     * 256, and dividing by 256 keeps brightness; the centre tap weighs 36/256. Taps are two texels
     * apart (texelSize * 2.0), so offsets run from -4 to +4 texels on each axis.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            float wx = x == 0 ? 6.0 : (x == 1 || x == -1 ? 4.0 : 1.0);\n" +
            "            float wy = y == 0 ? 6.0 : (y == 1 || y == -1 ? 4.0 : 1.0);\n" +
            "            sum += texture2D(inputTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 2.0) * wx * wy;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = sum / 256.0;\n" +
            "}\n";

    public GlGaussianBlurFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.GAUSSIAN_FILTER;
    }

    @Override
    public void onDraw() {
        setTexelSize();
    }
}
