/*
 * Serializable response envelope with a status code, message, time and a list of LabelsBean items.
 * Its element type is LabelsBean, not Labels.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LabelsParam implements Serializable {

    private int code;
    private String msg;
    private long time;
    /**
     * data stays null until setData runs, and getData returns the stored list itself.
     */
    private ArrayList<LabelsBean> data;

    public int getCode() {
        return code;
    }

    public ArrayList<LabelsBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(ArrayList<LabelsBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }


}
