/*
 * Tracks one picked image or video through editing: an initial path, a working (operable) path,
 * crop and temporary paths, and a further init path, plus zoom, spin and two float matrices. The
 * content Uri is stored as its string and turned back into a Uri on each read. fileType holds
 * imageType or videoType. isMade changes only through setMade.
 */
package com.dralania.showtime.mememaker.bean;

import android.net.Uri;

public class SourceBean {
    /**
     * Codes for fileType: 0 marks an image and 1 a video. Neither the constructors nor setFileType
     * check that fileType holds one of them.
     */
    public static final int imageType=0;
    public static final int videoType=1;

    private String initialPath;
    private String operablePath;
    private String fileUri;
    private int fileType;
    private String tempUsePath;
    private String cropInitPath;
    private String cropCropPath;
    private boolean isMade=false;
    private float zoomNum=1;
    private float spinNum=0;
    private float[][] RefineNum;
    private float[][] TransNum;
    private String baiduInitPath;


    /**
     * Used when a file is first picked. fileUri.toString() runs at once, so a null Uri throws
     * NullPointerException here. The crop, temp and matrix fields stay null, zoom stays 1 and spin
     * stays 0.
     */
    public SourceBean(String initialPath, String operablePath, Uri fileUri, int fileType) {
        this.initialPath = initialPath;
        this.operablePath = operablePath;
        this.fileUri = fileUri.toString();
        this.fileType = fileType;
    }

    /**
     * Used for an already cropped result. Only the crop path and the type are set, so fileUri
     * stays null until setFileUri is called.
     */
    public SourceBean(String cropCropPath, int fileType) {
        this.cropCropPath = cropCropPath;
        this.fileType = fileType;
    }

    public String getBaiduInitPath() {
        return baiduInitPath;
    }

    public String getCropCropPath() {
        return cropCropPath;
    }

    public String getCropInitPath() {
        return cropInitPath;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Parses the stored string on every call. Each call returns a new Uri equal to the one passed
     * in.
     */
    public Uri getFileUri() {
        return Uri.parse(fileUri);
    }

    public String getInitialPath() {
        return initialPath;
    }

    public String getOperablePath() {
        return operablePath;
    }

    public float[][] getRefineNum() {
        return RefineNum;
    }

    public float getSpinNum() {
        return spinNum;
    }

    public String getTempUsePath() {
        return tempUsePath;
    }

    public float[][] getTransNum() {
        return TransNum;
    }

    public float getZoomNum() {
        return zoomNum;
    }

    public boolean isMade() {
        return isMade;
    }

    /**
     * Returns true only when both paths are set and differ. For example, initialPath "a.jpg" and
     * operablePath "b.jpg" give true. Equal paths, or a null in either, give false.
     */
    public boolean isSame(){
        if (operablePath!=null && initialPath!=null) {
            if (!operablePath.equals(initialPath))
                return true;
        }
        return false;
    }

    public void setBaiduInitPath(String baiduInitPath) {
        this.baiduInitPath = baiduInitPath;
    }

    public void setCropCropPath(String cropCropPath) {
        this.cropCropPath = cropCropPath;
    }

    public void setCropInitPath(String cropInitPath) {
        this.cropInitPath = cropInitPath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri.toString();
    }

    public void setInitialPath(String initialPath) {
        this.initialPath = initialPath;
    }

    public void setMade(boolean made) {
        isMade = made;
    }

    public void setOperablePath(String operablePath) {
        this.operablePath = operablePath;
    }

    public void setRefineNum(float[][] refineNum) {
        RefineNum = refineNum;
    }

    public void setSpinNum(float spinNum) {
        this.spinNum = spinNum;
    }

    public void setTempUsePath(String tempUsePath) {
        this.tempUsePath = tempUsePath;
    }

    public void setTransNum(float[][] transNum) {
        TransNum = transNum;
    }

    public void setZoomNum(float zoomNum) {
        this.zoomNum = zoomNum;
    }
}
