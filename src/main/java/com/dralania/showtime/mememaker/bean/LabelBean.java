package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * A label of a template; hidden labels are not shown.
 */
public class LabelBean implements Serializable {
    private int id;
    private boolean hide;

    public int getId() {
        return id;
    }

    public boolean isHide() {
        return hide;
    }
}
