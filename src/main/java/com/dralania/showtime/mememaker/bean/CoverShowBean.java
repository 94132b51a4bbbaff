/*
 * Serializable discover toggle paired with the region list it applies to.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverShowBean implements Serializable {

    /**
     * discover_switch defaults to false, and feedRegions stays null until set.
     */
    private boolean discover_switch;
    private ArrayList<AdsCountry> feedRegions;

    public ArrayList<AdsCountry> getFeedRegions() {
        return feedRegions;
    }

    public boolean isDiscover_switch() {
        return discover_switch;
    }

    public void setDiscover_switch(boolean discover_switch) {
        this.discover_switch = discover_switch;
    }

    public void setFeedRegions(ArrayList<AdsCountry> feedRegions) {
        this.feedRegions = feedRegions;
    }
}
