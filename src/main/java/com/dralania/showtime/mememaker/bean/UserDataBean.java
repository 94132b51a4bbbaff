/*
 * Holds a user's uid, token and nickname, three boolean flags for Facebook, Google and Apple
 * binding, and a list of owned formwork ids kept as strings. The boolean getters use a get prefix
 * rather than is.
 */
package com.dralania.showtime.mememaker.bean;

import java.util.ArrayList;

public class UserDataBean {
    private String uid;
    private boolean facebookBind;
    private boolean googleBind;
    private boolean appleBind;
    private String token;
    private String nickname;
    /**
     * Null until setOwnFormworks runs. The getter returns the stored list itself, so changes made
     * through it show up here.
     */
    private ArrayList<String> ownFormworks;

    public boolean getAppleBind() {
        return appleBind;
    }

    public boolean getFacebookBind() {
        return facebookBind;
    }

    public boolean getGoogleBind() {
        return googleBind;
    }

    public String getNickname() {
        return nickname;
    }

    public ArrayList<String> getOwnFormworks() {
        return ownFormworks;
    }

    /**
     * Returns the token exactly as stored. It is not copied, checked or masked.
     */
    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public void setAppleBind(boolean appleBind) {
        this.appleBind = appleBind;
    }

    public void setFacebookBind(boolean facebookBind) {
        this.facebookBind = facebookBind;
    }

    public void setGoogleBind(boolean googleBind) {
        this.googleBind = googleBind;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOwnFormworks(ArrayList<String> ownFormworks) {
        this.ownFormworks = ownFormworks;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
