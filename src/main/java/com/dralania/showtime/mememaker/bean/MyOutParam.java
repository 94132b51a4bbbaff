/*
 * Holds a page of MyBean records along with the reply's code; each record carries LikeBean's
 * fields through MyBean.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Page of the user's posts. Reply: {"code":0,"records":[...]}.
 */
public class MyOutParam implements Serializable {
    private int code;
    private ArrayList<MyBean> records;

    public int getCode() {
        return code;
    }

    public ArrayList<MyBean> getRecords() {
        return records;
    }
}
