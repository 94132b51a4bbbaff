/*
 * Overlays an animated grid of glowing hearts on the input frame during the time window of a
 * FilterTypeBean. The constructor joins a shader prelude, the heart transition code and a main
 * function into one fragment shader. createTexture loads a second texture and caches uniform
 * locations. Before each draw, onDrawFrameBegin turns GlFilter's thistime into a progress value
 * and uploads it, binding the texture to unit 1. release deletes the textures listed in
 * imageNumber.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlTransLoveFilter extends GlFilter {

    private Context context;
    /**
     * Fraction of the time window elapsed. It is recomputed every frame and stays 0 outside the
     * window.
     */
    private float mProgress =0.0f;
    private FilterTypeBean filterTypeBean;
    /**
     * GL name of the texture loaded in createTexture and bound to texture unit 1 on every frame.
     */
    private int watermark;
    // Uniform locations
    private int logoTextureHandle;
    private int mProgressHandle;

    // 桃心的shader代码
    private static String TRANSITION = "" +
            "float heart(vec2 p, float radius)\n" +
            "{\n" +
            "    vec2 q = p;\n" +
            " \n" +
            "    /// 绘制心形的第一步\n" +
            "    q.y -= .62 * abs(q.x);\n" +
            " \n" +
            "    /// 绘制心形的第二步\n" +
            "    return length(q) * .9 + q.y * 0.25 - radius;\n" +
            "}\n" +
            " \n" +
            "vec4 mains( in vec2 uv ) \n" +
            "{\n" +
            "    \n" +
            "    vec2 U = uv ;\n" +
            "    // 网格阵列\n" +
            "    vec2 grid = (fract(U * 2.0) * 2.0) - 1.0;\n" +
            " \n" +
            "    // x, y 的偏移周期是错开的（错峰）\n" +
            "    vec2 offset = step(fract(vec2(progress, progress + 1.0) / 2.0), vec2(0.5));\n" +
            " \n" +
            "    /// @note 平移\n" +
            "    /// 网格内纹理坐标的变化周期\n" +
            "    grid -= fract(progress) * sign(grid.yx) * offset; ///< 绿：先往下再往右，红：先往左再往上\n" +
            " \n" +
            " \n" +
            "    // 渲染爱心\n" +
            "    float d = length(fract(grid) - vec2(0.5)) - (0.3);\n" +
            "    vec4 c = vec4( 0.041 / pow(heart(fract(grid) - vec2(0.5), .0), 1.1) );\n" +
            " \n" +
            "    return c;\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "  vec4 color = mains(uv);\n" +
            "    return mix(getFromColor(uv),color,color.a);\n" +
            "}\n"
            ;

    /**
     * Declares the samplers and the progress uniform. getFromColor samples the input frame, and
     * getToColor samples logoTexture with the vertical coordinate flipped.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "uniform vec2 centerpos;\n" +
            "uniform float GlowRange;\n" +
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

    private static final String MAIN = "void main()\n" +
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


    /**
     * Texture names this filter created, kept so release can delete them in one call.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    public GlTransLoveFilter(final Context context, FilterTypeBean filterTypeBean) {
        // The prelude must come first because TRANSITION calls getFromColor and reads progress,
        // and MAIN must come last. In TRANSITION each half of uv becomes a tile spanning -1..1.
        // For progress in (0,1) only offset.x is 1, so grid.x shifts in opposite directions for
        // the upper and lower half of each tile, e.g. by -0.5 and +0.5 at progress 0.5. The heart
        // glow 0.041/d^1.1 serves as both color and mixing alpha.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER+TRANSITION+MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    /**
     * Takes arbitrary shader sources and leaves the context, bean and time window unset.
     */
    public GlTransLoveFilter(Context context, String vertexShader, String fragmentShader){
        super(context, vertexShader, fragmentShader);
    }

    /**
     * Loads the nullpng.png asset, records it for release, and then caches the uniform locations
     * that onDrawFrameBegin uses.
     */
    @Override
    public void createTexture(){
        super.createTexture();
        watermark = AssetTextureLoader.loadTexture(context,
                "nullpng.png");
        imageNumber.add(watermark);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }
    @Override
    public FilterType getFilterType() {
        return FilterType.TRANSLOVE;
    }

    @Override
    public void onDrawFrameBegin(){
        super.onDrawFrameBegin();
        // Both bounds are exclusive, so progress is 0 exactly at start and at end. Example: start
        // 1000, end 3000 and thistime/1000000 = 2000 give (2000-1000)/2000 = 0.5.
        if ((filterTypeBean.getStart() < thistime/ 1000000L) && (filterTypeBean.getEnd() > thistime/ 1000000L)) {
            float progress = (float)(thistime/ 1000000L-filterTypeBean.getStart()) / (filterTypeBean.getEnd() - filterTypeBean.getStart());
            if (progress > 1f) {
                mProgress = 1f;
            } else {
                mProgress = progress;
            }
        } else {
            mProgress = 0f;
        }

        // Uploads progress, binds the loaded texture to unit 1 and points the logoTexture sampler
        // at that unit.
        GLES30.glUniform1f(mProgressHandle, mProgress);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        // Set the sampler to texture unit 1
        GLES30.glUniform1i(logoTextureHandle, 1);
    }

    @Override
    public void release(){
        super.release();
        // Nothing to delete when no texture was recorded.
        if (imageNumber == null || imageNumber.size() == 0)
        {
            return;
        }
        int size = imageNumber.size();
        int[] imageS = new int[size];
        for (int i = 0; i < imageNumber.size(); i++)
        {
            imageS[i] = imageNumber.get(i);
        }
        GLES30.glDeleteTextures(size, imageS, 0);
    }
}
