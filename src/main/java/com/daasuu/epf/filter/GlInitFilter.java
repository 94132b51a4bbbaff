package com.daasuu.epf.filter;

/**
 * Draws the frame unchanged. Groups start and end with one, so the group always has a filter
 * that is active whatever the time.
 */
public class GlInitFilter extends GlFilter {

    @Override
    public FilterType getFilterType() {
        return FilterType.Init;
    }
}
