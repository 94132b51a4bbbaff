package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * A home banner: a web link, a template or a list (bannerType), with a JSON param text. Only
 * version 0 or lower is shown.
 */
public class ShuffleBean implements Serializable {
    private int id;
    private String name;
    private String uri;
    private String param;
    private int bannerType;
    private int version;
    /**
     * URL of the banner picture (BannerPagerAdapter shows it).
     */
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }
}
