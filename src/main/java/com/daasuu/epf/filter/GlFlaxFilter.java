/*
 * Renders a radial blur toward a fixed center point. For each pixel, the fragment shader averages
 * samples of the input texture taken along the line from that pixel toward centerpos. The class
 * joins a shared preamble, the TRANSITION blur routine and a main that calls transition() into one
 * fragment program. createTexture runs after the superclass call and reads mProgramHandle to find
 * the uniform locations, which onDrawFrameBegin then fills every frame. release deletes the extra
 * texture that createTexture loaded.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

/**
 * 光线穿过转场
 */
public class GlFlaxFilter extends GlFilter {
    /**
     * For each pixel, steps j = 1..GlowRange along the line toward centerpos, with each step
     * covering j/(10*range) of the distance, so samples reach at most a tenth of the way. For
     * example, uv=(0.9,0.5), center (0.5,0.5) and range 10 give x1 from 0.896 down to 0.86 with
     * y1=0.5. A pixel directly above or below the center takes the vertical branch so the slope
     * never divides by zero. In the general branch, samples falling outside 0..1 are skipped and
     * left out of the average.
     */
    private static String TRANSITION=""+
            "vec4 smain(vec2 uv)\n" +
            "{\n" +
            "   vec4 clraverge = vec4(0., 0., 0., 0.);\n" +
            "   float range = GlowRange, count = 0., x1, y1;\n" +
            "   vec2 cpos = centerpos;\n" +
            " \n" +
            "   for (float j = 1.; j <=range; j += 1.)\n" +
            "   {\n" +
            "      /// @note 特殊情况： 横坐标为圆心坐标时，直线的斜率 k 的分母为 0 【见下方的一般情况】\n" +
            "      if (cpos.x - uv.x == 0.)\n" +
            "       {\n" +
            "           x1 = uv.x;\n" +
            "           /// @note y 方向上一定范围内的采样（0 - 1/10的差值）\n" +
            "           y1 = uv.y + (cpos.y - uv.y) * j / (10. * range);\n" +
            "       }\n" +
            "       else ///< 一般情况\n" +
            "      {\n" +
            "         /// @note 该点到圆心的直线斜率\n" +
            "         float k = (cpos.y - uv.y) / (cpos.x - uv.x);\n" +
            "         // x 方向上一定范围内的采样\n" +
            "         x1 = uv.x + (cpos.x - uv.x) * j / (10. * range);\n" +
            " \n" +
            "         /// @note 如果采样邻域超过了径向中心\n" +
            "         /*if ((cpos.x - uv.x) * (cpos.x - x1) < 0)\n" +
            "          {\n" +
            "          x1 = cpos.x;\n" +
            "          }*/\n" +
            " \n" +
            "         /// @note 计算出直线方向上的 y \n" +
            "         y1 = cpos.y - (cpos.x - x1) * k;\n" +
            " \n" +
            "         // 如果超出指定范围则跳过\n" +
            "         if (x1 < 0. || y1 < 0. || x1 > 1. || y1 > 1.)\n" +
            "         {\n" +
            "            continue;\n" +
            "         }\n" +
            "      }\n" +
            "        \n" +
            "      /// @note 采样累加\n" +
            "      clraverge += getFromColor(vec2(x1,y1));\n" +
            "      count += 1.;\n" +
            "   }\n" +
            "   // 取径向范围内的平均值\n" +
            "   clraverge /= count;\n" +
            "   return clraverge;\n" +
            "}\n" +
            " \n" +
            " \n" +
            "vec4 transition (vec2 uv) {\n" +
            "    return smain(uv);\n" +
            "}";
    /**
     * Shared preamble that declares the uniforms the Java side sets; getFromColor reads
     * inputTexture unchanged, while getToColor reads logoTexture with y flipped.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n"+
            "uniform float progress;\n" +
            "uniform vec2 centerpos;\n"+
            "uniform float GlowRange;\n"+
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
     * Entry point; transition() must be defined earlier in the joined source, which is why MAIN is
     * appended last.
     */
    private static final String MAIN = "" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n" +
            "\n" +
            "}";
    /**
     * Passes the texture coordinate straight through and transforms each position by uMVPMatrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = aTextureCoord.xy;                  \n" +
                    "}                                                          \n";
    private Context context;
    private int watermark;
    private int logoTextureHandle;
    private int mProgressHandle;
    private int glowRangeHandle;
    private int centerposHandle;
    private float mProgress = 0f;
    /**
     * Every texture this filter loads, kept so release can delete them all in one call.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    private FilterTypeBean filterTypeBean;
    /**
     * Number of samples per pixel, sent as the shader's GlowRange; raising it adds samples but
     * never widens the reach, since j/(10*range) tops out at one tenth.
     */
    private float GlowRange=10.0f;
    /**
     * x and y of the blur center in texture coordinates; 0.5, 0.5 is the middle of the frame.
     */
    private float centerposL=0.5f;
    private float centerposR=0.5f;

    public GlFlaxFilter(Context context,FilterTypeBean filterTypeBean) {
        // Builds the fragment source in the order preamble, TRANSITION, MAIN, then copies the
        // bean's start and end into the inherited time window.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    public GlFlaxFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public void createTexture() {
        super.createTexture();

        // Gets its own texture id, recorded so release can free it.
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        imageNumber.add(watermark);

        // These lookups come after super.createTexture and depend on the program held in
        // mProgramHandle.
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");

        glowRangeHandle=GLES30.glGetUniformLocation(mProgramHandle, "GlowRange");
        centerposHandle=GLES30.glGetUniformLocation(mProgramHandle, "centerpos");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.FLAX;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();

        // The blur settings are uploaded again on every frame before drawing.
        GLES30.glUniform1f(glowRangeHandle, GlowRange);
        GLES30.glUniform2f(centerposHandle, centerposL, centerposR);
        //转场时间段内就按照一定比率开始进行转场
        if (filterTypeBean.getStart() < thistime / 1000000L && filterTypeBean.getEnd() > thistime / 1000000L) {
            // Fraction of the window elapsed: with start 1000, end 3000 and thistime/1000000 =
            // 1500, prog = 500 / 2000 = 0.25; the long division truncates thistime before the
            // subtraction.
            float prog = (float) (thistime / 1000000L - filterTypeBean.getStart()) / (float) (filterTypeBean.getEnd() - filterTypeBean.getStart());
            if (prog > 1.0f) {
                mProgress = 1.0f;
            } else {
                mProgress = prog;
            }
        } else {
            // The comparisons are strict, so a frame exactly at start or end also gets progress 0.
            mProgress = 0f;
        }
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // logoTexture reads from texture unit 1, where the loaded image is bound.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);

    }

    @Override
    public void release() {
        super.release();
        // Nothing extra to delete if createTexture never ran; otherwise each recorded id is copied
        // into an int array for glDeleteTextures.
        if (imageNumber == null || imageNumber.size() == 0) {
            return;
        }
        int[] textures = new int[imageNumber.size()];
        for (int i = 0; i < imageNumber.size(); i++) {
            textures[i] = imageNumber.get(i).intValue();
        }
        GLES30.glDeleteTextures(textures.length, textures, 0);
    }
}
