package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * Author of a template or post.
 */
public class AuthorBean implements Serializable {
    private String uid;
    private String nickname;
    private String portrait;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
