/*
 * Serializable album entry. It carries a show time, an id-or-day value, a cover, a file path, a
 * list of AlbumMediaBean items, one TemplateBean, and the same push title, content and window
 * fields as AlbumBean plus a pushTime. Every accessor stores or returns its field unchanged.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumDataBean implements Serializable {
    private long showTime;
    /**
     * dayOrId is a single long with no flag beside it, so nothing in this class records how the
     * value should be read.
     */
    private long dayOrId;
    private String momentCover;
    private String type;
    private int scid;
    private String filePath;
    /**
     * photoPath holds AlbumMediaBean objects, not strings. It stays null until setPhotoPath runs,
     * and the getter returns the stored list itself.
     */
    private ArrayList<AlbumMediaBean> photoPath;
    private TemplateBean template;
    /**
     * pushTime is a separate field from the push window, and neither is derived from the other.
     */
    private long pushTime;
    private String pushContent;
    private String pushTitle;
    /**
     * These match AlbumBean's fields of the same names, but nothing in either class copies them
     * across. Both default to 0, and no ordering between them is checked.
     */
    private long pushStartAt;
    private long pushEndAt;

    public long getDayOrId() {
        return dayOrId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMomentCover() {
        return momentCover;
    }

    public ArrayList<AlbumMediaBean> getPhotoPath() {
        return photoPath;
    }

    public String getPushContent() {
        return pushContent;
    }

    public long getPushEndAt() {
        return pushEndAt;
    }

    public long getPushStartAt() {
        return pushStartAt;
    }

    public long getPushTime() {
        return pushTime;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public int getScid() {
        return scid;
    }

    public long getShowTime() {
        return showTime;
    }

    public TemplateBean getTemplate() {
        return template;
    }

    public String getType() {
        return type;
    }

    public void setDayOrId(long dayOrId) {
        this.dayOrId = dayOrId;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMomentCover(String momentCover) {
        this.momentCover = momentCover;
    }

    public void setPhotoPath(ArrayList<AlbumMediaBean> photoPath) {
        this.photoPath = photoPath;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushEndAt(long pushEndAt) {
        this.pushEndAt = pushEndAt;
    }

    public void setPushStartAt(long pushStartAt) {
        this.pushStartAt = pushStartAt;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setTemplate(TemplateBean template) {
        this.template = template;
    }

    public void setType(String type) {
        this.type = type;
    }
}
