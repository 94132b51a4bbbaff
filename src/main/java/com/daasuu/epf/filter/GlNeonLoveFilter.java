/*
 * Draws an animated neon heart over the input frame: a red stroke and a blue stroke travel around
 * a heart curve as the progress uniform moves from 0 to 1. The constructor joins the uniform and
 * helper declarations, the effect code and the main function into one fragment shader, and it
 * copies the bean's start and end into the inherited timing fields. createTexture loads an asset
 * texture and looks up two uniform locations. onDrawFrameBegin then works out progress from the
 * frame time and binds that texture to unit 1. release deletes every texture id collected in
 * imageNumber.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlNeonLoveFilter extends GlFilter{
    /**
     * Effect body in GLSL; it reads points, len, scale, speed, radius and intensity, which
     * FRAGMENT_SHADER declares, so it has to be appended after that string. sdBezier returns the
     * distance from pos to the quadratic curve A-B-C by solving a cubic for the nearest curve
     * parameter. When h >= 0 there is one real root. Otherwise three roots are found through cos
     * and acos, each is clamped to [0,1], and the smallest squared distance is kept before the
     * square root. getHeartPosition(0) gives (0, -(13 - 5 - 2 - 1)) = (0, -5).
     */
    private static String TRANSITION="float sdBezier(vec2 pos, vec2 A, vec2 B, vec2 C)\n" +
            "{\n" +
            "    vec2 a = B - A;\n" +
            "    vec2 b = A - 2.0 * B + C;\n" +
            "    vec2 c = a * 2.0;\n" +
            "    vec2 d = A - pos;\n" +
            " \n" +
            "    float kk = 1.0 / dot(b, b);\n" +
            "    float kx = kk * dot(a, b);\n" +
            "    float ky = kk * (2.0 * dot(a, a) + dot(d, b)) / 3.0;\n" +
            "    float kz = kk * dot(d, a);\n" +
            " \n" +
            "    float res = 0.0;\n" +
            " \n" +
            "    float p = ky - kx * kx;\n" +
            "    float p3 = p * p * p;\n" +
            "    float q = kx * (2.0 * kx * kx - 3.0 * ky) + kz;\n" +
            "    float h = q * q + 4.0 * p3;\n" +
            " \n" +
            "    if (h >= 0.0)\n" +
            "    {\n" +
            "        h = sqrt(h);\n" +
            "        vec2 x = (vec2(h, -h) - q) / 2.0;\n" +
            "        vec2 uv = sign(x) * pow(abs(x), vec2(1.0 / 3.0));\n" +
            "        float t = uv.x + uv.y - kx;\n" +
            "        t = clamp( t, 0.0, 1.0 );\n" +
            " \n" +
            "        // 1 root\n" +
            "        vec2 qos = d + (c + b * t) * t;\n" +
            "        res = length(qos);\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        float z = sqrt(-p);\n" +
            "        float v = acos( q / (p * z * 2.0) ) / 3.0;\n" +
            "        float m = cos(v);\n" +
            "        float n = sin(v) * 1.732050808;\n" +
            "        vec3 t = vec3(m + m, -n - m, n - m) * z - kx;\n" +
            "        t = clamp( t, 0.0, 1.0 );\n" +
            " \n" +
            "        // 3 roots\n" +
            "        vec2 qos = d + (c + b * t.x) * t.x;\n" +
            "        float dis = dot(qos, qos);\n" +
            " \n" +
            "        res = dis;\n" +
            " \n" +
            "        qos = d + (c + b * t.y) * t.y;\n" +
            "        dis = dot(qos, qos);\n" +
            "        res = min(res, dis);\n" +
            " \n" +
            "        qos = d + (c + b * t.z) * t.z;\n" +
            "        dis = dot(qos, qos);\n" +
            "        res = min(res, dis);\n" +
            " \n" +
            "        res = sqrt( res );\n" +
            "    }\n" +
            " \n" +
            "    return res;\n" +
            "}\n" +
            " \n" +
            "/// 根据角度（弧度）计算心形线上点的位置\n" +
            "vec2 getHeartPosition(float t)\n" +
            "{\n" +
            "    //  极坐标\n" +
            "    return vec2(16.0 * sin(t) * sin(t) * sin(t),\n" +
            "                -(13.0 * cos(t) - 5.0 * cos(2.0 * t)\n" +
            "                  - 2.0 * cos(3.0 * t) - cos(4.0 * t)));\n" +
            "}\n" +
            " \n" +
            "/// 辉光效果\n" +
            "float getGlow(float dist, float radius, float intensity)\n" +
            "{\n" +
            "    return pow(radius / dist, intensity);\n" +
            "}\n" +
            " \n" +
            "float off = 3.4;\n" +
            "float getSegment(float t, vec2 pos, float offset, float v)\n" +
            "{\n" +
            "    for (int i = 0; i < 8; i++)\n" +
            "    {\n" +
            "        /// 随着时间变化的点的位置\n" +
            "        points[i] = getHeartPosition(offset + float(i) * len + fract(v * t) * 6.28);\n" +
            "    }\n" +
            " \n" +
            "    /// 两点之间的中点\n" +
            "    vec2 c = (points[0] + points[1]) / 2.0;\n" +
            "    vec2 c_prev;\n" +
            "    float dist = 10000.0;\n" +
            " \n" +
            "    for (int i = 0; i < 8 - 1; i++)\n" +
            "    {\n" +
            "        c_prev = c;                            ///< 上一段的终点作为起始点\n" +
            "        c = (points[i] + points[i + 1]) / 2.0; ///< 计算下一段的终点\n" +
            " \n" +
            "        /// points[i] 作为 bezier 曲线的控制点\n" +
            "        /// 把各段 bezier 曲线连接起来\n" +
            "        dist = min(dist, sdBezier(pos, scale * c_prev, scale * points[i], scale * c));\n" +
            "    }\n" +
            "    return max(0.0, dist);\n" +
            "}\n" +
            " \n" +
            "vec4 mains( in vec2 uv )\n" +
            "{\n" +
            "  uv= uv/vec2(1.0,0.5);\n" +
            "    float widthHeightRatio =1.0;\n" +
            "    vec2 centre = vec2(0.5, 0.5);\n" +
            "    vec2 pos = centre - uv;\n" +
            "    pos.y /= widthHeightRatio;\n" +
            " \n" +
            "    // 向上调整心形的位置\n" +
            "    pos.y += 0.3;\n" +
            "    \n" +
            "    /// 弧度根据时间改变\n" +
            "    float t = progress;\n" +
            " \n" +
            "    // 第一个曲线线段\n" +
            "    float dist = getSegment(t, pos, 0.0, speed);\n" +
            "    float glow = getGlow(dist, radius, intensity);\n" +
            " \n" +
            "    vec3 col = vec3(0.0);\n" +
            " \n" +
            "    /// 发光的白色内核\n" +
            "    col += 10.0 * vec3(smoothstep(0.006, 0.003, dist));\n" +
            "    col += glow * vec3(0.94, 0.14, 0.4); ///< 红色\n" +
            " \n" +
            "    // 第二个曲线线段\n" +
            "    dist = getSegment(t, pos, off, speed); ///< -speed\n" +
            "    glow = getGlow(dist, radius, intensity);\n" +
            " \n" +
            "    \n" +
            "    /// 发光的白色内核\n" +
            "    col += 10.0 * vec3(smoothstep(0.006, 0.003, dist));\n" +
            "    col += glow * vec3(0.2, 0.6, 1.0); ///< 蓝色\n" +
            " \n" +
            "    // 色调映射\n" +
            "    col = 1.0 - exp(-col); ///< 颜色减淡\n" +
            " \n" +
            "    return vec4(col, 1.0);\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "    vec4 color = mains(uv);\n" +
            "    return mix(getFromColor(uv),color,color.r);\n" +
            "}";
    /**
     * Passes the vertex texture coordinate straight through to the fragment stage and transforms
     * the position by uMVPMatrix.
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
     * Declares the samplers, the progress uniform and the fixed tuning globals. Eight heart points
     * lie len = 0.3 radians apart, and scale = 0.02 shrinks the curve, so x, which spans ±16,
     * becomes ±0.32 in texture space. With radius 0.02 and intensity 0.51, getGlow gives 1 at
     * distance 0.02 and about 0.49 at distance 0.08.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            "uniform vec2 centerpos;\n" +
            "uniform float GlowRange;"+
            "vec2 points[8];\n" +
            " \n" +
            "float speed = -0.8;\n" +
            "float len = 0.3;\n" +
            "float scale = 0.02;\n" +
            " \n" +
            "float intensity = 0.51;\n" +
            "float radius = 0.02;\n"+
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
     * Every fragment's colour comes from transition(), which blends the input texel with the neon
     * colour, using the neon red channel as the weight.
     */
    private static final String MAIN = "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n\n" +
            "}";

    /**
     * GL texture id of the asset loaded in createTexture; it is bound to unit 1 on every frame.
     */
    private int watermark;
    /**
     * Location of the logoTexture sampler uniform; it is looked up after the program exists.
     */
    private int logoTextureHandle;

    private FilterTypeBean filterTypeBean;
    public GlNeonLoveFilter(Context context, FilterTypeBean filterTypeBean){
        // Concatenation order matters: declarations first, then the functions that use them, then
        // main, which calls transition.
        super(context, VERTEX_SHADER, FRAGMENT_SHADER+TRANSITION+MAIN);
        this.context=context;
        this.filterTypeBean=filterTypeBean;

        // The start and end values also bound the window that onDrawFrameBegin uses, through the
        // bean's getters.
        startTime=filterTypeBean.getStart();
        endTime=filterTypeBean.getEnd();
    }

    /**
     * Records every texture id this filter creates so that release can delete them in one call.
     */
    private ArrayList<Integer> imageNumber=new ArrayList<>();
    @Override
    public void createTexture() {
        // The lookups below read mProgramHandle, so they run only after the parent's
        // createTexture.
        super.createTexture();

        // The loaded id is kept in two places: watermark for binding and imageNumber for deletion.
        int i=AssetTextureLoader.loadTexture(context, "nullpng.png");
        watermark=i;
        imageNumber.add(i);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        // The location is cached here so that the per-frame upload needs no lookup.
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");
    }

    /**
     * Last progress value sent to the shader, in [0,1].
     */
    private float mProgress=0.0f;
    private Context context;
    @Override
    public FilterType getFilterType() {
        return FilterType.NEONLOVE;
    }

    private int mProgressHandle;
    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();
        // progress runs from 0 to 1 while the frame time lies between the bean's start and end
        if(filterTypeBean.getStart()< thistime /1000000&&filterTypeBean.getEnd()>thistime/1000000){
            // thistime is divided by 1,000,000 to match the bean's units. For example, start 1000,
            // end 3000 and a scaled time of 2000 give (2000 - 1000) / 2000 = 0.5. The strict
            // comparisons mean a frame exactly at start or end falls to the else branch.
            float v=(float)(thistime/1000000- filterTypeBean.getStart())/(filterTypeBean.getEnd()-filterTypeBean.getStart());
            // The value is capped at 1 before it reaches the shader, whose fract(v * t) phase
            // depends on it.
            if(v > 1.0f) {
                mProgress = 1.0f;
            } else {
                mProgress = v;
            }
        }else{
            // Outside the window progress is 0. At progress 0 both segments sit at their starting
            // phase.
            mProgress=0.0f;

        }
        // The uniform is uploaded each frame. With speed -0.8 and progress 0.5, fract(-0.4) = 0.6,
        // which shifts the strokes by 0.6 * 6.28 ≈ 3.77 radians.
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // logoTexture samples unit 1, so the texture is bound there and the sampler uniform is set
        // to the same index.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);

    }

    @Override
    public void release() {
        super.release();
        // With an empty list there is nothing to delete, so glDeleteTextures is skipped.
        if(imageNumber!=null&&imageNumber.size()!=0){

            // Copies the boxed ids into the int array that glDeleteTextures takes.
            int[] intbuffer=new int[imageNumber.size()];
            for(int i=0;i<imageNumber.size();i++){
                intbuffer[i]=imageNumber.get(i);
            }
            GLES30.glDeleteTextures(intbuffer.length,intbuffer,0);
        }

    }

    /**
     * Builds the filter from caller-supplied shader code, without the timing bean and without
     * loading any texture here.
     */
    public GlNeonLoveFilter(Context context, String vertexShaderCode, String fragmentShaderCode) {
        super(context, vertexShaderCode, fragmentShaderCode);
    }

}
