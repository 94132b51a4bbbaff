/*
 * A read-only holder: no code here assigns code or records, so both stay 0 and null unless filled
 * from outside the class.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Page of templates. Reply: {"code":0,"records":[...]}.
 */
public class TempOutParam implements Serializable {
    private int code;
    private ArrayList<TemplateBean> records;

    public int getCode() {
        return code;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<TemplateBean> getRecords() {
        return records;
    }
}
