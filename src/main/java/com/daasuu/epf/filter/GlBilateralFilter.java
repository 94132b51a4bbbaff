/*
 * Blurs each pixel with the 25 samples around it, weighting every sample by both its distance from
 * the centre and how close its colour is to the centre's, so flat areas soften while sharp colour
 * steps stay.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Bilateral blur: smooths areas of like colour and keeps edges, over a 5x5 neighbourhood.
 */
public class GlBilateralFilter extends GlFilter {

    /**
     * Samples sit 1.5 texels apart, reaching 3 pixels out. The centre sample always has weight 1,
     * so weights is never zero. A same-coloured corner sample gets exp(-1), about 0.37, while one
     * 0.5 off in every channel gets exp(-12), almost nothing. Alpha is the centre's.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec4 centre = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    float weights = 0.0;\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            vec3 s = texture2D(inputTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 1.5).rgb;\n" +
            "            vec3 diff = s - centre.rgb;\n" +
            "            float w = exp(-dot(diff, diff) * 16.0 - float(x * x + y * y) / 8.0);\n" +
            "            sum += s * w;\n" +
            "            weights += w;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(sum / weights, centre.a);\n" +
            "}\n";

    public GlBilateralFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_BILATERAL_BLUR;
    }

    @Override
    public void onDraw() {
        setTexelSize();
    }
}
