/*
 * Holds a page of ShuffleBean banner records along with the reply's code; nothing here sets them,
 * so an absent list stays null.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Page of banners. Reply: {"code":0,"records":[...]}.
 */
public class BannerParam implements Serializable {
    private int code;
    private ArrayList<ShuffleBean> records;

    public int getCode() {
        return code;
    }

    public ArrayList<ShuffleBean> getRecords() {
        return records;
    }
}
