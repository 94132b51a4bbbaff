package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;

/**
 * Sketch: black edges (Sobel) on white.
 */
public class GlSobelThresholdFilter extends GlFilter {

    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "float lum(vec2 offset) {\n" +
            "    return dot(texture2D(inputTexture, textureCoordinate + offset * texelSize).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "}\n" +
            "float edge() {\n" +
            "    float h = -lum(vec2(-1.0, 1.0)) - 2.0 * lum(vec2(-1.0, 0.0)) - lum(vec2(-1.0, -1.0))\n" +
            "            + lum(vec2(1.0, 1.0)) + 2.0 * lum(vec2(1.0, 0.0)) + lum(vec2(1.0, -1.0));\n" +
            "    float v = -lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(0.0, -1.0)) - lum(vec2(1.0, -1.0))\n" +
            "            + lum(vec2(-1.0, 1.0)) + 2.0 * lum(vec2(0.0, 1.0)) + lum(vec2(1.0, 1.0));\n" +
            "    return length(vec2(h, v));\n" +
            "}\n" +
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
