/*
 * Shows one tab of template cards in a two-column list that grows on refresh and load-more, puts
 * native feed ads between cards, and leads a tapped card or its use button into preview, unlocking
 * or editing. Templates come from two ApiClient list calls (the fast one first, the other as
 * fallback) or from updateCache, gather in pendingTemplates, and fillPage moves them ten at a time
 * into allTemplates, loadedTemplates and positions. The handler then copies allTemplates into
 * displayList, which is all the adapter reads, while ad callbacks insert placeholder rows at
 * computed indices. Loading starts once, through checkLoad, when the fragment is both created and
 * visible. The use button runs version, network, subscription and tariff checks, then storage
 * permission, before startEditing opens a file picker.
 */
package app.cover.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.rastermill.FrameSequenceDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ads.max.ui.NativeRatioAdLoader;
import ads.max.ui.RewardedAdManager;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.PayDialog;
import app.dialog.ProButtonDialog;
import app.util.ThreadUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.FilesActivity;
import com.dralania.showtime.mememaker.activity.NPreviewActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.bean.TempOutParam;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.UnreadBean;
import com.dralania.showtime.mememaker.lottie.LFilesActivity;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.receiver.PayReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AdHelper;
import com.dralania.showtime.mememaker.utils.CompositeKey;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.NetworkUtils;
import com.dralania.showtime.mememaker.utils.SubscriptionChecker;
import com.dralania.showtime.mememaker.utils.ToastUtils;
import com.dralania.showtime.mememaker.utils.UnreadRepository;
import com.dralania.showtime.mememaker.utils.WrapContentLinearLayoutManager;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.giflib.FrameDrawableLoader;
import com.dralania.showtime.mememaker.view.CustomFooterView;
import com.dralania.showtime.mememaker.view.CustomHeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check for touch listeners that never call performClick is suppressed because the use
 * button handles ACTION_UP in an OnTouchListener that consumes every event.
 */
@SuppressLint("ClickableViewAccessibility")
public class HomeTabFragment extends Fragment {

    /**
     * Host callback set through setListener; it may be null, so every call site checks it first.
     */
    private TabListener tabListener;

    /**
     * onDataReady fires at most once per instance, one second after the first page shows;
     * onTabChanged is only ever called with tempStatus false, when this tab's unread count runs
     * out.
     */
    public interface TabListener {
        void onDataReady();

        void onTabChanged(int tabID, boolean tempStatus);
    }

    private String tag = "HomeTabFragment";
    /**
     * Kept from onCreateView so TemplateAdapter can inflate rows.
     */
    private LayoutInflater inflater;
    /**
     * Mirrors the last setUserVisibleHint value; it gates immediate ad loads, unread marking and
     * cover-show logging.
     */
    private boolean userVisible = false;
    private Context context;
    private Activity activity;

    /**
     * Network page last requested. loadData and refresh set it to 0, and fillPage increments it
     * before each request, so the first fetch asks for page 1, the page that parseRecords treats
     * as a fresh start and clears every list for.
     */
    private int page = 0;
    /**
     * Copy of allTemplates that the adapter binds from, so changes to allTemplates appear only
     * after a handler message copies them over.
     */
    private ArrayList<TemplateBean> displayList = new ArrayList<>();
    /**
     * One true entry per feed ad slot reached while the tab was hidden; setUserVisibleHint turns
     * each into a loadAdAsync(true) call, and a realTime load callback removes the first entry.
     */
    private ArrayList<Boolean> pendingAdFlags = new ArrayList<>();
    /**
     * Templates plus ad placeholder beans (isAds true), in display order; the source for
     * displayList.
     */
    private ArrayList<TemplateBean> allTemplates = new ArrayList<>();
    /**
     * Templates only, without ad rows, in fetch order. It is published to
     * AppConfig.templatesByCategory and used as the preview list when isSingle is set, and its
     * size decides where feed ads are requested.
     */
    private ArrayList<TemplateBean> loadedTemplates = new ArrayList<>();
    /**
     * Parallel to allTemplates: for each row, its index in loadedTemplates, or 0 for an ad row.
     * With feedAdFirstPosition 3, rows t0 t1 t2 AD t3 map to 0 1 2 0 3, so tapping t3 opens
     * preview at 3.
     */
    private ArrayList<Integer> positions = new ArrayList<>();
    /**
     * Loaded ad views keyed by their row index in allTemplates; onBindViewHolder moves the
     * matching view into the holder.
     */
    private HashMap<Integer, View> adViews = new HashMap<>();
    /**
     * Fetched templates not yet shown. fillPage moves them out ten at a time, so one 20-record
     * page feeds two load-more steps before the next request.
     */
    private ArrayList<TemplateBean> pendingTemplates = new ArrayList<>();
    private int tabId = 0;
    /**
     * Records asked for per request; in parseRecords a response with fewer than this counts as the
     * last page.
     */
    private int pageSize = 20;
    /**
     * Ads inserted so far; the next ad goes to row adCount * (feedAdInterval + 1) +
     * feedAdFirstPosition. With interval 5 and first position 3, ads land at rows 3, 9 and 15,
     * with five templates between each pair.
     */
    int adCount = 0;

    /**
     * When true, preview gets loadedTemplates; otherwise it gets
     * MediaUtils.getTemplatesByType(tabId).
     */
    private boolean isSingle = false;

    /**
     * Both receivers are registered in onCreateView and unregistered in onDestroyView, so each
     * view lifetime holds one registration of each.
     */
    private MyDataReceiver dataReceiver;
    private PayReceiver payReceiver;

    /**
     * Checked together in prepareTemplate and requested together under request code 321.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;

    private RefreshLayout refreshLayout;
    /**
     * Set after onDataReady fires so the host hears of it only once.
     */
    private boolean notified = false;
    /**
     * Unread new templates left for this tab, taken from the arguments; when a decrement moves it
     * from 1 to 0, the host is told through onTabChanged.
     */
    private int unreadNum = 0;
    /**
     * True until the first onRefresh, which is the one autoRefresh in loadData triggers; that call
     * skips fetching because loadData fetches by itself.
     */
    private boolean firstLoad = true;
    /**
     * Last list passed to updateCache, compared there with the next one.
     */
    private ArrayList<TemplateBean> cachedList = new ArrayList<>();
    /**
     * Set once loadData has run for the current view; onDestroyView clears it so a rebuilt view
     * loads again.
     */
    protected boolean dataLoaded = false;
    /**
     * True between onActivityCreated and onDestroyView; checkLoad needs it so loading never starts
     * before the views exist.
     */
    private boolean created = false;
    /**
     * Set by updateCache; makes loadData show the cached templates instead of starting with a
     * refresh.
     */
    private boolean hasCache = false;

    /**
     * Dialog shown for tariff -1; its confirm button starts an unlock ad of type ad_template.
     */
    private ProButtonDialog adLoader;

    /**
     * Applies list changes and stops the refresh spinners for results from the loading code.
     * Codes: 0 shows the text in obj as a toast, 1 is a network error, 16 shows new data and ends
     * loading, 17 shows an ad insertion, 18 only ends loading, and 19 rebinds rows.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message the_msg) {
            super.handleMessage(the_msg);
            switch (the_msg.what) {
                case 0:
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), the_msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Both finish calls run because the failed request may have come from either a
                    // refresh or a load-more.
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                // displayList is only refilled here on the UI thread. Parsing, also on the UI
                // thread, changes allTemplates, and the adapter reads displayList.
                case 16:
                    displayList.clear();
                    displayList.addAll(allTemplates);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    adapter.notifyDataSetChanged();
                    // The one-second delay and the page == 1 check tell the host only after the
                    // first page has been on screen; notified stops repeats.
                    ThreadUtils.runOnUiThreadDelayed(() -> {
                        if (page == 1 && tabListener != null && !notified) {
                            tabListener.onDataReady();
                            notified = true;
                        }
                    }, 1000);
                    break;
                // Ad insertion: the rows change but no request was pending, so the refresh layout
                // is left alone.
                case 17:
                    displayList.clear();
                    displayList.addAll(allTemplates);
                    adapter.notifyDataSetChanged();
                    break;
                // Sent when a request returned nothing and nothing is pending; only the spinners
                // are stopped.
                case 18:
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    break;

                // Rebinds every row, after an ad update broadcast or on resume.
                case 19:
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /**
     * The tab id travels as a string and onCreate parses it back with Integer.parseInt; isSingle
     * and unreadNum go as their own types.
     */
    public static HomeTabFragment newInstance(int TabID, boolean isSingle, int unreadNum) {
        HomeTabFragment newInstance = new HomeTabFragment();
        Bundle args = new Bundle();
        String value = String.valueOf(TabID);
        args.putString("TAB_ID", value);
        args.putBoolean("isSingle", isSingle);
        args.putInt("unreadNum", unreadNum);
        newInstance.setArguments(args);
        return newInstance;
    }

    /**
     * Starts the first display and does nothing before onCreateView has set refreshLayout. With a
     * cache from updateCache, page becomes 1 and fillPage either moves the first ten cached
     * templates or requests page 2 when fewer than ten are pending. Without a cache, autoRefresh
     * shows the spinner; online, page 0 with an empty queue makes fillPage request page 1, and
     * offline the spinner is stopped with a network error toast.
     */
    protected void loadData() {
        if (refreshLayout != null) {
            if (hasCache) {
                page = 1;
                fillPage();
                firstLoad = false;
            } else {
                refreshLayout.autoRefresh();
                if (MediaUtils.isNetworkAvailable(getActivity())) {
                    page = 0;
                    pendingTemplates.clear();
                    fillPage();
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ToastUtils.showToast(getResources().getString(R.string.network_error));
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
                }
            }
        }
    }

    protected void onInvisible() {

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // created must be set before checkLoad, which refuses to load without it.
        created = true;
        checkLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the arguments are read, so a missing bundle leaves zero unread.
        unreadNum = 0;
        // Arguments are read only when a TAB_ID string is present; otherwise tabId stays 0 and
        // isSingle stays false.
        if (getArguments() != null && getArguments().getString("TAB_ID") != null) {
            tabId = Integer.parseInt(getArguments().getString("TAB_ID"));
            isSingle = getArguments().getBoolean("isSingle");
            unreadNum = getArguments().getInt("unreadNum");
        }
        // Context and activity are captured once here and reused by dialogs, receivers and ad
        // loaders for the life of the fragment.
        context = getContext();
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.new_activity_fragment, container, false);

        refreshLayout = (RefreshLayout) layout.findViewById(R.id.frag_refresh);
        recyclerView = (RecyclerView) layout.findViewById(R.id.frag_recycle);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        adapter = new TemplateAdapter();
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyDataSetChanged after an ad insertion redraws without
        // animating the rows.
        recyclerView.setItemAnimator(null);
        refreshLayout.setRefreshHeader(new CustomHeaderView(context));
        refreshLayout.setRefreshFooter(new CustomFooterView(context));
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Auto load-more is off, so more cards come in only when the user pulls up to load more.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);

        adLoader = new ProButtonDialog(context);
        adLoader.setOnConfirmListener(new ProButtonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                showUnlockAd("ad_template");
            }
        });

        // Non-cancelable, so it stays up until an ad callback dismisses it.
        loadingDialog = new LoadingDialog(context, getResources().getString(R.string.dialog_ad_loading));
        loadingDialog.setCancelable(false);
        // Dialog for tariff -3: pay opens PayActivity with request code 48, and the ad button
        // shows an unlock ad of type pay_template.
        unlockDialog = new PayDialog(context, new PayDialog.PayListener() {
            @Override
            public void onPayClick() {
                Intent pintent = new Intent(context, PayActivity.class);
                pintent.putExtra("pay_source", "member_template");
                startActivityForResult(pintent, 48);
            }

            @Override
            public void onAdClick() {
                MediaUtils.logEvent(null, false, "", "paidtemplate_unlockads_click");
                showUnlockAd("pay_template");
            }
        });

        dataReceiver = new MyDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyDataReceiver.adsUpdateAction);
        context.registerReceiver(dataReceiver, intentFilter);
        // Ad update broadcasts only rebind the rows, through message 19.
        dataReceiver.setAdsListener(new MyDataReceiver.AdsListener() {
            @Override
            public void onAdsUpdate() {
                handler.sendEmptyMessage(19);
            }
        });

        payReceiver = new PayReceiver();
        IntentFilter payIntentFilter = new IntentFilter();
        payIntentFilter.addAction(PayReceiver.noAdPayAction);
        context.registerReceiver(payReceiver, payIntentFilter);
        // After an ad-removal purchase, ad rows are dropped by reloading from page 1, whose parse
        // clears every list; this runs only when ad views exist and the device is online.
        payReceiver.setNoAdPayListener(new PayReceiver.NoAdPayListener() {
            @Override
            public void onNoAdPay() {
                if (adViews.size() > 0) {
                    adViews.clear();
                    if (MediaUtils.isNetworkAvailable(getActivity())) {
                        page = 0;
                        pendingTemplates.clear();
                        fillPage();
                    }
                }
            }
        });

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued handler messages so none of them runs against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registrations in onCreateView; resetting dataLoaded and created makes
        // checkLoad load again once the view is rebuilt.
        context.unregisterReceiver(dataReceiver);
        context.unregisterReceiver(payReceiver);
        dataLoaded = false;
        created = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 is the code requestStoragePermission uses; other codes are ignored, and below API 23
        // nothing happens here.
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A single denied permission stops the flow. An empty grantResults array means the
                // request was cancelled and stops it too.
                if (grantResults.length == 0) {
                    return;
                }
                for (int grantResult: grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        // 权限未获得
                        CommonDialogs.showStoragePermission(context, new MessageDialog.ButtonListener() {
                            @Override
                            public void onCancel(MessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onOk(MessageDialog dialog) {
                                // Opens this app's system settings page so the user can grant
                                // storage access there; a failure to start it is caught.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog dialog) {

                            }
                        });
                        return;
                    }

                }
                // Reached only when every result is granted.
                startEditing();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null before onCreateView, so rows are rebound only once the list exists.
        if (adapter != null) {
            handler.sendEmptyMessage(19);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // When the tab becomes visible, the row of the first attached child and the three after it
        // are checked: each new template (sequence 1) is marked read and gets a
        // template_cover_show event.
        if (isVisibleToUser) {
            if (recyclerView != null && recyclerView.getChildCount() > 0) {
                try {
                    // The first child gives the adapter position of the top attached row; cast and
                    // index errors are caught below.
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) recyclerView.getChildAt(0).getLayoutParams();
                    int firstVisibleItem = params.getViewAdapterPosition();
                    // Four rows from the top, for example positions 6 to 9 when row 6 is the first
                    // child; rows past the end of displayList are skipped.
                    for (int position = firstVisibleItem; position < firstVisibleItem + 4; position++) {
                        if (displayList.size() > position) {
                            TemplateBean bean = displayList.get(position);
                            if (bean != null && bean.getSequence() == 1) {
                                if (AppConfig.unreadMessages.containsKey(String.valueOf(tabId))) {
                                    ArrayList<UnreadBean> list = AppConfig.unreadMessages.get(String.valueOf(tabId));
                                    if (list != null) {
                                        // Only the first unread entry for this template is marked,
                                        // in memory and through UnreadRepository, and unreadNum
                                        // drops by one.
                                        for (UnreadBean bean1 : list) {
                                            if (!bean1.getTempId().equals(bean.getId())) {
                                                continue;
                                            }
                                            if (bean1.isTempStatus()) {
                                                continue;
                                            }
                                            bean1.setTempStatus(true);
                                            UnreadRepository.getInstance().updateUnreadStatus(context, new Object[]{1, bean1.getId()});
                                            // The host hears only when the count moves from 1 to
                                            // 0; other decrements are silent.
                                            if (tabListener != null && unreadNum == 1) {
                                                unreadNum--;
                                                tabListener.onTabChanged(tabId, false);
                                            } else {
                                                unreadNum--;
                                            }
                                            break;
                                        }
                                    }
                                }
                                String tempID = bean.getId();
                                HashMap<String, String> param = new HashMap<String, String>();
                                param.put("id", tempID);
                                MediaUtils.logEvent(param, true, tempID,"template_cover_show");
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Deferred ad loads run now that the tab shows; each flag is cleared first, so a second
        // visibility change does not load it again.
        if (userVisible) {
            for (int i = 0; i < pendingAdFlags.size(); i++) {
                if (pendingAdFlags.get(i)) {
                    pendingAdFlags.set(i, false);
                    loadAdAsync(true);
                }
            }
            // checkLoad runs on every visible hint but loads only once per view.
            checkLoad();
        }
    }

    /**
     * Loads only when the fragment is visible, created and not yet loaded, then marks it loaded.
     */
    private void checkLoad() {
        if (getUserVisibleHint() && created && !dataLoaded) {
            loadData();
            dataLoaded = true;
        } else if (dataLoaded) {
            onInvisible();
        }
    }


    /**
     * With ten or more pending templates, moves exactly ten into allTemplates, loadedTemplates and
     * positions, requesting a feed ad at each slot, publishes loadedTemplates for this tab and
     * sends message 16. With fewer, it advances page and requests that page; parseRecords then
     * either calls back here or flushes a short last page.
     */
    private void fillPage() {
        if (pendingTemplates.size() >= 10) {
            for (int i = 0; i < 10; i++) {
                // A slot is reached once loadedTemplates holds feedAdFirstPosition templates, and
                // again after every feedAdInterval more, checked before the template is added:
                // with first position 3 and interval 5, at sizes 3, 8 and 13. Slots are skipped
                // while sessionCount is 1 or feed ads are disabled.
                if (AppConfig.sessionCount != 1 && AppConfig.isFeedAdEnabled && loadedTemplates.size() >= AppConfig.feedAdFirstPosition && (loadedTemplates.size() - AppConfig.feedAdFirstPosition) % AppConfig.feedAdInterval == 0) {
                    if (userVisible) {
                        loadAdAsync(false);
                    } else {
                        // Hidden tab: the slot is recorded instead of loaded now.
                        pendingAdFlags.add(true);
                    }
                }
                allTemplates.add(pendingTemplates.get(i));
                loadedTemplates.add(pendingTemplates.get(i));
                positions.add(loadedTemplates.size() - 1);
            }
            // Removes the ten just moved, so the next call starts with the remainder.
            pendingTemplates.subList(0, 10).clear();
            AppConfig.templatesByCategory.put(tabId, loadedTemplates);
            // Message 16 is handled later on the handler, so displayList changes after the lists
            // above.
            sendMessage(handler, 16, String.valueOf(page));
        } else {
            page++;
            requestPage();
        }
    }

    /**
     * Hands the load to ThreadUtils.runOnUiThread; realTime marks loads started from a deferred
     * flag.
     */
    private void loadAdAsync(boolean realTime) {
        ThreadUtils.runOnUiThread(() -> loadFeedAd(realTime));
    }

    /**
     * Loads one native feed ad from the network chosen by AppConfig.adNetwork (0 uses AdHelper
     * with Google Mobile Ads views, 1 uses NativeRatioAdLoader with AppLovin MAX) and inserts it
     * at the next ad row. The row is computed from adCount when the ad arrives, so ads fill rows
     * in arrival order. An ad whose row lies beyond the current list is dropped and adCount stays
     * the same; load failures are ignored.
     */
    private void loadFeedAd(boolean realTime) {
        if (AppConfig.adNetwork == 0) {
            AdHelper.loadFeedNativeAd(context, new AdHelper.NativeAdCallback() {
                @Override
                public void onNativeAdReady(NativeAd nativeAd, NativeAdView adView) {
                    AdHelper.populateNativeAdView(nativeAd, adView, AppConfig.cardHeight);
                    // Example: adCount 2, interval 5 and first position 3 give 2 * 6 + 3 = 15.
                    int adPosition = adCount * (AppConfig.feedAdInterval + 1) + AppConfig.feedAdFirstPosition;
                    if (adPosition < allTemplates.size()) {
                        adViews.put(adPosition, adView);
                        TemplateBean adObj = new TemplateBean();
                        adObj.setAds(true);
                        // The insert shifts later rows down by one; positions gets a matching 0 so
                        // it stays parallel to allTemplates.
                        allTemplates.add(adPosition, adObj);
                        positions.add(adPosition, 0);
                        adCount++;
                        // Message 17 copies the new list into displayList without touching the
                        // refresh state.
                        handler.sendEmptyMessage(17);
                    }
                    // A realTime load removes one deferred flag whether or not the ad was placed.
                    if (realTime && pendingAdFlags.size() > 0) {
                        pendingAdFlags.remove(0);
                    }
                }

                @Override
                public void onNativeAdFailed() {

                }
            });
        } else if (AppConfig.adNetwork == 1) {
            NativeRatioAdLoader.getInstance().loadAd(activity, AppConfig.cardHeight, new NativeRatioAdLoader.NativeRatioAdCallback() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", "feed");
                    MediaUtils.logEvent(mMap, false, "","ad_Feed_pull");
                    MediaUtils.logEvent(mMap, false, "","ad_All_pull");
                }

                @Override
                public void onViewReady(View view) {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", "feed");
                    MediaUtils.logEvent(mMap, false, "","ad_Feed_show");
                    MediaUtils.logEvent(mMap, false, "","ad_All_show");
                    // Same row rule as the other network: adCount * (feedAdInterval + 1) +
                    // feedAdFirstPosition.
                    int adPosition = adCount * (AppConfig.feedAdInterval + 1) + AppConfig.feedAdFirstPosition;
                    if (adPosition < allTemplates.size()) {
                        adViews.put(adPosition, view);
                        TemplateBean adObj = new TemplateBean();
                        adObj.setAds(true);
                        allTemplates.add(adPosition, adObj);
                        positions.add(adPosition, 0);
                        adCount++;
                        handler.sendEmptyMessage(17);
                    }
                    if (realTime && pendingAdFlags.size() > 0) {
                        pendingAdFlags.remove(0);
                    }
                }

                @Override
                public void onAdFailed(String error) {

                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", "feed");
                    MediaUtils.logEvent(mMap, false, "","ad_Feed_click");
                    MediaUtils.logEvent(mMap, false, "","ad_All_click");
                }

                @Override
                public void onLoadStart() {

                }
            });
        }
    }

    /**
     * Asks the fast list call for the current page. Non-empty records go to parseRecords through
     * ThreadUtils.runOnUiThread; empty records, unparsable JSON, a special code or an error all
     * retry the same page with requestPageFallback.
     */
    private void requestPage() {
        ApiClient.getFastTemplateList(tabId, page, pageSize, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject infoJson = new JSONObject(result);
                    JSONArray records = infoJson.getJSONArray("records");
                    if (records.length() > 0) {
                        // page is read when the posted lambda runs, not when the response arrived.
                        ThreadUtils.runOnUiThread(() -> parseRecords(page, result));
                    } else {
                        requestPageFallback();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestPageFallback();
                }
            }

            @Override
            public void onSpecialCode(String result) {
                requestPageFallback();
            }

            @Override
            public void onError(Exception e) {
                requestPageFallback();
            }
        });
    }

    /**
     * Second try with getTemplateList. Success is parsed without the empty-records check; a
     * special code shows what is already loaded, calls ApiClient.register and opens the privacy
     * dialog; an error sends message 1 to stop the spinners and show a toast.
     */
    private void requestPageFallback() {
        ApiClient.getTemplateList(tabId, page, pageSize, new ApiClient.ResultCallback() {

            @Override
            public void onSuccess(String result) {
                ThreadUtils.runOnUiThread(() -> parseRecords(page, result));
            }

            @Override
            public void onSpecialCode(String result) {
                sendMessage(handler, 16, String.valueOf(page));
                ApiClient.register();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPrivacyRepeatDialog();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                sendMessage(handler, 1, String.valueOf(page));
                e.printStackTrace();
            }
        });
    }

    /**
     * Above 20 rows it jumps, so a long list is not animated through; shorter lists scroll
     * smoothly.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            if (allTemplates.size() > 20) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Wraps the code and text in a Message; only code 0 uses the text, showing it as a toast.
     */
    public void sendMessage(Handler handler, int what, String message) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Sets up a new work directory and opens the file picker for the selected template.
     * applyTemplate returns the edit type: 1 opens LFilesActivity, and any other value opens
     * FilesActivity. Caches are cleared before the null check, so they are cleared even when
     * nothing is selected.
     */
    private void startEditing() {
        MediaUtils.clearCaches();
        if (selectedTemplate == null) {
            return;
        }
        int editType = MediaUtils.applyTemplate(selectedTemplate);

        // Drops the first seven digits of the millisecond clock and keeps the rest as the folder
        // name, so 1234567890123 becomes 890123; it is appended straight to the storage path.
        String path = String.valueOf(System.currentTimeMillis()).substring(7);
        String fileDir = FileUtils2.getStoragePath(context, 4);
        AppConfig.workDir = fileDir + path;
        File workDir = new File(AppConfig.workDir);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }

        try {
            if (editType != 1) {
                Intent fIntent = new Intent(context, FilesActivity.class);
                startActivity(fIntent);
            } else {
                Intent lintent = new Intent(context, LFilesActivity.class);
                startActivity(lintent);
            }

        } catch (IllegalStateException e) {
            // startActivity throws IllegalStateException when the fragment is no longer attached;
            // that case is caught here.
            e.printStackTrace();
        }
    }

    public boolean isLoaded() {
        return dataLoaded;
    }

    public boolean isCached() {
        return hasCache;
    }

    /**
     * Pull-to-refresh restarts from page 0 with an empty queue, so fillPage requests page 1 and
     * parseRecords rebuilds every list. The first call only ends the spinner when rows are already
     * shown, because loadData has already started the fetch.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout layout) {
            if (firstLoad) {
                firstLoad = false;
                if (allTemplates.size() > 0) {
                    refreshLayout.finishRefresh();
                }
            } else {
                if (MediaUtils.isNetworkAvailable(getActivity())) {
                    page = 0;
                    pendingTemplates.clear();
                    fillPage();
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                ToastUtils.showToast(getResources().getString(R.string.network_error));
                                refreshLayout.finishRefresh();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Load-more only calls fillPage, which shows ten queued templates or fetches the next page;
     * offline it ends the footer with a toast.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout layout) {
            if (MediaUtils.isNetworkAvailable(getActivity())) {
                fillPage();
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ToastUtils.showToast(getResources().getString(R.string.network_error));
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        }
    };

    /**
     * Binds displayList rows. Each holder carries both a template layout and an ad container and
     * hides one of them per row, so all rows share one view type.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_home_list, parent, false);
            TemplateViewHolder holder = new TemplateViewHolder(view);
            return holder;
        }

        @Override
        @SuppressLint("CheckResult")
        public void onViewAttachedToWindow(TemplateViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Reads the position recorded in onBindViewHolder. This method gets only the holder, so without
            // setPosition it would see the default 0.
            int position = holder.getBoundPosition();
            if (position < displayList.size()) {
                TemplateBean bean = displayList.get(position);
                // Animated covers load only for non-ad rows with coverType 2, when
                // AppConfig.isHighMemory is set and a dynamic URL exists.
                if (!bean.isAds() && bean.getPreview().getCoverType() == 2 && AppConfig.isHighMemory && bean.getPreview().getDynamic() != null) {
                    String dynamic = bean.getPreview().getDynamic();
                    // On Wi-Fi the animation is downloaded into gifImage and the static cover is
                    // hidden 500 ms after it is ready; both listener methods return false, so
                    // Glide still sets the result on the target.
                    if (NetworkUtils.getNetworkType(context).contains("WIFI")) {
                        FrameDrawableLoader.with(context.getApplicationContext())
                                .as(FrameSequenceDrawable.class)
                                .load(dynamic)
                                .addListener(new RequestListener<FrameSequenceDrawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<FrameSequenceDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(FrameSequenceDrawable resource, Object model, Target<FrameSequenceDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            ThreadUtils.runOnUiThreadDelayed(() -> {
                                                holder.coverImage.setVisibility(View.GONE);
                                            }, 500);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                }).into(holder.gifImage);
                    } else if (NetworkUtils.getNetworkType(context).contains("MOBILE")) {
                        // on mobile data only play the animation if it is already in the disk cache
                        DiskCache diskCache = DiskLruCacheWrapper.get(Glide.getPhotoCacheDir(context.getApplicationContext()), 250 * 1024 * 1024);
                        Key key = new CompositeKey(dynamic, EmptySignature.obtain());
                        File cacheFile = diskCache.get(key);
                        if (cacheFile != null) {
                            holder.coverImage.setVisibility(View.GONE);
                            FrameDrawableLoader.with(context.getApplicationContext())
                                    .as(FrameSequenceDrawable.class)
                                    .load(cacheFile.getAbsoluteFile())
                                    .into(holder.gifImage);
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.setPosition(position);
            if (position < displayList.size()) {
                TemplateBean bean = displayList.get(position);
                // Ad rows hide the template layout and show the ad container.
                if (bean.isAds()) {
                    holder.templateView.setVisibility(View.GONE);
                    holder.adsView.setVisibility(View.VISIBLE);
                    if (adViews.containsKey(position)) {
                        holder.adsView.removeAllViews();
                        View adView = adViews.get(position);
                        // A view can have only one parent, and a recycled holder may still hold
                        // this ad, so it is removed from its old parent before being added.
                        detachFromParent(adView);
                        holder.adsView.addView(adView);
                    }
                    return;
                }

                holder.templateView.setVisibility(View.VISIBLE);
                holder.adsView.setVisibility(View.GONE);
                String imageURL = bean.getPreview().getImage();
                holder.coverImage.setVisibility(View.VISIBLE);
                // Covers are requested at 360 by 640 through the application context.
                Glide.with(context.getApplicationContext()).load(imageURL).override(360, 640).into(holder.coverImage);
                Glide.with(context.getApplicationContext()).load("").into(holder.gifImage);

                String name = bean.getName();
                holder.nameText.setText(name);
                String randomLove = MediaUtils.formatNumberWithComma(bean.getLikeRecord());
                holder.loveText.setText(randomLove);
                int tariff = bean.getTariff();
                // Tariffs -3, -2 and -1 show the pro badge; tariff 0 shows new for sequence 1, hot
                // for sequence 2 and no badge otherwise.
                if (tariff == -3 || tariff == -2 || tariff == -1) {
                    Glide.with(context).load(R.mipmap.home_temp_sign_pro).into(holder.signImage);
                    holder.signImage.setVisibility(View.VISIBLE);
                } else if (tariff == 0) {
                    int sequence = bean.getSequence();
                    switch (sequence) {
                        case 1:
                            Glide.with(context).load(R.mipmap.home_temp_sign_new).into(holder.signImage);
                            holder.signImage.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            Glide.with(context).load(R.mipmap.home_temp_sign_hot).into(holder.signImage);
                            holder.signImage.setVisibility(View.VISIBLE);
                            break;
                        default:
                            holder.signImage.setVisibility(View.GONE);
                            break;
                    }
                }

                // Only while the tab is visible: binding a new template marks it read the same way
                // setUserVisibleHint does.
                if (userVisible) {
                    if (bean.getSequence() == 1) {
                        if (AppConfig.unreadMessages.containsKey(String.valueOf(tabId))) {
                            ArrayList<UnreadBean> list = AppConfig.unreadMessages.get(String.valueOf(tabId));
                            if (list != null) {
                                for (UnreadBean bean1 : list) {
                                    if (!bean1.getTempId().equals(bean.getId())) {
                                        continue;
                                    }
                                    if (bean1.isTempStatus()) {
                                        continue;
                                    }
                                    bean1.setTempStatus(true);
                                    UnreadRepository.getInstance().updateUnreadStatus(context, new Object[]{1, bean1.getId()});
                                    if (tabListener != null && unreadNum == 1) {
                                        unreadNum--;
                                        tabListener.onTabChanged(tabId, false);
                                    } else {
                                        unreadNum--;
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (bean.getSequence() == 0) {
                        if (tabListener != null && unreadNum > 0) {
                            if (AppConfig.unreadMessages.containsKey(String.valueOf(tabId))) {
                                ArrayList<UnreadBean> list = AppConfig.unreadMessages.get(String.valueOf(tabId));
                                if (list != null) {
                                    for (UnreadBean bean1 : list) {
                                        if (bean1.isTempStatus()) {
                                            continue;
                                        }
                                        bean1.setTempStatus(true);
                                        UnreadRepository.getInstance().updateUnreadStatus(context, new Object[]{1, bean1.getId()});
                                    }
                                }
                            }

                            unreadNum = 0;
                            tabListener.onTabChanged(tabId, false);
                        }
                    }

                    String tempID = bean.getId();
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("id", tempID);
                    MediaUtils.logEvent(param, true, tempID,"template_cover_show");
                }
            }
            // Cover and animation taps do the same thing: they set the AppConfig template fields
            // and open NPreviewActivity at positions.get(position), the row's index in the chosen
            // list. position is the index captured when this listener was bound.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("id", displayList.get(position).getId());
                    MediaUtils.logEvent(param, true, displayList.get(position).getId(),"template_card_click");

                    MediaUtils.fetchUserConfig(0);
                    AppConfig.isFromDraft = false;
                    AppConfig.templateId = displayList.get(position).getId();
                    AppConfig.templateName = displayList.get(position).getName();
                    if (displayList.get(position).getExportPreviewAt() >= 0) {
                        AppConfig.templateCoverTime = displayList.get(position).getExportPreviewAt();
                    } else {
                        AppConfig.templateCoverTime = -1;
                    }
                    AppConfig.templateVersion = displayList.get(position).getVersion();

                    if (isSingle) {
                        AppConfig.templateList = loadedTemplates;
                        Intent intent = new Intent(context, NPreviewActivity.class);
                        intent.putExtra("position", positions.get(position));
                        startActivity(intent);
                    } else {
                        // Multi-tab mode previews the list MediaUtils returns for this tab id
                        // rather than only what this fragment loaded.
                        AppConfig.templateList = MediaUtils.getTemplatesByType(tabId);
                        Intent intent = new Intent(context, NPreviewActivity.class);
                        intent.putExtra("position", positions.get(position));
                        startActivity(intent);
                    }
                }
            });
            // Same handling as the cover tap.
            holder.gifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("id", displayList.get(position).getId());
                    MediaUtils.logEvent(param, true, displayList.get(position).getId(),"template_card_click");

                    MediaUtils.fetchUserConfig(0);
                    AppConfig.isFromDraft = false;
                    AppConfig.templateId = displayList.get(position).getId();
                    AppConfig.templateName = displayList.get(position).getName();
                    if (displayList.get(position).getExportPreviewAt() >= 0) {
                        AppConfig.templateCoverTime = displayList.get(position).getExportPreviewAt();
                    } else {
                        AppConfig.templateCoverTime = -1;
                    }
                    AppConfig.templateVersion = displayList.get(position).getVersion();

                    if (isSingle) {
                        AppConfig.templateList = loadedTemplates;
                        Intent intent = new Intent(context, NPreviewActivity.class);
                        intent.putExtra("position", positions.get(position));
                        startActivity(intent);
                    } else {
                        AppConfig.templateList = MediaUtils.getTemplatesByType(tabId);
                        Intent intent = new Intent(context, NPreviewActivity.class);
                        intent.putExtra("position", positions.get(position));
                        startActivity(intent);
                    }
                }
            });

            // A touch listener rather than a click: the button shrinks to 0.8 on press and springs
            // back on release or cancel, and release runs the use flow. Returning true consumes
            // every event.
            holder.useButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.useButton.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.useButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                            break;
                        case MotionEvent.ACTION_UP:
                            holder.useButton.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                            selectedTemplate = displayList.get(position);
                            // A template version above maxTemplateVersion asks the user to update the
                            // app and goes no further.
                            if (selectedTemplate.getVersion() > AppConfig.maxTemplateVersion) {
                                CommonDialogs.showUpdateVersion(context, new MessageDialog.ButtonListener() {
                                    @Override
                                    public void onCancel(MessageDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onOk(MessageDialog dialog) {
                                        dialog.dismiss();
                                        try {
                                            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.dralania.showtime.mememaker");
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            intent.setData(uri);
                                            intent.setPackage("com.android.vending");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onClose(MessageDialog dialog) {

                                    }
                                });
                                break;
                            }
                            // Offline: message 0 shows the network error text as a toast and the
                            // flow stops.
                            if (!MediaUtils.isNetworkAvailable(context)) {
                                sendMessage(handler, 0, getString(R.string.network_error));
                                break;
                            }
                            HashMap<String, String> param = new HashMap<>();
                            param.put("id", selectedTemplate.getId());
                            // A source is added only for the two link entry flags; the dynamic
                            // link flag wins when both are set.
                            if ((AppConfig.isFromDynamicLink)) {
                                param.put("source", "DynamicLink");
                            } else if ((AppConfig.isFromTenjinLink)) {
                                param.put("source", "tenjinDeeplink");
                            }
                            MediaUtils.logEvent(param, true, selectedTemplate.getId(),"use_btn_click");
                            // Status 1 sets sessionCount to 1, which also stops feed ad slots in
                            // later fills, and skips the tariff checks. Any other status goes
                            // through checkTariff via ThreadUtils.runOnUiThread, where
                            // sessionCount becomes 0.
                            SubscriptionChecker.checkSubscription(new SubscriptionChecker.ResultCallback() {
                                @Override
                                public void onResult(int status) {
                                    if (status == 1) {
                                        AppConfig.sessionCount = 1;
                                        prepareTemplate();
                                    } else {
                                        ThreadUtils.runOnUiThread(() -> {
                                            checkTariff();
                                        });
                                    }
                                }
                            });
                            break;
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return displayList.size();
        }
    }

    /**
     * Tariff -3 offers pay or ad through unlockDialog, -2 goes straight to PayActivity with
     * request code 48, -1 shows the ad-unlock confirm dialog and 0 proceeds; any other value does
     * nothing.
     */
    private void checkTariff() {
        AppConfig.sessionCount = 0;
        int tariff = selectedTemplate.getTariff();
        if (tariff == -3) {
            unlockDialog.show();
        } else if (tariff == -2) {
            Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("pay_source", "member_template");
            startActivityForResult(intent, 48);
        } else if (tariff == -1) {
            adLoader.show();
        } else if (tariff == 0) {
            prepareTemplate();
        }
    }

    /**
     * Template picked by the last use-button release; read by checkTariff, prepareTemplate,
     * startEditing and the ad callbacks that end in prepareTemplate.
     */
    private TemplateBean selectedTemplate;

    /**
     * Copies the selected template's id, name, cover time (-1 when negative) and version into
     * AppConfig, then opens the editor. On API 23 and above it first asks for both storage
     * permissions when either is not granted, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void prepareTemplate() {
        AppConfig.isFromDraft = false;
        AppConfig.templateId = selectedTemplate.getId();
        AppConfig.templateName = selectedTemplate.getName();
        if (selectedTemplate.getExportPreviewAt() >= 0) {
            AppConfig.templateCoverTime = selectedTemplate.getExportPreviewAt();
        } else {
            AppConfig.templateCoverTime = -1;
        }
        AppConfig.templateVersion = selectedTemplate.getVersion();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readPermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), permissions[0]);
            int writePermission = ContextCompat.checkSelfPermission(context.getApplicationContext(), permissions[1]);
            if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                startEditing();
            }
        } else {
            startEditing();
        }
    }

    /**
     * Holds the template views and the ad container for one row, with cover and animation sized
     * from AppConfig at creation, plus the index set by setPosition.
     */
    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageView gifImage;
        public TextView nameText;
        public TextView loveText;
        public TextView useButton;
        public View itemContainer;
        public LinearLayout templateView;
        public FrameLayout adsView;
        public ImageView signImage;
        private int position = 0;

        TemplateViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.home_item_img);
            gifImage = view.findViewById(R.id.home_item_gif);
            nameText = view.findViewById(R.id.home_item_name);
            loveText = view.findViewById(R.id.home_item_love);
            useButton = view.findViewById(R.id.home_item_btn);
            itemContainer = view.findViewById(R.id.item_view);
            templateView = view.findViewById(R.id.item_template_view);
            adsView = view.findViewById(R.id.item_ads_view);
            signImage = view.findViewById(R.id.home_item_sign);
            // The layout params are cast to RelativeLayout.LayoutParams, so both image views must
            // sit directly in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            // Cover and animation views get the same size, cardWidth by cardHeight, so one can
            // replace the other.
            layoutParams.width = AppConfig.cardWidth;
            layoutParams.height = AppConfig.cardHeight;
            coverImage.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams gifParams = (RelativeLayout.LayoutParams) gifImage.getLayoutParams();
            gifParams.width = AppConfig.cardWidth;
            gifParams.height = AppConfig.cardHeight;
            gifImage.setLayoutParams(gifParams);
        }

        public int getBoundPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Accepts null; a view without a parent is left alone.
     */
    private void detachFromParent(View view) {
        if(view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(view);
            }
        }
    }

    /**
     * Unlock through AdHelper, used for network 0. The loading dialog opens when loading starts;
     * once the ad is loaded, showUnlockAd runs again only if the dialog is still up, which calls
     * this method again. Earning the reward proceeds to prepareTemplate, closing without it only
     * logs, and a failure shows a toast.
     */
    private void showRewardAd(String type2) {
        AdHelper.showRewardedAd(activity, context, type2, new AdHelper.RewardCallback() {
            @Override
            public void onRewardLoadStart() {
                loadingDialog.show();
            }

            @Override
            public void onRewardLoaded() {
                if (loadingDialog.isShowing()) {
                    showUnlockAd(type2);
                }
            }

            @Override
            public void onRewardLoadFailed() {
                loadingDialog.dismiss();
                Toast.makeText(context, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardShown() {
                loadingDialog.dismiss();
            }

            @Override
            public void onRewardClosedEarned() {
                loadingDialog.dismiss();
                prepareTemplate();
            }

            @Override
            public void onRewardClosedNoReward() {
                LogUtils.logDebug(tag, "onRewardAdFail: ");
            }
        });
    }
    /**
     * Unlock through RewardedAdManager, used for network 1. A ready ad is shown; otherwise loadAd
     * is called with true and the activity. Both routes share the same handling: success dismisses
     * the dialog and calls prepareTemplate, close dismisses it, and failure dismisses it with a
     * toast.
     */
    private void showVideoAd(String type2) {
        if (RewardedAdManager.isReady()) {
            RewardedAdManager.show(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void success() {
                    loadingDialog.dismiss();
                    prepareTemplate();
                }

                @Override
                public void close() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", type2);
                    MediaUtils.logEvent(mMap, false, "","ad_UseVideo_pull");
                    MediaUtils.logEvent(mMap, false, "","ad_All_pull");
                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", type2);
                    MediaUtils.logEvent(mMap, false, "","ad_UseVideo_click");
                    MediaUtils.logEvent(mMap, false, "","ad_All_click");
                }

                @Override
                public void onLoadStart() {

                }
                @Override
                public void onAdFailed(MaxError error) {
                    loadingDialog.dismiss();
                    Toast.makeText(context, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            RewardedAdManager.loadAd(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void success() {
                    loadingDialog.dismiss();
                    prepareTemplate();
                }

                @Override
                public void close() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", type2);
                    MediaUtils.logEvent(mMap, false, "","ad_UseVideo_pull");
                    MediaUtils.logEvent(mMap, false, "","ad_All_pull");
                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> mMap = new HashMap<String, String>();
                    mMap.put("type", type2);
                    MediaUtils.logEvent(mMap, false, "","ad_UseVideo_click");
                    MediaUtils.logEvent(mMap, false, "","ad_All_click");
                }

                @Override
                public void onLoadStart() {

                }
                @Override
                public void onAdFailed(MaxError error) {
                    loadingDialog.dismiss();
                    Toast.makeText(context, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }
            }, true, activity);
        }
    }

    /**
     * Dispatches by AppConfig.adNetwork: network 1 shows the loading dialog here, while for
     * network 0 AdHelper's load-start callback shows it. Other values do nothing.
     */
    private void showUnlockAd(String type2) {
        if (AppConfig.adNetwork == 0) {
            showRewardAd(type2);
        } else if (AppConfig.adNetwork == 1) {
            loadingDialog.show();
            showVideoAd(type2);
        }
    }

    /**
     * Parses a list response with Gson. Code 0 adds the records to pendingTemplates, and page 1
     * first clears every list, flag and counter; a non-zero code or bad JSON sends message 1.
     * Nothing fetched with nothing pending ends loading with 18; a short page with under ten
     * pending flushes all of them, since no page follows; anything else goes to fillPage.
     */
    private void parseRecords(int pages, String result) {
        TempOutParam tempOutParam = null;
        try {
            tempOutParam = new Gson().fromJson(result, TempOutParam.class);
            if (tempOutParam.getCode() == 0) {
                if (pages == 1) {
                    pendingAdFlags.clear();
                    allTemplates.clear();
                    loadedTemplates.clear();
                    positions.clear();
                    adViews.clear();
                    adCount = 0;
                }

                ArrayList<TemplateBean> templates = tempOutParam.getRecords();
                pendingTemplates.addAll(templates);
                // Example: a page of 7 records with nothing queued is short and under ten, so all
                // 7 are shown; 20 records go to fillPage, which shows ten and keeps ten queued.
                if ((templates.size() == 0) && (pendingTemplates.size() == 0)) {
                    sendMessage(handler, 18, String.valueOf(page));
                    return;
                }
                if (templates.size() < pageSize && pendingTemplates.size() < 10) {
                    for (TemplateBean bean : pendingTemplates) {
                        // Same ad slot rule as in fillPage.
                        if (AppConfig.sessionCount != 1 && AppConfig.isFeedAdEnabled && loadedTemplates.size() >= AppConfig.feedAdFirstPosition && (loadedTemplates.size() - AppConfig.feedAdFirstPosition) % AppConfig.feedAdInterval == 0) {
                            if (userVisible) {
                                loadAdAsync(false);
                            } else {
                                pendingAdFlags.add(true);
                            }
                        }
                        allTemplates.add(bean);
                        loadedTemplates.add(bean);
                        positions.add(loadedTemplates.size() - 1);
                    }
                    pendingTemplates.clear();
                    AppConfig.templatesByCategory.put(tabId, loadedTemplates);
                    sendMessage(handler, 16, String.valueOf(page));
                } else {
                    fillPage();
                }
            } else {
                sendMessage(handler, 1, String.valueOf(pages));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            sendMessage(handler, 1, String.valueOf(pages));
        }
    }

    /**
     * Both are created in onCreateView; the loading dialog serves the ad unlock flows, and the pay
     * dialog handles tariff -3.
     */
    private LoadingDialog loadingDialog;
    private PayDialog unlockDialog;

    /**
     * The result arrives in onRequestPermissionsResult under code 321.
     */
    private void requestStoragePermission() {
        requestPermissions(permissions, 321);
    }

    /**
     * Takes a template list from the host. retainAll drops cached entries absent from the new list
     * and returns true if any were dropped; only when none were, an empty cache included, does the
     * new list replace pendingTemplates. Either way the new list becomes the cache, hasCache is
     * set and page becomes 1, so loadData shows the cache without a refresh. The retainAll result
     * is returned.
     */
    public boolean updateCache(ArrayList<TemplateBean> templates) {
        boolean newContent = cachedList.retainAll(templates);
        if (!newContent) {
            pendingTemplates.clear();
            pendingTemplates.addAll(templates);
        }
        cachedList = templates;
        hasCache = true;
        this.page = 1;
        return newContent;
    }

    /**
     * Lets the host mark the tab loaded or not, which decides whether checkLoad loads again.
     */
    public void setLoaded(boolean value) {
        dataLoaded = value;
    }

    public void setListener(TabListener listener) {
        this.tabListener = listener;
    }

    /**
     * On OK, one Intent is reused, with its action changed before each of three broadcasts, so
     * receivers get the data, personal and used update actions in that order.
     */
    private void showPrivacyRepeatDialog() {
        CommonDialogs.showPrivacyRepeat(context, new MessageDialog.ButtonListener() {
            @Override
            public void onCancel(MessageDialog dialog) {
            }

            @Override
            public void onOk(MessageDialog dialog) {
                Intent fintent = new Intent();
                fintent.setAction(MyDataReceiver.dataUpdateAction);
                context.sendBroadcast(fintent);
                fintent.setAction(MyDataReceiver.personalUpdateAction);
                context.sendBroadcast(fintent);
                fintent.setAction(MyDataReceiver.usedUpdateAction);
                context.sendBroadcast(fintent);
                dialog.dismiss();
            }

            @Override
            public void onClose(MessageDialog dialog) {

            }
        });
    }
}
