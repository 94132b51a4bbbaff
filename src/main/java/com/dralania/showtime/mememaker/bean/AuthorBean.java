/*
 * Holds an author's uid, nickname and portrait as read-only fields; nothing in the class sets
 * them, so unfilled ones stay null.
 */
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

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }
}
