/*
 * Glitches the frame in horizontal bands. The constructor takes the bean's window, and onDraw
 * feeds windowProgress() into progress, which the shader cuts into steps to pick new random
 * offsets.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

/**
 * Jitter: bands of rows jump sideways at random, changing 30 times over the effect's window, with
 * the colour channels split.
 */
public class GlItchFilter extends GlFilter {

    /**
     * rand hashes a vec2 into [0, 1). The band is floor(uv.y * 20), giving 20 bands, and the time
     * step is floor(progress * 30), so each band's value changes 30 times. step(0.6, r) shifts
     * only bands with r >= 0.6, moving the sample point by (r - 0.5) * 0.08, from 0.008 to just
     * under 0.04 in x. Red and blue are then read 0.01 to either side of that point.
     */
    private static final String FRAGMENT_SHADER = ShaderSources.FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "float rand(vec2 co) {\n" +
            "    return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float r = rand(vec2(floor(uv.y * 20.0), floor(progress * 30.0)));\n" +
            "    vec2 s = vec2(uv.x + (r - 0.5) * 0.08 * step(0.6, r), uv.y);\n" +
            "    vec4 c = texture2D(inputTexture, s);\n" +
            "    gl_FragColor = vec4(texture2D(inputTexture, s + vec2(0.01, 0.0)).r, c.g,\n" +
            "            texture2D(inputTexture, s - vec2(0.01, 0.0)).b, c.a);\n" +
            "}\n";

    public GlItchFilter(Context context, FilterTypeBean filterTypeBean) {
        super(context, ShaderSources.VERTEX_SHADER, FRAGMENT_SHADER);
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_ITCH;
    }

    @Override
    public void onDraw() {
        GLES30.glUniform1f(getHandle("progress"), windowProgress());
    }
}
