/*
 * Device media item, either an image or a video. It has a content Uri, a path, a size, a duration
 * and a type code. Four constructors fill different subsets of fields and leave the rest at
 * default values. getDraftType derives its answer from id alone.
 */
package com.dralania.showtime.mememaker.bean;

import android.net.Uri;

public class MediaBean{

    private long id;
    private String name;
    private String path;
    private String filesPath;
    private Uri contentUri;
    private long size;
    private long duration;
    private long addDate;
    private int type;
    /**
     * The type field is not checked against these two constants, so setType can store any int.
     */
    public static final int imageType = 0;
    public static final int videoType = 1;

    /**
     * This constructor leaves id at 0, so getDraftType returns false. Duration also stays 0.
     */
    public MediaBean(String name, String path, Uri contentUri, long size, int type) {
        this.name = name;
        this.path = path;
        this.contentUri = contentUri;
        this.size = size;
        this.type = type;
    }

    /**
     * The only constructor that sets id, size and duration together.
     */
    public MediaBean(long id, String name, String path, Uri contentUri, long size, long duration, int type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.contentUri = contentUri;
        this.size = size;
        this.duration = duration;
        this.type = type;
    }

    /**
     * This constructor leaves size at 0, so getSize reads 0 even when the file is not empty.
     */
    public MediaBean(long id, String name, String path, Uri contentUri, long duration, int type) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.contentUri = contentUri;
        this.duration = duration;
        this.type = type;
    }

    /**
     * This constructor leaves name null, id at 0 and type at 0. Type 0 equals imageType, so such
     * an item reads as an image.
     */
    public MediaBean(String path, Uri contentUri) {
        this.path = path;
        this.contentUri = contentUri;
    }


    public long getAddDate() {
        return addDate;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    /**
     * The result is true only for a positive id. For example, id 5 gives true, while id 0 (the
     * default) or -1 gives false.
     */
    public boolean getDraftType() {
        return id > 0;
    }

    public long getDuration() {
        return duration;
    }

    public String getFilesPath() {
        return filesPath;
    }

    /**
     * These static getters, here and at getVideoType, return the constants without touching any
     * instance.
     */
    public static int getImageType() {
        return imageType;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public static int getVideoType() {
        return videoType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }
}
