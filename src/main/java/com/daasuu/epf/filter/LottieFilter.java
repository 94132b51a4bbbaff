/*
 * Composites a bitmap overlay onto video frames. On each checkSetUp it renders the overlay at a
 * time derived from thistime, uploads the result as a texture and records the id in a small array.
 * onDraw binds that texture to unit 1 for the shader, and onFinish and release delete the recorded
 * ids. isPreview shifts which overlay time gets rendered.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.util.Log;

import overlay.effect.render.OverlayBitmapRenderer;
import overlay.effect.render.OverlayEffect;

import com.spx.egl.AssetTextureLoader;

import java.util.Map;

public class LottieFilter extends GlFilter {
    //上下文参数
    private Context context;
    private OverlayEffect lottieImageDrawable;


    //当前帧纹理ID
    private int imageTexture;
    private boolean isPreview = true;
    /**
     * Holds up to seven uploaded overlay texture ids; slots that are still 0 are ignored by
     * glDeleteTextures.
     */
    public int [] textImage = {0,0,0,0,0,0,0};
    private int textImageIndex = 0;

    //处理Lottie叠加特效
    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputTexture;\n" +
                    "uniform sampler2D textTexture;\n" + "\n" +
                    "void main()\n" + "{\n" +
                    "    vec2 toinputTexture = vec2(textureCoordinate.x*2.0,1.0-textureCoordinate.y);\n" +
                    "    vec4 fromColor = texture2D(textTexture, toinputTexture);\n" +
                    "    vec2 toTextTexture = vec2(textureCoordinate.x,textureCoordinate.y);\n" +
                    "    vec4 textColor = texture2D(inputTexture, toTextTexture);\n" +
                    "    vec2 toTextTexture2 = vec2(0.5+textureCoordinate.x,textureCoordinate.y);\n" +
                    "    vec4 textColor2 = texture2D(inputTexture, toTextTexture2);\n" +
                    "    gl_FragColor = mix(fromColor,textColor,textColor2.r);\n" + "}";

    /**
     * Dividing x by 2.004 lets the fragment shader read the left half of inputTexture at x, the
     * right half at x+0.5, and the overlay at 2x with y flipped. The output mixes from the overlay
     * toward the left half by the right half's red channel: red 1 shows the left half and red 0
     * shows the overlay.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                                  \n" +
                    "attribute vec4 aTextureCoord;                              \n" +
                    "varying vec2 textureCoordinate;                            \n" +
                    "void main() {                                              \n" +
                    "    gl_Position = uMVPMatrix * aPosition;                  \n" +
                    "    textureCoordinate = vec2(aTextureCoord.x/2.004,aTextureCoord.y);                  \n" +
                    "}                                                          \n";

    //纹理位置
    private int textTextureHandle;

    public LottieFilter( Context context, OverlayEffect lottieImageDrawable) {
        this(context, VERTEX_SHADER,FRAGMENT_SHADER);
        this.context = context;
            this.lottieImageDrawable = lottieImageDrawable;
    }

    public LottieFilter(final Context context, final String vertexShader, final String fragmentShader) {
        super(context,vertexShader,fragmentShader);
    }
    /**
     * Lets a subclass supply its own shaders together with the overlay, as Lottie2Filter does.
     */
    public LottieFilter(final Context context, final String vertexShader, final String fragmentShader,OverlayEffect lottieImageDrawable) {
        super(context,vertexShader,fragmentShader);
        this.context = context;
        this.lottieImageDrawable = lottieImageDrawable;
    }

    @Override
    public void checkSetUp() {

        try {
            int timeLottie = 0;

            if (isPreview){
                // Example: thistime/1000000 = 1000 gives 1030 in preview and 960 otherwise; with
                // an overlay duration of 2000, the preview frame is rendered at 1030/2000 = 0.515.
                timeLottie = (int) (thistime / 1000000) + 30;
            }else
                timeLottie = (int) (thistime / 1000000) -40;


            Bitmap bitmap = OverlayBitmapRenderer.renderFrame(lottieImageDrawable, (float) timeLottie /lottieImageDrawable.getDuration());

            imageTexture = AssetTextureLoader.loadBitmapTexture( context, bitmap);
            // The id is recorded so that onFinish can delete it later; the index is only reset
            // there.
            textImage[textImageIndex] = imageTexture;
            textImageIndex++;

            Log.i("TAG", "checkSetUp: lottie时间"+ ((float) timeLottie /lottieImageDrawable.getDuration())*lottieImageDrawable.getDuration());
            Log.i("TAG", "checkSetUp: 视频时间"+ timeLottie+ "结束时间"+ lottieImageDrawable.getDuration());

        } catch (Exception e) {
            // Failures are only printed, so super.checkSetUp still runs and imageTexture keeps its
            // previous id.
            e.printStackTrace();

        }


        super.checkSetUp();
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.LOTTIE;
    }

    @Override
    public void initProgramHandle() {
        super.initProgramHandle();
        textTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "textTexture");
    }

    @Override
    protected void onDraw(Map<String, Integer> handleMap) {
        super.onDraw(handleMap);
            // After the parent's draw setup, the current overlay is bound to texture unit 1, and
            // textTexture is pointed at that unit.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
            GLES30.glBindTexture(getTextureType(), imageTexture);
            GLES30.glUniform1i(textTextureHandle, 1);
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // After six uploads the index goes back to 0 and the textures in all slots are deleted
        // together.
        if (textImageIndex > 5){
            textImageIndex = 0;
            GLES30.glDeleteTextures(textImage.length, textImage, 0);
        }
    }

    @Override
    public void release() {
        super.release();
        // Ids are deleted on release only when thistime/1000000 is above 100.
        if (thistime / 1000000 > 100 ){
            GLES30.glDeleteTextures(textImage.length, textImage, 0);
        }

    }


    /**
     * Chooses between the +30 offset (true, the default) and the -40 offset used in checkSetUp.
     */
    public void setPreview(boolean preview) {
        isPreview = preview;
    }
}
