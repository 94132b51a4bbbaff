/*
 * Renders a round-dot mosaic. Each 8 by 8 cell of an image treated as 360 by 600 pixels shows a
 * disc filled with the input colour sampled at the cell centre, with black around it. The
 * constructor stitches the fragment source from three string pieces and takes its active window
 * from a FilterTypeBean. createTexture loads an asset texture and looks up the uniform handles.
 * Each frame, onDrawFrameBegin turns the frame time into a 0–1 progress and binds that texture to
 * unit 1, and release deletes every texture id collected in imageNumber. createTexture must run
 * before drawing, since onDrawFrameBegin reads the handles and texture id it stores.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlRoundMosaicFilter extends GlFilter{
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
     * Shared prelude that declares the samplers, the progress uniform and two lookup helpers.
     * getFromColor reads inputTexture as given, while getToColor flips y when reading logoTexture.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "const vec2 texSize = vec2(360., 600.);\n" +
            "const vec2 mosaicSize = vec2(8., 8.);\n"+
            "vec4 getFromColor(vec2 uv) {\n" +
            "vec2 fromTexture = vec2(uv.x,uv.y);\n" +
            "vec4 fromColor = texture2D(inputTexture,fromTexture);\n" +
            "  return fromColor;\n" +
            "}\n" +
            "vec4 getToColor(vec2 uv) {\n" +
            "vec2 fromTexture = vec2(uv.x,1.0-uv.y);\n" +
            "vec4 fromColor = texture2D(logoTexture,fromTexture);\n" +
            "  return fromColor;\n" +
            "}\n"
            ;

    /**
     * Worked case: uv (0.1, 0.1) maps to xy (36, 60), whose cell centre is (32+4, 56+4) = (36,
     * 60). The distance is 0, so the centre colour is drawn. xy (33, 57) has the same centre but
     * lies about 4.24 away, which is not under 4, so it turns black.
     */
    private static String TRANSITION ="vec4 mains(vec2 uv)\n" +
            "{\n" +
            "   vec2 xy = vec2(uv.x * texSize.x, uv.y * texSize.y);// 取值范围换算到图像尺寸大小\n" +
            "   // 计算某一个小mosaic的中心坐标\n" +
            "   vec2 xyMosaic = vec2(floor(xy.x / mosaicSize.x) * mosaicSize.x, \n" +
            "         floor(xy.y / mosaicSize.y) * mosaicSize.y )\n" +
            "         + .5*mosaicSize;\n" +
            "   // 计算距离中心的长度      \n" +
            "   vec2 delXY = xyMosaic - xy;\n" +
            "   float delL = length(delXY);\n" +
            "   // 换算回纹理坐标系\n" +
            "   vec2 uvMosaic = vec2(xyMosaic.x / texSize.x, xyMosaic.y / texSize.y);\n" +
            "   \n" +
            "   vec4 finalColor;\n" +
            "   if(delL<0.5*mosaicSize.x)\n" +
            "   {\n" +
            "      finalColor =getFromColor( uvMosaic);\n" +
            "   }\n" +
            "   else\n" +
            "   {\n" +
            "      finalColor = vec4(0., 0., 0., 1.);\n" +
            "   }\n" +
            "   \n" +
            "   return finalColor;\n" +
            "}\n" +
            "vec4 transition (vec2 uv) {\n" +
            "  \n" +
            "    return mains(uv);\n" +
            "}";


    private static final String MAIN = "" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n\n" +
            "}";
    private float mProgress =0;
    private int mProgressHandle;
    private int logoTextureHandle;
    private Context context;
    private int watermark;
    private FilterTypeBean filterTypeBean;
    private ArrayList<Integer> imageNumber = new ArrayList<Integer>();

    public GlRoundMosaicFilter(Context context, FilterTypeBean filterTypeBean) {
        // The pieces are joined in this order because GLSL needs getFromColor defined before
        // mains, and transition defined before main.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean =filterTypeBean;
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public void createTexture() {
        super.createTexture();
        watermark= AssetTextureLoader.loadTexture(context,"nullpng.png");
        // Every loaded id is recorded so release can delete it; calling createTexture again adds
        // another id rather than replacing the old one.
        imageNumber.add(watermark);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.ROUNGMOSAIC;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Example: with start 1000 and end 3000, a thistime that gives 1500 after division by
        // 1000000 lies strictly inside the window, so rate is 500/2000 = 0.25. At or outside
        // either bound, progress resets to 0.
        if(filterTypeBean.getStart()< thistime /1000000 &&
                filterTypeBean.getEnd()> thistime/1000000   ) {

            float rate = ((float)(thistime /1000000 -filterTypeBean.getStart()))/((float)(filterTypeBean.getEnd()-filterTypeBean.getStart()));

            if(rate>1){
                mProgress =1f;
            }else{
                mProgress =rate;
            }

        }else{
            mProgress =0;
        }

        GLES30.glUniform1f(mProgressHandle, mProgress);
        // The texture goes to unit 1 and the logoTexture sampler is set to 1, so both refer to the
        // same slot.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }

    @Override
    public void release() {
        super.release();
        if(imageNumber!=null&&imageNumber.size()!=0){
            int[] ims = new int[imageNumber.size()];
            for(int i=0;i<imageNumber.size();i++){
                ims[i]=imageNumber.get(i);
            }
            GLES30.glDeleteTextures(imageNumber.size(),ims,0);
        }
    }

    public GlRoundMosaicFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }
}
