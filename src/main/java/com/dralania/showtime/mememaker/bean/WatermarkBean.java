/*
 * Holds one watermark layer: a type, position text, a z-order, opacity, timing as start, end and
 * duration, an int effect, and an EffectSource from the epf library. The fields are private with
 * plain accessors. Unlike RepicDataBean, which keeps zIndex as a String, this class keeps it as an
 * int. It is not Serializable.
 */
package com.dralania.showtime.mememaker.bean;

import com.daasuu.epf.bean.EffectSource;

public class WatermarkBean {
    private String type;
    private String position;
    private int zIndex;
    private long duration;
    /**
     * Opacity is a bare int with no range enforced, so the scale is whatever callers store.
     */
    private int opacity;
    private long start;
    private long end;
    /**
     * effect is an int here, while VideoBean keeps effect as a long. Moving a value from VideoBean
     * to here needs a cast, which can lose the high bits.
     */
    private int effect;
    private EffectSource source;


    public long getDuration() {
        return duration;
    }

    public int getEffect() {
        return effect;
    }

    public long getEnd() {
        return end;
    }

    public int getOpacity() {
        return opacity;
    }

    public String getPosition() {
        return position;
    }

    public EffectSource getSource() {
        return source;
    }

    public long getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public int getzIndex() {
        return zIndex;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
