package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * Account reply: {"code":0,"data":{"uid":..,"token":..}}; data is again a RegisterBean.
 */
public class RegisterBean extends BaseBean<RegisterBean> implements Serializable {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
