/*
 * Lets the user fill a template's clip slots with media from the device library or the camera,
 * then renders each slot and joins them into one video. Slot and media state is shared through
 * static AppConfig collections: videoList defines the slots, sourceBeans holds user picks by slot
 * index, sourcePathMap holds template-owned paths, and mediaByAlbum holds the library by folder.
 * initContent loads the picker, empties the concat list and starts the template fetch. The merge
 * begins only once the template-ready message 48 and a "next" tap have both happened, in either
 * order. Rendering is driven by handler messages: 81 advances to the next clip, 82 follows the
 * concat, and 83 ends the run, after which MergeActivity is opened.
 */
package com.dralania.showtime.mememaker.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import common.task.ActivityTaskCanceller;
import com.google.gson.Gson;
import app.adapter.MediaGridAdapter;
import app.adapter.SourceAdapter;
import app.config.AppConfig;
import app.dialog.CameraDialog;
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
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;
import com.dralania.showtime.mememaker.spinner.OnSpinnerItemSelectedListener;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to three sources: the slot strip adapter for clear and edit taps, the media grid for
 * picks, and the folder spinner for album changes.
 */
@Revision(R.layout.activity_files)
public class FilesActivity extends BaseActivity implements SourceAdapter.Listener, MediaGridAdapter.SelectionListener, OnSpinnerItemSelectedListener {
    @BindView(R.id.files_recyclerview)
    RecyclerView filesRecyclerView;
    @BindView(R.id.files_clips)
    TextView filesClips;
    @BindView(R.id.files_next)
    TextView filesNext;
    @BindView(R.id.files_back)
    ImageButton filesBtn;
    @BindView(R.id.files_grid)
    RecyclerView filesGrid;
    @BindView(R.id.files_spinner)
    NiceSpinner filesSpinner;
    @BindView(R.id.files_camera_img)
    ImageButton filesCameraImg;
    @BindView(R.id.guide_select_view)
    RelativeLayout guideSelectView;
    @BindView(R.id.guide_select_lottie)
    LottieAnimationView guideSelectLottie;
    @BindView(R.id.guide_select_btn)
    TextView guideSelectBtn;
    @BindView(R.id.files_camera_text)
    TextView filesCameraText;

    @BindView(R.id.files_camera)
    LinearLayout filesCamera;

    private SourceAdapter sourceAdapter;
    private MediaGridAdapter gridAdapter;
    /**
     * The key into AppConfig.mediaByAlbum for the folder shown in the grid. It starts at the "all"
     * entry, which initMediaPicker also places first in folderNames.
     */
    private String selectedFolder = MyApplication.applicationContext.getResources().getString(R.string.allStr);
    private DownloadDialog progressDialog;
    private List<String> folderNames = new ArrayList<>();
    private List<MediaBean> mediaList = new ArrayList<>();
    /**
     * The slot that the next grid pick fills. initMediaPicker sets it to the first slot whose
     * sourceId is 0, and onItemClick moves it past filled slots after a 100 ms delay.
     */
    public int selectedIndex = 0;
    /**
     * The count of slots in AppConfig.videoList with sourceId 0, which are the slots the user must
     * fill. It is compared against sourceBeans.size() to enable "next" and to block extra picks.
     */
    private int requiredCount = 0;
    /**
     * Rises on each pick and falls on each clear. It is used only for the "remaining" figure that
     * updateClipCount shows.
     */
    private int clipCount = 0;
    /**
     * Set by handler message 49 and passed to ActivityTaskCanceller.cancel on finish, on destroy
     * and when the progress dialog is cancelled.
     */
    private int mergeTaskId = 0;
    /**
     * Becomes true when message 48 arrives with arg1 0. A "next" tap only starts prepareClipPaths
     * directly when this is already true.
     */
    private boolean cropReady = false;
    /**
     * Becomes true when message 48 arrives with arg1 1. The next "next" tap or the retry prompt
     * clears it and calls fetchTemplate again.
     */
    private boolean templateError = false;
    /**
     * Becomes true on a valid "next" tap, so that a template result arriving later either
     * continues into the merge or shows the retry prompt. It is cleared by cancel, by pause and by
     * a declined retry.
     */
    private boolean waitingForMerge = false;
    /**
     * The slot the render pipeline is working on. It is reset to 0 in prepareClipPaths and
     * advanced in the message 81 runnable. On cancel or pause, its V<index>.mp4 file is deleted.
     */
    private int processIndex = 0;
    /**
     * Concat list for the final merge. It lives under AppConfig.workDir and is emptied
     * before every run, so lines from an earlier run are never merged.
     */
    public String mergeListPath = "";
    /**
     * Blocks a second pick while one is in progress. onItemClick clears it, and it is set again by
     * setSelectedIndex 100 ms later, or at once when a video is rejected as too short.
     */
    private boolean canAddClip = true;
    private CameraDialog chooseDialog;
    private String capturePath;
    private String captureName;
    /**
     * Read by position in onClick: index 0 is the camera permission and index 1 is the audio
     * permission.
     */
    private String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Millisecond time of the last valid "next" tap. The import_back event logs the gap to
     * backClickTime and then sets this back to 0, so each tap is logged at most once.
     */
    private long nextClickTime = 0;
    private long backClickTime = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Code 0 carries a toast text in msg.obj, which must be set because toString
                    // is called on it. Because failures report through this code, any visible
                    // progress dialog is closed first.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 17:
                    // 操作完成，刷新素材列表
                    if (sourceAdapter != null) {
                        sourceAdapter.notifyDataSetChanged();
                    }
                    break;
                case 48:
                    // arg1 0 means the template is ready. If the user already tapped "next", the
                    // merge continues here; otherwise cropReady waits for the tap.
                    if (msg.arg1 == 0) {
                        cropReady = true;
                        if (waitingForMerge) {
                            prepareClipPaths();
                        }
                    } else if (msg.arg1 == 1) {
                        //有模板，模板获取失败
                        templateError = true;
                        //点击生成后，安装模板过程中，提示模板获取失败是否重试
                        if (waitingForMerge) {
                            // The retry prompt is shown only while a merge is pending. Otherwise
                            // templateError makes the next "next" tap fetch the template again.
                            confirmAndMerge();
                        }
                    }
                    break;
                case 49:
                    // 记录任务ID
                    mergeTaskId = msg.arg1;
                    break;
                case 81:// 片段处理完成，继续处理下一个
                    // msg.obj is the finished clip path. The transition image is made only for
                    // slots that have an entry in transitionBeans. For example, with 3 slots and
                    // key 1 present, only V1 gets one, and after the third clip processIndex
                    // reaches 3 and processNextClip starts the concat. The work runs off the main
                    // thread.
                    String filteredPath = (String) msg.obj;
                    ThreadUtils.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (processIndex < AppConfig.videoList.size() && AppConfig.transitionBeans.containsKey(processIndex)) {
                                FFmpegUtils.makeTransitionImage(filteredPath, processIndex);
                            }
                            processIndex++;
                            processNextClip();
                        }
                    });
                    break;
                case 82://合并完成，处理音频
                    String mergedPath = (String) msg.obj;
                    // Code 82 means the concat is done, and the path moves on to the audio step.
                    sendPathMessage(mergedPath);
                    break;
                case 83://音频处理完成
                    String audioMergedPath = (String) msg.obj;
                    // The final path goes to the progress dialog. The DownloadListener registered
                    // in setupViews is what opens MergeActivity from a completed path.
                    progressDialog.completeWithPath(audioMergedPath);
                    break;
                case 19:
                    Bundle bundle = msg.getData();
                    // A download result arrives as a bundle with "path" and "isVideo". It is
                    // passed on with this handler, so any follow-up comes back through these
                    // cases.
                    String dlPath = bundle.getString("path");
                    boolean isVideo = bundle.getBoolean("isVideo");
                    MediaUtils.onDownloadSuccess(dlPath, handler, isVideo, null);
                    break;
            }
        }
    };

    /**
     * With no audio tracks, code 83 is sent directly with the merged path, so both branches end in
     * the same handler case.
     */
    private void sendPathMessage(String mergedPath) {
        // 提供的音乐音频列表
        if (AppConfig.audioList.size() > 0) {
            FFmpegUtils.addAudio(mergedPath, handler, 83);
        } else {
            Message message = new Message();
            message.what = 83;
            message.obj = mergedPath;
            handler.sendMessage(message);
        }
    }

    /**
     * Points mergeListPath at merge.txt in AppConfig.workDir and recreates it empty. Errors are
     * only printed. prepareClipPaths recreates the file again before each run, but it needs
     * mergeListPath to be set here first.
     */
    private void createMergeListFile() {
        mergeListPath = AppConfig.workDir + "/merge.txt";
        try {
            File mergeFile = new File(mergeListPath);
            if (mergeFile.exists()) {
                FileUtils2.deleteRecursively(mergeFile);
            }
            mergeFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same failure signal, message 48 with arg1 1, that the handler treats as "template
     * fetch failed".
     */
    private void sendTemplateFailed() {
        Message message = new Message();
        message.what = 48;
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    /**
     * Renders one slot to outputPath. Code 81 is the message the handler treats as "one clip
     * finished, go to the next".
     */
    private void mergeClip(String inputPath, String outputPath, long duration, int index) {
        FFmpegUtils.createSingleVideo(activityInstance, inputPath, outputPath, duration, index, mergeListPath, handler, 81);
    }

    /**
     * Despite the name, this shows a retry prompt for a failed template fetch. The progress dialog
     * is closed first, and the prompt appears only while the activity is on top and not finishing.
     */
    private void confirmAndMerge() {
        if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (MediaUtils.isActivityOnTop("FilesActivity", this.getApplicationContext()) && !this.isFinishing()) {
            try {
                CommonDialogs.showDownloadFailed(this.activityInstance, new MessageDialog.ButtonListener() {
                    @Override
                    public void onCancel(MessageDialog dialog) {
                        // Declining drops the pending merge as well as the error flag, so a later
                        // "next" tap starts over.
                        dialog.dismiss();
                        //后台下场模板发生错误，点击生成是忽略
                        waitingForMerge = false;
                        templateError = false;
                    }

                    @Override
                    public void onOk(MessageDialog dialog) {
                        dialog.dismiss();
                        //后台下场模板发生错误，点击生成是重试
                        templateError = false;
                        // A retry needs the network. The progress dialog is reopened only if a
                        // merge is still pending, and the new result comes back through message
                        // 48.
                        if (MediaUtils.isNetworkAvailable(FilesActivity.this)) {
                            if (waitingForMerge) {
                                ThreadUtils.runOnMainThread(() -> showProgressDialog());
                            }
                            fetchTemplate();
                        } else {
                            waitingForMerge = false;
                            sendHandlerMessage(handler, 0, getResources().getString(R.string.network_error));
                        }
                    }

                    private void showProgressDialog() {
                        progressDialog.show();
                        progressDialog.setProgressValue(0);
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If the dialog could not be shown, the shared reference is cleared so finish and
                // onDestroy do not dismiss it.
                CommonDialogs.currentDialog = null;
            }
        }
    }

    /**
     * Resolves an input path for every slot, then starts the render pipeline in the background.
     * The order of preference is sourcePathMap, then the crop path in sourceBeansAlt, then the
     * initial path in sourceBeans. A null path, or a missing file for a user slot, shows
     * load_crop_fail and stops before anything is rendered.
     */
    private void prepareClipPaths() {
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            String clipPath;
            if (AppConfig.sourcePathMap.containsKey(i)) {
                clipPath = AppConfig.sourcePathMap.get(i);
            } else {
                if (AppConfig.sourceBeansAlt.containsKey(i)) {
                    clipPath = AppConfig.sourceBeansAlt.get(i).getCropCropPath();
                } else {
                    clipPath = AppConfig.sourceBeans.get(i).getInitialPath();
                }
            }
            if (clipPath == null) {
                sendHandlerMessage(handler, 0, this.getResources().getString(R.string.load_crop_fail));
                return;
            }
            // User-filled slots (sourceId 0) must exist on disk. Template-owned slots are instead
            // rewritten to the current template folder below.
            if (AppConfig.videoList.get(i).getSourceId() == 0) {
                if (!new File(clipPath).exists()) {
                    sendHandlerMessage(handler, 0, this.getResources().getString(R.string.load_crop_fail));
                    return;
                }
            } else {
                // Draft paths are used exactly as they are. Other template-owned paths are
                // rewritten into the current template folder AppConfig.templateDir, and the
                // rewrite is saved back into sourcePathMap so processNextClip reads the same path.
                if (!clipPath.contains("cache/drafts/")) { // 非草稿箱路径
                    // 相对路径补全为模板目录下的完整路径
                    if (!clipPath.contains("/storage/")) {
                        // A path without "/storage/" is taken as relative and prefixed with
                        // templateDir. It is stored back so that processNextClip reads the full
                        // path.
                        clipPath = AppConfig.templateDir + clipPath;
                        AppConfig.sourcePathMap.put(i, clipPath);
                    }
                    // 路径指向其他模板目录时，替换为当前模板目录
                    if (!clipPath.contains(AppConfig.templateDir)) {
                        // The offset 15 is the length of "cache/template/". For a path
                        // ".../cache/template/A/resources/video/x.mp4" with templateDir
                        // ".../cache/template/B/", oldTag is "A" and str is "B", because
                        // length()-1 drops the trailing slash. String.replace swaps every
                        // occurrence of "A" in the path.
                        String oldTag = clipPath.substring(clipPath.indexOf("cache/template/") + 15, clipPath.indexOf("/resources/video/"));
                        String str = AppConfig.templateDir.substring(AppConfig.templateDir.indexOf("cache/template/") + 15, AppConfig.templateDir.length() - 1);
                        clipPath = clipPath.replace(oldTag, str);
                        AppConfig.sourcePathMap.put(i, clipPath);
                    }
                }
            }
        }
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier cancel request and restarts at slot 0. The concat list is
                // emptied so that lines from an earlier run are not merged again.
                AppConfig.cancelNextTask = false;
                processIndex = 0;
                try {
                    File mergeFile = new File(mergeListPath);
                    if (!mergeFile.exists()) {//判断文件是否存在
                        mergeFile.getParentFile().mkdirs();//如果文件不存在，则创建所在文件夹
                    } else {
                        FileUtils2.deleteRecursively(mergeFile);
                    }
                    mergeFile.createNewFile();//新建合并列表文件
                } catch (IOException e) {
                    e.printStackTrace();
                }
                processNextClip();//启动处理流水线
            }

        });
    }

    @SuppressLint("SetTextI18n")
    private void initMediaPicker() {
        requiredCount = 0;
        for (VideoBean vb : AppConfig.videoList) {
            if (vb.getSourceId() == 0) {
                requiredCount++;
            }
        }
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            if (AppConfig.videoList.get(i).getSourceId() == 0) {
                selectedIndex = i;
                break;
            }
        }
        this.updateClipCount();
        filesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sourceAdapter = new SourceAdapter(this, AppConfig.videoList);
        filesRecyclerView.setAdapter(sourceAdapter);
        sourceAdapter.setListener(this);
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                AppConfig.mediaByAlbum.clear();
                folderNames.clear();
                MediaUtils.loadMediaLibrary(MyApplication.applicationContext, AppConfig.mediaByAlbum);
                // "All" is added first and skipped in the loop, so it appears exactly once and at
                // spinner position 0.
                folderNames.add(getResources().getString(R.string.allStr));
                for (Map.Entry<String, ArrayList<MediaBean>> mediaLists : AppConfig.mediaByAlbum.entrySet()) {
                    if (!mediaLists.getKey().equals(getResources().getString(R.string.allStr))) {
                        folderNames.add(mediaLists.getKey());
                    }
                }
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the views are gone, so nothing is bound when
                        // the spinner field is null.
                        if (filesSpinner == null) {
                            return;
                        }
                        filesSpinner.setItems(folderNames);
                        filesSpinner.setTextColor(getResources().getColor(R.color.white));
                        ArrayList<MediaBean> temList = AppConfig.mediaByAlbum.get(selectedFolder);
                        mediaList.clear();
                        if (temList != null) {
                            mediaList.addAll(temList);
                        }
                        if (mediaList != null) {
                            // 48 equals four 12-px gaps across three columns, matching the spacing
                            // decoration below. For example, a 1080-px wide screen gives (1080 -
                            // 48) / 3 = 344 px per cell.
                            int itemWidth = (activityInstance.getWindowManager().getDefaultDisplay().getWidth() - 48) / 3;
                            gridAdapter = new MediaGridAdapter(FilesActivity.this, mediaList, itemWidth);
                            gridAdapter.setListener(FilesActivity.this);
                            filesGrid.setLayoutManager(new GridLayoutManager(activityInstance, 3));
                            filesGrid.setItemAnimator(null);
                            int spacing = 12;
                            filesGrid.addItemDecoration(new GridSpacingDecoration(3, spacing, true));
                            filesGrid.setAdapter(gridAdapter);
                        }
                    }
                });

            }
        });
    }

    /**
     * Gives press feedback by scaling the button, and starts a merge on release. A merge needs
     * every required slot filled and a network connection. If the template is ready it goes
     * straight to prepareClipPaths, and after a failure it fetches the template again. Otherwise
     * waitingForMerge lets message 48 continue later. Returning true consumes every touch event.
     */
    private boolean onNextTouch(HashMap event, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                filesNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                filesNext.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                filesNext.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                if (AppConfig.sourceBeans.size() >= requiredCount) {
                    if (MediaUtils.isNetworkAvailable(FilesActivity.this)) {
                        HashMap cutNextClickTotal = new HashMap();
                        cutNextClickTotal.put("id", AppConfig.templateId);
                        if (AppConfig.isFromDynamicLink) {
                            cutNextClickTotal.put("source", "DynamicLink");
                        } else if (AppConfig.isFromTenjinLink) {
                            cutNextClickTotal.put("source", "tenjinDeeplink");
                        }
                        MediaUtils.logEvent(cutNextClickTotal, true, AppConfig.templateId, "material_select_next_click_total");
                        MediaUtils.logEvent(cutNextClickTotal, true, AppConfig.templateId, "material_select_next_click");
                        nextClickTime = new Date().getTime();
                        progressDialog.show();
                        progressDialog.setProgressValue(0);
                        waitingForMerge = true;
                        if (cropReady) {
                            prepareClipPaths();
                        } else if (templateError) {
                            templateError = false;
                            fetchTemplate();
                        }
                    } else {
                        sendHandlerMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                } else {
                    sendHandlerMessage(handler, 0, this.getResources().getString(R.string.files_choose_fail));
                }
                break;
        }
        return true;
    }

    /**
     * Does the same as onNextTouch, but from the guide overlay's button. It also scales the "next"
     * button, logs the guide click and hides the overlay before checking slots.
     */
    private boolean onGuideTouch(HashMap event, View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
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
                if (AppConfig.sourceBeans.size() >= requiredCount) {
                    if (MediaUtils.isNetworkAvailable(FilesActivity.this)) {
                        HashMap cutNextClickTotal = new HashMap();
                        cutNextClickTotal.put("id", AppConfig.templateId);
                        if (AppConfig.isFromDynamicLink) {
                            cutNextClickTotal.put("source", "DynamicLink");
                        } else if (AppConfig.isFromTenjinLink) {
                            cutNextClickTotal.put("source", "tenjinDeeplink");
                        }
                        MediaUtils.logEvent(cutNextClickTotal, true, AppConfig.templateId, "material_select_next_click_total");
                        MediaUtils.logEvent(cutNextClickTotal, true, AppConfig.templateId, "material_select_next_click");
                        nextClickTime = new Date().getTime();
                        progressDialog.show();
                        progressDialog.setProgressValue(0);
                        waitingForMerge = true;
                        if (cropReady) {
                            prepareClipPaths();
                        } else if (templateError) {
                            templateError = false;
                            fetchTemplate();
                        }
                    } else {
                        sendHandlerMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                } else {
                    sendHandlerMessage(handler, 0, this.getResources().getString(R.string.files_choose_fail));
                }
                break;
        }
        return true;
    }

    /**
     * Applies the new slot, refreshes the counter text and allows picks again.
     */
    private void setSelectedIndex(int index) {
        selectedIndex = index;
        updateClipCount();
        canAddClip = true;
    }

    private void scheduleSelectIndex(int newSelected) {
        // Runs setSelectedIndex on the main thread, since it touches views.
        ThreadUtils.runOnMainThread(() -> setSelectedIndex(newSelected));
    }

    // 逐个处理片段，全部完成后合并
    private void processNextClip() {
        if (processIndex >= AppConfig.videoList.size()) {
            // ✅ 所有片段处理完毕，准备合并
            if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                String tempVideoPath = FileUtils2.getStoragePath(this, 6) + "temp.mp4";
                mergeToFile(tempVideoPath);
            }
        } else {
            int index = processIndex;
            String currentPath = AppConfig.workDir + "/V" + index + ".mp4";
            long duration = AppConfig.videoList.get(index).getDuration();

            // A slot counts as already rendered when it has a sourcePathMap entry and its
            // V<index>.mp4 file exists. Its line is then added to the list without rendering it
            // again.
            if (AppConfig.sourcePathMap.containsKey(index) && new File(currentPath).exists()) {
                // ✅ 已经处理过的片段，直接加入 concat 列表
                String concatLine = "file '" + currentPath + "'\r\n";
                try {
                    File mergeFile = new File(mergeListPath);
                    if (!mergeFile.exists()) {
                        mergeFile.getParentFile().mkdirs();
                        mergeFile.createNewFile();
                    }
                    RandomAccessFile raf = new RandomAccessFile(mergeFile, "rwd");
                    try {
                        raf.seek(mergeFile.length());
                        raf.write(concatLine.getBytes());
                    } finally {
                        raf.close();
                    }
                } catch (Exception e) {
                    LogUtils.logError(this.className, "Error on write File:" + e);
                }

                Message msg = new Message();
                msg.what = 81;
                msg.obj = currentPath;
                // Sends 81 just as a fresh render would, so the handler advances processIndex in
                // the same way for both cases.
                handler.sendMessage(msg);
            } else {
                // ⏳ 尚未处理的片段，需要生成单个片段视频
                String cropPath;
                // User slots use the crop path, or else the operable path, which is computed first
                // when missing. Template slots use the path that prepareClipPaths resolved.
                if (AppConfig.videoList.get(index).getSourceId() == 0) {
                    if (AppConfig.sourceBeansAlt.containsKey(index)) {
                        cropPath = AppConfig.sourceBeansAlt.get(index).getCropCropPath();
                    } else {
                        SourceBean sb = AppConfig.sourceBeans.get(index);
                        if (sb.getOperablePath() == null) {
                            MediaUtils.setOperablePath(sb.getFileUri(), sb.getInitialPath(), FilesActivity.this, index);
                        }
                        cropPath = sb.getOperablePath();
                    }
                } else {
                    cropPath = AppConfig.sourcePathMap.get(index);
                }

                mergeClip(cropPath, currentPath, duration, index);
            }
        }
    }

    // 合成视频
    private void mergeToFile(String outputVideoPath) {
        // Joins every clip listed in mergeListPath into outputVideoPath and reports on code 82.
        FFmpegUtils.concatVideos(outputVideoPath, mergeListPath, handler, 82);
    }

    /**
     * Gets the template for this session. A response code of 0 with an EP url starts the download,
     * which later reports through message 48. A null url or a request error sends 48 with arg1 1.
     * Any other code, a special code, or null data also sends 48 with arg1 1.
     */
    private void fetchTemplate() {
        ApiClient.getTemplate(String.valueOf(AppConfig.templateId), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                TemplateParam templateParam = new Gson().fromJson(response, TemplateParam.class);
                if (templateParam.getCode() == 0) {
                    TemplateBean templateBean = templateParam.getData();
                    if (templateBean != null) {
                        String fileName = MediaUtils.xorEncode(templateBean.getId(), templateBean.getShortCode());//id与code组合
                        String fileUrl = templateBean.getEpUrl();
                        if (fileUrl != null) {
                            MediaUtils.downloadTemplate(FilesActivity.this, fileUrl, fileName, handler, false, null);
                        } else {
                            //返回EP模板地址为空
                            Message message = new Message();
                            message.what = 48;
                            message.arg1 = 1;
                            handler.sendMessage(message);
                        }
                    } else {
                        sendTemplateFailed();
                    }
                } else {
                    sendTemplateFailed();
                }
            }

            @Override
            public void onError(Exception e) {
                //请求出错
                Message message = new Message();
                message.what = 48;
                message.arg1 = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onSpecialCode(String code) {
                //其他特殊code
                sendTemplateFailed();
            }
        });
    }

    private void addMediaBean(MediaBean mediaBean, String mPath) {
        // The folder key is the second-to-last path segment, so ".../DCIM/Camera/V123456.jpg" goes
        // under "Camera". The new item goes to the front of the "all" list and of an existing
        // folder list, so fresh captures show first. It is also indexed by path in mediaByPath.
        String fileSplit[] = mPath.split("/");
        String parentName = fileSplit[fileSplit.length - 2];
        ArrayList<MediaBean> allMediaBeanList = AppConfig.mediaByAlbum.get(getResources().getString(R.string.allStr));
        if (allMediaBeanList == null) {
            allMediaBeanList = new ArrayList<>();
        }
        allMediaBeanList.add(0, mediaBean);
        AppConfig.mediaByAlbum.put(getResources().getString(R.string.allStr), allMediaBeanList);
        ArrayList<MediaBean> mediaBeanList = new ArrayList<>();
        if (AppConfig.mediaByAlbum.containsKey(parentName)) {
            mediaBeanList = AppConfig.mediaByAlbum.get(parentName);
            if (mediaBeanList == null) {
                mediaBeanList = new ArrayList<>();
            }
            mediaBeanList.add(0, mediaBean);
        } else {
            mediaBeanList.add(mediaBean);
        }
        AppConfig.mediaByAlbum.put(parentName, mediaBeanList);
        AppConfig.mediaByPath.put(mPath, mediaBean);
    }

    /**
     * The file name keeps the millisecond clock from its eighth digit on, so a 13-digit value
     * ending in 123456 gives "V123456.mp4". The FileProvider authority is the package name plus
     * ".fileprovider", which must match the provider declared by the app.
     */
    private void captureMedia(boolean takePhoto) {
        //resultCode标识资源类型，3801表示录制视频，3802表示拍摄照片
        int resultCode = takePhoto ? 3802 : 3801;
        //调用系统相机拍照或录像
        Intent intent = new Intent(takePhoto ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        String now = String.valueOf(System.currentTimeMillis()).substring(7);
        captureName = "V" + now + (takePhoto ? ".jpg" : ".mp4");
        capturePath = AppConfig.workDir + "/" + captureName;
        //指定拍摄结果的保存位置
        File file = new File(capturePath);
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, resultCode);
    }

    private void requestCameraPermission() {
        // 321 is the request code that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(this, cameraPermissions, 321);//设置动态申请requestCode为321
    }

    // ✅ 拍摄完成后更新资源和媒体库
    private void scanCapturedMedia(int requestCode) {
        // From Android Q on, the capture is saved to the gallery through MediaUtils. Before Q, it
        // is moved to a storage folder and announced to the media scanner. capturePath changes
        // only if the move succeeds, so later reads use the file's real location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (requestCode) {
                case 3801:
                    MediaUtils.saveVideoToGallery(this, capturePath);
                    break;
                case 3802:
                    MediaUtils.saveImageToGallery(this, capturePath);
                    break;
            }
        } else {
            //将拍摄文件移动到目标目录，成功后使用新路径
            String targetPath = FileUtils2.getStoragePath(this, 9) + captureName;
            boolean success = FileUtils2.renameFile(capturePath, targetPath);
            if (success) {
                capturePath = targetPath;
            }
            //更新系统图片数据库 扫描新文件
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + capturePath)));
        }
    }

    @Override //删除片段
    public void onClearClick(int index) {
        boolean remaining = true;
        clipCount--;
        SourceBean sb = AppConfig.sourceBeans.get(index);
        if (sb.isSame()) {
            File operableFile = new File(sb.getOperablePath());
            FileUtils2.deleteRecursively(operableFile);
        }
        String initialPath = sb.getInitialPath();
        AppConfig.sourceBeans.remove(Integer.valueOf(index));
        AppConfig.sourceBeansAlt.remove(Integer.valueOf(index));
        AppConfig.sourcePathMap.remove(Integer.valueOf(index));
        if (selectedIndex > index) {
            selectedIndex = index;
        }
        updateClipCount();
        for (Map.Entry<Integer, SourceBean> entry : AppConfig.sourceBeans.entrySet()) {
            SourceBean tempBean = entry.getValue();
            String tempPath = tempBean.getInitialPath();
            // The same library item may fill several slots. Its grid holder is unregistered only
            // when no remaining slot has the same initial path.
            if (tempPath.equals(initialPath)) {
                remaining = false;
                break;
            }
        }
        if (remaining) {
            gridAdapter.unregisterHolder(initialPath);
        }
    }

    @Override //点击片段进入编辑页
    public void onEditClick(int index) {
        if (AppConfig.sourceBeans.containsKey(index)) {
            SourceBean sb = AppConfig.sourceBeans.get(index);
            if (sb != null) {
                if (sb.getInitialPath() != null && new File(sb.getInitialPath()).exists()) {
                    if (sb.getFileType() == SourceBean.videoType) {
                        HashMap trimLaunch = new HashMap();
                        trimLaunch.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(trimLaunch, true, AppConfig.templateId, "material_select_firstCut_show");
                        Intent intent = new Intent(FilesActivity.this, CropActivity.class);
                        intent.putExtra("cropNum", index);
                        intent.putExtra("isOpera", 0);
                        FilesActivity.this.startActivityForResult(intent, 17);
                    } else {
                        HashMap trimLaunch = new HashMap();
                        trimLaunch.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(trimLaunch, true, AppConfig.templateId, "material_select_firstCut_show");
                        Intent intent = new Intent(FilesActivity.this, CropImgActivity.class);
                        intent.putExtra("cropNum", index);
                        intent.putExtra("cropImgBool", true);
                        startActivityForResult(intent, 17);
                    }
                } else {
                    sendHandlerMessage(handler, 0, this.getResources().getString(R.string.load_crop_fail));
                }
            }
        } else {
            sendHandlerMessage(handler, 0, this.getResources().getString(R.string.files_choose_not));
        }
    }

    @Override
    public void onItemClick(MediaGridAdapter.ViewHolder holder, int position) {
        // 防止重复点击
        if (canAddClip) {
            if (AppConfig.sourceBeans.size() < requiredCount) {
                canAddClip = false;
                MediaBean mb = mediaList.get(position);
                String path = mb.getPath();
                int index = selectedIndex;
                if (mb.getType() != MediaBean.imageType && mb.getDuration() < AppConfig.videoList.get(index).getDuration()) {
                    canAddClip = true;
                    sendHandlerMessage(handler, 0, getResources().getString(R.string.files_video_less));
                    return;
                }
// 创建 SourceBean 并保存
                SourceBean sourceBean = new SourceBean(
                        mb.getPath(),
                        null,
                        mb.getContentUri(),
                        mb.getType()
                );
                AppConfig.sourceBeans.put(index, sourceBean);
                gridAdapter.registerHolder(path, holder);
                sourceAdapter.refreshItem(index, sourceBean);
                // 移动 index 到下一个空位
                while (AppConfig.sourceBeans.containsKey(index) || AppConfig.sourcePathMap.containsKey(index)) {
                    index++;
                }
                // When index passes the last slot, the strip scrolls to the final item instead.
                if (index == AppConfig.videoList.size()) {
                    // 如果所有位置都填满，滚动到最后一个
                    filesRecyclerView.scrollToPosition(index - 1);
                } else {
                    // 否则滚动到下一个空位
                    filesRecyclerView.scrollToPosition(index);
                }
                clipCount++;
                int newSelected = index;
                // 延迟后再重置 selectIndex
                ThreadUtils.postDelayed(() -> scheduleSelectIndex(newSelected), 100);
            } else {
                sendHandlerMessage(handler, 0, getResources().getString(R.string.files_click_finish));
            }
        }
    }

    @Override
    public void finish() {
        this.setResult(RESULT_OK);
        super.finish();
        FFmpegUtils.cancelTask();
        if (CommonDialogs.currentDialog != null) {
            CommonDialogs.currentDialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
        ActivityTaskCanceller.cancel(mergeTaskId);
        handler.removeCallbacksAndMessages(null);
    }

    @Override //文件夹
    public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
        selectedFolder = folderNames.get(position);
        ArrayList<MediaBean> temList = AppConfig.mediaByAlbum.get(selectedFolder);
        mediaList.clear();
        if (temList != null) {
            mediaList.addAll(temList);
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                gridAdapter.setData(mediaList);
            }
        });
    }

    //照相或摄像
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3801:
            case 3802:
                if (capturePath == null)
                    return;
                File capturedFile = new File(capturePath);
                if (capturedFile.exists()) {
                    ThreadUtils.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCode == 3801 && capturedFile.length() <= 0) {
                                FileUtils2.deleteRecursively(capturedFile);
                                return;
                            }
                            MediaBean mediaBean;
                            scanCapturedMedia(requestCode);
                            switch (requestCode) {
                                case 3801:
                                    long duration = MediaUtils.getVideoDuration(capturePath);
                                    mediaBean = new MediaBean(0L, captureName, capturePath, MediaUtils.getFileUri(activityInstance, capturePath), 1L, duration, MediaBean.videoType);
                                    addMediaBean(mediaBean, capturePath);
                                    break;
                                case 3802:
                                    mediaBean = new MediaBean(captureName, capturePath, MediaUtils.getFileUri(activityInstance, capturePath), 1L, MediaBean.imageType);
                                    addMediaBean(mediaBean, capturePath);
                                    break;
                            }
                            ArrayList<MediaBean> temList = AppConfig.mediaByAlbum.get(selectedFolder);
                            mediaList.clear();
                            if (temList != null) {
                                mediaList.addAll(temList);
                            }
                            if (mediaList != null) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            case 17:
                // The crop screens return 17, which is passed on to handler case 17 to redraw the
                // slot strip.
                handler.sendEmptyMessage(17);
                break;
            case 16:
                handler.sendEmptyMessage(16);
                break;
        }
    }

    @Override
    @OnClick()
    public void onClick(View v) {
        // Back asks for confirmation only when slots hold picks. In that dialog, onCancel clears
        // the picks and finishes, and onOk keeps the user here. The camera opens only while slots
        // remain, and from Android M on it needs both permissions, which are requested otherwise.
        switch (v.getId()) {
            case R.id.files_back:
                if (AppConfig.sourceBeans.size() > 0) {
                    CommonDialogs.showGiveUpConfirm(this, new MessageDialog.ButtonListener() {
                        @Override
                        public void onCancel(MessageDialog dialog) {
                            AppConfig.sourceBeans.clear();
                            dialog.dismiss();
                            FilesActivity.this.finish();
                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            dialog.dismiss();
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
                if (AppConfig.sourceBeans.size() < requiredCount) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasCameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[0]);
                        int hasAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[1]);
                        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED && hasAudioPermission == PackageManager.PERMISSION_GRANTED) {
                            chooseDialog.show();
                        } else {
                            requestCameraPermission();
                        }
                    } else {
                        //低于23时权限已在安装应用时授予
                        chooseDialog.show();
                    }
                } else {
                    sendHandlerMessage(handler, 0, getResources().getString(R.string.merge_camera_not));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        FFmpegUtils.cancelTask();
        super.onDestroy();
        if (CommonDialogs.currentDialog != null) {
            CommonDialogs.currentDialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
        ActivityTaskCanceller.cancel(mergeTaskId);
        this.setResult(RESULT_OK);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and behaves like the back button, except that picks are not cleared.
        // Home only logs the time since the last "next" tap, then passes the key on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (AppConfig.sourceBeans.size() > 0) {
                CommonDialogs.showGiveUpConfirm(this, new MessageDialog.ButtonListener() {
                    @Override
                    public void onCancel(MessageDialog dialog) {
                        dialog.dismiss();
                        FilesActivity.this.finish();
                    }

                    @Override
                    public void onOk(MessageDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {

                    }
                });
            } else {
                this.finish();
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            if (nextClickTime > 0) {
                backClickTime = new Date().getTime();
                HashMap importBack = new HashMap();
                importBack.put("id", AppConfig.templateId);
                importBack.put("time", "" + (backClickTime - nextClickTime));
                MediaUtils.logEvent(importBack, true, AppConfig.templateId, "import_back");
                nextClickTime = 0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            FFmpegUtils.cancelTask();
            waitingForMerge = false;
            File currentLabelFile = new File(AppConfig.workDir + "/V" + processIndex + ".mp4");
            if (currentLabelFile.exists()) {
                currentLabelFile.delete();
            }
        }
    }

    @Override//权限申请结果回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (int result : grantResults) {//判断申请结果
                    if (result != PackageManager.PERMISSION_GRANTED) {//拒绝授予权限
                        Message message = new Message();
                        message.what = 0;
                        message.obj = getResources().getString(R.string.toast_permission_not);
                        handler.sendMessage(message);
                        CommonDialogs.showGrantPermission(this, new MessageDialog.ButtonListener() {
                            @Override
                            public void onCancel(MessageDialog dialog) {
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                try {
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onOk(MessageDialog dialog) {
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                try {
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                        return;//未授权返回
                    }
                }
                chooseDialog.show();//对话框显示窗口。
            }
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        initMediaPicker();
        createMergeListFile();
        fetchTemplate();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        HashMap clipLaunch = new HashMap();
        clipLaunch.put("id", AppConfig.templateId);
        MediaUtils.logEvent(clipLaunch, true, AppConfig.templateId, "material_select_show");
        filesSpinner.setOnSpinnerItemSelectedListener(this);
        //拍摄按钮
        filesCameraImg.setOnClickListener(this);
        //合成进度对话框
        progressDialog = new DownloadDialog(this);
        progressDialog.setListener(new DownloadDialog.DownloadListener() {
            @Override
            public void onComplete(String path) {
                // After completion, waits 100 ms and then closes the dialog and opens
                // MergeActivity with the final path.
                ThreadUtils.runDelayed(() -> openMerge(path), 100);
            }

            private void openMerge(String newPath) {
                progressDialog.dismiss();
                Intent intent = new Intent(FilesActivity.this, MergeActivity.class);
                intent.putExtra("mergePath", newPath);
                FilesActivity.this.startActivity(intent);
            }

            @Override
            public void onCancel() {
                if (nextClickTime > 0) {
                    backClickTime = new Date().getTime();
                    HashMap importBack = new HashMap();
                    importBack.put("id", AppConfig.templateId);
                    importBack.put("time", "" + (backClickTime - nextClickTime));
                    MediaUtils.logEvent(importBack, true, AppConfig.templateId, "import_back");
                    nextClickTime = 0;
                }
                waitingForMerge = false;
                AppConfig.cancelNextTask = true;
                FFmpegUtils.cancelTask();
                ActivityTaskCanceller.cancel(mergeTaskId);
                ApiClient.cancelRequest();
                String currentLabelPath = AppConfig.workDir + "/V" + processIndex + ".mp4";
                File currentLabelFile = new File(currentLabelPath);
                if (currentLabelFile.exists()) {
                    currentLabelFile.delete();
                }
            }
        });

        filesNext.setOnTouchListener((view, motionEvent) -> onNextTouch(clipLaunch, view, motionEvent));
        //自定义对话框 拍摄模式
        chooseDialog = new CameraDialog(this);
        chooseDialog.setListener(new CameraDialog.CameraDialogListener() {
            @Override
            public void onCameraClick() {
                chooseDialog.dismiss();
                captureMedia(true);
            }

            @Override
            public void onVideoClick() {
                chooseDialog.dismiss();
                captureMedia(false);
            }

            @Override
            public void onCancelClick() {
                chooseDialog.dismiss();
            }
        });
        //清空存储目录
        FileUtils2.deleteRecursively(new File(FileUtils2.getStoragePath(FilesActivity.this, 10)));

        guideSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideSelectView.setVisibility(View.GONE);
            }
        });
        guideSelectBtn.setOnTouchListener((view, motionEvent) -> onGuideTouch(clipLaunch, view, motionEvent));
    }

    @SuppressLint("SetTextI18n")
    public void updateClipCount() {
        if (AppConfig.sourceBeans.size() >= requiredCount) {
            filesClips.setText(this.getResources().getString(R.string.files_clips_all));
            filesNext.setBackgroundResource(R.drawable.red_bg_8);
            if (AppPreferences.getInstance().isGuideImport()) {
                MediaUtils.logEvent(null, false, "", "guideShow_Preview");
                guideSelectLottie.setAnimation("guide_click.json");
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
            filesClips.setText(Html.fromHtml(String.format(this.getResources().getString(R.string.files_clips), String.valueOf(requiredCount - clipCount))));
            filesNext.setBackgroundResource(R.drawable.gray_bg_8);
        }
    }
}
