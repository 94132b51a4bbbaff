/*
 * Keeps one process-wide AppLovin setup. init stores the application context, the ad unit
 * configuration and an optional listener, then starts the SDK with the mediation provider set to
 * "max". When the SDK reports that it is initialized, the configuration is passed to the stored
 * listener. The native and rewarded loaders read their unit ids through getInstance().config, so
 * init must run before any of them, and getInstance throws until it has. A second init call
 * replaces the instance and calls initializeSdk again.
 */
package ads.max.core;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class AppLovinInitializer {

    public Context context;
    public InitConfig config;
    public AppLovinSdk.SdkInitializationListener listener;


    private void initSdk(Context context) {
        // The provider is set first, on the same SDK instance that the next line initializes.
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.getInstance(context).initializeSdk(createInitListener());
    }

    private AppLovinSdk.SdkInitializationListener createInitListener() {
        return configuration -> onSdkInitialized(configuration);

    }

    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        // The listener may be null, and the configuration is then dropped.
        if (listener != null) {
            listener.onSdkInitialized(configuration);
        }
    }

    /*------- Singleton-------------*/
    private static AppLovinInitializer instance;


    public static void init(Context context, InitConfig config, AppLovinSdk.SdkInitializationListener listener) {
        instance = new AppLovinInitializer(context, config, listener);
    }

    private AppLovinInitializer(Context context, InitConfig config, AppLovinSdk.SdkInitializationListener listener) {
        // Only the application context is kept, so this static instance never holds an Activity
        // alive.
        this.context = context.getApplicationContext();
        this.config = config;
        this.listener = listener;
        // initSdk runs last, after every field is set, so the init callback always finds listener
        // in place.
        initSdk(this.context);
    }


    public static AppLovinInitializer getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppLovinInitializer.class.getSimpleName() + " is not init, call init(..) method first.");
        }
        return instance;
    }


    /**
     * Every field is public and mutable, and each setter returns this so calls chain, e.g. new
     * InitConfig().setEnabled(false).setRewardedAdUnitId(id).
     */
    public static class InitConfig {
        public boolean enabled = true;
        public String rewardedAdUnitId = "";
        public String bannerAdUnitId = "";
        public String nativeRatioAdUnitId = "";
        public String nativeAdUnitId = "";
        public String nativeSimpleAdUnitId = "";

        public String interstitialAdUnitId = "";

        public InitConfig setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public InitConfig setNativeAdUnitId(String nativeAdUnitId) {
            this.nativeAdUnitId = nativeAdUnitId;
            return this;
        }

        public InitConfig setNativeRatioAdUnitId(String nativeRatioAdUnitId) {
            this.nativeRatioAdUnitId = nativeRatioAdUnitId;
            return this;
        }

        public InitConfig setNativeSimpleAdUnitId(String nativeSimpleAdUnitId) {
            this.nativeSimpleAdUnitId = nativeSimpleAdUnitId;
            return this;
        }

        public InitConfig setRewardedAdUnitId(String rewardedAdUnitId) {
            this.rewardedAdUnitId = rewardedAdUnitId;
            return this;
        }
    }
}
