/*
 * Warps each input frame with a sine ripple laid over a grid, driven by a progress value that
 * onDrawFrameBegin derives from the current time and the bean's start and end. createTexture looks
 * up the progress and logoTexture uniforms and loads a blank asset texture. Each frame that blank
 * texture is bound to unit 1 for the logoTexture sampler, and release deletes the textures
 * recorded in the list.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlJELLYFilter extends GlFilter {

    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                   \n" +
            "attribute vec4 aPosition;                                  \n" +
            "attribute vec4 aTextureCoord;                              \n" +
            "varying vec2 textureCoordinate;                            \n" +
            "void main() {                                              \n" +
            "    gl_Position = uMVPMatrix * aPosition;                  \n" +
            "    textureCoordinate = aTextureCoord.xy;                  \n" +
            "}                                                          \n";

    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n"+
            "uniform float progress;\n" +
            "uniform vec2 centerpos;\n"+
            "uniform float GlowRange;\n"+
            "vec4 getFromColor(vec2 uv) {\n"+
            "vec2 fromTexture = vec2(uv.x,uv.y);\n"+
            "vec4 fromColor = texture2D(inputTexture,fromTexture);\n"+
            "  return fromColor;\n"+
            "}\n"+
            "vec4 getToColor(vec2 uv) {\n"+
            "vec2 fromTexture = vec2(uv.x,1.0-uv.y);\n"+
            "vec4 fromColor = texture2D(logoTexture,fromTexture);\n"+
            "  return fromColor;\n"+
            "}\n";

    private static final String MAIN = "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n" +
            "\n" +
            "}";


      /**
       * Grid density is 100 * |0.5 - progress|. Progress 0 gives 50, 0.25 gives 25, and 0.5 gives
       * 0, where every pixel receives the same offset and the picture shifts as a whole instead of
       * rippling. Offsets are scaled to at most 0.01 of the texture. Colour is sampled from
       * inputTexture only, and alpha is forced to 1.
       */
      private static String TRANSITION="vec4 mains(in vec2 uv )\n" +
              "{\n" +
              "    /// @note 划分网格\n" +
              "    vec2 id = floor(uv * 100.*abs(0.5-progress));\n" +
              " \n" +
              "    /// @note 不同网格错开不同的偏移\n" +
              "    vec2 offs = vec2(sin(uv.y * 100.*abs(0.5-progress) + sin(progress * 3.) * 20. + id.y * 0.2),\n" +
              "                     sin(uv.x * 100.*abs(0.5-progress) + sin(progress * 3.) * 20. + id.x * 0.2));\n" +
              " \n" +
              "    offs *= .01;\n" +
              "    uv.xy += offs ;\n" +
              " \n" +
              "    /// @note 采样图像并显示\n" +
              "    vec3 col =getFromColor(uv).xyz;\n" +
              "    return vec4(col, 1.0);\n" +
              "}\n" +
              "\n" +
              "vec4 transition (vec2 uv) {\n" +
              "  return mains(uv);\n" +
              "}\n ";
    public GlJELLYFilter(final Context context, FilterTypeBean filterTypeBean) {
        // MAIN comes last because it calls transition, which calls mains, which calls
        // getFromColor; GLSL needs each function defined before its caller.
        this(context,VERTEX_SHADER, FRAGMENT_SHADER+TRANSITION+MAIN);
        this.context=context;
        this.filterTypeBean=filterTypeBean;
        this.startTime=filterTypeBean.getStart();
        this.endTime=filterTypeBean.getEnd();
    }

    public GlJELLYFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }

    private Context context;
    private int watermark;
    private int logoTextureHandle;
    private int mProgressHandle;
    /**
     * Last value sent to the progress uniform, always within 0..1.
     */
    private float mProgress = 0f;
    private FilterTypeBean filterTypeBean;
    /**
     * Textures to delete on release; only the blank texture is added to it.
     */
    private ArrayList<Integer>imageNumber= new ArrayList<Integer>();

    @Override
    public void createTexture(){
        super.createTexture();

        // The output colour comes only from inputTexture, but the logoTexture sampler still gets
        // this blank texture bound on every frame.
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        imageNumber.add(watermark);

        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }


    @Override
    public FilterType getFilterType() {
        return FilterType.JELLY;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Progress is set only strictly inside (start, end). Outside that window it is 0, which in
        // the shader still gives a 50-cell ripple. For example, start 1000, end 3000 and a scaled
        // time of 1500 give 0.25. The cast makes the division floating-point.
        if (filterTypeBean.getStart()<(thistime/1000000)&&filterTypeBean.getEnd()>(thistime/1000000)){
            float f = (float) (thistime/1000000-filterTypeBean.getStart())/(filterTypeBean.getEnd()-filterTypeBean.getStart());
            if (f>1){
                mProgress=1.0f;
            }else {
                mProgress=f;
            }
        }else {
            mProgress=0.0f;
        }

        GLES30.glUniform1f(mProgressHandle, mProgress);

        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }


    @Override
    public void release() {
        super.release();
        if (imageNumber!=null&&imageNumber.size()!=0) {
            // glDeleteTextures needs an int array, so the boxed ids are copied out first.
            int[] textures = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                textures[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(textures.length, textures, 0);
        }
    }
}
