/*
 * Blends the input frame into a second image using a transition shader supplied by a TransBean,
 * driven by progress across the bean's time window. The constructor builds the fragment shader
 * from a prelude, the bean's transition source and a main that calls transition(). createTexture
 * uploads the image at the bean's temp path, or nullpng.png when that file is absent. Each frame,
 * onDrawFrameBegin computes progress and binds the image to unit 1, and release deletes the
 * textures it created.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;

import com.daasuu.epf.bean.TransBean;
import com.spx.egl.AssetTextureLoader;

import java.io.File;
import java.util.ArrayList;

public class GlTransitionFilter extends GlFilter {

    private Context context;
    /**
     * Elapsed fraction of the transition; it is 0 outside the window.
     */
    private float mProgress =0.0f;
    private TransBean transBean;
    private int watermark;
    // Uniform locations
    private int logoTextureHandle;
    private int mProgressHandle;

    // Dot transition; the shader is built from TransBean's transition instead
    private static String TRANSITION = "vec4 transition(vec2 uv) {\n" +
            "  bool nextImage = distance(fract(uv * 20.0), vec2(0.5, 0.5)) < ( progress / distance(uv, vec2(0, 0)));\n" +
            "  return nextImage ? getToColor(uv) : getFromColor(uv);\n" +
            "}\n";
    /**
     * The bean's transition source must define vec4 transition(vec2 uv) using progress,
     * getFromColor (the input frame) and getToColor (logoTexture with y flipped).
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "\n" +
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
    public GlTransitionFilter(final Context context, TransBean transBean) {
        // Puts the prelude first, then the bean's transition, then MAIN, so each function is
        // declared before it is called.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER+transBean.getTransition()+MAIN);
        this.context = context;
        this.transBean = transBean;
        startTime = transBean.getStartTime();
        endTime = transBean.getEndTime();
    }

    public GlTransitionFilter(Context context, String vertexShader, String fragmentShader){
        super(context, vertexShader, fragmentShader);
    }
    /**
     * Cosine ease-in-out over 0..1. Input 0 gives 0, 0.5 gives cos(1.5π)/2 + 0.5 = 0.5, and 1
     * gives 1.
     */
    private float getInterpolation(float input) {
        return (float) (Math.cos((input + 1) * Math.PI) / 2.0f) + 0.5f;
    }
    /**
     * Texture names that release deletes.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();
    /**
     * Adds one texture per call, either the decoded temp image if its file exists or the asset
     * otherwise. It then caches the uniform locations for onDrawFrameBegin.
     */
    @Override
    public void createTexture(){
        super.createTexture();
        if(new File(transBean.getTempPath()).exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(transBean.getTempPath());
            watermark = AssetTextureLoader.loadBitmapTexture(context,
                    bitmap);
            imageNumber.add(watermark);
        }else{
            watermark = AssetTextureLoader.loadTexture(context,
                    "nullpng.png");
            imageNumber.add(watermark);
        }
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }
    @Override
    public FilterType getFilterType() {
        return FilterType.TRANSITION;
    }

    public TransBean getTransBean(){
        return this.transBean;
    }

    @Override
    public void onDrawFrameBegin(){
        super.onDrawFrameBegin();
        // The bounds are exclusive, and progress divides by getDuration rather than by end minus
        // start. The clamp therefore applies when the duration is shorter than the window.
        // Example: start 2000, duration 500 and time 2250 give 0.5.
        if ((transBean.getStartTime() < thistime/ 1000000L) && (transBean.getEndTime() > thistime/ 1000000L)) {
            float progress = (float)(thistime/ 1000000L-transBean.getStartTime()) / (transBean.getDuration());
            if (progress > 1f) {
                mProgress = 1f;
            } else {
                mProgress = progress;
            }
        } else {
            mProgress = 0f;
        }

        // Sets progress and points logoTexture at unit 1, where the transition image is bound.
        GLES30.glUniform1f(mProgressHandle, mProgress);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        // Set the sampler to texture unit 1
        GLES30.glUniform1i(logoTextureHandle, 1);
    }

    @Override
    public void release(){
        super.release();
        // Skips deletion when no texture was recorded.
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
