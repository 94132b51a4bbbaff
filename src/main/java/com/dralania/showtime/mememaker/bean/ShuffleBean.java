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

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public String getParam() {
        return param;
    }

    public int getBannerType() {
        return bannerType;
    }

    public int getVersion() {
        return version;
    }

    public String getImage() {
        return image;
    }
}
