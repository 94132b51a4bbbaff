/*
 * Holds the text styling of an effect: alignment, size, color, editable and decoration flags,
 * slant, zoom, letter and line spacing, and a list of EffectLayer entries. Accessors store and
 * return values as given, except getIncline, which reports a stored 1 as -1.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EffectFont implements Serializable {
    /**
     * The three align values defined here; align starts as LEFT, but setAlign stores any string
     * without checking it against them.
     */
    public final static String LEFT = "left";
    public final static String CENTER = "center";
    public final static String RIGHT = "right";
    private String align = LEFT;
    private int size;
    private String text;
    private String color;
    private boolean editable;
    private boolean bold = false;
    private boolean underLine = false;
    private boolean strikeThru = false;
    /**
     * Raw slant value as last set; getIncline rewrites 1 on the way out, the field itself keeps
     * it.
     */
    private int incline = 0;
    /**
     * Starts true; setZoom writes this field and isZoom reads it.
     */
    private boolean isZoom = true;
    private ArrayList<EffectLayer> layer;

    private float wordS = 0;

    private float lineS = 0;

    /**
     * Starts with an empty, non-null layer list so getLayer can be iterated right away; setLayer
     * may later replace it with any list, null included.
     */
    public EffectFont() {
        layer = new ArrayList<>();
    }

    public String getAlign() {
        return align;
    }

    public String getColor() {
        return color;
    }

    /**
     * Maps a stored 1 to -1 and returns every other value unchanged: setIncline(1) reads back -1,
     * setIncline(0) reads back 0, setIncline(2) reads back 2, and setIncline(-1) also reads back
     * -1, so 1 and -1 are indistinguishable to callers.
     */
    public int getIncline() {
        return incline == 1 ? -1 : incline;
    }

    public ArrayList<EffectLayer> getLayer() {
        return layer;
    }

    public float getLineS() {
        return lineS;
    }

    public int getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public float getWordS() {
        return wordS;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isStrikeThru() {
        return strikeThru;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public boolean isZoom() {
        return isZoom;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIncline(int incline) {
        this.incline = incline;
    }

    public void setLayer(ArrayList<EffectLayer> layer) {
        this.layer = layer;
    }

    public void setLineS(float lineS) {
        this.lineS = lineS;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStrikeThru(boolean strikeThru) {
        this.strikeThru = strikeThru;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnderLine(boolean underLine) {
        this.underLine = underLine;
    }

    public void setWordS(float wordS) {
        this.wordS = wordS;
    }

    public void setZoom(boolean zoom) {
        isZoom = zoom;
    }
}
