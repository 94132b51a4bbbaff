/*
 * Pairs a group name with its list of Labels entries; both are read-only and stay null until
 * filled.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of labels.
 */
public class LabelsBean implements Serializable {
    private String name;
    private ArrayList<Labels> labels;

    public String getName() {
        return name;
    }

    public ArrayList<Labels> getLabels() {
        return labels;
    }
}
