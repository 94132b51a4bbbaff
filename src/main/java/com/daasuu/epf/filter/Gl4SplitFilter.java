/*
 * Pairs the default vertex shader with the 4-split fragment shader and reports SPX_4SPLIT; the
 * bean constructor also copies the effect's start and end times.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import com.daasuu.epf.ShaderSources;
import com.daasuu.epf.bean.FilterTypeBean;

public class Gl4SplitFilter extends GlFilter {

    public Gl4SplitFilter(Context context) {
        super(context, ShaderSources.DEFAULT_VERTEX_SHADER, ShaderSources.SPLIT4_FRAGMENT_SHADER);
    }

    @Override
    public FilterType getFilterType() {
        return FilterType.SPX_4SPLIT;
    }

    public Gl4SplitFilter(Context context, FilterTypeBean filterTypeBean) {
        this(context);
        this.startTime = filterTypeBean.getStart();
        this.endTime = filterTypeBean.getEnd();
    }
}
