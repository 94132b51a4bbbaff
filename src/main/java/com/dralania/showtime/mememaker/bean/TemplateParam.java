/*
 * Pairs an int code with one TemplateBean in package-private fields. Because the class is
 * Serializable, data must also serialize for the whole object to serialize.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class TemplateParam implements Serializable {
    int code;
    TemplateBean data;

    public int getCode() {
        return code;
    }

    public TemplateBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TemplateBean data) {
        this.data = data;
    }
}
