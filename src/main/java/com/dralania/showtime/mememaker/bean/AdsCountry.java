/*
 * Region entry held in the region lists of AdsBean, CoverAdBean and CoverShowBean. It stores an
 * id, a name, an int code and two long timestamps.
 */
package com.dralania.showtime.mememaker.bean;

public class AdsCountry {

    private int id;
    private String cnName;
    private int code;
    /**
     * Both timestamps are raw longs; nothing in this class fixes their unit or epoch, and they
     * read 0 until set.
     */
    private long createtime;
    private long updatetime;

    public String getCnName() {
        return cnName;
    }

    public int getCode() {
        return code;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getId() {
        return id;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }
}
