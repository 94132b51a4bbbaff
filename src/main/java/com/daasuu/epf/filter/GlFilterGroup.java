/*
 * Chains filters so each one sees the output of the one before. setup builds every child, and
 * setFrameSize makes two offscreen textures with framebuffers at the output size and passes the
 * size on. draw then runs the children whose window holds the frame time, alternating between the
 * offscreen targets and sending the last one to the caller's framebuffer. The group builds no
 * program of its own, and setup and setFrameSize must both run on the GL thread before draw.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.opengl.GLES30;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters drawn one after another: each active filter (its window contains the frame time) draws
 * the previous one's output from an offscreen texture, and the last active one draws into the
 * framebuffer that was bound.
 */
public class GlFilterGroup extends GlFilter {
    /**
     * A list passed as an ArrayList is shared with the caller. The varargs form copies into an
     * ArrayList so addFilters can grow it.
     */
    private final List<GlFilter> filters;
    private final int[] framebuffers = new int[2];
    private final int[] textures = new int[2];

    public GlFilterGroup(Context context, GlFilter... filters) {
        this(context, new ArrayList<>(Arrays.asList(filters)));
    }

    public GlFilterGroup(Context context, ArrayList<GlFilter> filters) {
        super();
        this.filters = filters;
    }

    /**
     * A filter added after setup or setFrameSize misses them until those run again.
     */
    public void addFilters(GlFilter filter) {
        filters.add(filter);
    }

    public List<GlFilter> getFilters() {
        return filters;
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.FILTER_GROUP_SAMPLE;
    }

    @Override
    public void setup() {
        for (GlFilter filter : filters) {
            filter.setup();
        }
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        // The targets are rebuilt on every size change, so the offscreen images always match the
        // output size.
        deleteFramebuffers();
        GLES30.glGenFramebuffers(2, framebuffers, 0);
        GLES30.glGenTextures(2, textures, 0);
        for (int i = 0; i < 2; i++) {
            GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[i]);
            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, width, height, 0,
                    GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffers[i]);
            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                    GLES30.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        for (GlFilter filter : filters) {
            filter.setFrameSize(width, height);
        }
    }

    @Override
    public void draw(int texName, float[] mvpMatrix) {
        List<GlFilter> active = new ArrayList<>();
        for (GlFilter filter : filters) {
            if (filter.isActive()) {
                active.add(filter);
            }
        }
        // The caller's bound framebuffer is read so the last active filter can draw there.
        int[] target = new int[1];
        GLES30.glGetIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = texName;
        // Filter i writes offscreen target i % 2 and reads the other one, so no texture is read
        // and written at once. With three active filters, texName goes to 0, texture 0 goes to 1,
        // and texture 1 goes to the caller. With no active filter nothing is drawn.
        for (int i = 0; i < active.size(); i++) {
            if (i == active.size() - 1) {
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, target[0]);
                active.get(i).draw(input, mvpMatrix);
            } else {
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffers[i % 2]);
                GLES30.glViewport(0, 0, width, height);
                GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);
                // Intermediate passes use the identity matrix; only the last pass applies
                // mvpMatrix.
                active.get(i).draw(input, null);
                input = textures[i % 2];
            }
        }
    }

    @Override
    public void release() {
        for (GlFilter filter : filters) {
            filter.release();
        }
        deleteFramebuffers();
        super.release();
    }

    /**
     * Zero ids mean nothing is allocated, so a second call does nothing.
     */
    private void deleteFramebuffers() {
        if (framebuffers[0] != 0) {
            GLES30.glDeleteFramebuffers(2, framebuffers, 0);
            GLES30.glDeleteTextures(2, textures, 0);
            Arrays.fill(framebuffers, 0);
            Arrays.fill(textures, 0);
        }
    }
}
