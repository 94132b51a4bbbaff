/*
 * Magnifies a disc of radius 0.25 around the frame centre by sampling nearer the centre; outside
 * the disc the frame is unchanged.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Magnifier: the middle of the frame bulges out.
 */
public class GlBulgeDistortionFilter extends GlFilter {

    /**
     * percent runs from 0.5 at the centre to 1 at the edge, so the sampling scale goes from 0.25
     * to 1 with no seam; at d = 0.125 it is 0.75 squared, 0.5625. The radius is in texture units,
     * so on a non-square frame the disc is an ellipse in pixels.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float radius = 0.25;\n" +
            "    float d = distance(uv, vec2(0.5));\n" +
            "    if (d < radius) {\n" +
            "        float percent = 1.0 - ((radius - d) / radius) * 0.5;\n" +
            "        uv = vec2(0.5) + (uv - vec2(0.5)) * percent * percent;\n" +
            "    }\n" +
            "    gl_FragColor = texture2D(inputTexture, uv);\n" +
            "}\n";

    public GlBulgeDistortionFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BULGE_DISTORTION;
    }
}
