/*
 * Response envelope that pairs a status code, message and time with one AdsBeanOld payload.
 */
package com.dralania.showtime.mememaker.bean;

public class AdsParam {

    private int code;
    /**
     * data stays null until setData is called, so getData can return null even when code and msg
     * are set.
     */
    private AdsBeanOld data;
    private String msg;
    private long time;

    public int getCode() {
        return code;
    }

    public AdsBeanOld getData() {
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

    public void setData(AdsBeanOld data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
