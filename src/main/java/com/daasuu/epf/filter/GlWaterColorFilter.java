/*
 * Applies a watercolor look to video frames: the fragment shader shifts each sample point by an
 * offset taken from the frame's own color, samples again, then quantizes each RGB channel to fixed
 * steps. The constructor copies the active time window from the FilterTypeBean. createTexture
 * loads one asset texture and looks up the uniform locations. onDrawFrameBegin writes those
 * uniforms and a progress value each frame, and release deletes the textures that createTexture
 * collected.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlWaterColorFilter extends GlFilter {

    /**
     * Appended after FRAGMENT_SHADER, so it can call getFromColor and read texSize and the
     * uniforms declared there. quant floors each channel to a multiple of n/255. With uQuantLevel
     * 6, n = 255/64 ≈ 3.98, so a red of 0.3 gives floor(19.2) = 19 and maps to about 0.297, which
     * leaves 64 levels per channel. mains moves uv by uWaterPower times the sampled color divided
     * by texSize; with a power of 10 and a red of 0.5 that is 5/256 ≈ 0.0195 in x.
     */
    private static String TRANSITION =
            "vec4 quant(vec4 cl, float n)\n" +
            "{\n" +
            "   cl.x = floor(cl.x * 255./n)*n/255.;\n" +
            "   cl.y = floor(cl.y * 255./n)*n/255.;\n" +
            "   cl.z = floor(cl.z * 255./n)*n/255.;\n" +
            "   \n" +
            "   return cl;\n" +
            "}\n" +
            " \n" +
            "vec4 mains(vec2 uv)\n" +
            "{\n" +
            "   vec4 noiseColor = uWaterPower * getFromColor(uv);\n" +
            "   vec2 newUV = vec2(uv.x + noiseColor.x / texSize.x, uv.y + noiseColor.y / texSize.y);\n" +
            "   vec4 fColor = getFromColor(newUV);                  \n" +
            "  \n" +
            "   vec4 color = quant(fColor, 255./pow(2., uQuantLevel));\n" +
            "   //vec4 color = vec4(1., 1., .5, 1.);\n" +
            "   return color;\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "  \n" +
            "    return mains(uv);\n" +
            "}\n";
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
     * Declares the uniforms and sampler helpers that TRANSITION uses; getToColor reads logoTexture
     * with y flipped. texSize is fixed at 256 on both axes, so the displacement does not follow
     * the real frame size.
     */
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "uniform float uQuantLevel;   // =2\n" +
            "uniform float uWaterPower;   // =8\n" +
            " \n" +
            "const vec2 texSize = vec2(256., 256.);\n" +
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
     * Comes last because GLSL needs transition declared before main calls it.
     */
    private static final String MAIN =
            "void main()\n" +
                    "{\n" +
                    "    gl_FragColor = transition(textureCoordinate);\n" +
                    "\n" +
                    "}";
    //纹理句柄
    private int logoTextureHandle;
    //图片ID
    private int watermark;
    //上下文参数
    private Context context;

    private FilterTypeBean filterTypeBean;
    //图片编号
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    //进度最大1
    private float mProgress = 0;
    //进度位置句柄
    private int mProgressHandle;
    private int uQuantLevelHandle;
    private int uWaterPowerHandle;

    public GlWaterColorFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context,VERTEX_SHADER,FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        // startTime and endTime are inherited fields; onDrawFrameBegin reads the bean again for
        // its own progress window.
        this.startTime = filterTypeBean.getStart();
        this.endTime = filterTypeBean.getEnd();
    }


    public GlWaterColorFilter(final Context context, final String vertexShader, final String fragmentShader) {
        super(context,vertexShader,fragmentShader);
    }

    @Override
    public void createTexture() {
        super.createTexture();
        //创建纹理
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        // Each id added here is deleted in release.
        imageNumber.add(watermark);

        // onDrawFrameBegin writes to these locations on every frame.
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");

        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");

        uQuantLevelHandle = GLES30.glGetUniformLocation(mProgramHandle, "uQuantLevel");

        uWaterPowerHandle = GLES30.glGetUniformLocation(mProgramHandle, "uWaterPower");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.WATERCOLOR;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // These constants are what the shader sees, not the values in its comments: 64
        // quantization levels per channel and a displacement factor of 10.
        GLES30.glUniform1f(uQuantLevelHandle, 6);
        GLES30.glUniform1f(uWaterPowerHandle, 10);

        // Because both comparisons are strict, progress is only nonzero strictly inside the
        // window, and the divisor below is then positive. Example: with start 1000, end 3000 and
        // thistime/1000000 = 2000, lastTime is 1000 and progress is 1000/2000 = 0.5.
        if (filterTypeBean.getStart() < thistime / 1000000 && filterTypeBean.getEnd() > thistime / 1000000) {
            float lastTime = (thistime / 1000000) - filterTypeBean.getStart();
            float progress = lastTime / (filterTypeBean.getEnd() - filterTypeBean.getStart());
            if (progress > 1) {
                mProgress = 1f;
            } else {
                mProgress =  progress;
            }
        } else {
            mProgress = 0;
        }

        GLES30.glUniform1f(mProgressHandle, mProgress);

        // watermark is bound to texture unit 1, and logoTexture is pointed at that unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }


    @Override
    public void release() {
        super.release();

        // The boxed ids are copied into an int array because glDeleteTextures takes a primitive
        // array.
        if (imageNumber != null && imageNumber.size() != 0){
            int[] texid = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                texid[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(texid.length, texid, 0);
        }


    }

}
