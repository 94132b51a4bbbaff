/*
 * Presents a vertically paged list of template preview videos that the user can play, like, share,
 * report, delete or open in the editor. initContent copies AppConfig.templateList into
 * templateList with ad placeholders and gives it to the pager, whose callbacks drive
 * onTemplateSelected and pauseTemplatePlayback. onTemplateSelected fills fields and AppConfig
 * through bindTemplateData, rebinds the page's views through bindItemViews, loads counts, and
 * plays the cached video or downloads it first. The use button runs a version check, a
 * subscription check and a tariff dispatch before ensureStoragePermission calls openEditor. Most
 * fields describe only the page selected last, and every handler acts on that page.
 */
package com.dralania.showtime.mememaker.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import ads.max.ui.RewardedAdManager;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import app.adapter.TemplateAdapter;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.PayDialog;
import app.dialog.PreviewDeletePopup;
import app.dialog.ReportDialog;
import app.dialog.ShareDialog;
import app.dialog.TypeSelectDialog;
import app.ui.attrs.base.listener.PageListener;
import app.util.ThreadUtils;
import com.applovin.mediation.MaxError;
import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.lottie.LFilesActivity;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.receiver.NetworkReceiver;
import com.dralania.showtime.mememaker.utils.AdHelper;
import com.dralania.showtime.mememaker.utils.AnimatorUtils;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.SubscriptionChecker;
import com.dralania.showtime.mememaker.view.LoadingLine;
import com.dralania.showtime.mememaker.view.PreviewLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several view fields declared below are not bound once. bindItemViews looks them up again inside
 * the page view each time a new page is selected, so they always point at the page on screen.
 */
@Revision(R.layout.activity_preview)
public class NPreviewActivity extends BaseActivity {
    @BindView(R.id.preview_back)
    ImageButton previewBack;
    /**
     * Built in initContent with the final list size, ad placeholders included. Its PageListener is
     * the only source of page selection and release events.
     */
    private PreviewLayoutManager layoutManager;
    private TemplateAdapter templateAdapter;
    /**
     * Label on the current page; onActivityResult hides it after the pay screen returns when
     * AppConfig.sessionCount is 1.
     */
    private TextView adView;
    @BindView(R.id.preview_recycler)
    RecyclerView recyclerView;
    /**
     * Shown by the share icon when checkInstalledShareApps found at least one listed package. Its
     * first three entries share the video directly, and the rest open shareChannelSheet with a
     * channel type.
     */
    private ShareDialog socialShareSheet;
    /**
     * Lets the user choose between sharing a link and sharing the video for channel types 0 to 4.
     * Type 2 goes to the system chooser and is also used when hasShareApp is false.
     */
    private TypeSelectDialog shareChannelSheet;
    private GestureDetector gestureDetector;
    /**
     * Starts as the index into AppConfig.templateList taken from the intent extra "position".
     * initContent then replaces it with the index of the same template in templateList, after ad
     * placeholders have shifted the entries.
     */
    private int startPosition;
    private ImageView deleteIcon;
    private ImageView statusIcon;
    private LoadingLine loadingLine;
    /**
     * Entries whose isAds is true are ad placeholders with no preview data. onTemplateSelected
     * returns early for them.
     */
    private ArrayList<TemplateBean> templateList = new ArrayList<>();
    @BindView(R.id.preview_complaint_btn)
    TextView complaintBtn;
    @BindView(R.id.preview_complaint_view)
    LinearLayout complaintView;
    private ImageView bgImage;
    private RelativeLayout buttonView;
    /**
     * Assigned on every page selection, including ad placeholders. For those, the other page
     * fields keep the values of the previous template.
     */
    private TemplateBean currentTemplate;
    private ImageView loveIcon;
    private TextView loveCount;
    /**
     * Text part of a link share. bindItemViews sets it to the UGC text or to the template text
     * formatted with AppConfig.templateName.
     */
    private String shareText;
    /**
     * downloadUrl and videoUrl both come from the preview video URL, and fileName is its last path
     * segment.
     */
    private String downloadUrl;
    private String fileName;
    /**
     * Storage directory from FileUtils2.getStoragePath(this, 1). localVideoPath is this string
     * with fileName appended.
     */
    private String saveDir;
    private String templateName;
    private String shortLink;
    private String imageUrl;
    private String videoUrl;
    /**
     * Non-null only while a like animation runs. toggleLike ignores taps until the end listener
     * clears it.
     */
    private AnimatorSet likeAnimator;
    private PreviewDeletePopup deleteConfirmDialog;
    private PayDialog payDialog;
    /**
     * Maps a templateList index to a three-element list: like status (0 means not liked), like
     * count and share count. The entry is filled by loadLikeInfo, updated by toggleLike, the
     * double tap and recordShare, and read back by bindItemViews so that returning to a page needs
     * no new request.
     */
    private HashMap<Integer, ArrayList<Integer>> likeCache = new HashMap<>();
    private ImageView shareIcon;
    private TextView shareCount;

    /**
     * Like state and counts of the current page only. They are reloaded from likeCache or the
     * server whenever a new page is bound.
     */
    private boolean liked;
    private int likeTotal = 0;
    private int shareNum = 0;


    /**
     * Read by index in ensureStoragePermission: element 0 is read access and element 1 is write
     * access.
     */
    private String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
   
    /**
     * Reset when a page's video loading starts. It goes up once when a download finishes and once
     * per playback completion, and openEditor logs it as the play count.
     */
    private int completionCount = 0;
    private LoadingDialog adLoadingDialog;
    private ReportDialog complaintDialog;
    private long downloadStartTime = 0;
    private long downloadEndTime = 0;
    /**
     * Id of the last download started by downloadVideo. It is used to pause, resume and cancel
     * that task, and 0 means no download has been started yet.
     */
    private int downloadTaskId = 0;
    private VideoView videoView;
    /**
     * From the intent extra "user_delete". When true, pages show the delete icon and the UGC share
     * text, and shares are logged as my-page shares.
     */
    private boolean isUserTemplate;
    /**
     * From the intent extra "isMe". When true, onTemplateSelected skips all guides and leaves the
     * preview counter alone.
     */
    private boolean isOwnTemplate;

    private boolean atTop;
    /**
     * Starts at -1 so the first idle stop at the top only moves it to 0. The toast appears from
     * the second idle stop onward.
     */
    private int scrollWarningCount = -1;
    private LoadingDialog loadingDialog;
    private String localVideoPath;
    /**
     * True once the current page has a playable local file. Play and pause taps, the delete icon
     * and the share icon act only while it is true.
     */
    private boolean videoReady = false;

    /**
     * While true, a download that finishes does not autoplay behind the update dialog.
     */
    private boolean upgradeDialogShowing = false;
    /**
     * Set to false when a load fails or no network is available. The network receiver then retries
     * loading on reconnect.
     */
    private boolean videoLoadOk = true;
    private NetworkReceiver networkReceiver;
    /**
     * True when any package checked in checkInstalledShareApps is installed; it picks which share
     * sheet the share icon opens.
     */
    private boolean hasShareApp = false;
    @BindView(R.id.guide_use_ad)
    TextView guideUseAd;
    @BindView(R.id.guide_use_view)
    RelativeLayout guideUseView;
    @BindView(R.id.guide_use_lottie)
    LottieAnimationView guideUseLottie;
    @BindView(R.id.guide_use_btn_view)
    RelativeLayout guideUseBtnView;
    @BindView(R.id.guide_use_btn)
    TextView guideUseBtn;
    @BindView(R.id.guide_like_view)
    RelativeLayout guideLikeView;
    @BindView(R.id.guide_like_lottie)
    LottieAnimationView guideLikeLottie;
    @BindView(R.id.guide_slide_view)
    LinearLayout guideSlideView;
    @BindView(R.id.guide_slide_lottie)
    LottieAnimationView guideSlideLottie;
    @BindView(R.id.guide_like_love)
    ImageView guideLikeLove;

    /**
     * Index of the page bound last. Starting at -1 guarantees that the first selection binds its
     * page, because no real index equals it.
     */
    private int currentIndex = -1;
    /**
     * Created as a field, so it runs on the thread that constructed the activity. Messages sent
     * from download or network callbacks therefore show their toast there.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

                // what 0 carries the toast text in obj, and this is the only message type handled.
                case 0:
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

            }

            // Returning false lets the Handler's own handleMessage run as well after the callback.
            return false;
        }
    });

    /**
     * Fetches like count, share count and like status for the current template, caches them under
     * index and shows them with a fade-in. The id scheme matches toggleLike and recordShare, so
     * all requests refer to the same entity.
     */
    private void loadLikeInfo(int index) {

        // When the template has a user id, that id is sent with byAdmin true. Otherwise the
        // template id held in AppConfig.templateId is sent.
        boolean byAdmin = false;
        String id = String.valueOf(AppConfig.templateId);
        if (currentTemplate.getUserId() != 0) {
            byAdmin = true;
            id = String.valueOf(currentTemplate.getUserId());
        }
        boolean finalByAdmin = byAdmin;

        ApiClient.getLikeAndShare(finalByAdmin, id, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String value) {

                // A response for a page the user has already left is dropped entirely. It is
                // neither cached nor shown, so it cannot overwrite the counts of the newer page.
                if (index != currentIndex)
                    return;


                try {

                    JSONObject result = new JSONObject(value);
                    // The "data" member is read as a string and parsed again as its own JSON
                    // object holding like, share and likeStatus.
                    JSONObject data = new JSONObject(result.getString("data"));
                    likeTotal = data.getInt("like");
                    shareNum = data.getInt("share");
                    int likeStatus = data.getInt("likeStatus");
                    // Cache layout is [likeStatus, likeTotal, shareNum]. Other code writes to
                    // positions 0, 1 and 2 by these meanings.
                    ArrayList<Integer> cacheTemp = new ArrayList<>();
                    cacheTemp.add(likeStatus);
                    cacheTemp.add(likeTotal);
                    cacheTemp.add(shareNum);
                    currentTemplate.setLikeRecord(likeTotal);
                    currentTemplate.setShareRecord(shareNum);
                    likeCache.put(index, cacheTemp);

                    // The callback may arrive off the main thread, so view updates are posted to
                    // it. The null checks cover a page whose views have not been bound.
                    ThreadUtils.runOnMain(() -> {

                        if (loveCount != null) {
                            loveCount.setAlpha(0f);
                            loveCount.setText(MediaUtils.formatCountShort(likeTotal));
                            fadeInText(loveCount);


                            // Status 0 means not liked and any other value means liked. liked is
                            // set here, so the like handlers start from the server's state.
                            if (likeStatus == 0) {
                                liked = false;
                                loveIcon.setImageResource(R.mipmap.preview_love);
                            } else {
                                liked = true;
                                loveIcon.setImageResource(R.mipmap.preview_love_red);
                            }
                        }

                        if (shareCount != null) {
                            shareCount.setAlpha(0f);
                            shareCount.setText(MediaUtils.formatCountShort(shareNum));
                            fadeInText(shareCount);
                        }


                    });

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onSpecialCode(String errorCode) {


            }
        });


    }

    /**
     * Opens the editor at once when both storage permissions are held, or on API levels below 23
     * where they are granted at install. Otherwise it asks for them with request code 321, and
     * onRequestPermissionsResult continues from there.
     */
    private void ensureStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int readPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), storagePermissions[0]);
            int writePermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), storagePermissions[1]);

            if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED) {

                openEditor();

            } else {

                //request permission
                ActivityCompat.requestPermissions(NPreviewActivity.this, storagePermissions, 321);


            }

        } else {

            openEditor();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request made by ensureStoragePermission is handled, and the same code 321 links
        // the two.
        if (requestCode == 321) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                // One denied permission shows the settings dialog and returns without opening the
                // editor. An empty grantResults is a cancelled request and opens nothing.
                if (grantResults.length == 0) {
                    return;
                }
                // Granted entries are skipped, and the first denied entry ends the method.
                // openEditor is reached only when every requested permission was granted.
                for (int result : grantResults) {

                    if (result == PackageManager.PERMISSION_GRANTED) {


                    } else {

                        // The dialog's OK button opens this app's system details page, where the
                        // user can grant the permission by hand. The activity does not ask again
                        // by itself.
                        CommonDialogs.showStoragePermission(NPreviewActivity.this, new MessageDialog.ButtonListener() {
                            @Override
                            public void onOk(MessageDialog dialog) {

                                // The details screen is addressed by a "package" URI built from
                                // this app's package name. A failure to start it is only printed.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);

                                try {

                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(MessageDialog dialog) {

                                dialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog dialog) {

                            }
                        });

                        return;

                    }
                }

                openEditor();


            }

        }

    }

    /**
     * Hides the cover image of the current page, uncovering the video view under it.
     */
    private void hideBackground() {

        bgImage.setVisibility(View.GONE);
    }

    /**
     * Plays the scale pulse on the like icon and first switches the icon to the opposite of liked.
     * Callers flip liked after calling it, so the icon shows the new state while the flag catches
     * up.
     */
    private void playLikeAnimation() {

        if (liked)
            loveIcon.setImageResource(R.mipmap.preview_love);
        else
            loveIcon.setImageResource(R.mipmap.preview_love_red);

        likeAnimator = new AnimatorSet();
        // The three pairs of calls scale both axes from 1 to 1.5, then to 0.8, then back to 1.
        // Because all are joined with "with", their last arguments stagger the phases in time
        // instead of chaining them.
        likeAnimator.play(AnimatorUtils.animateProperty(loveIcon, "scaleX", 1.0f, 1.5f, 100, 0)).with(AnimatorUtils.animateProperty(loveIcon, "scaleY", 1.0f, 1.5f, 100, 0)).with(AnimatorUtils.animateProperty(loveIcon, "scaleX", 1.5f, 0.8f, 100, 100)).with(AnimatorUtils.animateProperty(loveIcon, "scaleY", 1.5f, 0.8f, 100, 100)).with(AnimatorUtils.animateProperty(loveIcon, "scaleX", 0.8f, 1f, 150, 200)).with(AnimatorUtils.animateProperty(loveIcon, "scaleY", 0.8f, 1f, 150, 200));
        likeAnimator.start();
        likeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Clearing the field on end is what ends toggleLike's busy guard.
                likeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }


    /**
     * Plays the current template's video from localVideoPath when that file exists. Otherwise it
     * starts a download when a network is available, or marks the load as failed so the network
     * receiver can retry. completionCount is reset first, so play counts are per page visit.
     */
    private void loadOrDownloadVideo() {

        completionCount = 0;
        File videoFile = new File(localVideoPath);
        if (videoFile.exists()) {
            // The cover stays up for 500 ms after playback is started and is then hidden. The
            // download path uses the same delay.
            ThreadUtils.runDelayed(() -> {

                hideBackground();
            }, 500);

            // The existing file is taken as complete. Only its presence is checked before
            // playback.
            videoReady = true;


            videoView.setVideoPath(localVideoPath);
            videoView.start();
            statusIcon.setVisibility(View.GONE);


        } else {

            videoReady = false;
            // Mobile-data downloads still proceed. The check only decides whether the one-time
            // no-Wifi toast appears.
            if (MediaUtils.isNetworkAvailable(this)) {

                if (!MediaUtils.isWifiConnected(this)) {

                    // The no-Wifi toast shows only while isNoWifiToastPending is true, and clearing the
                    // flag keeps it from repeating on later downloads.
                    if (AppConfig.isNoWifiToastPending) {

                        sendHandlerMessage(messageHandler, 0, getString(R.string.no_wifi_toast));

                        AppConfig.isNoWifiToastPending = false;
                    }
                }

                // Shows the progress line; updateVideoView or onError stops it when the download
                // ends.
                loadingLine.startLoading();


                downloadVideo(downloadUrl, saveDir, fileName);

            } else {

                // A later onConnected callback sees this flag, deletes any partial file and calls
                // this method again.
                videoLoadOk = false;

                sendHandlerMessage(messageHandler, 0, getString(R.string.network_error));
            }
        }

    }

    /**
     * Handles a page selection from the layout manager: it maps the position into templateList,
     * rebinds and starts the page once per new index, logs paid-template views, and shows the
     * first-run guides. An empty list or an ad placeholder ends it early, so ad pages never bind
     * views or count towards the guide counter.
     */
    private void onTemplateSelected(int position) {

        if (templateList.size() <= 0) {
            return;
        }
        // The position is wrapped with modulo. With 10 entries, position 13 selects index 3.
        int index = position % templateList.size();
        currentTemplate = templateList.get(index);
        if (currentTemplate == null || currentTemplate.isAds()) {
            return;
        }
        if (recyclerView != null && currentIndex != index) {
            // Child 0 is taken as the view of the selected page; pauseTemplatePlayback likewise
            // picks children 0 and 1.
            View currentView = recyclerView.getChildAt(0);
            currentIndex = index;
            liked = false;
            // bindTemplateData must run before bindItemViews. It sets AppConfig.templateId and
            // templateName, and bindItemViews reads them for the share text while loadLikeInfo sends
            // templateId as the id.
            bindTemplateData(currentTemplate);
            bindItemViews(currentView, index);
            loadOrDownloadVideo(); // 播放视频
        }
        // Tariffs -3 and -2 are the paid ones: the use button shows the pay dialog or opens the
        // pay screen for them, and only these are logged as paid template views.
        if (currentTemplate.getTariff() == -3 || currentTemplate.getTariff() == -2) {
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("id", currentTemplate.getId());
            MediaUtils.logEvent(map2, false, "", "paidtemplate_detail_show");
        }
        if (!isOwnTemplate) {
            int previewNum = AppPreferences.getInstance().getPreviewNum();
            // The counter decides which guide appears: 0 shows the use guide, 1 the slide guide
            // and 3 the like guide. Other values show nothing, and each guide also needs its own
            // preference flag to still be set.
            switch (previewNum) {
                case 0:
                    if (AppPreferences.getInstance().isGuideUse()) {
                        // When sessionCount is 1 the guide's ad label is hidden. Otherwise tariffs
                        // -3, -2 and -1 show it and 0 hides it, and any other tariff leaves it as
                        // it was.
                        if (AppConfig.sessionCount == 1) {
                            guideUseAd.setVisibility(View.GONE);
                        } else {
                            switch (currentTemplate.getTariff()) {
                                case -3:
                                case -2:
                                case -1:
                                    guideUseAd.setVisibility(View.VISIBLE);
                                    break;
                                case 0:
                                    guideUseAd.setVisibility(View.GONE);
                                    break;
                            }
                        }

                        MediaUtils.logEvent(null, false, "", "guideShow_Use");
                        guideUseLottie.setAnimation("guide_click.json");
                        // Three repeats after the first run. The end listener then hides the whole
                        // use guide, unless the user dismissed it earlier.
                        guideUseLottie.setRepeatCount(3);
                        guideUseLottie.playAnimation();
                        guideUseLottie.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideUseView.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        guideUseView.setVisibility(View.VISIBLE);
                        // The flag is cleared at once, so the guide appears only on this first
                        // qualifying preview even if it is dismissed straight away.
                        AppPreferences.getInstance().setGuideUse(false);
                    }
                    break;
                case 1:
                    if (AppPreferences.getInstance().isGuideSlide()) {
                        MediaUtils.logEvent(null, false, "", "guideShow_ScrollTemplates");
                        if (guideSlideLottie != null) {
                            guideSlideLottie.setAnimation("guide_slide.json");
                            // The slide guide loops until the user taps it, and that click
                            // listener cancels the animation.
                            guideSlideLottie.setRepeatCount(LottieDrawable.INFINITE);
                            guideSlideLottie.playAnimation();
                            guideSlideView.setVisibility(View.VISIBLE);
                        }
                        AppPreferences.getInstance().setGuideSlide(false);
                    }
                    break;
                case 3:
                    if (AppPreferences.getInstance().isGuideLike()) {
                        MediaUtils.logEvent(null, false, "", "guideShow_Like");
                        guideLikeLottie.setAnimation("guide_click.json");
                        guideLikeLottie.setRepeatCount(3);
                        guideLikeLottie.playAnimation();
                        guideLikeLottie.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Only the animation view is hidden when it ends; guideLikeView
                                // stays visible until the user taps it or the heart.
                                guideLikeLottie.setVisibility(View.GONE);
                            }
                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        guideLikeView.setVisibility(View.VISIBLE);
                        AppPreferences.getInstance().setGuideLike(false);
                    }
                    break;
                default:
                    break;
            }
            // The counter stops at 5. Every selection of a non-ad page adds one until then, even a
            // repeat selection of the same index.
            if (previewNum < 5) {
                AppPreferences.getInstance().setPreviewNum(previewNum + 1);
            }
        }
    }

    /**
     * Called when a page is swiped away: it stops that page's loading line, puts its cover back,
     * pauses its video and cancels the running download. index is the child position, 0 for a
     * swipe forward and 1 for a swipe back.
     */
    private void pauseTemplatePlayback(int index) {
        if (recyclerView != null) {
            View view = recyclerView.getChildAt(index);
            if (view != null) {
                VideoView videoView = view.findViewById(R.id.preview_player);
                ImageView coverImage = view.findViewById(R.id.preview_bg);
                LoadingLine loadingLine = view.findViewById(R.id.preview_loading);
                // Views are looked up locally here and not taken from the fields, because the
                // fields may already belong to the newly selected page.
                loadingLine.stopLoading();
                if (coverImage.getVisibility() == View.GONE) { // 如果之前隐藏了预览封面图，预览封面图输入正确的路径，并显示
                    // imageUrl holds the cover URL set by bindTemplateData for the template
                    // selected last.
                    Glide.with(this).load(imageUrl).into(coverImage);
                    coverImage.setVisibility(View.VISIBLE);
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
        // 取消正在下载的视频
        com.downloader.PRDownloader.cancel(downloadTaskId);
    }

    /**
     * Turns touches on the video into actions: a single tap toggles playback, a double tap likes,
     * and a long press opens the report overlay.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {

            // Before the video is ready a tap cannot play anything. It only hides the status icon
            // and reports a failed load.
            if (videoReady) {

                controlPlayback(0);

            } else {

                statusIcon.setVisibility(View.GONE);

                // The failure toast appears only when loadingLine reports status 8.
                if (loadingLine != null && loadingLine.getStatus() == 8) {

                    sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.load_video_fail));

                }
            }

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {

            // A double tap can only like, never unlike. It also needs a network and a loaded like
            // count, and unlike toggleLike it does not wait for a running animation.
            if (!liked && MediaUtils.isNetworkAvailable(MyApplication.applicationContext) && !loveCount.getText().toString().equals("")) {

                HashMap<String, String> map = new HashMap<>();
                map.put("id", AppConfig.templateId);
                MediaUtils.logEvent(map, true, AppConfig.templateId, "template_detailpage_like");

                playLikeAnimation();

                liked = true;
                ++likeTotal;

                loveCount.setText(MediaUtils.formatCountShort(likeTotal));

                // Same id choice as loadLikeInfo: the template's user id with byAdmin true when
                // that id is non-zero, and otherwise AppConfig.templateId.
                boolean byAdmin = false;
                String id = String.valueOf(AppConfig.templateId);
                if (currentTemplate.getUserId() != 0) {
                    byAdmin = true;
                    id = String.valueOf(currentTemplate.getUserId());
                }

                ApiClient.submitLike(byAdmin, id, 1, null);

                // The cache is updated only when the page already has an entry. A page whose
                // counts never loaded gets none here.
                if (likeCache.containsKey(currentIndex)) {


                    ArrayList<Integer> value = likeCache.get(currentIndex);

                    if (value != null) {

                        value.set(0, 1);
                        value.set(1, likeTotal);
                        likeCache.put(currentIndex, value);
                    }
                }

            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            // 当用户长按下时触发
            if (!currentTemplate.getAuthor().getUid().equals(AppConfig.userId)) {
                // Authors cannot report their own template, and the long press does nothing for
                // them. For others the video pauses and the complaint overlay appears until it is
                // touched.
                videoView.pause();
                statusIcon.setVisibility(View.VISIBLE);
                complaintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Press feedback for the report button. Release hides the overlay and opens the report dialog
     * for currentTemplate, and that dialog resumes the video when dismissed.
     */
    private boolean onComplaintButtonTouch(View v, MotionEvent e) {


        switch (e.getAction()) {

            case MotionEvent.ACTION_CANCEL:
                // Cancel and release both restore full scale, so the button never stays shrunk.
                complaintBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;

            case MotionEvent.ACTION_DOWN:

                complaintBtn.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
                break;

            case MotionEvent.ACTION_UP:

                complaintBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                complaintView.setVisibility(View.GONE);
                // setTemplate is called after show, so the dialog receives the template once it is
                // on screen.
                complaintDialog.show();
                complaintDialog.setTemplate(currentTemplate);
                break;

        }

        // Returns true for every action, so the button consumes all of its touch events.
        return true;
    }

    /**
     * Touch handler of the full complaint overlay. Touching anywhere outside the report button
     * closes it and resumes playback.
     */
    private boolean onComplaintViewTouch(View v, MotionEvent e) {


        switch (e.getAction()) {

            case MotionEvent.ACTION_CANCEL:

                break;

            // Closing on the down event means the rest of the gesture does nothing, because all
            // events are consumed.
            case MotionEvent.ACTION_DOWN:

                complaintView.setVisibility(View.GONE);


                videoView.start();
                statusIcon.setVisibility(View.GONE);
                break;

            case MotionEvent.ACTION_UP:

                break;

        }

        return true;
    }

    /**
     * Playback control for the current page: type 0 toggles, 1 plays and 2 pauses. The status icon
     * is shown exactly when playback is left paused, and other types do nothing.
     */
    private void controlPlayback(int type) {

        if (videoView == null) {
            return;
        }

        switch (type) {

            case 0:

                if (videoView.isPlaying()) {
                    videoView.pause();
                    statusIcon.setVisibility(View.VISIBLE);
                } else {

                    videoView.start();
                    statusIcon.setVisibility(View.GONE);
                }
                break;

            case 1:

                videoView.start();
                statusIcon.setVisibility(View.GONE);
                break;

            case 2:

                videoView.pause();
                statusIcon.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Flips the like state of the current template: it updates the icon with an animation, changes
     * the count by one, sends the new state (1 like, 0 unlike) and updates the cache entry when it
     * exists. The result is optimistic, because the server reply is not read.
     */
    private void toggleLike() {

        // A running animation blocks the tap, which prevents a burst of taps from sending several
        // like and unlike requests at once.
        if (likeAnimator != null) {
            return;
        }

        boolean byAdmin = false;
        String id = String.valueOf(AppConfig.templateId);
        if (currentTemplate.getUserId() != 0) {
            byAdmin = true;
            id = String.valueOf(currentTemplate.getUserId());
        }

        if (liked) {

            playLikeAnimation();

            liked = false;
            // With a count of 12, unliking shows 11 and sends state 0; liking again shows 12 and
            // sends state 1.
            --likeTotal;
            loveCount.setText(MediaUtils.formatCountShort(likeTotal));

            ApiClient.submitLike(byAdmin, id, 0, null);

        } else {

            HashMap<String, String> map = new HashMap<>();
            map.put("id", AppConfig.templateId);
            MediaUtils.logEvent(map, true, AppConfig.templateId, "template_detailpage_like");

            playLikeAnimation();

            liked = true;
            ++likeTotal;
            loveCount.setText(MediaUtils.formatCountShort(likeTotal));

            ApiClient.submitLike(byAdmin, id, 1, null);
        }

        //更新缓存
        if (likeCache.containsKey(currentIndex)) {
            ArrayList<Integer> value = likeCache.get(currentIndex);
            if (value != null) {
                // Positions 0 and 1 are updated so that bindItemViews restores the changed state
                // when the page comes back. The share count at position 2 is left alone.
                value.set(0, liked ? 1 : 0);
                value.set(1, likeTotal);
                likeCache.put(currentIndex, value);
            }
        }
    }

    /**
     * Copies the template's preview URLs, name and short link into fields, derives the download
     * target, and publishes id, name, cover time and version through AppConfig for other screens
     * and for the loggers here.
     */
    private void bindTemplateData(TemplateBean template) {


        downloadUrl = template.getPreview().getVideo();
        templateName = template.getName();
        shortLink = MediaUtils.buildShortCodeUrl(template.getShortCode());
        imageUrl = template.getPreview().getImage();
        videoUrl = template.getPreview().getVideo();

        saveDir = FileUtils2.getStoragePath(this, 1);
        // Keeps the last path segment of the URL. A URL ending "/a/clip.mp4" gives "clip.mp4", so
        // localVideoPath becomes saveDir followed by "clip.mp4".
        fileName = downloadUrl.substring(videoUrl.lastIndexOf("/") + 1);
        localVideoPath = saveDir + fileName;

        AppConfig.templateId = template.getId();
        AppConfig.templateName = template.getName();
        // Any negative export preview time is stored as -1; zero and above are kept.
        if (template.getExportPreviewAt() >= 0) {

            AppConfig.templateCoverTime = template.getExportPreviewAt();

        } else {

            AppConfig.templateCoverTime = -1;
        }
        AppConfig.templateVersion = template.getVersion();
    }

    /**
     * Fades a count text from transparent to opaque over 500 ms. Callers set alpha to 0 first so
     * the fade starts from nothing.
     */
    private void fadeInText(TextView textView) {


        ObjectAnimator animator = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Sets hasShareApp when at least one of the listed share target packages is installed. It
     * never sets the flag back to false, and it runs once from initContent.
     */
    private void checkInstalledShareApps() {
        if (MediaUtils.isPackageInstalled(this, "com.whatsapp")) {
            hasShareApp = true;
        }

        if (MediaUtils.isPackageInstalled(this, "com.facebook.orca")) {
            hasShareApp = true;
        }

        // Either of these two package names counts as the same share target.
        if (MediaUtils.isPackageInstalled(this, "com.zhiliaoapp.musically")
                || MediaUtils.isPackageInstalled(this, "com.ss.android.ugc.trill")) {
            hasShareApp = true;
        }

        if (MediaUtils.isPackageInstalled(this, "com.google.android.youtube")) {
            hasShareApp = true;
        }

        if (MediaUtils.isPackageInstalled(this, "com.instagram.android")) {
            hasShareApp = true;
        }

        if (MediaUtils.isPackageInstalled(this, "com.facebook.katana")) {
            hasShareApp = true;
        }
        if (MediaUtils.isPackageInstalled(this, "com.twitter.android")) {
            hasShareApp = true;
        }
    }

    /**
     * Rebinds the view fields to the views inside parent, the page just selected, and installs
     * this page's listeners. It then shows like and share counts from likeCache, or fetches them
     * through loadLikeInfo. Listeners are set again on each call and replace the ones set on
     * earlier visits to the same view.
     */
    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid"})
    private void bindItemViews(View parent, int index) {

        videoView = parent.findViewById(R.id.preview_player);
        bgImage = parent.findViewById(R.id.preview_bg);
        statusIcon = parent.findViewById(R.id.preview_status);
        loveIcon = parent.findViewById(R.id.preview_love_img);
        loveCount = parent.findViewById(R.id.preview_love_text);
        shareIcon = parent.findViewById(R.id.preview_share_img);
        shareCount = parent.findViewById(R.id.preview_share_text);
        buttonView = parent.findViewById(R.id.preview_btn_view);
        adView = parent.findViewById(R.id.preview_ad_view);
        loadingLine = parent.findViewById(R.id.preview_loading);
        deleteIcon = parent.findViewById(R.id.preview_del);

        // Only user-owned entries get a working delete icon; it asks for confirmation only once
        // the video is ready.
        if (isUserTemplate) {

            shareText = getResources().getString(R.string.share_ugc_text);
            deleteIcon.setVisibility(View.VISIBLE);

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 当前视频已经准备就绪
                    if (videoReady) {
                        controlPlayback(2);
                        deleteConfirmDialog.show(); // 显示删除确认视图
                    }
                }
            });

        } else {

            // The template text takes AppConfig.templateName, which bindTemplateData has just set
            // for this template.
            shareText = String.format(getResources().getString(R.string.share_template_text), AppConfig.templateName);
            deleteIcon.setVisibility(View.GONE);
        }

        // Each completion counts one play and restarts the video, so previews loop without end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completionCount++;
                videoView.start(); // 视频继续播放
            }
        });

        // Every touch goes to the shared gestureDetector, and returning true keeps the events on
        // the video view.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call the completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;  // 为true，表示错误已被处理
            }
        });

        /**
         * 使用模板按钮触摸事件监听
         */
        buttonView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press feedback scales the use button to 0.8 and back. Only the release continues
                // to the unlock flow.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_CANCEL:
                        buttonView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_DOWN:

                        buttonView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_UP:
                        buttonView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        // The video pauses before any dialog or screen opens, and stays paused if
                        // the user goes no further.
                        controlPlayback(2);

                        // A template newer than AppConfig.maxTemplateVersion cannot be used here,
                        // so the user is offered the store update page instead, and the flow
                        // stops.
                        if (currentTemplate.getVersion() > AppConfig.maxTemplateVersion) {

                            upgradeDialogShowing = true;

                            CommonDialogs.showUpdateVersion(NPreviewActivity.this, new MessageDialog.ButtonListener() {
                                @Override
                                public void onOk(MessageDialog dialog) {

                                    upgradeDialogShowing = false;
                                    dialog.dismiss();

                                    try {

                                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.dralania.showtime.mememaker");
                                        Intent it = new Intent();
                                        it.setAction(Intent.ACTION_VIEW);
                                        it.setData(uri);
                                        // Limits the view intent to the com.android.vending
                                        // package; if it cannot be started, the exception is only
                                        // printed.
                                        it.setPackage("com.android.vending");
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(MessageDialog dialog) {

                                    upgradeDialogShowing = false;
                                    dialog.dismiss();
                                }

                                @Override
                                public void onClose(MessageDialog dialog) {

                                }
                            });

                            return true;
                        }
                        // The subscription result decides between the free path and the tariff
                        // dispatch. The callback may run after the user has left this screen,
                        // which the next check handles.
                        SubscriptionChecker.checkSubscription(new SubscriptionChecker.ResultCallback() {
                            @Override
                            public void onResult(int status) {

                                // Nothing happens if another screen has come to the front before
                                // the result arrives.
                                if (MediaUtils.isActivityOnTop("NPreviewActivity", getApplicationContext())) {
                                    // Status 1 sets sessionCount to 1, which also hides ad labels
                                    // elsewhere on this screen, and goes straight to the
                                    // permission step.
                                    if (status == 1) { //会员
                                        AppConfig.sessionCount = 1;
                                        ensureStoragePermission();
                                    } else {
                                        // The tariff dispatch opens dialogs and activities, so it
                                        // is posted to the main thread.
                                        ThreadUtils.runOnMain(() -> {
                                            handleTariffClick();
                                        });
                                    }

                                }
                            }
                            private void handleTariffClick() {
                                // Non-subscribers get sessionCount 0 before the tariff is checked.
                                AppConfig.sessionCount = 0;
                                // -3 shows the pay dialog, -2 opens the pay screen with request
                                // code 48, -1 shows a rewarded ad, and 0 is free. Other tariffs do
                                // nothing.
                                switch (currentTemplate.getTariff()) {
                                    case -3:
                                        payDialog.show();
                                        break;
                                    case -2:
                                        Intent adIntent = new Intent(NPreviewActivity.this, PayActivity.class);
                                        adIntent.putExtra("pay_source", "member_template");
                                        startActivityForResult(adIntent, 48);
                                        break;
                                    case -1:
                                        unlockByAd("ad_template");
                                        break;
                                    case 0:
                                        ensureStoragePermission();
                                        break;
                                }
                            }
                        });


                        break;

                }


                return true;
            }
        });

        loveIcon.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Likes are blocked until the count has loaded and while offline; toggleLike does
                // the rest.
                if (!loveCount.getText().toString().equals("")) {

                    // 判断当前视频网络是否可用
                    if (MediaUtils.isNetworkAvailable(MyApplication.applicationContext)) {

                        toggleLike(); // 点赞与取消点赞功能
                    }
                }
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Sharing needs a loaded share count and a ready video, because the video share
                // sends localVideoPath.
                if (!shareCount.getText().toString().equals("") && videoReady) {

                    controlPlayback(2);

                    // Without any listed app installed, the channel sheet opens directly with type
                    // 2, which always routes to the system chooser.
                    if (hasShareApp) {

                        socialShareSheet.show();

                    } else {

                        shareChannelSheet.setType(2);
                        shareChannelSheet.show();
                    }
                }
            }
        });


        // A cache hit restores liked, likeTotal and shareNum without a request. A null value falls
        // back to a fresh load like a miss does.
        boolean hasCache = likeCache.containsKey(index);
        if (hasCache) {
            ArrayList<Integer> value = likeCache.get(index);
            if (value != null) {

                liked = value.get(0) != 0;
                likeTotal = value.get(1);
                shareNum = value.get(2);
                // The texts are filled only when the view is blank. A reused view that already
                // shows counts keeps its text, while the fields still take the cached values.
                if (loveCount.getText().toString().equals("")) {
                    if (liked) {

                        loveIcon.setImageResource(R.mipmap.preview_love_red);

                    } else {

                        loveIcon.setImageResource(R.mipmap.preview_love);
                    }

                    loveCount.setAlpha(0f);
                    loveCount.setText(MediaUtils.formatCountShort(likeTotal)); // 数字点赞数
                    fadeInText(loveCount);
                    shareCount.setAlpha(0f);
                    shareCount.setText(MediaUtils.formatCountShort(shareNum));
                    fadeInText(shareCount);
                }
            } else {


                loadLikeInfo(index);
            }
        } else {

            loadLikeInfo(index);
        }
    }

    /**
     * Records one share of the current template: it adds one to the shown count, tells the server,
     * updates the cache and logs the share with its channel tag. Without a bound share count view
     * it does nothing.
     */
    private void recordShare(String channel) {

        if (shareCount != null) {

            shareNum++;
            shareCount.setText(String.valueOf(MediaUtils.formatCountShort(shareNum)));


            boolean byAdmin = false;
            
            String id = String.valueOf(AppConfig.templateId);
            if (currentTemplate.getUserId() != 0) {
                id = String.valueOf(currentTemplate.getUserId());
                byAdmin = true;
            }

            // Uses the same byAdmin and id scheme as the like requests.
            ApiClient.submitShare(byAdmin, id, null);

            if (likeCache.containsKey(currentIndex)) {

                ArrayList<Integer> value = likeCache.get(currentIndex);
                if (value != null) {
                    // Only position 2 of the cache entry, the share count, changes.
                    value.set(2, shareNum);
                    likeCache.put(currentIndex, value);
                }
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("id", AppConfig.templateId);

            // The source key is "DynamicLink" when isFromDynamicLink is set, the other tag when only
            // isFromTenjinLink is set, and absent otherwise.
            if (AppConfig.isFromDynamicLink) {
                map.put("source", "DynamicLink");
            } else if (AppConfig.isFromTenjinLink) { //Tenjin-Deeplink
                map.put("source", "tenjinDeeplink");
            }

            MediaUtils.logEvent(map, true, AppConfig.templateId, "share_times");

            // The channel tag is the value onActivityResult passes for the request code, such as
            // "system" for code 37.
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("id", AppConfig.templateId);
            map2.put("type", channel + "");
            // The same share is logged under a different event name for user-owned entries and for
            // templates.
            if (isUserTemplate) {
                MediaUtils.logEvent(map2, true, AppConfig.templateId, "mypage_share_times");
            } else {
                MediaUtils.logEvent(map2, true, AppConfig.templateId, "template_detailpage_share");
            }
        }
    }

    /**
     * Starts an ACTION_SEND intent for a link share (text plus shortLink) or for the local video
     * file, aimed at packageName or at the system chooser when it is null. The request code comes
     * back to onActivityResult, which records the share for its channel.
     */
    private void shareToApp(String packageName, boolean isShare, int requestCode) {


        try {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A link share puts shareText and shortLink, separated by a space, into one text
            // extra.
            if (isShare) {

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + shortLink);

            } else {
                File file = new File(localVideoPath);
                shareIntent.setType("video/*");

                // From API 24 on, file URIs cannot be passed to other apps. The file is then
                // exposed through the FileProvider authority built from the package name plus
                // ".fileprovider".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                } else {

                    Uri shareUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                }

                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_text));
            }

            if (packageName != null) {
                shareIntent.setPackage(packageName);
            } else {
                // Wrapping the intent in a chooser lets the user pick the target app when no
                // package was given.
                shareIntent = Intent.createChooser(shareIntent, getResources().getString(R.string.share_title));

            }

            // Started for a result so that onActivityResult can record the share. That happens
            // whenever the share screen returns, whatever its result code.
            startActivityForResult(shareIntent, requestCode);

        } catch (Exception ex) {

            // Any failure, such as no activity able to handle the intent, ends in a toast and no
            // share is recorded.
            sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.not_app));
            ex.printStackTrace();
        }
    }

    /**
     * Logs the play count and the use click, pauses the preview, prepares the template, creates a
     * fresh work directory under AppConfig.workDir and opens the editor that matches the template
     * type. Every unlock path ends here once storage permission is in place.
     */
    private void openEditor() {
        MediaUtils.clearCaches();  // 清理缓存

        // The play count is logged only if the video finished or looped at least once during this
        // visit.
        if (completionCount > 0) {

            HashMap<String, String> map = new HashMap<>();
            map.put("id", AppConfig.templateId);
            map.put("num", completionCount + "");
            MediaUtils.logEvent(map, true, AppConfig.templateId, "template_detailpage_play");
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppConfig.templateId);
        MediaUtils.logEvent(map, true, AppConfig.templateId, "template_create_btn_click");

        controlPlayback(2); // 暂停当前视频播放


        // The returned type picks the editor screen: 1 opens LFilesActivity and any other value
        // opens FilesActivity.
        int type = MediaUtils.applyTemplate(currentTemplate);


        // The directory name keeps the millisecond timestamp from its eighth digit on;
        // 1234567890123 gives "890123".
        String musicPathName = String.valueOf(System.currentTimeMillis()).substring(7);
        AppConfig.workDir = FileUtils2.getStoragePath(this, 4) + musicPathName;


        File file = new File(AppConfig.workDir);
        // mkdirs creates any missing parent directories as well; an existing directory is reused
        // as it is.
        if (!file.exists())
            file.mkdirs();


        if (type != 1) {

            startActivity(new Intent(this, FilesActivity.class));

        } else {

            startActivity(new Intent(this, LFilesActivity.class));
        }
    }

    /**
     * Downloads netUrl into localDir/localFileName and stores the task id in downloadTaskId for
     * pause, resume and cancel. On completion the video is loaded and either started or left
     * paused, depending on what is on screen; on error the load is marked failed for a later
     * retry.
     */
    private void downloadVideo(String netUrl, String localDir, String localFileName) {


        // The start time is kept in a field so updateVideoView can log how long the download took.
        downloadStartTime = new Date().getTime();

        downloadTaskId = com.downloader.PRDownloader.download(netUrl, localDir, localFileName)
                .build()
                .setOnProgressListener(new com.downloader.OnProgressListener() {
                    @Override
                    public void onProgress(com.downloader.Progress downloadProgress) {
                        LogUtils.logDebug(className, "onProgress: " + downloadProgress);
                    }
                })
                .start(new com.downloader.OnDownloadListener() {

                    private void hideCover() {

                        bgImage.setVisibility(View.GONE);
                    }

                    private void updateVideoView(String localDirectory, String filename) {


                        downloadEndTime = new Date().getTime();
                        long interval = downloadEndTime - downloadStartTime;
                        // The duration is logged only when it is positive. With a start of 1000 ms
                        // and an end of 4500 ms, "3500" is sent.
                        if (interval > 0) {

                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", AppConfig.templateId);
                            map.put("time", String.valueOf(downloadEndTime - downloadStartTime));
                            MediaUtils.logEvent(map, true, AppConfig.templateId, "duration_download_video");
                        }

                        // A finished download counts as one play in the count openEditor logs.
                        completionCount++;

                        // The loading line is stopped only when it reports status 0, the same
                        // value onRestart checks before resuming a download.
                        if (loadingLine != null && loadingLine.getStatus() == 0) {

                            loadingLine.stopLoading();

                        }

                        videoReady = true;
                        videoView.setVideoPath(localDirectory + filename);

                        // While the update dialog, the complaint overlay, the ad loading dialog or
                        // the pay dialog is open, the video only seeks to 100 ms and shows the
                        // paused icon. It starts only when none of them is showing.
                        if (upgradeDialogShowing || (complaintView != null && complaintView.getVisibility() == View.VISIBLE)) {


                            if(videoView!=null){

                                videoView.seekTo(100);
                            }

                            statusIcon.setVisibility(View.VISIBLE);

                        } else {
                            if (adLoadingDialog.isShowing() || payDialog.isShowing()) { // 弹窗显示状态

                                videoView.seekTo(100);
                                statusIcon.setVisibility(View.VISIBLE);

                            } else {

                                videoView.start(); // 弹窗隐藏状态

                                statusIcon.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onDownloadComplete() {

                        videoLoadOk = true;

                        // Listener callbacks may come off the main thread, so the view work is
                        // posted to it. The cover is hidden 500 ms later, as in
                        // loadOrDownloadVideo.
                        ThreadUtils.runOnMain(() -> {
                            updateVideoView(localDir, localFileName);
                        });
                        ThreadUtils.runDelayed(() -> {

                            hideCover();

                        }, 500);
                    }

                    @Override
                    public void onError(com.downloader.Error downloadError) {

                        // The failed flag lets the network receiver delete the partial file and
                        // start again on reconnect.
                        videoLoadOk = false;
                        loadingLine.stopLoading();
                        sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.load_video_fail));
                    }
                });
    }

    /**
     * Builds templateList with ad placeholders, moves startPosition to the matching index in that
     * list, sets up the pager and its scroll and page listeners, and checks for installed share
     * apps.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {

        int position = 0;
        int adjustedPosition = 0;

        // Builds the pager list from AppConfig.templateList. An ad placeholder goes after a
        // template whenever the list size reaches previewAdFirstPosition, and again every
        // previewAdInterval + 1 entries after that. With limit 3 and interval 4 the list reads T0
        // T1 T2 Ad T3 T4 T5 T6 Ad T7, so the interval is the number of templates between ads. Ads
        // are inserted only for sessions with sessionCount != 1 and preview ads enabled.
        for(TemplateBean middle:AppConfig.templateList){


            templateList.add(middle);
            // Both this increment and the one after an inserted ad count the entries that come
            // before the start template, so adjustedPosition ends as its index in templateList.
            if(position < startPosition){

                ++adjustedPosition;
            }

            // Ads are inserted only when AppConfig.sessionCount is not 1 and preview ads are
            // enabled; otherwise templateList matches the source list one to one.
            if(AppConfig.sessionCount!= 1 && AppConfig.isPreviewAdEnabled){


                if(templateList.size() >= AppConfig.previewAdFirstPosition &&
                        (templateList.size() - AppConfig.previewAdFirstPosition) % (AppConfig.previewAdInterval+1)  == 0){

                    TemplateBean adsTake = new TemplateBean();
                    adsTake.setAds(true);
                    templateList.add(adsTake);
                    if(position < startPosition){

                        ++adjustedPosition;
                    }
                }

            }

            ++position;

        }

        // With first position 3 and interval 4, a start position of 4 (T4) becomes 5, because one
        // ad sits before it in T0 T1 T2 Ad T3 T4.
        startPosition = adjustedPosition;

        // The layout manager gets the final size, ad placeholders included, which
        // onTemplateSelected also uses as its modulo.
        layoutManager = new PreviewLayoutManager(this, 1,false, templateList.size());
        templateAdapter = new TemplateAdapter(NPreviewActivity.this,NPreviewActivity.this,templateList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(templateAdapter);
        // Keeps six off-screen item views in the cache, so pages close to the current one keep
        // their views when the user pages back.
        recyclerView.setItemViewCacheSize(6);
        recyclerView.scrollToPosition(startPosition);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Each idle stop while at the top adds one to the counter. From -1 the first stop
                // reaches 0 with no toast, and the second reaches 1 and shows the no-scroll toast.
                if (atTop && newState == RecyclerView.SCROLL_STATE_IDLE) {

                    scrollWarningCount++;

                    if (scrollWarningCount > 0) {

                        sendHandlerMessage(messageHandler, 0, getString(R.string.preview_no_scroll));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);



                // Being at the top sets atTop; the bottom edge or any movement in either direction
                // clears it and resets the counter to -1.
                if (!recyclerView.canScrollVertically(-1)) {

                    atTop = true;
                } else if (!recyclerView.canScrollVertically(1)) {

                    atTop = false;
                    scrollWarningCount = -1;
                } else if (dy < 0) {

                    atTop = false;
                    scrollWarningCount = -1;

                } else if (dy > 0) {

                    atTop = false;
                    scrollWarningCount = -1;

                }
            }
        });

        // Selection drives binding and playback through onTemplateSelected, and release pauses the
        // page that left.
        layoutManager.setPageListener(new PageListener() {
            @Override
            public void onPageSelected(int position, boolean isBottom) {

                onTemplateSelected(position);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {//滑出去

                // Swiping forward releases child 0, and swiping back releases child 1.
                if (isNext) {

                    pauseTemplatePlayback(0);  // 下走
                } else {

                    pauseTemplatePlayback(1); // 上走
                }
            }
        });

        checkInstalledShareApps();
    }

    /**
     * Reads the intent extras, creates the gesture detector, dialogs, share sheets and network
     * receiver, and wires the report, guide and back controls. Page views are not bound here; that
     * happens later in bindItemViews.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this,R.color.black);
        StatusBarUtils.setLightStatusBar(this,false);


        // This is the index in AppConfig.templateList; initContent converts it to the index in
        // templateList.
        startPosition = getIntent().getIntExtra("position",0);
        isUserTemplate = getIntent().getBooleanExtra("user_delete", false);
        isOwnTemplate = getIntent().getBooleanExtra("isMe", false);

        gestureDetector = new GestureDetector(this,new GestureHandler());

        socialShareSheet = new ShareDialog(this);
        socialShareSheet.setListener(new ShareDialog.ShareListener() {
            @Override
            public void onTiktok() {
                // The first three choices share the video directly with request codes 32, 33 and
                // 34; the remaining choices open the channel sheet with types 0 to 4.
                shareToApp("com.zhiliaoapp.musically", false, 32);

            }

            @Override
            public void onYoutube() {
                shareToApp("com.google.android.youtube", false, 33);
            }

            @Override
            public void onInstagram() {
                shareToApp("com.instagram.android", false, 34);
            }

            @Override
            public void onFacebook() {
                shareChannelSheet.setType(0);
                shareChannelSheet.show();
            }

            @Override
            public void onSystemShare() {
                shareChannelSheet.setType(2);
                shareChannelSheet.show();
            }
            @Override
            public void onTwitter() {
                shareChannelSheet.setType(1);
                shareChannelSheet.show();
            }

            @Override
            public void onWhatsapp() {
                shareChannelSheet.setType(3);
                shareChannelSheet.show();
            }

            @Override
            public void onMessenger() {
                shareChannelSheet.setType(4);
                shareChannelSheet.show();
            }
        });

        shareChannelSheet = new TypeSelectDialog(this);
        shareChannelSheet.setListener(new TypeSelectDialog.TypeListener() {
            @Override
            public void onLinkSelected(int type) {

                shareChannelSheet.dismiss();

                switch (type) {

                    case 0:

                        shareToApp("com.facebook.katana", true, 35);
                        break;


                    case 1:

                        shareToApp("com.twitter.android", true, 36);
                        break;

                    case 2:

                        // Type 2 passes a null package, which makes shareToApp show the system
                        // chooser.
                        shareToApp(null, true, 37);
                        break;

                    case 3:

                        shareToApp("com.whatsapp", true, 38);
                        break;

                    case 4:

                        shareToApp("com.facebook.orca", true, 39);
                        break;
                }
            }

            @Override
            public void onVideoSelected(int type) {

                shareChannelSheet.dismiss();

                switch (type) {

                    case 0:

                        shareToApp("com.facebook.katana", false, 35);
                        break;


                    case 1:

                        shareToApp("com.twitter.android", false, 36);
                        break;

                    case 2:

                        // The video form of type 2 also goes through the chooser, with the local
                        // file attached.
                        shareToApp(null, false, 37);
                        break;

                    case 3:

                        shareToApp("com.whatsapp", false, 38);
                        break;

                    case 4:

                        shareToApp("com.facebook.orca", false, 39);
                        break;
                }
            }
        });

        loadingDialog = new LoadingDialog(this, R.style.CustomDialog,getResources().getString(R.string.load_text));
        deleteConfirmDialog = new PreviewDeletePopup(this);
        // Deletion works only on user-owned entries, because the delete icon is hidden otherwise.
        deleteConfirmDialog.setListener(new PreviewDeletePopup.DeleteListener() {
            @Override
            public void onDelete() {

                loadingDialog.show();

                // The template's user id is sent as the id of the entry to delete.
                ApiClient.deleteOpus(String.valueOf(currentTemplate.getUserId()), new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String value) {

                        ThreadUtils.runOnMain(() -> {

                            loadingDialog.dismiss();
                            deleteConfirmDialog.dismiss();
                            // On success the screen returns to MainActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP, removing the activities above it. The
                            // broadcast then tells listeners of personalUpdateAction to reload.
                            Intent exitIntent = new Intent(NPreviewActivity.this, MainActivity.class);
                            exitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(exitIntent);
                            Intent loadIntent = new Intent();
                            loadIntent.setAction(MyDataReceiver.personalUpdateAction);
                            sendBroadcast(loadIntent);
                        });

                    }

                    @Override
                    public void onError(Exception ex) {

                        ThreadUtils.runOnMain(() -> {

                            loadingDialog.dismiss();
                        });

                    }

                    // A special code is taken to mean the account data was cleared, and the
                    // clear-data dialog opens instead of an error.
                    @Override
                    public void onSpecialCode(String errorCode) {

                        ThreadUtils.runOnMain(() -> {
                            //账户数据被清理
                            showClearData();

                        });

                    }
                    private void showClearData() {
                        loadingDialog.dismiss();
                        showClearDataDialog(NPreviewActivity.this);
                    }
                });
            }
        });

        // Not cancelable, so the user cannot close it while an ad loads; ad callbacks dismiss it.
        adLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.dialog_ad_loading));
        adLoadingDialog.setCancelable(false);

        // The pay button opens the pay screen with code 48, as tariff -2 does. The ad button
        // unlocks with the "pay_template" source instead of "ad_template".
        payDialog = (new PayDialog(this, new PayDialog.PayListener() {
            @Override
            public void onPayClick() {
                Intent intent = new Intent(NPreviewActivity.this, PayActivity.class);
                intent.putExtra("pay_source", "member_template");
                startActivityForResult(intent, 48);
            }

            @Override
            public void onAdClick() {
                MediaUtils.logEvent(null, false, "", "paidtemplate_unlockads_click");
                unlockByAd("pay_template");
            }
        }));

        // Closing the report dialog always resumes the preview, whether or not a report was sent.
        complaintDialog = new ReportDialog(this, new ReportDialog.DismissListener() {
            @Override
            public void onDismiss() {
                videoView.start();
                statusIcon.setVisibility(View.GONE);
            }
        });

        complaintBtn.setOnTouchListener((view, motionEvent) -> onComplaintButtonTouch(view,motionEvent));


        complaintView.setOnTouchListener((view, motionEvent) -> onComplaintViewTouch(view,motionEvent));



        // The receiver only retries a failed load on reconnect; onDisconnected does nothing.
        networkReceiver = new NetworkReceiver(); // 监听网络
        networkReceiver.setNetworkListener(new NetworkReceiver.NetworkListener() {
            @Override
            public void onConnected() {
                // The file at localVideoPath is deleted before the retry, so a partial download is
                // not mistaken for a complete one by the existence check.
                if (!videoLoadOk) {
                    File file = new File(localVideoPath);
                    if (file.exists()) {
                        FileUtils2.deleteRecursively(file);
                    }
                    loadOrDownloadVideo();
                }
            }

            @Override
            public void onDisconnected() {
            }
        });
        // CONNECTIVITY_ACTION broadcasts drive the receiver. It is unregistered in finish or
        // onDestroy, whichever comes first.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        // Tapping outside the guide button only closes the use guide; it does not continue to the
        // editor.
        guideUseView.setOnClickListener(v -> guideUseView.setVisibility(View.GONE));
        // Mirrors the use button: the same press feedback (applied to both buttons), the same
        // update check, subscription check and tariff dispatch.
        guideUseBtnView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_CANCEL:
                        guideUseBtnView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        buttonView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_DOWN:

                        guideUseBtnView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        buttonView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;

                    case MotionEvent.ACTION_UP:
                        guideUseBtnView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        buttonView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        MediaUtils.logEvent(null, false, "", "guideClick_Use");
                        guideUseView.setVisibility(View.GONE);
                        // Unlike the use button, this path closes the guide and logs a guide click
                        // first. Later it does not check isActivityOnTop, and it runs the whole
                        // subscription result on the main thread.
                        controlPlayback(2);

                        if (currentTemplate.getVersion() > AppConfig.maxTemplateVersion) {

                            upgradeDialogShowing = true;

                            CommonDialogs.showUpdateVersion(NPreviewActivity.this, new MessageDialog.ButtonListener() {
                                @Override
                                public void onOk(MessageDialog dialog) {

                                    upgradeDialogShowing = false;
                                    dialog.dismiss();

                                    try {

                                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.dralania.showtime.mememaker");
                                        Intent it = new Intent();
                                        it.setAction(Intent.ACTION_VIEW);
                                        it.setData(uri);
                                        it.setPackage("com.android.vending");
                                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancel(MessageDialog dialog) {
                                    upgradeDialogShowing = false;
                                    dialog.dismiss();
                                }

                                @Override
                                public void onClose(MessageDialog dialog) {

                                }
                            });
                            return true;
                        }
                        // Subscribers go straight on, as with the use button.
                        SubscriptionChecker.checkSubscription(status -> ThreadUtils.runOnMain(() -> {
                        if (status == 1) {
                            AppConfig.sessionCount = 1;
                            ensureStoragePermission();
                            return;
                        }
                        switch (currentTemplate.getTariff()) {

                            case -3:
                                payDialog.show();
                                break;

                            case -2:
                                Intent adIntent = new Intent(NPreviewActivity.this, PayActivity.class);
                                adIntent.putExtra("pay_source", "member_template");
                                startActivityForResult(adIntent, 48);

                                break;

                            case -1:
                                unlockByAd("ad_template");
                                break;

                            case 0:
                                ensureStoragePermission(); // 检查存储权限
                                break;
                        }
                        }));
                        break;

                }
                return true;
            }
        });
        // Tapping the slide guide stops its endless animation before hiding it.
        guideSlideView.setOnClickListener(v -> {
            MediaUtils.logEvent(null, false, "", "guideClick_ScrollTemplates");
            guideSlideLottie.cancelAnimation();
            guideSlideView.setVisibility(View.GONE);
        });
        guideLikeView.setOnClickListener(v -> {
            guideLikeView.setVisibility(View.GONE);
        });
        // The heart in the like guide both closes the guide and likes or unlikes, under the same
        // conditions as the page's like icon.
        guideLikeLove.setOnClickListener(v -> {
            MediaUtils.logEvent(null, false, "", "guideClick_Like");
            guideLikeView.setVisibility(View.GONE);
            if (!loveCount.getText().toString().equals("")) {

                // 判断当前视频网络是否可用
                if (MediaUtils.isNetworkAvailable(MyApplication.applicationContext)) {

                    toggleLike(); // 点赞与取消点赞功能
                }
            }
        });
        // For language "ar" the back button gets a right-pointing icon to suit right-to-left
        // layout.
        if (MyApplication.language.equals("ar")) {
            Glide.with(this).load(R.drawable.right_back_white).into(previewBack);
        }
    }

    /**
     * Unlocks through AdHelper: the loading dialog is shown while the ad loads, and an earned
     * reward goes on to the permission step and the editor. Closing without the reward leaves the
     * user on the preview.
     */
    private void showRewardAd(String from) {
        AdHelper.showRewardedAd(NPreviewActivity.this, NPreviewActivity.this, from, new AdHelper.RewardCallback() {
            @Override
            public void onRewardLoaded() {
                // Once loaded, the ad is shown only while the loading dialog is still up, by going
                // through unlockByAd again with the same source.
                if (adLoadingDialog.isShowing()) {
                    unlockByAd(from); // 广告加载完成，展示广告
                }
            }

            @Override
            public void onRewardLoadFailed() {
                adLoadingDialog.dismiss();
                Toast.makeText(NPreviewActivity.this, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRewardShown() {
                adLoadingDialog.dismiss();
            }

            @Override
            public void onRewardLoadStart() {
                adLoadingDialog.show(); // 显示加载广告圈圈
            }

            @Override
            public void onRewardClosedEarned() {
                ensureStoragePermission(); // 检查存储权限
            }

            @Override
            public void onRewardClosedNoReward() {
                LogUtils.logDebug(className, "onRewardAdFail: ");
            }
        });
    }

    /**
     * Unlocks through RewardedAdManager: it shows an ad that is already loaded, or loads one
     * first. Success in either case dismisses the loading dialog and goes to the permission step,
     * and failure shows the ad-failure toast.
     */
    private void showAdThenUnlock(String source) {
        if (RewardedAdManager.isReady()) {
            RewardedAdManager.show(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void success() {
                    adLoadingDialog.dismiss();
                    ensureStoragePermission();
                }

                @Override
                public void close() {
                    adLoadingDialog.dismiss();
                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", source);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_click");
                    // Each click and each load is logged twice, once under the use-video event and
                    // once under the all-ads event, both tagged with source.
                    MediaUtils.logEvent(map, false, "", "ad_All_click");
                }

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", source);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_pull");
                    MediaUtils.logEvent(map, false, "", "ad_All_pull");
                }

                @Override
                public void onAdFailed(MaxError maxError) {
                    adLoadingDialog.dismiss();
                    Toast.makeText(NPreviewActivity.this, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onLoadStart() {

                }
            });
        } else {
            // The loading dialog stays up during this load; close, failure or success dismisses
            // it.
            RewardedAdManager.loadAd(new RewardedAdManager.RewardedAdCallback() {
                @Override
                public void onLoadStart() {}

                @Override
                public void onAdLoaded() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", source);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_pull");
                    MediaUtils.logEvent(map, false, "", "ad_All_pull");
                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", source);
                    MediaUtils.logEvent(map, false, "", "ad_UseVideo_click");
                    MediaUtils.logEvent(map, false, "", "ad_All_click");
                }

                @Override
                public void onAdFailed(MaxError maxError) {
                    adLoadingDialog.dismiss();
                    Toast.makeText(NPreviewActivity.this, getResources().getString(R.string.dialog_ad_fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void close() {
                    adLoadingDialog.dismiss();
                }

                @Override
                public void success() {
                    adLoadingDialog.dismiss();
                    ensureStoragePermission();
                }
            }, true, this);
        }
    }

    /**
     * Picks the ad path by AppConfig.adNetwork: 0 uses AdHelper and 1 uses RewardedAdManager with
     * the loading dialog shown first. Any other value does nothing, so the template stays locked.
     */
    private void unlockByAd(String source) {
        switch (AppConfig.adNetwork) {
            case 0:
                showRewardAd(source);
                break;
            case 1:
                adLoadingDialog.show();
                showAdThenUnlock(source);
                break;
        }



    }

    /**
     * Tears down when the screen closes: it dismisses the loading dialog, cancels the current
     * download and unregisters the network receiver.
     */
    @Override
    public void finish() {

        super.finish();

        if(loadingDialog!=null && loadingDialog.isShowing()){

            loadingDialog.dismiss();
        }

        com.downloader.PRDownloader.cancel(downloadTaskId);

        // The field is cleared after unregistering, so onDestroy does not unregister a second
        // time; that would throw IllegalArgumentException.
        if(networkReceiver!=null){

            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Codes 32 to 39 come from shareToApp and are recorded as shares with their channel tags.
        // Code 48 is the pay screen.
        switch (requestCode) {

            case 32:
                recordShare("tiktok");
                break;

            case 33:
                recordShare("youtube");
                break;

            case 34:
                recordShare("instagram");
                break;

            case 35:
                recordShare("facebook");
                break;

            case 36:
                recordShare("twitter");
                break;

            case 37:
                recordShare("system");
                break;

            case 38:
                recordShare("whatsapp");
                break;

            case 39:
                recordShare("messenger");
                break;
            case 48:
                // After the pay screen, sessionCount 1 hides the page's ad label.
                if (AppConfig.sessionCount == 1) {
                    adView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The back button and the hardware back key both go through finish, which does the teardown.
     */
    @OnClick({R.id.preview_back})
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.preview_back) {

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers the case where the activity is destroyed without finish having unregistered the
        // receiver first.
        if(networkReceiver!=null){

            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always finishes directly and consumes the key, so any default back handling is
        // skipped.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The current download is paused while the screen is hidden, and onRestart resumes it.
        com.downloader.PRDownloader.pause(downloadTaskId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A ready video comes back paused at 100 ms with the paused icon, so returning never
        // autoplays.
        if(videoReady){

            videoView.pause();
            videoView.seekTo(100);
            statusIcon.setVisibility(View.VISIBLE);


        }else{

            // Only a page whose loading line reports status 0 tries to continue a download.
            if(loadingLine!=null && loadingLine.getStatus() == 0){


                // A task id of 0 means no download was ever started. All tasks are then cancelled,
                // and the page shows a failed load.
                if(downloadTaskId!=0){

                    com.downloader.PRDownloader.resume(downloadTaskId);

                }else{

                    com.downloader.PRDownloader.cancelAll();

                    loadingLine.stopLoading();

                    sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.load_video_fail));
                }
            }
        }
    }
}
