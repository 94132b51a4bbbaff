/*
 * Serializable album rule. It combines a type string, a query time window, a lower and upper photo
 * bound, a push title and content with its own push window, and a list of TemplateBean formworks.
 * Fields are set and read one by one with no cross-field checks.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumBean implements Serializable {

    /**
     * These constants name the type values this class defines, but setType accepts any string, so
     * nothing keeps type limited to one of them.
     */
    public final static String LAST_YEAR_TODAY = "LAST_YEAR_TODAY";
    public final static String CONDITIONALLY = "CONDITIONALLY";

    private int id;
    private String type;
    /**
     * The query bounds are longs that default to 0, and nothing checks that start is at most end
     * or that the lower photo bound is at most the upper one.
     */
    private long queryStartAt;
    private long queryEndAt;
    private long queryPhotoLower;
    private long queryPhotoUpper;
    private String pushContent;
    private String pushTitle;
    /**
     * The push window has the same lack of ordering checks as the query window.
     */
    private long pushStartAt;
    private long pushEndAt;
    /**
     * formworks is null until set, and getFormworks returns the stored list itself.
     */
    private ArrayList<TemplateBean> formworks;

    public ArrayList<TemplateBean> getFormworks() {
        return formworks;
    }

    public int getId() {
        return id;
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

    public String getPushTitle() {
        return pushTitle;
    }

    public long getQueryEndAt() {
        return queryEndAt;
    }

    public long getQueryPhotoLower() {
        return queryPhotoLower;
    }

    public long getQueryPhotoUpper() {
        return queryPhotoUpper;
    }

    public long getQueryStartAt() {
        return queryStartAt;
    }

    public String getType() {
        return type;
    }

    public void setFormworks(ArrayList<TemplateBean> formworks) {
        this.formworks = formworks;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public void setQueryEndAt(long queryEndAt) {
        this.queryEndAt = queryEndAt;
    }

    public void setQueryPhotoLower(long queryPhotoLower) {
        this.queryPhotoLower = queryPhotoLower;
    }

    public void setQueryPhotoUpper(long queryPhotoUpper) {
        this.queryPhotoUpper = queryPhotoUpper;
    }

    public void setQueryStartAt(long queryStartAt) {
        this.queryStartAt = queryStartAt;
    }

    public void setType(String type) {
        this.type = type;
    }
}
