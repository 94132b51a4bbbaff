package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * A photo of a local album: its name, file path and media-store uri path.
 */
public class AlbumMediaBean implements Serializable {
    private String name;
    private String path;
    private String uri;

    public AlbumMediaBean(String name, String path, String uri) {
        this.name = name;
        this.path = path;
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }
}
