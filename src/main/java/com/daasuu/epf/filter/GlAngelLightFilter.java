/*
 * Draws light rays: the fragment shader accumulates input samples along a line toward a light
 * point that swings around the frame centre as progress grows. onDrawFrameBegin maps the current
 * time inside the bean's start/end window to progress. It uploads progress and binds a placeholder
 * texture, loaded in createTexture, to unit 1. release deletes every texture recorded in
 * imageNumber.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

/**
 * 天使之光
 */

public class GlAngelLightFilter extends GlFilter {

    /**
     * Each step moves the sample by dirVec = (tc - 0.5 - pos) * density / 50, so 25 steps go
     * halfway from tc toward the light at 0.5 + pos. The start sample weighs beta, 0.4, and step i
     * adds beta * weight * decay^i, about 0.235 for the first step. The total is about 1.57, so
     * flat regions come out brighter before clamping.
     */
    private static String TRANSITION = "vec4 rays(vec2 texCoords, vec2 pos)\n" +
            "{\n" +
            "    vec2 tc = texCoords.xy;\n" +
            "    /// （以屏幕中心为原点的）纹理坐标到（也是以屏幕中心为原点）光源的方向向量\n" +
            "    vec2 dirVec = (tc - vec2(.5)) - pos.xy; \n" +
            "    dirVec *= (1.0 / float(50) * density); ///< 对光线方向向量进行分段\n" +
            " \n" +
            "    vec4 color = getFromColor(tc.xy) * vec4(beta);\n" +
            " \n" +
            "    float lumDecay = 1.0;\n" +
            "    /// @note 累加光线方向各段的采样\n" +
            "    for (int i = 0; i < 25; i++)\n" +
            "    {\n" +
            "        /// 纹理坐标沿着向量反方向（即光照方向）前进\n" +
            "        tc -= dirVec;\n" +
            "        vec4 samp = getFromColor(tc.xy) * vec4(beta);\n" +
            " \n" +
            "        /// 对采样值叠加光照\n" +
            "        samp *= lumDecay * weight;\n" +
            "        color += samp; ///< 并进行累加\n" +
            " \n" +
            "        /// 衰减亮度（光线越远越暗淡）\n" +
            "        lumDecay *= decay;\n" +
            "    }\n" +
            " \n" +
            "    return color;\n" +
            "}\n" +
            " \n" +
            "vec4 mains( in vec2 uv )\n" +
            "{\n" +
            " \n" +
            "    /// @note 鼠标位置即为光源位置\n" +
            "    vec2 pos = vec2(sin(progress) * .5, cos(progress) * .5);\n" +
            "    return rays (uv, pos);\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "    return mains(uv);\n" +
            "}";

    private int logoTextureHandle;
    /**
     * The shader treats progress as an angle in radians. At 0 the light sits at offset (0, 0.5);
     * at 1 it is near (0.42, 0.27), so it sweeps about one radian along a circle of radius 0.5.
     */
    private float mProgress = 0f;
    private FilterTypeBean filterTypeBean;
    private Context context;

    /**
     * Placeholder texture loaded from "nullpng.png" and bound as logoTexture on unit 1 every
     * frame.
     */
    private int watermark;
    /**
     * Records every texture this filter creates so that release can delete them.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    private int mProgressHandle;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";
    /**
     * The constants decay, density, weight and beta tune the rays. getFromColor reads the input,
     * and getToColor reads the logo with y flipped. Joining FRAGMENT_SHADER + TRANSITION + MAIN
     * keeps each function defined before its caller.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D logoTexture;\n" +
                    "uniform float progress;\n" +
                    "uniform vec2 centerpos;\n" +
                    "uniform float GlowRange;\n" +
                    "float decay = 0.8;\n" +
                    "float density = 1.0;\n" +
                    "float weight = 0.58767;\n" +
                    "int nsamples = 50;\n" +
                    "float beta = 0.4;\n" +
                    "vec4 getFromColor(vec2 uv) {\n" +
                    "vec2 fromTexture = vec2(uv.x,uv.y);\n" +
                    "vec4 fromColor = texture2D(inputTexture,fromTexture);\n" +
                    "  return fromColor;\n" +
                    "}\n" +
                    "vec4 getToColor(vec2 uv) {\n" +
                    "vec2 fromTexture = vec2(uv.x,1.0-uv.y);\n" +
                    "vec4 fromColor = texture2D(logoTexture,fromTexture);\n" +
                    "  return fromColor;\n" +
                    "}\n";

    /**
     * Writes the ray colour directly, with no blend against the unprocessed input.
     */
    private static final String MAIN =
            "void main()\n" +
                    "{\n" +
                    "    gl_FragColor = transition(textureCoordinate);\n" +
                    "\n" +
                    "}";

    public GlAngelLightFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        this.startTime = filterTypeBean.getStart();
        this.endTime = filterTypeBean.getEnd();
    }


    @Override
    public void createTexture() {
        super.createTexture();
        // Comes after super.createTexture() so that mProgramHandle is set for the lookups below.
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        imageNumber.add(watermark);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.ANGELLIGHT;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Progress is nonzero only strictly inside the window and 0 at or beyond either edge. For
        // start 1000, end 3000 and thistime/1000000 = 1500, mr = 500/2000 = 0.25.
        if (filterTypeBean != null && filterTypeBean.getStart() < (thistime / 1000000) && filterTypeBean.getEnd() > (thistime / 1000000)) {
            float mr = (float) (thistime / 1000000 - filterTypeBean.getStart()) / ((float) (filterTypeBean.getEnd() - filterTypeBean.getStart()));
            if (mr > 1f) {
                mProgress = 1f;
            } else {
                mProgress = mr;
            }
        } else {
            mProgress = 0f;
        }
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // The placeholder goes on unit 1, and the logoTexture sampler is set to the same unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }


    @Override
    public void release() {
        super.release();
        if (imageNumber != null && imageNumber.size() != 0) {
            // glDeleteTextures takes an int[], so the list is copied. Clearing it afterwards makes
            // a repeated release delete nothing.
            int[] delete = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                delete[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(delete.length, delete, 0);
            imageNumber.clear();
        }
    }

    /**
     * The bean constructor calls this; used alone, it leaves filterTypeBean null, so
     * onDrawFrameBegin keeps progress at 0.
     */
    public GlAngelLightFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.context = context;
    }
}
