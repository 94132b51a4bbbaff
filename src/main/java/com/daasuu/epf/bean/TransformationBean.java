package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * An image whose four corners move from startPoint to endPoint between startTime and endTime (ms).
 * The points are "x0,y0;x1,y1;x2,y2;x3,y3" (top left, top right, bottom left, bottom right) in a
 * 720x1280 frame.
 */
public class TransformationBean implements Serializable {
    private String startPoint;
    private String endPoint;
    private long startTime;
    private long endTime;
    private String imagePath;

    public String getStartPoint() {
        return startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getImagePath() {
        return imagePath;
    }
}
