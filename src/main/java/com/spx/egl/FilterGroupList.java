package com.spx.egl;

import com.daasuu.epf.filter.GlFilter;

import java.util.LinkedList;

/**
 * The timeline a player or an export draws: entries in the order added, and last a plain
 * GlFilter over 0 to 600000 ms that draws the frame where no entry does. Code that copies the
 * timeline stops before that last entry.
 */
public class FilterGroupList {
    private final LinkedList<FilterEntry> entries = new LinkedList<>();

    public FilterGroupList() {
        entries.add(new FilterEntry(0, 600000, new GlFilter()));
    }

    /** Adds an entry before the closing plain one. */
    public void add(FilterEntry entry) {
        entries.add(entries.size() - 1, entry);
    }

    public LinkedList<FilterEntry> getEntries() {
        return entries;
    }
}
