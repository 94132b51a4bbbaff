/*
 * Smaller, non-serializable ad configuration with only the main, feed and video switches plus the
 * first slot and interval. Unlike AdsBean, its boolean accessors use a get prefix. It is the
 * payload type that AdsParam carries.
 */
package com.dralania.showtime.mememaker.bean;

public class AdsBeanOld {

    private int id;
    /**
     * The three switches default to false, so an instance whose switches are never set has all of
     * them off.
     */
    private boolean mainSwitch = false;
    private boolean feedSwitch = false;
    private boolean useVideoSwitch = false;
    private int firstAdSeat;
    /**
     * Position and interval default to 0 and are stored without any range check.
     */
    private int adSeatInterval;

    public int getAdSeatInterval() {
        return adSeatInterval;
    }

    public boolean getFeedSwitch() {
        return feedSwitch;
    }

    public int getFirstAdSeat() {
        return firstAdSeat;
    }

    public int getId() {
        return id;
    }

    public boolean getMainSwitch() {
        return mainSwitch;
    }

    public boolean getUseVideoSwitch() {
        return useVideoSwitch;
    }

    public void setAdSeatInterval(int adSeatInterval) {
        this.adSeatInterval = adSeatInterval;
    }

    public void setFeedSwitch(boolean feedSwitch) {
        this.feedSwitch = feedSwitch;
    }

    public void setFirstAdSeat(int firstAdSeat) {
        this.firstAdSeat = firstAdSeat;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMainSwitch(boolean mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public void setUseVideoSwitch(boolean useVideoSwitch) {
        this.useVideoSwitch = useVideoSwitch;
    }
}
