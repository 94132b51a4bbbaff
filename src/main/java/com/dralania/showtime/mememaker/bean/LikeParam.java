/*
 * Holds a page of LikeBean records along with the reply's code; the list stays null when not
 * filled.
 */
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

    public ArrayList<LikeBean> getRecords() {
        return records;
    }
}
