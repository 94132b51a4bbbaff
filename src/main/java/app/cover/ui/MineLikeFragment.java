/*
 * Shows the user's liked templates in a pull-to-refresh list and sends a chosen template to
 * preview, to an unlock step or to the editor. Pages of ten come from ApiClient.getMineLike
 * through loadPage and are merged into the shared templates list on the UI thread. A what-16
 * message on the handler then ends the refresh and shows or hides the empty view. Releasing a
 * card's use button runs version, network and subscription checks, then picks a path by tariff.
 * openTemplate fills AppConfig and checks storage permission before openEditor creates a work
 * directory and starts an editor screen.
 */
package app.cover.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.rastermill.FrameSequenceDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.PayDialog;
import app.dialog.ProButtonDialog;
import app.util.ThreadUtils;

import com.applovin.mediation.MaxError;
import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.FilesActivity;
import com.dralania.showtime.mememaker.activity.NPreviewActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.bean.LikeBean;
import com.dralania.showtime.mememaker.bean.LikeParam;
import com.dralania.showtime.mememaker.bean.Preview;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.lottie.LFilesActivity;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.AdHelper;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.SubscriptionChecker;
import com.dralania.showtime.mememaker.utils.WrapContentLinearLayoutManager;
import com.dralania.showtime.mememaker.utils.giflib.FrameDrawableLoader;
import com.dralania.showtime.mememaker.view.CustomFooterView;
import com.dralania.showtime.mememaker.view.CustomHeaderView;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;
import ads.max.ui.RewardedAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment state lives in instance fields shared by the listeners, the ad callbacks and the inner
 * adapter. The one exception is the cover size, which is static and so shared by every instance.
 */
public class MineLikeFragment extends Fragment {

    /**
     * Captured once in onCreate. The dialogs, toasts, Glide loads and intents all use these
     * references rather than calling getContext() again.
     */
    private Activity activity;
    private Context context;
    /**
     * Kept from onCreateView so LikeAdapter.onCreateViewHolder can inflate item rows with the same
     * inflater.
     */
    private LayoutInflater inflater;
    /**
     * Set only through setUserVisibleHint. It gates the template_cover_show event in
     * onBindViewHolder.
     */
    private boolean userVisible = false;

    private RefreshLayout refreshLayout;
    private LikeAdapter adapter;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyButton;
    // Cover size shared by all items, measured once from a laid-out item (9:16)
    private static int cardWidth;
    private static int cardHeight;

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. postMessage uses it to move results from the ApiClient callbacks back to that
     * thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 reads msg.obj as toast text. what 16 ignores msg.obj; loadPage passes the
            // page index there only as a string.
            switch (msg.what) {
                // Show a toast with the message text
                case 0: {
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Finish refreshing and update the list
                case 16: {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // The empty view follows the list size after each load. A failed first load on
                    // an empty list therefore shows it.
                    if (emptyLayout != null) {
                        if (templates.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
            }
            // Returning false tells Handler the message was not fully handled here. With no
            // handleMessage override, nothing else acts on it.
            return false;
        }
    });

    /**
     * The 1-based page to request next; loadPage asks for 10 records per page. Pull-to-refresh and
     * refresh() reset it to 1, load-more adds 1 first, and restorePageIndex steps it back when
     * that page fails.
     */
    private int pageIndex = 1;
    /**
     * Set only by refresh(), so onResume and onHiddenChanged cannot start a second first-page load
     * while one is pending. Each loadPage callback clears it.
     */
    private boolean loading = false;
    /**
     * The adapter's backing list. It is also handed by reference to AppConfig.templateList when a
     * cover is clicked, so the preview screen sees this same list object.
     */
    private ArrayList<TemplateBean> templates = new ArrayList<>();
    private ProButtonDialog rewardDialog;
    private LoadingDialog loadingDialog;
    private PayDialog payDialog;
    /**
     * Set when a card's use button is released. openTemplate, openEditor and the subscription
     * callback read it later, so it must be set before any of them runs.
     */
    private TemplateBean selectedTemplate;

    /**
     * Pull-down handler. With a network it restarts from page 1; a first-page result clears the
     * list before adding records.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshLayout) {
            if (MediaUtils.isNetworkAvailable(MineLikeFragment.this.getActivity())) {
                pageIndex = 1;
                loadPage(pageIndex);
            } else {
                // With no network no request is made. The refresh animation is closed here
                // directly, and the error toast goes through the handler.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MineLikeFragment.this.refreshLayout.finishRefresh();
                        postMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                });
            }
        }
    };

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore(RefreshLayout refreshLayout) {
            if (MediaUtils.isNetworkAvailable(MineLikeFragment.this.getActivity())) {
                // The page number is advanced before the request. If the request fails,
                // restorePageIndex moves it back so the same page is asked for on the next pull.
                pageIndex += 1;
                loadPage(pageIndex);
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MineLikeFragment.this.refreshLayout.finishLoadMore();
                        postMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                });
            }
        }
    };

    //————————————————————————————————————————————————General Methods————————————————————————————————————————————————//
    private void openTemplate() {
        AppConfig.isFromDraft = false;
        AppConfig.templateId = selectedTemplate.getId();
        AppConfig.templateName = selectedTemplate.getName();
        // A negative export preview time is stored as -1, so -1 is the only negative value openers
        // of AppConfig.templateCoverTime see from here.
        if (selectedTemplate.getExportPreviewAt() >= 0) {
            AppConfig.templateCoverTime = selectedTemplate.getExportPreviewAt();
        } else {
            AppConfig.templateCoverTime = -1;
        }
        AppConfig.templateVersion = selectedTemplate.getVersion();
        // Below API 23 the check is skipped. A denied result from either check sends the user to
        // the permission request, and the editor is opened from onRequestPermissionsResult
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resultCode1 = androidx.core.content.ContextCompat.checkSelfPermission(context.getApplicationContext(), permissions[0]);
            int resultCode2 = androidx.core.content.ContextCompat.checkSelfPermission(context.getApplicationContext(), permissions[1]);
            if ((resultCode1 != PackageManager.PERMISSION_GRANTED) || (resultCode2 != PackageManager.PERMISSION_GRANTED)) {
                requestStoragePermission();
                return;
            }
        }
        openEditor();
    }

    private void openEditor() {
        // Caches are cleared before the null check, so they are cleared even when no template is
        // selected.
        MediaUtils.clearCaches();
        if (selectedTemplate == null) return;
        // applyTemplate's return picks the editor screen: 1 starts LFilesActivity and any other
        // value starts FilesActivity.
        final int type = MediaUtils.applyTemplate(selectedTemplate);
        // Takes the digits after the seventh character of the millisecond clock as a directory
        // name. For "1234567890123" that gives "890123", appended to storage path kind 4. Two
        // opens whose clocks end in the same six digits would share a directory.
        String itemUrl = String.valueOf(System.currentTimeMillis()).substring(7);
        AppConfig.workDir = FileUtils2.getStoragePath(context, 4) + itemUrl;
        File tmpFile = new File(AppConfig.workDir);
        // mkdirs creates missing parent folders too. Its result is not checked, so the editor
        // starts even if creation fails.
        if (!tmpFile.exists()) {
            tmpFile.mkdirs();
        }
        try {
            if (type != 1) {
                startActivity(new Intent(context, FilesActivity.class));
            } else {
                startActivity(new Intent(context, LFilesActivity.class));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void loadPage(final int index) {
        // The callback may run off the UI thread. List changes are therefore posted with
        // ThreadUtils.runOnUiThread, and the final notify goes through the handler.
        ApiClient.getMineLike(index, 10, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                loading = false;
                try {
                    Gson gson = new Gson();
                    LikeParam likeParam = gson.fromJson(result, LikeParam.class);
                    // Only code 0 counts as success. Any other code, like a parse error, keeps the
                    // list unchanged, steps the page back and still ends the refresh through
                    // message 16.
                    if (likeParam.getCode() == 0) {
                        ThreadUtils.runOnUiThread(() -> {
                        // Page 1 replaces the list and later pages append. The clear runs inside
                        // the UI-thread block so the adapter never sees a half-built list between
                        // clear and notify.
                        if (index == 1) {
                            templates.clear();
                        }
                        for (LikeBean item : likeParam.getRecords()) {
                            // A record with a non-zero id carries its own cover and video. Its
                            // template's preview is replaced with them and set to cover type 1,
                            // which sends it down the static-image branch in onBindViewHolder. It
                            // also gets the record's id as user id, plus the short code and
                            // author. A record with id 0 is added as its template stands.
                            if (item.getId() != 0) {
                                TemplateBean template = item.getFormwork();
                                Preview preview = new Preview();
                                preview.setImage(item.getCover());
                                preview.setVideo(item.getVideo());
                                preview.setCoverType(1);
                                template.setPreview(preview);
                                template.setUserId(item.getId());
                                template.setShortCode(item.getShortCode());
                                template.setAuthor(item.getAuthor());
                                templates.add(template);
                            } else {
                                templates.add(item.getFormwork());
                            }
                        }
                        // Posted after the records are added inside the same UI-thread task, so
                        // notifyDataSetChanged in the handler sees the full page.
                        postMessage(handler, 16, String.valueOf(index));
                        });
                    } else {
                        restorePageIndex(index);
                        postMessage(handler, 16, String.valueOf(index));
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    restorePageIndex(index);
                    postMessage(handler, 16, String.valueOf(index));
                }
            }

            @Override
            public void onSpecialCode(String result) {
                loading = false;
                restorePageIndex(index);
                postMessage(handler, 16, String.valueOf(index));
                ApiClient.register();
                ThreadUtils.runOnUiThread(() -> showRepeatDialog());
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                loading = false;
                restorePageIndex(index);
                postMessage(handler, 16, String.valueOf(index));
            }
        });
    }

    private void showRewardAd(String ad) {
        // The loading dialog follows the ad's life here: it is shown on load start and dismissed
        // when the ad is shown, fails, or closes with a reward.
        AdHelper.showRewardedAd(activity, context, ad, new AdHelper.RewardCallback() {
            @Override
            public void onRewardLoaded() {
                // If the loading dialog is still up when the ad reports loaded, requestUnlock is
                // entered again with the same ad key. With adNetwork 0 that calls showRewardAd
                // again.
                if (loadingDialog.isShowing()) {
                    requestUnlock(ad);
                }
            }

            @Override
            public void onRewardClosedEarned() {
                loadingDialog.dismiss();
                openTemplate();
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
                Toast.makeText(context, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardClosedNoReward() {
                LogUtils.logDebug("TAG", "onRewardAdFail: ");
            }
        });
    }

    private void showPayAd(final String ad) {
        // If an ad is already loaded it is shown at once. Otherwise loadAd is called with the same
        // callbacks, which end in success and then openTemplate. The loading dialog shown by
        // requestUnlock is dismissed on failure, close or success.
        if (RewardedAdManager.isReady()) {
            RewardedAdManager.show(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onAdClicked() {
                    // Clicks and loads are each logged twice under the same type key: once as a
                    // video-ad event and once as an all-ads event.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", ad);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_click");
                    MediaUtils.logEvent(map, false, "", "ad_All_click");
                }

                @Override
                public void onAdFailed(MaxError error) {
                    loadingDialog.dismiss();
                    Toast.makeText(context, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void close() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", ad);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_pull");
                    MediaUtils.logEvent(map, false, "", "ad_All_pull");
                }

                // success dismisses the dialog and then opens the template, which still runs the
                // storage-permission check before the editor starts.
                @Override
                public void success() {
                    loadingDialog.dismiss();
                    openTemplate();
                }
            });
        } else {
            RewardedAdManager.loadAd(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", ad);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_click");
                    MediaUtils.logEvent(map, false, "", "ad_All_click");
                }

                @Override
                public void onAdFailed(MaxError error) {
                    loadingDialog.dismiss();
                    Toast.makeText(context, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void close() {
                    loadingDialog.dismiss();
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", ad);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_pull");
                    MediaUtils.logEvent(map, false, "", "ad_All_pull");
                }

                @Override
                public void success() {
                    loadingDialog.dismiss();
                    openTemplate();
                }
            }, true, activity);
        }
    }

    /**
     * Picks the ad path by AppConfig.adNetwork: 0 uses AdHelper and 1 uses RewardedAdManager. Any
     * other value does nothing and shows no loading dialog.
     */
    private void requestUnlock(String ad) {
        // The ad key passed in is "ad_template" from the reward dialog or "pay_template" from the
        // pay dialog. It is only used as the logged type and for the reward-ad call.
        switch (AppConfig.adNetwork) {
            case 0:
                showRewardAd(ad);
                break;
            case 1: {
                // Only the adNetwork 1 path shows the loading dialog here. On the AdHelper path,
                // onRewardLoadStart shows it instead.
                loadingDialog.show();
                showPayAd(ad);
                break;
            }
        }
    }

    public void refresh() {
        // If a load started by refresh() is still pending, the call is dropped rather than queued.
        if (!loading) {
            loading = true;
            pageIndex = 1;
            loadPage(pageIndex);
        }
    }

    public void postMessage(Handler handler, int id, String msg) {
        // The message object carries a plain String. Case 0 shows it via toString(), and case 16
        // does not read it.
        Message message = new Message();
        message.what = id;
        message.obj = msg;
        handler.sendMessage(message);
    }

    /**
     * Steps the page number back when a load-more page was not added, so it is asked for again.
     */
    private void restorePageIndex(int index) {
        // Only a later page that is still the newest requested one is rolled back. If pageIndex is
        // 3 and page 3 fails, it becomes 2, so the next load-more asks for 3 again. A failed page
        // 1, or a page older than the current index, leaves pageIndex as is.
        if (index > 1 && pageIndex == index) {
            pageIndex = index - 1;
        }
    }

    //————————————————————————————————————————————————Permission Methods————————————————————————————————————————————————//
    private final static int MY_PERMISSION_REQUEST_CODE = 321;
    /**
     * Both storage permissions must be granted before openEditor runs from openTemplate. The same
     * array is requested together in requestStoragePermission.
     */
    private String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private void requestStoragePermission() {
        // Fragment.requestPermissions delivers the answer to this fragment's
        // onRequestPermissionsResult, matched there by MY_PERMISSION_REQUEST_CODE.
        requestPermissions(permissions, MY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry shows the settings prompt and leaves the editor closed. An empty array
        // also leaves it closed. If every entry is granted, the loop ends and the editor opens.
        if (requestCode == MY_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0) return;
            for (int tmpItem : grantResults) {
                if (tmpItem != PackageManager.PERMISSION_GRANTED) {
                    CommonDialogs.showStoragePermission(context, new MessageDialog.ButtonListener() {
                        @Override
                        public void onCancel(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClose(MessageDialog dialog) {

                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            // Opens the system app-details screen for this package so storage can
                            // be granted there. If no activity handles the intent, the exception
                            // is logged and the dialog still closes.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }
                    });
                    return;
                }
            }
            openEditor();
        }
    }

    private void showRepeatDialog() {
        // Cancel and close do nothing, so the dialog stays open unless the user confirms.
        // Confirming sends three broadcasts in turn.
        CommonDialogs.showPrivacyRepeat(context, new MessageDialog.ButtonListener() {
            @Override
            public void onCancel(MessageDialog dialog) {
            }

            @Override
            public void onClose(MessageDialog dialog) {
            }

            @Override
            public void onOk(MessageDialog dialog) {
                // One Intent object is reused and only its action changes between the three
                // sendBroadcast calls.
                Intent intent = new Intent();
                intent.setAction(MyDataReceiver.dataUpdateAction);
                context.sendBroadcast(intent);
                intent.setAction(MyDataReceiver.personalUpdateAction);
                context.sendBroadcast(intent);
                intent.setAction(MyDataReceiver.usedUpdateAction);
                context.sendBroadcast(intent);
                dialog.dismiss();
            }
        });
    }

    //————————————————————————————————————————————————View Methods————————————————————————————————————————————————//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken in onCreate, before the view exists. Every later use of context and activity
        // relies on this having run.
        context = getContext();
        activity = getActivity();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater1, ViewGroup container, Bundle savedInstanceState) {
        inflater = inflater1;
        // The root view is cast to RelativeLayout, so the layout's root must be a RelativeLayout
        // or inflation here throws ClassCastException.
        RelativeLayout bodyView = (RelativeLayout) inflater1.inflate(R.layout.fragment_mine_like, container, false);
        refreshLayout = bodyView.findViewById(R.id.frag_like_refresh);
        RecyclerView listView = bodyView.findViewById(R.id.frag_like_recycle);
        emptyLayout = bodyView.findViewById(R.id.frag_like_not);
        emptyText = bodyView.findViewById(R.id.mine_like_not_text);
        emptyButton = bodyView.findViewById(R.id.mine_like_not_btn);

        // The value 2 is passed to both the layout manager and the spacing decoration, which uses
        // 24 as its spacing argument.
        listView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new GridSpacingDecoration(2, 24, true));
        adapter = new LikeAdapter();
        listView.setAdapter(adapter);

        refreshLayout.setRefreshHeader(new CustomHeaderView(context));
        refreshLayout.setRefreshFooter(new CustomFooterView(context));
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadMoreListener(loadMoreListener);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Auto load-more is off, so the next page is fetched only when the user pulls up past the
        // footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        // autoRefresh fires refreshListener, which makes the first loadPage(1) call when the view
        // is created.
        refreshLayout.autoRefresh();

        rewardDialog = new ProButtonDialog(context);
        rewardDialog.setOnConfirmListener(new ProButtonDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                requestUnlock("ad_template");
            }
        });

        loadingDialog = new LoadingDialog(context, getResources().getString(R.string.dialog_ad_loading));
        // Not cancelable, so the dialog stays up until an ad callback dismisses it.
        loadingDialog.setCancelable(false);

        payDialog = new PayDialog(context, new PayDialog.PayListener() {
            @Override
            public void onPayClick() {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("pay_source", "member_template");
                // Starts PayActivity with request code 48, the same code the -2 tariff path uses.
                startActivityForResult(intent, 48);
            }

            @Override
            public void onAdClick() {
                MediaUtils.logEvent(null, false, "", "paidtemplate_unlockads_click");
                requestUnlock("pay_template");
            }
        });

        return bodyView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending toast and refresh messages so none are handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again reloads page 1 through refresh(), which skips the load if one
        // is still pending.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the first page. Together with the autoRefresh in onCreateView, this
        // can request page 1 twice on creation; the loading flag only guards refresh() calls.
        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    //————————————————————————————————————————————————Adapter View Holder————————————————————————————————————————————————//
    static class LikeViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView nameView;
        public TextView loveView;
        public TextView useButton;
        public View itemLayout;
        public ImageView signView;

        LikeViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.home_item_img);
            nameView = view.findViewById(R.id.home_item_name);
            loveView = view.findViewById(R.id.home_item_love);
            useButton = view.findViewById(R.id.home_item_btn);
            itemLayout = view.findViewById(R.id.item_view);
            signView = view.findViewById(R.id.home_item_sign);
            
            // Holders made after the size is known take it at once. The first holder waits for a
            // post to the item's message queue, so getWidth() returns the laid-out width instead
            // of 0.
            if (cardWidth > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cover.getLayoutParams();
                params.width = cardWidth;
                params.height = cardHeight;
                cover.setLayoutParams(params);
            } else {
                itemLayout.post(() -> {
                    updateCoverSize();
                });
            }
        }
        
        private void updateCoverSize() {
            // The height is derived from the width with integer math: a width of 541 gives 541 *
            // 16 / 9 = 961, the fraction dropped. Because the fields are static, one measurement
            // sizes covers for every later holder.
            cardWidth = itemLayout.getWidth();
            cardHeight = cardWidth * 16 / 9;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cover.getLayoutParams();
            params.width = cardWidth;
            params.height = cardHeight;
            cover.setLayoutParams(params);
        }
    }

    //————————————————————————————————————————————————Adapter————————————————————————————————————————————————//
    private class LikeAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return templates.size();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") final int position) {
            final LikeViewHolder holder = (LikeViewHolder) holder1;
            final TemplateBean template = templates.get(position);
            
            // Re-applies the shared size only when this cover's current height differs. If no size
            // has been measured yet, the bind measures it after layout the same way
            // updateCoverSize does.
            if (holder.cover.getHeight() != cardHeight) {
                if (cardWidth > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                    params.width = cardWidth;
                    params.height = cardHeight;
                    holder.cover.setLayoutParams(params);
                } else {
                    holder.itemLayout.post(() -> {
                        cardWidth = holder.itemLayout.getWidth();
                        cardHeight = cardWidth * 16 / 9;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                        params.width = cardWidth;
                        params.height = cardHeight;
                        holder.cover.setLayoutParams(params);
                    });
                }
            }
            
            final String cover = template.getPreview().getImage();
            // Animated covers are used only for cover type 2 on high-memory devices and only when
            // a dynamic URL exists. That URL is decoded by FrameDrawableLoader as a
            // FrameSequenceDrawable; every other case loads a still image with Glide.
            if (template.getPreview().getCoverType() == 2 && AppConfig.isHighMemory) {
                if (template.getPreview().getDynamic() == null) {
                    // The first five positions (0 to 4) load 200 ms late, and only if the holder
                    // is still bound to the same position by then. This stops a recycled holder
                    // from getting another row's cover.
                    if (position < 5) {
                        ThreadUtils.postDelayed(() -> {
                            if (holder.getAdapterPosition() == position) loadCoverImage(cover, holder);
                        }, 200);
                    } else {
                        Glide.with(context).load(cover).into(holder.cover);
                    }
                } else {
                    final String dynamic = template.getPreview().getDynamic();
                    FrameDrawableLoader.with(context.getApplicationContext()).as(FrameSequenceDrawable.class).load(dynamic).into(holder.cover);
                }
            } else {
                if (position < 5) {
                    ThreadUtils.postDelayed(() -> {
                        if (holder.getAdapterPosition() == position) loadCoverImageDelayed(cover, holder);
                    }, 200);
                } else {
                    Glide.with(context).load(cover).into(holder.cover);
                }
            }

            String title = template.getName();
            holder.nameView.setText(title);
            String like = MediaUtils.formatNumberWithComma(template.getLikeRecord());
            holder.loveView.setText(like);

            // Tariffs -3, -2 and -1 get the pro badge. Tariff 0 shows a badge by sequence: 1 for
            // new, 2 for hot, any other value none. Any other tariff hides the badge.
            switch (template.getTariff()) {
                case -3:
                case -2:
                case -1: {
                    Glide.with(context).load(R.mipmap.home_temp_sign_pro).into(holder.signView);
                    holder.signView.setVisibility(View.VISIBLE);
                    break;
                }
                case 0: {
                    switch (template.getSequence()) {
                        case 1: {
                            Glide.with(context).load(R.mipmap.home_temp_sign_new).into(holder.signView);
                            holder.signView.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 2: {
                            Glide.with(context).load(R.mipmap.home_temp_sign_hot).into(holder.signView);
                            holder.signView.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            holder.signView.setVisibility(View.GONE);
                            break;
                        }
                    }
                    break;
                }
                default: {
                    holder.signView.setVisibility(View.GONE);
                    break;
                }
            }

            // The cover-show event is logged on every bind while the user-visible hint is set, so
            // scrolling back to a card logs it again.
            if (userVisible) {
                String templateSearchId1 = template.getId();
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("id", templateSearchId1);
                MediaUtils.logEvent(map1, true, templateSearchId1, "template_cover_show");
            }
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", template.getId());
                    MediaUtils.logEvent(map, true, template.getId(), "template_card_click");
                    MediaUtils.fetchUserConfig(0);
                    AppConfig.isFromDraft = false;
                    AppConfig.templateId = template.getId();
                    AppConfig.templateName = template.getName();
                    if (template.getExportPreviewAt() >= 0) {
                        AppConfig.templateCoverTime = template.getExportPreviewAt();
                    } else {
                        AppConfig.templateCoverTime = -1;
                    }
                    AppConfig.templateVersion = template.getVersion();
                    // The preview screen gets the live list by reference and the bound position. A
                    // later reload that clears the list changes what that screen indexes.
                    AppConfig.templateList = templates;
                    Intent intent = new Intent(context, NPreviewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("isMe", true);
                    startActivity(intent);
                }
            });

            // Returning true consumes every touch event, so the button's own click handling never
            // runs. The scale animation follows the finger, and the action runs only on ACTION_UP.
            holder.useButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            holder.useButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                            break;
                        }

                        case MotionEvent.ACTION_CANCEL: {
                            holder.useButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100).start();
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            holder.useButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(100).start();
                            // The template is read from the list when the finger lifts, using the
                            // position captured at bind time.
                            selectedTemplate = templates.get(position);
                            // Templates whose version exceeds AppConfig.maxTemplateVersion open the
                            // update prompt instead of the editor.
                            if (selectedTemplate.getVersion() > AppConfig.maxTemplateVersion) {
                                CommonDialogs.showUpdateVersion(context, new MessageDialog.ButtonListener() {
                                    @Override
                                    public void onCancel(MessageDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onClose(MessageDialog dialog) {

                                    }

                                    @Override
                                    public void onOk(MessageDialog dialog) {
                                        dialog.dismiss();
                                        try {
                                            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.dralania.showtime.mememaker");
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(uri);
                                            // The intent is limited to the store app's package. If
                                            // that package is missing, startActivity throws, and
                                            // the exception is caught and logged.
                                            intent.setPackage("com.android.vending");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return true;
                            }
                            if (!MediaUtils.isNetworkAvailable(context)) {
                                postMessage(handler, 0, getString(R.string.network_error));
                                return true;
                            }
                            HashMap<String, String> map1 = new HashMap<>();
                            map1.put("id", selectedTemplate.getId());
                            // Only one source tag is added; a dynamic link takes precedence over a
                            // Tenjin deeplink, and with neither the event has no source key.
                            if (AppConfig.isFromDynamicLink) {
                                map1.put("source", "DynamicLink");
                            } else if (AppConfig.isFromTenjinLink) {
                                map1.put("source", "tenjinDeeplink");
                            }
                            MediaUtils.logEvent(map1, true, selectedTemplate.getId(), "use_btn_click");
                            SubscriptionChecker.checkSubscription(new SubscriptionChecker.ResultCallback() {
                                @Override
                                public void onResult(int resultType) {
                                    // Result 1 opens the template directly and sets sessionCount
                                    // to 1. Any other result sets it to 0 on the UI thread and
                                    // routes by tariff: 0 opens it, -1 offers a reward ad, -2
                                    // starts PayActivity with code 48, and -3 shows the pay
                                    // dialog. Other tariffs do nothing.
                                    switch (resultType) {
                                        case 1: {
                                            AppConfig.sessionCount = 1;
                                            openTemplate();
                                            break;
                                        }
                                        default: {
                                            ThreadUtils.runOnUiThread(() -> {
                                                AppConfig.sessionCount = 0;
                                                switch (selectedTemplate.getTariff()) {
                                                    case 0:
                                                        openTemplate();
                                                        break;
                                                    case -1: {
                                                        rewardDialog.show();
                                                        break;
                                                    }
                                                    case -2: {
                                                        Intent intent3 = new Intent(context, PayActivity.class);
                                                        intent3.putExtra("pay_source", "member_template");
                                                        startActivityForResult(intent3, 48);
                                                        break;
                                                    }
                                                    case -3: {
                                                        payDialog.show();
                                                        break;
                                                    }
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            });
                            break;
                        }
                    }
                    return true;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater saved in onCreateView is used here, so views are created only after the
            // fragment's view exists.
            final View view = inflater.inflate(R.layout.item_like_list, parent, false);
            return new LikeViewHolder(view);
        }

        /**
         * Used for delayed covers on the animated-cover branch when no dynamic URL exists. An
         * exception from Glide is logged and the cover is left as it was.
         */
        private void loadCoverImage(String cover, LikeViewHolder holder) {
            try {
                Glide.with(context).load(cover).into(holder.cover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Used for the delayed first five still covers. It loads through Glide exactly as
         * loadCoverImage does, and any exception is logged the same way.
         */
        private void loadCoverImageDelayed(String cover, LikeViewHolder holder) {
            try {
                Glide.with(context).load(cover).into(holder.cover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
