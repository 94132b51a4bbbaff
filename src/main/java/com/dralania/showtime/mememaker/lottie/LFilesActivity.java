/*
 * Lets the user fill every animation slot of the chosen template with a photo from the device
 * library or the camera, then prepares each photo for its slot and opens the next editing screen.
 * Picks go into AppConfig.sourceBeans keyed by slot index, and derived files and transform data go
 * into AppConfig.sourceBeansAlt under the same key. A template fetch starts in setupViews and
 * reports back through the message handler, where message 48 sets faceDone (arg1 0) or
 * portraitDone (arg1 1). Tapping Next sets waitingForProcess so that processing starts whenever
 * that report arrives. processAllClips then runs on a worker thread, writes one image per slot
 * into AppConfig.workDir, waits on image API callbacks by polling, and completes the download
 * dialog, whose listener opens the refine or merge screen.
 */
package com.dralania.showtime.mememaker.lottie;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;

import common.task.ActivityTaskCanceller;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.DownloadDialog;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;
import com.dralania.showtime.mememaker.spinner.OnSpinnerItemSelectedListener;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.BaiduImageApi;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class implements the callbacks of the slot strip adapter, the media grid adapter and the
 * folder spinner, so those three views drive the selection methods below. Selection state is split
 * between instance fields and static AppConfig maps and lists, which outlive any one instance of
 * this screen.
 */
@Revision(R.layout.activity_files)
public class LFilesActivity extends BaseActivity implements LocalVideoAdapter.VideoActionListener, MediaGridAdapter2.OnItemClickListener, OnSpinnerItemSelectedListener {
    @BindView(R.id.files_camera)
    LinearLayout filesCamera;
    @BindView(R.id.files_back)
    ImageButton filesBtn;
    @BindView(R.id.files_camera_img)
    ImageButton filesCameraImg;
    @BindView(R.id.files_recyclerview)
    RecyclerView filesRecyclerView;
    @BindView(R.id.files_clips)
    TextView filesClips;
    @BindView(R.id.files_spinner)
    NiceSpinner filesSpinner;
    @BindView(R.id.files_grid)
    RecyclerView filesGrid;
    @BindView(R.id.files_next)
    TextView filesNext;
    @BindView(R.id.files_camera_text)
    TextView filesCameraText;

    @BindView(R.id.guide_select_view)
    RelativeLayout guideSelectView;
    @BindView(R.id.guide_select_lottie)
    LottieAnimationView guideSelectLottie;
    @BindView(R.id.guide_select_btn)
    TextView guideSelectBtn;

    /**
     * Name and full path of the file the camera writes. launchCamera sets them before the capture
     * starts, onActivityResult checks the file exists, and scanCapturedFile may move it and update
     * capturePath.
     */
    private String captureName;
    private String capturePath;
    private LocalVideoAdapter clipsAdapter;
    /**
     * Only library items whose type equals this value reach the grid; every rebuild of gridMedia
     * applies the same filter.
     */
    private int mediaType = MediaBean.imageType;
    private MediaGridAdapter2 gridAdapter;
    /**
     * Starts as the localized "all" label, which initContent also puts first in folderNames, so
     * the grid opens on the whole library before any folder is chosen.
     */
    private String currentFolder = MyApplication.applicationContext.getResources().getString(R.string.allStr);
    /**
     * Positions match spinner positions, because onItemSelected indexes this list directly with
     * the selected position.
     */
    private List<String> folderNames = new ArrayList<>();
    /**
     * The same list instance is handed to MediaGridAdapter2, so refills clear and add in place
     * instead of replacing the reference.
     */
    private List<MediaBean> gridMedia = new ArrayList<>();
    /**
     * Slot that the next grid pick fills. A pick moves it past already filled slots, and
     * removeClip pulls it back so that a cleared earlier slot is filled first.
     */
    public int currentIndex = 0;
    /**
     * maxClips is set to the number of template slots in initContent. selectedCount counts current
     * picks and feeds the remaining-count text.
     */
    private int maxClips = 0;
    private int selectedCount = 0;
    /**
     * faceDone means the template report arrived with arg1 0. portraitDone means a report with
     * arg1 1, which fetchTemplate posts on its failure paths. waitingForProcess means Next was
     * tapped and the progress dialog is up, so the handler acts on those reports at once.
     */
    private boolean faceDone = false;
    private boolean portraitDone = false;
    private boolean waitingForProcess = false;
    private DownloadDialog downloadDialog;
    /**
     * Task id received through message 49. It is passed to ActivityTaskCanceller from finish,
     * onDestroy and the dialog's cancel.
     */
    private int processTaskId = 0;
    /**
     * volatile because main-thread code writes it while processAllClips polls it on a worker. 0
     * keeps the poll going; after the poll, 2 and 3 are reported as errors and any other value
     * lets processing complete.
     */
    private volatile int processState = 1;
    /**
     * Cleared while a grid pick runs face detection and restored on both the no-face and the
     * success path, so a second tap during detection is ignored.
     */
    private boolean clickEnabled = true;

    /**
     * Both permissions must be granted before the camera opens. They are checked one by one in
     * onClick and requested together with request code 321.
     */
    private final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the activity, which is
     * the main thread. Worker code and network callbacks post here to touch views and shared
     * flags. Returning false lets Handler.handleMessage run as well, and that method is not
     * overridden here.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// toast
                    // Senders put the text to show in obj, for example through sendHandlerMessage
                    // with what 0.
                    final String str = msg.obj.toString();
                    Toast.makeText(activityInstance, str, Toast.LENGTH_SHORT).show();
                    break;
                // Sent from onActivityResult when the crop screen, started with request code 17,
                // returns, so the strip redraws the edited slot.
                case 17: // 刷新裁剪页adapter
                    if (clipsAdapter != null) {
                        clipsAdapter.notifyDataSetChanged();
                    }
                    break;
                case 19: // 下载完成消息
                    // The bundle carries the downloaded file path under "path" and a video flag
                    // under "isVideo". The same handler is passed on, so any follow-up messages
                    // from MediaUtils.onDownloadSuccess also arrive here.
                    Bundle bundle = msg.getData();
                    String filePath = bundle.getString("path");
                    boolean isUrlVideo = bundle.getBoolean("isVideo");
                    MediaUtils.onDownloadSuccess(filePath, handler, isUrlVideo, null);
                    break;
                case 88:
                    // Resets processState to 1, which ends a polling wait in processAllClips
                    // without an error branch, and removes any faceAnim.mp4 left in workDir.
                    processState = 1;
                    if (new File(AppConfig.workDir + "/faceAnim.mp4").exists()) {
                        new File(AppConfig.workDir + "/faceAnim.mp4").delete();
                    }
                    break;
                case 48:
                    LogUtils.logDebug("TAG", "onProgress: 0x30 " + msg.arg1);
                    // This also sets processState to 2, the value processAllClips treats as a
                    // failed upload after its poll.
                    processState = 2;
                    // arg1 0 means the template is ready. If Next is already waiting, processing
                    // starts now; otherwise goNext finds faceDone set and starts it.
                    if (msg.arg1 == 0) {
                        faceDone = true;
                        if (waitingForProcess) {
                            processInBackground();
                        }
                    } else if (msg.arg1 == 1) {
                        portraitDone = true;
                        if (waitingForProcess) {
                            confirmProcessing();
                        }
                    }
                    break;
                case 49:
                    // Keeps the id of the running remote task so that finish, onDestroy and the
                    // dialog's cancel can stop it.
                    processTaskId = msg.arg1;
                    break;
                case 97:
                    // Messages 97 and 98 end the upload poll in processAllClips, mapping to error
                    // type 0 and error type 1 respectively.
                    processState = 2;
                    break;
                case 98:
                    processState = 3;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Runs only when the number of picks reaches the number of slots; with 4 slots and 3 picks the
     * choose-fail toast shows instead. With network it logs two events, shows the progress dialog
     * at 0 and sets waitingForProcess, then takes one of three routes. If faceDone is set,
     * processing starts now. If portraitDone is set (an earlier failed fetch), the flag is cleared
     * and the template is fetched again. If neither is set, the dialog stays up until message 48
     * arrives and the handler acts on waitingForProcess.
     */
    private void goNext() {
        if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
            if (MediaUtils.isNetworkAvailable(this)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", AppConfig.templateId);
                // The source key is added only for link launches, and the dynamic-link flag wins
                // when both flags are set.
                if (AppConfig.isFromDynamicLink) {
                    map.put("source", "DynamicLink");
                } else if (AppConfig.isFromTenjinLink) {
                    map.put("source", "tenjinDeeplink");
                }
                MediaUtils.logEvent(map, true, AppConfig.templateId, "material_select_next_click_total");
                MediaUtils.logEvent(map, true, AppConfig.templateId, "material_select_next_click");

                // The start time is kept so that HOME or cancelling the dialog can log how long
                // the import ran.
                importStartTime = new Date().getTime();
                downloadDialog.show();
                downloadDialog.setProgressValue(0);
                waitingForProcess = true;
                if (faceDone) {
                    processInBackground();
                } else if (portraitDone) {
                    portraitDone = false;
                    fetchTemplate();
                }
            } else {
                String msg = getResources().getString(R.string.network_error);
                sendHandlerMessage(handler, 0, msg);
            }
        } else {
            String msg = getResources().getString(R.string.files_choose_fail);
            sendHandlerMessage(handler, 0, msg);
        }
    }

    /**
     * Empties one slot. It drops the slot from both AppConfig maps, deletes files made for it,
     * fixes currentIndex and the count text, and releases the grid mark when no other slot uses
     * the same photo. An index with no bean does nothing, so a repeated clear is harmless.
     */
    private void removeClip(int index, boolean isRefresh) {
        final SourceBean source = AppConfig.sourceBeans.get(index);
        if (source != null) {
            // The decrement happens only when a bean exists, which keeps selectedCount equal to
            // the picks made through onItemClick.
            selectedCount -= 1;
            // When isSame() is true the operable file is deleted together with the slot, just as
            // the no-face branch of onItemClick deletes it.
            if (source.isSame()) {
                FileUtils2.deleteRecursively(new File(source.getOperablePath()));// 删除源文件
            }

            // Removes the crop init file and API init file that processAllClips created for this
            // slot, so a later pick in the same slot starts from new files.
            SourceBean info = AppConfig.sourceBeansAlt.get(index);
            if (info != null) {
                FileUtils2.deleteByPath(info.getCropInitPath());
                FileUtils2.deleteByPath(info.getBaiduInitPath());
            }
            final String path = source.getInitialPath();
            // Both maps lose the same key, so their entries stay aligned by slot index.
            AppConfig.sourceBeans.remove(index);
            AppConfig.sourceBeansAlt.remove(index);
            // onClearClick passes false and the error dialogs pass true; only the true case asks
            // the strip to reset the item.
            if (isRefresh) {
                clipsAdapter.resetItem(index);
            }
            // Only moves backwards. With currentIndex 3, clearing slot 1 sets it to 1; clearing
            // slot 4 leaves it at 3.
            currentIndex = currentIndex > index ? index : currentIndex;
            updateClipCount();
            // Scans the remaining slots for the same initial path. If one photo fills slots 0 and
            // 2, clearing slot 2 keeps the grid mark because slot 0 still holds it.
            boolean isNowhere = true;

            for (Map.Entry<Integer, SourceBean> entry : AppConfig.sourceBeans.entrySet()) {
                if (entry.getValue().getInitialPath().equals(path)) {
                    isNowhere = false;
                    break;
                }
            }
            if (isNowhere) {
                gridAdapter.removeHolder(path);
            }
        }
    }

    /**
     * Handles a failed template report while Next is waiting. It closes the progress dialog and
     * offers a retry only if this screen is on top and not finishing. OK clears portraitDone and,
     * with network, reopens the progress dialog on the main thread and fetches again, so the next
     * report re-enters the same handler logic. Cancel, or no network, drops waitingForProcess so
     * later reports are ignored until Next is tapped again.
     */
    private void confirmProcessing() {
        if(downloadDialog!=null&&downloadDialog.isShowing()){
            downloadDialog.dismiss();
        }
        if(MediaUtils.isActivityOnTop("LFilesActivity",getApplicationContext())&&!isFinishing()) {
            CommonDialogs.showDownloadFailed(LFilesActivity.this, new MessageDialog.ButtonListener() {

                @Override
                public void onOk(MessageDialog dialog) {
                    dialog.dismiss();
                    portraitDone = false;
                    if (MediaUtils.isNetworkAvailable(LFilesActivity.this)) {
                        ThreadUtils.runOnMainThread(() -> showProgress());
                        fetchTemplate();//重新获取模板
                    } else {
                        waitingForProcess = false;
                        String msg = getResources().getString(R.string.network_error);
                        sendHandlerMessage(handler, 0, msg);
                    }

                }

                @Override
                public void onCancel(MessageDialog dialog) {
                    dialog.dismiss();
                    waitingForProcess = false;
                    portraitDone = false;
                }

                @Override
                public void onClose(MessageDialog dialog) { }

                private void showProgress() {
                    downloadDialog.show();
                    downloadDialog.setProgressValue(0);
                }
            });
        }
    }

    /**
     * processAllClips blocks in sleep loops and does bitmap and file work, so it has to run off
     * the main thread.
     */
    private void processInBackground() {
        ThreadUtils.runOnWorker(() -> processAllClips());
    }

    /**
     * Walks the slots in order. For each slot it writes the image that slot's animation uses to
     * workDir/lottiePath, then stores the bean in sourceBeansAlt with made set and tempUsePath
     * pointing at that file. Slots already made are skipped, so a retry resumes at the slot that
     * failed: with three slots and slot 1 failing, the second run skips slot 0. Every failure
     * calls reportError and returns at once, leaving later slots untouched. Only a full pass, plus
     * a successful optional upload, completes the dialog.
     */
    private void processAllClips() {
        for (int i = 0; i < AppConfig.videoList.size(); i++) {//遍历所有文件，合成图片
            VideoBean bean = AppConfig.videoList.get(i);// 获取出动画对象
            final String lottiePath = bean.getLottiePath();
            SourceBean source = AppConfig.sourceBeans.get(i);
            // An unfilled slot stops processing; goNext's size check normally prevents this case.
            if (source == null) {
                downloadDialog.dismiss();
                return;
            }
            final String whole = source.getOperablePath();//原图路径
            SourceBean info = null;
            // An existing bean that is not yet made keeps its crop data and earlier init paths. A
            // missing or null entry starts from a new bean on the operable path.
            if (AppConfig.sourceBeansAlt.containsKey(i)) {
                info = AppConfig.sourceBeansAlt.get(i);
                if (info == null) {
                    info = new SourceBean(whole, 0);
                } else {
                    if (info.isMade()) {// 已处理过的直接跳过
                        continue;
                    }
                }
            } else {
                info = new SourceBean(whole, 0);
            }

            // The branch is chosen by the slot's photo type. In each branch a non-null
            // getTransNum() switches the input from the original file to the cropped one.
            switch (bean.getPhotoType()) {
                case lottie_face://人脸抠图
                    final String whole2 = info.getTransNum() != null ? info.getCropCropPath() : whole;//有变换处理数据的，传裁剪后的，没有变换的，用原图
                    // A null frame counts as no face (error type 1), and the slot stays unmade.
                    Bitmap bitmap = MediaUtils.decodeLottieFrame(getBaseContext(), whole2, null, bean);
                    if (bitmap == null) {
                        reportError(1, i);
                        return;
                    } else {
                        FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, lottiePath);
                        bitmap.recycle();
                    }
                    break;
                case lottie_face_hair://人脸抠图
                    final String whole3 = info.getTransNum() != null ? info.getCropCropPath() : whole;//有变换处理数据的，传裁剪后的，没有变换的，用原图
                    Bitmap bitmap2 = MediaUtils.applyFaceMask(null, whole3, bean);
                    if (bitmap2 == null) {
                        reportError(1, i);
                        return;
                    } else {
                        FileUtils2.saveBitmapToDir(bitmap2, AppConfig.workDir, lottiePath);
                        // The extension of lottiePath is kept. For slot 2 with "img_0.png" the
                        // copy is "por_init_2.png", and that path is stored as the crop init path.
                        String cropInitPath = "por_init_" + i + lottiePath.substring(lottiePath.lastIndexOf("."));
                        FileUtils2.saveBitmapToDir(bitmap2, AppConfig.workDir, cropInitPath);
                        info.setCropInitPath(AppConfig.workDir + "/" + cropInitPath);
                        bitmap2.recycle();
                    }
                    break;
                case lottie_portrait://人像抠图
                    final String whole4 = info.getTransNum() != null ? info.getCropCropPath() : whole;//有变换处理数据的，传裁剪后的，没有变换的，用原图
                    // Same naming as the face-hair branch, but as a full path:
                    // workDir/por_init_<slot><extension>.
                    String cropInitPath = AppConfig.workDir + "/por_init_" + i + lottiePath.substring(lottiePath.lastIndexOf("."));
                    // 百度的api返回结果有些延时，需在回调函数中获取处理结果。所以定义以下变量，控制程序继续执行
                    final AtomicInteger isDone = new AtomicInteger(0);// 0 表示网络请求还未完成，等待。1表示已完成，程序继续。2表示发生错误，整体程序终止
                    final int clipIndex = i;
                    // Decodes a sampled bitmap and rotates it upright by its EXIF angle. Without
                    // crop data it is also cut to the slot's width and height, because cropped
                    // images already have their size.
                    Bitmap bitmapInit = MediaUtils.decodeSampledBitmap(whole4);
                    int degree = BitmapUtils.readExifRotation(whole4);
                    Bitmap bitmapRotated = BitmapUtils.rotateAndLimitSize(bitmapInit, degree, true);
                    Bitmap smaller;
                    if (info.getTransNum() != null) {
                        smaller = bitmapRotated;
                    } else {
                        smaller = ThumbnailUtils.extractThumbnail(bitmapRotated, bean.getLottieWidth(), bean.getLottieHeight());
                    }
                    FileUtils2.saveBitmap(smaller, cropInitPath);
                    info.setCropInitPath(cropInitPath);
                    smaller.recycle();
                    // Input and output are the same file, so the segmented result replaces the
                    // resized photo. On success it is also copied to lottiePath, and timeout or
                    // error report types 0 and 2 from the callback thread.
                    BaiduImageApi.bodySegmentation(cropInitPath, cropInitPath, new BaiduImageApi.ImageCallback() {

                        @Override
                        public void onSuccess(String path2) {
                            FileUtils2.copyFile(path2, AppConfig.workDir + "/" + lottiePath);
                            isDone.set(1);
                        }

                        @Override
                        public void onTimeout(String path) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("error", path);
                            map.put("log", "LFilesActivity");
                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                            reportError(0, clipIndex);
                            isDone.set(2);
                        }

                        @Override
                        public void onError(String path) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("error", path);
                            map.put("log", "LFilesActivity");
                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                            reportError(2, clipIndex);
                            isDone.set(2);
                        }
                    });
                    // The worker polls every 50 ms until a callback sets 1 or 2. An interrupt is
                    // only printed and the wait continues. On 2 the callback has already reported,
                    // so the loop only returns.
                    while (isDone.get() == 0) //未完成，等待
                        try {
                            Thread.sleep(50);
                        } catch (
                                InterruptedException e) {
                            e.printStackTrace();
                        }
                    if (isDone.get() == 2) {
                        return;
                    }
                    break;
                case lottie_baidu:// 处理百度网络api
                    // Same three-state flag as the portrait branch: 0 waiting, 1 done, 2 failed
                    // and already reported.
                    final AtomicInteger done = new AtomicInteger(0);
                    final VideoBean video = bean;
                    final int index = i;
                    BaiduImageApi.ImageCallback callback = new BaiduImageApi.ImageCallback() {

                        @Override
                        public void onSuccess(String path) {
                            // The output name is the option when it names a .jpg or .png file. For
                            // example, option "face.png" writes face.png, while option "cartoon"
                            // falls back to lottiePath.
                            String option = lottiePath;
                            if (video.getOption() != null && (video.getOption().contains(".jpg") || video.getOption().contains(".png"))) {//如果是图片哪就用图片名
                                option = video.getOption();
                            }
                            Bitmap bitmap;
                            String aitype = video.getAitype();
                            // Results for types "12" and "13" (face merge) are only turned
                            // upright. Every other type is resized to the slot, using crop data
                            // when the bean has it.
                            if (!aitype.equals("12") && !aitype.equals("13")) {
                                SourceBean temp = AppConfig.sourceBeansAlt.get(index);
                                if (temp != null && temp.getTransNum() != null) {
                                    bitmap = MediaUtils.renderSourceBitmap(path, temp);
                                    bitmap = BitmapUtils.scaleToFit(bitmap, video.getLottieWidth(), video.getLottieHeight());
                                } else {
                                    Bitmap bitmap1 = MediaUtils.decodeBitmapFile(path);
                                    int t_degree = BitmapUtils.readExifRotation(path);
                                    Bitmap bitmap2 = BitmapUtils.rotateAndLimitSize(bitmap1, t_degree, true);
                                    bitmap = ThumbnailUtils.extractThumbnail(bitmap2, video.getLottieWidth(), video.getLottieHeight());
                                }
                            } else {
                                bitmap = BitmapUtils.rotateAndLimitSize(MediaUtils.decodeBitmapFile(path), BitmapUtils.readExifRotation(path), true);
                            }

                            // Error type depends on the request: "3" reports no portrait (2), face
                            // edit and merge types report no face (1), and all others report a
                            // network error (0). The same table appears in onError.
                            if (bitmap == null) {
                                switch (video.getAitype()) {
                                    case "3":
                                        reportError(2, index);
                                        break;
                                    case "11":
                                    case "12":
                                    case "13":
                                    case "23":
                                    case "24":
                                    case "25":
                                    case "26":
                                        reportError(1, index);
                                        break;
                                    default:
                                        reportError(0, index);
                                        break;
                                }
                                done.set(2);
                            } else {
                                FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, option);
                                bitmap.recycle();
                                done.set(1);
                            }
                        }

                        @Override
                        public void onTimeout(String path) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("error", path);
                            map.put("log", "LFilesActivity");
                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                            reportError(0, index);
                            // Clearing the stored init path makes the next run send a new request
                            // instead of reusing a file that never received a result.
                            SourceBean temp = AppConfig.sourceBeansAlt.get(index);
                            if (temp != null) {
                                temp.setBaiduInitPath(null);
                            }
                            done.set(2);
                        }

                        @Override
                        public void onError(String path) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("error", path);
                            map.put("log", "LFilesActivity");
                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                            switch (video.getAitype()) {
                                case "3":
                                    reportError(2, index);
                                    break;
                                case "11":
                                case "12":
                                case "13":
                                case "23":
                                case "24":
                                case "25":
                                case "26":
                                    reportError(1, index);
                                    break;
                                default:
                                    reportError(0, index);
                                    break;
                            }
                            SourceBean temp = AppConfig.sourceBeansAlt.get(index);
                            if (temp != null) {
                                temp.setBaiduInitPath(null);
                            }
                            done.set(2);
                        }
                    };
                    // 处理流程
                    String initPath2 = AppConfig.workDir + "/baidu_init_" + i + lottiePath.substring(lottiePath.lastIndexOf("."));// 百度网络请求的初始操作文件
                    Bitmap _bitmapInit = MediaUtils.decodeBitmapFile(whole);// 获取用户选中的图像
                    int rotation = BitmapUtils.readExifRotation(whole);// 获取用户选中的图像的方向
                    Bitmap _bitmapRotated = BitmapUtils.rotateAndLimitSize(_bitmapInit, rotation, true);// 获取正向图像
                    Bitmap _bitmapReally;
                    // With crop data the photo is rendered through it and scaled to fit the slot;
                    // otherwise it is cut to the slot size here.
                    if (info.getTransNum() != null) {// 存在变换处理数据
                        _bitmapReally = MediaUtils.renderSourceBitmap(whole, info);
                        _bitmapReally = BitmapUtils.scaleToFit(_bitmapReally, bean.getLottieWidth(), bean.getLottieHeight());
                    } else {// 不存在变换处理数据，尺寸需先这里处理一次
                        _bitmapReally = ThumbnailUtils.extractThumbnail(_bitmapRotated, bean.getLottieWidth(), bean.getLottieHeight());
                    }

                    String aitype = bean.getAitype();
                    // Types "12" and "13" form a pair. Each saves its own face to initPath2 and
                    // lottiePath and records the path in a static AppConfig field.
                    if (aitype.equals("12")) {// 脸部合成，保存第一张脸
                        FileUtils2.saveBitmap(_bitmapReally, initPath2);
                        FileUtils2.saveBitmapToDir(_bitmapReally, AppConfig.workDir, lottiePath);
                        // faceMergeTemplate and faceMergeTarget are reused here as holders for
                        // the two face paths. setupViews rebases them when they carry the
                        // Config.draftPath token.
                        AppConfig.faceMergeTemplate = initPath2;
                        // A merge request is sent only once both faces are known. With slot 0 as
                        // "12" and slot 1 as "13" and both fields null at the start, slot 0
                        // finishes at once, and slot 1 requests the merge into its own initPath2.
                        // The fields are static, so a value kept from an earlier run also counts
                        // as present.
                        if (AppConfig.faceMergeTarget == null) {
                            done.set(1);
                        } else {// 两张图都有了，进行脸部合成请求
                            BaiduImageApi.mergeFaces(AppConfig.faceMergeTemplate, AppConfig.faceMergeTarget, initPath2, callback);
                        }
                    } else if (aitype.equals("13")) {// 脸部合成，保存第二张脸
                        FileUtils2.saveBitmap(_bitmapReally, initPath2);
                        FileUtils2.saveBitmapToDir(_bitmapReally, AppConfig.workDir, lottiePath);
                        AppConfig.faceMergeTarget = initPath2;
                        if (AppConfig.faceMergeTemplate == null) {
                            done.set(1);
                        } else {// 两张图都有了，进行脸部合成请求
                            BaiduImageApi.mergeFaces(AppConfig.faceMergeTemplate, AppConfig.faceMergeTarget, initPath2, callback);
                        }
                    } else {
                        // The resized photo is written as the slot's file before any request, and
                        // the callback later overwrites it or writes to the option name.
                        FileUtils2.saveBitmapToDir(_bitmapReally, AppConfig.workDir, lottiePath);
                        if (info.getBaiduInitPath() == null) {// 首次处理，请求百度接口
                            // The full-size upright image is sent rather than the resized one; the
                            // callback resizes the result.
                            FileUtils2.saveBitmap(_bitmapRotated, initPath2);
                            info.setBaiduInitPath(initPath2);
                            // Each type string maps to one image API call, with initPath2 as both
                            // input and output. Types "2" and "11" take their style or action from
                            // getOption() through valueOf, which throws IllegalArgumentException
                            // for a name outside that enum.
                            switch (aitype) {
                                case "1":
                                    BaiduImageApi.colorize(initPath2, initPath2, callback);
                                    break;
                                case "2":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.valueOf(bean.getOption()), callback);
                                    break;
                                case "3":
                                    BaiduImageApi.selfieAnime(initPath2, initPath2, callback);
                                    break;
                                case "4":
                                    BaiduImageApi.skySegmentation(initPath2, initPath2, callback);
                                    break;
                                case "5":
                                    BaiduImageApi.dehaze(initPath2, initPath2, callback);
                                    break;
                                case "6":
                                    BaiduImageApi.contrastEnhance(initPath2, initPath2, callback);
                                    break;
                                case "7":
                                    BaiduImageApi.qualityEnhance(initPath2, initPath2, callback);
                                    break;
                                case "8":
                                    BaiduImageApi.stretchRestore(initPath2, initPath2, callback);
                                    break;
                                case "9":
                                    BaiduImageApi.definitionEnhance(initPath2, initPath2, callback);
                                    break;
                                case "10":
                                    BaiduImageApi.colorEnhance(initPath2, initPath2, callback);
                                    break;
                                case "11":
                                    BaiduImageApi.editFaceAttr(initPath2, initPath2, BaiduImageApi.FaceEditAction.valueOf(bean.getOption()), callback);
                                    break;
                                case "14":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.cartoon, callback);
                                    break;
                                case "15":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.pencil, callback);
                                    break;
                                case "16":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.color_pencil, callback);
                                    break;
                                case "17":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.warm, callback);
                                    break;
                                case "18":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.wave, callback);
                                    break;
                                case "19":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.lavender, callback);
                                    break;
                                case "20":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.mononoke, callback);
                                    break;
                                case "21":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.scream, callback);
                                    break;
                                case "22":
                                    BaiduImageApi.styleTransfer(initPath2, initPath2, BaiduImageApi.StyleType.gothic, callback);
                                    break;
                                case "23":// 变年轻
                                    BaiduImageApi.editFaceAttr(initPath2, initPath2, BaiduImageApi.FaceEditAction.TO_KID, callback);
                                    break;
                                case "24":// 变老
                                    BaiduImageApi.editFaceAttr(initPath2, initPath2, BaiduImageApi.FaceEditAction.TO_OLD, callback);
                                    break;
                                case "25":// 变女
                                    BaiduImageApi.editFaceAttr(initPath2, initPath2, BaiduImageApi.FaceEditAction.TO_FEMALE, callback);
                                    break;
                                case "26":// 变男
                                    BaiduImageApi.editFaceAttr(initPath2, initPath2, BaiduImageApi.FaceEditAction.TO_MALE, callback);
                                    break;
                                // An unknown type clears the stored init path, reports a network
                                // error and sets 2, so the wait below ends at once.
                                default:
                                    info.setBaiduInitPath(null);
                                    reportError(0, i);
                                    done.set(2);
                                    break;
                            }
                        } else {// 已有百度处理结果，直接使用
                            // Requests overwrite initPath2, so a stored init path means that file
                            // holds the earlier result. It is resized and saved under the same
                            // option-or-lottiePath rule the callback uses, with no new request.
                            String option = bean.getOption() != null
                                    && (bean.getOption().contains(".jpg") || bean.getOption().contains(".png"))
                                    ? bean.getOption() : lottiePath;
                            Bitmap reused;
                            if (info.getTransNum() != null) {
                                reused = BitmapUtils.scaleToFit(MediaUtils.renderSourceBitmap(initPath2, info), bean.getLottieWidth(), bean.getLottieHeight());
                            } else {
                                reused = ThumbnailUtils.extractThumbnail(BitmapUtils.rotateAndLimitSize(MediaUtils.decodeBitmapFile(initPath2),
                                        BitmapUtils.readExifRotation(initPath2), true), bean.getLottieWidth(), bean.getLottieHeight());
                            }
                            if (reused == null) {
                                reportError(0, i);
                                done.set(2);
                            } else {
                                FileUtils2.saveBitmapToDir(reused, AppConfig.workDir, option);
                                reused.recycle();
                                done.set(1);
                            }
                        }
                    }
                    // Both bitmaps are recycled right after the request is sent. The callbacks
                    // read files from disk and never use these objects.
                    _bitmapRotated.recycle();
                    _bitmapReally.recycle();
                    while (done.get() == 0) {
                        try {
                            Thread.sleep(50);
                        } catch (
                                InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (done.get() == 2) {
                        return;
                    }
                    break;
                // Records which slot needs the later upload, then falls through to the default
                // branch to prepare the image like any plain slot.
                case lottie_dynamic_face:
                    AppConfig.repicData.setNum(i);
                default:
                    // With crop data the cropped file is copied unchanged. Otherwise the photo is
                    // decoded sampled, turned upright and cut to the slot size.
                    if (info.getTransNum() != null) {// 已有处理过的图像
                        FileUtils2.copyFile(info.getCropCropPath(), AppConfig.workDir + "/" + lottiePath);
                    } else {// 图像无特殊处理过
                        Bitmap tBitmapInit = MediaUtils.decodeSampledBitmap(whole);
                        int tDegree = BitmapUtils.readExifRotation(whole);
                        Bitmap tBitmapRotated = BitmapUtils.rotateAndLimitSize(tBitmapInit, tDegree, true);
                        Bitmap tBitmapReally = ThumbnailUtils.extractThumbnail(tBitmapRotated, bean.getLottieWidth(), bean.getLottieHeight());
                        // A null thumbnail reports a crop failure (type 3), which only shows a
                        // toast and keeps the slot.
                        if (tBitmapReally == null) {
                            reportError(3, i);
                            return;
                        } else {
                            FileUtils2.saveBitmapToDir(tBitmapReally, AppConfig.workDir, lottiePath);
                            tBitmapReally.recycle();
                        }
                    }
                    break;
            }
            // Marking the bean made is what lets a retry skip this slot.
            info.setMade(true);
            info.setTempUsePath(AppConfig.workDir + "/" + lottiePath);
            AppConfig.sourceBeansAlt.put(i, info);
            LogUtils.logDebug("TAG", "onProgress: " + i);
        }
        // Only when a dynamic-face slot was recorded is its prepared file uploaded. processState
        // is set to 0 first so the poll waits for a handler message, or for the dialog's cancel,
        // to change it.
        if (AppConfig.repicData.getVideoBean() != null) {
            processState = 0;
            final String lPath = AppConfig.repicData.getVideoBean().getLottiePath();
            ApiClient.uploadAnimAndPoll(AppConfig.repicData.getType(), AppConfig.workDir + "/" + lPath, handler);
            while (processState == 0) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A value of 2 reports a network error and 3 reports no face, both against the
            // recorded slot; any other value goes on to completion.
            if (processState == 2) {// 错误
                reportError(0, AppConfig.repicData.getNum());
                return;
            } else if (processState == 3) {// 没有脸
                reportError(1, AppConfig.repicData.getNum());
                return;
            }
        }
        // Completing the dialog triggers its listener's onComplete, which opens the next screen
        // 100 ms later on the main thread.
        downloadDialog.completeWithPath(null);
    }

    /**
     * Shrinks the Next label to 80% on press and restores it on release or cancel. Only ACTION_UP
     * calls goNext, and returning true consumes the touch so no separate click fires.
     */
    private boolean onNextTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                filesNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                filesNext.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                filesNext.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                goNext();
                break;
        }
        return true;
    }

    /**
     * Gives the same press feedback to both the guide button and Next. On release it logs, hides
     * the guide overlay and runs the same slot-count, network and start logic as goNext.
     */
    private boolean onGuideTouch(HashMap map,View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                guideSelectBtn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                filesNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                guideSelectBtn.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                filesNext.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                guideSelectBtn.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                filesNext.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                MediaUtils.logEvent(null, false, "", "guideClick_Preview");
                guideSelectView.setVisibility(View.GONE);
                if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
                    if (MediaUtils.isNetworkAvailable(this)) {
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("id", AppConfig.templateId);
                        if (AppConfig.isFromDynamicLink) {
                            eventMap.put("source", "DynamicLink");
                        } else if (AppConfig.isFromTenjinLink) {
                            eventMap.put("source", "tenjinDeeplink");
                        }
                        MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "material_select_next_click_total");
                        MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "material_select_next_click");

                        importStartTime = new Date().getTime();
                        downloadDialog.show();
                        downloadDialog.setProgressValue(0);
                        waitingForProcess = true;
                        if (faceDone) {
                            processInBackground();
                        } else if (portraitDone) {
                            portraitDone = false;
                            fetchTemplate();
                        }
                    } else {
                        String msg = getResources().getString(R.string.network_error);
                        sendHandlerMessage(handler, 0, msg);
                    }
                } else {
                    String msg = getResources().getString(R.string.files_choose_fail);
                    sendHandlerMessage(handler, 0, msg);
                }
                break;
        }
        return true;
    }

    // errType: 0 网络错误，1 无人脸，2 无人像，3 裁剪失败
    private void handleProcessError(final int errType, final int clipIndex) {
        // Runs on the main thread, posted by reportError. It closes the progress dialog and then
        // acts on errType. Type 0 offers retry, which calls goNext again and resumes at the
        // failing slot, or removal of that slot. Type 3 only shows the crop-fail toast. Types 1
        // and 2 show a message titled no-face or no-portrait, whose OK clears the slot so another
        // photo can be picked. Any exception while building these dialogs is printed and
        // swallowed.
        try {
            downloadDialog.dismiss();
            if (errType == 0) {
                CommonDialogs.showNetworkError(LFilesActivity.this, true, new MessageDialog.ButtonListener() {

                    @Override
                    public void onOk(MessageDialog dialog) {
                        goNext();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(MessageDialog dialog) {
                        // The slot is removed with isRefresh true so that the strip resets that
                        // item.
                        ThreadUtils.runOnMainThread(() -> removeAt(clipIndex));
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {
                        dialog.dismiss();
                    }

                    private void removeAt(int clipIndex) {
                        removeClip(clipIndex, true);
                    }
                });
            } else if (errType == 3) {
                String msg = getResources().getString(R.string.crop_fail);
                sendHandlerMessage(handler, 0, msg);
            } else {
                String nameAlbum = getResources().getString(R.string.noFace_title);
                String title = errType == 2 ? getResources().getString(R.string.noPortrait_title) :
                        nameAlbum;
                CommonDialogs.showMessage(LFilesActivity.this, true, title, new MessageDialog.ButtonListener() {

                    @Override
                    public void onOk(MessageDialog dialog) {
                        ThreadUtils.runOnMainThread(() -> removeAt(clipIndex));
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(MessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {
                        dialog.dismiss();
                    }

                    private void removeAt(int clipIndex) {
                        removeClip(clipIndex, true);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the template by id and parses the reply with Gson into TemplateParam; only code 0
     * is acted on. With data and an epUrl, the file is downloaded under a name from
     * MediaUtils.xorEncode(id, shortCode), and this handler is passed along. A missing template or
     * epUrl, or a request error, posts message 48 with arg1 1. A nonzero code and onSpecialCode
     * post nothing.
     */
    private void fetchTemplate() {
        ApiClient.getTemplate(String.valueOf(AppConfig.templateId), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                TemplateParam param = gson.fromJson(response, TemplateParam.class);
                if (param.getCode() == 0) {
                    TemplateBean template = param.getData();
                    if (template != null) {
                        String fileName = MediaUtils.xorEncode(template.getId(), template.getShortCode());
                        final String epUrl = template.getEpUrl();
                        if (epUrl != null) {
                            MediaUtils.downloadTemplate(LFilesActivity.this, epUrl,
                                    fileName, handler, false, null);
                        } else {
                            Message msg = new Message();
                            msg.what = 48;
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 48;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onSpecialCode(String code) {
            }

            @Override
            public void onError(Exception e) {
                Message msg = new Message();
                msg.what = 48;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Inserts a captured item at the front of the "all" list and of its folder list, creating that
     * list on first use, and indexes it by full path. The folder is the second-to-last path
     * segment: "/sdcard/DCIM/Camera/V1.jpg" files under "Camera". The path needs at least one
     * parent folder.
     */
    private void addMediaToCache(MediaBean mediaBean, String path) {
        String parentName = path.split("/")[path.split("/").length - 2];
        ArrayList<MediaBean> list = AppConfig.mediaByAlbum.get(getResources().getString(R.string.allStr));
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(0, mediaBean);
        AppConfig.mediaByAlbum.put(getResources().getString(R.string.allStr), list);
        ArrayList<MediaBean> oneList;
        if (AppConfig.mediaByAlbum.containsKey(parentName)) {// 已存在文件夹
            oneList = AppConfig.mediaByAlbum.get(parentName);
            if (oneList == null) {
                oneList = new ArrayList<>();
            }
            oneList.add(0, mediaBean);
        } else {// 不存在，首次新建文件夹
            oneList = new ArrayList<>();
            oneList.add(mediaBean);
        }
        AppConfig.mediaByAlbum.put(parentName, oneList);
        AppConfig.mediaByPath.put(path, mediaBean);
    }

    /**
     * Callable from any thread. The dialog is posted to the main thread only while this screen is
     * on top; otherwise the error shows nothing.
     */
    private void reportError(final int errType, final int clipIndex) {
        if(MediaUtils.isActivityOnTop("LFilesActivity",getApplicationContext())) {
            ThreadUtils.runOnMainThread(() -> handleProcessError(errType, clipIndex));
        }
    }


    @Override
    public void onClearClick(int clipIndex) {
        removeClip(clipIndex, false);
    }

    @Override
    public void onItemClick(int position) {
        if (AppConfig.sourceBeans.containsKey(position)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("id", AppConfig.templateId);
            MediaUtils.logEvent(map, true, AppConfig.templateId, "material_select_firstCut_show");
            final SourceBean source = AppConfig.sourceBeans.get(position);
            if (source != null) {
                Intent intent = new Intent(LFilesActivity.this, LCropImgActivity.class);
                intent.putExtra("cropNum", position);
                intent.putExtra("imgPath", source.getOperablePath());
                intent.putExtra("source", 0);
                startActivityForResult(intent, 17);
            }
        } else {
            String msg = getResources().getString(R.string.files_choose_not);
            sendHandlerMessage(handler, 0, msg);
        }
    }


    private long importStartTime = 0L;
    private long importEndTime = 0L;

    @Override
    public void finish() {
        super.finish();
        if (CommonDialogs.currentDialog != null) {
            try {
                CommonDialogs.currentDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            CommonDialogs.currentDialog = null;
        }
        ActivityTaskCanceller.cancel(processTaskId);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
        currentFolder = folderNames.get(position);
        List<MediaBean> result = AppConfig.mediaByAlbum.get(currentFolder);
        gridMedia.clear();
        if (result != null) {
            for (MediaBean resultMedia : result) {
                if (resultMedia != null) {
                    // mediaType is the type given to camera photos in onActivityResult. Videos,
                    // which 3801 builds, are left out.
                    if (resultMedia.getType() == mediaType) {
                        gridMedia.add(resultMedia);
                    }
                }
            }
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.updateData(gridMedia);
            }
        });
    }

    @Override
    public void onItemClick(MediaGridAdapter2.GridViewHolder holder, int position) {
        if (clickEnabled) {
            if (AppConfig.sourceBeans.size() < maxClips) {
                clickEnabled = false;
                final MediaBean mediaBean = gridMedia.get(position);// 获取文件
                String currentPath = mediaBean.getPath();
                int index = currentIndex;
                if (AppConfig.videoList.size() <= index) return;
                VideoBean videoBean = AppConfig.videoList.get(index);
                final SourceBean sourceBean = new SourceBean(currentPath, null, mediaBean.getContentUri(), mediaBean.getType());
                // The operable path comes from resolving the content URI, so later steps work on a
                // file path even for items known only by URI.
                String sourcePath = MediaUtils.resolveFileFromUri(mediaBean.getContentUri(), mediaBean.getPath(), getApplicationContext()).getPath();
                sourceBean.setOperablePath(sourcePath);

                boolean isValid = true;
                boolean hasFace = true;
                // Portrait slots and face-merge type "3" set isValid false, so a failed check is
                // titled no-portrait; other face slots use the no-face title. Slots without a face
                // need skip detection and count as having one.
                switch (videoBean.getPhotoType()) {
                    case lottie_portrait:
                        isValid = false;
                        hasFace = MediaUtils.hasFaceInFile(getBaseContext(), sourceBean.getOperablePath());
                        break;
                    case lottie_face:
                    case lottie_face_hair:
                        hasFace = MediaUtils.hasFaceInFile(getBaseContext(), sourceBean.getOperablePath());
                        break;
                    case lottie_dynamic_face:
                        hasFace = MediaUtils.hasFaceInFile(getBaseContext(), sourceBean.getOperablePath());
                        break;
                    case lottie_baidu:
                        switch (videoBean.getAitype()) {
                            case "3":
                                isValid = false;
                                hasFace = MediaUtils.hasFaceInFile(getBaseContext(), sourceBean.getOperablePath());
                                break;
                            case "11":
                            case "12":
                            case "13":
                            case "23":// 变年轻
                            case "24":// 变老
                            case "25":// 变女
                            case "26":// 变男
                                hasFace = MediaUtils.hasFaceInFile(getBaseContext(), sourceBean.getOperablePath());
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                if (!hasFace) {
                    String nameAlbum = getResources().getString(R.string.noFace_title);
                    String title = isValid ? nameAlbum : getResources().getString(R.string.noPortrait_title);
                    CommonDialogs.showMessage(activityInstance, true, title, new MessageDialog.ButtonListener() {

                        @Override
                        public void onOk(MessageDialog dialog) {
                            // A rejected photo leaves no slot, so a copy made for it is removed
                            // here.
                            if (sourceBean.isSame()) {// 无脸复制到文件夹，需要删除
                                FileUtils2.deleteRecursively(new File(sourceBean.getOperablePath()));// 删除源文件
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClose(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                    });
                    clickEnabled = true;
                } else {
                    // Stores the bean, marks the grid cell and shows the thumbnail before moving
                    // the cursor.
                    AppConfig.sourceBeans.put(index, sourceBean);
                    gridAdapter.addHolder(currentPath, holder);
                    clipsAdapter.showThumbnail(index, mediaBean.getContentUri());
                    // Skips filled slots. With three slots, slot 2 filled and a pick at slot 1,
                    // the index reaches 3, equal to the slot count; the strip scrolls to slot 2
                    // and currentIndex is clamped to 2.
                    index += 1;
                    while (AppConfig.sourceBeans.containsKey(index)) {
                        index += 1;
                    }
                    if (index == AppConfig.videoList.size()) {
                        filesRecyclerView.scrollToPosition(index - 1);
                        index -= 1;
                    } else {
                        filesRecyclerView.scrollToPosition(index);
                    }
                    selectedCount += 1;
                    currentIndex = index;
                    updateClipCount();
                    clickEnabled = true;
                }
            } else {
                String msg = getResources().getString(R.string.files_click_finish);
                sendHandlerMessage(handler, 0, msg);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateClipCount() {
        if (filesNext != null) {
            if (AppConfig.sourceBeans.size() >= maxClips) {
                filesClips.setText(getResources().getString(R.string.files_clips_all));
                filesNext.setBackgroundResource(R.drawable.red_bg_8);
                if (AppPreferences.getInstance().isGuideImport()){
                    MediaUtils.logEvent( null,false, "", "guideShow_Preview");
                    guideSelectLottie.setAnimation("guide_click.json");
                    // Plays three repeats, and the end listener hides only the animation; the
                    // overlay itself stays until tapped or its button is released.
                    guideSelectLottie.setRepeatCount(3);
                    guideSelectLottie.playAnimation();
                    guideSelectLottie.addAnimatorListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            guideSelectLottie.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                    });
                    guideSelectView.setVisibility(View.VISIBLE);
                    AppPreferences.getInstance().setGuideImport(false);
                }
            } else {
                // The remaining count is maxClips minus selectedCount; with 5 slots and 2 picks
                // the text shows 3.
                filesClips.setText(Html.fromHtml(String.format(getResources().getString(R.string.files_clips), maxClips - selectedCount + "")));
                filesNext.setBackgroundResource(R.drawable.gray_bg_8);

            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3801 || requestCode == 3802) {
            if (capturePath == null) {
                return;
            }
            if (!new File(capturePath).exists()) {
                return;
            }
            // File moves and cache updates run on a worker; only the swap of gridMedia and the
            // adapter refresh go to the main thread.
            ThreadUtils.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    scanCapturedFile(requestCode);
                    MediaBean mediaBean = null;
                    switch (requestCode) {
                        case 3801:
                            long duration = MediaUtils.getVideoDuration(capturePath);
                            mediaBean = new MediaBean(0L, captureName, capturePath, Uri.fromFile(new File(capturePath)), 1L, duration, MediaBean.videoType);
                            addMediaToCache(mediaBean, capturePath);
                            break;
                        case 3802:
                            mediaBean = new MediaBean(captureName, capturePath, Uri.fromFile(new File(capturePath)), 1L, MediaBean.imageType);
                            addMediaToCache(mediaBean, capturePath);
                            break;
                    }
                    // Refilters the current folder so a new photo appears in the grid when it
                    // belongs to the folder being shown.
                    List<MediaBean> result = AppConfig.mediaByAlbum.get(currentFolder);
                    final List<MediaBean> filtered = new ArrayList<>();

                    if (result != null) {
                        for (MediaBean resultMedia : result) {
                            if (resultMedia != null) {
                                if (resultMedia.getType() == mediaType) {
                                    filtered.add(resultMedia);
                                }
                            }
                        }
                    }

                    if (gridMedia != null) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                gridMedia.clear();
                                gridMedia.addAll(filtered);
                                if (gridAdapter != null) gridAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            return;
        } else if (requestCode == 17) {
            // The crop screen has returned, so the strip is refreshed through the handler.
            handler.sendEmptyMessage(17);
        } else if (requestCode == 16) {
            handler.sendEmptyMessage(16);
        }
    }

    /**
     * Back asks before leaving only when any slot is filled; in that dialog, leaving happens from
     * the cancel callback, and OK just closes it. The camera opens only while a slot is free and,
     * on Android M and later, once both permissions are granted.
     */
    @Override
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.files_back:
                if (AppConfig.sourceBeans.size() > 0) {
                    CommonDialogs.showGiveUpConfirm(LFilesActivity.this, new MessageDialog.ButtonListener() {

                        @Override
                        public void onOk(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MessageDialog dialog) {
                            dialog.dismiss();
                            finish();
                        }

                        @Override
                        public void onClose(MessageDialog dialog) {
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.files_camera:
            case R.id.files_camera_img:
                if (AppConfig.sourceBeans.size() < maxClips) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[0]);
                        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[1]);
                        boolean hasPermission = result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
                        if (hasPermission) {
                            launchCamera();
                        } else {
                            requestCameraPermission();
                        }
                    } else {
                        launchCamera();
                    }
                } else {
                    String msg = getResources().getString(R.string.merge_camera_not);
                    sendHandlerMessage(handler, 0, msg);
                }
                break;
        }

    }

    /**
     * Repeats finish's cleanup of the shared dialog, the remote task and queued messages, and sets
     * RESULT_OK.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CommonDialogs.currentDialog != null) {
            CommonDialogs.currentDialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
        ActivityTaskCanceller.cancel(processTaskId);
        setResult(RESULT_OK);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (AppConfig.sourceBeans.size() > 0) {
                CommonDialogs.showGiveUpConfirm(LFilesActivity.this, new MessageDialog.ButtonListener() {

                    @Override
                    public void onOk(MessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(MessageDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {
                    }
                });
            } else {
                finish();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            // Logs the time since Next was tapped only once per start, because the start time is
            // reset to 0 after logging.
            if (importStartTime > 0) {
                importEndTime = new Date().getTime();
                HashMap<String, String> map = new HashMap<>();
                map.put("id", AppConfig.templateId);
                map.put("time", importEndTime - importStartTime + "");
                MediaUtils.logEvent(map, true, AppConfig.templateId, "import_back");
                importStartTime = 0L;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, cameraPermissions, 321);
    }

    /**
     * Handles request code 321 on Android M and later. The first denied permission shows a toast
     * and a dialog whose OK and cancel both open this app's settings page, and then stops the
     * scan; the camera opens only when every permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean hasPermission = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = getResources().getString(R.string.toast_permission_not);
                        handler.sendMessage(msg);
                        hasPermission = false;
                        CommonDialogs.showGrantPermission(LFilesActivity.this, new MessageDialog.ButtonListener() {

                            @Override
                            public void onOk(MessageDialog dialog) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(MessageDialog dialog) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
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
                                dialog.dismiss();
                            }
                        });
                        break;
                    }
                }
                if (hasPermission) {
                    launchCamera();
                }
                return;
            }
        }
    }

    /**
     * Points the capture at a workDir file shared through FileProvider under the package name plus
     * ".fileprovider". If the URI cannot be built, the exception is printed and no capture starts.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Keeps the digits after the seventh of the millisecond clock: 1234567890123 gives
        // "V890123.jpg".
        captureName = "V" + String.valueOf(System.currentTimeMillis()).substring(7) + ".jpg";
        capturePath = AppConfig.workDir + "/" + captureName;
        File file = new File(capturePath);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 3802);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android Q and later only photos (3802) are saved to the gallery through MediaUtils.
     * Earlier versions move the file into the folder FileUtils2.getStoragePath returns for 9 and
     * broadcast a media scan; capturePath changes only if the rename succeeded.
     */
    private void scanCapturedFile(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (requestCode == 3802) {
                MediaUtils.saveImageToGallery(LFilesActivity.this, capturePath);
            }
        } else {
            String pathNew = FileUtils2.getStoragePath(LFilesActivity.this, 9) + captureName;
            boolean move = FileUtils2.renameFile(capturePath, pathNew);
            if (move) {
                capturePath = pathNew;
            }
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + capturePath));
            sendBroadcast(scanIntent);
        }
    }

    /**
     * Sizes the selection to the slot count and sets up the horizontal slot strip at once. It
     * loads the media library on a background thread, clearing AppConfig.mediaByAlbum and
     * folderNames first, then fills the spinner and grid on the main thread.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        maxClips = AppConfig.videoList.size();
        updateClipCount();
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(LFilesActivity.this, LinearLayoutManager.HORIZONTAL, false));
        clipsAdapter = new LocalVideoAdapter(LFilesActivity.this, AppConfig.videoList);
        filesRecyclerView.setAdapter(clipsAdapter);
        clipsAdapter.setActionListener(this);
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                AppConfig.mediaByAlbum.clear();
                folderNames.clear();
                MediaUtils.loadMediaLibrary(MyApplication.applicationContext, AppConfig.mediaByAlbum);
                folderNames.add(getResources().getString(R.string.allStr));
                // The "all" label goes first and is skipped in the scan, so spinner position 0
                // always shows the complete library.
                for (Map.Entry<String, ArrayList<MediaBean>> entry : AppConfig.mediaByAlbum.entrySet()) {
                    if (!entry.getKey().equals(getResources().getString(R.string.allStr))) {
                        folderNames.add(entry.getKey());
                    }
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filesSpinner != null) {
                            filesSpinner.setItems(folderNames);
                            filesSpinner.setTextColor(getResources().getColor(R.color.white));
                            List<MediaBean> result = AppConfig.mediaByAlbum.get(currentFolder);
                            gridMedia.clear();
                            if (result != null) {
                                try {
                                    for (MediaBean resultMedia : result) {
                                        if (resultMedia != null) {
                                            if (resultMedia.getType() == mediaType) {
                                                gridMedia.add(resultMedia);
                                            }
                                        }
                                    }
                                } catch (ConcurrentModificationException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (gridMedia != null) {
                                int colum = 3;
                                int margin = 12;
                                // Cell size for three columns with 12 px gaps; a 1080 px wide
                                // screen gives (1080 − 4 × 12) / 3 = 344.
                                int dates = (activityInstance.getWindowManager().getDefaultDisplay().getWidth() - (colum + 1) * margin) / colum;// 计算格子大小

                                gridAdapter = new MediaGridAdapter2(LFilesActivity.this, gridMedia, dates);
                                gridAdapter.setItemClickListener(LFilesActivity.this);
                                filesGrid.setLayoutManager(new GridLayoutManager(activityInstance, 3));
                                filesGrid.setItemAnimator(null);
                                filesGrid.addItemDecoration(new GridSpacingDecoration(colum, margin, true));
                                filesGrid.setAdapter(gridAdapter);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets bar colors, rebases the saved face-merge paths onto workDir, and wires listeners. It
     * also creates the progress dialog whose listener decides the next screen, and starts the
     * template fetch early so it can finish while the user is still picking.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(LFilesActivity.this, R.color.black);// 底部导航栏
        StatusBarUtils.setLightStatusBar(LFilesActivity.this, false);// 顶部状态栏
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppConfig.templateId);
        if (AppConfig.faceMergeTemplate != null) {
            if (AppConfig.faceMergeTemplate.contains("Config.draftPath")) {
                AppConfig.faceMergeTemplate = AppConfig.faceMergeTemplate.replace("Config.draftPath", AppConfig.workDir);
            }
        }
        if (AppConfig.faceMergeTarget != null) {
            if (AppConfig.faceMergeTarget.contains("Config.draftPath")) {
                AppConfig.faceMergeTarget = AppConfig.faceMergeTarget.replace("Config.draftPath", AppConfig.workDir);
            }
        }
        // The startup event is sent only when the image API has no access token yet.
        if (BaiduImageApi.accessToken == null) {
            MediaUtils.sendStartupEvent();
        }
        MediaUtils.logEvent(map, true, AppConfig.templateId, "material_select_show");
        filesSpinner.setOnSpinnerItemSelectedListener(this);
        filesCameraImg.setOnClickListener(this);
        filesNext.setOnTouchListener((view, event) -> onNextTouch(view, event));
        downloadDialog = new DownloadDialog(LFilesActivity.this);
        downloadDialog.setListener(new DownloadDialog.DownloadListener() {

            @Override
            public void onComplete(String filePath) {
                ThreadUtils.runOnMainThreadDelayed(() -> startClipEditor(), 100);
            }

            // Setting processState to 2 releases an upload poll in processAllClips through its
            // error branch. Clearing waitingForProcess makes later template reports skip
            // processing, and the remote task and pending request are cancelled.
            @Override
            public void onCancel() {
                processState = 2;
                if (importStartTime > 0) {
                    importEndTime = new Date().getTime();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", AppConfig.templateId);
                    map.put("time", importEndTime - importStartTime + "");
                    MediaUtils.logEvent(map, true, AppConfig.templateId, "import_back");
                    importStartTime = 0L;
                }
                waitingForProcess = false;
                ActivityTaskCanceller.cancel(processTaskId);
                ApiClient.cancelRequest();
            }

            private void startClipEditor() {
                downloadDialog.dismiss();
                LogUtils.logDebug(className + "ss", "startactivity" + System.currentTimeMillis());
                // Looks for any slot of portrait or face-hair type, which decides between the
                // refine and merge screens below.
                boolean hasPortrait = false;
                for (VideoBean videoBean : AppConfig.videoList) {
                    if (videoBean != null) {
                        if (videoBean.getPhotoType() == TailoringType.lottie_portrait || videoBean.getPhotoType() == TailoringType.lottie_face_hair) {
                            hasPortrait = true;
                            break;
                        }
                    }
                }
                Intent intent;
                // The refine screen is used only when some slot needs portrait or hair masking and
                // templateVersion is above 1040.
                if (hasPortrait && AppConfig.templateVersion > 1040) {
                    intent = new Intent(LFilesActivity.this, RefineActivity.class);
                } else {
                    intent = new Intent(LFilesActivity.this, LMergeActivity.class);
                }
                startActivity(intent);
            }
        });
        // Starting the fetch here means faceDone is often already set by the time Next is tapped.
        fetchTemplate();

        // On each setup, clears the directory that FileUtils2.getStoragePath returns for 10.
        FileUtils2.deleteRecursively(new File(FileUtils2.getStoragePath(LFilesActivity.this, 10)));
        guideSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideSelectView.setVisibility(View.GONE);
            }

        });
        guideSelectBtn.setOnTouchListener((view, event) -> onGuideTouch(map,view, event));
    }

}
