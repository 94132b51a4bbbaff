/*
 * Serializable record for one replaceable slot: a layer order, a type, the VideoBean it points to,
 * the chosen seat, a start/end range given as strings, and an int multiplier. The fields are
 * public, so callers can use them directly or through the getters and setters, which add no
 * checks.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class RepicDataBean implements Serializable {
    //控件层次
    public String zIndex;
    //类型
    public String type;
    //视频流
    public VideoBean videoBean;
    //选中替换位置
    public String seat;
    //遍历视频流，开始位置
    public String startAt;
    //遍历视频流，结束位置
    public String endAt;
    //倍数
    public int num = 1;

    public String getEndAt() {
        return endAt;
    }

    public int getNum() {
        return num;
    }

    public String getSeat() {
        return seat;
    }

    public String getStartAt() {
        return startAt;
    }

    public String getType() {
        return type;
    }

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public String getzIndex() {
        return zIndex;
    }

    public void setEndAt(String endAt) {
        this.endAt = endAt;
    }

    /**
     * Any int is accepted, including 0 or negatives. The field starts at 1, so an object that
     * never gets setNum keeps a multiplier of 1, not 0.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setStartAt(String startAt) {
        this.startAt = startAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoBean(VideoBean videoBean) {
        this.videoBean = videoBean;
    }

    public void setzIndex(String zIndex) {
        this.zIndex = zIndex;
    }
}
