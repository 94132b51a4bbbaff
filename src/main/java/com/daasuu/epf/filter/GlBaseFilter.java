package com.daasuu.epf.filter;

import android.content.Context;

import com.daasuu.epf.bean.FilterTypeBean;

/**
 * The base layer of an exported group: the frame unchanged, within the bean's window when one is
 * given, else all the time.
 */
public class GlBaseFilter extends GlFilter {

    public GlBaseFilter(Context context, FilterTypeBean filterTypeBean) {
        super();
        if (filterTypeBean != null) {
            startTime = filterTypeBean.getStart();
            endTime = filterTypeBean.getEnd();
        }
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.BASE;
    }
}
