/*
 * Describes one filter entry: the FilterType it names, its time span, an optional value, a level
 * used for ordering, and an attached payload object. Sorting a list of these puts higher levels
 * first.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class FilterTypeBean implements Serializable, Comparable<FilterTypeBean> {
    String optionalValue;
    /**
     * Must equal the name of a FilterType constant, since FilterType passes it to valueOf; any
     * other name throws IllegalArgumentException and null throws NullPointerException.
     */
    String sourceId;
    long start;
    /**
     * Payload read by FilterType.createGlFilter: cast to EffectBean for FRAME, TXET and IMAGE and
     * to TransBean for TRANSITION, so it must hold the matching type for those names.
     */
    Object object;
    long end;
    int level;

    public FilterTypeBean(String sourceId, long start, long end) {
        this.sourceId = sourceId;
        this.start = start;
        this.end = end;
    }

    public long getEnd() {
        return end;
    }

    public int getLevel() {
        return level;
    }

    public Object getObject() {
        return object;
    }

    public String getOptionalValue() {
        return optionalValue;
    }

    public String getSourceId() {
        return sourceId;
    }

    public long getStart() {
        return start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setOptionalValue(String optionalValue) {
        this.optionalValue = optionalValue;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * Orders by level descending: comparing a bean at level 1 with one at level 3 gives 3 - 1 = 2,
     * so the level 3 bean sorts first. Level stays 0 when setLevel is never called.
     */
    @Override
    public int compareTo(FilterTypeBean o) {
        return o.getLevel() - getLevel();
    }
}
