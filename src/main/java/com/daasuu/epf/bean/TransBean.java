package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * A transition as the GL pipeline draws it: its window (ms), the GLSL that defines
 * vec4 transition(vec2 uv) from progress, getFromColor and getToColor, and the still image
 * (tempPath) it blends to.
 */
public class TransBean implements Serializable {
    private long startTime;
    private long endTime;
    private long duration;
    private String type;
    private String transition;
    private String tempPath;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }
}
