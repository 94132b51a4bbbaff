package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;

/**
 * Cartoon: colours cut to ten levels with black outlines.
 */
public class GlToonFilter extends GlFilter {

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
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec3 posterized = floor(c.rgb * 10.0 + 0.5) / 10.0;\n" +
            "    gl_FragColor = vec4(posterized * (1.0 - step(0.2, edge())), c.a);\n" +
            "}\n";

    public GlToonFilter() {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.TOON;
    }

    @Override
    public void onDraw() {
        setTexelSize();
    }
}
