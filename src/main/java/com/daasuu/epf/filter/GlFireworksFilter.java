/*
 * Draws a fireworks animation over each video frame inside a time window from a FilterTypeBean.
 * Twenty white particles rise under gravity, and each one that passes its peak spreads into forty
 * points on a heart-shaped outline that move and shrink. A progress uniform, computed per frame
 * from the current time, is the only value that moves the animation. createTexture loads an extra
 * texture and looks up uniform locations, onDrawFrameBegin uploads progress and binds that
 * texture, and release deletes the loaded textures. createTexture must run first, since
 * onDrawFrameBegin uses the handles it stores.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlFireworksFilter extends GlFilter {

    /**
     * Applies uMVPMatrix to each position and forwards the texture coordinate's xy as
     * textureCoordinate.
     */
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
     * np sets the number of rising particles and snp the number of points per burst. R is the
     * rising particle's radius, R_RATIO the shrink rate after the burst, ACC_RATIO the gravity
     * scale after the burst, and ANG the launch angle in degrees. getToColor flips y when sampling
     * logoTexture, while getFromColor reads inputTexture unflipped.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "uniform vec2 centerpos;\n" +
            "uniform float GlowRange;" +
            "float np = 20.;\n" +
            "float snp = 40.;\n" +
            "float R = 0.04;\n" +
            "float TRAIL_RATIO = 0.011;\n" +
            "float R_RATIO = 0.04;\n" +
            "float ACC_RATIO = 0.03;\n" +
            "float ANG = 90.;\n" +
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
     * N22 hashes a vec2 to two values in [0,1). burst returns 0.18·r²/|st-pos|²·col, so r = 0 adds
     * no light. get_pos and get_velocity apply s = p0 + u·t + ½a·t², with u scaled by cos/sin of
     * ang. mains scales uv by 1.3 and sets t = mod(progress·5, 10), so progress 0 to 1 gives t 0
     * to 5. Particle i starts at t = i/5 (the last at 3.8) from y = -1 + R, with upward speed
     * between 4 and 6. With ANG 90 this gives a peak time t_up = u.y/9.8 of about 0.41 to 0.61,
     * and the particle is hidden once v.y drops below -0.5.
     */
    private static String TRANSITION = "vec2 N22(vec2 p)\n" +
            "{\n" +
            "    vec3 a = fract(p.xyx * vec3(123.34, 234.34, 345.65));\n" +
            "    a += dot(a, a + 34.45);\n" +
            "    return fract(vec2(a.x * a.y, a.y * a.z));\n" +
            "}\n" +
            " \n" +
            "vec3 burst(vec2 st, vec2 pos, float r, vec3 col)\n" +
            "{\n" +
            "    st -= pos;\n" +
            "    r = 0.3 * r * r;\n" +
            " \n" +
            "    /// 发光效果\n" +
            "    return (r / dot(st, st)) * col * 0.6;\n" +
            "}\n" +
            " \n" +
            "/// s = p0 + ut + 0.5at^2\n" +
            "/// 距离加速度公式\n" +
            "vec2 get_pos(vec2 u, vec2 a, vec2 p0, float t, float ang)\n" +
            "{\n" +
            "    /// 根据初始位置、水平和垂直的速度、加速度来更新当前的位置\n" +
            "    vec2 d = p0 + vec2(u.x * cos(ang), u.y * sin(ang)) * t + 0.5 * a * t * t;\n" +
            "    return d;\n" +
            "}\n" +
            " \n" +
            "// t 时刻的粒子速度\n" +
            "vec2 get_velocity(vec2 u, vec2 a, float t, float ang)\n" +
            "{\n" +
            "    /// 根据加速度、当前水平和垂直的速度来更新当前的速度\n" +
            "    return vec2(u.x * cos(ang), u.y * sin(ang)) + a * t;\n" +
            "}\n" +
            " \n" +
            "\n" +
            "vec4 mains( in vec2 uv )\n" +
            "{\n" +
            "    //vec2 uv = (2.*fragCoord - iResolution.xy) / iResolution.y;\n" +
            "    uv=uv*1.3;\n" +
            "    float aspect = 1.0;\n" +
            "    vec3 col = vec3(0.0);\n" +
            "    float t = mod(progress*5., 10.);\n" +
            " \n" +
            "    vec2 u = vec2(0);                ///< 初速度\n" +
            "    const vec2 acc = vec2(0.0, -9.8); ///< 重力加速度 acc\n" +
            "    float ang = radians(ANG);             ///< 上升粒子的发射角度\n" +
            " \n" +
            "    vec3 particles = vec3(0.0); //particle\n" +
            " \n" +
            "    for (float i = 0.; i < np; i++)\n" +
            "    {\n" +
            "        float r = R;\n" +
            "        vec2 rand = N22(vec2(i));\n" +
            " \n" +
            "        /// @note 爆炸前的粒子上升\n" +
            " \n" +
            "        /// 初始位置\n" +
            "        vec2 ip = vec2(sin(15.*rand.x) * aspect, -1. + r);\n" +
            " \n" +
            "        /// 真正初始化速度\n" +
            "        u = vec2(sin(5.*rand.x), 5. + sin(4.*rand.y));\n" +
            " \n" +
            "        float t_i = t - i / 5.; ///< 时间差异化\n" +
            "        vec2 s = get_pos(u, acc, ip, t_i, ang);\n" +
            "        vec2 v = get_velocity(u, acc, t_i, ang);\n" +
            " \n" +
            "        /// 计算竖直向上的运动时间\n" +
            "        float t_up = u.y * sin(ang) / abs(acc.y);\n" +
            "        /// 根据时间计算出向上运动的最大高度\n" +
            "        vec2 h_max = get_pos(u, acc, ip, t_up, ang);\n" +
            " \n" +
            "        vec3 pcol = vec3(1., 1., 1.);\n" +
            " \n" +
            " \n" +
            "        if (v.y < -0.5) ///< 下落速度超过一定大小则消失\n" +
            "        {\n" +
            "            r = 0.0;    ///< 隐藏\n" +
            "        }\n" +
            " \n" +
            "        particles += burst(uv, s, r, pcol); ///< 发射上升的粒子\n" +
            " \n" +
            " \n" +
            "        /// @note 爆炸后的粒子扩散\n" +
            "        /// 当粒子停止上升，且粒子的当前时间已经达到了上升的时间\n" +
            " \n" +
            "        if (v.y > -6.5 && v.y < 0.0 && t_i >= t_up /*&& SPAWN == 1*/)\n" +
            "        {\n" +
            "            /// 把一个圆根据角度分成若干份扇形\n" +
            "            float unit = (360. / snp);\n" +
            "            for (float j = 0.0; j < snp; j++)\n" +
            "            {\n" +
            "                float ang = radians(j * unit);\n" +
            " \n" +
            "                float r = 0.035;             ///< 心形粒子的半径\n" +
            "                r -= (t_i - t_up) * R_RATIO; ///< 根据时间差来改变粒子的大小（变小）\n" +
            " \n" +
            "                /// --------------------------------------------------\n" +
            "                /// @note 根据（单位圆的）角度计算笛卡尔坐标\n" +
            "                float x = cos(ang); //coords of unit circle\n" +
            "                float y = sin(ang);\n" +
            "                /// 心形公式\n" +
            "                y = y + abs(x) * sqrt( (8. - abs(x)) / 50.0 );\n" +
            "                /// 心形速度向量，随着时间而变小\n" +
            "                vec2 heart = vec2(x * x + y * y) * (0.4 / (t_i * sqrt(t_i)));\n" +
            " \n" +
            "                /// 根据心形的当前速度和加速度、初始位置等更新粒子的位置\n" +
            "                vec2 S = get_pos(heart, acc * ACC_RATIO, h_max, t_i - (t_up), ang);\n" +
            "                /// --------------------------------------------------\n" +
            " \n" +
            " \n" +
            "                vec3 pcol = vec3(1., 1., 1.);\n" +
            " \n" +
            "                particles += burst(uv, S, max(0.0, r), pcol);\n" +
            "            }\n" +
            "        }\n" +
            " \n" +
            "    }\n" +
            " \n" +
            "    col = particles;\n" +
            "    return vec4(col, 1.0);\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "    vec4 color = mains(uv);\n" +
            "    return mix(getFromColor(uv),color,color.r);\n" +
            "}";

    /**
     * The burst runs while -6.5 < v.y < 0, which lasts 6.5/9.8 ≈ 0.66 time units after the peak.
     * During it, 40 points spaced 9 degrees apart are bent into a heart outline and move from
     * h_max under gravity scaled by 0.03. Their speed factor 0.4/t_i^1.5 shrinks as t_i grows, and
     * their radius drops from 0.035 to about 0.0085 over that span. transition then blends this
     * white sum over the input, using its red channel as the weight.
     */
    private static final String MAIN = "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n\n" +
            "}";

    /**
     * Kept so createTexture can load the asset texture.
     */
    private Context context;

    /**
     * GL texture name of the loaded asset; bound to unit 1 each frame and deleted in release.
     */
    private int watermark;

    /**
     * Location of the logoTexture sampler in the linked program; it is -1 if the shader lacks that
     * name.
     */
    private int logoTextureHandle;

    /**
     * Holds the start/end window; null when built from custom shaders, which pins progress at 0.
     */
    private FilterTypeBean filterTypeBean;

    /**
     * Location of the progress uniform, filled in by createTexture.
     */
    private int mProgressHandle;
    /**
     * Progress sent on the last frame, from 0 up to at most 1.
     */
    private float mProgress = 0.f;
    /**
     * Texture names awaiting deletion; every createTexture call adds one.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();

    /**
     * A null filterTypeBean throws here, because its window is read at once into
     * startTime/endTime.
     */
    public GlFireworksFilter(Context context, FilterTypeBean filterTypeBean) {
        // Joining preamble, TRANSITION and MAIN in this order makes each GLSL function visible
        // before main calls it.
        super(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    /**
     * Leaves filterTypeBean null, so onDrawFrameBegin always uploads progress 0.
     */
    public GlFireworksFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.context = context;
    }

    @Override
    public void createTexture() {
        // The lookups below use mProgramHandle and follow the parent's setup.
        super.createTexture();
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        // Recorded so release can delete it.
        imageNumber.add(watermark);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");

    }

    @Override
    public FilterType getFilterType() {
        return FilterType.FIREWOEKS;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();

        // Frame time divided by 1000000 must lie strictly between start and end; at either bound,
        // or with no bean, progress is 0.
        if (filterTypeBean != null && filterTypeBean.getStart() < thistime / 1000000 && filterTypeBean.getEnd() > thistime / 1000000) {
            // Because start < time < end, the denominator is positive. For example, start 0, end
            // 4000 and time 1000 give v = 1000/4000 = 0.25, which the shader turns into t = 1.25.
            float v = (float) (thistime / 1000000 - filterTypeBean.getStart()) / (filterTypeBean.getEnd() - filterTypeBean.getStart());
            if (v > 1.f) {
                mProgress = 1.f;
            } else {
                mProgress = v;
            }

        } else {
            // Outside the window 0 is still uploaded, and the shader runs with t = 0.
            mProgress = 0.f;
        }
        // Runs on every frame before drawing, so the shader always sees the current progress and
        // texture.
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // Binds the loaded texture to unit 1 and sets the sampler to that unit index.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }

    @Override
    public void release() {
        super.release();

        // Builds an int array from the list for one glDeleteTextures call; clearing it afterwards
        // keeps a repeated release from deleting the same names twice.
        if (imageNumber != null && imageNumber.size() != 0) {
            int[] data = new int[imageNumber.size()];
            for (int i = 0; i < imageNumber.size(); i++) {
                data[i] = imageNumber.get(i);
            }
            GLES30.glDeleteTextures(data.length, data, 0);
            imageNumber.clear();

        }
    }
}
