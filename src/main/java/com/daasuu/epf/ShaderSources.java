package com.daasuu.epf;

/**
 * GLSL (ES 1.00) shared by the filters. Every vertex shader feeds textureCoordinate from
 * aTextureCoord through uMVPMatrix; every fragment shader reads the frame from inputTexture.
 */
public final class ShaderSources {

    private ShaderSources() {
    }

    public static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    textureCoordinate = aTextureCoord.xy;\n" +
            "}\n";

    public static final String DEFAULT_VERTEX_SHADER = VERTEX_SHADER;

    /** The swing effects move pixels in the fragment shader only. */
    public static final String SWING_VERTEX_SHADER = VERTEX_SHADER;

    /** Shared head of the fragment shaders: precision, the coordinate and the frame. */
    public static final String FRAGMENT_HEAD = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputTexture;\n";

    /** The fragment head with edge(): the Sobel edge strength of the luminance around the pixel (texelSize apart). */
    public static final String EDGE_FRAGMENT_HEAD = FRAGMENT_HEAD +
            "uniform vec2 texelSize;\n" +
            "float lum(vec2 offset) {\n" +
            "    return dot(texture2D(inputTexture, textureCoordinate + offset * texelSize).rgb, vec3(0.2125, 0.7154, 0.0721));\n" +
            "}\n" +
            "float edge() {\n" +
            "    float h = -lum(vec2(-1.0, 1.0)) - 2.0 * lum(vec2(-1.0, 0.0)) - lum(vec2(-1.0, -1.0))\n" +
            "            + lum(vec2(1.0, 1.0)) + 2.0 * lum(vec2(1.0, 0.0)) + lum(vec2(1.0, -1.0));\n" +
            "    float v = -lum(vec2(-1.0, -1.0)) - 2.0 * lum(vec2(0.0, -1.0)) - lum(vec2(1.0, -1.0))\n" +
            "            + lum(vec2(-1.0, 1.0)) + 2.0 * lum(vec2(0.0, 1.0)) + lum(vec2(1.0, 1.0));\n" +
            "    return length(vec2(h, v));\n" +
            "}\n";

    public static final String DEFAULT_FRAGMENT_SHADER = FRAGMENT_HEAD +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * A copy of the frame enlarged about the centre by scale (1 to 1.5) and laid over it; the
     * copy fades out as it grows.
     */
    public static final String SOUL_OUT_FRAGMENT = FRAGMENT_HEAD +
            "uniform float scale;\n" +
            "void main() {\n" +
            "    vec4 frame = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec2 soulCoord = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;\n" +
            "    vec4 soul = texture2D(inputTexture, soulCoord);\n" +
            "    float alpha = 0.8 * (1.5 - scale);\n" +
            "    gl_FragColor = mix(frame, soul, alpha);\n" +
            "}\n";

    /** The whole frame, four times, one in each quarter. */
    public static final String SPLIT4_FRAGMENT_SHADER = FRAGMENT_HEAD +
            "void main() {\n" +
            "    gl_FragColor = texture2D(inputTexture, fract(textureCoordinate * 2.0));\n" +
            "}\n";

    /**
     * A light sway: rows shift sideways on a wave that grows toward the top of the frame, two
     * periods over the effect's progress (0 to 1).
     */
    public static final String SWING_FRAGMENT_SHADER = FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    float sway = sin(progress * 12.566 + uv.y * 6.0) * 0.012 * uv.y;\n" +
            "    gl_FragColor = texture2D(inputTexture, vec2(clamp(uv.x + sway, 0.0, 1.0), uv.y));\n" +
            "}\n";

    /**
     * A stronger sway: the frame rocks about the middle of its bottom edge, two periods over the
     * effect's progress (0 to 1).
     */
    public static final String SWING2_FRAGMENT_SHADER = FRAGMENT_HEAD +
            "uniform float progress;\n" +
            "void main() {\n" +
            "    float a = sin(progress * 12.566) * 0.06;\n" +
            "    vec2 p = textureCoordinate - vec2(0.5, 0.0);\n" +
            "    p = vec2(p.x * cos(a) - p.y * sin(a), p.x * sin(a) + p.y * cos(a));\n" +
            "    gl_FragColor = texture2D(inputTexture, clamp(p + vec2(0.5, 0.0), 0.0, 1.0));\n" +
            "}\n";

    /**
     * An image laid over the frame. imagePoint holds the image's left and top offsets as
     * fractions of the frame (r, g) and the scales from frame to image coordinates (b, a); the
     * image is premultiplied, as uploaded from a Bitmap.
     */
    public static final String OVERLAY_FRAGMENT_SHADER = FRAGMENT_HEAD +
            "uniform sampler2D overlayTexture;\n" +
            "uniform vec4 imagePoint;\n" +
            "void main() {\n" +
            "    vec4 frame = texture2D(inputTexture, textureCoordinate);\n" +
            "    vec2 uv = vec2((textureCoordinate.x - imagePoint.r) * imagePoint.b,\n" +
            "            ((1.0 - textureCoordinate.y) - imagePoint.g) * imagePoint.a);\n" +
            "    float inside = step(0.0, uv.x) * step(uv.x, 1.0) * step(0.0, uv.y) * step(uv.y, 1.0);\n" +
            "    vec4 overlay = texture2D(overlayTexture, clamp(uv, 0.0, 1.0)) * inside;\n" +
            "    gl_FragColor = vec4(frame.rgb * (1.0 - overlay.a) + overlay.rgb, frame.a);\n" +
            "}\n";
}
