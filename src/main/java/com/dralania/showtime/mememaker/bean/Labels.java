/*
 * Serializable label record with a label id, a separate id, a weight, a name, a title and two
 * preview image strings. Each accessor reads or writes one field.
 */
package com.dralania.showtime.mememaker.bean;

import java.io.Serializable;

public class Labels implements Serializable {

    /**
     * labelId and id are separate ints, and nothing keeps them in step.
     */
    private int labelId;
    /**
     * weight is stored as given, and this class does no sorting or ranking by it.
     */
    private int weight;
    private int id;
    /**
     * Both preview strings stay null until set, and no format is enforced on them.
     */
    private String labelImageAllPreview;
    private String labelImagePreview;
    private String labelName;
    private String title;

    public int getId() {
        return id;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelImageAllPreview() {
        return labelImageAllPreview;
    }

    public String getLabelImagePreview() {
        return labelImagePreview;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setLabelImageAllPreview(String labelImageAllPreview) {
        this.labelImageAllPreview = labelImageAllPreview;
    }

    public void setLabelImagePreview(String labelImagePreview) {
        this.labelImagePreview = labelImagePreview;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
