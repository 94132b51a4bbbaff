/*
 * Serializable ad-placement configuration. It holds one overall switch and three format switches
 * (feed, video, native), the slot position and interval for feed and native ads, a region list for
 * each format, and a config URL. Each accessor reads or writes a single field with no checks, so
 * any combination of values the caller sets is kept as given.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsBean implements Serializable {

    private int id;
    private String species;
    /**
     * All four switches start false, so an instance whose switches are never set reports every ad
     * format as off.
     */
    private boolean mainSwitch = false;
    private boolean feedSwitch = false;
    private boolean useVideoSwitch = false;
    private boolean nativeSwitch = false;
    /**
     * The slot positions and intervals here and in the native pair below are plain ints with no
     * range check; they read 0 until set.
     */
    private int firstAdSeat;
    private int adSeatInterval;
    /**
     * The three region lists stay null until their setters run, so callers must check for null
     * before iterating.
     */
    private ArrayList<AdsCountry> feedRegions;
    private ArrayList<AdsCountry> useVideoRegions;
    private ArrayList<AdsCountry> nativeRegions;
    private int firstNativeAdSeat;
    private int nativeAdInterval;
    private String configUrl;

    public int getAdSeatInterval() {
        return adSeatInterval;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through the result change this bean;
     * the other list getters behave the same way.
     */
    public ArrayList<AdsCountry> getFeedRegions() {
        return feedRegions;
    }

    public int getFirstAdSeat() {
        return firstAdSeat;
    }

    public int getFirstNativeAdSeat() {
        return firstNativeAdSeat;
    }

    public int getId() {
        return id;
    }

    public int getNativeAdInterval() {
        return nativeAdInterval;
    }

    public ArrayList<AdsCountry> getNativeRegions() {
        return nativeRegions;
    }

    public String getSpecies() {
        return species;
    }

    public ArrayList<AdsCountry> getUseVideoRegions() {
        return useVideoRegions;
    }

    public boolean isFeedSwitch() {
        return feedSwitch;
    }

    public boolean isMainSwitch() {
        return mainSwitch;
    }

    public boolean isNativeSwitch() {
        return nativeSwitch;
    }

    public boolean isUseVideoSwitch() {
        return useVideoSwitch;
    }

    public void setAdSeatInterval(int adSeatInterval) {
        this.adSeatInterval = adSeatInterval;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public void setFeedRegions(ArrayList<AdsCountry> feedRegions) {
        this.feedRegions = feedRegions;
    }

    public void setFeedSwitch(boolean feedSwitch) {
        this.feedSwitch = feedSwitch;
    }

    public void setFirstAdSeat(int firstAdSeat) {
        this.firstAdSeat = firstAdSeat;
    }

    public void setFirstNativeAdSeat(int firstNativeAdSeat) {
        this.firstNativeAdSeat = firstNativeAdSeat;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMainSwitch(boolean mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public void setNativeAdInterval(int nativeAdInterval) {
        this.nativeAdInterval = nativeAdInterval;
    }

    public void setNativeRegions(ArrayList<AdsCountry> nativeRegions) {
        this.nativeRegions = nativeRegions;
    }

    public void setNativeSwitch(boolean nativeSwitch) {
        this.nativeSwitch = nativeSwitch;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public void setUseVideoRegions(ArrayList<AdsCountry> useVideoRegions) {
        this.useVideoRegions = useVideoRegions;
    }

    public void setUseVideoSwitch(boolean useVideoSwitch) {
        this.useVideoSwitch = useVideoSwitch;
    }
}
