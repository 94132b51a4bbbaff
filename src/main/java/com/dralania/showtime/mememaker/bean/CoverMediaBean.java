/*
 * Extends BaseBean with itself as the type argument and adds one list of CoverDataBean feed items.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CoverMediaBean extends BaseBean<CoverMediaBean> implements Serializable {
    /**
     * The list starts as an empty ArrayList, so getList is non-null unless setList is given null.
     */
    private ArrayList<CoverDataBean> list=new ArrayList<>();

    public ArrayList<CoverDataBean> getList() {
        return list;
    }

    public void setList(ArrayList<CoverDataBean> list) {
        this.list = list;
    }
}
