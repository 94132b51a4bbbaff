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

    public void setId(int id) {
        this.id = id;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
