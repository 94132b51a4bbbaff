package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * The file an effect, transition, audio track or watermark comes from, as the template's JSON
 * names it: the file name and its path relative to the template folder.
 */
public class EffectSource implements Serializable {
    private String filename;
    private String filepath;

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }
}
