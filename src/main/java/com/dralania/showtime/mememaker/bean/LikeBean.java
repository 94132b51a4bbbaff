/*
 * Holds one liked-template record: its id, cover and video strings, short code, author and
 * formwork template. It is read-only, and MyBean reuses it unchanged.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * A liked template.
 */
public class LikeBean implements Serializable {
    private int id;
    private String cover;
    private String video;
    private String shortCode;
    private AuthorBean author;
    private TemplateBean formwork;

    public int getId() {
        return id;
    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
    }

    public String getShortCode() {
        return shortCode;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public TemplateBean getFormwork() {
        return formwork;
    }
}
