/*
 * A Robolectric shadow of GLES20 that keeps all its state in statics: generated texture names, the
 * active unit, per-unit bindings, a snapshot per draw and a log of deletions. Shader and program
 * calls report success so filter setup completes without a GL context. Nothing here resets the
 * state, so tests clear deleted themselves and read nextName relative to its current value.
 */
package com.daasuu.epf.filter;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test GL: hands out texture names and records which textures a draw used and which were deleted. */
@Implements(GLES20.class)
public class RecordingGles {
    /**
     * Starts at 1 and only grows, so 0 is never generated and no name is handed out twice.
     */
    static int nextName = 1;
    static int activeUnit = GLES20.GL_TEXTURE0;
    static final Map<Integer, Integer> bound = new HashMap<>();
    static Map<Integer, Integer> drawnWith = new HashMap<>();
    static final List<Integer> deleted = new ArrayList<>();

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            textures[offset + i] = nextName++;
        }
    }

    @Implementation
    protected static void glActiveTexture(int texture) {
        activeUnit = texture;
    }

    @Implementation
    protected static void glBindTexture(int target, int texture) {
        // The target is ignored: any bind on a unit replaces whatever that unit held.
        bound.put(activeUnit, texture);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        // A copy, so binds after the draw do not change it; each draw replaces the previous
        // snapshot.
        drawnWith = new HashMap<>(bound);
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            deleted.add(textures[offset + i]);
        }
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return 1;
    }

    @Implementation
    protected static int glCreateProgram() {
        return 1;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
        // Every query gets GL_TRUE whatever pname asks, so compile and link status checks pass.
        params[offset] = GLES20.GL_TRUE;
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        params[offset] = GLES20.GL_TRUE;
    }
}
