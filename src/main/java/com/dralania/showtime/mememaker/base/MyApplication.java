/*
 * Sets up process-wide state when the app starts and holds it in static fields shared across the
 * app: display size, a language code, and API and SDK clients. onCreate fills those fields and
 * initializes the downloader, analytics and social SDKs. It then fetches the ad configuration,
 * which sets AppConfig ad flags for the current country code, and builds the billing client whose
 * listener records subscriptions. initAppsFlyer and initTenjin are public and are not called from
 * onCreate. The Tenjin callback can set a pending template id from a deferred deep link.
 */
package com.dralania.showtime.mememaker.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.downloader.PRDownloaderConfig;
import com.google.gson.Gson;
import app.config.AppConfig;
import app.util.ThreadUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.AdsBean;
import com.dralania.showtime.mememaker.bean.AdsCountry;
import com.dralania.showtime.mememaker.receiver.PayReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.tenjin.android.Callback;
import com.tenjin.android.TenjinSDK;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application {


    /**
     * Set in onCreate and null until the application object has been created.
     */
    public static MyApplication instance = null;
    public static FirebaseAnalytics firebaseAnalytics;


    /**
     * A default that onCreate replaces with a code derived from the device locale.
     */
    public static String language = "en";
    public static String country = "US";
    /**
     * Compared as a string against the numeric region codes in fetchAdConfig.
     */
    public static String countryCode = "1";
    public static TenjinSDK tenjinSdk;
    public static ApiClient apiClient;
    public static Context applicationContext;

    public static FirebaseRemoteConfig remoteConfig;
    public static BillingClient billingClient;

    /**
     * Pixel sizes taken from the display metrics read in onCreate.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static Context appContext;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Requests the ad configuration and, on success, parses it with Gson into AdsBean. The main
     * switch gates both the feed and the native settings.
     */
    private void fetchAdConfig() {
        ApiClient.getAdConfig(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                AdsBean ads = gson.fromJson(result, AdsBean.class);

                // Code 0 matches every country
                if (ads.isMainSwitch()) {
                    if (ads.isFeedSwitch()) {
                        // The first matching region sets the flags and ends the loop; with no
                        // match the AppConfig values keep their previous state. Example:
                        // countryCode "1" matches a region with code 1 because String.valueOf(1)
                        // is "1".
                        for (AdsCountry item : ads.getFeedRegions()) {
                            if (item.getCode() == 0 || String.valueOf(item.getCode()).equals(countryCode)) {
                                AppConfig.isFeedAdEnabled = true;
                                // The configured seat is stored one lower, so a first seat of 3
                                // becomes position 2; the interval is copied unchanged.
                                AppConfig.feedAdFirstPosition = ads.getFirstAdSeat() - 1;
                                AppConfig.feedAdInterval = ads.getAdSeatInterval();
                                break;
                            }
                        }
                    }
                    if (ads.isNativeSwitch()) {
                        // Uses the same matching rule as the feed loop, applied to the native-ad
                        // regions and the preview settings.
                        for (AdsCountry item : ads.getNativeRegions()) {
                            if (item.getCode() == 0 || String.valueOf(item.getCode()).equals(countryCode)) {
                                AppConfig.isPreviewAdEnabled = true;
                                AppConfig.previewAdFirstPosition = ads.getFirstNativeAdSeat() - 1;
                                AppConfig.previewAdInterval = ads.getNativeAdInterval();
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onSpecialCode(String code) {
                // A special code and a thrown error are both logged under the same event name.
                MediaUtils.logEvent(null, false, "", "AdConfig_Cdn_Error");
            }

            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                Map<String, String> paramsKv = new HashMap<>();
                MediaUtils.logEvent(null, false, "", "AdConfig_Cdn_Error");
            }
        });
    }

    public void initAppsFlyer() {
        // The listener only writes each attribution key and value to the debug log; no app state
        // changes.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtils.logDebug("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtils.logDebug("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.logDebug("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.logDebug("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };


        // The SDK is initialized with the id from string resources before start is called.
        AppsFlyerLib.getInstance().init(getResources().getString(R.string.appflyer_id), conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
    }

    public void initBilling() {
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // Success is logged once per update, before any purchase is examined.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            MediaUtils.logEvent(null, false, "", "subscribe_success");
                            for (Purchase purchase : purchases) {
                                // Only purchases whose state equals 1 are processed; any other
                                // state is skipped.
                                if (purchase.getPurchaseState() == 1) {
                                    // A matching product id sets the weekly flag; the break leaves
                                    // only the product loop.
                                    for (String sku : purchase.getSkus()) {
                                        if (sku.equals("showcut_pro_1week")) {
                                            AppPreferences.getInstance().setPayWeek(true);
                                            break;
                                        }
                                    }
                                    // Acknowledgement is sent only for purchases not yet
                                    // acknowledged, so an already acknowledged purchase sets no
                                    // paid flag here.
                                    if (!purchase.isAcknowledged()) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken()).build();
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    // After a successful acknowledgement, sessionCount
                                                    // is reset to 1, the paid flag is stored, and two
                                                    // broadcasts go out in order: payAction, then
                                                    // noAdPayAction.
                                                    AppConfig.sessionCount = 1;
                                                    AppPreferences.getInstance().setPay(true);
                                                    Intent intent = new Intent();
                                                    intent.setAction(PayReceiver.payAction);
                                                    applicationContext.sendBroadcast(intent);

                                                    intent = new Intent();
                                                    intent.setAction(PayReceiver.noAdPayAction);
                                                    applicationContext.sendBroadcast(intent);
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            MediaUtils.logEvent(null, false, "", "subscribe_cancel");
                            LogUtils.logDebug("TAG", "google_pay onPurchasesUpdated: USER_CANCELED");


                        } else {
                            // Any other response code is logged with its number under "type".
                            Map<String, String> paramsKv = new HashMap<>();
                            paramsKv.put("type", String.valueOf(billingResult.getResponseCode()));
                            MediaUtils.logEvent(paramsKv, false, "", "subscribe_other");
                            LogUtils.logDebug("TAG", "google_pay onPurchasesUpdated: else");
                        }
                    }
                }).enablePendingPurchases().build();
    }

    public void initTenjin() {
        tenjinSdk = TenjinSDK.getInstance(this, this.getResources().getString(R.string.tenjin_id));
        tenjinSdk.connect();

        // isRatingShown is set unconditionally, and isTenjinAttributed is restored from a flag
        // stored by an earlier deep link.
        AppConfig.isRatingShown = true;
        if (AppPreferences.getInstance().isTenJinInit()) {
            AppConfig.isTenjinAttributed = true;
        }

        tenjinSdk.getDeeplink(new Callback() {
            @Override
            public void onSuccess(boolean deferred_dl_attempted, boolean deferred, Map<String, String> deferred_dl_params) {
                // Acts only when a deferred deep link was attempted, was found and carries a URL.
                if (deferred_dl_attempted && deferred) {
                    if (deferred_dl_params.containsKey("deferred_deeplink_url")) {
                        AppPreferences.getInstance().setTenJinInit(true);
                        AppConfig.isTenjinAttributed = true;
                        // Flattens all parameters into key=value pairs, each followed by "--"; one
                        // entry a=1 gives "a=1--".
                        StringBuilder sb = new StringBuilder();
                        for (Map.Entry<String, String> entry : deferred_dl_params.entrySet()) {
                            sb.append(entry.getKey());
                            sb.append("=");
                            sb.append(entry.getValue());
                            sb.append("--");
                        }
                        Map<String, String> paramsKv = new HashMap<>();
                        paramsKv.put("tenjin_deeplink", deferred_dl_params.get("deferred_deeplink_url"));
                        paramsKv.put("tenjin_data", sb.toString());
                        MediaUtils.logEvent(paramsKv, false, "", "tenjin_data");

                        String queryString = deferred_dl_params.get("deferred_deeplink_url");
                        // The id query parameter of the deep link becomes the pending template id.
                        // Without an id, the pending id is set to -1.
                        Map<String, String> params = MediaUtils.parseQueryParams(String.valueOf(queryString));
                        String referid = params.get("id");
                        if (referid != null) {
                            AppConfig.isFromTenjinLink = true;
                            AppConfig.pendingTemplateId = Integer.parseInt(referid);
                            Map<String, String> referParams = new HashMap<>();
                            referParams.put("id", "" + AppConfig.pendingTemplateId);
                            referParams.put("source", "tenjinDeeplink");

                            MediaUtils.logEvent(referParams, true, "" + AppConfig.pendingTemplateId, "Template_Refer_show");
                        } else {
                            AppConfig.pendingTemplateId = -1;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, makes classes in the secondary dex files loadable for
        // the rest of startup.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static references are set first so code run during the SDK setup below can reach the
        // application.
        appContext = this;
        instance = this;
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        ThreadUtils.init(this);
        applicationContext = getApplicationContext();
        apiClient = new ApiClient(applicationContext);
        RxFFmpegInvoke.getInstance().setDebug(false);
        com.downloader.PRDownloader.initialize(getApplicationContext());
        FacebookSdk.sdkInitialize(getApplicationContext());
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        // Example: a zh locale with country TW maps to "zht" and with CN to "zhs". The older Java
        // code "in" for Indonesian is stored as "id", and every other language passes through
        // unchanged.
        String lang = getResources().getConfiguration().locale.getLanguage();
        // Chinese is split into simplified (mainland) and traditional
        if (lang.contains("zh")) {
            String cn = Locale.getDefault().getCountry();
            if (cn.toUpperCase().contains("CN")) {
                language = "zhs";
            } else {
                language = "zht";
            }

        } else if (lang.equals("in")) {
            language = "id";
        } else {
            language = lang;
        }

        MediaUtils.sendStartupEvent();

        // Results arrive through the callback, so the AppConfig ad flags change only when it
        // reports success.
        fetchAdConfig();
        // Both timeouts are 30000 ms, which is 30 seconds.
        PRDownloaderConfig config = PRDownloaderConfig
                .newBuilder()
                .setReadTimeout(30000)
                .setConnectTimeout(30000)
                .build();
        com.downloader.PRDownloader.initialize(applicationContext, config);
        // The consumer key and secret come from string resources.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.com_twitter_sdk_android_CONSUMER_KEY), getString(R.string.com_twitter_sdk_android_CONSUMER_SECRET));
        Twitter.initialize(this);
        Twitter.initialize(new TwitterConfig.Builder(this)
                .twitterAuthConfig(authConfig)
                .build());
        // The billing client is built last; its purchase listener handles every later purchase
        // update.
        initBilling();
    }
}
