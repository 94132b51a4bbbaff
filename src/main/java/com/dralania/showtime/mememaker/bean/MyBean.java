package com.dralania.showtime.mememaker.bean;

/**
 * A post of the user: the same record as a liked template.
 */
public class MyBean extends LikeBean {
}
