/*
 * Plain record that pairs an int id with template-related data: a label, a long time, a String
 * template id and a status flag. Every setter stores its argument unchanged, and id and tempId
 * have different types, so they are not interchangeable.
 */
package com.dralania.showtime.mememaker.bean;

public class UnreadBean {
    private int id;
    private String tempLabel;
    private long tempTime;
    private String tempId;
    private boolean tempStatus;

    public int getId() {
        return id;
    }

    public String getTempId() {
        return tempId;
    }

    public String getTempLabel() {
        return tempLabel;
    }

    public long getTempTime() {
        return tempTime;
    }

    public boolean isTempStatus() {
        return tempStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setTempLabel(String tempLabel) {
        this.tempLabel = tempLabel;
    }

    public void setTempStatus(boolean tempStatus) {
        this.tempStatus = tempStatus;
    }

    public void setTempTime(long tempTime) {
        this.tempTime = tempTime;
    }
}
