/*
 * Runs the launch screen. It logs start events, resolves the user's country, reads a pending
 * template id from a dynamic link or push notification, and applies remote config that selects the
 * ad network and feature switches. setupViews configures remote config, calls applyRemoteConfig
 * and records startTime. Unless the task was only brought to the front, it then schedules
 * openNextScreen two seconds later, which shows the guide or the main screen. The back key clears
 * canOpenNext, which stops that hand-off. Most results go into static AppConfig and MyApplication
 * fields for later screens.
 */
package com.dralania.showtime.mememaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AdsCountry;
import com.dralania.showtime.mememaker.bean.CoverAdBean;
import com.dralania.showtime.mememaker.bean.CoverShowBean;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

import app.config.AppConfig;
import ads.max.core.AppLovinInitializer;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Revision(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * Cleared by the back key so the delayed hand-off does nothing after the user leaves. It is
     * never set back to true.
     */
    private boolean canOpenNext = true;
    /**
     * Millisecond timestamps whose difference is logged as duration_open_app.
     */
    private long endTime = 0;
    private long startTime = 0;

    /**
     * Starts Tenjin or AppsFlyer at once if an earlier launch stored state 2, then fetches remote
     * config and walks every key in the completion callback. Each SDK keeps a stored state: 0
     * means not yet decided, 2 means chosen and started, 1 means not started.
     */
    private void applyRemoteConfig() {
        if (AppPreferences.getInstance().getTenJinNum() == 2) {
            MyApplication.getInstance().initTenjin();
        }
        if (AppPreferences.getInstance().getAppsflyerNum() == 2) {
            MyApplication.getInstance().initAppsFlyer();
        }
        // A plain fetch is issued only until the user has tapped create-now. fetchAndActivate
        // below runs on every launch.
        if (!AppPreferences.getInstance().isClickCreateNowStatus()) {
            MyApplication.remoteConfig.fetch();
        }
        // onComplete runs on success and failure alike, so the loop reads whatever values are
        // active. Only the ad-type branch checks isSuccessful, and on failure the failure listener
        // falls back to AdMob instead.
        MyApplication.remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Keys are matched with contains, so any key that includes one of these names as a
                // substring triggers that branch, once for each such key.
                for (Map.Entry<String, FirebaseRemoteConfigValue> entry : MyApplication.remoteConfig.getAll().entrySet()) {
                    // The roll is Math.random()*100 truncated to an int, giving 0 to 99. A
                    // configured value of 30 passes on rolls 0 to 29, about 30% of launches. A
                    // value of 0 or less never passes, and 100 or more always passes.
                    if (entry.getKey().contains(AppConfig.initRatioKey)) {
                        // Random roll against the configured percentage
                        if (((int) (Math.random() * 100.0d)) < ((int) MyApplication.remoteConfig.getDouble(AppConfig.initRatioKey))) {
                            if (AppPreferences.getInstance().getTenJinNum() == 0) {
                                MyApplication.getInstance().initTenjin();
                                AppPreferences.getInstance().setTenJinNum(2);
                            }
                        } else {
                            // A failed roll stores 1 even when the SDK was started on an earlier
                            // launch, so state 2 can drop to 1. A later passing roll does not
                            // raise 1 again, because initialization only happens from 0.
                            AppPreferences.getInstance().setTenJinNum(1);
                        }
                    }
                    if (entry.getKey().contains(AppConfig.initAfKey)) {
                        if (((int) (Math.random() * 100.0d)) < ((int) MyApplication.remoteConfig.getDouble(AppConfig.initAfKey))) {
                            if (AppPreferences.getInstance().getAppsflyerNum() == 0) {
                                MyApplication.getInstance().initAppsFlyer();
                                AppPreferences.getInstance().setAppsflyerNum(2);
                            }
                        } else {
                            AppPreferences.getInstance().setAppsflyerNum(1);
                        }
                    }
                    // Any value other than exactly admob selects AppLovin (1).
                    if (task.isSuccessful() && entry.getKey().contains(AppConfig.adTypeKey)) {
                        if (MyApplication.remoteConfig.getString(AppConfig.adTypeKey).equals("admob")) {
                            SplashActivity.this.initAdSdk(0);
                        } else {
                            SplashActivity.this.initAdSdk(1);
                        }
                    }
                    if (entry.getKey().contains("discover_switch")) {
                        // The JSON value must parse to a CoverShowBean. This branch only ever sets
                        // isDiscoverEnabled to true and never clears it.
                        CoverShowBean coverShowBean = new Gson().fromJson(MyApplication.remoteConfig.getString("discover_switch"), CoverShowBean.class);
                        if (coverShowBean.isDiscover_switch()) {
                            Iterator<AdsCountry> it = coverShowBean.getFeedRegions().iterator();
                            while (true) {
                                if (it.hasNext()) {
                                    AdsCountry next = it.next();
                                    // A region code of 0 matches every country. Otherwise the
                                    // numeric code is compared as text with
                                    // MyApplication.countryCode: a code of 86 matches the string
                                    // "86".
                                    if (next.getCode() == 0 || String.valueOf(next.getCode()).equals(MyApplication.countryCode)) {
                                        AppConfig.isDiscoverEnabled = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    if (entry.getKey().contains("discover_config")) {
                        CoverAdBean coverAdBean = new Gson().fromJson(MyApplication.remoteConfig.getString("discover_config"), CoverAdBean.class);
                        // The ad switch is read as text and must equal "true" exactly.
                        if (coverAdBean.getAd_switch().equals("true")) {
                            Iterator<AdsCountry> it2 = coverAdBean.getFeedRegions().iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                AdsCountry next2 = it2.next();
                                if (next2.getCode() == 0 || String.valueOf(next2.getCode()).equals(MyApplication.countryCode)) {
                                    // In the first matching region, the ad settings are applied
                                    // only if the IBU list contains AppConfig.organicChannel. If
                                    // it does not, the region loop still stops and nothing is set.
                                    Iterator<String> it3 = coverAdBean.getIBU().iterator();
                                    while (true) {
                                        if (it3.hasNext()) {
                                            if (it3.next().equals(AppConfig.organicChannel)) {
                                                AppConfig.isDiscoverAdEnabled = true;
                                                // Stored one lower than the configured position: a
                                                // first_ad_position of 3 gives an discoverAdFirstPosition of 2.
                                                AppConfig.discoverAdFirstPosition = coverAdBean.getFirst_ad_position() - 1;
                                                // The interval is stored as configured, without the
                                                // one-step shift applied to the first position.
                                                AppConfig.discoverAdInterval = coverAdBean.getAd_interval();
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    // Only the first matching region is checked
                                    break;
                                }
                            }
                        }
                    }
                    if (entry.getKey().contains("sub_pop_space")) {
                        // The double is truncated to an int, so 2.7 becomes 2.
                        AppConfig.selectedIndex = (int) MyApplication.remoteConfig.getDouble("sub_pop_space");
                    }
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure onComplete has also run, but its ad-type branch was skipped, so AdMob
                // is started here.
                SplashActivity.this.initAdSdk(0);
            }
        });
    }

    // Logs the launch duration, then opens the guide or the main screen
    private void openNextScreen(boolean showGuide) {
        // Does nothing once back has been pressed. The logged time is the milliseconds since
        // setupViews recorded startTime, sent as a string.
        if (this.canOpenNext) {
            this.endTime = new Date().getTime();
            HashMap hashMap = new HashMap();
            hashMap.put("time", "" + (this.endTime - this.startTime));
            MediaUtils.logEvent(hashMap, false, "", "duration_open_app");
            if (showGuide) {
                startActivity(new Intent(this, GuideActivity.class));
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the splash and blocks the pending hand-off. Other keys get the default
        // handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        this.canOpenNext = false;
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void initContent(Bundle bundle) {
        MediaUtils.logEvent(null, false, "", "App_Start");
        // The stored open count goes up by one on every launch.
        AppPreferences.getInstance().setOpenNumPay(AppPreferences.getInstance().getOpenNumPay() + 1);
        String country = AppPreferences.getInstance().getCountry();
        String a2Code = AppPreferences.getInstance().getA2Code();
        // Without both cached values, country data can come only from the network. When offline,
        // this method leaves countryCode and country unset.
        if (country.isEmpty() || a2Code.isEmpty()) {
            if (MediaUtils.isNetworkAvailable(this)) {
                ApiClient.getCountryCode(new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // getCountryCode derives the country code from the response, and the raw
                        // response itself is stored through setA2Code.
                        MyApplication.countryCode = MediaUtils.getCountryCode(SplashActivity.this, response);
                        AppPreferences.getInstance().setCountry(MyApplication.countryCode);
                        MyApplication.country = response;
                        AppPreferences.getInstance().setA2Code(MyApplication.country);
                    }

                    @Override
                    public void onSpecialCode(String str) {
                        // A special response opens the main screen at once, without waiting for
                        // the two-second timer.
                        SplashActivity.this.openNextScreen(false);
                    }

                    @Override
                    public void onError(Exception exc) {
                        exc.printStackTrace();
                    }
                });
            }
        } else {
            // The cached values are used immediately, and a network lookup, when available,
            // refreshes them afterwards.
            MyApplication.countryCode = country;
            MyApplication.country = a2Code;
            if (MediaUtils.isNetworkAvailable(this)) {
                ApiClient.getCountryCode(new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String response) {
                        MyApplication.countryCode = MediaUtils.getCountryCode(SplashActivity.this, response);
                        AppPreferences.getInstance().setCountry(MyApplication.countryCode);
                        MyApplication.country = response;
                        AppPreferences.getInstance().setA2Code(MyApplication.country);
                    }

                    @Override
                    public void onSpecialCode(String str) {
                        SplashActivity.this.openNextScreen(false);
                    }

                    @Override
                    public void onError(Exception exc) {
                        exc.printStackTrace();
                    }
                });
            }
        }
        // This runs asynchronously, so it can finish after the notification branch below and
        // overwrite pendingTemplateId.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<com.google.firebase.dynamiclinks.PendingDynamicLinkData>() {
            @Override
            public void onSuccess(com.google.firebase.dynamiclinks.PendingDynamicLinkData linkData) {
                Uri uri;
                if (linkData != null) {
                    uri = linkData.getLink();
                } else {
                    uri = null;
                }
                if (uri != null) {
                    // Only the id query parameter is read. A non-numeric id sets pendingTemplateId
                    // to -1 and skips the flag and both events. A link without an id also sets -1.
                    String templateId = MediaUtils.parseQueryParams(String.valueOf(uri)).get("id");
                    if (templateId != null) {
                        try {
                            AppConfig.pendingTemplateId = Integer.parseInt(templateId);
                        } catch (NumberFormatException e) {
                            AppConfig.pendingTemplateId = -1;
                            return;
                        }
                        AppConfig.isFromDynamicLink = true;
                        HashMap hashMap = new HashMap();
                        hashMap.put("id", templateId);
                        MediaUtils.logEvent(hashMap, true, templateId, "multi_package_distribution");
                        HashMap hashMap2 = new HashMap();
                        hashMap2.put("id", templateId);
                        hashMap2.put("source", "DynamicLink");
                        MediaUtils.logEvent(hashMap2, true, templateId, "Template_Refer_show");
                        return;
                    }
                    AppConfig.pendingTemplateId = -1;
                }
            }
        });
        // App opened from a push notification
        if (getIntent() != null && getIntent().hasExtra("google.message_id")) {
            Intent intent = getIntent();
            // Reset to -1 first, so a notification without a usable id leaves no template pending.
            AppConfig.pendingTemplateId = -1;
            if (intent.hasExtra("id")) {
                String templateId = null;
                try {
                    templateId = intent.getStringExtra("id");
                    if (templateId != null) {
                        AppConfig.isFromDynamicLink = true;
                        AppConfig.pendingTemplateId = Integer.parseInt(templateId);
                        LogUtils.logDebug(this.className, "FCM initData: " + AppConfig.pendingTemplateId);
                        HashMap hashMap = new HashMap();
                        hashMap.put("id", templateId);
                        hashMap.put("source", "DynamicLink");
                        MediaUtils.logEvent(hashMap, true, templateId, "Template_Refer_show");
                    }
                } catch (Exception e) {
                    // Catches a non-numeric id. pendingTemplateId then stays -1, while templateId is
                    // still logged below.
                    e.printStackTrace();
                }
                HashMap hashMap2 = new HashMap();
                hashMap2.put("message_id", intent.getStringExtra("google.message_id"));
                if (templateId != null) {
                    hashMap2.put("id", templateId);
                }
                MediaUtils.logEvent(hashMap2, false, "", "fcm_notifi_open_app");
            } else if (intent.hasExtra("type") && intent.hasExtra("name")) {
                // Album notifications store a type/name path: type "a" with name "b" gives "a/b".
                AppConfig.pendingAlbumFolder = intent.getStringExtra("type") + "/" + intent.getStringExtra("name");
                LogUtils.logDebug(this.className, "Album_notify initData: " + AppConfig.pendingAlbumFolder);
            }
        }
        // isHighMemory is recomputed from the memory check on every launch.
        if (MediaUtils.hasEnoughMemory(this, 3221225472L)) {
            AppConfig.isHighMemory = true;
        } else {
            AppConfig.isHighMemory = false;
        }
        // An output setting of 0 is treated as unset and replaced by 1.
        if (AppPreferences.getInstance().getOutputData() == 0) {
            AppPreferences.getInstance().setOutputData(1);
        }
        // A template id stored as failed is reported once as a timeout export failure, then reset
        // to "0", which marks that nothing is pending.
        String templateFail = AppPreferences.getInstance().getTemplateFail();
        if (!templateFail.equals("0")) {
            HashMap hashMap3 = new HashMap();
            hashMap3.put("id", templateFail);
            hashMap3.put("failReason", "time out");
            MediaUtils.logEvent(hashMap3, true, templateFail, "render_export_fail");
            AppPreferences.getInstance().setTemplateFail("0");
        }
    }

    @Override
    public void setupViews() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        MyApplication.remoteConfig = config;
        // Fetched values are reused for up to 3600 seconds before a fetch goes to the server
        // again.
        MyApplication.remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());
        applyRemoteConfig();
        // The logged launch duration is measured from here, so it includes the two-second wait
        // below.
        this.startTime = new Date().getTime();
        // When an existing task is only brought forward, this splash closes. The remote config
        // work above has already started by then.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        MediaUtils.checkInstallReferrer(this);
        StatusBarUtils.setStatusBarTranslucent(this, true);
        // The runnable fires after two seconds. The guide is shown until the user has tapped
        // create-now, and after that the main screen is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppPreferences.getInstance().isClickCreateNowStatus()) {
                    SplashActivity.this.openNextScreen(false);
                } else {
                    SplashActivity.this.openNextScreen(true);
                }
            }
        }, 2000L);
        // The push token is saved only when the request succeeds. A failure leaves the stored
        // token unchanged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String result = task.getResult();
                LogUtils.logDebug(SplashActivity.this.className, "FirebaseMessaging onComplete: " + result);
                AppPreferences.getInstance().setNotifyToken(result);
            }
        });
    }

    // 0 initializes AdMob, 1 initializes AppLovin
    public void initAdSdk(int adNetwork) {
        // Values other than 0 and 1 do nothing and leave AppConfig.adNetwork as it was.
        if (adNetwork != 0) {
            if (adNetwork == 1) {
                // AppLovin is set up with four ad unit ids from resources and setEnabled(false).
                // The completion listener only logs.
                AppLovinInitializer.init(this, new AppLovinInitializer.InitConfig().setRewardedAdUnitId(getResources().getString(R.string.reward_id)).setNativeRatioAdUnitId(getResources().getString(R.string.feed_native_id)).setNativeAdUnitId(getResources().getString(R.string.discover_native_id)).setNativeSimpleAdUnitId(getResources().getString(R.string.preview_native_id)).setEnabled(false), new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                        LogUtils.logDebug("TAG", "initData: mopub");
                    }
                });
                // For both supported values, retryCount ends up equal to adNetwork.
                AppConfig.adNetwork = 1;
                return;
            }
            return;
        }
        // AdMob initialization is started, and adNetwork is set to 0 right away, without waiting
        // for the completion callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                LogUtils.logDebug("TAG", "initData: admob");
            }
        });
        AppConfig.adNetwork = 0;
    }
}
