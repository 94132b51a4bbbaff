/*
 * Serializable preview descriptor that holds a cover type code plus dynamic, image and video
 * strings.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class Preview implements Serializable {

    /**
     * coverType is a plain int that defaults to 0. This class defines no constants for it, and the
     * three strings stay null until set.
     */
    private int coverType;
    private String dynamic;
    private String image;
    private String video;

    public int getCoverType() {
        return coverType;
    }

    public String getDynamic() {
        return dynamic;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
