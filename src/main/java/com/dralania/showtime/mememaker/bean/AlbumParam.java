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

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<AlbumBean> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<AlbumBean> records) {
        this.records = records;
    }
}
