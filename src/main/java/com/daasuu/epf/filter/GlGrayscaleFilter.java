/*
 * Turns each frame grey through the shader alone; it sets no time window of its own and no
 * per-draw uniforms.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;

/**
 * Grey: the frame's brightness.
 */
public class GlGrayscaleFilter extends GlFilter {

    /**
     * Grey is 0.2125 R + 0.7154 G + 0.0721 B. The weights add to exactly 1, so white stays white,
     * and alpha is kept.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(dot(c.rgb, vec3(0.2125, 0.7154, 0.0721))), c.a);\n" +
            "}\n";

    public GlGrayscaleFilter() {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.GRAYSCALE;
    }
}
