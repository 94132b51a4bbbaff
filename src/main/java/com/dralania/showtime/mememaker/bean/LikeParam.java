package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Page of liked templates. Reply: {"code":0,"records":[...]}.
 */
public class LikeParam implements Serializable {
    private int code;
    private ArrayList<LikeBean> records;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ArrayList<LikeBean> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<LikeBean> records) {
        this.records = records;
    }
}
