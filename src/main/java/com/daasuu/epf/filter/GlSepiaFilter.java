/*
 * Gives each frame sepia tones through the shader, during the bean's start-to-end window.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Old photo: sepia tones.
 */
public class GlSepiaFilter extends GlFilter {

    /**
     * Each output channel is a weighted sum of R, G and B. The red weights add to 1.351 and the
     * green to 1.203, so bright colours go above 1 and min clamps them; white becomes (1, 1,
     * 0.937).
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec3 sepia = vec3(dot(c.rgb, vec3(0.393, 0.769, 0.189)),\n" +
            "            dot(c.rgb, vec3(0.349, 0.686, 0.168)),\n" +
            "            dot(c.rgb, vec3(0.272, 0.534, 0.131)));\n" +
            "    gl_FragColor = vec4(min(sepia, vec3(1.0)), c.a);\n" +
            "}\n";

    public GlSepiaFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_SEPIA;
    }
}
