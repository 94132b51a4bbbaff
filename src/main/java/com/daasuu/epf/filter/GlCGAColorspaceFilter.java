/*
 * Snaps the frame to a 320x200 grid of blocks and gives each block the nearest of four colours
 * (black, white, cyan or magenta) by straight-line RGB distance; alpha becomes opaque.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * CGA colours: the frame in coarse blocks of black, white, cyan and magenta.
 */
public class GlCGAColorspaceFilter extends GlFilter {

    /**
     * Black is the starting best, and only a strictly nearer colour replaces it, so ties keep the
     * earlier entry. Example: (0.6, 0.2, 0.6) is about 0.87 from black, 0.98 from white, 1.08 from
     * cyan and 0.60 from magenta, so it turns magenta.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "void main() {\n" +
            "    vec2 uv = floor(textureCoordinate * vec2(320.0, 200.0)) / vec2(320.0, 200.0);\n" +
            "    vec3 c = texture2D(inputTexture, uv).rgb;\n" +
            "    vec3 best = vec3(0.0);\n" +
            "    float bestDistance = distance(c, best);\n" +
            "    vec3 palette[3];\n" +
            "    palette[0] = vec3(1.0);\n" +
            "    palette[1] = vec3(0.0, 1.0, 1.0);\n" +
            "    palette[2] = vec3(1.0, 0.0, 1.0);\n" +
            "    for (int i = 0; i < 3; i++) {\n" +
            "        float d = distance(c, palette[i]);\n" +
            "        if (d < bestDistance) {\n" +
            "            bestDistance = d;\n" +
            "            best = palette[i];\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(best, 1.0);\n" +
            "}\n";

    public GlCGAColorspaceFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.CGA_COLORSPACE;
    }
}
