/*
 * Serializable description of one template: its id, name, duration, version and sequence, a
 * preview, an author, labels, a fastHolder list of VideoBean slots, like/share/use counters and
 * pricing. tariff holds one of the TARIFF_ codes, and isAds is kept as a separate flag. The static
 * FindNumCount helper works only on its argument and uses no instance state.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateBean implements Serializable {
    private int id;
    private String name;
    private long duration;
    private int version;
    private int sequence = 0;
    private String remark;
    private String shortCode;
    private Preview preview;
    private int userId;
    /**
     * Starts as an empty list, so getFastHolder returns non-null unless setFastHolder was given
     * null. The list is handed out as is, so a caller who adds to it changes this template.
     */
    private ArrayList<VideoBean> fastHolder=new ArrayList<>();
    private AuthorBean author;
    private String epUrl;
    private String cpiType;
    /**
     * Starts at -1 rather than 0. Callers see -1 until setExportPreviewAt runs.
     */
    private long exportPreviewAt = -1;
    private long like = 0;
    private long share = 0;
    private long useRecord = 0;
    private ArrayList<LabelBean> labels;
    private String virkerResolution;
    private boolean isAds = false;
    /**
     * Defaults to TARIFF_FREE (0). The other tariff codes are negative, from -1 to -3, and
     * setTariff accepts any int.
     */
    private int tariff=0;

    //广告模板
    public static final int TARIFF_ADS=-1;
    //付费模板
    public static final int TARIFF_PAY=-2;
    //付费且广告模板
    public static final int TARIFF_ADS_PAY=-3;
    //免费模板
    public static final int TARIFF_FREE=0;

    public AuthorBean getAuthor() {
        return author;
    }

    public String getCpiType() {
        return cpiType;
    }

    public long getDuration() {
        return duration;
    }

    public String getEpUrl() {
        return epUrl;
    }

    public long getExportPreviewAt() {
        return exportPreviewAt;
    }

    public ArrayList<VideoBean> getFastHolder() {
        return fastHolder;
    }

    /**
     * Returns the int id as decimal text. For example, id 42 gives "42" and an unset id gives "0".
     * setId still takes an int.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public ArrayList<LabelBean> getLabels() {
        return labels;
    }

    /**
     * The like, share and useRecord counters are reached through getLikeRecord, getShareRecord and
     * getUseRecord and their matching setters. Two of these names differ from their field names.
     */
    public long getLikeRecord() {
        return like;
    }

    public String getName() {
        return name;
    }

    public Preview getPreview() {
        return preview;
    }

    public String getRemark() {
        return remark;
    }

    public int getSequence() {
        return sequence;
    }

    public long getShareRecord() {
        return share;
    }

    public String getShortCode() {
        return shortCode;
    }

    public int getTariff() {
        return tariff;
    }

    public long getUseRecord() {
        return useRecord;
    }

    public int getUserId() {
        return userId;
    }

    public int getVersion() {
        return version;
    }

    public String getVirkerResolution() {
        return virkerResolution;
    }

    public boolean isAds() {
        return isAds;
    }

    public void setAds(boolean ads) {
        isAds = ads;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setCpiType(String cpiType) {
        this.cpiType = cpiType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEpUrl(String epUrl) {
        this.epUrl = epUrl;
    }

    public void setExportPreviewAt(long exportPreviewAt) {
        this.exportPreviewAt = exportPreviewAt;
    }

    public void setFastHolder(ArrayList<VideoBean> fastHolder) {
        this.fastHolder = fastHolder;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabels(ArrayList<LabelBean> labels) {
        this.labels = labels;
    }

    public void setLikeRecord(long like) {
        this.like = like;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setShareRecord(long share) {
        this.share = share;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setTariff(int tariff) {
        this.tariff = tariff;
    }

    public void setUseRecord(long useRecord) {
        this.useRecord = useRecord;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVirkerResolution(String virkerResolution) {
        this.virkerResolution = virkerResolution;
    }

    /**
     * Counts every character matched by \d and returns the count as text. Null, "" and the literal
     * "null" give "0". For example, "v2-10" matches 2, 1 and 0, so the result is "3". The Pattern
     * is compiled again on each call.
     */
    public static String FindNumCount(String str){
        if(str==null||str==""||str.equals("")||str.equals("null")){
            return "0";
        }else {
            String reg = "\\d";
            int count = 0;
            Pattern p = Pattern.compile(reg);
            Matcher m = p.matcher(str);
            while(m.find()){
                count++;
            }
            return String.valueOf(count);
        }
    }


}
