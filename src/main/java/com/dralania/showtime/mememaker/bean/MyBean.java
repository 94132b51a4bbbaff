package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * A post of the user.
 */
public class MyBean implements Serializable {
    private int id;
    private String cover;
    private String video;
    private String shortCode;
    private AuthorBean author;
    private TemplateBean formwork;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public TemplateBean getFormwork() {
        return formwork;
    }

    public void setFormwork(TemplateBean formwork) {
        this.formwork = formwork;
    }
}
