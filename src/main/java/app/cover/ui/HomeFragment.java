/*
 * Drives the app's home screen: a rotating banner strip, a pay-status icon, a camera shortcut and
 * a tab pager whose first page is a fixed "MY" page followed by one HomeTabFragment per label from
 * the server. On view creation, bindViews wires every listener and loadData starts loading: cached
 * labels are applied at once and refreshed from the network one second later, and a failed label
 * fetch falls back to a second title-list request through messageHandler. labelList, fragments and
 * the TabLayout tabs are kept index-aligned, and buildTabs or buildTabsSimple rebuilds all three
 * together on the UI thread. Unread template ids are merged into the shared
 * AppConfig.unreadMessages map and shown as red points on tabs, while updateTabStatus counts tabs
 * that are loading and reports the first start and the final finish to an optional
 * LoadingListener.
 */
package app.cover.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.CameraActivity;
import com.dralania.showtime.mememaker.activity.NPreviewActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.activity.ShotTipActivity;
import com.dralania.showtime.mememaker.activity.WebActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.BannerParam;
import com.dralania.showtime.mememaker.bean.FastListBean;
import com.dralania.showtime.mememaker.bean.ListBean;
import com.dralania.showtime.mememaker.bean.ListOutParam;
import com.dralania.showtime.mememaker.bean.ShuffleBean;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.bean.UnreadBean;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AnimatorUtils;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.FixedSpeedScroller;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.StringUtils;
import com.dralania.showtime.mememaker.utils.UnreadRepository;
import com.dralania.showtime.mememaker.view.RotationViewPage;
import com.dralania.showtime.mememaker.view.StatusView;

import app.adapter.BannerPagerAdapter;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    String tag = "HomeFragment";

    /**
     * Checked one by one in openCamera; if any of the three is not granted, the user is sent to
     * ShotTipActivity instead of the camera.
     */
    private final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context appContext;
    private AppBarLayout appBar;
    private LinearLayout contentView;
    private PagerAdapter pagerAdapter;
    /**
     * Index 0 is always a synthetic "MY" entry with id -1, added by applyLabels and
     * applyListOutParam; entry i supplies the title of tab i and the label of fragments[i].
     */
    ArrayList<ListBean> labelList = new ArrayList<>();
    /**
     * Pager pages in tab order: a MineLikeFragment at index 0, then one HomeTabFragment per label;
     * HomePagerAdapter reads this list directly.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set by the first reselect of a tab and cleared 2 s later; a reselect while it is set scrolls
     * the selected tab to the top.
     */
    private boolean tabRefreshPending = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AnimatorSet introAnimator;
    private LayoutInflater inflater;
    private StatusView statusView; //加载失败

    private RotationViewPage shuffleViewPager;
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout pointsLayout;
    private RelativeLayout bannerLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout emptyLayout;
    private ImageView animationView;
    /**
     * Tab index last selected or reselected; refreshSelectedTab uses it to index fragments.
     */
    private int selectedTab = 0;
    private TextView tipsView;
    private ImageView payedIcon;
    private LottieAnimationView unpaidAnimation;
    private ImageButton shotButton;
    private Activity activity;
    private FixedSpeedScroller bannerHelper;
    private final Handler handler = new Handler();
    /**
     * Updated by the banner pager's touch callback so bannerScroller does not advance the banner
     * while a finger is on it.
     */
    private boolean touchingBanner = false;
    /**
     * Cleared for 1 s after each banner click so a quick second tap does not launch the same
     * target twice.
     */
    private boolean bannerClickEnabled = true;
    /**
     * Target banner height in px, computed once from the banner width the first time message 2 is
     * handled.
     */
    private int bannerHeight = 0;

    /**
     * True while the status bar shows the red colour; the app-bar listener and onHiddenChanged use
     * it to apply colours only on a change and to restore them.
     */
    private boolean statusBarRed = true;
    // Counts tabs currently loading: notifies the listener when the first starts and when all finish
    private int pendingLoadCount = 0;
    private LoadingDialog loadingDialog;

    /**
     * Reports a change in whether any tab is loading, as counted by pendingLoadCount.
     */
    public interface LoadingListener {
        void onLoadingChanged(boolean isLoading);
    }
    /**
     * Result of caching the TOP tab's template list in buildTabs; getItemPosition keeps a cached
     * tab page only while this is true.
     */
    private boolean hasFormworks = true;
    /**
     * startTime is taken in bindViews and endTime when the placeholder page is first hidden; their
     * difference in ms is logged as the first-page load duration.
     */
    private long startTime = 0, endTime = 0;
    /**
     * App-bar scroll distance in px (72 dp, set in loadData) past which the status bar switches
     * from red to white.
     */
    private int collapseThreshold = 0;
    private LoadingListener loadingListener;

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    /**
     * Runs on the thread the fragment was created on and dispatches by msg.what: 16 and 17 start
     * the two label requests, 2 animates the banner height, 3 and 4 update views, 0 and 1 show
     * toasts; onDestroyView removes all pending messages.
     */
    private final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent 1 s after cached labels are applied, so the network copy replaces them.
                case 16:
                    fetchLabels();
                    break;
                // Sent when the label request fails or returns no labels; loadUserInfo tries a
                // different list request.
                case 17:
                    loadUserInfo();
                    break;
                case 1:
                    if (HomeFragment.this.getActivity() != null) {
                        Toast.makeText(HomeFragment.this.appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: {
                    if (bannerHeight <= 0) {
                        // Banner height keeps a 164:55 width-to-height ratio; e.g. a 328 px wide
                        // layout gives 328 / 164.0 * 55 = 110 px.
                        bannerHeight = (int) (bannerLayout.getWidth() / 164.0 * 55);
                    }
                    int hei = msg.arg1;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
                    params.height = hei;
                    bannerLayout.setLayoutParams(params);

                    // Grows 10 px every 20 ms until the target is reached; starting at 2 px with a
                    // 110 px target the heights are 2, 12, …, 102, 112, so the last step can go up
                    // to 9 px past the target.
                    if (hei < bannerHeight) {
                        Message message = new Message();
                        message.what = 2;
                        message.arg1 = hei + 10;
                        messageHandler.sendMessageDelayed(message, 20);
                    }
                    break;
                }
                case 3:
                    // Error handling for a failed title-list request: hides the placeholder, shows
                    // status 2 and on retry repeats loadUserInfo once the network is back.
                    emptyLayout.setVisibility(View.GONE);
                    statusView.showState(2);
                    statusView.setOnRetryGetDataListener(new StatusView.RetryListener() {
                        @Override
                        public void refresh() {
                            if (MediaUtils.isNetworkAvailable(appContext)) {
                                loadUserInfo();
                                statusView.showState(4);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case 4:
                    // Sent 10 s after loadData to hide the shot tip.
                    tipsView.setVisibility(View.INVISIBLE);
                    break;
                case 0:
                    if (HomeFragment.this.getActivity() != null) {
                        // msg.obj must be non-null here, since toString is called on it.
                        Toast.makeText(HomeFragment.this.appContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which for a plain
            // Handler does nothing.
            return false;
        }
    });

    /**
     * Serves pages straight from fragments and titles from labelList, so both lists must be
     * updated before notifyDataSetChanged is called.
     */
    public final class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return HomeFragment.this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return HomeFragment.this.fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Guards against a page count larger than labelList, returning an empty title for such
            // pages.
            if (position < HomeFragment.this.labelList.size()) {
                return HomeFragment.this.labelList.get(position).getName();
            }
            return "";
        }

        @Override
        public int getItemPosition(Object object) {
            // A HomeTabFragment that already holds cached data is kept in place while hasFormworks
            // is true; any other HomeTabFragment is reported as gone so the pager drops and
            // re-adds it after notifyDataSetChanged.
            if(object instanceof HomeTabFragment) {
                HomeTabFragment tab = (HomeTabFragment) object;
                if (tab.isCached() && HomeFragment.this.hasFormworks) {
                    return POSITION_UNCHANGED;
                }
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Auto-advances the banner by one page every 5 s while it has more than one banner and is not
     * being touched; it dereferences bannerAdapter, which bindViews creates.
     */
    private final Runnable bannerScroller = new Runnable() {
        @Override
        public void run() {
            if (bannerAdapter.getRealCount() > 1 && !touchingBanner) {
                int ce = shuffleViewPager.getCurrentItem();
                shuffleViewPager.setCurrentItem(ce + 1);
                bannerHelper.attachToViewPager(shuffleViewPager);
            }

            // Reposts itself even when it did not advance, so the loop keeps running until
            // onDestroyView removes it.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Opens the camera only when the shot intro has been entered and all three permissions are
     * granted; otherwise ShotTipActivity is shown first.
     */
    private void openCamera()
    {
        if(tipsView.getVisibility() == View.VISIBLE){
            tipsView.setVisibility(View.INVISIBLE);
        }

        MediaUtils.logEvent(null, false, "", "FeelLucky_step1_Enter");
        if (!AppPreferences.getInstance().isEnterShot()) {
            Intent intent = new Intent(appContext, ShotTipActivity.class);
            startActivity(intent);
            return;
        }

        for (String p : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(appContext.getApplicationContext(), p) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(appContext, ShotTipActivity.class);
                startActivity(intent);
                return;
            }
        }

        Intent intent = new Intent(appContext, CameraActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches one template by id behind the loading dialog, which every callback dismisses, and
     * opens the preview only for response code 0 with non-null data.
     */
    private void loadTemplateById(final int id) {
        loadingDialog.show();
        ApiClient.getTemplate(String.valueOf(id), new ApiClient.ResultCallback() {
            @Override public void onSuccess(String response) {
                loadingDialog.dismiss();
                TemplateParam par = new Gson().fromJson(response, TemplateParam.class);
                if (par.getCode() == 0) {
                    TemplateBean tmp = par.getData();
                    if (tmp != null)
                        openTemplatePreview(tmp);
                }
            }
            @Override public void onSpecialCode(String response) { loadingDialog.dismiss(); }
            @Override public void onError(Exception e) { loadingDialog.dismiss(); e.printStackTrace(); }
        });
    }

    /** 建 Tab（保留 MY 和 TOP 页） */
    private void scheduleTabBuild() {
        ThreadUtils.runOnUiThread(this::buildTabs);
    }

    /** 建 Tab（保留 MY 页，其余重建） */
    private void scheduleSimpleTabBuild() {
        ThreadUtils.runOnUiThread(this::buildTabsSimple);
    }

    /**
     * Fills user placeholders in the banner URI and appends query parameters; e.g. uri
     * "a?x=#{user.id}#" with param {"user.name":1} becomes "a?x=<id>&user.name=<name>". Only one
     * of the two placeholder kinds is replaced in the uri, the id one being checked first.
     */
    private String buildBannerUri(ShuffleBean sb) {
        String uri = sb.getUri();
        if (uri.contains("#{user.id}#")) {
            uri = uri.replace("#{user.id}#", AppConfig.userId + "");
        }else if(uri.contains("#{user.name}#")){
            uri = uri.replace("#{user.name}#", AppConfig.userName + "");
        }

        String param = "";
        // Each key present in the param JSON adds its parameter with a leading "&"; a param that
        // does not parse adds nothing and is logged.
        if(!sb.getParam().equals("")) {
            try {
                JSONObject ob = new JSONObject(sb.getParam());
                if (ob.has("user.id")) param += "&user.id=" + AppConfig.userId;
                if (ob.has("user.name")) param += "&user.name=" + AppConfig.userName;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return uri+param;
    }

    /**
     * Sets the pay icon, starts the label and banner loading, schedules the tip to hide after 10 s
     * and clears two storage directories in the background.
     */
    private void loadData() {
        // A session count of exactly 1 shows the static paid icon; every other value shows and
        // plays the animated unpaid icon.
        if(AppConfig.sessionCount == 1){
            unpaidAnimation.setVisibility(View.GONE);
            if(unpaidAnimation.isAnimating())
                unpaidAnimation.cancelAnimation();
            payedIcon.setVisibility(View.VISIBLE);
        }else{
            unpaidAnimation.setVisibility(View.VISIBLE);
            unpaidAnimation.playAnimation();
            payedIcon.setVisibility(View.GONE);
        }

        checkNetworkAndLoad();

        int versionCode = MediaUtils.getVersionCode(HomeFragment.this.appContext);
        // The first run with no stored shot version hides the tip and records the current version
        // code.
        if(AppPreferences.getInstance().getShotVersion() <= 0){
            tipsView.setVisibility(View.INVISIBLE);
            AppPreferences.getInstance().setShotVersion(versionCode);
        }

        collapseThreshold = BitmapUtils.dpToPx(appContext, 72);
        messageHandler.sendEmptyMessageDelayed(4, 10000);

        // Directory clearing runs off the UI thread; it takes no locks against other users of
        // those paths.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                FileUtils2.clearDirectory(new File(FileUtils2.getStoragePath(appContext, 4)));
                FileUtils2.clearDirectory(new File(FileUtils2.getStoragePath(appContext, 7)));
            }
        });
    }

    /**
     * Requests the label index; a usable response is written to the labels.json cache and applied,
     * and a missing label list or a request error falls back to loadUserInfo through message 17
     * and logs a failure event.
     */
    private void fetchLabels() {
        ApiClient.getFastIndex(new ApiClient.ResultCallback() {
            @Override public void onSuccess(String response) {
                FastListBean fastData = new Gson().fromJson(response, FastListBean.class);
                if (fastData.getData() != null && fastData.getData().getLabels() != null) {
                    ArrayList<ListBean> labels = fastData.getData().getLabels();
                    // The same path checkNetworkAndLoad reads on the next start, so the raw
                    // response is stored rather than the parsed labels.
                    String file = HomeFragment.this.appContext.getExternalFilesDir(null).getPath() + "/data/labels.json";
                    FileUtils2.writeStringToFile(file, response);
                    applyLabels(labels);
                }else{
                    messageHandler.sendEmptyMessage(17);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("countryCode", MyApplication.countryCode);
                    map.put("language", MyApplication.language);
                    MediaUtils.logEvent(map, false, "", "requestFastFail");
                }
            }
            @Override public void onSpecialCode(String response) { }
            @Override public void onError(Exception e) {
                messageHandler.sendEmptyMessage(17);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("countryCode", MyApplication.countryCode);
                map.put("language", MyApplication.language);
                MediaUtils.logEvent(map, false, "", "requestFastFail");
            }
        });
    }

    /**
     * Prepends the "MY" entry to the labels, syncs unread records, clears the tab-to-label map and
     * schedules buildTabs, which keeps the MY and TOP pages; an empty list triggers the same
     * fallback as a failed request.
     */
    private void applyLabels(ArrayList<ListBean> labels) {
        try {
            if (StringUtils.isEmpty(labels)) {
                messageHandler.sendEmptyMessage(17);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("countryCode", MyApplication.countryCode);
                map.put("language", MyApplication.language);
                MediaUtils.logEvent(map, false, "", "requestFastFail");
                return;
            }
            labelList.clear();
            ListBean my = new ListBean();
            my.setName("MY");
            my.setId(-1);
            labelList.add(my);
            labelList.addAll(labels);
            syncUnreadRecords(labelList);
            // Cleared here and refilled by the tab build, so AppConfig.tabLabelIds only holds the
            // indices of the tabs being built.
            AppConfig.tabLabelIds.clear();
            scheduleTabBuild();
        } catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one 12×12 px dot per real banner, spaced by a 20 px left margin after the first; the
     * first starts selected to match the initial banner.
     */
    private void addBannerPoints() {
        for (int i = 0; i < bannerAdapter.getRealCount(); i++) {
            if (getContext() == null) break;
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(12, 12);
            if (i == 0) point.setBackgroundResource(R.drawable.select_point);
            else { lp.leftMargin = 20; point.setBackgroundResource(R.drawable.none_point); }
            point.setLayoutParams(lp);
            pointsLayout.addView(point);
        }
    }

    /**
     * Issues two independent requests: banners for the carousel, and flash-shot template ids that
     * are grouped into AppConfig.albumTemplateIds by image or video count.
     */
    private void loadBanners() {
        ApiClient.getBanner(new ApiClient.ResultCallback() {
            @Override public void onSuccess(String response) {
                try {
                    BannerParam par = new Gson().fromJson(response, BannerParam.class);
                    if (par.getCode() == 0) {
                        ArrayList<ShuffleBean> list = par.getRecords();
                        if (list.size() > 0) showBanners(list);
                    }
                } catch (com.google.gson.JsonSyntaxException e) { e.printStackTrace(); }
            }
            @Override public void onSpecialCode(String response) { }
            @Override public void onError(Exception e) { e.printStackTrace(); }
        });

        ApiClient.getFlashShot(new ApiClient.ResultCallback() {
            @Override public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // getString returns the value's JSON text even when "data" is an object, so it
                    // is parsed again here.
                    String data = obj.getString("data");
                    JSONObject jobj = new JSONObject(data);
                    JSONArray img = jobj.getJSONArray("image");
                    if (img.length() > 0) {
                        for (int i = 0, count = img.length(); i < count; i++) {
                            JSONObject obj2 = img.getJSONObject(i);
                            // An entry without "version" is always kept; a versioned entry is kept
                            // only when its version is at most AppConfig.maxTemplateVersion. Ids
                            // are appended to any list already stored under the same count.
                            if (!obj2.has("version")) {
                                int key = obj2.getInt("imageNum");
                                if (AppConfig.albumTemplateIds.containsKey(key)) {
                                    ArrayList<String> id = AppConfig.albumTemplateIds.get(key);
                                    if (id != null) {
                                        id.add(obj2.getString("id"));
                                        AppConfig.albumTemplateIds.put(key, id);
                                    }
                                } else {
                                    ArrayList<String> id = new ArrayList<>();
                                    id.add(obj2.getString("id"));
                                    AppConfig.albumTemplateIds.put(key, id);
                                }
                            }else if(obj2.getInt("version") <= AppConfig.maxTemplateVersion) {
                                int key = obj2.getInt("imageNum");
                                if (AppConfig.albumTemplateIds.containsKey(key)) {
                                    ArrayList<String> id = AppConfig.albumTemplateIds.get(key);
                                    if (id != null) {
                                        id.add(obj2.getString("id"));
                                        AppConfig.albumTemplateIds.put(key, id);
                                    }
                                } else {
                                    ArrayList<String> id = new ArrayList<>();
                                    id.add(obj2.getString("id"));
                                    AppConfig.albumTemplateIds.put(key, id);
                                }
                            }
                        }
                    }

                    // Video entries are keyed by videoNum in the same map as images, so an image
                    // count and a video count with equal values share one id list.
                    JSONArray video = jobj.getJSONArray("video");
                    if (video.length() > 0) {
                        for (int i = 0, count = video.length(); i < count; i++) {
                            JSONObject obj2 = video.getJSONObject(i);
                            if (!obj2.has("version")) {
                                int key = obj2.getInt("videoNum");
                                if (AppConfig.albumTemplateIds.containsKey(key)) {
                                    ArrayList<String> id = AppConfig.albumTemplateIds.get(key);
                                    if (id != null) {
                                        id.add(obj2.getString("id"));
                                        AppConfig.albumTemplateIds.put(key, id);
                                    }
                                } else {
                                    ArrayList<String> id = new ArrayList<>();
                                    id.add(obj2.getString("id"));
                                    AppConfig.albumTemplateIds.put(key, id);
                                }
                            }else if(obj2.getInt("version") <= AppConfig.maxTemplateVersion) {
                                int key = obj2.getInt("videoNum");
                                if (AppConfig.albumTemplateIds.containsKey(key)) {
                                    ArrayList<String> id = AppConfig.albumTemplateIds.get(key);
                                    if (id != null) {
                                        id.add(obj2.getString("id"));
                                        AppConfig.albumTemplateIds.put(key, id);
                                    }
                                } else {
                                    ArrayList<String> id = new ArrayList<>();
                                    id.add(obj2.getString("id"));
                                    AppConfig.albumTemplateIds.put(key, id);
                                }
                            }
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
            @Override public void onSpecialCode(String response) { }
            @Override public void onError(Exception e) { }
        });
    }

    /**
     * Fallback list request: success rebuilds the tabs from the title list, an error shows the
     * retry state through message 3, and a special code registers and shows the privacy prompt on
     * the UI thread.
     */
    private void loadUserInfo() {
        ApiClient.getTitleList(new ApiClient.ResultCallback() {
            @Override public void onSuccess(String response) { applyListOutParam(response); }
            @Override public void onSpecialCode(String response) {
                ApiClient.register();
                Runnable run = this::showPrivacyPrompt;
                ThreadUtils.runOnUiThread(run);
            }
            @Override public void onError(Exception e) { e.printStackTrace(); messageHandler.sendEmptyMessage(3); }

            // Confirming the prompt sends three broadcasts reusing one Intent, changing only its
            // action between sends.
            private void showPrivacyPrompt() {
                CommonDialogs.showPrivacyRepeat(appContext, new MessageDialog.ButtonListener() {
                    @Override public void onOk(MessageDialog dialog) {
                        Intent intent = new Intent();
                        intent.setAction(MyDataReceiver.dataUpdateAction);
                        appContext.sendBroadcast(intent);
                        intent.setAction(MyDataReceiver.personalUpdateAction);
                        appContext.sendBroadcast(intent);
                        intent.setAction(MyDataReceiver.usedUpdateAction);
                        appContext.sendBroadcast(intent);
                        dialog.dismiss();
                    }
                    @Override public void onCancel(MessageDialog dialog) { }
                    @Override public void onClose(MessageDialog dialog) { }
                });
            }
        });
    }

    /**
     * 解析标签列表并重建 Tab
     */
    private void applyListOutParam(String response) {
        try {
            ListOutParam listOut = new Gson().fromJson(response, ListOutParam.class);
            // Non-zero codes and empty data return without touching labelList, so the current tabs
            // stay as they are.
            if (listOut.getCode() != 0) return;
            if (StringUtils.isEmpty(listOut.getData())) return;

            labelList.clear();
            ListBean my = new ListBean();
            my.setName("MY");
            my.setId(-1);
            labelList.add(my);
            labelList.addAll(listOut.getData());

            syncUnreadRecords(labelList);
            AppConfig.tabLabelIds.clear();
            // Unlike applyLabels, this path rebuilds every label tab, including TOP.
            scheduleSimpleTabBuild();
        } catch (com.google.gson.JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only banners with version 0 or below, then on the UI thread shows the strip, starts
     * its height animation, sets the adapter and adds dots or disables swiping.
     */
    private void showBanners(final List<ShuffleBean> sbs) {
        final List<ShuffleBean> newsbs = new ArrayList<>();
        for (ShuffleBean shuffleBean: sbs) {
            if(shuffleBean.getVersion() <= 0){
                newsbs.add(shuffleBean);
            }
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerLayout.setVisibility(View.VISIBLE);

                Message msg = new Message();
                msg.what = 2;
                // Starts the message-2 height animation at 2 px; the strip then grows toward its
                // 164:55 height.
                msg.arg1 = 2;
                messageHandler.sendMessage(msg);
                bannerAdapter.setBanners(newsbs);
                shuffleViewPager.setAdapter(bannerAdapter);
                // Starting at realCount × 100 leaves room to swipe backwards; e.g. with 3 banners
                // the pager starts at item 300, which maps to banner 300 % 3 = 0.
                shuffleViewPager.setCurrentItem(bannerAdapter.getRealCount() * 100);
                bannerHelper.attachToViewPager(shuffleViewPager);
                if (bannerAdapter.getRealCount() > 1) {
                    addBannerPoints();
                } else {
                    // With one banner, or none left after filtering, swiping is disabled and the
                    // dot row is hidden.
                    shuffleViewPager.setScroll(false);
                    pointsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews(View root) {
        //需要设置的，这里只设置红色
        StatusBarUtils.setStatusBarColor(activity, R.color.FFEB4762);
        StatusBarUtils.setStatusBarDarkText(activity, false);

        StatusBarUtils.setNavigationBarColor(activity, R.color.white);
        StatusBarUtils.setLightStatusBar(activity, true);

        // Start of the load-duration measurement that hideEmptyPage logs.
        startTime = new Date().getTime();
        appBar = (AppBarLayout) root.findViewById(R.id.home_appbar);
        tabLayout = (TabLayout) root.findViewById(R.id.home_tab);
        viewPager = (ViewPager) root.findViewById(R.id.home_viewpager);
        statusView = (StatusView) root.findViewById(R.id.home_status_view);
        contentView = (LinearLayout) root.findViewById(R.id.home_view);
        shuffleViewPager = (RotationViewPage) root.findViewById(R.id.home_shuffle);

        pointsLayout = (LinearLayout) root.findViewById(R.id.home_points);
        bannerLayout = (RelativeLayout) root.findViewById(R.id.home_banner);
        contentLayout = (RelativeLayout) root.findViewById(R.id.home_content );
        emptyLayout = (RelativeLayout) root.findViewById(R.id.home_content_false);
        animationView = (ImageView) root.findViewById(R.id.home_animation_view);
        shotButton = (ImageButton) root.findViewById(R.id.home_shot);
        tipsView = (TextView) root.findViewById(R.id.home_tips );

        payedIcon = (ImageView) root.findViewById(R.id.home_pay_ed);
        unpaidAnimation = (LottieAnimationView) root.findViewById(R.id.home_pay_un);

        loadingDialog = new LoadingDialog(getContext(), R.style.CustomDialog, getResources().getString(R.string.load_text));
        bannerHelper = new FixedSpeedScroller(getActivity());
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageSelected(int position) {
                // Loads the page after the selected one on first visit, skipping the MY page; e.g.
                // selecting tab 1 loads fragments[2] if it is not yet loaded. The cast assumes
                // every page after index 0 is a HomeTabFragment.
                if (fragments.size() > (position + 1) && position != 0) {
                    HomeTabFragment current = (HomeTabFragment) fragments.get(position + 1);
                    if (!current.isLoaded()) {
                        current.setLoaded(true);
                        current.loadData();
                    }
                }
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Switches colours only when crossing the threshold, using statusBarRed so the
                // status bar is not reset on every offset change.
                if (Math.abs(verticalOffset) >= collapseThreshold) {
                    if(statusBarRed){
                        StatusBarUtils.setStatusBarColor(activity, R.color.white);
                        StatusBarUtils.setStatusBarDarkText(activity, true);

                        StatusBarUtils.setLightStatusBar(activity, true);
                        statusBarRed = false;
                    }
                } else if (!statusBarRed){
                    StatusBarUtils.setStatusBarColor(activity, R.color.FFEB4762);
                    StatusBarUtils.setStatusBarDarkText(activity, false);

                    StatusBarUtils.setLightStatusBar(activity, true);
                    statusBarRed = true;
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabReselected(TabLayout.Tab tab) {
                // Re-applies the selected style to the reselected tab's custom view, creating that
                // view if the tab has none yet.
                selectedTab = tab.getPosition();
                if (tab.getCustomView() == null) { tab.setCustomView(R.layout.home_tab_item); }
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                text.setText(tab.getText());
                try {
                    // getResources throws IllegalStateException when the fragment is not attached;
                    // the style is then skipped.
                    text.setTextColor(getResources().getColor(R.color.black, null));
                    text.setBackgroundResource(R.drawable.home_tab_set_bg);
                    Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(appContext, R.font.poppins_semibold);
                    text.setTypeface(typeface);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }

                // Two reselects within 2 s scroll the tab to the top; refreshing does not clear
                // the flag, so further reselects inside the same window also scroll.
                if (tabRefreshPending) {
                    refreshSelectedTab();
                } else {
                    tabRefreshPending = true;
                    ThreadUtils.postDelayed(() -> tabRefreshPending = false, 2000);
                }
            }
            @Override public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) { tab.setCustomView(R.layout.home_tab_item); }
                selectedTab = tab.getPosition();
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                text.setText(tab.getText());
                try {
                    text.setTextColor(getResources().getColor(R.color.black, null));
                    text.setBackgroundResource(R.drawable.home_tab_set_bg);
                    Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(appContext, R.font.poppins_semibold);
                    text.setTypeface(typeface);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) { tab.setCustomView(R.layout.home_tab_item); }
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                text.setText(tab.getText());
                try {
                    text.setTextColor(getResources().getColor(R.color.r99000000, null));
                    text.setBackgroundResource(R.drawable.tab_text_un_bg);
                    Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(appContext, R.font.poppins_regular);
                    text.setTypeface(typeface);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        });

        shotButton.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    openCamera();
                }
                // Consumes every touch event and acts only on ACTION_UP, so the button gets no
                // normal click handling.
                return true;
            }
        });

        payedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(HomeFragment.this.appContext, PayActivity.class);
                in.putExtra("pay_source", "home");
                // Both pay entries use request code 0x30; onActivityResult refreshes the pay icon
                // for it whatever the result code.
                startActivityForResult(in, 0x30);
            }
        });

        unpaidAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(HomeFragment.this.appContext, PayActivity.class);
                in.putExtra("pay_source", "home");
                startActivityForResult(in, 0x30);
            }
        });

        bannerAdapter = new BannerPagerAdapter(getContext());
        bannerAdapter.setOnBannerClickListener(new BannerPagerAdapter.OnBannerClickListener() {
            @Override public void onBannerClick(ShuffleBean banner) {
                if (!bannerClickEnabled) return;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", String.valueOf(banner.getId()));
                MediaUtils.logEvent(map, true, String.valueOf(banner.getId()), "HomePage_Banner_Click");

                // Re-enabled by a delayed post after 1000 ms.
                bannerClickEnabled = false;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() { bannerClickEnabled = true; }
                }, 1000);
                // Type 21 opens the built link with ACTION_VIEW, 11 opens it in WebActivity, and
                // 10 routes on the raw uri; other types only log the click.
                switch (banner.getBannerType()) {
                    case 21:
                        String link = buildBannerUri(banner);
                        Intent in = new Intent();
                        in.setAction("android.intent.action.VIEW");
                        in.setData(Uri.parse(link));
                        startActivity(in);
                        break;
                    case 11:
                        String linkUrl = buildBannerUri(banner);
                        Intent intent2 = new Intent(HomeFragment.this.getContext(), WebActivity.class);
                        intent2.putExtra("inputLink", linkUrl);
                        startActivity(intent2);
                        break;

                    case 10:
                        // id stays 0 when param is missing or has no integer "id", and a 0 id
                        // makes "template_preview_view" do nothing.
                        int id = 0;
                        String utr = banner.getUri();
                        if (banner.getParam() != null) {
                            try {
                                JSONObject param = new JSONObject(banner.getParam());
                                id = param.getInt("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        switch (utr) {
                            case "template_preview_view":
                                if (id != 0) loadTemplateById(id);
                                break;
                            case "template_list_view":
                                Intent intent = new Intent(HomeFragment.this.getContext(), WebActivity.class);
                                intent.putExtra("list_id", id);
                                intent.putExtra("list_name", banner.getName());
                                startActivity(intent);
                                break;
                        }
                        break;
                }
            }
        });

        shuffleViewPager.setOnViewPagerTouchLister(new RotationViewPage.OnViewPagerTouchListener() {
            @Override public void onTouchStateChanged(boolean touching) { touchingBanner = touching; }
        });
        shuffleViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageSelected(int position) {
                // Maps the pager position back to a banner index for the dots, with 0 used when
                // there are no banners, so the modulo never divides by zero.
                int realPosition = bannerAdapter.getRealCount() == 0 ? 0 : position % bannerAdapter.getRealCount();
                updateBannerIndicator(realPosition);
            }
            @Override public void onPageScrollStateChanged(int state) { }
        });

        introAnimator= new AnimatorSet();
        // Moves animationView from 300 px left of the screen to 300 px past its right edge over
        // 1700 ms; hideEmptyPage cancels it.
        introAnimator.play(AnimatorUtils.animateTranslationX(
                animationView,
                -300, MyApplication.screenWidth+300, 1700, 0, true));
        introAnimator.start();

        // Arabic uses its own tip background resource.
        if(MyApplication.language.equals("ar")){
            tipsView.setBackgroundResource(R.mipmap.home_tip_ar);
        }
    }

    private void buildTabs() {
        // 清除带label的Fragment
        removeExtraTabFragments();

        List<Integer> red = new ArrayList<>();
        for (int i = 0; i < labelList.size(); i++) {
            // i == 0 为MY
            if (i == 0) {
                if (fragments.size() <= 0) fragments.add(new MineLikeFragment());
                continue;
            }

            // On a first build fragments is empty, MY is added at i == 0 and the size is 1, so TOP
            // is created new; on a rebuild removeExtraTabFragments leaves MY and TOP, the size is
            // 2 and TOP is reused.
            int formworkId = labelList.get(i).getId();
            HomeTabFragment hf;
            // 统计未读消息
            if (i == 1 && fragments.size() == 2) {
                // 保留 TOP底版
                hf = (HomeTabFragment) fragments.get(1);
            } else {
                // Counts unread entries for this label whose temp status is false; a positive
                // count adds to pendingLoadCount through updateTabStatus(-1, true) and marks the
                // tab for a red point.
                int size = 0;
                if (AppConfig.unreadMessages.containsKey(String.valueOf(formworkId))) {
                    ArrayList<UnreadBean> unreadIds = AppConfig.unreadMessages.get(String.valueOf(formworkId));
                    if (unreadIds != null) {
                        for (UnreadBean unreadBean : unreadIds) {
                            if (!unreadBean.isTempStatus()) size++;
                        }
                    }
                }
                if (size > 0) {
                    updateTabStatus(-1, true);
                    red.add(i);
                }
                // 创建Fragment
                hf = HomeTabFragment.newInstance(formworkId, false, size);
                // Each new tab reports first data, which hides the placeholder page, and its
                // loading changes, which update the red point and loading count.
                hf.setListener(new HomeTabFragment.TabListener() {
                    @Override public void onDataReady() { hideEmptyPage(); }
                    @Override public void onTabChanged(int id, boolean isLoading) { updateTabStatus(id, isLoading); }
                });
                fragments.add(hf);
            }
            // Assumes label 1 carries a formworks list; its result decides whether the TOP page is
            // kept on later adapter updates.
            if (i == 1) {
                // TOP页缓存模板列表
                hasFormworks = hf.updateCache(labelList.get(i).getFormworks().getRecords());
            }

            // Maps tab index to label id; index 0 (MY) is never added.
            AppConfig.tabLabelIds.put(i, formworkId);
        }

        // Both fragments and labelList are complete at this point, so the adapter and the
        // TabLayout it feeds see matching counts.
        pagerAdapter.notifyDataSetChanged();
        // Keeps every label page alive off-screen, since the limit equals the number of label
        // tabs.
        viewPager.setOffscreenPageLimit(AppConfig.tabLabelIds.size());

        // 更新tab widget
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            // Tabs are recreated by setupWithViewPager on data change, so every tab gets a fresh
            // custom view styled as unselected.
            if (tab.getCustomView() == null) tab.setCustomView(R.layout.home_tab_item);

            TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            text.setText(tab.getText());
            text.setBackgroundResource(R.drawable.tab_text_un_bg);
            Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(appContext, R.font.poppins_regular);
            text.setTypeface(typeface);
            for (Integer ri : red) {
                if (ri == i) {
                    View red_point = tab.getCustomView().findViewById(R.id.tab_status);
                    red_point.setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (i == 0) {
                RelativeLayout.LayoutParams pc = (RelativeLayout.LayoutParams) text.getLayoutParams();
                pc.leftMargin = BitmapUtils.dpToPx(appContext, 16);
                text.setLayoutParams(pc);
            }
        }
        // Opens the first label tab; both callers guarantee labelList has MY plus at least one
        // label, so tab 1 exists.
        viewPager.setCurrentItem(1);

        // Preload the tab after the first template tab
        if (fragments.size() > 2) {
            // Preloading index 2 means the tab after the opening one has data before it is swiped
            // to.
            HomeTabFragment hf = (HomeTabFragment) fragments.get(2);
            if (!hf.isLoaded()) {
                hf.setLoaded(true);
                hf.loadData();
            }
        }

        tabLayout.getTabAt(1).select();
    }

    /**
     * Same as buildTabs except that every label page, TOP included, is recreated and no template
     * cache is set.
     */
    private void buildTabsSimple() {
        // 清除带label的Fragment
        removeTabFragments();

        List<Integer> red = new ArrayList<>();
        for (int i = 0; i < labelList.size(); i++) {
            // i == 0 为MY
            if (i == 0) {
                if (fragments.size() <= 0) fragments.add(new MineLikeFragment());
                continue;
            }

            int formworkId = labelList.get(i).getId();
            HomeTabFragment hf;
            // 统计未读消息
            int size = 0;
            if (AppConfig.unreadMessages.containsKey(String.valueOf(formworkId))) {
                ArrayList<UnreadBean> unreadIds = AppConfig.unreadMessages.get(String.valueOf(formworkId));
                if (unreadIds != null) {
                    for (UnreadBean unreadBean : unreadIds) {
                        if (!unreadBean.isTempStatus()) size++;
                    }
                }
            }
            if (size > 0) {
                updateTabStatus(-1, true);
                red.add(i);
            }
            // 创建Fragment
            hf = HomeTabFragment.newInstance(formworkId, false, size);
            hf.setListener(new HomeTabFragment.TabListener() {
                @Override public void onDataReady() { hideEmptyPage(); }
                @Override public void onTabChanged(int id, boolean isLoading) { updateTabStatus(id, isLoading); }
            });
            fragments.add(hf);
            AppConfig.tabLabelIds.put(i, formworkId);
        }

        pagerAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(AppConfig.tabLabelIds.size());

        // 更新tab widget
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;
            if (tab.getCustomView() == null) tab.setCustomView(R.layout.home_tab_item);

            TextView text = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
            text.setText(tab.getText());
            text.setBackgroundResource(R.drawable.tab_text_un_bg);
            Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(appContext, R.font.poppins_regular);
            text.setTypeface(typeface);
            for (Integer ri : red) {
                if (ri == i) {
                    View red_point = tab.getCustomView().findViewById(R.id.tab_status);
                    red_point.setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (i == 0) {
                RelativeLayout.LayoutParams pc = (RelativeLayout.LayoutParams) text.getLayoutParams();
                pc.leftMargin = BitmapUtils.dpToPx(appContext, 16);
                text.setLayoutParams(pc);
            }
        }
        viewPager.setCurrentItem(1);

        // Preload the tab after the first template tab
        if (fragments.size() > 2) {
            HomeTabFragment hf = (HomeTabFragment) fragments.get(2);
            if (!hf.isLoaded()) {
                hf.setLoaded(true);
                hf.loadData();
            }
        }

        tabLayout.getTabAt(1).select();
    }

    /**
     * Shows the paid icon when the session count is 1 and the animated unpaid icon otherwise; run
     * after returning from the pay screen.
     */
    private void updatePayIcon(){
        if(AppConfig.sessionCount == 1){
            unpaidAnimation.setVisibility(View.GONE);
            if(unpaidAnimation.isAnimating())
                unpaidAnimation.cancelAnimation();
            payedIcon.setVisibility(View.VISIBLE);
        }else{
            unpaidAnimation.setVisibility(View.VISIBLE);
            unpaidAnimation.playAnimation();
            payedIcon.setVisibility(View.GONE);
        }


    }

    /**
     * 清空所有带label的fragment，只保留MY
     */
    private void removeTabFragments(){
        if(fragments != null){
            MineLikeFragment my = null;
            FragmentTransaction ft = null;
            try {
                // Collects removals for every page after MY in one transaction; MY is kept only
                // when the list is not empty.
                ft = getChildFragmentManager().beginTransaction();
                if(fragments.size() > 0){
                    my = (MineLikeFragment)fragments.get(0);
                }

                int lastIndex = fragments.size();
                for(int i = 1; i < lastIndex; i++){
                    ft.remove(fragments.get(i));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The list is rebuilt before the commit so that only MY remains in fragments whatever
            // the transaction outcome.
            fragments.clear();
            if(my != null) fragments.add(my);

            try {
                // commitNow applies the removals synchronously, so the pager update that follows
                // does not find the old pages still attached.
                ft.commitNow();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 清空带label的fragment，保留MY和TOP
     */
    private void removeExtraTabFragments() {
        if (fragments != null) {
            MineLikeFragment my = null;
            HomeTabFragment top = null;
            FragmentTransaction ft = null;
            try {
                ft = getChildFragmentManager().beginTransaction();
                // MY and TOP are kept only when there are at least two pages; with just one, MY is
                // dropped as well and buildTabs adds a new MineLikeFragment.
                if (fragments.size() > 1) {
                    my = (MineLikeFragment) fragments.get(0);
                    top = (HomeTabFragment) fragments.get(1);
                }
                int lastIndex = fragments.size();
                for (int i = 2; i < lastIndex; i++) {
                    ft.remove(fragments.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragments.clear();
            if (my != null) fragments.add(my);
            if (top != null) fragments.add(top);

            try {
                ft.commitNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void checkNetworkAndLoad(){
        // With a network, a cached labels.json is applied at once and refreshed after 1 s,
        // otherwise labels are fetched; banners are always loaded. Without a network the
        // placeholder is hidden and a retry listener repeats both loads once the network returns.
        if(MediaUtils.isNetworkAvailable(appContext)){
            String file = activity.getExternalFilesDir(null).getPath() + "/data/labels.json";
            File f = new File(file);
            if(f.exists()) {
                String content = FileUtils2.readFileContent(file);
                if(!StringUtils.isBlank(content)) {
                    // Applied on the calling thread without the null checks fetchLabels makes on
                    // the parsed data.
                    applyLabels(new Gson().fromJson(content, FastListBean.class).getData().getLabels());
                }
                messageHandler.sendEmptyMessageDelayed(16, 1000);
            }else{
                fetchLabels();//查询首页加载信息
            }

            loadBanners();//查询banner配置

            statusView.showState(4);
        }else{
            emptyLayout.setVisibility(View.GONE);
            statusView.showState(2);
            statusView.setOnRetryGetDataListener(new StatusView.RetryListener() {
                @Override
                public void refresh() {
                    if(MediaUtils.isNetworkAvailable(appContext)) {
                        fetchLabels();
                        loadBanners();
                        statusView.showState(4);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Highlights only the dot at position and resets all others.
     */
    private void updateBannerIndicator(int position) {
        for (int i = 0; i < pointsLayout.getChildCount(); i++) {
            View point = pointsLayout.getChildAt(i);
            if (i == position) {
                point.setBackgroundResource(R.drawable.select_point);
            } else {
                point.setBackgroundResource(R.drawable.none_point);
            }
        }
    }

    /**
     * Logs the click, stores the chosen template in AppConfig and opens NPreviewActivity on a
     * one-item list at position 0.
     */
    private void openTemplatePreview(TemplateBean tempBean) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", tempBean.getId());
        MediaUtils.logEvent(map, true, tempBean.getId(), "template_card_click");

        MediaUtils.fetchUserConfig(0);
        AppConfig.isFromDraft = false;
        AppConfig.templateId = tempBean.getId();
        AppConfig.templateName = tempBean.getName();
        // Negative preview times are stored as -1; e.g. -5 becomes -1 while 0 stays 0.
        if(tempBean.getExportPreviewAt() >= 0){
            AppConfig.templateCoverTime = tempBean.getExportPreviewAt();
        }else{
            AppConfig.templateCoverTime = -1;
        }

        AppConfig.templateVersion = tempBean.getVersion();

        ArrayList<TemplateBean> templateBeans = new ArrayList<>();
        templateBeans.add(tempBean);
        AppConfig.templateList = templateBeans;

        Intent intent = new Intent(appContext, NPreviewActivity.class);
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    /**
     * Rebuilds the unread map from each label's "newly" ids: ids already cached keep their
     * UnreadBean, new ids get a database row and a fresh unread bean, and ids no longer listed are
     * dropped. E.g. cached [10, 11] with newly [11, 12] keeps 11, inserts 12 and drops 10.
     */
    private void syncUnreadRecords(ArrayList<ListBean> labels) {
        HashMap<String, ArrayList<UnreadBean>> newUnreads = new HashMap<>();
        for (ListBean labelBean: labels) //遍历获取Label的newly信息
        {
            // Labels without a newly list, and label "103", get no entry in the new map at all.
            if(labelBean.getNewly() == null) continue;
            String labId = String.valueOf(labelBean.getId());
            if(labId.equals("103")) continue;

            ArrayList<UnreadBean> unreads = new ArrayList<>();
            ArrayList<Integer> newlys = labelBean.getNewly();
            if(AppConfig.unreadMessages.containsKey(labId)){
                ArrayList<UnreadBean> unreadIds = AppConfig.unreadMessages.get(labId);
                if(unreadIds != null) {
                    for (Integer number : newlys) {//检测缓存里是否有
                        boolean isExist = false;
                        String id = String.valueOf(number);
                        // 遍历获取缓存的未读，如果已存在，就添加进入
                        for (UnreadBean unreadBean : unreadIds) {
                            if (unreadBean.getTempId().equals(id)) {
                                isExist = true;
                                unreads.add(unreadBean);
                                break;
                            }
                        }
                        if(!isExist){
                            // New rows are inserted with status 0 and the current time; the row id
                            // is then read back by template id and label id.
                            Object[] args= {id, labId, 0, new Date().getTime()};
                            UnreadRepository.getInstance().insertUnread(appContext, args);
                            UnreadBean bean = new UnreadBean();
                            bean.setId(UnreadRepository.getInstance().queryTemplateStatus(appContext, new String[]{id, labId}));
                            bean.setTempId(id);
                            bean.setTempLabel(labId);
                            bean.setTempStatus(false);
                            unreads.add(bean);
                        }
                    }
                }else{
                    for (Integer number: newlys){
                        String id = String.valueOf(number);

                        Object[] args= {id, labId, 0, new Date().getTime()};
                        UnreadRepository.getInstance().insertUnread(appContext, args);
                        UnreadBean bean = new UnreadBean();
                        bean.setId(UnreadRepository.getInstance().queryTemplateStatus(appContext, new String[]{id, labId}));
                        bean.setTempId(id);
                        bean.setTempLabel(labId);
                        bean.setTempStatus(false);
                        unreads.add(bean);
                    }
                }
            }else {
                for (Integer number: newlys){
                    String id = String.valueOf(number);
                    Object[] args= {id, labId, 0, new Date().getTime()};
                    UnreadRepository.getInstance().insertUnread(appContext, args);
                    UnreadBean bean = new UnreadBean();
                    bean.setId(UnreadRepository.getInstance().queryTemplateStatus(appContext, new String[]{id, labId}));
                    bean.setTempId(id);
                    bean.setTempLabel(labId);
                    bean.setTempStatus(false);
                    unreads.add(bean);
                }
            }

            newUnreads.put(labId, unreads);
        }
        // Replaces the shared map in one assignment; buildTabs reads it right after to count
        // unread items per tab.
        AppConfig.unreadMessages = newUnreads;
    }

    /**
     * Acts only while the placeholder is still visible: logs the load time since bindViews, stops
     * the intro animation and removes the placeholder view from the content layout.
     */
    public void hideEmptyPage(){
        if(emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
            endTime = new Date().getTime();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("time", (endTime - startTime) + "");
            MediaUtils.logEvent(map, false, "", "duration_page1_load");

            if (introAnimator != null) {
                introAnimator.cancel();
                introAnimator = null;
            }
            emptyLayout.setVisibility(View.GONE);
            contentLayout.removeView(emptyLayout);
        }
    }

    /**
     * 当前选中的标签页回到顶部
     */
    public void refreshSelectedTab() {
        try {
            if (fragments.size() > 0) {
                // Casts the page at selectedTab; any failure, including a page that is not a
                // HomeTabFragment, is caught and printed.
                HomeTabFragment hf = (HomeTabFragment) fragments.get(selectedTab);
                hf.scrollToTop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts loading tabs for the listener and, for a real label id, shows or hides that tab's red
     * point. A formworkId of -1 only changes the count.
     */
    public void updateTabStatus(int formworkId, boolean newStatus) {
        // Notify listener
        if (newStatus) {
            pendingLoadCount++;
            if (pendingLoadCount == 1 && loadingListener != null) {
                loadingListener.onLoadingChanged(true);
            }
        } else {
            pendingLoadCount--;
            if (pendingLoadCount <= 0 && loadingListener != null) {
                loadingListener.onLoadingChanged(false);
            }
        }

        if (formworkId >= 0) {
            // Tab i matches labelList entry i because both are built from the same list; index 0
            // (MY) is skipped.
            for (int i = 1; i < labelList.size(); i++) {
                if (formworkId == labelList.get(i).getId()) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null && tab.getCustomView() != null) {
                        View red_point = tab.getCustomView().findViewById(R.id.tab_status);
                        if (newStatus) red_point.setVisibility(View.VISIBLE);
                        else red_point.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pay screen's request code is handled; other results are ignored.
        switch (requestCode){
            case 0x30:
                ThreadUtils.runOnUiThread(()->updatePayIcon());
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Starts the banner auto-scroll loop, which first runs on a later loop turn.
        handler.post(bannerScroller);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once; later uses of appContext and activity rely on these being non-null at
        // this point.
        appContext = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // bindViews must run before loadData, which reads the views and adapters it sets.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the globally tracked dialog so it does not outlive this fragment.
        if (CommonDialogs.currentDialog != null) {
            CommonDialogs.currentDialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner loop and drops every pending message so no callback touches the
        // destroyed views.
        handler.removeCallbacks(bannerScroller);
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 显示时恢复状态栏和付费图标
        if (!hidden) {
            if (statusBarRed) {
                StatusBarUtils.setStatusBarColor(activity, R.color.FFEB4762);
                StatusBarUtils.setStatusBarDarkText(activity, false);
            } else {
                StatusBarUtils.setStatusBarColor(activity, R.color.white);
                StatusBarUtils.setStatusBarDarkText(activity, true);
            }

            StatusBarUtils.setNavigationBarColor(activity, R.color.white);
            StatusBarUtils.setLightStatusBar(activity, true);

            if (unpaidAnimation != null && payedIcon != null) {
                if (AppConfig.sessionCount == 1) {
                    unpaidAnimation.setVisibility(View.GONE);
                    if (unpaidAnimation.isAnimating())
                        unpaidAnimation.cancelAnimation();
                    payedIcon.setVisibility(View.VISIBLE);
                } else {
                    unpaidAnimation.setVisibility(View.VISIBLE);
                    unpaidAnimation.playAnimation();
                    payedIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
