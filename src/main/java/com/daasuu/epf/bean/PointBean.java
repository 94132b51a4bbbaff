package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * Where an overlay sits in the 720x1280 frame, in the form the shaders use: the scales that map
 * frame coordinates into the overlay (wideTimes, longTimes) and the overlay's left/top offsets as
 * fractions (widePoint, longPoint). The shader computes (coord - offset) * scale.
 */
public class PointBean implements Serializable {
    private final float wideTimes;
    private final float longTimes;
    private final float widePoint;
    private final float longPoint;

    public PointBean(float wideTimes, float longTimes, float widePoint, float longPoint) {
        this.wideTimes = wideTimes;
        this.longTimes = longTimes;
        this.widePoint = widePoint;
        this.longPoint = longPoint;
    }

    public float getWideTimes() {
        return wideTimes;
    }

    public float getLongTimes() {
        return longTimes;
    }

    public float getWidePoint() {
        return widePoint;
    }

    public float getLongPoint() {
        return longPoint;
    }
}
