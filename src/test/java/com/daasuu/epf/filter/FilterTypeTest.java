/*
 * Checks FilterType.createGlFilter against two rules: effects saved under their own
 * getFilterType() names and windows rebuild into the same classes with the same times, and a
 * preview build gives a fixed order of filters. Both cases cast the result to GlFilterGroup and
 * read its list.
 */
package com.daasuu.epf.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.GlFilterConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterTypeTest {

    /**
     * The editors save each effect as (its type's name, its window) and the export rebuilds it with
     * createGlFilter, so every effect must name its own type.
     */
    @Test
    public void savedEffectsAreRebuiltAsTheSameEffectsForExport() {
        Context context = RuntimeEnvironment.getApplication();
        // Each effect gets a distinct window (100–900, 200–800, 300–700, 400–600), so a rebuilt
        // filter paired with the wrong window fails the time checks.
        List<GlFilter> preview = Arrays.asList(
                new GlShockFilter(context, new FilterTypeBean("SHOCK", 100, 900)),
                new GlWaterColorFilter(context, new FilterTypeBean("WATERCOLOR", 200, 800)),
                new GlRoundMosaicFilter(context, new FilterTypeBean("ROUNGMOSAIC", 300, 700)),
                new GlSepiaFilter(new FilterTypeBean("SPX_SEPIA", 400, 600)));
        ArrayList<FilterTypeBean> saved = new ArrayList<>();
        for (GlFilter filter : preview) {
            // The saved name comes from the filter itself, not from the string passed in, so a
            // filter reporting another type rebuilds as another class.
            saved.add(new FilterTypeBean(String.valueOf(filter.getFilterType()), filter.startTime, filter.endTime));
        }

        // The final false is the non-preview build; the size check shows it adds nothing beyond
        // the four saved effects.
        GlFilter exported = FilterType.createGlFilter(new GlFilterConfig(saved, 0, 1000), context, false);

        // The cast throws ClassCastException if createGlFilter returns a single filter rather than
        // a group.
        List<GlFilter> rebuilt = ((GlFilterGroup) exported).getFilters();
        assertEquals(preview.size(), rebuilt.size());
        for (int i = 0; i < preview.size(); i++) {
            assertEquals(preview.get(i).getClass(), rebuilt.get(i).getClass());
            assertEquals(preview.get(i).startTime, rebuilt.get(i).startTime);
            assertEquals(preview.get(i).endTime, rebuilt.get(i).endTime);
        }
    }

    /** In preview the watermark comes last, over every effect. */
    @Test
    public void previewPutsTheWatermarkLast() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<FilterTypeBean> saved = new ArrayList<>(Arrays.asList(
                new FilterTypeBean("GRAYSOBLE", 0, 1000), new FilterTypeBean("VIDEO", 0, 1000)));

        // With true, the two saved entries must yield three filters: grayscale, Sobel threshold,
        // then the logo filter last.
        List<GlFilter> filters = ((GlFilterGroup) FilterType.createGlFilter(new GlFilterConfig(saved, 0, 1000), context, true)).getFilters();

        assertEquals(3, filters.size());
        assertTrue(filters.get(0) instanceof GlGrayscaleFilter);
        assertTrue(filters.get(1) instanceof GlSobelThresholdFilter);
        assertTrue(filters.get(2) instanceof GlLogoFilter);
    }
}
