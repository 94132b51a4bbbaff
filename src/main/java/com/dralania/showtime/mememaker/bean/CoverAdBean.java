/*
 * Serializable cover-feed ad configuration: a switch held as text, a first ad position, an
 * interval, a region list and a list of IBU strings.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverAdBean implements Serializable {

    /**
     * Ad_switch is a String rather than a boolean, so callers must compare its text to decide
     * whether the switch is on.
     */
    private String Ad_switch;
    private int First_ad_position;
    private int Ad_interval;
    private ArrayList<AdsCountry> feedRegions;
    /**
     * Both lists stay null until set, and their getters return the stored list itself.
     */
    private ArrayList<String> IBU;

    public int getAd_interval() {
        return Ad_interval;
    }

    public String getAd_switch() {
        return Ad_switch;
    }

    public ArrayList<AdsCountry> getFeedRegions() {
        return feedRegions;
    }

    public int getFirst_ad_position() {
        return First_ad_position;
    }

    public ArrayList<String> getIBU() {
        return IBU;
    }

    /**
     * The lowercase parameter names differ from the capitalised field names, so the bare
     * assignments in these setters reach the fields without this.
     */
    public void setAd_interval(int ad_interval) {
        Ad_interval = ad_interval;
    }

    public void setAd_switch(String ad_switch) {
        Ad_switch = ad_switch;
    }

    public void setFeedRegions(ArrayList<AdsCountry> feedRegions) {
        this.feedRegions = feedRegions;
    }

    public void setFirst_ad_position(int first_ad_position) {
        First_ad_position = first_ad_position;
    }

    public void setIBU(ArrayList<String> IBU) {
        this.IBU = IBU;
    }
}
