/*
 * Lays a falling-rain overlay on the input frame, driven by a progress uniform that moves from 0
 * to 1 over the bean's start-to-end window. The shader cuts the image into 64 vertical columns,
 * and each column gets its own phase and speed for a stretched drop with a fading trail. The Java
 * side matches the neon heart filter: the constructor builds the shader and stores the timing,
 * createTexture loads an asset texture and finds the uniforms, each frame uploads progress and
 * binds that texture to unit 1, and release deletes the collected texture ids.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlRainFilter extends GlFilter {
    /**
     * Rain effect in GLSL. uv.x * 64 gives the column id (floor) and the position inside the
     * column (dx). Time grows as 0.8 * progress², so drops speed up as progress rises. The
     * per-column speed s lies in [0.4, 1.0], which sets the trail length between 35 and 55; s =
     * 0.4 gives 47. sin(dx * π)² is 1 at the column centre and 0 at its edges, which shapes the
     * drop. transition blends by the drop colour's alpha, which is scaled by yv along with the
     * RGB.
     */
    private static String TRANSITION= "\n" +
            "vec4 mains( in vec2 uv )\n" +
            "{\n" +
            " \n" +
            "    if (0. > 0.5)\n" +
            "        uv.y = 1.0 - uv.y;                  ///< 垂直翻转\n" +
            " \n" +
            "    uv.x = uv.x * 64.;                        ///< 划分水平间隔，控制雨滴的个数\n" +
            "    float dx = fract(uv.x);                 ///< 每个间隔内的坐标\n" +
            "    uv.x = floor(uv.x);                     ///< 每个间隔的 id\n" +
            " \n" +
            "    float t =  progress * .8*progress;                   ///< 控制速度\n" +
            " \n" +
            "    uv.y *= .25;                              ///< 雨滴的拉伸\n" +
            "    float o = sin(uv.x * 215.4);            ///< 水平不同位置雨滴的高度错位\n" +
            "    float s = cos(uv.x * 33.1) * .3 + .7;   ///< 单位时间下落的位移\n" +
            "    float trail = mix(55., 35., s);             ///< 控制了雨滴的拖尾长度\n" +
            " \n" +
            "    float yv = fract(uv.y + t * s + o) * trail; ///< Magic， 随时间下落的矩形\n" +
            " \n" +
            "    yv = 1.0 / (yv * yv);                       ///< 反色（其实是有除 0 的问题的，但是不影响效果）\n" +
            "    yv = smoothstep(0.0, 1.0, yv);              ///< 控制渐变\n" +
            " \n" +
            "    yv = sin(yv * 3.14159) * (s * 3.);                ///< 拖尾的渐变\n" +
            "    float d2 = sin(dx * 3.14159);\n" +
            "    yv *= d2 * d2;                              ///< 水滴状\n" +
            " \n" +
            " \n" +
            "    vec4 col = vec4(1.0, 163. / 255., 232. / 255.,1.0);  // Drop Colour\n" +
            "    col = col * yv;\n" +
            "    return col;\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "  vec4 color = mains(uv);\n"+
            "  return mix(getFromColor(uv),color,color.a);\n"+
            "}";
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                   \n" +
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = uMVPMatrix * aPosition;                  \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";
    /**
     * Declares the samplers and the progress uniform that the rain body reads; it precedes
     * TRANSITION when the shader is assembled.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "uniform vec2 centerpos;\n" +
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
     * Each fragment takes its colour from transition() at the interpolated texture coordinate.
     */
    private static final String MAIN = "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n\n" +
            "}";

    private int watermark;
    private int logoTextureHandle;

    private FilterTypeBean filterTypeBean;
    public GlRainFilter(Context context, FilterTypeBean filterTypeBean){
        // Fragment source order is header, then rain functions, then main, so every identifier is
        // declared before use.
        super(context, VERTEX_SHADER, FRAGMENT_SHADER+TRANSITION+MAIN);
        this.context=context;
        this.filterTypeBean=filterTypeBean;

        // The inherited start and end fields get the same window that onDrawFrameBegin checks.
        startTime=filterTypeBean.getStart();
        endTime=filterTypeBean.getEnd();
    }

    /**
     * Texture ids owned by this filter; release frees them.
     */
    private ArrayList<Integer> imageNumber=new ArrayList<>();
    @Override
    public void createTexture() {
        // The uniform lookups below need the program that the parent's createTexture leaves in
        // mProgramHandle.
        super.createTexture();

        // The id goes to watermark for per-frame binding and to imageNumber for later deletion.
        int i=AssetTextureLoader.loadTexture(context, "nullpng.png");
        watermark=i;
        imageNumber.add(i);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    private float mProgress=0.0f;
    private Context context;
    @Override
    public FilterType getFilterType() {
        return FilterType.RAIN;
    }

    private int mProgressHandle;
    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // progress runs from 0 to 1 while the frame time lies between the bean's start and end
        if(filterTypeBean.getStart()< thistime /1000000&&filterTypeBean.getEnd()>thistime/1000000){
            // Linear position of the scaled frame time inside the window; for example, start 0,
            // end 4000 and time 1000 give 0.25, so the shader time is 0.8 * 0.0625 = 0.05.
            float v=(float)(thistime/1000000- filterTypeBean.getStart())/(filterTypeBean.getEnd()-filterTypeBean.getStart());
            if(v > 1.0f) {
                mProgress = 1.0f;
            } else {
                mProgress = v;
            }
        }else{
            // Outside the window progress resets to 0, which freezes the drops at their starting
            // offsets.
            mProgress=0.0f;

        }
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // Binds the texture to unit 1 and points logoTexture at that same unit.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);

    }

    @Override
    public void release() {
        super.release();
        // An empty list skips the GL call.
        if(imageNumber!=null&&imageNumber.size()!=0){

            int[] intbuffer=new int[imageNumber.size()];
            for(int i=0;i<imageNumber.size();i++){
                intbuffer[i]=imageNumber.get(i);
            }
            // One call deletes all recorded textures, after the parent's own release.
            GLES30.glDeleteTextures(intbuffer.length,intbuffer,0);
        }

    }

    /**
     * Passes caller shader code straight to the parent; the bean and the texture-loading setup are
     * not involved.
     */
    public GlRainFilter(Context context, String vertexShaderCode, String fragmentShaderCode) {
        super(context, vertexShaderCode, fragmentShaderCode);
    }


}
