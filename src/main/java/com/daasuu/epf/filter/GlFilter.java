package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import com.daasuu.epf.ShaderSources;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every effect: one GLSL program drawn over a full-frame quad. The vertex shader gets
 * aPosition, aTextureCoord and uMVPMatrix; the fragment shader gets the frame as inputTexture on
 * texture unit 0 (subclasses put their own images on unit 1).
 * <p>
 * The renderer calls setup() once on its GL thread (compile and link, then initProgramHandle()
 * and createTexture(), where subclasses look up their uniforms), setFrameSize() when the output
 * size is known, and draw() for every frame, which runs checkSetUp() (per-frame uploads),
 * glUseProgram, onDrawFrameBegin(), onDraw(), onDraw(handles), the draw call and onFinish().
 * release() frees the program on the same thread.
 * <p>
 * startTime and endTime (ms) are the window in which the filter draws; thistime is the time of the
 * frame being drawn, in ns, set by the renderer.
 */
public class GlFilter {
    private static final String TAG = "GlFilter";

    public static long thistime;

    public long startTime = 0;
    public long endTime = Long.MAX_VALUE;

    protected int mProgramHandle;
    protected int width;
    protected int height;

    private final String vertexShaderSource;
    private final String fragmentShaderSource;
    private int vertexShader;
    private int fragmentShader;
    private final HashMap<String, Integer> handleMap = new HashMap<>();

    private static final float[] QUAD = {
            // x, y, z, u, v
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
    };
    private static final float[] IDENTITY = {1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};
    private FloatBuffer quadBuffer;

    public GlFilter() {
        this(null, ShaderSources.DEFAULT_VERTEX_SHADER, ShaderSources.DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(Context context, String vertexShader, String fragmentShader) {
        this.vertexShaderSource = vertexShader;
        this.fragmentShaderSource = fragmentShader;
    }

    public FilterType getFilterType() {
        return FilterType.DEFAULT;
    }

    public int getTextureType() {
        return GLES30.GL_TEXTURE_2D;
    }

    /** Whether the frame being drawn lies in [startTime, endTime]. */
    public boolean isActive() {
        long now = thistime / 1000000L;
        return now >= startTime && now <= endTime;
    }

    /** How far the frame being drawn is through [startTime, endTime], from 0 to 1. */
    protected float windowProgress() {
        if (endTime <= startTime) {
            return 0f;
        }
        float rate = (float) (thistime / 1000000L - startTime) / (endTime - startTime);
        return Math.max(0f, Math.min(1f, rate));
    }

    /** Sets the texelSize uniform (one pixel in texture coordinates) for neighbourhood filters. */
    protected void setTexelSize() {
        GLES30.glUniform2f(getHandle("texelSize"), 1f / Math.max(width, 1), 1f / Math.max(height, 1));
    }

    public void setup() {
        release();
        vertexShader = loadShader(vertexShaderSource, GLES30.GL_VERTEX_SHADER);
        fragmentShader = loadShader(fragmentShaderSource, GLES30.GL_FRAGMENT_SHADER);
        mProgramHandle = GLES30.glCreateProgram();
        GLES30.glAttachShader(mProgramHandle, vertexShader);
        GLES30.glAttachShader(mProgramHandle, fragmentShader);
        GLES30.glLinkProgram(mProgramHandle);
        int[] status = new int[1];
        GLES30.glGetProgramiv(mProgramHandle, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES30.GL_TRUE) {
            String log = GLES30.glGetProgramInfoLog(mProgramHandle);
            GLES30.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
            throw new RuntimeException(getClass().getSimpleName() + ": link failed: " + log);
        }
        quadBuffer = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadBuffer.put(QUAD).position(0);
        initProgramHandle();
        createTexture();
    }

    public void setFrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Looks up uniforms after the program is linked. */
    public void initProgramHandle() {
    }

    /** Looks up uniforms and uploads the filter's own images after the program is linked. */
    public void createTexture() {
    }

    /** Per-frame work before the program is used, such as uploading this frame's image. */
    protected void checkSetUp() {
    }

    /** Per-frame uniforms, with the program in use. */
    public void onDrawFrameBegin() {
    }

    /** Per-frame uniforms, with the program in use. */
    public void onDraw() {
    }

    /** Per-frame uniforms, once the standard inputs are bound. */
    protected void onDraw(Map<String, Integer> handleMap) {
    }

    /** After the draw call of each frame. */
    protected void onFinish() {
    }

    /**
     * Draws the frame in texName with this filter into the framebuffer that is bound. A null
     * mvpMatrix means identity.
     */
    public void draw(int texName, float[] mvpMatrix) {
        checkSetUp();
        GLES30.glUseProgram(mProgramHandle);
        onDrawFrameBegin();
        onDraw();
        int position = getHandle("aPosition");
        int coord = getHandle("aTextureCoord");
        quadBuffer.position(0);
        GLES30.glVertexAttribPointer(position, 3, GLES30.GL_FLOAT, false, 20, quadBuffer);
        GLES30.glEnableVertexAttribArray(position);
        quadBuffer.position(3);
        GLES30.glVertexAttribPointer(coord, 2, GLES30.GL_FLOAT, false, 20, quadBuffer);
        GLES30.glEnableVertexAttribArray(coord);
        GLES30.glUniformMatrix4fv(getHandle("uMVPMatrix"), 1, false, mvpMatrix != null ? mvpMatrix : IDENTITY, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(getTextureType(), texName);
        GLES30.glUniform1i(getHandle("inputTexture"), 0);
        onDraw(handleMap);
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(position);
        GLES30.glDisableVertexAttribArray(coord);
        GLES30.glBindTexture(getTextureType(), 0);
        onFinish();
    }

    public void release() {
        if (mProgramHandle != 0) {
            GLES30.glDeleteProgram(mProgramHandle);
        }
        if (vertexShader != 0) {
            GLES30.glDeleteShader(vertexShader);
        }
        if (fragmentShader != 0) {
            GLES30.glDeleteShader(fragmentShader);
        }
        mProgramHandle = 0;
        vertexShader = 0;
        fragmentShader = 0;
        handleMap.clear();
    }

    /** Location of an attribute or uniform of this program, looked up once. */
    protected final int getHandle(String name) {
        Integer value = handleMap.get(name);
        if (value != null) {
            return value;
        }
        int location = GLES30.glGetAttribLocation(mProgramHandle, name);
        if (location == -1) {
            location = GLES30.glGetUniformLocation(mProgramHandle, name);
        }
        handleMap.put(name, location);
        return location;
    }

    private int loadShader(String source, int type) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES30.glGetShaderInfoLog(shader);
            Log.e(TAG, getClass().getSimpleName() + ": shader compile failed: " + log);
            GLES30.glDeleteShader(shader);
            throw new RuntimeException(getClass().getSimpleName() + ": shader compile failed: " + log);
        }
        return shader;
    }
}
