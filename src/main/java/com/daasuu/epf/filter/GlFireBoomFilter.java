/*
 * Draws a fireworks overlay on each video frame during a time window taken from a FilterTypeBean.
 * The shader sums glowing particles from eight pseudo-random explosions, all driven by a single
 * progress uniform, and blends them over the input texture. createTexture loads an extra texture
 * and looks up uniform locations. onDrawFrameBegin turns the current frame time into progress and
 * uploads it before each draw, and release deletes the loaded textures. createTexture has to run
 * before onDrawFrameBegin, because the latter uses the handles it stores.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import com.daasuu.epf.bean.FilterTypeBean;
import com.spx.egl.AssetTextureLoader;

import java.util.ArrayList;

public class GlFireBoomFilter extends GlFilter {

    /**
     * Transforms each vertex by uMVPMatrix and passes the xy of its texture coordinate to the
     * fragment stage unchanged.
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
     * Preamble of the fragment source. B(x,y,z,w) is a soft window: near 1 when w lies between x
     * and y, with each edge smoothed over a width of z on either side. getFromColor samples
     * inputTexture as is, while getToColor flips y when sampling logoTexture.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n" +
            "uniform sampler2D logoTexture;\n" +
            "uniform float progress;\n" +
            " #define S(x,y,z) smoothstep(x,y,z)\n" +
            "#define B(x,y,z,w) S(x-z, x+z, w)*S(y+z, y-z, w)\n" +
            " \n" +
            "#define NUM_EXPLOSIONS 8. ///< 烟花数\n" +
            "#define NUM_PARTICLES 15. ///< 烟花的粒子数\n" +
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
     * hash31 turns a float into three pseudo-random values in [0,1), and light returns
     * size²/distance², a glow that peaks at pos. mains centres x and sets t to progress
     * (progress*2*.5). Each of the eight explosions adds its own offset to t, seeds position and
     * colour with the floor, and uses the fractional part as local time. explosion moves 15
     * particles from p toward endP with pt = 1-(t-1)², so t = 0.5 gives pt = 0.75, and size falls
     * to zero as pt nears 1.
     */
    private static String TRANSITION = "vec3 hash31(float p)\n" +
            "{\n" +
            "    vec3 p3 = fract(vec3(p) * vec3(.1031,.11369,.13787));\n" +
            "    p3 += dot(p3, p3.yzx + 19.19);\n" +
            "    return fract(vec3((p3.x + p3.y) * p3.z, (p3.x + p3.z) * p3.y, (p3.y + p3.z) * p3.x));\n" +
            "}\n" +
            " \n" +
            " \n" +
            "/// 圆形光晕\n" +
            "float light(vec2 uv, vec2 pos, float size)\n" +
            "{\n" +
            "    uv -= pos;\n" +
            " \n" +
            "    size *= size;\n" +
            "    return size / dot(uv, uv);\n" +
            "}\n" +
            " \n" +
            "vec3 explosion(vec2 uv, vec2 p, float seed, float t)\n" +
            "{\n" +
            "    vec3 col = vec3(0.);\n" +
            " \n" +
            "    vec3 en = hash31(seed); ///< 控制颜色和闪烁\n" +
            "    vec3 baseCol = en;      ///< 随机烟花的颜色\n" +
            " \n" +
            "    for (float i = 0.; i < NUM_PARTICLES; i++)\n" +
            "    {\n" +
            "        vec3 n = hash31(i) - .5;\n" +
            " \n" +
            "        vec2 startP = p - vec2(0., t * t * .1);     ///< 烟花整体随时间下落的效果\n" +
            "        vec2 endP = startP + normalize(n.xy) * n.z; ///< 同时随机爆炸的方向，计算爆炸后各个粒子的终点位置\n" +
            " \n" +
            "        /// 粒子的移动\n" +
            "        float pt = 1. - pow(t - 1., 2.);\n" +
            "        vec2 pos = mix(p, endP, pt);\n" +
            " \n" +
            "        /// 粒子的尺寸随着时间平滑减小\n" +
            "        float size = mix(0.015, 0.005, S(0., .1, pt));\n" +
            "        size *= S(1., .1, pt);\n" +
            " \n" +
            "        /// 随机闪烁（脉冲）\n" +
            "        float sparkle = (sin((pt + n.z) * 100.) * .5 + .5);\n" +
            "        sparkle = pow(sparkle, pow(en.x, 3.) * 50.) * mix(0.01, .01, en.y * n.y);\n" +
            " \n" +
            "       // size += sparkle * B(0.6, 1.0, 0.1, t);       ///< 我个人更喜欢这种效果\n" +
            "         size += sparkle * B(en.x, en.y, en.z, t); ///< 每个粒子闪烁的程度不同\n" +
            " \n" +
            "        col += baseCol * light(uv, pos, size);\n" +
            "    }\n" +
            " \n" +
            "    return col;\n" +
            "}\n" +
            " \n" +
            "vec4 mains(in vec2 uv )\n" +
            "{\n" +
            "    uv.x -= .5;\n" +
            "    uv.x *= 1.;\n" +
            "    float t = progress*2. * .5;\n" +
            " \n" +
            "    vec3 c = vec3(0.);\n" +
            " \n" +
            "    for (float i = 0.; i < NUM_EXPLOSIONS; i++)\n" +
            "    {\n" +
            "        float et = t + i * 1234.45235; ///< 增加每个烟花的随机性（爆炸点、时间）\n" +
            "        float id = floor(et);\n" +
            "        et -= id; ///< fract\n" +
            "        vec2 p = hash31(id).xy;       ///< 随机烟花的位置（爆炸点）\n" +
            "        p.x -= .5;\n" +
            "        p.x *= 1.6;\n" +
            "        c += explosion(uv, p, id, et);\n" +
            "    }\n" +
            "\n" +
            "    return vec4(c, 1.);\n" +
            "}\n" +
            "\n" +
            "vec4 transition (vec2 uv) {\n" +
            "    vec4 color = mains(uv);\n" +
            "    return mix(getFromColor(uv),color,color.r);\n" +
            "}";

    /**
     * The output is mix(input, fireworks, fireworks.r): where the red sum is 0 the frame is
     * unchanged, and where it is 1 only the glow shows.
     */
    private static final String MAIN = "void main()\n" +
            "{\n" +
            "    gl_FragColor = transition(textureCoordinate);\n\n" +
            "}";

    /**
     * Used by createTexture to load the asset texture.
     */
    private Context context;

    /**
     * Texture name returned by AssetTextureLoader; it is bound to unit 1 as logoTexture on every
     * frame.
     */
    private int watermark;

    private int logoTextureHandle;

    /**
     * Supplies the start/end window for progress; it stays null with the shader-only constructor,
     * so progress is then always 0.
     */
    private FilterTypeBean filterTypeBean;

    private int mProgressHandle;
    /**
     * Last value uploaded to the progress uniform.
     */
    private float mProgress = 0.f;
    /**
     * Texture names to delete in release; each createTexture call appends one.
     */
    private ArrayList<Integer> imageNumber = new ArrayList<>();

    /**
     * filterTypeBean must be non-null here, since its window is copied into the inherited
     * startTime/endTime at once.
     */
    public GlFireBoomFilter(Context context, FilterTypeBean filterTypeBean) {
        // The sources are joined in the order preamble, TRANSITION, MAIN, so every function and
        // define is declared before it is used.
        super(context, VERTEX_SHADER, FRAGMENT_SHADER + TRANSITION + MAIN);
        this.context = context;
        this.filterTypeBean = filterTypeBean;
        startTime = filterTypeBean.getStart();
        endTime = filterTypeBean.getEnd();
    }

    /**
     * Takes caller-supplied shaders. createTexture still looks up logoTexture and progress, and GL
     * ignores glUniform calls on the location -1 returned for absent names.
     */
    public GlFireBoomFilter(Context context, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.context = context;
    }

    @Override
    public void createTexture() {
        // The uniform lookups below read mProgramHandle, so they come after the parent's setup.
        super.createTexture();
        watermark = AssetTextureLoader.loadTexture(context, "nullpng.png");
        imageNumber.add(watermark);
        logoTextureHandle = GLES30.glGetUniformLocation(mProgramHandle, "logoTexture");
        mProgressHandle = GLES30.glGetUniformLocation(mProgramHandle, "progress");

    }

    @Override
    public FilterType getFilterType() {
        return FilterType.FIREBOOM;
    }

    @Override
    public void onDrawFrameBegin() {
        super.onDrawFrameBegin();

        // Progress is nonzero only strictly inside the window. For example, with start 1000, end
        // 3000 and thistime/1000000 equal to 2000, v = 1000/2000 = 0.5. The float cast keeps the
        // division from truncating to 0.
        if (filterTypeBean != null && filterTypeBean.getStart() < thistime / 1000000 && filterTypeBean.getEnd() > thistime / 1000000) {
            float v = (float) (thistime / 1000000 - filterTypeBean.getStart()) / (filterTypeBean.getEnd() - filterTypeBean.getStart());
            // Clamps progress so it never exceeds 1.
            if (v > 1.f) {
                mProgress = 1.f;
            } else {
                mProgress = v;
            }

        } else {
            mProgress = 0.f;
        }
        GLES30.glUniform1f(mProgressHandle, mProgress);
        // A sampler uniform takes a texture unit index, not a texture name, so the texture is
        // bound to unit 1 and logoTexture is set to 1.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), watermark);
        GLES30.glUniform1i(logoTextureHandle, 1);
    }

    @Override
    public void release() {
        super.release();

        // Deletes every recorded texture in one call, then clears the list so a second release
        // does not delete the same names again.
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
