/*
 * Mirrors the label index reply in two levels: the outer code and data, and inside data the list
 * of ListBean labels. Both levels only have getters, so unfilled fields stay null.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The static label index: {"code":0,"data":{"labels":[ListBean]}}.
 */
public class FastListBean implements Serializable {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private ArrayList<ListBean> labels;

        public ArrayList<ListBean> getLabels() {
            return labels;
        }
    }
}
