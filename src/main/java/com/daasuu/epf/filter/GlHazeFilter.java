/*
 * Lays a fixed white mist over the frame through the shader alone, during the bean's start-to-end
 * window.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Haze: a white mist, thicker toward the top of the frame.
 */
public class GlHazeFilter extends GlFilter {

    /**
     * The mist amount d grows linearly with textureCoordinate.y, from 0.1 at y = 0 to 0.35 at y =
     * 1, so at most 35% of the colour is white.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec4 c = texture2D(inputTexture, textureCoordinate);\n" +
            "    float d = 0.1 + textureCoordinate.y * 0.25;\n" +
            "    gl_FragColor = vec4(mix(c.rgb, vec3(1.0), d), c.a);\n" +
            "}\n";

    public GlHazeFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_HAZE;
    }
}
