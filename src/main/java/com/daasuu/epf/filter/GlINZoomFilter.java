/*
 * Draws the input frame shrunk toward the center, with mirrored copies filling the border, and the
 * shrink pulses as progress moves through the filter's time window. The fragment program joins the
 * shared preamble, the TRANSITION zoom routine and a main that calls transition(). createTexture
 * looks up the uniforms in the program held by mProgramHandle after the superclass call.
 * onDrawFrameBegin computes and uploads progress each frame, and release deletes the extra
 * texture.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

/**
 * 入场时的缩放效果
 */
public class GlINZoomFilter extends GlFilter {
    /**
     * getTileValue maps one coordinate into 0..1 in three pieces: the middle band of width scale
     * stretches over the whole texture, and the two border bands mirror it. With scale 0.8,
     * left=0.1 and right=0.9, so x=0.05 gives 0.0625, x=0.5 gives 0.5 and x=0.95 gives 0.9375.
     * mains sets scale = |sin(15*progress)|*0.3+0.7, which stays within 0.7..1.0. Progress 0 gives
     * 0.7, and across progress 0..1 the sine passes through zero four more times.
     */
    private static String TRANSITION=""+
            "float getTileValue(float oriValue, float scale)\n" +
            "{\n" +
            "    float fillSize = 1.0 - scale;\n" +
            "    float left = fillSize / 2.0;\n" +
            "    float right = 1.0 - left;\n" +
            " \n" +
            "    /// 三个互反的区间 \"\\/\\\"\n" +
            "    if (oriValue < left)\n" +
            "    {\n" +
            "        return (left - oriValue) / scale;       ///< ((1.-scale)/2. - x) / scale\n" +
            "    }\n" +
            "    else if (oriValue >= left && oriValue < right)\n" +
            "    {\n" +
            "        return (oriValue - left) / scale;       ///< (x - (1.-scale)/2.) / scale\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        return 1. - (oriValue - right) / scale; ///< 1. - (x - (1. + scale)/2.) / scale\n" +
            "    }\n" +
            "}\n" +
            " \n" +
            "vec4 mains( in vec2 uv )\n" +
            "{\n" +
            "    \n" +
            " \n" +
            "    float scale = abs(sin(15.*progress)) * .3 + 0.7;\n" +
            " \n" +
            "    float x = getTileValue(uv.x, scale);\n" +
            "    float y = getTileValue(uv.y, scale);\n" +
            "    return getFromColor(vec2(x,y));\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "    return mains(uv);\n" +
            "}";
    /**
     * Shared preamble declaring the uniforms; getFromColor samples inputTexture unchanged, while
     * getToColor samples logoTexture with y flipped.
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
     * Must come after TRANSITION in the joined source, since it calls transition().
     */
    private static final String MAIN = "" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n" +
            "\n" +
            "}";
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
    private float mProgress = 0f;
    /**
     * Texture ids loaded by this filter, deleted together in release.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    private FilterTypeBean filterTypeBean;

    public GlINZoomFilter(Context context,FilterTypeBean filterTypeBean) {
        // Joins preamble, TRANSITION and MAIN in that order, then copies the bean's start and end
        // into the inherited time window.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    public GlINZoomFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    @Override
    public void createTexture() {
        super.createTexture();

        // Its id is recorded so release can free it.
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        imageNumber.add(watermark);

        // Placed after super.createTexture because the lookups use the program in mProgramHandle.
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.INZOOM;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        //转场时间段内就按照一定比率开始进行转场
        if (filterTypeBean.getStart() < thistime / 1000000L && filterTypeBean.getEnd() > thistime / 1000000L) {
            // Elapsed fraction of the window: start 2000, end 4000 and thistime/1000000 = 3000
            // give prog = 1000 / 2000 = 0.5.
            float prog = (float) (thistime / 1000000L - filterTypeBean.getStart()) / (float) (filterTypeBean.getEnd() - filterTypeBean.getStart());
            if (prog > 1.0f) {
                mProgress = 1.0f;
            } else {
                mProgress = prog;
            }
        } else {
            // Outside the window, or exactly at either edge, progress is 0, so the shader holds
            // scale at 0.7.
            mProgress = 0f;
        }
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // The loaded image is bound to texture unit 1, which logoTexture is pointed at.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);

    }

    @Override
    public void release() {
        super.release();
        // Returns early when nothing was loaded; otherwise each recorded id is copied into an int
        // array and deleted in one call.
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
