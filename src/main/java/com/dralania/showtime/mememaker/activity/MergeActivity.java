/*
 * Drives the template editing screen: a draft path from the intent feeds a GL preview player whose
 * filter group carries template effects, transitions and stickers, while the user fills, crops,
 * replaces or clears media slots and edits overlay texts. State is shared through static AppConfig
 * fields, chiefly the videoList slots, the sourceBeans and sourcePathMap picks and the filterList
 * texts, and most checks compare their sizes. Export runs in order: next-button touch, optional
 * draft save, collectFilterConfigs, then startExport, which releases the player and starts
 * VideoExporter. uiHandler turns exporter callbacks into a timed progress bar and a cover step
 * before the cover page opens.
 */
package com.dralania.showtime.mememaker.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.media.compose.export.VideoExporter;

import app.adapter.MergeVideoAdapter;
import app.adapter.TextEffectAdapter;
import app.config.AppConfig;
import app.dialog.CameraDialog;
import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;
import app.dialog.OkCancelDialog;
import app.dialog.ResolutionDialog;
import app.dialog.SaveDialog;
import app.dialog.TipsDialog;

import app.util.ThreadUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daasuu.epf.GlPlayerView;
import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.GlFilterConfig;
import com.daasuu.epf.filter.FilterType;
import com.daasuu.epf.filter.FrameFilter;
import com.daasuu.epf.filter.GlColourTextFilter;
import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlImageFilter;
import com.daasuu.epf.filter.GlInitFilter;
import com.daasuu.epf.filter.GlPngFilter;
import com.daasuu.epf.filter.GlTransitionFilter;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TransBean;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.TimeFormatter;
import com.dralania.showtime.mememaker.view.TextInputDialog;
import com.spx.egl.FilterEntry;
import com.spx.egl.FilterGroupList;
import com.spx.egl.MPlayerView;
import com.spx.egl.MergeTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for editing templates and merging source materials.
 * This activity allows users to preview templates, replace source materials, edit text, and export the final video.
 */
@Revision(R.layout.activity_merge)
public class MergeActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, TextEffectAdapter.TextAdapterListener, MergeVideoAdapter.VideoActionListener {

    // UI Components
    @BindView(R.id.merge_back) ImageButton mergeBack;
    @BindView(R.id.merge_camera_img) ImageButton mergeCameraImg;
    @BindView(R.id.merge_top_bar) LinearLayout mergeTopBar; // Containers for various sections
    @BindView(R.id.merge_export_title) LinearLayout mergeExportTitle;
    @BindView(R.id.merge_bottom_bar) LinearLayout mergeBottomBar;
    @BindView(R.id.merge_btn_group) LinearLayout mergeGroup;
    @BindView(R.id.merge_spinner) LinearLayout mergeSpinner;
    @BindView(R.id.bottom_text) LinearLayout mergeTextB;
    @BindView(R.id.bottom_video) LinearLayout mergeVideoB;
    @BindView(R.id.merge_camera) LinearLayout mergeCamera;
    @BindView(R.id.merge_status_group) RelativeLayout mergeStatusGroup; // Group for status/rendering visualization
    @BindView(R.id.render_group) RelativeLayout renderGroup;
    @BindView(R.id.merge_status) ImageView mergeStatus; // Icons and status indicators
    @BindView(R.id.player_no_wm) ImageView mergeNoWm;
    @BindView(R.id.render_mask) ImageView renderMask;
    @BindView(R.id.player_wm) ImageView mergeWm;
    @BindView(R.id.merge_time_part) TextView mergeTimePart; // Text info
    @BindView(R.id.merge_time_total) TextView mergeTimeTotal;
    @BindView(R.id.merge_next) TextView mergeNext;
    @BindView(R.id.merge_spinner_text) TextView mergeSpinnerText;
    @BindView(R.id.merge_video_btn) TextView mergeVideoBtn;
    @BindView(R.id.merge_text_btn) TextView mergeTextBtn;
    @BindView(R.id.render_progress) TextView renderProgress;
    @BindView(R.id.render_text) TextView renderText;
    @BindView(R.id.merge_camera_text) TextView mergeCameraText;
    @BindView(R.id.render_progress_point) TextView renderProgressPoint;
    @BindView(R.id.guide_export_view) LinearLayout guideExportView; // Guide components
    @BindView(R.id.guide_export_hide) LinearLayout guideExportHide;
    @BindView(R.id.guide_export_lottie)
    LottieAnimationView guideExportLottie; // Animation for guide
    @BindView(R.id.guide_export_btn)
    TextView guideExportBtn; // Export button of the guide
    @BindView(R.id.player_view_mp)
    GlPlayerView player_view_mp; // Custom GL Video Player
    @BindView(R.id.merge_video_recyclerview) RecyclerView mergeVideoRecycler; // Lists for video items and text items
    @BindView(R.id.merge_text_recyclerview) RecyclerView mergeTextRecycler;
    @BindView(R.id.preview_parent)
    FrameLayout preview_parent; // Container for the player view
    @BindView(R.id.merge_seekbar)
    SeekBar mergeSeek; // Seek bar for scrubbing video
    @BindView(R.id.render_border)
    View renderBorder; // Visual border for render progress

    /**
     * Length returned by loadDuration in setupPlayer for the draft path; updateTimeLabels shows it
     * as the total label and uses it, cast to int, as the seek bar maximum.
     */
    private long totalDuration;
    String mergePath; // Path to the current draft/project
    /**
     * Built once in setupPlayer and given to exportJob as its output path; onRestart opens the
     * cover page with it when a render finished while another screen was on top.
     */
    private String renderOutputPath;
    /**
     * Position in AppConfig.filterList of the text being edited. onFontSelected sets it before the
     * input dialog opens, and applyFontText reads it when the dialog confirms.
     */
    private int selectedTextIndex = 0;

    // Adapters
    private MergeVideoAdapter videoAdapter;
    /**
     * Created in setupLists only when AppConfig.filterList is non-empty, so it is null for
     * templates without text effects.
     */
    private TextEffectAdapter textAdapter;

    /** Timestamp of the last time the activity resumed, used to reset if paused too long. */
    long lastResumeTime = 0;
    /** Playback state flag. */
    private boolean playing = true, exitPending = true;
    /** Set when the last write of the draft file failed. */
    private boolean draftWriteFailed = false;
    /** Permissions required for camera operations. */
    private final String[] cameraPermissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};

    // Export Timers and State
    private long exportStartTime = 0, exportEndTime = 0;
    /**
     * Set by onRenderComplete when the render ends while MergeActivity is not on top; onRestart
     * clears it and opens the cover page instead of seeking the preview.
     */
    private boolean coverPending = false;
    /**
     * Limits the render_time events to one report per activity instance, even if onRenderComplete
     * runs more than once.
     */
    private boolean renderTimeReported = false;

    /** List of visual effects and filters configured by the user. */
    public List<GlFilterConfig> filterConfigs = new ArrayList<>();
    /**
     * Exporter started by startExport. onProgress cancels it once the render title is hidden, and
     * onDestroy cancels it as well.
     */
    private VideoExporter activeExporter;

    /** Progress tracking for export animation. */
    private int renderProgressValue = 0, progressInterval = 0, dotsState = 1;
    /**
     * exportCancelled is the flag the progress cases watch: message 85 sets it, and from then on
     * each progress phase hands over to the fast finish in case 35. pointShown lets the dots
     * animation start only once.
     */
    private boolean exportCancelled = false, pointShown = false;

    /** Resolution options for export. */
    private String[] resolutionLabels = {"720P", "1080P"};

    /**
     * Created in setupPlayer from the draft path and an output path. startExport reads its
     * inputPath, while saveCover and onRenderComplete read its outputPath.
     */
    private MergeTask exportJob;
    /**
     * sourcePath and mergePath hold the same intent extra. cameraFilePath and cameraFileName
     * describe the latest capture and are read back in onActivityResult, where notifyMediaScanner
     * may move the file and update cameraFilePath.
     */
    private String sourcePath, cameraFilePath, cameraFileName;
    private CameraDialog cameraDialog;
    /**
     * Opened by the back button and the back key. Its save action runs saveDraftAndExit only while
     * exitPending is true.
     */
    private SaveDialog exitDialog;
    private TipsDialog resolutionTipDialog;
    /**
     * Shown when the pay screen returns through request 48 with sessionCount still 0; its OK
     * action drops the output to 720P through selectResolution(1).
     */
    private OkCancelDialog reducedResolutionDialog;
    private ResolutionDialog resolutionDialog;

    // Handler to manage UI updates and background processes within the activity
    private final Handler uiHandler = new Handler(new Handler.Callback() {
        // Runs each message on the looper of the thread that built the Handler, here the main
        // thread during activity construction. Returning false falls through to
        // Handler.handleMessage, which does nothing by default.
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            // Codes 0 and 1 are toasts, 16 and 17 poll the player to pause it, 32 to 36 drive the
            // render progress bar, and 84 to 86 chain the cover step. Progress is held in tenths
            // of a percent, from 0 to 1000.
            switch (msg.what) {
                // Code 0 needs a non-null msg.obj, whose toString is shown.
                case 0: // Toast message
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1: // Network error
                    Toast.makeText(activityInstance, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                // Polls every 100 ms until the player reports playing, then pauses it. If the
                // player still reports playing after the pause, it polls again. setupPlayer sends
                // this code when a main slot is still empty.
                case 16: // Pause once the player has started playing
                    if (player_view_mp != null && player_view_mp.isPlaying()) {
                        pausePlayback();
                        if (player_view_mp.isPlaying()) {
                            uiHandler.sendEmptyMessageDelayed(16, 100);
                        }
                    } else {
                        uiHandler.sendEmptyMessageDelayed(16, 100);
                    }
                    break;
                // Single-shot form of 16 used by seekToTime: it waits in 100 ms steps until
                // playback is running, then pauses once without checking again.
                case 17: // Ensure pause state is set
                    if (player_view_mp != null && player_view_mp.isPlaying()) {
                        pausePlayback();
                    } else {
                        uiHandler.sendEmptyMessageDelayed(17, 100);
                    }
                    break;
                // First phase: +2 every 20 ms up to 600, so 300 steps take about 6 seconds and
                // show 0.0% to 60.0%. Value 602 displays as 60.2%, or as %60.2 when the language
                // is ar. A set exportCancelled hands over to case 35 instead.
                case 32: // Simulation progress 1
                    if (renderProgressValue < 600) {
                        if (exportCancelled) {
                            uiHandler.sendEmptyMessage(35);
                            break;
                        }
                        renderProgressValue += 2;
                        updateRenderBorder(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + renderProgressValue / 10.0);
                        } else {
                            renderProgress.setText(renderProgressValue / 10.0 + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(32, 20);
                    } else {
                        uiHandler.sendEmptyMessage(33);
                    }
                    break;
                // Second phase: +2 every 150 ms from 600 to 900, 150 steps or about 22.5 seconds.
                case 33: // Simulation progress 2
                    if (renderProgressValue < 900) {
                        if (exportCancelled) {
                            uiHandler.sendEmptyMessage(35);
                            break;
                        }
                        renderProgressValue += 2;
                        updateRenderBorder(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + renderProgressValue / 10.0);
                        } else {
                            renderProgress.setText(renderProgressValue / 10.0 + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(33, 150);
                    } else {
                        uiHandler.sendEmptyMessage(34);
                    }
                    break;
                // Third phase: +1 every 250 ms from 900 up to 998, 98 steps or about 24.5 seconds.
                case 34: // Simulation progress 3
                    if (renderProgressValue < 998) {
                        if (exportCancelled) {
                            uiHandler.sendEmptyMessage(35);
                            break;
                        }
                        renderProgressValue += 1;
                        updateRenderBorder(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + renderProgressValue / 10.0);
                        } else {
                            renderProgress.setText(renderProgressValue / 10.0 + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(34, 250);
                    } else if (exportCancelled) {
                        onRenderComplete();
                    } else {
                        uiHandler.sendEmptyMessageDelayed(34, 100);
                        if (!pointShown) {
                            renderProgressPoint.setVisibility(View.VISIBLE);
                            uiHandler.sendEmptyMessageDelayed(36, 1000);
                            pointShown = true;
                        }
                    }
                    break;
                // Fast finish, reached only after exportCancelled is set. It completes at 1000 and
                // otherwise steps by 2, clamping any overshoot to 1000.
                case 35: // Final acceleration of progress
                    if (renderProgressValue >= 1000) {
                        onRenderComplete();
                    } else {
                        if (progressInterval == 0) {
                            // The delay is fixed on the first 35 message from the remaining
                            // distance and is not reset afterwards. From 700, 2000/300 is 6 in
                            // integer division, doubled to 12 ms per step, so 150 steps take about
                            // 1.8 seconds. The divisor stays positive because this branch needs a
                            // value below 1000.
                            progressInterval = (2000 / (1000 - renderProgressValue)) * 2;
                        }
                        renderProgressValue += 2;
                        if (renderProgressValue > 1000) {
                            renderProgressValue = 1000;
                        }
                        updateRenderBorder(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + renderProgressValue / 10.0);
                        } else {
                            renderProgress.setText(renderProgressValue / 10.0 + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(35, progressInterval);
                    }
                    break;
                // Cycles the text through one, two and three dots each second. It stops
                // rescheduling once the value reaches 1000 or exportCancelled is set.
                case 36: // Pulsing dots animation while the export is still running
                    if (renderProgressValue < 1000 && !exportCancelled) {
                        switch (dotsState) {
                            case 1:
                                renderProgressPoint.setText(".");
                                dotsState = 2;
                                break;
                            case 2:
                                renderProgressPoint.setText("..");
                                dotsState = 3;
                                break;
                            case 3:
                                renderProgressPoint.setText("...");
                                dotsState = 1;
                                break;
                        }
                        uiHandler.sendEmptyMessageDelayed(36, 1000);
                    }
                    break;
                // Sent by the exporter's onSuccess with the output path in msg.obj. The path,
                // uiHandler and code 86 go to FFmpegUtils.createCover, and case 86 expects a
                // String in msg.obj.
                case 84: // Generate cover thumbnail after export
                    FFmpegUtils.createCover((String) msg.obj, uiHandler, 86);
                    break;
                // Setting the flag is all this case does; the running progress case notices it on
                // its next tick and moves to the fast finish.
                case 85: // Cover applied, let the progress run to the end
                    exportCancelled = true;
                    break;
                // The cover image name under AppConfig.workDir is fixed, and saveCover passes code
                // 85 on to FFmpegUtils.setCover.
                case 86: // Apply the cover to the exported video
                    saveCover((String) msg.obj, AppConfig.workDir + "/" + "cover.jpeg");
                    break;
            }
            return false;
        }
    });

    /**
     * exportBackStartTime is set when an export starts from a touch and cleared by
     * onRenderComplete. While it is non-zero, onPause reports the time since the export started as
     * export_back.
     */
    private long exportBackStartTime = 0, exportBackEndTime = 0;

    /** Starts video playback. */
    private void startPlayback() {
        // seekToTime calls this right after a seek, and message 17 then pauses once playback is
        // seen, so a seek leaves the preview paused at the new position.
        player_view_mp.play();
        mergeStatus.setImageResource(R.mipmap.ic_play);
        playing = true;
    }

    /** Launches camera application. */
    private void launchCapture(boolean isImage) {
        Intent intent;
        int requestCode;
        String extension;
        // Request 3802 takes a photo and 3801 a video; onActivityResult branches on the same two
        // codes.
        if (isImage) {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            requestCode = 3802;
            extension = ".jpg";
        } else {
            intent = new Intent("android.media.action.VIDEO_CAPTURE");
            requestCode = 3801;
            extension = ".mp4";
        }
        // Drops the first seven digits of the millisecond clock, so a 13-digit value keeps its
        // last six. The file goes under storage path 7.
        cameraFileName = "V" + String.valueOf(System.currentTimeMillis()).substring(7) + extension;
        cameraFilePath = FileUtils2.getStoragePath(this, 7) + cameraFileName;

        File cameraFile = new File(cameraFilePath);
        // The camera app receives a content Uri from the app's FileProvider, whose authority is
        // the package name plus .fileprovider, rather than a raw file path. That authority has to
        // match the provider the app declares.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, requestCode);
    }

    /** Requests camera permissions. */
    private void requestCameraPermissions() {
        // Request code 321 is the one onRequestPermissionsResult checks before it opens the camera
        // dialog.
        ActivityCompat.requestPermissions(this, cameraPermissions, 321);
    }

    /** Shared view preparation logic for rendering start. */
    private void prepareRenderView() {
        // Hides the editing controls and shows the render group. onKeyDown acts only while the top
        // bar is visible, so the back key does nothing during a render, and onRenderComplete acts
        // only while mergeExportTitle is visible.
        mergeBack.setVisibility(View.GONE);
        mergeTopBar.setVisibility(View.GONE);
        mergeBottomBar.setVisibility(View.GONE);
        mergeStatusGroup.setVisibility(View.GONE);
        mergeGroup.setVisibility(View.GONE);
        renderGroup.setVisibility(View.VISIBLE);
        mergeExportTitle.setVisibility(View.VISIBLE);
        preview_parent.setBackgroundColor(getResources().getColor(R.color.black));
        updateRenderBorder(0);
        if (MyApplication.language.equals("ar")) {
            renderProgress.setText("%" + "0.0");
        } else {
            renderProgress.setText("0.0%");
        }
        // Posted so it runs after layout, when the measured height is known. The width becomes
        // 9/16 of the height, dividing first, so a height of 1000 gives 62 * 9 = 558.
        renderGroup.post(new Runnable() {
            @Override
            public void run() {
                if (renderGroup != null) {
                    ViewGroup.LayoutParams params = renderGroup.getLayoutParams();
                    params.height = renderGroup.getMeasuredHeight();
                    params.width = (params.height / 16) * 9;
                    renderGroup.setLayoutParams(params);
                }
            }
        });
    }

    /** Updates UI for newly selected resolution. */
    private void selectResolution(int index) {
        // Only 1 and 2 change anything, each setting the label, the export size in AppConfig and
        // the saved preference.
        switch (index) {
            case 1:
                mergeSpinnerText.setText(resolutionLabels[0]);
                AppConfig.targetWidthHd = 720;
                AppConfig.targetHeightHd = 1280;
                AppPreferences.getInstance().setOutputData(1);
                break;
            case 2:
                mergeSpinnerText.setText(resolutionLabels[1]);
                AppConfig.targetWidthHd = 1080;
                AppConfig.targetHeightHd = 1920;
                AppPreferences.getInstance().setOutputData(2);
                // The 1080P tip is shown once; after isOutputDialog is set it is skipped.
                if (!AppPreferences.getInstance().isOutputDialog()) {
                    pausePlayback();
                    resolutionTipDialog = new TipsDialog(this);
                    resolutionTipDialog.show();
                    AppPreferences.getInstance().setOutputDialog(true);
                }
                break;
        }
    }

    /** Handles media store update after capturing media. */
    private void notifyMediaScanner(int requestCode) {
        // From Android Q (API 29) the capture is passed to MediaUtils according to the request
        // code. Older versions move it to storage path 9 and broadcast a scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (requestCode == 3801) {
                MediaUtils.saveVideoToGallery(this, cameraFilePath);
            } else if (requestCode == 3802) {
                MediaUtils.saveImageToGallery(this, cameraFilePath);
            }
        } else {
            // A failed rename leaves cameraFilePath on the original file, and that file is the one
            // scanned.
            String newPath = FileUtils2.getStoragePath(this, 9) + cameraFileName;
            if (FileUtils2.renameFile(cameraFilePath, newPath)) {
                cameraFilePath = newPath;
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cameraFilePath)));
        }
    }

    /** Restores/Updates text modifications within the live filter pipeline. */
    private void updateTextFilters(int sourceId, String text) {
        // Walks every entry, every FILTER_GROUP_SAMPLE group inside it and every TXET sub-filter.
        // It updates each one whose EffectBean sourceId matches, so several matches all change,
        // and other entry types are skipped.
        LinkedList<FilterEntry> entries = player_view_mp.getFilterList().getEntries();
        for (int entryIdx = 0; entryIdx < entries.size(); entryIdx++) {
            FilterEntry entry = entries.get(entryIdx);
            GlFilter filter = entry.filter;
            if (filter.getFilterType().equals(FilterType.FILTER_GROUP_SAMPLE)) {
                GlFilterGroup group = (GlFilterGroup) filter;
                List<GlFilter> subFilters = group.getFilters();
                for (int subIdx = 0; subIdx < group.getFilters().size(); subIdx++) {
                    if (subFilters.get(subIdx).getFilterType().equals(FilterType.TXET)) {
                        GlColourTextFilter textFilter = (GlColourTextFilter) subFilters.get(subIdx);
                        if (textFilter.getEffectBean().getSourceId() == sourceId) {
                            textFilter.setModify(text);
                        }
                    }
                }
            }
        }
    }

    /** Applies cover image to exported video. */
    private void saveCover(String coverPath, String targetPath) {
        // Passes code 85, which makes the uiHandler progress cases run the bar to 1000.
        FFmpegUtils.setCover(coverPath, targetPath, exportJob.outputPath, uiHandler, 85);
    }

    /** Starts the dedicated cover preview/editing screen. */
    private void openCoverPage(String path) {
        // CoverActivity receives the path under finishPath and opens with a fade transition.
        Intent intent = new Intent(this, CoverActivity.class);
        intent.putExtra("finishPath", path);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /** Saves current project state to a JSON file for later loading or exporting. */
    private void saveDraftJson() {
        // All draft fields go into one JSONObject. A JSONException stops adding keys, but the
        // partial object is still written to the file below; draftWriteFailed reflects only the
        // file step.
        JSONObject root = new JSONObject();
        try {
            root.put("template", AppConfig.templateDir);
            root.put("templateId", AppConfig.templateId);
            root.put("templateName", AppConfig.templateName);
            root.put("templateCoverTime", AppConfig.templateCoverTime);
            root.put("draftVersion", AppConfig.draftVersion);

            // Export core media map
            JSONObject selectMap = new JSONObject();
            for (Map.Entry<Integer, SourceBean> entry : AppConfig.sourceBeans.entrySet()) {
                SourceBean bean = entry.getValue();
                // Each SourceBean is stored as a Gson JSON string keyed by slot index, not as a
                // nested object, so a reader must parse each value a second time.
                selectMap.put(entry.getKey() + "", new Gson().toJson(bean));
            }
            root.put("selectPath", selectMap);

            // Export alternative/crop map
            JSONObject cropMap = new JSONObject();
            for (Map.Entry<Integer, SourceBean> entry : AppConfig.sourceBeansAlt.entrySet()) {
                SourceBean bean = entry.getValue();
                cropMap.put(entry.getKey() + "", new Gson().toJson(bean));
            }
            root.put("cropPath", cropMap);

            // Asset paths
            JSONObject allAssetMap = new JSONObject();
            // Only main-track slots, those whose videoList entry has sourceId 0, are written.
            // Every key of sourcePathMap must be a valid index into videoList. An out-of-range key
            // throws out of this method, since only JSONException is caught.
            for (Integer index : AppConfig.sourcePathMap.keySet()) {
                if (AppConfig.videoList.get(index).getSourceId() == 0) {
                    allAssetMap.put(index + "", AppConfig.sourcePathMap.get(index));
                }
            }
            root.put("allPath", allAssetMap);

            // Text overlays
            JSONObject textMap = new JSONObject();
            // Keys are positions 0..n-1 in AppConfig.filterList, the same positions
            // selectedTextIndex uses. Each entry needs a non-null font.
            if (AppConfig.filterList.size() > 0) {
                for (int i = 0; i < AppConfig.filterList.size(); i++) {
                    textMap.put(i + "", AppConfig.filterList.get(i).getFont().getText());
                }
            }
            root.put("setText", textMap);

            // Transitions
            JSONObject transitionMap = new JSONObject();
            // Keys are the same integers as in AppConfig.transitionBeans; buildFilterGroup reads
            // this map with those keys.
            for (Integer index : AppConfig.transitionNames.keySet()) {
                transitionMap.put(index + "", AppConfig.transitionNames.get(index));
            }
            root.put("transImg", transitionMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The draft goes to data.txt directly under AppConfig.workDir.
        String jsonString = root.toString();
        String draftPath = AppConfig.workDir + "/";
        LogUtils.logDebug("TAG", "onClick: " + draftPath + "data.txt");
        draftWriteFailed = false;
        RandomAccessFile raf = null;
        try {
            // The old data.txt is deleted and recreated, so seeking to its length puts the write
            // at 0 and the file holds only this JSON.
            File draftFile = new File(draftPath + "data.txt");
            if (draftFile.exists()) {
                FileUtils2.deleteRecursively(draftFile);
            }
            draftFile.createNewFile();
            // Mode rwd writes file content to storage synchronously. getBytes below uses the
            // platform default charset.
            raf = new RandomAccessFile(draftFile, "rwd");
            raf.seek(draftFile.length());
            raf.write(jsonString.getBytes());
        } catch (Exception e) {
            // Any failure while deleting, creating or writing the file sets the flag that
            // saveDraftAndExit checks before it leaves the screen.
            draftWriteFailed = true;
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Collects filter pipeline into exportable config objects. */
    private void collectFilterConfigs() {
        // Copies every entry except the last into a GlFilterConfig with the same start and end
        // times. With an empty list the loop bound is -1 and nothing is added.
        LinkedList<FilterEntry> entries = player_view_mp.getFilterList().getEntries();
        for (int i = 0; i < entries.size() - 1; i++) {
            FilterEntry entry = entries.get(i);
            GlFilter filter = entry.filter;
            ArrayList<FilterTypeBean> beanList = new ArrayList<>();
            GlFilterConfig filterConfig = new GlFilterConfig(beanList, entry.startTime, entry.endTime);
            // Entries other than DEFAULT are cast to GlFilterGroup, and each sub-filter's type,
            // times and payload are copied. A type outside the five handled below gets a bean with
            // no object.
            if (filter.getFilterType() != FilterType.DEFAULT) {
                GlFilterGroup group = (GlFilterGroup) filter;
                for (GlFilter subFil : group.getFilters()) {
                    FilterTypeBean bean = new FilterTypeBean(String.valueOf(subFil.getFilterType()), subFil.startTime, subFil.endTime);
                    if (subFil.getFilterType() == FilterType.TRANSITION) {
                        bean.setObject(((GlTransitionFilter) subFil).getTransBean());
                    } else if (subFil.getFilterType() == FilterType.IMAGE) {
                        bean.setObject(((GlImageFilter) subFil).getEffectBean());
                    } else if (subFil.getFilterType() == FilterType.TXET) {
                        bean.setObject(((GlColourTextFilter) subFil).getEffectBean());
                    } else if (subFil.getFilterType() == FilterType.PNG) {
                        bean.setObject(((GlPngFilter) subFil).getPng());
                    } else if (subFil.getFilterType() == FilterType.FRAME) {
                        bean.setObject(((FrameFilter) subFil).getEffectBean());
                    }
                    beanList.add(bean);
                }
            }
            // Configs are appended to filterConfigs, which startExport turns back into filters.
            filterConfigs.add(filterConfig);
        }
        // The pause comes before startExport, which releases the player.
        pausePlayback();
        startExport();
    }

    /** Counts main track source items. */
    private int countMainSources() {
        // Counts slots whose sourceId is 0: sourceIds 0, 0, 3, 0 give 3.
        int count = 0;
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            if (AppConfig.videoList.get(i).getSourceId() == 0) {
                count++;
            }
        }
        return count;
    }

    /** Begins preview playback if all required assets are populated. */
    private void tryStartPlayback() {
        // mergeNoWm is hidden on every call. Playback starts only when sourceBeans has at least as
        // many entries as there are main slots, not as many as all slots.
        mergeNoWm.setVisibility(View.GONE);
        // Uses sourceBeans against the main-slot count, while the export and play buttons compare
        // sourcePathMap with the full size of videoList.
        if (AppConfig.sourceBeans.size() >= countMainSources()) {
            startPlayback();
        }
    }

    /** Sets up horizontal track and text sub-tools lists. */
    private void setupLists() {
        // The slot adapter is built on AppConfig.videoList itself, so onResume's
        // notifyDataSetChanged shows changes other screens make to that list.
        mergeVideoRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        videoAdapter = new MergeVideoAdapter(this, AppConfig.videoList);
        mergeVideoRecycler.setAdapter(videoAdapter);
        videoAdapter.setActionListener(this);
        // The text list and textAdapter exist only when the template has text effects; otherwise
        // textAdapter stays null. applyFontText is reached only through onFontSelected from that
        // adapter.
        if (AppConfig.filterList.size() > 0) {
            mergeTextRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            textAdapter = new TextEffectAdapter(this, AppConfig.filterList, mergePath);
            mergeTextRecycler.setAdapter(textAdapter);
            textAdapter.setSelectListener(this);
            mergeGroup.setVisibility(View.VISIBLE);
        } else {
            mergeGroup.setVisibility(View.GONE);
        }
        // Applies the saved output choice without writing it back. A value other than 1 or 2
        // leaves the label and the AppConfig size unchanged.
        switch (AppPreferences.getInstance().getOutputData()) {
            case 1:
                mergeSpinnerText.setText(resolutionLabels[0]);
                AppConfig.targetWidthHd = 720;
                AppConfig.targetHeightHd = 1280;
                break;
            case 2:
                mergeSpinnerText.setText(resolutionLabels[1]);
                AppConfig.targetWidthHd = 1080;
                AppConfig.targetHeightHd = 1920;
                break;
        }
    }

    /** Configures player wrapper and reads initial template draft. */
    private void setupPlayer() {
        // A missing extra finishes the activity. A path whose file does not exist only shows a
        // toast and returns, which leaves the player without a data source and exportJob unset.
        sourcePath = getIntent().getStringExtra("mergePath");
        if (sourcePath == null) {
            finish();
            return;
        }
        mergePath = getIntent().getStringExtra("mergePath");
        File draftFile = new File(sourcePath);
        if (!draftFile.exists()) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
            return;
        }
        player_view_mp.setDataSource(sourcePath);
        // When a main slot is still empty, message 16 pauses the preview once it starts playing.
        if (AppConfig.sourceBeans.size() < countMainSources()) {
            player_view_mp.prepare();
            uiHandler.sendEmptyMessage(16);
        } else {
            player_view_mp.prepare();
        }
        // Sets the total used by updateTimeLabels for the seek bar and the total label.
        totalDuration = player_view_mp.loadDuration(this, sourcePath);
        player_view_mp.setProgressListener(new Function1<Long, Unit>() {
            @Override
            public Unit invoke(Long curTime) {
                updateTimeLabels(curTime);
                // The export guide appears once. It needs a player time between 3000 and 4000, the
                // editing view on screen, the guide still hidden and the isGuideExport flag set,
                // and it clears that flag. guideExportHide is hidden when there is no text list,
                // and a repeat count of 3 plays the animation four times before it hides.
                if (curTime >= 3000 && curTime <= 4000) {
                    if (mergeBack.getVisibility() == View.VISIBLE && guideExportView.getVisibility() == View.GONE && AppPreferences.getInstance().isGuideExport()) {
                        if (mergeGroup.getVisibility() == View.GONE) {
                            guideExportHide.setVisibility(View.GONE);
                        }
                        MediaUtils.logEvent(null, false, "", "guideShow_ExportVideo");
                        guideExportLottie.setAnimation("guide_click.json");
                        guideExportLottie.setRepeatCount(3);
                        guideExportLottie.playAnimation();
                        guideExportLottie.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideExportLottie.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        guideExportView.setVisibility(View.VISIBLE);
                        AppPreferences.getInstance().setGuideExport(false);
                    }
                }
                return Unit.INSTANCE;
            }
        });
        // Fills the player's filter list, which collectFilterConfigs later copies for export.
        buildFilterGroup();
        String dateName = String.valueOf(System.currentTimeMillis());
        // The name keeps the last six digits of a 13-digit millisecond clock, under storage path
        // 7.
        String outputPath = FileUtils2.getStoragePath(this, 7) + dateName.substring(7) + ".mp4";
        renderOutputPath = outputPath;
        exportJob = new MergeTask(sourcePath, outputPath);
    }

    /** Final export button dispatcher with completion criteria validation. */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onExportTouch(View view, MotionEvent event) {
        // Returns true for every event, so this listener consumes the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mergeNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;
            // The export runs on release whether or not the finger is still over the button.
            case MotionEvent.ACTION_UP:
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                pausePlayback();
                // Export needs a chosen file for every slot: sourcePathMap must have at least as
                // many entries as videoList. HD (output 2) without premium goes to the pay page
                // first, and the result comes back as request 48.
                if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                    if (AppPreferences.getInstance().getOutputData() == 2 && AppConfig.sessionCount == 0) {
                        Intent payIntent = new Intent(this, PayActivity.class);
                        payIntent.putExtra("pay_source", "HD_export");
                        startActivityForResult(payIntent, 48);
                    } else {
                        // edit_page_export_total is logged first, then FeelLucky_step5_Export or
                        // edit_page_export. Only the latter carries a source tag, and only for
                        // dynamic-link or Tenjin-link entry.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_page_export_total");
                        if (AppConfig.isFeelLucky) {
                            MediaUtils.logEvent(params, true, AppConfig.templateId, "FeelLucky_step5_Export");
                        } else {
                            if (AppConfig.isFromDynamicLink) {
                                params.put("source", "DynamicLink");
                            } else if (AppConfig.isFromTenjinLink) {
                                params.put("source", "tenjinDeeplink");
                            }
                            MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_page_export");
                        }
                        // A session opened from a draft rewrites that draft's data.txt before
                        // exporting.
                        if (AppConfig.isFromDraft) {
                            saveDraftJson();
                        }
                        // Start time for the export_back event that onPause may report.
                        exportBackStartTime = new Date().getTime();
                        collectFilterConfigs();
                    }
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.merge_export_fail));
                }
                break;
        }
        return true;
    }

    /**
     * Export button shown inside the export guide overlay.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onGuideExportTouch(View view, MotionEvent event) {
        // Follows onExportTouch step for step, and both buttons scale together; on release it also
        // logs guideClick_ExportVideo and hides the guide.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                guideExportBtn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                mergeNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                guideExportBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                guideExportBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                MediaUtils.logEvent(null, false, "", "guideClick_ExportVideo");
                guideExportView.setVisibility(View.GONE);
                pausePlayback();
                // Export needs a path for every slot here too, and the HD and pay checks match
                // onExportTouch.
                if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                    if (AppPreferences.getInstance().getOutputData() == 2 && AppConfig.sessionCount == 0) {
                        Intent payIntent = new Intent(this, PayActivity.class);
                        payIntent.putExtra("pay_source", "HD_export");
                        startActivityForResult(payIntent, 48);
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_page_export_total");
                        if (AppConfig.isFeelLucky) {
                            MediaUtils.logEvent(params, true, AppConfig.templateId, "FeelLucky_step5_Export");
                        } else {
                            if (AppConfig.isFromDynamicLink) {
                                params.put("source", "DynamicLink");
                            } else if (AppConfig.isFromTenjinLink) {
                                params.put("source", "tenjinDeeplink");
                            }
                            MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_page_export");
                        }
                        if (AppConfig.isFromDraft) {
                            saveDraftJson();
                        }
                        exportBackStartTime = new Date().getTime();
                        collectFilterConfigs();
                    }
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.merge_export_fail));
                }
                break;
        }
        return true;
    }

    /**
     * Modifies current font configuration with new text values and propagates to UI.
     */
    private void applyFontText(String text) {
        // selectedTextIndex is set in onFontSelected before the dialog opens; the adapter refresh is
        // posted to the main thread.
        AppConfig.filterList.get(selectedTextIndex).getFont().setText(text);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                textAdapter.notifyItemChanged(selectedTextIndex);
            }
        });
    }

    /**
     * Pauses playback.
     */
    private void pausePlayback() {
        // ic_push marks the paused state and ic_play the playing one. merge_status clicks read the
        // playing flag to decide which way to toggle.
        player_view_mp.pause();
        mergeStatus.setImageResource(R.mipmap.ic_push);
        playing = false;
    }

    /**
     * Finishes the render progress, reports the render time and opens the cover page.
     */
    private void onRenderComplete() {
        // Does nothing unless the render title is visible, so it has no effect unless
        // prepareRenderView has run.
        if (mergeExportTitle.getVisibility() == View.VISIBLE) {
            updateRenderBorder(1000);
            if (MyApplication.language.equals("ar")) {
                renderProgress.setText("%" + "100.0");
            } else {
                renderProgress.setText("100.0%");
            }
            exportEndTime = new Date().getTime();
            // Wall-clock milliseconds from exporter start to here, which covers the timed bar and
            // the cover step: a start of 1000 and an end of 41500 report 40500.
            long duration = exportEndTime - exportStartTime;
            if (duration > 0) {
                if (!renderTimeReported) {
                    renderTimeReported = true;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", AppConfig.templateId);
                    params.put("time", duration + "");
                    MediaUtils.logEvent(params, true, AppConfig.templateId, "render_time_total");
                    if (AppConfig.isFeelLucky) {
                        MediaUtils.logEvent(params, true, AppConfig.templateId, "FeelLucky_step6_ExportSuccess");
                    } else {
                        if (AppConfig.isFromDynamicLink) {
                            params.put("source", "DynamicLink");
                        } else if (AppConfig.isFromTenjinLink) {
                            params.put("source", "tenjinDeeplink");
                        }
                        MediaUtils.logEvent(params, true, AppConfig.templateId, "render_time");
                    }
                }
            }
            // Clearing the start time stops onPause from reporting export_back after the render
            // has ended.
            exportBackStartTime = 0;
            // The cover page opens only when MergeActivity is on top; otherwise coverPending
            // defers it to onRestart. templateFail is reset to 0 on this path or in onFailed,
            // having been set to the template id when the export started.
            boolean applyCover = MediaUtils.isActivityOnTop("MergeActivity", getApplicationContext());
            if (applyCover) {
                AppPreferences.getInstance().setTemplateFail("0");
                openCoverPage(exportJob.outputPath);
            } else {
                coverPending = true;
            }
        }
    }

    /**
     * Updates visual coordinates for complete/incomplete loading phases.
     */
    private void updateRenderBorder(int value) {
        // value is in tenths of a percent: a width of 540 and a value of 250 give a 135 px offset
        // and a 405 px mask over the rest. The ar layout uses right margins instead of left.
        if (renderGroup != null) {
            int totalWidth = renderGroup.getMeasuredWidth();
            // Before layout the measured width is 0, so the offset and the mask width both come
            // out 0.
            int marginStart = (int) ((float) totalWidth * ((float) value / 1000f));
            RelativeLayout.LayoutParams borderParams = (RelativeLayout.LayoutParams) renderBorder.getLayoutParams();
            if (MyApplication.language.equals("ar")) {
                borderParams.rightMargin = marginStart;
            } else {
                borderParams.leftMargin = marginStart;
            }
            renderBorder.setLayoutParams(borderParams);
            RelativeLayout.LayoutParams maskParams = (RelativeLayout.LayoutParams) renderMask.getLayoutParams();
            maskParams.width = totalWidth - marginStart;
            if (MyApplication.language.equals("ar")) {
                maskParams.rightMargin = marginStart;
            } else {
                maskParams.leftMargin = marginStart;
            }
            renderMask.setLayoutParams(maskParams);
        }
    }

    /**
     * Triggers MP4 video export engine with generated visual metadata setup.
     */
    private void startExport() {
        // The preview player is released before the export starts, and the exporter gets filters
        // rebuilt from filterConfigs rather than the live list.
        prepareRenderView();
        player_view_mp.release();
        mergeNoWm.setVisibility(View.GONE);
        boolean showWaterMark = true;
        // The watermark shows when auto-save is on, unless sessionCount is 1 and the no-watermark
        // preference is set; with auto-save off there is none. The same test decides the
        // visibility of mergeNoWm in buildFilterGroup.
        if (AppConfig.isAutoSave && (AppConfig.sessionCount != 1 || !AppPreferences.getInstance().isNoWaterMark())) {
            mergeWm.setVisibility(View.VISIBLE);
        } else {
            showWaterMark = false;
        }

        try {
            FilterGroupList filters = new FilterGroupList();
            for (GlFilterConfig config : filterConfigs) {
                // showWaterMark is passed to each rebuilt filter, and each config keeps its own
                // start and end times.
                GlFilter filter = FilterType.createGlFilter(config, activityInstance, showWaterMark);
                filters.add(new FilterEntry(config.startTimeMs, config.endTimeMs, filter));
            }
            String dateName = String.valueOf(System.currentTimeMillis());
            // The exporter writes to this path, which onSuccess passes on through message 84. The
            // name keeps the last five digits of a 13-digit millisecond clock.
            String outputPath = FileUtils2.getStoragePath(this, 7) + dateName.substring(8) + ".mp4";

            // The export reads exportJob.inputPath, the draft passed in as mergePath, not the
            // live player, which has just been released.
            VideoExporter exporter = new VideoExporter(exportJob.inputPath, outputPath);
            exportStartTime = new Date().getTime();
            // Exports at 30 fps and at the size set by selectResolution or setupLists. The
            // listener callbacks reach the UI through runOnUiThread or uiHandler.
            activeExporter = exporter.setFps(30).setResolution(AppConfig.targetWidthHd, AppConfig.targetHeightHd).setFilterGroup(filters).setExportListener(new VideoExporter.ExportListener() {
                @Override
                public void onProgress(final double progress) {
                    if (mergeExportTitle.getVisibility() == View.VISIBLE) {
                        runOnUiThread(() -> {
                            try {
                                // progress is a fraction scaled to 0..1000. It only starts message
                                // 32 once, while the bar is at 0 and no 32 is queued; the value on
                                // screen comes from the timed handler cases.
                                int pc = (int) (progress * 1000.0);
                                if (pc > 0) {
                                    LogUtils.logDebug(className, "run: 动画 " + pc);
                                    if (renderProgressValue == 0 && !uiHandler.hasMessages(32)) {
                                        uiHandler.sendEmptyMessage(32);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        // A hidden render title means the render view is gone, so the running
                        // export is cancelled.
                        if (activeExporter != null) {
                            activeExporter.cancel();
                        }
                    }
                }

                @Override
                public void onSuccess() {
                    // Hands the output path to the cover step through message 84 on uiHandler.
                    Message msg = new Message();
                    msg.obj = outputPath;
                    msg.what = 84;
                    uiHandler.sendMessage(msg);
                }

                @Override
                public void onFailed(Exception e) {
                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", AppConfig.templateId);
                    params.put("failReason", e.getMessage());
                    MediaUtils.logEvent(params, true, AppConfig.templateId, "render_export_fail");
                    AppPreferences.getInstance().setTemplateFail("0");
                    runOnUiThread(() -> finish());
                }

                @Override
                public void onCanceled() {
                    LogUtils.logDebug("VideoProActivity", "onCanceled()");
                }
            }).start();
            // Marks the template id as pending once start() returns; onRenderComplete or onFailed
            // resets it to 0.
            AppPreferences.getInstance().setTemplateFail(AppConfig.templateId);
        } catch (Exception e) {
            // Any exception while building filters or starting the exporter closes the activity.
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Saves the draft data, optionally copies the draft folder, and returns to the main screen.
     */
    private void saveDraftAndExit(boolean copyDraft) {
        // The save dialog clears exitPending before this call, and each return path sets it back,
        // so the user can try to save again after a failure.
        saveDraftJson();
        if (draftWriteFailed) {
            sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_fail));
            exitPending = true;
            return;
        }
        if (copyDraft) {
            String draftDir = FileUtils2.getStoragePath(this, 8);
            String currentDraft = AppConfig.workDir;
            // The draft folder keeps the last path segment of workDir as its name under
            // storage dir 8.
            String draftName = currentDraft.substring(currentDraft.lastIndexOf("/") + 1);
            // A failed copy shows the failure toast and stays on this screen; data.txt in workDir
            // has already been written.
            if (!FileUtils2.copyDirectory(AppConfig.workDir, draftDir + draftName, true)) {
                sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_fail));
                exitPending = true;
                return;
            }
            sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_success));
        } else {
            sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_success));
        }
        // CLEAR_TOP brings an existing MainActivity in the task to the front and finishes the
        // activities above it, this one included.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        exitPending = true;
    }

    /**
     * Saves current source path items to local cache media store and custom albums.
     */
    private void addToMediaLibrary(MediaBean mediaBean, String targetPath) {
        // The album name is the second-to-last path segment: /a/DCIM/Camera/V1.jpg files under
        // Camera. A path with fewer than two segments throws here.
        String[] arr = targetPath.split("/");
        String folderName = arr[arr.length - 2];
        ArrayList<MediaBean> allMedias = AppConfig.mediaByAlbum.get(getResources().getString(R.string.allStr));
        if (allMedias == null) {
            allMedias = new ArrayList<>();
        }
        // The item goes first in the all-media album and in an existing folder album; a new folder
        // album starts with just this item. The path is also indexed in mediaByPath and broadcast
        // for scanning.
        allMedias.add(0, mediaBean);
        AppConfig.mediaByAlbum.put(getResources().getString(R.string.allStr), allMedias);
        ArrayList<MediaBean> videos = null;
        if (AppConfig.mediaByAlbum.containsKey(folderName)) {
            videos = AppConfig.mediaByAlbum.get(folderName);
            if (videos == null) {
                videos = new ArrayList<>();
            }
            videos.add(0, mediaBean);
        } else {
            videos = new ArrayList<>();
            videos.add(mediaBean);
        }
        AppConfig.mediaByAlbum.put(folderName, videos);
        AppConfig.mediaByPath.put(targetPath, mediaBean);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + targetPath)));
    }

    /**
     * Initializes editor filters, text layers and png visual stickers overlays pipelines.
     */
    private void buildFilterGroup() {
        // The group spans 0 to 60000000 on the player's clock and has a GlInitFilter at each end.
        // Sub-filters are added in order: effects, transitions, visual.json filters, then
        // screening.json stickers.
        GlFilterGroup group = new GlFilterGroup(activityInstance, new GlInitFilter());
        player_view_mp.addFilterGroup(0, 60000000, group);
        List<EffectBean> effects = new ArrayList<>();
        effects.addAll(AppConfig.frameEffectList);
        effects.addAll(AppConfig.effectList);
        // Frame and regular effects are merged before sorting, so one EffectBean order covers
        // both. Each bean gets the template directory (templateDir) as its temp path.
        Collections.sort(effects);
        for (int i = 0; i < effects.size(); i++) {
            EffectBean bean = effects.get(i);
            bean.setTempPath(AppConfig.templateDir);
            // Beans of type font become GlColourTextFilter, which updateTextFilters later finds by
            // sourceId; every other type becomes a GlImageFilter.
            if (bean.getType().equals("font")) {
                group.addFilters(new GlColourTextFilter(activityInstance, bean));
            } else {
                group.addFilters(new GlImageFilter(activityInstance, bean));
            }
        }
        if (AppConfig.transitionBeans.size() > 0) {
            // Each entry becomes a transition filter, keyed like transitionNames.
            Iterator<Integer> keyIterator = AppConfig.transitionBeans.keySet().iterator();
            while (keyIterator.hasNext()) {
                int key = keyIterator.next();
                TransBean bean = AppConfig.transitionBeans.get(key);
                // Null entries and .gif sources are skipped, so only text-defined transitions
                // become GlTransitionFilter.
                if (bean == null) continue;
                if (bean.getSource().getFilepath().contains(".gif")) {
                    continue;
                }
                String resultJSon = MediaUtils.readTextFile(AppConfig.templateDir + bean.getSource().getFilepath());
                com.daasuu.epf.bean.TransBean transitionBean = new com.daasuu.epf.bean.TransBean();
                transitionBean.setDuration(bean.getDuration());
                transitionBean.setStartTime(bean.getStartTime());
                // The transition ends 100 later than the source bean. Its definition is the text
                // file at templateDir plus the bean's file path.
                transitionBean.setEndTime(bean.getEndTime() + 100);
                transitionBean.setType("Transition");
                transitionBean.setTransition(resultJSon);
                // tempPath carries the transition name that saveDraftJson also writes under
                // transImg.
                transitionBean.setTempPath(AppConfig.transitionNames.get(key));
                group.addFilters(new GlTransitionFilter(activityInstance, transitionBean));
            }
        }
        String visualFilePath = AppConfig.workDir + "/visual.json";
        File visualFile = new File(visualFilePath);
        // visual.json lives in the draft directory (workDir) and screening.json in the
        // template directory (templateDir). Gson returns null for empty input, hence the null
        // checks. A malformed visual.json throws out of this method, while screening.json is read
        // inside a try.
        if (visualFile.exists()) {
            String readFile = FileUtils2.readFile(visualFile);
            Gson gson = new Gson();
            ArrayList<FilterTypeBean> filterTypeList = gson.fromJson(readFile, new TypeToken<ArrayList<FilterTypeBean>>() {
            }.getType());
            if (filterTypeList != null) {
                Collections.sort(filterTypeList);
                for (int i = 0; i < filterTypeList.size(); i++) {
                    FilterTypeBean typeBean = filterTypeList.get(i);
                    // Visual filters are sorted by FilterTypeBean order and built by
                    // FilterType.getGlFilter, which also receives the group.
                    GlFilter filter = FilterType.getGlFilter(typeBean, this.activityInstance, group);
                    group.addFilters(filter);
                }
            }
        }

        try {
            String filePath = AppConfig.templateDir + "screening.json";
            File file = new File(filePath);
            if (file.exists()) {
                String result = FileUtils2.readFile(file);
                Gson gson = new Gson();
                ArrayList<FilterTypeBean> filterList = gson.fromJson(result, new TypeToken<ArrayList<FilterTypeBean>>() {
                }.getType());
                if (filterList != null) {
                    for (int i = 0; i < filterList.size(); i++) {
                        FilterTypeBean bean = filterList.get(i);
                        // Each sticker bean carries its own sourceId as its object before
                        // GlPngFilter is built from it.
                        bean.setObject(bean.getSourceId());
                        group.addFilters(new GlPngFilter(activityInstance, bean));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mergeNoWm stays visible only with auto-save on, unless sessionCount is 1 and the
        // no-watermark preference is set.
        if (AppConfig.isAutoSave) {
            if (AppConfig.sessionCount == 1) {
                if (AppPreferences.getInstance().isNoWaterMark()) {
                    mergeNoWm.setVisibility(View.GONE);
                }
            }
        } else {
            mergeNoWm.setVisibility(View.GONE);
        }
        // Adds the closing GlInitFilter after all effect, transition and sticker filters.
        group.addFilters(new GlInitFilter());
        // Debug listing of each filter entry's label name and time range.
        for (FilterEntry entry : player_view_mp.getFilterList().getEntries()) {
            LogUtils.logDebug(className, "setEffectPoint: " + entry.getLabel().getName() + entry.startTime + entry.endTime);
        }
    }

    /**
     * Syncs seek bar progress, label text and time segment duration displays.
     */
    private void updateTimeLabels(long curTime) {
        // Called from the player's progress listener. Max and progress are set on each tick, so
        // the seek bar stays on the player's time scale.
        mergeTimePart.setText(TimeFormatter.formatDuration(curTime));
        mergeTimeTotal.setText(TimeFormatter.formatDuration(totalDuration));
        mergeSeek.setMax((int) totalDuration);
        mergeSeek.setProgress((int) curTime);
    }

    /** Cropping source image/video click event handler. */
    @Override
    public void onEdit(int index) {
        // The slot must have a SourceBean. A null initial path returns after pausing.
        pausePlayback();
        String value = AppConfig.sourceBeans.get(index).getInitialPath();
        if (value == null) return;
        Intent intent;
        // A path containing .jpg, .png or .jpeg opens the image cropper, and any other path opens
        // the video cropper; both receive the slot index and the draft path.
        if (value.contains(".jpg") || value.contains(".png") || value.contains(".jpeg")) {
            intent = new Intent(this, CropImgActivity.class);
            intent.putExtra("cropNum", index);
            intent.putExtra("cropImgBool", false);
        } else {
            intent = new Intent(this, CropActivity.class);
            intent.putExtra("cropNum", index);
            intent.putExtra("isOpera", 1);
        }
        intent.putExtra("videoPath", mergePath);
        startActivity(intent);
    }

    /**
     * Redirects user to ReFilesActivity for choosing replacements.
     */
    @Override
    public void onReplace(int index) {
        // ReFilesActivity receives the slot index and the draft path. AppConfig changes made there
        // appear here through onResume.
        pausePlayback();
        LogUtils.logDebug("TAG", "onVideoClick: " + index);
        Intent intent = new Intent(this, ReFilesActivity.class);
        intent.putExtra("refiles_num", index);
        intent.putExtra("videoPath", mergePath);
        startActivity(intent);
    }

    /**
     * Deletes replaced assets alongside the isolated files.
     */
    @Override
    public void onClear(int index) {
        pausePlayback();
        // The slot must have a SourceBean, since it is read before anything is removed.
        SourceBean selectBean = AppConfig.sourceBeans.get(index);
        // The operable file is deleted only when isSame() is true. The slot's entries in
        // sourceBeans, sourceBeansAlt and sourcePathMap are removed either way; videoList is
        // untouched.
        if (selectBean.isSame()) {
            String selectPath = selectBean.getOperablePath();
            FileUtils2.deleteRecursively(new File(selectPath));
        }
        AppConfig.sourceBeans.remove(index);
        AppConfig.sourceBeansAlt.remove(index);
        AppConfig.sourcePathMap.remove(index);
    }

    /**
     * In-place input dialog to alter texts.
     */
    @Override
    public void onFontSelected(int index, boolean hasText) {
        // An entry without text does nothing.
        if (hasText) {
            selectedTextIndex = index;
            pausePlayback();
            EffectBean effectBean = AppConfig.filterList.get(index);
            int sourceId = effectBean.getSourceId();
            long startTime = effectBean.getStart();
            long endTime = effectBean.getEnd();
            // The preview seeks to the middle of the text's span, so a start of 2000 and an end of
            // 5000 give 3500, and seekToTime leaves it paused there.
            long midTime = (startTime + endTime) / 2L;
            seekToTime(midTime);
            TextInputDialog inputDialog = new TextInputDialog(this);
            inputDialog.setOnConfirmListener(new TextInputDialog.OnConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    // Three places change: filterList through applyFontText, the first effectList
                    // bean with the same sourceId, and the live filters through updateTextFilters.
                    // The preview and the draft text then agree.
                    applyFontText(text);
                    EffectBean effectBean = null;
                    Iterator<EffectBean> effectIterator = AppConfig.effectList.iterator();
                    while (effectIterator.hasNext()) {
                        EffectBean bean = effectIterator.next();
                        if (bean.getSourceId() == sourceId) {
                            effectBean = bean;
                            break;
                        }
                    }
                    updateTextFilters(sourceId, text);
                    if (effectBean != null) {
                        effectBean.getFont().setText(text);
                    }
                    // Playback resumes only when the main slots are filled, the same test as
                    // tryStartPlayback.
                    if (AppConfig.sourceBeans.size() >= countMainSources()) {
                        startPlayback();
                    }
                }
            });
            // The dialog starts from the current text of the chosen entry.
            inputDialog.setText(effectBean.getFont().getText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3801: // Video record
            case 3802: // Picture record
                // The result code is not checked; whether the file exists decides. The work runs
                // on a background thread, which reads the capture fields and updates the AppConfig
                // media maps there.
                if (cameraFilePath != null) {
                    File alternativeFile = new File(cameraFilePath);
                    if (alternativeFile.exists()) {
                        ThreadUtils.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // An empty video file is deleted; a photo is kept whatever its
                                // size.
                                if (!(requestCode == 3801 && alternativeFile.length() <= 0)) {
                                    // Must run before the MediaBean is built, because on older
                                    // versions it may move the file and update cameraFilePath.
                                    notifyMediaScanner(requestCode);
                                    switch (requestCode) {
                                        case 3801:
                                            long duration = MediaUtils.getVideoDuration(cameraFilePath);
                                            // A video entry also stores the duration read from the
                                            // file; the photo entry below has none.
                                            MediaBean mediaBean = new MediaBean(0, cameraFileName, cameraFilePath, Uri.fromFile(new File(cameraFilePath)), 1, duration, MediaBean.videoType);
                                            addToMediaLibrary(mediaBean, cameraFilePath);
                                            break;
                                        case 3802:
                                            MediaBean mediaBean2 = new MediaBean(cameraFileName, cameraFilePath, Uri.fromFile(new File(cameraFilePath)), 1, MediaBean.imageType);
                                            addToMediaLibrary(mediaBean2, cameraFilePath);
                                            break;
                                    }
                                    // Picks the first slot with neither a chosen path nor a
                                    // SourceBean: with 3 slots, a path for 0 and beans for 0 and
                                    // 1, it picks 2. If every slot is taken it stays 0.
                                    int currentId = 0;
                                    for (int i = 0; i < AppConfig.videoList.size(); i++) {
                                        LogUtils.logDebug(className, "onVideoClick: " + i + " - " + AppConfig.sourcePathMap.containsKey(i));
                                        if (!AppConfig.sourcePathMap.containsKey(i) && !AppConfig.sourceBeans.containsKey(i)) {
                                            currentId = i;
                                            break;
                                        }
                                    }
                                    LogUtils.logDebug("TAG", "onVideoClick: " + currentId);
                                    // ReFilesActivity is started from the background thread with
                                    // the chosen slot and the draft path.
                                    Intent intent = new Intent(MergeActivity.this, ReFilesActivity.class);
                                    intent.putExtra("refiles_num", currentId);
                                    intent.putExtra("videoPath", mergePath);
                                    startActivity(intent);
                                } else {
                                    FileUtils2.deleteRecursively(alternativeFile);
                                }
                            }
                        });
                    }
                }
                break;
            case 48: // HD export pay result
                // sessionCount after the pay screen decides: 0 offers the lower resolution, 1
                // resumes the preview and any other value does nothing. resultCode is not read.
                int level = AppConfig.sessionCount;
                if (level == 0) {
                    MediaUtils.logEvent(null, false, "", "resolutiontip_show");
                    reducedResolutionDialog.show();
                } else if (level == 1) {
                    tryStartPlayback();
                }
                break;
            case 49: // No Watermark Pay
                // Playback resumes only when sessionCount is 1 after the pay screen; otherwise
                // nothing changes.
                if (AppConfig.sessionCount == 1) {
                    tryStartPlayback();
                }
                break;
            default:
                break;
        }
    }

    @Override
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.merge_back:
                pausePlayback();
                exitDialog.show();
                break;
            case R.id.merge_camera:
            case R.id.merge_camera_img:
                // The camera opens only while some slot lacks a path. From Android M both camera
                // and audio permissions must be granted first, otherwise request 321 asks for
                // them.
                if (AppConfig.sourcePathMap.size() < AppConfig.videoList.size()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int granted1 = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[0]);
                        int granted2 = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[1]);
                        if (granted1 == PackageManager.PERMISSION_GRANTED && granted2 == PackageManager.PERMISSION_GRANTED) {
                            cameraDialog.show();
                        } else {
                            requestCameraPermissions();
                        }
                    } else {
                        cameraDialog.show();
                    }
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.merge_camera_not));
                }
                break;
            case R.id.merge_status:
                // Toggling needs a path for every slot; otherwise a toast asks the user to choose
                // files.
                if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                    if (playing) {
                        pausePlayback();
                    } else {
                        startPlayback();
                    }
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.files_choose_fail));
                }
                break;
            case R.id.merge_video_btn:
                // Switches the bottom panel to the slot list only if it is hidden, recolouring
                // both tab labels and swapping their left icons. setBounds is needed because
                // setCompoundDrawables uses a drawable's bounds as they are.
                if (mergeVideoB.getVisibility() == View.GONE) {
                    mergeVideoB.setVisibility(View.VISIBLE);
                    mergeTextB.setVisibility(View.GONE);
                    mergeVideoBtn.setTextColor(getResources().getColor(R.color.deffffff));
                    mergeTextBtn.setTextColor(getResources().getColor(R.color.r4dffffff));
                    Drawable drawable = getResources().getDrawable(R.mipmap.merge_video_select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mergeVideoBtn.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.mipmap.merge_text_not);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mergeTextBtn.setCompoundDrawables(drawable, null, null, null);
                }
                break;
            case R.id.merge_text_btn:
                // Mirror of the slot tab: it shows the text panel and swaps the colours and icons
                // the other way.
                if (mergeTextB.getVisibility() == View.GONE) {
                    mergeTextB.setVisibility(View.VISIBLE);
                    mergeVideoB.setVisibility(View.GONE);
                    mergeVideoBtn.setTextColor(getResources().getColor(R.color.r4dffffff));
                    mergeTextBtn.setTextColor(getResources().getColor(R.color.deffffff));
                    Drawable drawable = getResources().getDrawable(R.mipmap.merge_video_not);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mergeVideoBtn.setCompoundDrawables(drawable, null, null, null);
                    drawable = getResources().getDrawable(R.mipmap.merge_text_select);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mergeTextBtn.setCompoundDrawables(drawable, null, null, null);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Queued messages are dropped first, so no progress or cover step runs after the player is
        // released and the export is cancelled.
        uiHandler.removeCallbacksAndMessages(null);
        if (player_view_mp != null) {
            player_view_mp.release();
        }
        if (activeExporter != null) {
            activeExporter.cancel();
        }
        super.onDestroy();
        // Dismisses the dialog held in CommonDialogs.currentDialog and clears that static
        // reference.
        if (CommonDialogs.currentDialog != null) {
            CommonDialogs.currentDialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
        // RESULT_OK is set on the way out, whatever happened on this screen.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. The exit dialog opens only while the top bar is
        // visible, so the key is ignored during a render.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int parent = mergeTopBar.getVisibility();
            if (parent == View.VISIBLE) {
                pausePlayback();
                exitDialog.show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
        // When the user leaves during an export, export_back is reported with the milliseconds
        // since it started, such as 4200 after 4.2 seconds. The start time is then cleared so each
        // export reports once.
        if (exportBackStartTime > 0) {
            exportBackEndTime = new Date().getTime();
            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppConfig.templateId);
            params.put("time", (exportBackEndTime - exportBackStartTime) + "");
            MediaUtils.logEvent(params, true, AppConfig.templateId, "export_back");
            exportBackStartTime = 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied permission shows the toast and a prompt to the app's settings page, and the
        // camera dialog stays closed. It opens only when no result is a denial. An empty
        // grantResults is a cancelled request and opens nothing.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getResources().getString(R.string.toast_permission_not);
                    uiHandler.sendMessage(msg);
                    // onClose only dismisses. onOk and onCancel both open the app's settings page,
                    // catching a failed start, and then dismiss.
                    CommonDialogs.showGrantPermission(this, new MessageDialog.ButtonListener() {
                        @Override
                        public void onClose(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MessageDialog messageDialog) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            messageDialog.dismiss();
                        }
                    });
                    return;
                }
            }
            cameraDialog.show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A deferred cover page opens first. Otherwise, if every slot has a SourceBean, the
        // preview seeks to 100 and ends paused there.
        if (coverPending) {
            coverPending = false;
            if (renderOutputPath != null) {
                openCoverPage(renderOutputPath);
            }
        } else {
            // Compares sourceBeans with the full size of videoList, unlike tryStartPlayback, which
            // counts only main slots.
            if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
                seekToTime(100);
            }
        }
    }

    @Override
    protected void onResume() {
        // The slot list is refreshed before super.onResume, so it shows AppConfig changes made by
        // the crop and replace screens.
        if (videoAdapter != null) {
            videoAdapter.notifyDataSetChanged();
        }
        super.onResume();
        long timeInMillis = System.currentTimeMillis();
        // 24 * 3600 * 1000 is 86,400,000 and fits in an int. After that long since the last
        // resume, the activity finishes and starts a new instance with the same mergePath; the
        // first resume only records the time.
        if (lastResumeTime != 0 && timeInMillis - lastResumeTime > 24 * 3600 * 1000) {
            finish();
            Intent mainIntent = new Intent(this, MergeActivity.class);
            mainIntent.putExtra("mergePath", mergePath);
            startActivity(mainIntent);
        }
        lastResumeTime = timeInMillis;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int curPos, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Scrubbing pauses playback, and the seek happens when the touch is released.
        pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // seekToTime plays the new position and then pauses again through message 17.
        seekToTime(seekBar.getProgress());
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // setupPlayer runs first because it sets mergePath, which setupLists passes to
        // TextEffectAdapter.
        setupPlayer();
        setupLists();
        // Paths in capturedPhotos not yet in mediaByPath are added to the media library, but only
        // once the album map is loaded. capturedPhotos is then cleared so each path is added once.
        if (AppConfig.mediaByAlbum.size() > 0) {
            // Each captured photo path becomes an image MediaBean named after its last path
            // segment.
            if (AppConfig.capturedPhotos.size() > 0) {
                Iterator<Integer> keyIterator = AppConfig.capturedPhotos.keySet().iterator();
                while (keyIterator.hasNext()) {
                    int key = keyIterator.next();
                    String value = AppConfig.capturedPhotos.get(key);
                    if (value == null) continue;
                    if (!AppConfig.mediaByPath.containsKey(value)) {
                        String[] split = value.split("/");
                        String fileName = split[split.length - 1];
                        MediaBean mediaBean = new MediaBean(fileName, value, Uri.fromFile(new File(value)), 1, MediaBean.imageType);
                        addToMediaLibrary(mediaBean, value);
                    }
                }
                AppConfig.capturedPhotos.clear();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        // Edit-page show events are sent unless the intent passes isReport as false. The source
        // tag goes only on the event outside FeelLucky.
        if (getIntent().getBooleanExtra("isReport", true)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", AppConfig.templateId);
            MediaUtils.logEvent(hashMap, true, AppConfig.templateId, "edit_page_show_total");
            if (AppConfig.isFeelLucky) {
                MediaUtils.logEvent(hashMap, true, AppConfig.templateId, "FeelLucky_step4_EditPage");
            } else {
                if (AppConfig.isFromDynamicLink) {
                    hashMap.put("source", "DynamicLink");
                } else if (AppConfig.isFromTenjinLink) {
                    hashMap.put("source", "tenjinDeeplink");
                }
                MediaUtils.logEvent(hashMap, true, AppConfig.templateId, "edit_page_show");
            }
        }
        mergeSeek.setOnSeekBarChangeListener(this);
        mergeCameraImg.setOnClickListener(this);
        // The camera dialog's photo and video choices dismiss it and call launchCapture with true
        // or false.
        cameraDialog = new CameraDialog(this);
        cameraDialog.setListener(new CameraDialog.CameraDialogListener() {
            @Override
            public void onCameraClick() {
                cameraDialog.dismiss();
                launchCapture(true);
            }

            @Override
            public void onVideoClick() {
                cameraDialog.dismiss();
                launchCapture(false);
            }

            @Override
            public void onCancelClick() {
                cameraDialog.dismiss();
            }
        });
        // The OK action logs reducedresolution_click and switches to 720P; cancel does nothing.
        reducedResolutionDialog = new OkCancelDialog(this, new OkCancelDialog.OkCancelListener() {
            @Override
            public void onOk() {
                MediaUtils.logEvent(null, false, "", "reducedresolution_click");
                selectResolution(1);
            }

            @Override
            public void onCancel() {
            }
        });
        exitDialog = new SaveDialog(this, new SaveDialog.SaveListener() {
            @Override
            public void onSave() {
                exitDialog.dismiss();
                // exitPending gates the save, so a second tap before saveDraftAndExit sets it back
                // does not save twice.
                if (exitPending) {
                    exitPending = false;
                    pausePlayback();
                    // Sessions not opened from a draft also copy the work folder into storage path
                    // 8.
                    boolean b = !AppConfig.isFromDraft;
                    saveDraftAndExit(b);
                }
            }

            @Override
            public void onDelete() {
                exitDialog.dismiss();
                // Delete clears the cache through MediaUtils and returns to MainActivity without
                // saving the draft.
                MediaUtils.clearCacheDir();
                Intent intent = new Intent(MergeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // The resolution dialog dismisses itself and calls selectResolution with 1 for 720P or 2
        // for 1080P.
        resolutionDialog = new ResolutionDialog(this, new ResolutionDialog.OnResolutionSelectListener() {
            @Override
            public void onSelect720() {
                resolutionDialog.dismiss();
                selectResolution(1);
            }

            @Override
            public void onSelect1080() {
                resolutionDialog.dismiss();
                selectResolution(2);
            }
        });
        mergeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolutionDialog.show();
            }
        });
        // Export starts when the touch is released, through onExportTouch rather than a click
        // listener.
        mergeNext.setOnTouchListener((v, event) -> onExportTouch(v, event));
        // Play completion needs no action here.
        player_view_mp.setPlayCompleteListener(new MPlayerView.PlayCompleteListener() {
            @Override
            public void onPlayComplete() {
            }
        });
        guideExportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideExportView.setVisibility(View.GONE);
            }
        });
        guideExportBtn.setOnTouchListener((v, event) -> onGuideExportTouch(v, event));
        mergeNoWm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With sessionCount 1 the no-watermark preference is set and the preview resumes.
                // Otherwise the pay screen opens with request 49.
                if (AppConfig.sessionCount == 1) {
                    AppPreferences.getInstance().setNoWaterMark(true);
                    tryStartPlayback();
                } else {
                    Intent payIntent = new Intent(MergeActivity.this, PayActivity.class);
                    payIntent.putExtra("pay_source", "edit_nowatermark");
                    startActivityForResult(payIntent, 49);
                }
            }
        });
        if (MyApplication.language.equals("ar")) {
            // Arabic layouts load a right-pointing back icon with Glide.
            Glide.with(this).load(R.drawable.right_back_white).into(mergeBack);
        }
    }

    /** Triggers exact time frame render preview updates. */
    public final void seekToTime(long pos) {
        // Pause, seek and then play so the player renders the new position. Message 17 then pauses
        // again once playback is seen, which leaves the preview paused.
        pausePlayback();
        player_view_mp.seekTo(pos);
        startPlayback();
        uiHandler.sendEmptyMessageDelayed(17, 100);
    }
}
