/*
 * Pairs an int code with one UserDataBean, the same shape TemplateParam uses for templates, but
 * this class is not Serializable.
 */
package com.dralania.showtime.mememaker.bean;

public class UserDataParam {
    private int code;
    private UserDataBean data;

    public int getCode() {
        return code;
    }

    public UserDataBean getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(UserDataBean data) {
        this.data = data;
    }
}
