package com.spx.egl;

import com.daasuu.epf.filter.GlFilter;

/**
 * A filter (usually a GlFilterGroup) on the timeline, drawn while the frame time (ms) lies in
 * [startTime, endTime].
 */
public class FilterEntry {
    public long startTime;
    public long endTime;
    public GlFilter filter;

    public FilterEntry(long startTime, long endTime, GlFilter filter) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.filter = filter;
    }

    /** The filter's class, for logs. */
    public Class<? extends GlFilter> getLabel() {
        return filter.getClass();
    }
}
