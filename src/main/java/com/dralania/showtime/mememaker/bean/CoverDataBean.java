/*
 * Serializable feed item. It holds an id, an author, a title, a source, two video URLs, a cover, a
 * description, an AttrBean, share and love counters, a love status, a resolution bean and an ad
 * flag. Only the title and description getters adjust values on the way out; every other getter
 * returns its field as stored.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class CoverDataBean implements Serializable {

    private int id;
    private AuthorBean author;
    private String title;
    private String source;
    private String video;
    private String video540;
    private String cover;
    private String described;
    private AttrBean attr;
    /**
     * The counters and love status start at 0, and their setters accept any int, including
     * negative values.
     */
    private int shareNum = 0;
    private int loveNum = 0;
    private int loveStatus = 0;
    private VreBean vresolution;
    /**
     * isAds defaults to false. Its accessors are isAds and setAds, so the name used by bean
     * tooling is ads, not isAds.
     */
    private boolean isAds = false;

    public AttrBean getAttr() {
        return attr;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returns an empty string when the description is unset or was set to null, so callers can use
     * it without a null check. The field itself still holds null.
     */
    public String getDescribed() {
        return described != null ? described : "";
    }

    public int getId() {
        return id;
    }

    public int getLoveNum() {
        return loveNum;
    }

    public int getLoveStatus() {
        return loveStatus;
    }

    public int getShareNum() {
        return shareNum;
    }

    public String getSource() {
        return source;
    }

    /**
     * Applies the same null-to-empty rule as getDescribed, while the other string getters here,
     * such as getCover and getVideo, can still return null.
     */
    public String getTitle() {
        return title != null ? title : "";
    }

    public String getVideo() {
        return video;
    }

    public String getVideo540() {
        return video540;
    }

    public VreBean getVresolution() {
        return vresolution;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }

    public void setAttr(AttrBean attr) {
        this.attr = attr;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescribed(String described) {
        this.described = described;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoveNum(int loveNum) {
        this.loveNum = loveNum;
    }

    public void setLoveStatus(int loveStatus) {
        this.loveStatus = loveStatus;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideo540(String video540) {
        this.video540 = video540;
    }

    public void setVresolution(VreBean vresolution) {
        this.vresolution = vresolution;
    }
}
