/*
 * Serializable description of one slot in a template. It holds an index, layout (x, y, w, h,
 * rotation), timing (start, end, duration, effect), audio mix, replaceability and face/hair
 * markers kept as strings, and the VideoSource that fills the slot. photoType says which
 * TailoringType the slot uses, and lottiePath with the lottie size serve the lottie kinds. Each
 * accessor reads or writes one field without checks.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {
    private int index;
    private String option;
    private String position;
    /**
     * Every text field except aitype starts as null until its setter runs.
     */
    private String p;
    private String type;
    /**
     * ishair, isface, onface and replaceable are strings, not booleans, so callers compare their
     * text rather than test a flag.
     */
    private String ishair;
    private String isface;
    /**
     * Geometry, ids, audioMix and rotation default to 0 when not set. No setter rejects negative
     * values.
     */
    private int w;
    private int h;
    private int x;
    private int y;
    private int sourceId;
    private int audioMix;
    private int rotation;
    private String onface;
    private String bg;
    /**
     * duration, effect, start and end are longs set independently. Nothing here ties end minus
     * start to duration.
     */
    private long duration;
    private long effect;
    private long start;
    private long end;
    private String replaceable;
    /**
     * Serializing a VideoBean also serializes this source, so VideoSource must be serializable for
     * writeObject to succeed when source is set.
     */
    private VideoSource source;
    /**
     * Defaults to image, so getPhotoType returns non-null unless setPhotoType(null) was called.
     */
    private TailoringType photoType = TailoringType.image;
    private String lottiePath;
    private int lottieHeight;
    private int lottieWidth;
    /**
     * Starts as "" rather than null. Calling getAitype().equals(...) does not throw until
     * setAitype(null) is called.
     */
    private String aitype = "";

    public String getAitype() {
        return aitype;
    }

    public int getAudioMix() {
        return audioMix;
    }

    public String getBg() {
        return bg;
    }

    public long getDuration() {
        return duration;
    }

    public long getEffect() {
        return effect;
    }

    public long getEnd() {
        return end;
    }

    public int getH() {
        return h;
    }

    public int getIndex() {
        return index;
    }

    public String getIsface() {
        return isface;
    }

    public String getIshair() {
        return ishair;
    }

    public int getLottieHeight() {
        return lottieHeight;
    }

    public String getLottiePath() {
        return lottiePath;
    }

    public int getLottieWidth() {
        return lottieWidth;
    }

    public String getOnface() {
        return onface;
    }

    public String getOption() {
        return option;
    }

    public String getP() {
        return p;
    }

    public TailoringType getPhotoType() {
        return photoType;
    }

    public String getPosition() {
        return position;
    }

    public String getReplaceable() {
        return replaceable;
    }

    public int getRotation() {
        return rotation;
    }

    public VideoSource getSource() {
        return source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public int getW() {
        return w;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setAitype(String aitype) {
        this.aitype = aitype;
    }

    public void setAudioMix(int audioMix) {
        this.audioMix = audioMix;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffect(long effect) {
        this.effect = effect;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsface(String isface) {
        this.isface = isface;
    }

    public void setIshair(String ishair) {
        this.ishair = ishair;
    }

    public void setLottieHeight(int lottieHeight) {
        this.lottieHeight = lottieHeight;
    }

    public void setLottiePath(String lottiePath) {
        this.lottiePath = lottiePath;
    }

    public void setLottieWidth(int lottieWidth) {
        this.lottieWidth = lottieWidth;
    }

    public void setOnface(String onface) {
        this.onface = onface;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setPhotoType(TailoringType photoType) {
        this.photoType = photoType;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReplaceable(String replaceable) {
        this.replaceable = replaceable;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSource(VideoSource source) {
        this.source = source;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
