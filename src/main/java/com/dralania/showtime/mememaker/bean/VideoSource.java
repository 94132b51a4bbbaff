package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * The template file behind a clip slot, relative to the template folder.
 */
public class VideoSource implements Serializable {
    private String filePath;

    public String getFilePath() {
        return filePath;
    }
}
