package com.spx.egl;

import com.daasuu.epf.bean.GlFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * One export job: the source video, the file to write and the filter timeline to draw, as
 * GlFilterConfig entries.
 */
public class MergeTask {
    public final String inputPath;
    public final String outputPath;
    private final List<GlFilterConfig> filterConfigs = new ArrayList<>();

    public MergeTask(String inputPath, String outputPath) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
    }

    public List<GlFilterConfig> getFilterConfigs() {
        return filterConfigs;
    }
}
