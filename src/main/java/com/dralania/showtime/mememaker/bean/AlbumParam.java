/*
 * Holds a page of AlbumBean records along with the reply's code; nothing here sets them, so an
 * absent list stays null.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Page of server album windows. Reply: {"code":0,"records":[...]}.
 */
public class AlbumParam implements Serializable {
    private int code;
    private ArrayList<AlbumBean> records;

    public int getCode() {
        return code;
    }

    public ArrayList<AlbumBean> getRecords() {
        return records;
    }
}
