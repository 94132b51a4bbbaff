/*
 * Seven constants whose ordinal values follow declaration order, so reordering them changes
 * ordinal().
 */
package com.dralania.showtime.mememaker.bean;

/*
 Complaint reason codes.
 */
public enum Complaints {
    IMR,
    SC,
    VORC,
    HOAC,
    HODA,
    CC,
    SOM
}
