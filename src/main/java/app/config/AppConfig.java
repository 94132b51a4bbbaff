package app.config;

import com.daasuu.epf.bean.EffectBean;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;
import com.dralania.showtime.mememaker.bean.AudioBean;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.RepicDataBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TransBean;
import com.dralania.showtime.mememaker.bean.UnreadBean;
import com.dralania.showtime.mememaker.bean.VideoBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's shared settings and state, as static fields.
 */
public class AppConfig {

    // ---- Server (settings) ----

    /**
     * Base URL of the server every host below points at: the replacement server on this machine.
     * Set with the system property "mememaker.server" before this class loads, or call useServer.
     */
    public static String serverUrl = System.getProperty("mememaker.server", "http://127.0.0.1:8080");
    /** Main API host; apiPath is appended. */
    public static String apiHost = serverUrl;
    public static String apiPath = "/api";
    /** Video feed host; mediaPath is appended. */
    public static String vapiHost = serverUrl;
    public static String mediaPath = "/vapi";
    /** Animation service host. */
    public static String fapiHost = serverUrl + "/fapi";
    /** Static JSON host: cdnHost + "/fast/api/" + apiVersion + ... */
    public static String cdnHost = serverUrl + "/cdn";
    public static String apiVersion = "v1";
    /** Path of the shared-feed page on apiHost; the country code follows. */
    public static String shareFeedPath = "/share?cc=";
    /** Host of the ad config files (ApiClient.getAdConfig; a fixed CDN host in the first commit). */
    public static String adConfigHost = serverUrl + "/cdn";
    /** Country lookup URL (ApiClient.getCountryCode; a fixed outside host in the first commit). */
    public static String ipLookupUrl = serverUrl + "/ip-api/json";
    /** Base URL of the AI image gateway (BaiduImageApi.baseUrl; a fixed host in the first commit). */
    public static String imageGatewayUrl = serverUrl + "/baidubce/";

    /** Signing keys of SignUtils: POST, GET and header requests. Plain settings. */
    public static String apiKeyPrimary = "local-post-key";
    public static String apiKeySecondary = "local-get-key";
    public static String apiKeyTertiary = "local-header-key";

    /** The feed's "cc" argument. */
    public static String brandName = "mememaker";
    /** "organic" or "no_organic", from the install referrer. */
    public static String organicChannel = "organic";
    /** Dev mode: dev arguments, debug ad config, subscription forced on. Stays off. */
    public static boolean isUpdateRequired = false;

    /** Remote-config key names: Tenjin init %, AppsFlyer init %, ad network. */
    public static String initRatioKey = "init_ratio";
    public static String initAfKey = "init_af";
    public static String adTypeKey = "ad_type";

    /** Key names of the template config.json parts. */
    public static String videoType = "videos";
    public static String effectType = "effects";
    public static String audioType = "audios";
    public static String transitionType = "transitions";
    public static String frameAnimType = "frameAnim";

    /** Highest template version this build opens; a newer one asks for an update. */
    public static int maxTemplateVersion = 1050;

    // ---- Account ----

    /** User id. */
    public static String userId = "";
    /** User token. */
    public static String userToken = "";
    /** Nickname. */
    public static String userName;
    /** Avatar URL. */
    public static String userAvatar;
    /** Signed in with Google or Facebook. */
    public static boolean isSignedIn;
    public static String ugcName;
    public static String ugcAvatar;

    // ---- Subscription, device, debug ----

    /** 1 = subscribed, 0 = not (2 = billing error, unpaid). */
    public static int sessionCount;
    /** Paywall at launch once the launch count reaches it; -1 = off. */
    public static int selectedIndex = -1;
    /** RAM above 3 GiB: dynamic previews. */
    public static boolean isHighMemory;
    /** Test user: no analytics, uid shown in Settings. */
    public static boolean isTestUser;
    /** Tenjin-attributed: events carry "origin". */
    public static boolean isTenjinAttributed;
    public static boolean isRatingShown;

    // ---- Ads ----

    /** Feed ads on, first position and interval. */
    public static boolean isFeedAdEnabled;
    public static int feedAdFirstPosition;
    public static int feedAdInterval;
    /** Preview (native) ads on, first position and interval. */
    public static boolean isPreviewAdEnabled;
    public static int previewAdFirstPosition;
    public static int previewAdInterval;
    /** Discover ads on, first position and interval. */
    public static boolean isDiscoverAdEnabled;
    public static int discoverAdFirstPosition;
    public static int discoverAdInterval;
    /** Discover tab enabled. */
    public static boolean isDiscoverEnabled;
    /** Ad network: 0 AdMob, 1 AppLovin. */
    public static int adNetwork;

    // ---- Deep links and push ----

    /** Opened by a dynamic link or a push. */
    public static boolean isFromDynamicLink;
    /** Opened by a Tenjin deep link. */
    public static boolean isFromTenjinLink;
    public static boolean isFromDeepLink;
    /** Template to open; -1 = none. */
    public static int pendingTemplateId = -1;
    /** Album to open ("type/name"); "" = none. */
    public static String pendingAlbumFolder = "";

    // ---- Lists ----

    /** Tab index -> label id. */
    public static HashMap<Integer, Integer> tabLabelIds = new HashMap<>();
    /** Label id -> loaded templates. */
    public static HashMap<Integer, ArrayList<TemplateBean>> templatesByCategory = new HashMap<>();
    /** Templates the preview pages through. */
    public static ArrayList<TemplateBean> templateList = new ArrayList<>();
    /** Album type -> template ids. */
    public static HashMap<Integer, ArrayList<String>> albumTemplateIds = new HashMap<>();
    /** Label id -> unread templates. */
    public static HashMap<String, ArrayList<UnreadBean>> unreadMessages = new HashMap<>();
    public static ArrayList<AlbumDataBean> albumList = new ArrayList<>();
    public static ArrayList<String> recentIds = new ArrayList<>();
    public static ArrayList<String> favoriteIds = new ArrayList<>();
    /** Template card width and height in px. */
    public static int cardWidth;
    public static int cardHeight;

    // ---- Editor session ----

    /** Template id, name, cover time. */
    public static String templateId;
    public static String templateName;
    public static long templateCoverTime = -1;
    /** Version of the current template. */
    public static int templateVersion;
    /** Template duration (ms). */
    public static long templateDuration;
    /** Unzipped template folder, ending in "/". */
    public static String templateDir = "";
    /** Sub-folder of the template's cpi resources. */
    public static String cpiResourcesDir;
    /** Work folder of this session. */
    public static String workDir = "";
    /** First and second face of a face merge. */
    public static String faceMergeTemplate;
    public static String faceMergeTarget;
    /** Frames folder of the dynamic face, under workDir. */
    public static String faceAnimFolder = "/faceAnim";
    /** Opened from a draft. */
    public static boolean isFromDraft;
    /** Draft format version. */
    public static int draftVersion = 1;
    /** Watermark on. */
    public static boolean isAutoSave = true;
    /** "Feel lucky" flow. */
    public static boolean isFeelLucky;
    /** Cancels the next FFmpeg task. */
    public static boolean cancelNextTask;
    /** The no-Wi-Fi toast is still to show. */
    public static boolean isNoWifiToastPending = true;
    public static int targetWidthSd = 720;
    public static int targetHeightSd = 1280;
    public static int targetWidthHd = 720;
    public static int targetHeightHd = 1280;
    public static RepicDataBean repicData = new RepicDataBean();

    public static ArrayList<VideoBean> videoList = new ArrayList<>();
    public static ArrayList<AudioBean> audioList = new ArrayList<>();
    public static ArrayList<EffectBean> effectList = new ArrayList<>();
    public static ArrayList<EffectBean> frameEffectList = new ArrayList<>();
    /** Editable texts. */
    public static ArrayList<EffectBean> filterList = new ArrayList<>();
    public static HashMap<Integer, SourceBean> sourceBeans = new HashMap<>();
    public static HashMap<Integer, SourceBean> sourceBeansAlt = new HashMap<>();
    public static HashMap<Integer, TransBean> transitionBeans = new HashMap<>();
    /** Slot -> transition image. */
    public static HashMap<Integer, String> transitionNames = new HashMap<>();
    /** Slot -> template source file, then the rendered clip: one map. */
    public static HashMap<Integer, String> sourcePathMap = new HashMap<>();
    /** Slot -> captured photo. */
    public static HashMap<Integer, String> capturedPhotos = new HashMap<>();
    /** Album name -> media; path -> media. */
    public static HashMap<String, ArrayList<MediaBean>> mediaByAlbum = new HashMap<>();
    public static HashMap<String, MediaBean> mediaByPath = new HashMap<>();

    /** Points every host at the server at base, e.g. "http://127.0.0.1:18080". */
    public static void useServer(String base) {
        serverUrl = base;
        apiHost = base;
        vapiHost = base;
        fapiHost = base + "/fapi";
        cdnHost = base + "/cdn";
        adConfigHost = base + "/cdn";
        ipLookupUrl = base + "/ip-api/json";
        imageGatewayUrl = base + "/baidubce/";
    }
}
