/*
 * Persists small app settings and flags in one private SharedPreferences file named "data", with a
 * typed setter and getter for each key. Callers go through the lazily created shared instance from
 * getInstance. Every setter opens an editor, writes one value and calls apply(), so later reads
 * see the new value at once while the disk write happens in the background. Each getter supplies
 * its own default for a key that was never written, usually "", false or 0, with a few exceptions
 * noted at their keys. The key strings are the stored names, so changing one orphans values
 * already saved under the old name.
 */
package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralania.showtime.mememaker.base.MyApplication;

public class AppPreferences {

    /**
     * Backing store for every accessor, bound once in the constructor. Every key below lives in
     * this same file, so the key strings must stay distinct.
     */
    private final SharedPreferences preferences;

    /**
     * Reads the static application context, so it must run only after MyApplication has set
     * applicationContext, or it throws a NullPointerException. Being public, further instances can
     * be built, and they all read and write the same "data" file.
     */
    public AppPreferences() {
        preferences = MyApplication.applicationContext.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static AppPreferences instance;

    /**
     * Synchronized so concurrent first calls create only one instance; later calls return the
     * cached object.
     */
    public synchronized static AppPreferences getInstance() {
        if (instance == null) instance = new AppPreferences();
        return instance;
    }

    /**
     * Read back with a default of 3, not 0, when never set. SharedPreferences throws
     * ClassCastException when a key is read as a different type than it was stored, so each key
     * must keep the type its setter writes.
     */
    private static final String LuckyNum = "luckyNum";
    public void setLuckyNum(int age){
        preferences.edit().putInt(LuckyNum, age).apply();
    }
    public int getLuckyNum(){
        return preferences.getInt(LuckyNum, 3);
    }

    private static final String User_Name = "userName";
    public void setUserName(String age){
        preferences.edit().putString(User_Name, age).apply();
    }
    public String getUserName(){
        return preferences.getString(User_Name, "");
    }

    private static final String User_Img = "userImg";
    public void setUserImg(String age){
        preferences.edit().putString(User_Img, age).apply();
    }
    public String getUserImg(){
        return preferences.getString(User_Img, "");
    }

    private static final String User_Status = "userStatus";
    public void setUserStatus(boolean age){
        preferences.edit().putBoolean(User_Status, age).apply();
    }
    public boolean isUserStatus(){
        return preferences.getBoolean(User_Status, false);
    }

    /**
     * The stored key is "clickCreateNowStatus", not the constant's name. Existing saved data
     * depends on that string, so renaming the constant is harmless but editing the string is not.
     */
    private static final String SHOW_TUTORIAL_DATA = "clickCreateNowStatus";
    public void setClickCreateNowStatus(boolean status){
        preferences.edit().putBoolean(SHOW_TUTORIAL_DATA, status).apply();
    }
    public boolean isClickCreateNowStatus(){
        return preferences.getBoolean(SHOW_TUTORIAL_DATA, false);
    }

    /**
     * Defaults to 0, so a fresh install reads version code 0 until setVersionCode stores one.
     */
    private static final String VERSION_CODE = "versionCode";
    public void setVersionCode(int isVersion){
        preferences.edit().putInt(VERSION_CODE, isVersion).apply();
    }

    public int getVersionCode(){
        return preferences.getInt(VERSION_CODE, 0);
    }

    /**
     * This token and the app token and uid below default to an empty string rather than null when
     * unset.
     */
    private static final String NOTIFY_TOKEN = "notify_token";

    public void setNotifyToken(String keyValue) {
        preferences.edit().putString(NOTIFY_TOKEN, keyValue).apply();
    }

    public String getNotifyToken() {
        return preferences.getString(NOTIFY_TOKEN, "");
    }

    private static final String APP_TOKEN = "app_token";
    public void setAppToken(String keyValue){
        preferences.edit().putString(APP_TOKEN, keyValue).apply();
    }

    public String getAppToken(){
        return preferences.getString(APP_TOKEN, "");
    }

    private static final String APP_UID = "app_uid";
    public void setAppUid(String uid){
        preferences.edit().putString(APP_UID, uid).apply();
    }

    public String getAppUid(){
        return preferences.getString(APP_UID, "");
    }


    private static final String Enter_Shot = "enterShot";
    public void setEnterShot(boolean age){
        preferences.edit().putBoolean(Enter_Shot, age).apply();
    }
    public boolean isEnterShot(){
        return preferences.getBoolean(Enter_Shot, false);
    }

    private static final String Country = "country";
    public void setCountry(String age){
        preferences.edit().putString(Country, age).apply();
    }
    public String getCountry(){
        return preferences.getString(Country, "");
    }

    /**
     * Stored as a String and defaulting to "0" rather than "", so an unset value reads as the text
     * "0".
     */
    private static final String Template_Fail = "templateFail";
    public void setTemplateFail(String age){
        preferences.edit().putString(Template_Fail, age).apply();
    }
    public String getTemplateFail(){
        return preferences.getString(Template_Fail, "0");
    }

    private static final String SHOT_VERSION = "shotVersion";
    public void setShotVersion(int isTemplateType){
        preferences.edit().putInt(SHOT_VERSION, isTemplateType).apply();
    }
    public int getShotVersion(){
        return preferences.getInt(SHOT_VERSION, 0);
    }


    private static final String One_Delete = "oneDelete";
    public void setOneDelete(boolean isSplash){
        preferences.edit().putBoolean(One_Delete, isSplash).apply();
    }

    public boolean isOneDelete(){
        return preferences.getBoolean(One_Delete, false);
    }

    /**
     * The stored key is "videoData" even though the constant is named Check_App_Data.
     */
    private static final String Check_App_Data = "videoData";
    public void setVideoData(String isTemplateType){
        preferences.edit().putString(Check_App_Data, isTemplateType).apply();
    }

    public String getVideoData(){
        return preferences.getString(Check_App_Data, "");
    }

    /**
     * This flag and the pay_week flag below read false until their setters store true.
     */
    private static final String PAY_SELECT_PACKAGE = "pay";
    public void setPay(boolean status){
        preferences.edit().putBoolean(PAY_SELECT_PACKAGE, status).apply();
    }
    public boolean isPay(){
        return preferences.getBoolean(PAY_SELECT_PACKAGE, false);
    }

    private static final String PAY_WEEK = "pay_week";
    public void setPayWeek(boolean status){
        preferences.edit().putBoolean(PAY_WEEK, status).apply();
    }

    public boolean isPayWeek(){
        return preferences.getBoolean(PAY_WEEK, false);
    }

    /**
     * The six guide_* flags below default to false and are independent keys; setting one leaves
     * the others untouched.
     */
    private static final String GUIDE_SHARE = "guide_share";
    public void setGuideShare(boolean status){
        preferences.edit().putBoolean(GUIDE_SHARE, status).apply();
    }

    public boolean isGuideShare(){
        return preferences.getBoolean(GUIDE_SHARE, false);
    }

    private static final String GUIDE_EXPORT = "guide_export";
    public void setGuideExport(boolean status){
        preferences.edit().putBoolean(GUIDE_EXPORT, status).apply();
    }

    public boolean isGuideExport(){
        return preferences.getBoolean(GUIDE_EXPORT, false);
    }

    private static final String GUIDE_SLIDE = "guide_slide";
    public void setGuideSlide(boolean status){
        preferences.edit().putBoolean(GUIDE_SLIDE, status).apply();
    }

    public boolean isGuideSlide(){
        return preferences.getBoolean(GUIDE_SLIDE, false);
    }

    private static final String GUIDE_LIKE = "guide_like";
    public void setGuideLike(boolean status){
        preferences.edit().putBoolean(GUIDE_LIKE, status).apply();
    }

    public boolean isGuideLike(){
        return preferences.getBoolean(GUIDE_LIKE, false);
    }

    private static final String GUIDE_IMPORT = "guide_import";
    public void setGuideImport(boolean status){
        preferences.edit().putBoolean(GUIDE_IMPORT, status).apply();
    }

    public boolean isGuideImport(){
        return preferences.getBoolean(GUIDE_IMPORT, false);
    }

    private static final String GUIDE_USE = "guide_use";
    public void setGuideUse(boolean status){
        preferences.edit().putBoolean(GUIDE_USE, status).apply();
    }
    public boolean isGuideUse(){
        return preferences.getBoolean(GUIDE_USE, false);
    }

    /**
     * Counters here and below default to 0. Their setters overwrite rather than add, so a caller
     * that counts must read with the getter and write back the new total.
     */
    private static final String APPSFLYER_Num = "appsflyer_num";
    public void setAppsflyerNum(int isTemplateType){preferences.edit().putInt(APPSFLYER_Num, isTemplateType).apply();}
    public int getAppsflyerNum(){
        return preferences.getInt(APPSFLYER_Num, 0);
    }

    private static final String TENJIN_Num = "TenJin_num";
    public void setTenJinNum(int isTemplateType){preferences.edit().putInt(TENJIN_Num, isTemplateType).apply();}
    public int getTenJinNum(){
        return preferences.getInt(TENJIN_Num, 0);
    }

    private static final String TENJIN_Init = "tenJin_init";
    public void setTenJinInit(boolean status){preferences.edit().putBoolean(TENJIN_Init, status).apply();}
    public boolean isTenJinInit(){
        return preferences.getBoolean(TENJIN_Init, false);
    }

    private static final String A2_Code = "A2Code";
    public void setA2Code(String android){
        preferences.edit().putString(A2_Code, android).apply();
    }
    public String getA2Code(){
        return preferences.getString(A2_Code, "");
    }

    private static final String Output_Data = "outputData";
    public void setOutputData(int isTemplateType){
        preferences.edit().putInt(Output_Data, isTemplateType).apply();
    }
    public int getOutputData(){
        return preferences.getInt(Output_Data, 0);
    }

    private static final String Output_Dialog = "outputDialog";
    public void setOutputDialog(boolean isOutputDialog){
        preferences.edit().putBoolean(Output_Dialog, isOutputDialog).apply();
    }
    public boolean isOutputDialog(){
        return preferences.getBoolean(Output_Dialog, false);
    }

    private static final String OPEN_NUM_PAY = "OpenNumPay";
    public void setOpenNumPay(int status){preferences.edit().putInt(OPEN_NUM_PAY, status).apply();}
    public int  getOpenNumPay(){
        return preferences.getInt(OPEN_NUM_PAY, 0);
    }

    private static final String NO_WATERMARK = "No_WaterMark";
    public void setNoWaterMark(boolean status){
        preferences.edit().putBoolean(NO_WATERMARK, status).apply();
    }
    public boolean isNoWaterMark(){
        return preferences.getBoolean(NO_WATERMARK, false);
    }

    private static final String PREVIEW_NUM = "preview_num";
    public void setPreviewNum(int isTemplateType){preferences.edit().putInt(PREVIEW_NUM, isTemplateType).apply();}
    public int  getPreviewNum(){
        return preferences.getInt(PREVIEW_NUM, 0);
    }

    private static final String RECALL_ALBUM = "recall_album";
    /**
     * The only long-typed key in the file. It must be read with getLong and defaults to 0L.
     */
    public void setRecallAlbum(long isTemplateType){preferences.edit().putLong(RECALL_ALBUM, isTemplateType).apply();}
    public long  getRecallAlbum(){
        return preferences.getLong(RECALL_ALBUM, 0);
    }
}
