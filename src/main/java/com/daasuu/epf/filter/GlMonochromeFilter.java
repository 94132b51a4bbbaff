/*
 * Tints each frame in one brown tone through the shader, during the bean's start-to-end window.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Monochrome: the frame's brightness in one warm brown tone.
 */
public class GlMonochromeFilter extends GlFilter {

    /**
     * Overlay-blends the tone by luminance L. Below 0.5 the result is 2*L*tone, darkening toward
     * black; above 0.5 it lightens toward white. At L = 0.5 both branches give the tone itself,
     * (0.6, 0.45, 0.3). At L = 0.25 the result is (0.3, 0.225, 0.15).
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    float luminance = dot(c.rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "    vec3 tone = vec3(0.6, 0.45, 0.3);\n" +
            "    vec3 blend = luminance < 0.5 ? 2.0 * luminance * tone : 1.0 - 2.0 * (1.0 - luminance) * (1.0 - tone);\n" +
            "    gl_FragColor = vec4(blend, c.a);\n" +
            "}\n";

    public GlMonochromeFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.MONOCHROME;
    }
}
