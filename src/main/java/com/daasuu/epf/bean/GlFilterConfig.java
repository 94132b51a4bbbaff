package com.daasuu.epf.bean;

import java.util.ArrayList;

/**
 * One entry of the export timeline: the filters of a group as FilterTypeBeans (type name, window
 * and payload), the entry's window (ms) and the images GlTransformationFilter moves.
 * FilterType.createGlFilter rebuilds the group from it.
 */
public class GlFilterConfig {
    public long startTimeMs;
    public long endTimeMs;
    private final ArrayList<FilterTypeBean> filterNames;
    private ArrayList<TransformationBean> transformationBeanArrayList;

    public GlFilterConfig(ArrayList<FilterTypeBean> filterNames, long startTimeMs, long endTimeMs) {
        this.filterNames = filterNames;
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    public ArrayList<FilterTypeBean> getFilterNames() {
        return filterNames;
    }

    public ArrayList<TransformationBean> getTransformationBeanArrayList() {
        return transformationBeanArrayList;
    }

    public void setTransformationBeanArrayList(ArrayList<TransformationBean> transformationBeanArrayList) {
        this.transformationBeanArrayList = transformationBeanArrayList;
    }
}
