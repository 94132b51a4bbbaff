/*
 * Applies a shockwave ripple to the input image. A ring centred at (0.5, 0.5) expands as progress
 * grows, and pixels inside it are pushed along the line from the centre, then blended with red,
 * green and blue copies taken at small horizontal offsets. The wiring matches the round-mosaic
 * filter: the constructor joins the shader pieces and copies the FilterTypeBean window, and
 * createTexture loads an asset texture and reads the uniform handles. onDrawFrameBegin uploads
 * progress and binds that texture on unit 1, and release deletes the recorded texture ids.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlShockFilter extends GlFilter{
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
     * Same prelude as the mosaic filter: the samplers, the progress uniform and the two lookup
     * helpers, with getToColor flipping y.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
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
            "}\n";;

    /**
     * Inside mains, for progress strictly between 0 and 1, floor gives 0, so offset is 1 and time
     * equals progress before being raised to 0.55. Progress 0.25 gives time of about 0.467, so
     * only pixels whose distance from the centre lies in [0.267, 0.667] are distorted. The shift
     * scales with diff times 1 - |10 diff|^0.8, which is 0 at diff ±0.1 and changes sign beyond
     * that. The final colour is the displaced sample plus the three single-channel samples,
     * halved.
     */
    private static String TRANSITION ="float rand(vec2 co)\n" +
            "{\n" +
            "    return fract(sin(dot(co.xy, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "}\n" +
            " \n" +
            "vec4 mains(in vec2 uv )\n" +
            "{\n" +
            "    float offset = (progress - floor(progress)) / progress;\n" +
            "    float time = progress * offset; // 取值范围 0-1\n" +
            " \n" +
            "    // 波形参数:a, b, c\n" +
            "    vec3 waveParams = vec3(10.0, 0.8, 0.2);\n" +
            " \n" +
            "    // 使用最大边来进行坐标归一化\n" +
            "\n" +
            "    // 中心点坐标\n" +
            "    vec2 center = vec2(0.5);\n" +
            " \n" +
            "    // uv 坐标到中心点的距离\n" +
            "    float dist = distance(uv, center);\n" +
            " \n" +
            "    time = pow(time, 0.55);\n" +
            " \n" +
            "    // 原图的颜色\n" +
            "    vec4 c = getFromColor( uv);\n" +
            " \n" +
            "    // 限定畸变的像素区域 [time - waveParams.z, time + waveParams.z]，随着时间的增加不断外扩\n" +
            "    // [-waveParams.z, waveParams.z] 到 [1.- waveParams.z, 1. + waveParams.z]\n" +
            "    if (time > 0. && dist <= time + waveParams.z && dist >= time - waveParams.z)\n" +
            "    {\n" +
            "        // 如果只着眼于一个像素的话（dist 不变），畸变的差值，是随着时间的推移而减小的，从 dist-0 到 dist-1\n" +
            "        float diff = (dist - time);\n" +
            "        // 1.-\\left |x*a  \\right |^{b}, x\\epsilon [-c, c]\n" +
            "        float diffPow = (1.0 - pow(abs(diff * waveParams.x), waveParams.y));\n" +
            "        // x*(1.-\\left |x*a  \\right |^{b}), x\\epsilon [-c, c]\n" +
            "        float diffTime = (diff  * diffPow);\n" +
            " \n" +
            "        // 畸变的方向：从圆心指向当前像素位置\n" +
            "        vec2 dir = normalize(uv - center);\n" +
            " \n" +
            "        // 加了一些在 x 方向上的随机扰动\n" +
            "        // uv.x += (rand(vec2(iTime, fragCoord.y)) - 1.0) / ((time * dist * 3000.0));\n" +
            " \n" +
            "        // Perform the distortion and reduce the effect over time\n" +
            "        // 在之前设定的畸变方向上进行畸变，并随着时间的推移而减弱\n" +
            "        uv += ((dir * diffTime) / (time * dist * 20.0)) * (dist / 2.0);\n" +
            "        // uv += ((dir * diffTime) / (1. * dist * 20.0)) * (dist / 2.0);\n" +
            " \n" +
            "        // 使用新的 uv 坐标去获取原图像素\n" +
            "        c = getFromColor( uv);\n" +
            "        \n" +
            "        /// -----------------------------------------------------\n" +
            "        // 色散\n" +
            "        float offset = 0.2 / (time * dist * 500.0);\n" +
            "        vec4 red = getFromColor( vec2(uv.x - offset, uv.y)) \n" +
            "                     * vec4(1.0, 0.0, 0.0, 1.0); // 红色\n" +
            "        vec4 green =getFromColor( vec2(uv.x + offset, uv.y))\n" +
            "                     * vec4(0.0, 1.00, 0.0, 1.0); // 绿色\n" +
            "        vec4 blue  = getFromColor(vec2(uv.x /*+ 0.*/, uv.y)) \n" +
            "                     * vec4(0.0, 0.0, 1.0, 1.0); // 蓝色\n" +
            "        \n" +
            "        // 和原图进行平均\n" +
            "        c += red + green + blue;\n" +
            "        c /= 2.;\n" +
            "    }\n" +
            " \n" +
            "    return c;\n" +
            "}\n" +
            "\n" +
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

    public GlShockFilter(Context context, FilterTypeBean filterTypeBean) {
        // getFromColor, mains and transition must be defined before main uses them, hence this
        // concatenation order.
        this(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean =filterTypeBean;
        startTime = filterTypeBean.getStart();
        // startTime and endTime are inherited fields; onDrawFrameBegin here reads its window from
        // filterTypeBean, which holds the same values.
        endTime = filterTypeBean.getEnd();
    }

    @Override
    public void createTexture() {
        super.createTexture();
        watermark= AssetTextureLoader.loadTexture(context,"nullpng.png");
        // Recorded so release can delete the texture; each call adds a new id.
        imageNumber.add(watermark);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SHOCK;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // Progress is the fraction of the bean's window that has elapsed: start 0, end 2000 and a
        // divided time of 500 give 0.25. It only grows while the time is strictly inside the
        // window, and the shader draws its ring only while time is above 0.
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

        // This uniform drives the ring radius on each frame.
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // Unit 1 and sampler value 1 must match so that logoTexture reads the asset texture.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }

    @Override
    public void release() {
        super.release();
        // All ids recorded by createTexture are copied into an int array and deleted in one
        // glDeleteTextures call; nothing is deleted when none were loaded.
        if(imageNumber!=null&&imageNumber.size()!=0){
            int[] ims = new int[imageNumber.size()];
            for(int i=0;i<imageNumber.size();i++){
                ims[i]=imageNumber.get(i);
            }
            GLES30.glDeleteTextures(imageNumber.size(),ims,0);
        }
    }

    /**
     * Sets up only the shader program; filterTypeBean and context stay unset unless the bean
     * constructor is the caller.
     */
    public GlShockFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
    }
}
