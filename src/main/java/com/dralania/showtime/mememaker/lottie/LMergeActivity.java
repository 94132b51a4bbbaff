/*
 * Loads a template draft from AppConfig.workDir, previews its background video on a GL player with
 * a Lottie overlay and layered filters, lets the user fill, edit, replace or clear source slots
 * and change text effects, and then exports the result. initContent reads config.json and
 * settings.json, then runs initBackground (overlay), initPlayer (player, applyFilters, MergeTask)
 * and initAdapters (slot and text lists) in that order. Export goes from handleNextTouch or
 * handleGuideTouch to buildFilterConfigs and then startRender, whose VideoExporter callbacks post
 * codes to uiHandler. Those codes drive cover creation, retries and a timed progress animation
 * that ends in onRenderComplete and CoverActivity. Most shared state lives in static AppConfig
 * fields that other screens also change.
 */
package com.dralania.showtime.mememaker.lottie;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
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

import app.adapter.TextEffectAdapter;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;
import app.dialog.OkCancelDialog;
import app.dialog.ResolutionDialog;
import app.dialog.SaveDialog;
import app.dialog.TipsDialog;
import app.util.ThreadUtils;

import overlay.effect.render.OverlayEffect;
import com.media.compose.export.VideoExporter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.daasuu.epf.GlPlayerView;
import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.GlFilterConfig;
import com.daasuu.epf.bean.TransformationBean;
import com.daasuu.epf.filter.FilterType;
import com.daasuu.epf.filter.FrameFilter;
import com.daasuu.epf.filter.GlColourTextFilter;
import com.daasuu.epf.filter.GlFilter;
import com.daasuu.epf.filter.GlFilterGroup;
import com.daasuu.epf.filter.GlImageFilter;
import com.daasuu.epf.filter.GlInitFilter;
import com.daasuu.epf.filter.GlPngFilter;
import com.daasuu.epf.filter.Lottie2Filter;
import com.daasuu.epf.filter.LottieFilter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.CoverActivity;
import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.activity.PayActivity;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.StringUtils;
import com.dralania.showtime.mememaker.utils.TimeFormatter;
import com.dralania.showtime.mememaker.view.TextInputDialog;
import com.spx.egl.FilterGroupList;
import com.spx.egl.MPlayerView;
import com.spx.egl.MergeTask;
import com.spx.egl.FilterEntry;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频合成页（Lottie 模板）
 */
@Revision(R.layout.activity_merge)
public class LMergeActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, MergeVideoAdapter.MergeActionListener, TextEffectAdapter.TextAdapterListener {

    // 适配器
    private MergeVideoAdapter videoAdapter;
    /**
     * Created only when AppConfig.filterList has entries, so it stays null when the template has
     * no editable text; applyFontText posts a notify to it.
     */
    private TextEffectAdapter textAdapter;

    // 拍摄相关路径
    private String capturedFilePath;
    /**
     * Set by launchCamera as "V" plus the clock digits from index 7 plus ".jpg";
     * refreshMediaAfterCapture reuses it to build the gallery path on versions below Q.
     */
    private String capturedFileName;

    // Lottie 叠加特效
    private OverlayEffect overlayEffect;
    /**
     * Read from the "duration" key of settings.json and given to the overlay in initBackground;
     * initPlayer later replaces the overlay duration with the loaded video length.
     */
    private long configDuration;
    /**
     * From the "order" key of settings.json; applyFilters picks Lottie2Filter when it is -1 and
     * LottieFilter for any other value, and initBackground passes it to the overlay.
     */
    private int backgroundOrder;

    // 状态
    private boolean playing = true;
    /**
     * Guards the exit dialog's save against a repeated tap: onSave clears it before calling
     * saveDraft, and saveDraft sets it back after it starts MainActivity.
     */
    private boolean canSaveDraft = true;
    private long videoDuration;
    /**
     * workDir plus the background video name from settings.json; it is the MergeTask input, and
     * message 87 copies a compressed video over this file before restarting the render.
     */
    private String sourcePath;
    /**
     * Same path as sourcePath; it is handed to TextEffectAdapter and to the fresh instance that
     * onResume starts after a long pause, as the "mergePath" extra.
     */
    String mergeSourcePath;
    /**
     * Output path given to MergeTask in initPlayer; onRestart opens the cover page with it when a
     * render finished while another screen was on top.
     */
    private String mergedPath;
    /**
     * Whole text of config.json; initBackground creates the overlay only when this is non-empty.
     */
    private String draftConfigJson;
    private String backgroundVideoName;
    private JSONObject settingsJson;
    /**
     * Created in initPlayer with the input and output paths; startRender reads its filter configs
     * and onRenderComplete uses its outputPath for the cover page.
     */
    private MergeTask mergeTask;
    /**
     * The running export job; it is cancelled by messages 96 and 98, by onDestroy, and by its own
     * progress callback once the render screen is no longer shown.
     */
    private VideoExporter exporter;

    // 对话框
    private TipsDialog hdDialog;
    /**
     * Shown when PayActivity returns for request 48 while sessionCount is still 0; its OK button
     * drops the output to 720P.
     */
    private OkCancelDialog reducedResDialog;
    /**
     * Shown by the back button and by the back key; save writes a draft, delete clears the cache,
     * and both return to MainActivity.
     */
    private SaveDialog exitDialog;
    private ResolutionDialog resolutionPicker;

    // UI 控件
    @BindView(R.id.merge_top_bar) LinearLayout mergeTopBar;
    @BindView(R.id.merge_back) ImageButton mergeBack;
    @BindView(R.id.merge_top_dration) TextView mergeTopDration;
    @BindView(R.id.player_view_mp) GlPlayerView player_view_mp;
    @BindView(R.id.preview_parent) FrameLayout preview_parent;
    @BindView(R.id.player_wm) ImageView mergeWm;
    @BindView(R.id.player_no_wm) ImageView mergeNoWm;
    @BindView(R.id.merge_camera) LinearLayout mergeCamera;
    @BindView(R.id.merge_camera_img) ImageButton mergeCameraImg;
    @BindView(R.id.merge_camera_text) TextView mergeCameraText;
    @BindView(R.id.merge_status_group) RelativeLayout mergeStatusGroup;
    @BindView(R.id.merge_status) ImageView mergeStatus;
    @BindView(R.id.merge_time_part) TextView mergeTimePart;
    @BindView(R.id.merge_time_total) TextView mergeTimeTotal;
    @BindView(R.id.merge_seekbar) SeekBar mergeSeek;
    @BindView(R.id.merge_bottom_bar) LinearLayout mergeBottomBar;
    @BindView(R.id.merge_spinner_text) TextView mergeSpinnerText;
    @BindView(R.id.merge_spinner) LinearLayout mergeSpinner;
    @BindView(R.id.merge_next) TextView mergeNext;
    @BindView(R.id.merge_btn_group) LinearLayout mergeGroup;
    @BindView(R.id.bottom_video) LinearLayout mergeVideoB;
    @BindView(R.id.bottom_text) LinearLayout mergeTextB;
    @BindView(R.id.merge_video_btn) TextView mergeVideoBtn;
    @BindView(R.id.merge_text_btn) TextView mergeTextBtn;
    @BindView(R.id.merge_video_recyclerview) RecyclerView mergeVideoRecycler;
    @BindView(R.id.merge_text_recyclerview) RecyclerView mergeTextRecycler;
    @BindView(R.id.render_group) RelativeLayout renderGroup;
    @BindView(R.id.render_mask) ImageView renderMask;
    @BindView(R.id.render_progress) TextView renderProgress;
    @BindView(R.id.render_progress_point) TextView renderProgressPoint;
    @BindView(R.id.merge_export_title) LinearLayout mergeExportTitle;
    @BindView(R.id.guide_export_view) LinearLayout guideExportView;
    @BindView(R.id.guide_export_hide) LinearLayout guideExportHide;
    @BindView(R.id.guide_export_btn) TextView guideExportBtn;
    @BindView(R.id.guide_export_lottie) LottieAnimationView guideExportLottie;
    @BindView(R.id.render_text) TextView renderText;
    @BindView(R.id.render_border) View renderBorder;

    // 选中状态
    private int selectedIndex = 0;
    /**
     * Wall-clock time of the previous onResume; a gap of more than 24 hours makes onResume restart
     * the activity.
     */
    long lastResumeTime = 0;

    // 滤镜配置
    public List<GlFilterConfig> filterConfigs;
    /**
     * Attached as is to each exported config whose group contains a TRANSFORMATION filter.
     */
    private ArrayList<TransformationBean> transformations;

    // 权限与渲染状态
    private final String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Set just before the exporter is built; onRenderComplete reports the elapsed time once
     * through renderReported.
     */
    private long renderStartTime = 0;
    private long renderEndTime = 0;
    /**
     * Width in pixels the overlay is scaled to: initBackground divides it by the overlay's
     * intrinsic width, so an intrinsic 1080 gives a scale of about 0.667.
     */
    private float targetWidth = 720;
    /**
     * Set when a render finishes while another activity is on top; onRestart clears it and opens
     * the cover page then.
     */
    private boolean exportPending = false;

    // 渲染进度
    private int renderProgressValue = 0;
    /**
     * Set by message 85; each progress stage then switches to stage 35, which fills the bar and
     * calls onRenderComplete.
     */
    private boolean renderCancelled = false;
    /**
     * Only ever incremented, so the limits in onFailed count every failure of this screen across
     * all retries and error kinds together.
     */
    private int failCount = 0;
    /**
     * Step delay for stage 35, computed the first time that stage runs and reused for the rest of
     * it.
     */
    private int progressDelay = 0;
    private String[] resolutionLabels = {"720P", "1080P"};

    // 导出计时
    private long exportStartTime = 0;
    private long exportEndTime = 0;
    /**
     * Keeps the render_time events to a single report per activity instance.
     */
    private boolean renderReported = false;

    // 进度动画
    private int dotsPhase = 1;
    /**
     * Makes stage 34 start the dots animation only once.
     */
    private boolean pointShown = false;

    // 32~35：渲染进度动画；36：省略号动画；84~87、96~98：导出流程
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // obj is shown with toString; sendHandlerMessage posts string messages with this
                // code.
                case 0: {
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1: {
                    Toast.makeText(activityInstance, R.string.network_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Polls every 100 ms until the player reports it is playing, then pauses it, and
                // polls again if it is still playing; initPlayer uses this so the preview stays
                // paused while required slots are empty.
                case 16: {
                    if (player_view_mp != null && player_view_mp.isPlaying()) {
                        pausePlayback();
                        if (player_view_mp.isPlaying()) {
                            uiHandler.sendEmptyMessageDelayed(16, 100);
                        }
                    } else {
                        uiHandler.sendEmptyMessageDelayed(16, 100);
                    }
                    break;
                }
                // Posted by seekTo: once the player is playing it is paused a single time, so a
                // seek shows the new frame and then stops.
                case 17: {
                    if (player_view_mp != null && player_view_mp.isPlaying()) {
                        pausePlayback();
                    } else {
                        uiHandler.sendEmptyMessageDelayed(17, 100);
                    }
                    break;
                }
                // First stage: +2 every 20 ms up to 600, which is 300 steps, about 6 seconds to
                // reach 60%.
                case 32: {
                    if (renderProgressValue < 600) {
                        if (renderCancelled) {
                            uiHandler.sendEmptyMessage(35);
                            break;
                        }
                        renderProgressValue += 2;
                        updateRenderProgress(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + ((double) renderProgressValue / 10));
                        } else {
                            renderProgress.setText(((double) renderProgressValue / 10) + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(32, 20);
                    } else {
                        uiHandler.sendEmptyMessage(33);
                    }
                    break;
                }
                // Second stage: +2 every 150 ms up to 900, which is 150 steps, about 22.5 seconds;
                // it reschedules only while renderProgress is bound.
                case 33: {
                    if (renderProgressValue < 900) {
                        if (renderCancelled) {
                            uiHandler.sendEmptyMessage(35);
                            break;
                        }
                        renderProgressValue += 2;
                        updateRenderProgress(renderProgressValue);
                        if (renderProgress != null) {
                            if (MyApplication.language.equals("ar")) {
                                renderProgress.setText("%" + ((double) renderProgressValue / 10));
                            } else {
                                renderProgress.setText(((double) renderProgressValue / 10) + "%");
                            }
                            uiHandler.sendEmptyMessageDelayed(33, 150);
                        }
                    } else {
                        uiHandler.sendEmptyMessage(34);
                    }
                    break;
                }
                // Third stage: +1 every 250 ms up to 998, which is 98 steps, about 24.5 seconds;
                // at 998 it holds and polls every 100 ms until renderCancelled is set.
                case 34: {
                    if (renderProgressValue < 998) {
                        if (renderCancelled) {
                            uiHandler.sendEmptyMessage(35);
                            break;
                        }
                        renderProgressValue += 1;
                        updateRenderProgress(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + ((double) renderProgressValue / 10));
                        } else {
                            renderProgress.setText(((double) renderProgressValue / 10) + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(34, 250);
                    } else {
                        // At the hold value a set renderCancelled completes directly instead of
                        // going through stage 35.
                        if (renderCancelled) {
                            onRenderComplete();
                            break;
                        }
                        uiHandler.sendEmptyMessageDelayed(34, 100);
                        // Dots start only once, one second after the hold begins.
                        if (!pointShown) {
                            renderProgressPoint.setVisibility(View.VISIBLE);
                            uiHandler.sendEmptyMessageDelayed(36, 1000);
                            pointShown = true;
                        }
                    }
                    break;
                }
                // Finishing stage, entered when renderCancelled is seen: it fills the bar to 1000
                // within about two seconds and then calls onRenderComplete.
                case 35: {
                    if (renderProgressValue < 1000) {
                        if (progressDelay == 0) {
                            // Integer math, computed once: from 600 it is 2000 / 400 * 2 = 10 ms
                            // per +2 step, so the remaining 200 steps take about 2 seconds; from
                            // 998 it is 2000 / 2 * 2 = 2000 ms for the last step.
                            progressDelay = (2000) / (1000 - renderProgressValue) * 2;
                        }
                        renderProgressValue += 2;
                        // Clamps the value so an odd starting value such as 999 ends at exactly
                        // 1000.
                        if (renderProgressValue > 1000) {
                            renderProgressValue = 1000;
                        }
                        updateRenderProgress(renderProgressValue);
                        if (MyApplication.language.equals("ar")) {
                            renderProgress.setText("%" + ((double) renderProgressValue / 10));
                        } else {
                            renderProgress.setText(((double) renderProgressValue / 10) + "%");
                        }
                        uiHandler.sendEmptyMessageDelayed(35, progressDelay);
                    } else {
                        onRenderComplete();
                    }
                    break;
                }
                // The dots stop once the bar is full or completion has been signalled.
                case 36: {
                    if (renderProgressValue >= 1000 || renderCancelled) {
                        break;
                    }
                    switch (dotsPhase) {
                        case 1:
                            renderProgressPoint.setText(".");
                            dotsPhase = 2;
                            break;
                        case 2:
                            renderProgressPoint.setText("..");
                            dotsPhase = 3;
                            break;
                        case 3:
                            renderProgressPoint.setText("...");
                            dotsPhase = 1;
                            break;
                    }
                    uiHandler.sendEmptyMessageDelayed(36, 1000);
                    break;
                }
                // Export succeeded and obj is the exported file path; FFmpegUtils.createCover is
                // given code 86 for its reply.
                case 84: {
                    FFmpegUtils.createCover((String) msg.obj, uiHandler, 86);
                    break;
                }
                case 85: {
                    renderCancelled = true;
                    break;
                }
                // obj comes from the cover step; saveCover writes the cover to workDir/cover.jpeg
                // and passes code 85 on to FFmpegUtils.setCover.
                case 86: {
                    String path = (String) msg.obj;
                    String folder = AppConfig.workDir + "/";
                    saveCover(path, folder + "cover.jpeg");
                    break;
                }
                // obj is the compressed video; it replaces the file at sourcePath and the render
                // restarts from it.
                case 87: {
                    FileUtils2.copyFile((String) msg.obj, sourcePath);
                    startRender();
                    break;
                }
                // Cancels the failed export and restarts it after 2 seconds through message 97.
                case 96: {
                    exporter.cancel();
                    uiHandler.sendEmptyMessageDelayed(97, 2000);
                    break;
                }
                // Restarts only while views are still bound, with mergeBack as the check.
                case 97: {
                    if (mergeBack != null) {
                        startRender();
                    }
                    break;
                }
                // Cancels the export and compresses the source first; the compressed result comes
                // back as message 87.
                case 98: {
                    exporter.cancel();
                    FFmpegUtils.compressVideo(sourcePath, uiHandler, 87);
                    break;
                }
            }
        }
    };

    // ---------- 业务逻辑方法 ----------

    private void updateTimeDisplay(long time) {
        // Called from the player's progress listener; the maximum is set on each call from
        // videoDuration, and both values are in milliseconds.
        mergeTimePart.setText(TimeFormatter.formatDuration(time));
        mergeTimeTotal.setText(TimeFormatter.formatDuration(videoDuration));
        mergeSeek.setMax((int) videoDuration);
        mergeSeek.setProgress((int) time);
    }

    /**
     * Resumes playback and marks the state as playing.
     */
    private void resumePlayback() {
        player_view_mp.play();
        mergeStatus.setImageResource(2131231044);
        playing = true;
    }

    /**
     * Names the photo from the clock: for 1712345678901, substring(7) gives "678901", so the file
     * is "V678901.jpg" in storage directory 7. It shares it through the FileProvider authority
     * packageName + ".fileprovider", and onActivityResult handles request 3802. If the provider
     * rejects the path, the exception is printed and no camera opens, although capturedFilePath
     * has already been set.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capturedFileName = "V" + String.valueOf(System.currentTimeMillis()).substring(7) + ".jpg";
        capturedFilePath = FileUtils2.getStoragePath(this, 7) + capturedFileName;
        File file = new File(capturedFilePath);
        try {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 3802);
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 321 is matched in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, cameraPermissions, 321);
    }

    /**
     * Hides the editing bars, shows the render panel at 0% and paints the preview background
     * black. The resize runs in a posted Runnable so the measured height exists by then; width =
     * height / 16 * 9 in integer math, so a height of 1600 gives 900 and so does 1601.
     */
    private void enterRenderMode() {
        mergeBack.setVisibility(View.GONE);
        mergeTopBar.setVisibility(View.GONE);
        mergeBottomBar.setVisibility(View.GONE);
        mergeStatusGroup.setVisibility(View.GONE);
        mergeGroup.setVisibility(View.GONE);
        renderGroup.setVisibility(View.VISIBLE);
        mergeExportTitle.setVisibility(View.VISIBLE);
        preview_parent.setBackgroundColor(getResources().getColor(R.color.black));
        updateRenderProgress(0);
        if (MyApplication.language.equals("ar")) {
            renderProgress.setText("%0.0");
        } else {
            renderProgress.setText("0.0%");
        }
        renderGroup.post(new Runnable() {
            @Override
            public void run() {
                if (renderGroup != null) {
                    ViewGroup.LayoutParams lp = renderGroup.getLayoutParams();
                    int height = renderGroup.getMeasuredHeight();
                    int width = height / 16 * 9;
                    lp.height = height;
                    lp.width = width;
                    renderGroup.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Index 1 sets 720x1280 and index 2 sets 1080x1920 in static AppConfig and stores the choice;
     * any other index changes nothing. The first time 1080P is picked, playback pauses, a tips
     * dialog is shown, and a stored flag stops it from showing again.
     */
    private void selectResolution(int index) {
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
                if (!AppPreferences.getInstance().isOutputDialog()) {
                    pausePlayback();
                    hdDialog = new TipsDialog(this);
                    hdDialog.show();
                    AppPreferences.getInstance().setOutputDialog(true);
                }
                break;
        }
    }

    /**
     * On Q and later only photo captures (3802) are saved to the gallery through MediaUtils. On
     * older versions the file moves to storage directory 9, keeps its old path if the rename
     * fails, and a media-scan broadcast is sent for the final path.
     */
    private void refreshMediaAfterCapture(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (requestCode == 3802) {
                MediaUtils.saveImageToGallery(this, capturedFilePath);
            }
        } else {
            String newPath = FileUtils2.getStoragePath(this, 9) + capturedFileName;
            boolean renamed = FileUtils2.renameFile(capturedFilePath, newPath);
            if (renamed) {
                capturedFilePath = newPath;
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + capturedFilePath)));
        }
    }

    /**
     * Checks every entry of the player's filter list, and in each FILTER_GROUP_SAMPLE group sets
     * the new text on every TXET filter whose effect sourceId matches, so more than one match is
     * updated.
     */
    private void updateTextFilter(int sourceId, String newText) {
        LinkedList<FilterEntry> groups = player_view_mp.getFilterList().getEntries();
        for (int i = 0; i < groups.size(); i++) {
            GlFilter filter = groups.get(i).filter;
            if (filter.getFilterType().equals(FilterType.FILTER_GROUP_SAMPLE)) {
                GlFilterGroup group = (GlFilterGroup) filter;
                List<GlFilter> allFilters = group.getFilters();
                for (int j = 0; j < group.getFilters().size(); j++) {
                    if (allFilters.get(j).getFilterType().equals(FilterType.TXET) &&
                        ((GlColourTextFilter) allFilters.get(j)).getEffectBean().getSourceId() == sourceId) {
                        ((GlColourTextFilter) allFilters.get(j)).setModify(newText);
                    }
                }
            }
        }
    }

    /**
     * Code 85 is passed so uiHandler can mark the render as done once the cover is attached to the
     * merge output.
     */
    private void saveCover(String videoPath, String coverPath) {
        FFmpegUtils.setCover(videoPath, coverPath, mergeTask.outputPath, uiHandler, 85);
    }

    /**
     * CoverActivity receives the finished video under the "finishPath" extra, with a fade
     * transition.
     */
    private void openCoverPage(String path) {
        Intent intent = new Intent(activityInstance, CoverActivity.class);
        intent.putExtra("finishPath", path);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /**
     * Builds a JSON snapshot of the template metadata plus two objects keyed by slot index as
     * strings, "selectPath" from sourceBeans and "cropPath" from sourceBeansAlt, whose values are
     * SourceBean JSON strings from Gson. A JSONException stops adding keys but whatever was put is
     * still written. The result replaces workDir/data.txt, opened in "rwd" mode, and the seek goes
     * to the length of the new empty file, which is 0.
     */
    private void writeDraftFile() {
        JSONObject root = new JSONObject();
        try {
            root.put("template", AppConfig.templateDir);
            root.put("templateId", AppConfig.templateId);
            root.put("templateName", AppConfig.templateName);
            root.put("templateCoverTime", AppConfig.templateCoverTime);
            root.put("draftVersion", AppConfig.draftVersion);

            // selectPath
            JSONObject selectPath = new JSONObject();
            for (Map.Entry<Integer, com.dralania.showtime.mememaker.bean.SourceBean> entry : AppConfig.sourceBeans.entrySet()) {
                com.dralania.showtime.mememaker.bean.SourceBean bean = entry.getValue();
                selectPath.put(entry.getKey() + "", new Gson().toJson(bean));
            }
            root.put("selectPath", selectPath);

            // cropPath
            JSONObject cropPath = new JSONObject();
            for (Map.Entry<Integer, com.dralania.showtime.mememaker.bean.SourceBean> entry : AppConfig.sourceBeansAlt.entrySet()) {
                com.dralania.showtime.mememaker.bean.SourceBean bean = entry.getValue();
                cropPath.put(entry.getKey() + "", new Gson().toJson(bean));
            }
            root.put("cropPath", cropPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = root.toString();
        String filePath = AppConfig.workDir + "/";
        RandomAccessFile file = null;
        try {
            File dataFile = new File(filePath + "data.txt");
            if (dataFile.exists()) {
                FileUtils2.deleteRecursively(dataFile);
            }
            dataFile.createNewFile();
            file = new RandomAccessFile(dataFile, "rwd");
            file.seek(dataFile.length());
            file.write(json.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Turns each live filter entry into a GlFilterConfig with its time range. A DEFAULT root gives
     * a config with an empty type list; any other root is cast to GlFilterGroup, and each child
     * becomes a FilterTypeBean holding the type name, times and a payload chosen by type. It then
     * pauses the preview and starts the render.
     */
    private void buildFilterConfigs() {
        LinkedList<FilterEntry> groups = player_view_mp.getFilterList().getEntries();
        // The loop stops one short, so the last FilterEntry in the player's list is never copied
        // into the export.
        for (int i = 0; i < groups.size() - 1; i++) {
            FilterEntry group = groups.get(i);
            GlFilter root = group.filter;
            ArrayList<FilterTypeBean> typeList = new ArrayList<>();
            GlFilterConfig config = new GlFilterConfig(typeList, group.startTime, group.endTime);
            if (root.getFilterType() != FilterType.DEFAULT) {
                GlFilterGroup filterGroup = (GlFilterGroup) root;
                for (GlFilter filter : filterGroup.getFilters()) {
                    FilterTypeBean typeBean = new FilterTypeBean(filter.getFilterType() + "", filter.startTime, filter.endTime);
                    // The bean for a TRANSFORMATION filter gets no payload; its data goes on the
                    // config through the shared transformations list.
                    if (filter.getFilterType() == FilterType.TRANSFORMATION) {
                        config.setTransformationBeanArrayList(transformations);
                    } else if (filter.getFilterType() == FilterType.IMAGE) {
                        typeBean.setObject(((GlImageFilter) filter).getEffectBean());
                    } else if (filter.getFilterType() == FilterType.TXET) {
                        typeBean.setObject(((GlColourTextFilter) filter).getEffectBean());
                    } else if (filter.getFilterType() == FilterType.PNG) {
                        typeBean.setObject(((GlPngFilter) filter).getPng());
                    } else if (filter.getFilterType() == FilterType.FRAME) {
                        typeBean.setObject(((FrameFilter) filter).getEffectBean());
                    }
                    typeList.add(typeBean);
                }
            }
            filterConfigs.add(config);
        }
        pausePlayback();
        startRender();
    }

    /**
     * Counts slots whose sourceId is 0; for example, 4 slots with two at sourceId 0 give 2.
     * Playback resumes only when sourceBeans has at least that many entries.
     */
    private int countRequiredVideos() {
        int count = 0;
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            if (AppConfig.videoList.get(i).getSourceId() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Hides the watermark-removal button and resumes the preview only when enough slots are
     * filled.
     */
    private void checkExportComplete() {
        mergeNoWm.setVisibility(View.GONE);
        if (AppConfig.sourceBeans.size() >= countRequiredVideos()) {
            resumePlayback();
        }
    }

    /**
     * The text list and the tab group appear only when the template has text effects. The
     * resolution label and AppConfig size come from the stored preference; any value other than 1
     * or 2 leaves the AppConfig size and label as they were.
     */
    private void initAdapters() {
        mergeVideoRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        videoAdapter = new MergeVideoAdapter(this, AppConfig.videoList);
        mergeVideoRecycler.setAdapter(videoAdapter);
        videoAdapter.setActionListener(this);

        if (AppConfig.filterList.size() > 0) {
            mergeTextRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            textAdapter = new TextEffectAdapter(this, AppConfig.filterList, mergeSourcePath);
            mergeTextRecycler.setAdapter(textAdapter);
            textAdapter.setSelectListener(this);
            mergeGroup.setVisibility(View.VISIBLE);
        } else {
            mergeGroup.setVisibility(View.GONE);
        }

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

    /**
     * Releases any earlier OverlayEffect instance before building one for this draft. The scale is
     * computed after prepare from the intrinsic width; for example, an intrinsic 540 gives 720 /
     * 540, about 1.333. With no config text, no overlay is created here.
     */
    private void initBackground() {
        String basePath = AppConfig.workDir;
        OverlayEffect prev = OverlayEffect.getInstance();
        if (prev != null) {
            prev.release();
        }
        if (!StringUtils.isEmpty(draftConfigJson)) {
            overlayEffect = OverlayEffect.create(basePath, draftConfigJson);
            overlayEffect.attachView(player_view_mp);
            overlayEffect.setDuration(configDuration);
            overlayEffect.setOrder(this.backgroundOrder);
            overlayEffect.prepare();
            float imgWidth = overlayEffect.getIntrinsicWidth();
            float targetScale = targetWidth / imgWidth;
            overlayEffect.setScale(targetScale);
        }
    }

    /**
     * If the background video is missing, only a toast is shown and nothing else is set up.
     * Otherwise the player is prepared; when fewer slots are filled than countRequiredVideos
     * requires, message 16 keeps it paused. The overlay takes the real video length, and the
     * listener is a Kotlin Function1 that receives a Number of milliseconds. applyFilters runs
     * before MergeTask is created so the filter list exists before export.
     */
    private void initPlayer() {
        sourcePath = AppConfig.workDir + "/" + backgroundVideoName;
        mergeSourcePath = AppConfig.workDir + "/" + backgroundVideoName;
        File videoFile = new File(sourcePath);
        if (!videoFile.exists()) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } else {
            player_view_mp.setDataSource(sourcePath);
            if (AppConfig.sourceBeans.size() < countRequiredVideos()) {
                player_view_mp.prepare();
                uiHandler.sendEmptyMessage(16);
            } else {
                player_view_mp.prepare();
            }
            videoDuration = player_view_mp.loadDuration(this, sourcePath);
            if (AppConfig.isUpdateRequired) {
                mergeTopDration.setVisibility(View.VISIBLE);
                mergeTopDration.setText(String.valueOf(videoDuration));
            }
            overlayEffect.setDuration(videoDuration);
            player_view_mp.setProgressListener(new Function1() {
                @Override
                public Object invoke(Object o) {
                    onProgress(((Number) o).longValue());
                    return Unit.INSTANCE;
                }

                public final void onProgress(long time) {
                    updateTimeDisplay(time);
                    // The export guide appears at most once: between 3 and 4 seconds, while the
                    // editing bars are visible, the guide is hidden and the stored flag is still
                    // set; clearing the flag stops it from showing again.
                    if (time >= 3000 && time <= 4000 &&
                        mergeBack.getVisibility() == View.VISIBLE &&
                        guideExportView.getVisibility() == View.GONE &&
                        AppPreferences.getInstance().isGuideExport()) {
                        // Without the text/video tab group, the part of the guide that sits over
                        // it is hidden as well.
                        if (mergeGroup.getVisibility() == View.GONE) {
                            guideExportHide.setVisibility(View.GONE);
                        }
                        MediaUtils.logEvent(null, false, "", "guideShow_ExportVideo");
                        guideExportLottie.setAnimation("guide_click.json");
                        // A repeat count of 3 plays the click animation four times; onAnimationEnd
                        // then hides it.
                        guideExportLottie.setRepeatCount(3);
                        guideExportLottie.playAnimation();
                        guideExportLottie.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                guideExportLottie.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                        guideExportView.setVisibility(View.VISIBLE);
                        AppPreferences.getInstance().setGuideExport(false);
                    }
                }
            });
            applyFilters();
            // Clock digits from index 7 name the merge output in storage directory 7.
            String suffix = String.valueOf(System.currentTimeMillis()).substring(7);
            mergedPath = FileUtils2.getStoragePath(this, 7) + suffix + ".mp4";
            mergeTask = new MergeTask(sourcePath, mergedPath);
            filterConfigs = mergeTask.getFilterConfigs();
        }
    }

    /**
     * Every action is consumed. Export starts on release, and only when every slot in videoList
     * has a source.
     */
    private boolean handleNextTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mergeNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                pausePlayback();
                if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
                    // A 1080P export with sessionCount 0 opens PayActivity under request 48
                    // instead of exporting; onActivityResult handles the return.
                    if (AppPreferences.getInstance().getOutputData() == 2 && AppConfig.sessionCount == 0) {
                        Intent intent = new Intent(this, PayActivity.class);
                        intent.putExtra("pay_source", "HD_export");
                        startActivityForResult(intent, 48);
                        return true;
                    }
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
                    // Marks the export start so onPause can report an abandoned export.
                    exportStartTime = new Date().getTime();
                    buildFilterConfigs();
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.merge_export_fail));
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Same export flow as handleNextTouch, except that it also scales the guide button with the
     * export button and hides the guide overlay on release.
     */
    private boolean handleGuideTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                guideExportBtn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                mergeNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                guideExportBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                guideExportBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                mergeNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                MediaUtils.logEvent(null, false, "", "guideClick_ExportVideo");
                guideExportView.setVisibility(View.GONE);
                pausePlayback();
                if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
                    if (AppPreferences.getInstance().getOutputData() == 2 && AppConfig.sessionCount == 0) {
                        Intent intent = new Intent(this, PayActivity.class);
                        intent.putExtra("pay_source", "HD_export");
                        startActivityForResult(intent, 48);
                        return true;
                    }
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
                    exportStartTime = new Date().getTime();
                    buildFilterConfigs();
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.merge_export_fail));
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Always writes data.txt. With copyToThird it copies the whole workDir into storage directory
     * 8 under its last path segment, so ".../drafts/abc" goes to savePath + "abc"; a failed copy
     * shows a toast and returns without leaving the screen. On success it returns to MainActivity
     * with CLEAR_TOP.
     */
    private void saveDraft(boolean copyToThird) {
        writeDraftFile();
        if (copyToThird) {
            String savePath = FileUtils2.getStoragePath(this, 8);
            String musicUrl = AppConfig.workDir;
            String folderName = musicUrl.substring(musicUrl.lastIndexOf("/") + 1);
            if (!FileUtils2.copyDirectory(AppConfig.workDir, savePath + folderName, true)) {
                sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_fail));
                return;
            }
            sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_success));
        } else {
            sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.toast_save_draft_success));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        canSaveDraft = true;
    }

    /**
     * Puts the bean at the head of the "all" album list and of the album named after the file's
     * parent directory, so ".../DCIM/Camera/x.jpg" goes under "Camera". It also indexes the bean
     * by path and asks the media scanner to add the file. The path needs at least one parent
     * segment for parts.length - 2 to exist.
     */
    private void registerMedia(com.dralania.showtime.mememaker.bean.MediaBean bean, String path) {
        String[] parts = path.split("/");
        String folderName = parts[parts.length - 2];
        ArrayList<com.dralania.showtime.mememaker.bean.MediaBean> allList = AppConfig.mediaByAlbum.get(getResources().getString(R.string.allStr));
        if (allList == null) {
            allList = new ArrayList<>();
        }
        allList.add(0, bean);
        AppConfig.mediaByAlbum.put(getResources().getString(R.string.allStr), allList);

        ArrayList<com.dralania.showtime.mememaker.bean.MediaBean> folderList;
        if (AppConfig.mediaByAlbum.containsKey(folderName)) {
            folderList = AppConfig.mediaByAlbum.get(folderName);
            if (folderList == null) {
                folderList = new ArrayList<>();
            }
            folderList.add(0, bean);
        } else {
            folderList = new ArrayList<>();
            folderList.add(bean);
        }
        AppConfig.mediaByAlbum.put(folderName, folderList);
        AppConfig.mediaByPath.put(path, bean);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
    }

    /**
     * Builds one root group that spans 0 to 600000 ms, ten minutes, and adds children in this
     * order: the Lottie and init filters, the face frame filter when face data exists, sorted
     * effects (font to GlColourTextFilter, frame to FrameFilter), sorted frame effects, filters
     * from visual.json, PNG filters from screening.json, and a closing GlInitFilter.
     */
    private void applyFilters() {
        GlFilterGroup rootGroup;
        if (this.backgroundOrder == -1) {
            rootGroup = new GlFilterGroup(activityInstance, new Lottie2Filter(activityInstance, overlayEffect), new GlInitFilter());
        } else {
            rootGroup = new GlFilterGroup(activityInstance, new LottieFilter(activityInstance, overlayEffect), new GlInitFilter());
        }
        // The group is handed to the player before its later children are added, so every
        // addFilters call below changes the same object the player holds.
        player_view_mp.addFilterGroup(0L, 600000L, rootGroup);

        if (AppConfig.repicData.getVideoBean() != null) {
            EffectBean bean = new EffectBean();
            bean.setResources(AppConfig.faceAnimFolder);
            bean.setTempPath(AppConfig.workDir);
            // Start and end are parsed from strings; a value that is not a number throws
            // NumberFormatException, which is not caught here.
            bean.setStart(Long.parseLong(AppConfig.repicData.getStartAt()));
            bean.setEnd(Long.parseLong(AppConfig.repicData.getEndAt()));
            bean.setPosition(AppConfig.repicData.getSeat());
            bean.setzIndex(Integer.parseInt(AppConfig.repicData.getzIndex()));
            bean.setFPS(30);
            rootGroup.addFilters(new FrameFilter(activityInstance, bean));
        }

        if (AppConfig.effectList.size() > 0) {
            // Sorting a copy leaves AppConfig.effectList in its original order; the order comes
            // from EffectBean's natural ordering.
            List<EffectBean> effects = new ArrayList<>(AppConfig.effectList);
            Collections.sort(effects);
            for (int i = 0; i < effects.size(); i++) {
                EffectBean bean = effects.get(i);
                // Effect resources are resolved against the template directory, whereas the face
                // frame above uses workDir.
                bean.setTempPath(AppConfig.templateDir);
                if (bean.getType().equals("font")) {
                    rootGroup.addFilters(new GlColourTextFilter(activityInstance, bean));
                } else if (bean.getType().equals("frame")) {
                    rootGroup.addFilters(new FrameFilter(activityInstance, bean));
                }
            }
        }

        if (AppConfig.frameEffectList.size() > 0) {
            List<EffectBean> frameBeans = new ArrayList<>(AppConfig.frameEffectList);
            Collections.sort(frameBeans);
            for (int i = 0; i < frameBeans.size(); i++) {
                EffectBean bean = frameBeans.get(i);
                bean.setTempPath(AppConfig.templateDir);
                if (bean.getType().equals("frame")) {
                    rootGroup.addFilters(new FrameFilter(activityInstance, bean));
                }
            }
        }

        String visualJsonPath = AppConfig.workDir + "/" + "visual.json";
        File visualFile = new File(visualJsonPath);
        if (visualFile.exists()) {
            String fileContent = FileUtils2.readFile(visualFile);
            // visual.json holds an array of FilterTypeBean; each one is turned into a filter by
            // FilterType.getGlFilter with the root group as context.
            ArrayList<FilterTypeBean> filterBeans = new Gson().fromJson(fileContent,
                new TypeToken<ArrayList<FilterTypeBean>>() {}.getType());
            Collections.sort(filterBeans);
            for (FilterTypeBean bean : filterBeans) {
                GlFilter filter = FilterType.getGlFilter(bean, activityInstance, rootGroup);
                rootGroup.addFilters(filter);
            }
        }

        // Any failure reading or parsing screening.json is printed and that layer is skipped; each
        // bean's sourceId becomes its payload before the PNG filter is built.
        try {
            String screeningFilePath = AppConfig.templateDir + "screening.json";
            File screeningFile = new File(screeningFilePath);
            if (screeningFile.exists()) {
                String fileContent = FileUtils2.readFile(screeningFile);
                ArrayList<FilterTypeBean> filterBeans = new Gson().fromJson(fileContent,
                    new TypeToken<ArrayList<FilterTypeBean>>() {}.getType());
                if (filterBeans != null) {
                    for (FilterTypeBean bean : filterBeans) {
                        bean.setObject(bean.getSourceId());
                        GlPngFilter pngFilter = new GlPngFilter(activityInstance, bean);
                        rootGroup.addFilters(pngFilter);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The watermark-removal button stays visible only when auto-save is on and the session-1
        // no-watermark preference does not apply; for example, isAutoSave with sessionCount 2
        // keeps it shown.
        if (AppConfig.isAutoSave) {
            if (AppConfig.sessionCount == 1 && AppPreferences.getInstance().isNoWaterMark()) {
                mergeNoWm.setVisibility(View.GONE);
            }
        } else {
            mergeNoWm.setVisibility(View.GONE);
        }

        rootGroup.addFilters(new GlInitFilter());
    }

    /**
     * The item's text is changed on the calling thread, while the adapter notify is posted through
     * ThreadUtils; selectedIndex is read when the posted task runs.
     */
    private void applyFontText(String text) {
        AppConfig.filterList.get(selectedIndex).getFont().setText(text);
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                textAdapter.notifyItemChanged(selectedIndex);
            }
        });
    }

    private void pausePlayback() {
        player_view_mp.pause();
        mergeStatus.setImageResource(2131231045);
        playing = false;
    }

    /**
     * Acts only while the render title is visible. It shows 100%, reports the render time once,
     * and clears exportStartTime so onPause reports nothing. If this activity is on top it clears
     * the failure marker and opens the cover page; otherwise exportPending defers that to
     * onRestart.
     */
    private void onRenderComplete() {
        if (mergeExportTitle.getVisibility() == View.VISIBLE) {
            updateRenderProgress(1000);
            if (MyApplication.language.equals("ar")) {
                renderProgress.setText("%100.0");
            } else {
                renderProgress.setText("100.0%");
            }
            renderEndTime = new Date().getTime();
            if (renderEndTime - renderStartTime > 0 && !renderReported) {
                renderReported = true;
                HashMap<String, String> params = new HashMap<>();
                params.put("id", AppConfig.templateId);
                params.put("time", (renderEndTime - renderStartTime) + "");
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
            exportStartTime = 0L;
            if (MediaUtils.isActivityOnTop("LMergeActivity", getApplicationContext())) {
                AppPreferences.getInstance().setTemplateFail("0");
                openCoverPage(mergeTask.outputPath);
            } else {
                exportPending = true;
            }
        }
    }

    /**
     * Maps progress (0 to 1000) onto the panel's measured width: with width 900 and progress 450,
     * the border sits 405 px in and the mask covering the unrendered part is 495 px wide. For
     * Arabic the margins are on the right, so the bar fills from the right.
     */
    private void updateRenderProgress(int progress) {
        if (renderGroup != null) {
            int totalWidth = renderGroup.getMeasuredWidth();
            int borderLeft = (int) ((float) totalWidth * ((float) progress / 1000));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) renderBorder.getLayoutParams();
            if (MyApplication.language.equals("ar")) {
                lp.rightMargin = borderLeft;
            } else {
                lp.leftMargin = borderLeft;
            }
            renderBorder.setLayoutParams(lp);

            RelativeLayout.LayoutParams mp = (RelativeLayout.LayoutParams) renderMask.getLayoutParams();
            mp.width = totalWidth - borderLeft;
            if (MyApplication.language.equals("ar")) {
                mp.rightMargin = borderLeft;
            } else {
                mp.leftMargin = borderLeft;
            }
            renderMask.setLayoutParams(mp);
        }
    }

    /**
     * Shows the render UI, releases the preview player, decides on a watermark, rebuilds a
     * FilterGroupList from the merge configs and starts a 30 fps export at the AppConfig
     * resolution. The template id is stored as a failure marker after start and set back to "0" on
     * completion or when retries run out. Any exception during setup finishes the activity.
     */
    private void startRender() {
        enterRenderMode();
        player_view_mp.release();
        mergeNoWm.setVisibility(View.GONE);
        boolean watermark;
        // A watermark is applied when auto-save is on, unless sessionCount is 1 and the
        // no-watermark preference is set.
        if (AppConfig.isAutoSave && (AppConfig.sessionCount != 1 || !AppPreferences.getInstance().isNoWaterMark())) {
            mergeWm.setVisibility(View.VISIBLE);
            watermark = true;
        } else {
            watermark = false;
        }

        try {
            FilterGroupList groupList = new FilterGroupList();
            for (GlFilterConfig config : mergeTask.getFilterConfigs()) {
                groupList.add(new FilterEntry(
                    config.startTimeMs,
                    config.endTimeMs,
                    FilterType.createGlFilter(config, activityInstance, watermark)
                ));
            }
            // Clock digits from index 8: 1712345678901 gives "78901.mp4" in storage directory 7.
            String suffix = String.valueOf(System.currentTimeMillis()).substring(8);
            String exportPath = FileUtils2.getStoragePath(this, 7) + suffix + ".mp4";
            VideoExporter newExporter = new VideoExporter(mergeTask.inputPath, exportPath);
            renderStartTime = new Date().getTime();
            exporter = newExporter
                    .setFps(30)
                    .setResolution(AppConfig.targetWidthHd, AppConfig.targetHeightHd)
                    .setFilterGroup(groupList)
                    .setExportListener(new VideoExporter.ExportListener() {
                        @Override
                        public void onProgress(double progressValue) {
                            // A progress report that arrives after the render screen is gone
                            // cancels the export instead.
                            if (mergeExportTitle.getVisibility() == View.VISIBLE) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            // Real progress is used only to start the timed
                                            // animation at the first positive value; bumping
                                            // renderProgressValue to 1 keeps message 32 from being
                                            // queued twice.
                                            int progressInt = (int) (progressValue * 1000.0);
                                            if (progressInt > 0) {
                                                LogUtils.logDebug(className, "run: 动画 " + progressInt);
                                                if (renderProgressValue == 0) {
                                                    renderProgressValue++;
                                                    uiHandler.sendEmptyMessage(32);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (exporter != null) {
                                exporter.cancel();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Message msg = new Message();
                            msg.obj = exportPath;
                            msg.what = 84;
                            uiHandler.sendMessage(msg);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            LogUtils.logDebug("VideoProActivity", "(onFailed)" + e);
                            if (e.getMessage() != null && (e.getMessage().contains("0xffffec77")
                                    || e.getMessage().contains("bufferInfo must specify a valid buffer offset")
                                    || e.getMessage().contains("0xfffffc0e")
                                    || e.getMessage().contains("0xfffffff4")
                                    || e.getMessage().contains("0x80001001"))) {

                                failCount++;
                                if (failCount > 2) {
                                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("id", AppConfig.templateId);
                                    params.put("failReason", e.getMessage());
                                    MediaUtils.logEvent(params, true, AppConfig.templateId, "render_export_fail");
                                    AppPreferences.getInstance().setTemplateFail("0");
                                } else {
                                    Log.i(className, "onFailed: 0xffffec77");
                                    // A compress retry also starts the timed animation if it has
                                    // not started yet, so the panel shows movement during
                                    // compression.
                                    runOnUiThread(() -> {
                                        if (renderProgressValue == 0) {
                                            renderProgressValue++;
                                            uiHandler.sendEmptyMessage(32);
                                        }
                                    });
                                    uiHandler.sendEmptyMessage(98);
                                }
                            } else if (e.getMessage() != null && (e.getMessage().contains("to instantiate extractor")
                                    || e.getMessage().contains("start failed"))) {

                                failCount++;
                                if (failCount > 5) {
                                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("id", AppConfig.templateId);
                                    params.put("failReason", e.getMessage());
                                    MediaUtils.logEvent(params, true, AppConfig.templateId, "render_export_fail");
                                    AppPreferences.getInstance().setTemplateFail("0");
                                } else {
                                    Log.i(className, "onFailed: to instantiate extractor");
                                    uiHandler.sendEmptyMessage(96);
                                }
                            } else {
                                failCount++;
                                if (failCount > 2) {
                                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("id", AppConfig.templateId);
                                    params.put("failReason", e.getMessage());
                                    MediaUtils.logEvent(params, true, AppConfig.templateId, "render_export_fail");
                                    AppPreferences.getInstance().setTemplateFail("0");
                                } else if (failCount > 1) {
                                    Log.i(className, "onFailed: 0xffffec77");
                                    runOnUiThread(() -> {
                                        if (renderProgressValue == 0) {
                                            renderProgressValue++;
                                            uiHandler.sendEmptyMessage(32);
                                        }
                                    });
                                    uiHandler.sendEmptyMessage(98);
                                } else {
                                    Log.i(className, "onFailed: other error");
                                    uiHandler.sendEmptyMessage(96);
                                }
                            }
                        }

                        @Override
                        public void onCanceled() {
                            LogUtils.logDebug("VideoProActivity", "onCanceled()");
                        }
                    })
                    .start();
            // Written after start() returns; a finished or abandoned render sets it back to "0".
            AppPreferences.getInstance().setTemplateFail(AppConfig.templateId);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    // ---------- 适配器回调接口 ----------

    @Override
    public void onEditClick(int num) {
        pausePlayback();
        VideoBean video = AppConfig.videoList.get(num);
        Intent intent;
        // Portrait and face-hair slots go to RefineActivity only when templateVersion is above
        // 1040; everything else goes to cropping.
        if ((video.getPhotoType() == TailoringType.lottie_portrait ||
             video.getPhotoType() == TailoringType.lottie_face_hair) &&
            AppConfig.templateVersion > 1040) {
            intent = new Intent(this, RefineActivity.class);
            intent.putExtra("refiles_num", num);
            intent.putExtra("isReport", false);
        } else {
            intent = new Intent(this, LCropImgActivity.class);
            intent.putExtra("cropNum", num);
            intent.putExtra("source", 1);
        }
        startActivity(intent);
    }

    @Override
    public void onReplaceClick(int num) {
        pausePlayback();
        Intent intent = new Intent(this, LReFilesActivity.class);
        intent.putExtra("videoNum", num);
        startActivity(intent);
    }

    @Override
    public void onClearClick(int num) {
        pausePlayback();
        com.dralania.showtime.mememaker.bean.SourceBean mainBean = AppConfig.sourceBeans.get(num);
        if (mainBean != null && mainBean.isSame()) {
            FileUtils2.deleteRecursively(new File(mainBean.getOperablePath()));
        }
        com.dralania.showtime.mememaker.bean.SourceBean altBean = AppConfig.sourceBeansAlt.get(num);
        if (altBean != null) {
            FileUtils2.deleteByPath(altBean.getCropInitPath());
            FileUtils2.deleteByPath(altBean.getBaiduInitPath());
        }
        AppConfig.sourceBeans.remove(Integer.valueOf(num));
        AppConfig.sourceBeansAlt.remove(Integer.valueOf(num));
    }

    @Override
    public void onFontSelected(int num, boolean isChecked) {
        if (isChecked) {
            selectedIndex = num;
            pausePlayback();
            final EffectBean effect = AppConfig.filterList.get(num);
            final int sourceId = effect.getSourceId();
            long middle = (effect.getStart() + effect.getEnd()) / 2;
            seekTo(middle);
            TextInputDialog editDialog = new TextInputDialog(this);
            editDialog.setOnConfirmListener(new TextInputDialog.OnConfirmListener() {
                @Override
                public void onConfirm(String newText) {
                    applyFontText(newText);
                    EffectBean match = null;
                    for (EffectBean ef : AppConfig.effectList) {
                        if (ef.getSourceId() == sourceId) {
                            match = ef;
                            break;
                        }
                    }
                    updateTextFilter(sourceId, newText);
                    if (match != null) {
                        match.getFont().setText(newText);
                    }
                    if (AppConfig.sourceBeans.size() >= countRequiredVideos()) {
                        resumePlayback();
                    }
                }
            });
            editDialog.setText(effect.getFont().getText());
        }
    }

    // ---------- 其他回调 ----------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 3801 registers a video with its duration and 3802 a photo; the work runs on a
        // background thread and then opens LReFilesActivity for the first empty slot. Request 48
        // follows the HD purchase: with sessionCount still 0 the reduced-resolution prompt is
        // shown, and with 1 checkExportComplete runs. Request 49 follows the no-watermark
        // purchase.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3801 || requestCode == 3802) {
            if (capturedFilePath != null && new File(capturedFilePath).exists()) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        refreshMediaAfterCapture(requestCode);
                        MediaBean bean;
                        if (requestCode == 3801) {
                            long duration = MediaUtils.getVideoDuration(capturedFilePath);
                            bean = new MediaBean(0L, capturedFileName, capturedFilePath,
                                    Uri.fromFile(new File(capturedFilePath)), 1L, duration, MediaBean.videoType);
                            registerMedia(bean, capturedFilePath);
                        } else if (requestCode == 3802) {
                            bean = new MediaBean(capturedFileName, capturedFilePath,
                                    Uri.fromFile(new File(capturedFilePath)), 1L, MediaBean.imageType);
                            registerMedia(bean, capturedFilePath);
                        }
                        // Index stays 0 when every slot is already filled.
                        int index = 0;
                        for (int i = 0; i < AppConfig.videoList.size(); i++) {
                            if (!AppConfig.sourceBeans.containsKey(i)) {
                                index = i;
                                break;
                            }
                        }
                        LogUtils.logDebug("TAG", "onVideoClick: " + index);
                        Intent intent = new Intent(LMergeActivity.this, LReFilesActivity.class);
                        intent.putExtra("videoNum", index);
                        startActivity(intent);
                    }
                });
            }
        } else if (requestCode == 48) {
            if (AppConfig.sessionCount == 0) {
                MediaUtils.logEvent(null, false, "", "resolutiontip_show");
                reducedResDialog.show();
            } else if (AppConfig.sessionCount == 1) {
                checkExportComplete();
            }
        } else if (requestCode == 49 && AppConfig.sessionCount == 1) {
            checkExportComplete();
        }
    }

    @OnClick({R.id.merge_back, R.id.merge_camera, R.id.merge_camera_img, R.id.merge_status,
            R.id.merge_text_btn, R.id.merge_video_btn})
    @Override
    public void onClick(View v) {
        // Handles the back button, the camera entries, play/pause and the two tab buttons bound
        // through @OnClick.
        switch (v.getId()) {
            case R.id.merge_back: {
                pausePlayback();
                exitDialog.show();
                break;
            }
            case R.id.merge_camera_img:
            case R.id.merge_camera: {
                // Capturing is refused once every slot has a source.
                if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.merge_camera_not));
                    return;
                }
                // Both camera and audio are needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int cameraCheck = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[0]);
                    int audioCheck = ContextCompat.checkSelfPermission(getApplicationContext(), cameraPermissions[1]);
                    if (cameraCheck != PackageManager.PERMISSION_GRANTED || audioCheck != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                    } else {
                        launchCamera();
                    }
                } else {
                    launchCamera();
                }
                break;
            }
            case R.id.merge_status: {
                // Play and pause need every slot filled, which is stricter than the
                // countRequiredVideos check used elsewhere.
                if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
                    if (playing) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                } else {
                    sendHandlerMessage(uiHandler, 0, getResources().getString(R.string.files_choose_fail));
                }
                break;
            }
            case R.id.merge_video_btn: {
                // Acts only when the chosen tab is hidden: it swaps which panel shows and swaps
                // the text colours and left icons of both buttons.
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
            }
            case R.id.merge_text_btn: {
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
    }

    @Override
    protected void onDestroy() {
        if (player_view_mp != null) {
            player_view_mp.release();
        }
        if (exporter != null) {
            exporter.cancel();
        }
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Dialog dialog = CommonDialogs.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
            CommonDialogs.currentDialog = null;
        }
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mergeTopBar.getVisibility() == View.VISIBLE) {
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
        if (exportStartTime > 0) {
            exportEndTime = new Date().getTime();
            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppConfig.templateId);
            params.put("time", (exportEndTime - exportStartTime) + "");
            MediaUtils.logEvent(params, true, AppConfig.templateId, "export_back");
            exportStartTime = 0L;
        }
    }

    /**
     * Any denied permission shows a toast and a settings dialog instead of the camera. An empty
     * result array goes straight to launchCamera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stops at the first denied result.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = getResources().getString(R.string.toast_permission_not);
                    uiHandler.sendMessage(message);
                    CommonDialogs.showGrantPermission(this, new MessageDialog.ButtonListener() {
                        @Override
                        public void onClose(MessageDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MessageDialog dialog) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onOk(MessageDialog dialog) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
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
            launchCamera();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (exportPending) {
            exportPending = false;
            if (mergedPath != null) {
                openCoverPage(mergedPath);
            }
        } else if (AppConfig.sourceBeans.size() >= AppConfig.videoList.size()) {
            seekTo(100);
        }
    }

    @Override
    protected void onResume() {
        RecyclerView.Adapter adapter = videoAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
        long now = System.currentTimeMillis();
        if (lastResumeTime != 0L && now - lastResumeTime > 24 * 3600 * 1000) {
            finish();
            Intent intent = new Intent(this, LMergeActivity.class);
            intent.putExtra("mergePath", mergeSourcePath);
            startActivity(intent);
        }
        lastResumeTime = now;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the drag ends; onProgressChanged does nothing.
        seekTo(seekBar.getProgress());
    }

    /**
     * Pauses, seeks, plays so the frame renders, then message 17 pauses once playback is
     * confirmed, leaving the preview paused on the new position.
     */
    public final void seekTo(long positionMs) {
        pausePlayback();
        player_view_mp.seekTo(positionMs);
        resumePlayback();
        uiHandler.sendEmptyMessageDelayed(17, 100);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        try {
            File configFile = new File(AppConfig.workDir + "/" + "config.json");
            if (!configFile.exists()) {
                return;
            }
            draftConfigJson = FileUtils2.readFile(configFile);
            String settingsContent = FileUtils2.readTextFile(AppConfig.workDir, "settings.json");
            settingsJson = new JSONObject(settingsContent);
            backgroundVideoName = settingsJson.getString("backgroundVideo");
            configDuration = settingsJson.getLong("duration");
            backgroundOrder = settingsJson.getInt("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initBackground();
        initPlayer();
        initAdapters();
        // Effect images not yet registered as media are added to the album maps, then capturedPhotos
        // is emptied so this runs once.
        if (AppConfig.mediaByAlbum.size() > 0 && AppConfig.capturedPhotos.size() > 0) {
            Set<Integer> keys = AppConfig.capturedPhotos.keySet();
            for (int key : keys) {
                String picPath = AppConfig.capturedPhotos.get(key);
                if (picPath != null && !AppConfig.mediaByPath.containsKey(picPath)) {
                    String[] parts = picPath.split("/");
                    String fileName = parts[parts.length - 1];
                    registerMedia(new com.dralania.showtime.mememaker.bean.MediaBean(fileName, picPath,
                            Uri.fromFile(new File(picPath)), 1L, 0), picPath);
                }
            }
            AppConfig.capturedPhotos.clear();
        }
    }

    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public void setupViews() {
        if (AppConfig.repicData.getVideoBean() != null) {
            mergeBottomBar.setVisibility(View.GONE);
            mergeGroup.setVisibility(View.GONE);
        }
        StatusBarUtils.setStatusBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        String albumName = AppConfig.faceMergeTemplate;
        if (albumName != null && albumName.contains("Config.draftPath")) {
            AppConfig.faceMergeTemplate = AppConfig.faceMergeTemplate.replace("Config.draftPath", AppConfig.workDir);
        }
        String templateName = AppConfig.faceMergeTarget;
        if (templateName != null && templateName.contains("Config.draftPath")) {
            AppConfig.faceMergeTarget = AppConfig.faceMergeTarget.replace("Config.draftPath", AppConfig.workDir);
        }
        if (getIntent().getBooleanExtra("isReport", true)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", AppConfig.templateId);
            MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_page_show_total");
            if (AppConfig.isFeelLucky) {
                MediaUtils.logEvent(params, true, AppConfig.templateId, "FeelLucky_step4_EditPage");
            } else {
                if (AppConfig.isFromDynamicLink) {
                    params.put("source", "DynamicLink");
                } else if (AppConfig.isFromTenjinLink) {
                    params.put("source", "tenjinDeeplink");
                }
                MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_page_show");
            }
        }

        mergeSeek.setOnSeekBarChangeListener(this);
        mergeCameraImg.setOnClickListener(this);

        reducedResDialog = new OkCancelDialog(this,
            new OkCancelDialog.OkCancelListener() {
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
                // Copies the draft to the separate save location only when the session did not
                // start from a draft.
                if (canSaveDraft) {
                    canSaveDraft = false;
                    pausePlayback();
                    saveDraft(!AppConfig.isFromDraft);
                }
            }

            @Override
            public void onDelete() {
                // Delete clears the cache directory and returns to MainActivity without writing a
                // draft.
                exitDialog.dismiss();
                MediaUtils.clearCacheDir();
                Intent intent = new Intent(LMergeActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        resolutionPicker = new ResolutionDialog(this, new ResolutionDialog.OnResolutionSelectListener() {
            @Override
            public void onSelect720() {
                resolutionPicker.dismiss();
                selectResolution(1);
            }

            @Override
            public void onSelect1080() {
                resolutionPicker.dismiss();
                selectResolution(2);
            }
        });

        mergeSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolutionPicker.show();
            }
        });

        // Touch rather than click, so the button can shrink on press and export on release.
        mergeNext.setOnTouchListener((v, event) -> handleNextTouch(v, event));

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

        guideExportBtn.setOnTouchListener((v, event) -> handleGuideTouch(v, event));

        mergeNoWm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With sessionCount 1 the preference is stored and the button hides; otherwise
                // PayActivity opens under request 49.
                if (AppConfig.sessionCount == 1) {
                    AppPreferences.getInstance().setNoWaterMark(true);
                    checkExportComplete();
                } else {
                    Intent intent = new Intent(LMergeActivity.this, PayActivity.class);
                    intent.putExtra("pay_source", "edit_nowatermark");
                    startActivityForResult(intent, 49);
                }
            }
        });

        // For Arabic the back button gets a right-pointing icon to match the mirrored layout.
        if (MyApplication.language.equals("ar")) {
            Glide.with(this).load(R.drawable.right_back_white).into(mergeBack);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }
}
