/*
 * Shows a vertical, page-at-a-time feed of template preview videos with ad slots mixed in, and
 * lets the user like, share, report and use a template. onCreateView builds the views, then loads
 * covers from the preferences cache and the network; loadMoreCovers appends pages to `covers` and
 * tells the adapter through `handler`. Page changes from the layout manager call onCoverSelected,
 * which binds the new page, drops that cover from the cache, prefetches more and resumes playback.
 * Using a template goes from its tariff to a pay screen, a rewarded ad or straight on, then
 * through the storage permission check and a template fetch that fills AppConfig and opens an
 * editor. `player`, `currentCover` and `visible` are shared by all playback, gesture and lifecycle
 * code.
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CoverAdapter;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.PayDialog;
import app.dialog.ReportDialog;

import com.applovin.mediation.MaxError;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.FilesActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.bean.BaseBean;
import com.dralania.showtime.mememaker.bean.CoverDataBean;
import com.dralania.showtime.mememaker.bean.CoverMediaBean;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.lottie.LFilesActivity;
import com.dralania.showtime.mememaker.receiver.NetworkReceiver;
import com.dralania.showtime.mememaker.utils.AdHelper;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.CoverLayoutManager;
import com.dralania.showtime.mememaker.view.LoadingLine;

import ads.max.ui.RewardedAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Random;

/**
 * Keeps one page in focus at a time; `player` and `currentCover` always refer to that page, and
 * `player` is null while the page is an ad slot.
 */
public class CoverFragment extends Fragment {
    private Activity hostActivity;
    private Context appContext;
    private RecyclerView coverList;
    private LinearLayout complaintPanel;
    private TextView complaintButton;
    private CoverLayoutManager layoutManager;
    private CoverAdapter coverAdapter;
    private GestureDetector playerGesture;
    private GestureDetector listGesture;
    /**
     * Backing list for the adapter, holding real covers and ad placeholders (beans with isAds
     * set), so positions here match adapter positions.
     */
    private ArrayList<CoverDataBean> covers = new ArrayList<>();
    /**
     * Covers not yet viewed, keyed by cover id; this set is what gets written back to preferences
     * as the cached feed.
     */
    private HashMap<Integer, CoverDataBean> coverMap = new HashMap<>();
    private ReportDialog reportDialog;
    private Random random;
    /**
     * Starts at -1 so the first page reported, position 0, is treated as a change and gets bound.
     */
    private int currentIndex = -1;
    private boolean atTop = false;
    private boolean atBottom = false;
    /**
     * Idle events counted while at the top; -1 means none seen yet, so the first idle only brings
     * it to 0.
     */
    private int topSwipes = -1;
    private int bottomSwipes = -1;
    /**
     * Number of covers requested from the server per fetch.
     */
    private int pageSize = 4;
    /**
     * Set once a fetch returns an empty list while covers already exist; stops later prefetches
     * and swaps the bottom-edge action for a toast.
     */
    private boolean noMoreData = false;
    /**
     * Whether the feed is on screen; playVideo does nothing while this is false. It is set true by
     * loadCachedCovers and follows onHiddenChanged afterwards.
     */
    private boolean visible = false;
    /**
     * Stays registered for the fragment's whole life to recover the current page when connectivity
     * returns.
     */
    private NetworkReceiver retryReceiver;
    /**
     * Registered only after an offline start, so that the initial load retries when the network
     * comes back; unregistered once it succeeds.
     */
    private NetworkReceiver networkReceiver;
    private LoadingDialog loadingDialog;
    private PayDialog unlockDialog;

    private TemplateBean template;
    /**
     * Number of times the current video has started playing through; reset to 1 on each bind and
     * raised on each end of playback, then sent with the watched event.
     */
    private int watchCount = 1;
    private String templateId;

    private Player player;
    /**
     * Counts completed plays; it is removed and re-added on each bind so a reused player never
     * holds it twice.
     */
    private final Player.EventListener endListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                watchCount++;
            }
        }
    };
    private CoverDataBean currentCover;
    private PlayerView playerView;
    private LoadingLine coverLoading;
    private ImageView playIcon;
    private ImageView loveIcon;
    private TextView loveCount;
    private ImageView shareIcon;
    private TextView shareCount;
    private TextView adSignText;
    private TextView useButton;

    private LoadingLine adLoading;
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * False only while the storage-denied dialog is up, which keeps onResume from restarting
     * playback behind it.
     */
    private boolean permissionGranted = true;

    /**
     * Funnels UI work onto the thread of the looper it was built with, so network callbacks can
     * post results here instead of touching views directly.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // 1 hands `covers` to the adapter, 3 shows the string in obj as a toast, 4 asks the
            // adapter to load ads, 5 reports inserted items using arg1 as start and arg2 as count.
            switch (message.what) {
                case 1:
                    refreshAdapter();
                    break;
                case 3:
                    String toast = (String) message.obj;
                    Toast.makeText(appContext, toast, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    if (coverAdapter != null) coverAdapter.loadAds();
                    break;
                case 5:
                    if (coverAdapter != null) coverAdapter.notifyItemRangeInserted(message.arg1, message.arg2);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; it adds nothing here.
            return false;
        }
    });

    // Drops the shown cover from the cached set, preloads more covers near the end and resumes playback.
    private void markCoverViewed(int position) {
        // Needs `currentCover` set first; onCoverSelected assigns it before calling here.
        coverMap.remove(currentCover.getId());
        if (coverMap.size() > 0) {
            // Builds a JSON array by hand: each bean's JSON plus a comma, then the trailing comma
            // is dropped and the brackets are put back, so two beans give "[{...},{...}]".
            StringBuilder builder = new StringBuilder("[");
            for (CoverDataBean bean : coverMap.values()) {
                builder.append(new Gson().toJson(bean));
                builder.append(",");
            }
            String items = builder.substring(0, builder.length() - 1);
            builder.delete(0, builder.length());
            StringBuilder json = builder.append(items).append("]");
            AppPreferences.getInstance().setVideoData(json.toString());
        } else {
            // An empty string is the marker loadCachedCovers reads as "no cache", which makes it
            // do a first full fetch.
            AppPreferences.getInstance().setVideoData("");
        }
        // Prefetches when four or fewer items remain after this one; for example, at position 6
        // with 10 items, 10 <= 10 triggers a fetch.
        if (covers.size() <= position + 4 && !noMoreData) {
            loadMoreCovers(position);
        }
        // Playback resumes 200 ms after the cache write, on the calling thread; an interrupt skips
        // playVideo and only logs.
        try {
            Thread.sleep(200L);
            playVideo();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the page widgets and `player` at the newly shown item view, resets its watch count
     * and wires its gestures and buttons; onCoverSelected calls it only for real covers.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindCoverView(View view) {
        watchCount = 1;
        playerView = (PlayerView) view.findViewById(R.id.cover_video);
        coverLoading = (LoadingLine) view.findViewById(R.id.cover_line);
        playIcon = (ImageView) view.findViewById(R.id.cover_status);
        loveIcon = (ImageView) view.findViewById(R.id.cover_love_img);
        loveCount = (TextView) view.findViewById(R.id.cover_love_text);
        shareIcon = (ImageView) view.findViewById(R.id.cover_share_img);
        shareCount = (TextView) view.findViewById(R.id.cover_share_text);
        adSignText = (TextView) view.findViewById(R.id.cover_ad_btn_sign);
        useButton = (TextView) view.findViewById(R.id.cover_use_btn);
        // The player is taken from the view, so `player` becomes null if the adapter has not
        // attached one yet, and then the play and pause calls do nothing.
        Player currentPlayer = playerView.getPlayer();
        player = currentPlayer;
        if (currentPlayer != null) {
            // Each time a page is selected its video restarts from the beginning.
            currentPlayer.seekTo(0L);
            currentPlayer.removeListener(endListener);
            currentPlayer.addListener(endListener);
        }
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touched, MotionEvent event) {
                // Every touch on the video goes to the tap detector, which handles single tap,
                // double tap and long press; returning true keeps the view from handling touches
                // itself.
                playerGesture.onTouchEvent(event);
                return true;
            }
        });
        loveIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (currentCover != null) {
                    int loveNum = currentCover.getLoveNum();
                    // Status 0 means not liked; a click toggles the status, moves the count by one
                    // and sends the new state (1 or 0) to the server with no callback.
                    if (currentCover.getLoveStatus() == 0) {
                        loveNum++;
                        currentCover.setLoveStatus(1);
                        Glide.with(appContext).load(R.mipmap.preview_love_red).into(loveIcon);
                        ApiClient.submitLike(false, currentCover.getAttr().getId(), 1, null);
                    } else {
                        loveNum--;
                        currentCover.setLoveStatus(0);
                        Glide.with(appContext).load(R.mipmap.preview_love).into(loveIcon);
                        ApiClient.submitLike(false, currentCover.getAttr().getId(), 0, null);
                    }
                    currentCover.setLoveNum(loveNum);
                    loveCount.setText(MediaUtils.formatCountShort(loveNum));
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (currentCover != null) {
                    pauseVideo();
                    shareCover();
                }
            }
        });
        // Restarts the loading line animation only when the item view left it showing.
        if (coverLoading.getVisibility() == View.VISIBLE) {
            coverLoading.startLoading();
        }
        // If the player stopped on an error and the network is back, prepare asks it to load the
        // media again.
        if (MediaUtils.isNetworkAvailable(appContext)) {
            Player shownPlayer = player;
            if (shownPlayer != null && shownPlayer.getPlayerError() != null) {
                player.prepare();
            }
        }
    }

    /**
     * Copies the chosen template into the AppConfig globals that the editor activities read, makes
     * a fresh work folder and opens the editor matching the template type.
     */
    private void startTemplateEditor() {
        AppConfig.templateId = template.getId();
        AppConfig.templateName = template.getName();
        // A negative preview time is saved as -1 rather than as the raw value.
        if (template.getExportPreviewAt() >= 0L) {
            AppConfig.templateCoverTime = template.getExportPreviewAt();
        } else {
            AppConfig.templateCoverTime = -1L;
        }
        AppConfig.templateVersion = template.getVersion();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", template.getId());
        MediaUtils.logEvent(params, true, template.getId(), "use_btn_click");
        MediaUtils.clearCaches();
        int templateType = MediaUtils.applyTemplate(template);
        // Keeps the millisecond clock's digits after the seventh; a 13-digit value leaves its last
        // six, which make the work folder name unique per launch.
        String suffix = String.valueOf(System.currentTimeMillis()).substring(7);
        AppConfig.workDir = FileUtils2.getStoragePath(getContext(), 4) + suffix;
        File workDir = new File(AppConfig.workDir);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        // Type 1 from applyTemplate opens LFilesActivity; every other value opens FilesActivity.
        if (templateType != 1) {
            startActivity(new Intent(getContext(), FilesActivity.class));
        } else {
            startActivity(new Intent(getContext(), LFilesActivity.class));
        }
    }

    /**
     * Loads the full template for `templateId` and opens the editor only when the reply has code 0
     * and non-null data; other replies and errors just stop, with no message to the user.
     */
    private void fetchTemplateThenOpen() {
        if (!MediaUtils.isNetworkAvailable(appContext)) {
            showToast(getResources().getString(R.string.network_error));
        } else {
            ApiClient.getTemplate(templateId, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(String json) {
                    TemplateParam param = new Gson().fromJson(json, TemplateParam.class);
                    if (param.getCode() == 0) {
                        TemplateBean data = param.getData();
                        if (data != null) {
                            CoverFragment.this.template = data;
                            CoverFragment.this.startTemplateEditor();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onSpecialCode(String json) {
                }
            });
        }
    }

    /**
     * Last step before opening a template, reached from a free tariff or after an ad reward; marks
     * the session as not coming from a draft.
     */
    private void checkPermissionsThenOpen() {
        AppConfig.isFromDraft = false;
        // Runtime checks apply only from API 23; the request result comes back in
        // onRequestPermissionsResult under code 321, which continues to fetchTemplateThenOpen once
        // both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readState = ContextCompat.checkSelfPermission(appContext.getApplicationContext(), storagePermissions[0]);
            int writeState = ContextCompat.checkSelfPermission(appContext.getApplicationContext(), storagePermissions[1]);
            if (readState != PackageManager.PERMISSION_GRANTED || writeState != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }
        fetchTemplateThenOpen();
    }

    /**
     * Starts the feed: when online it fills `covers` from the cache and requests a new page; when
     * offline it shows a toast and waits for connectivity to call it again.
     */
    private void loadCachedCovers() {
        if (MediaUtils.isNetworkAvailable(appContext)) {
            // A receiver left from an earlier offline attempt is dropped here, so this method runs
            // once per reconnect rather than on every change.
            NetworkReceiver receiver = networkReceiver;
            if (receiver != null) {
                appContext.unregisterReceiver(receiver);
                networkReceiver = null;
            }
            String videoData = AppPreferences.getInstance().getVideoData();
            // With no cache, mode -1 makes the fetch replace the adapter data; with a cache, mode
            // 0 makes the fetched page be reported as an insertion after the cached items.
            if (videoData.equals("")) {
                loadMoreCovers(-1);
            } else {
                // The fetch is sent before the cache is parsed; the cached covers are added right
                // away in this method, ahead of the fetched ones.
                loadMoreCovers(0);
                ArrayList<CoverDataBean> cached = new Gson().fromJson(videoData,
                        new TypeToken<ArrayList<CoverDataBean>>() {}.getType());
                for (CoverDataBean bean : cached) {
                    covers.add(bean);
                    coverMap.put(bean.getId(), bean);
                    // Insert an ad slot after the configured number of covers
                    if (AppConfig.sessionCount != 1 && AppConfig.isDiscoverAdEnabled && covers.size() >= AppConfig.discoverAdFirstPosition
                            && (covers.size() - AppConfig.discoverAdFirstPosition) % (AppConfig.discoverAdInterval + 1) == 0) {
                        covers.size();
                        // Example with first position 3 and interval 2: ads follow the 3rd, 5th
                        // and 7th covers, at list sizes 3, 6 and 9, so two covers sit between ads.
                        CoverDataBean adSlot = new CoverDataBean();
                        adSlot.setAds(true);
                        covers.add(adSlot);
                    }
                }
                // The cached list is handed to the adapter as a whole.
                handler.sendEmptyMessage(1);
            }
        } else {
            showToast(appContext.getResources().getString(R.string.network_error));
            // The receiver is created once and reused, so repeated offline attempts do not stack
            // listeners.
            if (networkReceiver == null) {
                networkReceiver = new NetworkReceiver();
                networkReceiver.setNetworkListener(new NetworkReceiver.NetworkListener() {
                    @Override
                    public void onConnected() {
                        CoverFragment.this.loadCachedCovers();
                    }

                    @Override
                    public void onDisconnected() {
                    }
                });
            }
            // Registering can throw, for example if this receiver is already registered; the
            // exception is logged and the method carries on.
            try {
                appContext.registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Set on both paths, so playback is allowed even while the feed is still empty.
        visible = true;
    }

    /**
     * Builds every widget, dialog, receiver and listener that the rest of the fragment uses; it
     * must run before loadCachedCovers because the fetch callback uses `random` and the adapter
     * created here.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        StatusBarUtils.setStatusBarColor(hostActivity, R.color.black);
        StatusBarUtils.setNavigationBarColor(hostActivity, R.color.black);
        StatusBarUtils.setLightStatusBar(hostActivity, false);
        coverList = (RecyclerView) view.findViewById(R.id.cover_recycler);
        complaintPanel = (LinearLayout) view.findViewById(R.id.cover_complaint_view);
        complaintButton = (TextView) view.findViewById(R.id.cover_complaint_btn);
        // Two detectors: taps on the video go to TapListener, while FlingListener is attached to
        // the list only when the feed comes back empty.
        playerGesture = new GestureDetector(appContext, new TapListener());
        listGesture = new GestureDetector(appContext, new FlingListener());
        random = new Random();
        // Both closing and reporting resume playback; a report also logs the cover id and the
        // chosen type.
        reportDialog = new ReportDialog(appContext, new ReportDialog.ReportListener() {
            @Override
            public void onCancel() {
                CoverFragment.this.playVideo();
            }

            @Override
            public void onReport(String type) {
                CoverFragment.this.playVideo();
                HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(currentCover.getId()));
                params.put("type", type);
                MediaUtils.logEvent(params, true, String.valueOf(currentCover.getId()), "Report_video");
            }
        });
        // The button and the panel behind it take raw touches so that the press-scale animation
        // and tap-outside-to-close can be handled by hand.
        complaintButton.setOnTouchListener((touched, event) -> onReportButtonTouch(touched, event));
        complaintPanel.setOnTouchListener((touched, event) -> onComplaintPanelTouch(touched, event));
        loadingDialog = new LoadingDialog(appContext, getResources().getString(R.string.dialog_ad_loading));
        loadingDialog.setCancelable(false);
        // Unlock dialog for tariff -3: paying opens PayActivity with request 48, the ad choice
        // goes through unlockWith with source "pay_template".
        unlockDialog = new PayDialog(appContext, new PayDialog.PayListener() {
            @Override
            public void onPayClick() {
                Intent intent = new Intent(appContext, PayActivity.class);
                intent.putExtra("pay_source", "member_template");
                CoverFragment.this.startActivityForResult(intent, 48);
            }

            @Override
            public void onAdClick() {
                MediaUtils.logEvent(null, false, "", "paidtemplate_unlockads_click");
                CoverFragment.this.unlockWith("pay_template");
            }
        });
        // Not the same as `networkReceiver`: this one never reloads the feed, it only revives the
        // current page.
        retryReceiver = new NetworkReceiver();
        retryReceiver.setNetworkListener(new NetworkReceiver.NetworkListener() {
            @Override
            public void onDisconnected() {
                Toast.makeText(appContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }

            // On an ad page it reloads ads; on a video page it re-prepares a player that failed.
            @Override
            public void onConnected() {
                if (currentCover != null && currentCover.isAds()) {
                    handler.sendEmptyMessage(4);
                } else if (player != null && player.getPlayerError() != null) {
                    player.prepare();
                }
            }
        });
        try {
            appContext.registerReceiver(retryReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutManager = new CoverLayoutManager(appContext, 1, false);
        coverAdapter = new CoverAdapter(appContext, hostActivity);
        coverList.setLayoutManager(layoutManager);
        coverList.setAdapter(coverAdapter);
        layoutManager.setInitialPrefetchItemCount(3);
        // Edge handling: onScrolled records whether the list sits at the top or bottom, and each
        // settle to idle at an edge counts as one more swipe against it.
        coverList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    // Starting from -1, the first idle at the top gives 0 and the second gives 1;
                    // only the third and later (value 2 or more) show the "can't scroll" toast.
                    if (atTop) {
                        topSwipes++;
                        if (topSwipes > 1) {
                            showToast(appContext.getResources().getString(R.string.preview_no_scroll));
                        }
                    } else if (atBottom) {
                        // bottomSwipes is reset to -1 on every scroll that reaches the bottom, so
                        // the idle that ends that scroll gives 0 and only a further idle without
                        // movement acts.
                        bottomSwipes++;
                        if (bottomSwipes > 0) {
                            if (noMoreData) {
                                showToast(appContext.getResources().getString(R.string.cover_data_no));
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checks run in order, so a list that can scroll in neither direction is always
                // treated as at the top.
                if (!recyclerView.canScrollVertically(-1)) {
                    atTop = true;
                    atBottom = false;
                } else if (!recyclerView.canScrollVertically(1)) {
                    atTop = false;
                    topSwipes = -1;
                    atBottom = true;
                    bottomSwipes = -1;
                } else if (dy < 0) {
                    atTop = false;
                    topSwipes = -1;
                    atBottom = false;
                    bottomSwipes = -1;
                } else if (dy > 0) {
                    atTop = false;
                    topSwipes = -1;
                    atBottom = false;
                    bottomSwipes = -1;
                }
            }
        });
        // Using a cover: a template newer than this app supports leads to the update prompt;
        // otherwise the tariff picks the unlock path.
        coverAdapter.setOnCoverClickListener(new CoverAdapter.CoverClickListener() {
            @Override
            public void onCoverClick(CoverDataBean bean) {
                CoverFragment.this.pauseVideo();
                if (bean.getAttr().getVersion() > AppConfig.maxTemplateVersion) {
                    CommonDialogs.showUpdateVersion(appContext, new MessageDialog.ButtonListener() {
                        @Override
                        public void onCancel(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            // Opens the app's store page in the store app; if that activity cannot
                            // be started, the exception is only logged.
                            dialog.dismiss();
                            try {
                                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.dralania.showtime.mememaker");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                intent.setPackage("com.android.vending");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                CoverFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onClose(MessageDialog dialog) {
                        }
                    });
                } else {
                    // `templateId` is stored before any unlock path so the later fetch, reached
                    // through pay, ad or permission callbacks, knows which template to load.
                    templateId = bean.getAttr().getId();
                    int tariff = bean.getAttr().getTariff();
                    // -3 shows the pay-or-ad dialog, -2 goes straight to payment, -1 needs a
                    // rewarded ad, 0 is free; any other tariff does nothing.
                    if (tariff == -3) {
                        unlockDialog.show();
                    } else if (tariff == -2) {
                        Intent payIntent = new Intent(appContext, PayActivity.class);
                        payIntent.putExtra("pay_source", "member_template");
                        CoverFragment.this.startActivityForResult(payIntent, 48);
                    } else if (tariff == -1) {
                        CoverFragment.this.unlockWith("ad_template");
                    } else if (tariff == 0) {
                        CoverFragment.this.checkPermissionsThenOpen();
                    }
                }
            }
        });
        // Page selection binds the new page; a change in direction releases the neighbouring page,
        // child 0 when moving on and child 1 when moving back.
        layoutManager.setPageChangeListener(new CoverLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                CoverFragment.this.onCoverSelected(position);
            }

            @Override
            public void onScrollDirectionChanged(boolean isNext, int position) {
                if (isNext) {
                    CoverFragment.this.onVideoPageLeft(0);
                } else {
                    CoverFragment.this.onVideoPageLeft(1);
                }
            }
        });
    }

    /**
     * Shrinks the report button to 90% while pressed and restores it on release or cancel; only a
     * release hides the panel and opens the report dialog. All touches are consumed.
     */
    private boolean onReportButtonTouch(View view, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                complaintButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).start();
                complaintPanel.setVisibility(View.GONE);
                reportDialog.show();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                complaintButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100L).start();
            }
        } else {
            complaintButton.animate().scaleX(0.9F).scaleY(0.9F).setDuration(100L).start();
        }
        return true;
    }

    /**
     * Touching anywhere on the panel closes it and resumes the paused video.
     */
    private boolean onComplaintPanelTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            complaintPanel.setVisibility(View.GONE);
            playVideo();
        }
        return true;
    }

    /**
     * Runs only when the position differs from `currentIndex`, so repeated reports for the same
     * page bind nothing twice.
     */
    private void onCoverSelected(int position) {
        RecyclerView list = coverList;
        if (list != null && currentIndex != position) {
            currentIndex = position;
            // Child 0 is taken as the page now on screen; with one page shown at a time it is the
            // only attached child in view.
            View child = list.getChildAt(0);
            currentCover = covers.get(position);
            // Ad slots get no player binding and are not removed from the cache, since they never
            // enter `coverMap`.
            if (!currentCover.isAds()) {
                bindCoverView(child);
                markCoverViewed(position);
            } else {
                adLoading = (LoadingLine) child.findViewById(R.id.cover_ad_line);
                if (adLoading.getVisibility() == View.VISIBLE) {
                    adLoading.startLoading();
                }
                // Clearing `player` makes the play and pause paths do nothing while an ad page is
                // shown.
                player = null;
                // An adapter ad state of 2 leads to that item being rebound through
                // notifyItemChanged.
                if (coverAdapter.getAdState(position) == 2) {
                    coverAdapter.notifyItemChanged(position);
                }
            }
        }
    }

    /**
     * Resets the page being left, showing its poster, hiding the play icon and pausing its video,
     * then logs how many times the current cover was watched.
     */
    private void onVideoPageLeft(int childIndex) {
        RecyclerView list = coverList;
        if (list != null) {
            View child = list.getChildAt(childIndex);
            if (child != null) {
                PlayerView video = (PlayerView) child.findViewById(R.id.cover_video);
                ImageView cover = (ImageView) child.findViewById(R.id.cover_img);
                ImageView status = (ImageView) child.findViewById(R.id.cover_status);
                // The poster is shown again so the page looks like a still until it is bound
                // again.
                if (cover.getVisibility() == View.GONE) {
                    cover.setVisibility(View.VISIBLE);
                }
                if (status.getVisibility() == View.VISIBLE) {
                    status.setVisibility(View.GONE);
                }
                if (video != null) {
                    Player videoPlayer = video.getPlayer();
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }
            }
        }
        // Sent while `currentCover` still names the page being left, since onCoverSelected only
        // changes it after this call.
        if (currentCover != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(currentCover.getId()));
            params.put("num", String.valueOf(watchCount));
            MediaUtils.logEvent(params, true, String.valueOf(currentCover.getId()), "Discover_VideoWatched");
        }
    }

    /**
     * Requests `pageSize` covers and appends them; mode below 0 means a first load that replaces
     * the adapter data, any other value means the new items are announced as an insertion.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void loadMoreCovers(int mode) {
        ApiClient.getVideoData(pageSize, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                BaseBean response = new Gson().fromJson(json, CoverMediaBean.class);
                // Replies with a non-zero code are ignored, and so are network errors, which are
                // only logged.
                if (response.getCode() == 0) {
                    ArrayList<CoverDataBean> list = ((CoverMediaBean) response.getData()).getList();
                    if (list.size() > 0) {
                        int start = covers.size();
                        for (CoverDataBean bean : list) {
                            // Like and share counts are not taken from the server: each cover gets
                            // random values from 1000 to 9999, and starts as not liked.
                            int loveNum = random.nextInt(9000) + 1000;
                            int shareNum = random.nextInt(9000) + 1000;
                            bean.setLoveNum(loveNum);
                            bean.setShareNum(shareNum);
                            bean.setLoveStatus(0);
                            covers.add(bean);
                            coverMap.put(bean.getId(), bean);
                            // Insert an ad slot after the configured number of covers
                            if (AppConfig.sessionCount != 1 && AppConfig.isDiscoverAdEnabled && covers.size() >= AppConfig.discoverAdFirstPosition
                                    && (covers.size() - AppConfig.discoverAdFirstPosition) % (AppConfig.discoverAdInterval + 1) == 0) {
                                // Same spacing rule as for cached covers, counted over the whole
                                // list, so ads continue the pattern across pages.
                                CoverDataBean adSlot = new CoverDataBean();
                                adSlot.setAds(true);
                                covers.add(adSlot);
                            }
                        }
                        // A first fetch refreshes the adapter; a later one tells it of the covers
                        // it added.
                        if (mode < 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            // Example: with 5 items and a page of 4 covers that also adds one ad
                            // slot, this sends start 5 and count 5.
                            handler.obtainMessage(5, start, covers.size() - start).sendToTarget();
                        }
                        // Rewrites the cache in the same JSON array format as markCoverViewed.
                        if (coverMap.size() > 0) {
                            try {
                                StringBuilder builder = new StringBuilder("[");
                                for (CoverDataBean bean : coverMap.values()) {
                                    builder.append(new Gson().toJson(bean));
                                    builder.append(",");
                                }
                                String items = builder.substring(0, builder.length() - 1);
                                builder.delete(0, builder.length());
                                StringBuilder cache = builder.append(items).append("]");
                                AppPreferences.getInstance().setVideoData(cache.toString());
                            } catch (ConcurrentModificationException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (covers.size() == 0) {
                        // With an empty feed the list takes every touch and only reacts to an
                        // upward fling, which repeats the "no data" toast.
                        coverList.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View touched, MotionEvent event) {
                                listGesture.onTouchEvent(event);
                                return true;
                            }
                        });
                        showToast(appContext.getResources().getString(R.string.cover_data_null));
                    } else {
                        // An empty page after earlier pages means the server has nothing more,
                        // which stops further prefetching.
                        noMoreData = true;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onSpecialCode(String json) {
            }
        });
    }

    /**
     * Shares the current cover's video address as plain text through the system chooser.
     */
    private void shareCover() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.cover_share_t) + " " + currentCover.getVideo());
            // Request 16 sends control back to onActivityResult, which counts the share.
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share_title)), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewarded ad path used when AppConfig.adNetwork is 0; the loading dialog is shown when
     * loading starts and dismissed when the ad shows or fails.
     */
    private void showRewardAd(String source) {
        AdHelper.showRewardedAd(hostActivity, appContext, source, new AdHelper.RewardCallback() {
            @Override
            public void onRewardLoaded() {
                // Once loaded, unlockWith runs again with the same source, but only while the
                // loading dialog is still up.
                if (loadingDialog.isShowing()) {
                    CoverFragment.this.unlockWith(source);
                }
            }

            // Only a closed ad that granted its reward continues to the template; closing without
            // the reward only logs.
            @Override
            public void onRewardClosedEarned() {
                CoverFragment.this.checkPermissionsThenOpen();
            }

            @Override
            public void onRewardLoadStart() {
                loadingDialog.show();
            }

            @Override
            public void onRewardShown() {
                loadingDialog.dismiss();
            }

            @Override
            public void onRewardLoadFailed() {
                loadingDialog.dismiss();
                Toast.makeText(appContext, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardClosedNoReward() {
                LogUtils.d("TAG", "onRewardAdFail: ");
            }
        });
    }

    /**
     * Hands the whole `covers` list to the adapter; reached through handler message 1.
     */
    private void refreshAdapter() {
        coverAdapter.setCovers(covers);
    }

    /**
     * Rewarded ad path used when AppConfig.adNetwork is 1; unlockWith has already shown the
     * loading dialog, so every ending here has to dismiss it.
     */
    private void showMaxRewardAd(String source) {
        // A ready ad is shown right away; otherwise loadAd is given a callback that receives the
        // same outcome events.
        if (RewardedAdManager.isReady()) {
            RewardedAdManager.show(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void onAdClicked() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", source);
                    MediaUtils.logEvent(params, false, "", "ad_UseVideo_click");
                    MediaUtils.logEvent(params, false, "", "ad_All_click");
                }

                @Override
                public void onAdFailed(MaxError error) {
                    loadingDialog.dismiss();
                    Toast.makeText(appContext, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", source);
                    MediaUtils.logEvent(params, false, "", "ad_UseVideo_pull");
                    MediaUtils.logEvent(params, false, "", "ad_All_pull");
                }

                @Override
                public void success() {
                    loadingDialog.dismiss();
                    // Reward earned: continue to the permission check and template fetch.
                    CoverFragment.this.checkPermissionsThenOpen();
                }

                @Override
                public void onLoadStart() {
                }

                @Override
                public void close() {
                }
            });
        } else {
            // Unlike the ready path, closing here also dismisses the loading dialog so it cannot
            // stay on screen.
            RewardedAdManager.loadAd(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void onAdClicked() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", source);
                    MediaUtils.logEvent(params, false, "", "ad_UseVideo_click");
                    MediaUtils.logEvent(params, false, "", "ad_All_click");
                }

                @Override
                public void onAdFailed(MaxError error) {
                    loadingDialog.dismiss();
                    Toast.makeText(appContext, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void close() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", source);
                    MediaUtils.logEvent(params, false, "", "ad_UseVideo_pull");
                    MediaUtils.logEvent(params, false, "", "ad_All_pull");
                }

                @Override
                public void success() {
                    loadingDialog.dismiss();
                    CoverFragment.this.checkPermissionsThenOpen();
                }

                @Override
                public void onLoadStart() {
                }
            }, true, hostActivity);
        }
    }

    /**
     * Chooses the rewarded ad network from AppConfig.adNetwork: 0 uses AdHelper and 1 uses
     * RewardedAdManager; any other value shows nothing.
     */
    private void unlockWith(String source) {
        int adType = AppConfig.adNetwork;
        if (adType != 0) {
            if (adType == 1) {
                loadingDialog.show();
                showMaxRewardAd(source);
            }
        } else {
            showRewardAd(source);
        }
    }

    /**
     * Sent through handler message 3 so callers running inside network callbacks still get the
     * toast shown on the handler's thread.
     */
    private void showToast(String text) {
        Message message = new Message();
        message.what = 3;
        message.obj = text;
        handler.sendMessage(message);
    }

    /**
     * Request code 321 is the one onRequestPermissionsResult checks for.
     */
    private void requestStoragePermission() {
        requestPermissions(storagePermissions, 321);
    }

    /**
     * Acts only while the video is playing, so calling it twice leaves the play icon shown once.
     */
    public void pauseVideo() {
        Player shownPlayer = player;
        if (shownPlayer != null && shownPlayer.isPlaying()) {
            player.pause();
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs both a bound player and a visible fragment; it also closes the complaint panel so no
     * long-press menu stays over a playing video.
     */
    public void playVideo() {
        Player shownPlayer = player;
        if (shownPlayer != null && visible) {
            shownPlayer.play();
            playIcon.setVisibility(View.GONE);
            if (complaintPanel.getVisibility() == View.VISIBLE) {
                complaintPanel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 16 comes back after the share chooser, whatever the result code: the share count
        // goes up by one and the share is sent to the server.
        if (requestCode == 16) {
            if (shareCount != null) {
                CoverDataBean cover = currentCover;
                if (cover != null) {
                    int shareNum = cover.getShareNum() + 1;
                    currentCover.setShareNum(shareNum);
                    shareCount.setText(MediaUtils.formatCountShort(shareNum));
                    ApiClient.submitShare(false, currentCover.getAttr().getId(), null);
                }
            }
        } else if (requestCode == 48 && AppConfig.sessionCount == 1) {
            // On the first session, coming back from payment hides the ad label.
            adSignText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the context and host activity for all later calls; both are used throughout without
     * further null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext();
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover, container, false);
        // Views and listeners come first because loading the feed posts to the adapter and uses
        // the receivers and `random` set up in initViews.
        initViews(view);
        loadCachedCovers();
        return view;
    }

    /**
     * Unregisters both receivers; the network one may already be gone after a successful reload,
     * so it is guarded by the null check and a try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkReceiver receiver = retryReceiver;
        if (receiver != null) {
            appContext.unregisterReceiver(receiver);
            retryReceiver = null;
        }
        NetworkReceiver pending = networkReceiver;
        if (pending != null) {
            try {
                appContext.unregisterReceiver(pending);
            } catch (Exception e) {
                e.printStackTrace();
            }
            networkReceiver = null;
        }
    }

    /**
     * Keeps `visible` in step with the hidden state; hiding pauses the current video and every
     * adapter player, showing restores black system bars and resumes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        if (hidden) {
            pauseVideo();
            CoverAdapter adapter = coverAdapter;
            if (adapter != null) {
                adapter.pauseAll();
            }
        } else {
            StatusBarUtils.setStatusBarColor(hostActivity, R.color.black);
            StatusBarUtils.setNavigationBarColor(hostActivity, R.color.black);
            StatusBarUtils.setLightStatusBar(hostActivity, false);
            playVideo();
        }
    }

    /**
     * Pauses both the current video and any players the adapter holds whenever the fragment stops
     * being in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        CoverAdapter adapter = coverAdapter;
        if (adapter != null) {
            adapter.pauseAll();
        }
    }

    /**
     * Continues the template flow only when every requested permission is granted; a denial shows
     * a dialog offering the app settings screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result array is treated as cancelled and does nothing.
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    CommonDialogs.showStoragePermission(appContext, new MessageDialog.ButtonListener() {
                        @Override
                        public void onCancel(MessageDialog dialog) {
                            dialog.dismiss();
                            // Either button clears the block on playback so onResume can play
                            // again.
                            permissionGranted = true;
                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            // Opens this app's details page in system settings so the user can
                            // grant storage access by hand.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", appContext.getPackageName(), null));
                            try {
                                CoverFragment.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                            permissionGranted = true;
                        }

                        @Override
                        public void onClose(MessageDialog dialog) {
                        }
                    });
                    return;
                }
            }
            fetchTemplateThenOpen();
        }
    }

    /**
     * Resumes only when the feed is visible, no report dialog is open and no permission dialog is
     * pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (visible && !reportDialog.isShowing() && permissionGranted) {
            playVideo();
        }
    }

    /**
     * Attached only when the feed is empty: a fling where the finger moves upward, ending higher
     * than it began, repeats the "no data" toast and consumes the fling.
     */
    public class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
            if (start.getY() - end.getY() > 0.0F) {
                showToast(appContext.getResources().getString(R.string.cover_data_null));
                return true;
            }
            return false;
        }
    }

    /**
     * Gestures on the video: double tap likes, long press opens the complaint panel, single tap
     * toggles play and pause.
     */
    public class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap only ever likes; unlike the heart button it never removes a like, and
            // it does nothing if the cover is already liked.
            if (currentCover != null && currentCover.getLoveStatus() == 0) {
                int loveNum = currentCover.getLoveNum() + 1;
                currentCover.setLoveStatus(1);
                Glide.with(appContext).load(R.mipmap.preview_love_red).into(loveIcon);
                currentCover.setLoveNum(loveNum);
                loveCount.setText(MediaUtils.formatCountShort(loveNum));
                ApiClient.submitLike(false, currentCover.getAttr().getId(), 1, null);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            // Pausing first keeps the video still while the complaint panel is open; touching the
            // panel resumes it.
            pauseVideo();
            complaintPanel.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Uses onSingleTapConfirmed rather than onSingleTapUp so the first tap of a double tap
            // does not also toggle playback.
            if (player != null) {
                if (player.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
            }
            return true;
        }
    }
}
