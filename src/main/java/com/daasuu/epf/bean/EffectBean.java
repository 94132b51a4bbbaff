/*
 * Holds the settings of one timed overlay effect as plain serializable state: a time span, media
 * sources and paths, look and placement values, text font, a transition bean and a stacking order.
 * Each field has a setter and a getter that store and return the value as given, with no checks,
 * copies or derived values. Its natural order compares zIndex, so sorting a list of these puts
 * lower layers first. FilterType.createGlFilter reads one back from a FilterTypeBean's payload to
 * build frame, text and image filters.
 */
package com.daasuu.epf.bean;

import java.io.Serializable;

public class EffectBean implements Serializable, Comparable<EffectBean> {

    /**
     * start, end and duration are independent fields: no setter touches the others, so a caller
     * that changes start or end and relies on duration must update duration itself.
     */
    private long start;
    private long end;
    private long duration;
    private int effect;
    private int effectImageNum;
    private String url;
    private String type;
    private String resources;
    private String quantities;
    private String position;
    private String tempPath;
    private String color;
    /**
     * Both int arrays are kept by reference: the setter stores the caller's array and the getter
     * hands back that same array, so later edits by either side show through here.
     */
    private int[] effectGifList;
    private int[] effectGifTime;
    /**
     * Stays false unless setOpenWatermark(true) is called.
     */
    private boolean openWatermark = false;

    private int sourceId;
    private int FPS;
    private int opacity;
    private long gifAddTime;
    private PointBean pointBean;
    private String zipFileField;
    private String lottieJsonObject;
    /**
     * Text styling for the effect; stays null until setFont is called, unlike the layer list
     * inside EffectFont, which that class's constructor fills.
     */
    private EffectFont font;
    private EffectSource source;
    /**
     * Stacking order read by compareTo; it defaults to 0, so beans that never get setzIndex all
     * tie with one another.
     */
    private int zIndex;

    private TransBean transBean;

    public String getColor() {
        return color;
    }

    public long getDuration() {
        return duration;
    }

    public int getEffect() {
        return effect;
    }

    public int[] getEffectGifList() {
        return effectGifList;
    }

    public int[] getEffectGifTime() {
        return effectGifTime;
    }

    public int getEffectImageNum() {
        return effectImageNum;
    }

    public long getEnd() {
        return end;
    }

    public int getFPS() {
        return FPS;
    }

    public EffectFont getFont() {
        return font;
    }

    public long getGifAddTime() {
        return gifAddTime;
    }

    public String getLottieJsonObject() {
        return lottieJsonObject;
    }

    public int getOpacity() {
        return opacity;
    }

    public PointBean getPointBean() {
        return pointBean;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getzIndex() {
        return zIndex;
    }

    public String getPosition() {
        return position;
    }

    public String getQuantities() {
        return quantities;
    }

    public String getResources() {
        return resources;
    }

    public EffectSource getSource() {
        return source;
    }

    public int getSourceId() {
        return sourceId;
    }

    public long getStart() {
        return start;
    }

    public String getTempPath() {
        return tempPath;
    }

    public TransBean getTransBean() {
        return transBean;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getZipFileField() {
        return zipFileField;
    }

    public boolean isOpenWatermark() {
        return openWatermark;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public void setEffectGifList(int[] effectGifList) {
        this.effectGifList = effectGifList;
    }

    public void setEffectGifTime(int[] effectGifTime) {
        this.effectGifTime = effectGifTime;
    }

    public void setEffectImageNum(int effectImageNum) {
        this.effectImageNum = effectImageNum;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFPS(int FPS) {
        this.FPS = FPS;
    }

    public void setFont(EffectFont font) {
        this.font = font;
    }

    public void setGifAddTime(long gifAddTime) {
        this.gifAddTime = gifAddTime;
    }

    public void setLottieJsonObject(String lottieJsonObject) {
        this.lottieJsonObject = lottieJsonObject;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setOpenWatermark(boolean openWatermark) {
        this.openWatermark = openWatermark;
    }

    public void setPointBean(PointBean pointBean) {
        this.pointBean = pointBean;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setQuantities(String quantities) {
        this.quantities = quantities;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public void setTransBean(TransBean transBean) {
        this.transBean = transBean;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZipFileField(String zipFileField) {
        this.zipFileField = zipFileField;
    }

    /**
     * Orders ascending by zIndex through subtraction: a bean at zIndex 2 compared with one at 5
     * yields 2 - 5 = -3, so Collections.sort places the first one earlier. Equal zIndex values
     * yield 0, and since that sort is stable they keep their existing relative order.
     */
    @Override
    public int compareTo(EffectBean o) {
        return getzIndex() - o.getzIndex();
    }
}
