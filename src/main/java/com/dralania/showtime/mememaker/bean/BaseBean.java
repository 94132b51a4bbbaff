package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * Reply envelope of the server: code (0 = success) and the typed data.
 */
public class BaseBean<T> implements Serializable {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
