/*
 * Serializable attribute record with a version, a string id, a tariff code, a short code and a CPI
 * type. Tariff codes are compared against the three constants.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class AttrBean implements Serializable {
    /*
        付费关键字
     */
    public static final int TARIFF_FREE = 0;
    /**
     * The constants are 0, -1 and -2. Because setTariff stores any int, a tariff outside these
     * three has no matching constant.
     */
    public static final int TARIFF_ADS = -1;
    public static final int TARIFF_PAY = -2;

    private int version;

    /**
     * id starts as an empty string rather than null, but setId can still store null.
     */
    private String id = "";

    /**
     * tariff defaults to 0, which equals TARIFF_FREE, so a record whose tariff is never set reads
     * as free.
     */
    private int tariff;

    private String shortCode;

    private String cpiType;

    public String getCpiType() {
        return cpiType;
    }

    public String getId() {
        return id;
    }

    public String getShortCode() {
        return shortCode;
    }

    public int getTariff() {
        return tariff;
    }

    public int getVersion() {
        return version;
    }

    public void setCpiType(String cpiType) {
        this.cpiType = cpiType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setTariff(int tariff) {
        this.tariff = tariff;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
