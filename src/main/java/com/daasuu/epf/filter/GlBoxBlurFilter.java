/*
 * Averages a 5x5 grid of samples with equal weights, alpha included, giving an even blur.
 */
package com.daasuu.epf.filter;


import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Box blur: the mean of a 5x5 neighbourhood.
 */
public class GlBoxBlurFilter extends GlFilter {

    /**
     * The grid step is 2 texels, so the 25 samples span 9 pixels each way. Dividing by 25 gives
     * the plain mean.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "void main() {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            sum += texture2D(inputTexture, textureCoordinate + vec2(float(x), float(y)) * texelSize * 2.0);\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = sum / 25.0;\n" +
            "}\n";

    public GlBoxBlurFilter(FilterTypeBean filterTypeBean) {
        super(null, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BOX_BLUR;
    }

    /**
     * onDraw runs with the program in use, so texelSize follows the size from the latest
     * setFrameSize.
     */
    @Override
    public void onDraw() {
        setTexelSize();
    }
}
