/*
 * Inverts each frame's colour in the shader during the bean's start-to-end window; no uniforms are
 * set per draw.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Negative: every colour inverted.
 */
public class GlInvertFilter extends GlFilter {

    /**
     * Each channel becomes 1 minus itself, so (0.2, 0.5, 1.0) turns into (0.8, 0.5, 0.0); alpha is
     * kept.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(vec3(1.0) - c.rgb, c.a);\n" +
            "}\n";

    public GlInvertFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_INVERTA;
    }
}
