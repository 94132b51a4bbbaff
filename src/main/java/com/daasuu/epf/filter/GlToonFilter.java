/*
 * Posterizes the frame and outlines edges in black using edge() from EDGE_FRAGMENT_HEAD; onDraw
 * calls setTexelSize() on each draw.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;

/**
 * Cartoon: colours cut to ten levels with black outlines.
 */
public class GlToonFilter extends GlFilter {

    /**
     * floor(c * 10 + 0.5) / 10 rounds each channel to the nearest tenth, so 0.47 becomes 0.5.
     * Where edge() reaches 0.2, the colour drops to black.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.EDGE_FRAGMENT_HEAD +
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
