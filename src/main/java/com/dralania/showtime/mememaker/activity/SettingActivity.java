/*
 * Runs the settings screen: legal links, feedback mail, cache cleanup, app version, logout and the
 * paid no-ads and no-watermark switches. initContent fills the labels from AppConfig and the
 * package info, and measures four storage folders, recording the non-empty ones in cachePaths for
 * clearCache. When AppConfig.sessionCount is 1, the switches store a preference directly;
 * otherwise they open PayActivity with request code 48, and onActivityResult re-syncs them on
 * return. ApiClient results come back through ThreadUtils.runOnMain or, for failures, through the
 * handler, which closes the loading dialog and shows a toast.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.BaseBean;
import com.dralania.showtime.mememaker.bean.RegisterBean;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Revision(R.layout.activity_setting)

public class SettingActivity extends BaseActivity {

   @BindView(R.id.term_of_use)
    TextView termOfUse;
   @BindView(R.id.privacy_Policy)
    TextView privacyPolicy;
   @BindView(R.id.about)
    TextView about;
   @BindView(R.id.version)
    TextView version;
   @BindView(R.id.version_number)
    TextView versionNumber;
   @BindView(R.id.set_feedback_view)
    LinearLayout setFeedbackView;
   @BindView(R.id.clean)
    TextView clean;
   @BindView(R.id.cache)
    TextView cache;
   @BindView(R.id.cache_size)
    TextView cacheSize;
   @BindView(R.id.iv_back)
    ImageButton ivBack;
   @BindView(R.id.title)
    TextView title;
   @BindView(R.id.set_log_out)
    TextView setLogOut;
   @BindView(R.id.set_log_out_view)
    LinearLayout setLogOutView;
   @BindView(R.id.set_uid)
    TextView setUid;
   @BindView(R.id.set_pay_ad_btn)
    Switch setAdBtn;
   @BindView(R.id.set_ad_view)
    LinearLayout setAdView;
   @BindView(R.id.set_pay_wm_btn)
    Switch setWmBtn;
   @BindView(R.id.set_wm_view)
    LinearLayout setWmView;



    /**
     * Holds the folders that initContent found non-empty; clearCache empties each one.
     */
    private List<String> cachePaths = new ArrayList<>();
    /**
     * Counts taps on the version row, starting at 1; the set_version case explains how five taps
     * reach the toggle.
     */
    private int versionClickCount = 1;
    /**
     * True while no count reset is pending. It is cleared when a 4-second reset is posted and set
     * again by resetVersionClicks.
     */
    private boolean canScheduleReset = true;

    /**
     * Created on the first logout and reused by later ones.
     */
    private LoadingDialog loadingDialog;

    /**
     * Built along with the activity, so it runs on the main looper. Message 0 carries a failure
     * text in obj: the handler closes the loading dialog if it is showing, then toasts that text.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0){
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                Toast.makeText(activityInstance,msg.obj.toString(),Toast.LENGTH_SHORT).show();
            }


            return false;
        }
    });

    /**
     * Empties every recorded folder, then shows the R.string.cacheSize text rather than a
     * recomputed size.
     */
    private void clearCache() {
        for (String pah : cachePaths) {
            FileUtils2.clearDirectory(new File(pah));
        }
        cacheSize.setText(getResources().getString(R.string.cacheSize));
    }

    /**
     * Sets light status and navigation bars, restores the switch states, and wires the clean
     * button's press animation and both paid switches.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setStatusBarColor(this, R.color.white);
        StatusBarUtils.setStatusBarLightMode(this, true);
        StatusBarUtils.setNavigationBarColor(this, R.color.white);
        StatusBarUtils.setLightStatusBar(this, true);

        // For sessionCount 1, the watermark switch mirrors the stored preference and the no-ads
        // row is hidden. This runs before the listeners below are attached, so restoring the state
        // neither logs an event nor rewrites the preference.
        if (AppConfig.sessionCount == 1){
            setWmBtn.setChecked(AppPreferences.getInstance().isNoWaterMark());
            setAdView.setVisibility(View.GONE);
        }




        // Consumes all touches itself. DOWN shrinks the button to 95%, UP restores it and clears
        // the cache, and CANCEL only restores it, so a cancelled gesture leaves the cache
        // untouched.
        clean.setOnTouchListener((v, event) -> {

            switch (event.getAction()){

                case MotionEvent.ACTION_DOWN:
                    clean.animate().scaleX(.95f)
                            .scaleY(.95f)
                            .setDuration(100)
                            .start();
                    break;

                case MotionEvent.ACTION_UP:

                    clean.animate().scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();

                    clearCache();

                    break;

                case MotionEvent.ACTION_CANCEL:
                    clean.animate().scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();
                    break;

            }

            return true;
        });

        setWmBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // With sessionCount 1 the switch is a plain setting: the change is logged as
                // setting_NoWatermark_click with type "true" or "false", then saved. Otherwise,
                // turning it on opens PayActivity and turning it off does nothing.
                if (AppConfig.sessionCount ==1){

                    HashMap<String,String> params = new HashMap<>();
                    if (isChecked){
                        params.put("type","true");
                    }else {
                        params.put("type","false");
                    }
                    MediaUtils.logEvent(params,false,"","setting_NoWatermark_click");
                    AppPreferences.getInstance().setNoWaterMark(isChecked);

                }else {
                    if (isChecked){
                        Intent i = new Intent(SettingActivity.this,PayActivity.class);
                        i.putExtra("pay_source","setting_no_watermark");
                        startActivityForResult(i,48);
                    }
                }

            }
        });

        // Unlike the watermark switch, this one opens PayActivity whenever it is turned on,
        // whatever the sessionCount.
        setAdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    Intent i = new Intent(SettingActivity.this,PayActivity.class);
                    i.putExtra("pay_source","setting_no_ads");
                    startActivityForResult(i,48);
                }
            }
        });

        if (MyApplication.language.equals("ar")){

            Glide.with(this).load(R.drawable.right_back_black)
                    .into(ivBack);

        }


    }


    /**
     * Request 48 comes from all four PayActivity launches in this class. With sessionCount 1, the
     * watermark state is reloaded and the no-ads row hidden; if the check state changes, the
     * watermark listener logs and saves the value just read. Otherwise both switches are set to
     * off, which reaches their listeners with false and so starts nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 48){
            if (AppConfig.sessionCount ==1){
                setWmBtn.setChecked(AppPreferences.getInstance().isNoWaterMark());
                setAdView.setVisibility(View.GONE);
            }else {
                setWmBtn.setChecked(false);
                setAdBtn.setChecked(false);
            }
        }

    }

    @OnClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.set_ad_view:

                Intent pay = new Intent(SettingActivity.this, PayActivity.class);
                pay.putExtra("pay_source","setting_no_ads");
                startActivityForResult(pay,48);

                break;

            case R.id.set_wm_view:

                Intent pay2 = new Intent(SettingActivity.this, PayActivity.class);
                pay2.putExtra("pay_source","setting_no_watermark");
                startActivityForResult(pay2,48);

                break;
            case R.id.term_of_use:

                Intent in2 = new Intent();
                in2.setAction("android.intent.action.VIEW");
                in2.setData(Uri.parse("https://policies.example/html/TermsofService.html"));
                startActivity(in2);

                break;

            // Asks for confirmation first. The logout request is started from the dialog's
            // onCancel callback, while onOk only closes the dialog.
            case R.id.set_log_out:

                CommonDialogs.showLogOutConfirm(this, new MessageDialog.ButtonListener() {
                    @Override
                    public void onCancel(MessageDialog dialog) {


                        if (loadingDialog == null){
                            loadingDialog = new LoadingDialog(SettingActivity.this,R.style.CustomDialog,getResources().getString(R.string.load_text));

                        }

                        loadingDialog.show();

                        // The reply to ApiClient.registerAccount supplies the uid and token that
                        // replace the current ones.
                        ApiClient.registerAccount(new ApiClient.ResultCallback() {
                            @Override
                            public void onSpecialCode(String json) {
                                ThreadUtils.runOnMain(() ->{
                                    loadingDialog.dismiss();
                                    showClearDataDialog(SettingActivity.this);
                                });

                            }

                            @Override
                            public void onError(Exception e) {

                                // The failure is passed to handler as message 0, so the dialog is
                                // closed and the toast shown on the main thread.
                                sendHandlerMessage(handler,0,getResources().getString(R.string.set_log_out_fail));

                            }

                            // Runs on the main thread once the new uid and token are stored. It
                            // clears the signed-in flag, name and avatar, hides the logout row,
                            // and broadcasts the data, personal and used update actions so that
                            // receivers refresh. A single Intent is reused, with its action
                            // changed before each send.
                            private void onLogOutDone(){
                                loadingDialog.dismiss();

                                AppConfig.isSignedIn = false;

                                setLogOutView.setVisibility(View.GONE);

                                AppConfig.userName = null;
                                AppConfig.userAvatar = null;

                                Intent i = new Intent();

                                i.setAction(MyDataReceiver.dataUpdateAction);
                                sendBroadcast(i);

                                i.setAction(MyDataReceiver.personalUpdateAction);
                                sendBroadcast(i);

                                i.setAction(MyDataReceiver.usedUpdateAction);
                                sendBroadcast(i);

                            }

                            @Override
                            public void onSuccess(String json) {


                                try {

                                    Gson gson = new Gson();
                                    // A reply that is not valid JSON for RegisterBean raises
                                    // JsonSyntaxException and takes the same failure path as a
                                    // non-zero code.
                                    BaseBean responseBody = (RegisterBean) gson.fromJson(json,RegisterBean.class);

                                    if (responseBody.getCode() == 0){

                                        String uid = ((RegisterBean) responseBody.getData()).getUid();
                                        String token = ((RegisterBean) responseBody.getData()).getToken();

                                        AppConfig.userId = uid;
                                        AppConfig.userToken = token;

                                        AppPreferences.getInstance().setAppUid(uid);
                                        AppPreferences.getInstance().setAppToken(token);

                                        ThreadUtils.runOnMain(() -> onLogOutDone());
                                        MediaUtils.notifyOwnFormworks(SettingActivity.this);



                                    }else {

                                        sendHandlerMessage(handler,0,getResources().getString(R.string.set_log_out_fail));

                                    }

                                } catch (JsonSyntaxException e) {
                                    sendHandlerMessage(handler,0,getResources().getString(R.string.set_log_out_fail));
                                    e.printStackTrace();
                                }



                            }
                        });




                        dialog.dismiss();
                    }

                    @Override
                    public void onOk(MessageDialog dialog) {

                        dialog.dismiss();
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {

                    }
                });

                break;

            // The count starts at 1, and the first tap posts a reset 4000 ms later. Taps one to
            // four raise the count to 5. A fifth tap inside that window finds 5, flips
            // AppConfig.isAutoSave, toasts the new state and starts over at 1. If the reset fires
            // first, counting restarts from 1.
            case R.id.set_version:

                if (versionClickCount == 5){

                    versionClickCount = 1;

                    AppConfig.isAutoSave = !AppConfig.isAutoSave;

                    if (AppConfig.isAutoSave){
                        Toast.makeText(this,"ShowCut watermark: turned on",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"ShowCut watermark: turned off",Toast.LENGTH_SHORT).show();
                    }



                }else {
                    versionClickCount += 1;

                    // Only one reset is pending at a time, so later taps do not extend the
                    // 4-second window.
                    if (canScheduleReset){
                        canScheduleReset = false;
                        ThreadUtils.postDelayed(() -> resetVersionClicks(),4000);
                    }

                }


                break;

            case R.id.set_feedback_view:

                // Builds a plain-text mail draft with a fixed recipient and subject, restricted by
                // setPackage to one mail app. If no activity can handle it, startActivity throws
                // and the failure text goes to handler.
                try {
                    Intent email = new Intent(android.content.Intent.ACTION_SEND);
                    email.setType("text/plain");
                    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    email.setPackage("com.google.android.gm");
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "Feedback to ShowCut");

                    startActivity(email);

                }catch (Exception e){
                    sendHandlerMessage(handler,0,"failed to call gmail");
                    e.printStackTrace();
                }

                break;

            case R.id.privacy_Policy:

                Intent in3 = new Intent();
                in3.setAction("android.intent.action.VIEW");
                in3.setData(Uri.parse("https://policies.example/html/PrivacyPolicy.html"));
                startActivity(in3);

                break;

                case R.id.iv_back:

                    finish();

                break;


        }
    }

    /**
     * Posted 4 s after the first tap of a sequence. It restores the starting count and allows the
     * next reset to be scheduled.
     */
    private void resetVersionClicks(){
        versionClickCount = 1;
        canScheduleReset = true;

    }

    /**
     * Drops pending handler messages so that no failure toast appears for a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Logs the settings_show event, then fills in the uid, the logout row, the version name and
     * the cache size.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {

        MediaUtils.logEvent(null,false,"","settings_show");

        // Only test users see their uid.
        if (AppConfig.isTestUser){
            setUid.setText(AppConfig.userId);
            setUid.setVisibility(View.VISIBLE);
        }else {
            setUid.setVisibility(View.GONE);
        }



        // The logout row is shown only while AppConfig.isSignedIn is set.
        if (AppConfig.isSignedIn){
            setLogOutView.setVisibility(View.VISIBLE);

        }else {
            setLogOutView.setVisibility(View.GONE);
        }

        PackageManager manager = this.getPackageManager();

        // If the app's own package lookup fails, the version label stays as the layout set it.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);


            versionNumber.setText(info.versionName);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Storage types 1, 2, 3 and 5 are measured in turn. A folder joins cachePaths only when
        // its size is above 0, and the sizes add up into totalCache. For example, sizes of 100, 0,
        // 50 and 0 bytes record the first and third folders and give a total of 150, which
        // formatFileSize turns into the label.
        String materialThumb = FileUtils2.getStoragePath(this,1);
        String materialSrc = FileUtils2.getStoragePath(this,2);
        String downloadPath = FileUtils2.getStoragePath(this,3);
        String exportPath = FileUtils2.getStoragePath(this,5);
        long materialThumbSize = FileUtils2.getFolderSize(new File(materialThumb));
        long materialSrcSize = 0;
        if (materialThumbSize > 0){

            cachePaths.add(materialThumb);
            materialSrcSize = materialThumbSize+0;
        }

        long download_Size = FileUtils2.getFolderSize(new File(materialSrc));

        if (download_Size > 0){
            cachePaths.add(materialSrc);
            materialSrcSize += download_Size;
        }



        long exportSize = FileUtils2.getFolderSize(new File(downloadPath));
        long download_size2 = materialSrcSize;
        if (exportSize > 0){
            cachePaths.add(downloadPath);
            download_size2 = materialSrcSize+exportSize;
        }



        long totalCache = download_size2;

        long export_size2 = FileUtils2.getFolderSize(new File(exportPath));
        if (export_size2 > 0){
            cachePaths.add(exportPath);
            totalCache = download_size2+export_size2;
        }

        String storageSize = MediaUtils.formatFileSize(totalCache);

        cacheSize.setText(storageSize);

    }
}
