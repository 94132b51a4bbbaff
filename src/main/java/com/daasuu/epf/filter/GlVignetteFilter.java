/*
 * Darkens the frame toward its corners through the shader, during the bean's start-to-end window.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Vignette: the corners darken toward black.
 */
public class GlVignetteFilter extends GlFilter {

    /**
     * The brightness factor is 1 - smoothstep(0.3, 0.75, d): full within 0.3 of the centre and
     * black beyond 0.75. A corner lies about 0.707 away, giving a factor near 0.025, so corners
     * are almost black.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    float d = distance(textureCoordinate, vec2(0.5));\n" +
            "    gl_FragColor = vec4(c.rgb * (1.0 - smoothstep(0.3, 0.75, d)), c.a);\n" +
            "}\n";

    public GlVignetteFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.VIGNETTE;
    }
}
