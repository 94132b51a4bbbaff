/*
 * Draws edges as black lines on white using edge() from EDGE_FRAGMENT_HEAD; onDraw calls
 * setTexelSize() on each draw.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;

/**
 * Sketch: black edges (Sobel) on white.
 */
public class GlSobelThresholdFilter extends GlFilter {

    /**
     * step(0.9, 1 - e) is 1, white, only while e <= 0.1; any stronger edge turns black. The output
     * alpha is always 1.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.EDGE_FRAGMENT_HEAD +
            "void main() {\n" +
            "    gl_FragColor = vec4(vec3(step(0.9, 1.0 - edge())), 1.0);\n" +
            "}\n";

    public GlSobelThresholdFilter() {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SOBLELTHRESHOLD;
    }

    @Override
    public void onDraw() {
        setTexelSize();
    }
}
