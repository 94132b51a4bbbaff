package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

/**
 * Resolution block of a discover video. The app reads none of its values.
 */
public class VreBean implements Serializable {
}
