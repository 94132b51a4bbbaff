package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * One extra layer of a text effect's font, as the template's JSON lists it in EffectFont.layer.
 */
public class EffectLayer implements Serializable {
}
