/*
 * Holds one transition: a name, a position, a source id, an EffectSource from the epf library, and
 * timing as start, end and duration. The three times are set independently, with nothing here
 * tying end minus start to duration, so callers must keep them consistent. Unlike VideoBean and
 * RepicDataBean, it is not Serializable.
 */
package com.dralania.showtime.mememaker.bean;

import com.daasuu.epf.bean.EffectSource;

public class TransBean {
    private long duration;
    private long endTime;
    private String name;
    private int position;
    private EffectSource source;
    private int sourceId;
    private long startTime;

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public EffectSource getSource() {
        return source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
