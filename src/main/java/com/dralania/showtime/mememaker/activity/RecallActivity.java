/*
 * Plays back a memory album made from a template and turns it into an mp4 that can be saved,
 * shared or posted. On a first visit, a background thread copies the template resources and scaled
 * user photos into a fresh work directory, and the UI thread then plays the background video in a
 * GL player with an overlay animation and effect layers on top. Save, post and share each rebuild
 * the preview layers as export configs and render them with VideoExporter. The rest is chained
 * through handler messages: cover creation, then the progress dialog, whose success callback saves
 * the file. Save and share then restart this activity in save mode with the saved path, while post
 * uploads it. setupViews must run before initContent, because initContent reads templateDir and
 * isSaveMode, which setupViews takes from the intent.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.media.compose.export.VideoExporter;
import overlay.effect.render.OverlayEffect;
import app.config.AppConfig;
import app.dialog.UploadProgressDialog;
import app.dialog.LoadingDialog;
import app.dialog.MomentDialog;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.daasuu.epf.GlPlayerView;
import com.daasuu.epf.bean.EffectBean;
import com.daasuu.epf.bean.FilterTypeBean;
import com.daasuu.epf.bean.GlFilterConfig;
import com.daasuu.epf.bean.TransformationBean;
import com.daasuu.epf.filter.FilterType;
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
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;
import com.dralania.showtime.mememaker.bean.AlbumMediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.lottie.LMergeActivity;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.VideoSaver;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.StringUtils;
import com.spx.egl.FilterGroupList;
import com.spx.egl.FilterEntry;
import com.spx.egl.MergeTask;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared between click handlers, handler messages, dialog callbacks and the
 * background upload, so their values depend on which of those ran last.
 */
@Revision(R.layout.activity_recall)
public class RecallActivity extends BaseActivity {

    @BindView(R.id.recall_player)
    GlPlayerView recallPlayer;

    @BindView(R.id.recall_back)
    ImageButton recallBack;

    @BindView(R.id.recall_tips_btn)
    ImageButton recallTipsBtn;

    @BindView(R.id.recall_edit)
    LinearLayout recallEdit;

    @BindView(R.id.recall_sava)
    LinearLayout recallSave;

    @BindView(R.id.recall_post)
    LinearLayout recallPost;

    @BindView(R.id.recall_tips)
    TextView recallTips;

    @BindView(R.id.recall_status)
    ImageView recallStatus;

    @BindView(R.id.recall_share)
    TextView recallShare;

    @BindView(R.id.recall_ugc_view)
    LinearLayout recallUgcView;

    @BindView(R.id.recall_img)
    ImageView recallImg;

    @BindView(R.id.recall_text)
    TextView recallText;

    /**
     * Points at the MergeTask's own config list once loadProject has run, so prepareFilters fills
     * the list that renderVideo later reads back through the MergeTask.
     */
    public List<GlFilterConfig> filterConfigs;
    private MergeTask mediaProcessor;

    private VideoExporter exporter;

    private ArrayList<TransformationBean> transformations;
    private OverlayEffect lottieDrawable;

    private UploadProgressDialog progressDialog;
    private LoadingDialog loadingDialog;
    private MomentDialog deleteDialog;

    private boolean showTips = false;
    private boolean playing = true;
    /**
     * Target width in pixels for the overlay; loadProject divides it by the overlay's intrinsic
     * width to get its scale.
     */
    private float targetWidth = 720;
    /**
     * One failure counter shared by every branch of the export onFailed callback.
     */
    private int retryCount = 0;

    /**
     * Set when a save could not run because this screen was not on top; onRestart then performs
     * the save.
     */
    private boolean permissionPending = false;

    /**
     * True when this instance was started by restartWithSavePath, so savePath already names a
     * saved file and no render is needed.
     */
    private boolean isSaveMode = false;
    private String savePath = "";

    private String templateDir;
    private JSONObject settingsJson;
    private String configJson;
    private String backgroundVideoPath;
    private String backgroundVideoName;


    /**
     * Read from settings.json; -1 selects Lottie2Filter in initFilterGroup, and any other value
     * selects LottieFilter.
     */
    private int order;

    private long duration;
    private long videoDuration;
    private String outputPath;
    private String coverPath;

    private AlbumDataBean albumData;

    private final int TYPE_SAVE = 1;
    private final int TYPE_POST = 2;
    private final int TYPE_SHARE = 3;

    /**
     * Which action started the render: 0 for none, otherwise TYPE_SAVE, TYPE_POST or TYPE_SHARE.
     * It is passed along to the restarted instance.
     */
    private int resumeType = 0;
    /**
     * Comes from the "isIntent" extra; when true, leaving this screen opens MomentActivity first.
     */
    private boolean fromIntent = false;

    /**
     * Drives the render pipeline on the thread that created the activity. 84 receives the export
     * path and asks FFmpeg for a cover (86), 86 sets that cover with the MergeTask output path
     * (85), and 85 ends the dialog's rendering phase. The retry codes are 96 (cancel, wait 2 s,
     * render again via 97) and 98 (cancel, compress the background video, then 87 copies the
     * result over it and renders again).
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 96:
                    exporter.cancel();
                    handler.sendEmptyMessageDelayed(97, 2000);
                    return false;
                case 97:
                    renderVideo();
                    return false;
                case 98:
                    exporter.cancel();
                    // The compressed file comes back in message 87, and its copy replaces the file
                    // at backgroundVideoPath, which the MergeTask was constructed with. Later
                    // renders therefore read the smaller video.
                    FFmpegUtils.compressVideo(backgroundVideoPath, handler, 87);
                    return false;
                case 84:
                    FFmpegUtils.createCover((String) msg.obj, handler, 86);
                    break;
                case 85:
                    finishRender();
                    break;
                case 86:
                    String resultFilePath = (String) msg.obj;
                    // This is the same work-dir cover.jpeg that loadProject stores in coverPath,
                    // so uploadRecording finds it and does not grab a frame.
                    String filesDir = AppConfig.workDir + "/";
                    generateCover(resultFilePath, filesDir + "cover" + ".jpeg");
                    break;
                case 87:
                    String path = (String) msg.obj;
                    FileUtils2.copyFile(path, backgroundVideoPath);
                    renderVideo();
                    break;
            }
            return false;
        }
    });

    /**
     * Hands the FFmpeg cover output, the target cover path and the MergeTask output path to
     * setCover, which answers with message 85.
     */
    private void generateCover(String sourceVideoPath, String targetCoverPath){
        FFmpegUtils.setCover(sourceVideoPath,targetCoverPath, mediaProcessor.outputPath, handler,85);
    }

    /**
     * Deletes the whole template directory and closes the screen; if templateDir is null, nothing
     * happens and the screen stays open.
     */
    private void discardRecording() {
        if (templateDir != null) {

            File dir = new File(templateDir);
            FileUtils2.deleteRecursively(dir);
            finish();
        }
    }

    /**
     * Moves the progress dialog out of its rendering phase, telling it whether a post follows; its
     * listener then calls onSucceeded or onFailed.
     */
    private void finishRender(){
        LogUtils.logDebug(className, "finishRender: ");
        progressDialog.finishUpload(resumeType == TYPE_POST);
    }

    /**
     * Turns the live preview filter list into GlFilterConfig entries for the export. The last
     * entry is excluded by the loop bound. The MergeTask's own list is refilled, so a render
     * started again after a cancelled one draws each layer once.
     */
    private void prepareFilters() {
        filterConfigs.clear();
        LinkedList<FilterEntry> sortedFilters = recallPlayer.getFilterList().getEntries();
        // Each entry becomes one config with the entry's time span; DEFAULT-type entries keep an
        // empty bean list.
        for (int i = 0; i < sortedFilters.size() - 1; i++) {
            FilterEntry efItem = sortedFilters.get(i);
            GlFilter glFilter = efItem.filter;

            ArrayList<FilterTypeBean> filterTypeBeans = new ArrayList<>();
            GlFilterConfig filterConfig = new GlFilterConfig(filterTypeBeans, efItem.startTime, efItem.endTime);

            if (glFilter.getFilterType() != FilterType.DEFAULT) {
                // Any entry that is not DEFAULT is cast to GlFilterGroup, so each non-default
                // entry must be a group.
                List<GlFilter> filterList = ((GlFilterGroup) glFilter).getFilters();

                for (GlFilter filter : filterList) {
                    // The bean stores the filter type as its String.valueOf name, which the export
                    // side uses to build the filter again.
                    FilterTypeBean filterTypeBean = new FilterTypeBean(String.valueOf(filter.getFilterType()), filter.startTime, filter.endTime);
                    if (filter.getFilterType() == FilterType.TRANSFORMATION) {
                        filterConfig.setTransformationBeanArrayList(transformations);
                    } else if (filter.getFilterType() == FilterType.IMAGE) {
                        filterTypeBean.setObject(((GlImageFilter) filter).getEffectBean());
                    } else if (filter.getFilterType() == FilterType.TXET) {
                        filterTypeBean.setObject(((GlColourTextFilter) filter).getEffectBean());
                    } else if (filter.getFilterType() == FilterType.PNG) {
                        filterTypeBean.setObject(((GlPngFilter) filter).getPng());
                    }
                    //加载filter列表
                    filterTypeBeans.add(filterTypeBean);
                }
            }
            filterConfigs.add(filterConfig);
        }
        // The preview is paused before renderVideo releases the player.
        pausePlayback();
        renderVideo();
    }

    /**
     * Runs on a background thread for a first visit. It publishes the template's identity and
     * paths in AppConfig, parses config.v1.json, builds a new work directory, copies resources and
     * visual.json into it, and writes one cropped thumbnail per photo slot. If the config file
     * cannot be read it returns early, and loadProject is not scheduled.
     */
    private void prepareTemplateFiles() {

        AppConfig.isFromDraft = false;

        AppConfig.templateDir = templateDir + "/" + "dataZip" + "/";
        AppConfig.templateId = albumData.getTemplate().getId();
        AppConfig.templateName = albumData.getTemplate().getName();
        AppConfig.templateCoverTime = albumData.getTemplate().getExportPreviewAt();


        File configFile = new File(AppConfig.templateDir + "config.v1.json");

        String configJson = FileUtils2.readFile(configFile);
        if (configJson == null) return;

        // 处理json数据
        MediaUtils.parseConfigJson(configJson, true);
        // The work directory is named from the millisecond clock: a 13-digit value keeps its last
        // six digits, so names repeat only when those digits match.
        String path = String.valueOf(System.currentTimeMillis()).substring(7);
        AppConfig.workDir = FileUtils2.getStoragePath(this, 4) + path;
        File file = new File(AppConfig.workDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // cpiResourcesDir is read after parseConfig has run on the template config.
        FileUtils2.copyDirectory(AppConfig.templateDir + AppConfig.cpiResourcesDir, AppConfig.workDir, false);

        File visualFile = new File(AppConfig.templateDir + "visual.json");
        if (visualFile.exists()) {
            String visualPath = AppConfig.templateDir + "visual.json";
            String visualTargetPath = AppConfig.workDir + "/" + "visual.json";
            FileUtils2.copyFile(visualPath, visualTargetPath);
        }
        ArrayList<AlbumMediaBean> photoPath = albumData.getPhotoPath();
        // The loop is bounded by AppConfig.videoList, filled by parseConfigJson, and indexes
        // photoPath with the same i, so the album needs at least as many photos as the template
        // has slots.
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            AlbumMediaBean albumMediaBean = photoPath.get(i);

            String albumPath = albumMediaBean.getPath();
            String albumUri = albumMediaBean.getUri();
            SourceBean sourceBean = new SourceBean(albumPath, null, Uri.parse(""), 0);
            AppConfig.sourceBeans.put(i, sourceBean);
            MediaUtils.setOperablePath(Uri.parse("content://media" + albumUri), sourceBean.getInitialPath(), this, i);

            int rotateAngle = BitmapUtils.readExifRotation(sourceBean.getOperablePath());
            // The photo is turned upright from its EXIF angle before cropping, so the saved
            // thumbnail keeps the photo's orientation.
            Bitmap bitmap = BitmapUtils.rotateBitmap(MediaUtils.decodeBitmapFile(sourceBean.getOperablePath()),
                    rotateAngle, true);
            VideoBean videoBean = AppConfig.videoList.get(i);
            String newName = videoBean.getLottiePath();
            // extractThumbnail scales and centre-crops to exactly the slot's width and height, so
            // a 4000x3000 photo for a 500x500 slot is cut to its central square first.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, videoBean.getLottieWidth(),
                    videoBean.getLottieHeight());
            FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, newName);
            bitmap.recycle();

            // The alternate source map points each slot at the thumbnail file just written, not at
            // the original photo.
            AppConfig.sourceBeansAlt.put(i, new SourceBean(AppConfig.workDir + "/" + newName, 0));
        }
        // loadProject touches views and dialogs, so it is posted to the UI thread instead of being
        // run on this background thread.
        ThreadUtils.runOnUiThread(this::loadProjectInBackground);
    }

    /**
     * Builds the preview from the work directory: it reads config.json and settings.json, creates
     * the overlay, starts the player on the background video, adds the filter layers, and creates
     * the MergeTask with a new output path. With no config.json it returns at once and the loading
     * dialog stays up.
     */
    private void loadProject() {

        coverPath = AppConfig.workDir + "/cover.jpeg";
        try {
            File jsonFile = new File(AppConfig.workDir + "/config.json");
            if (!jsonFile.exists()) return;
            configJson = FileUtils2.readFile(jsonFile);

            String settingsName = "settings.json";
            settingsJson = new JSONObject(FileUtils2.readTextFile(AppConfig.workDir, settingsName));
            backgroundVideoName = settingsJson.getString("backgroundVideo");
            duration = settingsJson.getLong("duration");
            order = settingsJson.getInt("order");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String filesDir = AppConfig.workDir;
        // Any overlay left by an earlier instance is released before a new one is created.
        OverlayEffect ef = OverlayEffect.getInstance();
        if (ef != null) {
            ef.release();
        }
        if (!StringUtils.isEmpty(configJson)) {
            lottieDrawable = OverlayEffect.create(filesDir, configJson);
            lottieDrawable.attachView(recallPlayer);
            lottieDrawable.setDuration(duration);
            lottieDrawable.setOrder(order);
            lottieDrawable.prepare();

            int intrinsicWidth = lottieDrawable.getIntrinsicWidth();
            // Float division: an overlay 1080 wide gives 720 / 1080, about 0.667.
            float scaleWidth = targetWidth / intrinsicWidth;
            lottieDrawable.setScale(scaleWidth);

        }
        backgroundVideoPath = AppConfig.workDir + "/" + backgroundVideoName;

        File file = new File(backgroundVideoPath);
        if (!file.exists()) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            recallPlayer.setDataSource(backgroundVideoPath);
            recallPlayer.prepare();
            // The overlay is retimed to the real video length, replacing the duration from
            // settings.json.
            videoDuration = recallPlayer.loadDuration(this, backgroundVideoPath);
            lottieDrawable.setDuration(videoDuration);
            /// 进度
            recallPlayer.setProgressListener((time)-> {
                return Unit.INSTANCE;
            });
            initFilterGroup();

            String path = String.valueOf(System.currentTimeMillis()).substring(7);
            // The export target sits in storage slot 7 and is named from the last six clock digits
            // plus .mp4; the MergeTask keeps it as its output path.
            outputPath = FileUtils2.getStoragePath(this, 7) + path + ".mp4";
            mediaProcessor = new MergeTask(backgroundVideoPath, outputPath);
            filterConfigs = mediaProcessor.getFilterConfigs();
        }
    }

    private void shareVideo() {
        launchShareIntent(37);
    }

    /**
     * Runs prepareTemplateFiles on whatever thread calls it; initContent calls it through
     * ThreadUtils.runOnBackground.
     */
    private void prepareTemplateInBackground() {
        prepareTemplateFiles();
    }

    /**
     * Runs loadProject on the caller's thread; its only caller posts it to the UI thread.
     */
    private void loadProjectInBackground() {
        loadProject();
    }


    /**
     * Runs on a background thread from startUploadTask. If the saved video is missing, it closes
     * the screen; otherwise it makes sure a cover exists and uploads both files.
     */
    private void uploadRecording() {
        String title = AppConfig.templateName;
        if (new File(savePath).exists()) {
            if (!new File(coverPath).exists()) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(savePath);

                long lastPosition = AppConfig.templateCoverTime;
                Bitmap bitmap;
                // getFrameAtTime takes microseconds and templateCoverTime is in milliseconds. OPTION_NEXT_SYNC
                // picks the first sync frame at or after the time, else from 2 s on.
                if (lastPosition > 0) {
                    // A cover time of 3500 ms becomes 3,500,000 microseconds here.
                    bitmap = retriever.getFrameAtTime(lastPosition * 1000L,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC);
                } else {
                    bitmap = retriever.getFrameAtTime(2000 * 1000L,
                            MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When no cover exists, the grabbed frame is saved as "<title>.jpeg" in storage
                // slot 7, and coverPath is switched to that file.
                FileUtils2.saveBitmapToDir(bitmap, FileUtils2.getStoragePath(this, 7),
                        title + ".jpeg");
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                coverPath = FileUtils2.getStoragePath(this, 7) + title + ".jpeg";
            }
            // The "123" fallback applies only to the upload title; by this point the cover file
            // name has already been chosen.
            if (title == null || title.isEmpty()) {
                title = "123";
            }
            uploadToServer(savePath, coverPath, title);
        } else {
            finish();
        }
    }

    @OnClick({R.id.recall_back, R.id.recall_tips_btn,
            R.id.recall_edit,R.id.recall_player, R.id.recall_del, R.id.recall_sava, R.id.recall_post})
    @Override
    public void onClick(View view) {
        // Save and post in save mode reuse the file at savePath; otherwise they open the progress
        // dialog, record the action in resumeType and start a render through prepareFilters.
        switch (view.getId()) {
            case R.id.recall_player:
                if (playing) {
                    pausePlayback();
                } else {
                    resumePlayback();
                }
                break;
            case R.id.recall_back:
                pausePlayback();
                // Back behaves the same as the hardware back key in onKeyDown.
                if (fromIntent) {
                    startActivity(new Intent(this, MomentActivity.class));
                }
                finish();
                break;
            case R.id.recall_tips_btn:
                if (showTips) {
                    showTips = false;
                    recallTips.setVisibility(View.GONE);
                    Glide.with(this).load(R.mipmap.recall_tips_hide).into(recallTipsBtn);
                } else {
                    showTips = true;
                    recallTips.setVisibility(View.VISIBLE);
                    Glide.with(this).load(R.mipmap.recall_tips_show).into(recallTipsBtn);
                }
                break;
            case R.id.recall_del:
                pausePlayback();
                deleteDialog.show();
                break;
            case R.id.recall_edit:
                pausePlayback();
                HashMap<String, String> map = new HashMap<>();
                map.put("id", String.valueOf(albumData.getScid()));
                MediaUtils.logEvent(map, false, "",
                        "MemoriesAlbum_detailpage_edit");
                // The edit screen opens and this one closes without rendering.
                startActivity(new Intent(this, LMergeActivity.class));
                finish();
                break;
            case R.id.recall_sava:
                // In save mode the video has already been rendered and saved, so a second save
                // only shows a tip.
                if (isSaveMode) {
                    Toast.makeText(this, getResources().getString(R.string.render_tip),
                            Toast.LENGTH_SHORT).show();
                } else {
                    map = new HashMap<>();
                    map.put("id", String.valueOf(albumData.getScid()));
                    MediaUtils.logEvent(map, false, "",
                            "MemoriesAlbum_detailpage_save");
                    progressDialog.show();
                    progressDialog.showRendering();
                    resumeType = TYPE_SAVE;
                    prepareFilters();
                }
                break;
            case R.id.recall_post:
                if (!MediaUtils.isNetworkAvailable(RecallActivity.this)) {
                    Toast.makeText(RecallActivity.this, getResources().getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    map = new HashMap<>();
                    map.put("id", String.valueOf(albumData.getScid()));
                    MediaUtils.logEvent(map, false, "",
                            "MemoriesAlbum_detailpage_post");
                    // In save mode, posting skips rendering and goes straight to the upload phase.
                    if (isSaveMode) {
                        progressDialog.show();
                        resumeType = TYPE_POST;
                        startUploadTask();
                    } else {
                        progressDialog.show();
                        progressDialog.showRendering();
                        resumeType = TYPE_POST;
                        prepareFilters();
                    }
                }
                break;
        }
    }

    /**
     * Saves the export at once only when this activity is on top by name. Otherwise it defers the
     * save to onRestart through permissionPending.
     */
    private void checkLoginForPost() {
        if (MediaUtils.isActivityOnTop("RecallActivity", getApplicationContext())) {
            saveVideo(mediaProcessor.outputPath);
        } else {
            permissionPending = true;
        }
    }

    private void pausePlayback() {
        recallPlayer.pause();
        recallStatus.setVisibility(View.VISIBLE);
        playing = false;
    }

    /**
     * Rebuilds GL filters from the MergeTask's config list and exports the MergeTask input to a
     * new mp4 at 30 fps and the HD size in AppConfig. The preview player is released first, and
     * nothing in this instance prepares it again.
     */
    private void renderVideo() {


        recallPlayer.release();
        // The watermark is left out only for subscribers without the watermark, and only
        // matters when isAutoSave is on.
        boolean concatWatermark = AppConfig.isAutoSave && !(AppConfig.sessionCount == 1
                && AppPreferences.getInstance().isNoWaterMark());
        try {
            FilterGroupList filterGroup = new FilterGroupList();
            // This list is the one prepareFilters filled through filterConfigs.
            for (GlFilterConfig filterConfig : mediaProcessor.getFilterConfigs()) {
                filterGroup.add(new FilterEntry(filterConfig.startTimeMs,
                        filterConfig.endTimeMs, FilterType.createGlFilter(
                        filterConfig, activityInstance, concatWatermark)));
            }
            // This output name keeps only the last five clock digits and differs from the
            // MergeTask output path; message 84 carries it on to the cover step.
            String path = String.valueOf(System.currentTimeMillis()).substring(8);
            String outputPath = FileUtils2.getStoragePath(this, 7) + path + ".mp4";
            exporter = new VideoExporter(mediaProcessor.inputPath, outputPath)
                .setFps(30).setResolution(AppConfig.targetWidthHd, AppConfig.targetHeightHd)
                    .setFilterGroup(filterGroup).setExportListener(new VideoExporter.ExportListener() {
                        @Override
                        public void onProgress(double percent) {
                            if (progressDialog.isShowing()) {
                                // A fraction of 0.42 becomes 420 here; the value is only logged.
                                int result = (int) (percent * 1000);
                                if (result > 0) {
                                    try {
                                        LogUtils.logDebug(className, "run: 动画 " + result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Dismissing the progress dialog cancels the export at the next
                                // progress report.
                                if (exporter != null) {
                                    exporter.cancel();
                                }
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // Success only posts message 84; the cover and save steps run on the
                            // handler's thread.
                            Message message = new Message();
                            message.obj = outputPath;
                            message.what = 84;
                            handler.sendMessage(message);
                        }

                        // Every failure adds to the same retryCount, which is never reset here, so
                        // earlier failures use up the allowance of later ones. Once a branch's
                        // limit is passed, the failure is logged and the screen is closed.
                        @Override
                        public void onFailed(Exception e) {
                            LogUtils.logDebug("VideoProActivity", "(onFailed)" + e);
                            // These codec error texts allow two attempts, each of which cancels,
                            // compresses the background video and renders again (98). The third
                            // failure closes the screen.
                            if (e.getMessage() != null && (e.getMessage().contains("0xffffec77") ||
                                    e.getMessage().contains("bufferInfo must specify a valid buffer offset")
                                    || e.getMessage().contains("0xfffffc0e") ||
                                    e.getMessage().contains("0xfffffff4") || e.getMessage().contains("0x80001001"))) {
                                retryCount += 1;
                                if (retryCount > 2) {
                                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                                    RecallActivity.this.runOnUiThread(RecallActivity.this::finish);
                                } else {
                                    Log.i(className, "onFailed: 0xffffec77");
                                    handler.sendEmptyMessage(98);
                                }

                            } else if (e.getMessage() != null && (e.getMessage().contains("to instantiate extractor")
                                    || e.getMessage().contains("start failed"))) {
                                retryCount += 1;
                                if (retryCount > 5) {
                                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                                    RecallActivity.this.runOnUiThread(RecallActivity.this::finish);
                                } else {
                                    Log.i(className, "onFailed: to instantiate extractor");
                                    handler.sendEmptyMessage(96);
                                }
                            } else {
                                // Starting from zero, a first unknown error gives 1 and message
                                // 96, a second gives 2 and message 98, and a third gives 3 and
                                // closes the screen.
                                retryCount += 1;
                                if (retryCount > 2) {
                                    LogUtils.logDebug("VideoProActivity", "onFailed()" + e);
                                    RecallActivity.this.runOnUiThread(RecallActivity.this::finish);
                                } else if(retryCount > 1) {
                                    Log.i(className, "onFailed: 0xffffec77");
                                    handler.sendEmptyMessage(98);
                                } else {
                                    Log.i(className, "onFailed: other error");
                                    handler.sendEmptyMessage(96);
                                }
                            }
                        }

                        @Override
                        public void onCanceled() {
                            LogUtils.logDebug("VideoProActivity", "onCanceled()");
                        }
                    }).start();
        } catch (Exception e) {
            // Any exception while building the filters or the exporter closes the screen at once.
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Starts a new instance of this activity in save mode, carrying the template path, the tips
     * state, the saved file and resumeType. The zero transition makes the swap invisible, and this
     * instance finishes.
     */
    private void restartWithSavePath(String path) {
        Intent intent = new Intent(this, RecallActivity.class);
        intent.putExtra("path", templateDir);
        intent.putExtra("isShowTips", showTips);
        intent.putExtra("isSave", true);
        intent.putExtra("savePath", path);
        intent.putExtra("resumeType", resumeType);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Records the path in savePath before saving, so the restart, upload and share steps all use
     * the same file.
     */
    private void saveVideo(String path) {
        LogUtils.logDebug(className, "saveVideo: 保存视频 " + path);
        savePath = path;
        boolean success = false;
        // If no saver is available, success stays false and the screen closes.
        VideoSaver saver = VideoSaver.getInstance(this);
        if (saver != null) {
            String fileName = AppConfig.templateName;
            saver.setSource(path, videoDuration, null, fileName);
            success = saver.save();
        }
        if (success) {
            // With resumeType 0, a successful save does nothing further.
            switch (resumeType) {
                case TYPE_SAVE:
                case TYPE_SHARE:
                    restartWithSavePath(path);
                    break;
                case TYPE_POST:
                    startUploadTask();
                    break;
            }
        } else {
            finish();
        }
    }

    private void initFilterGroup() {
        GlFilterGroup filterGroup;

        if (order == -1) {
            filterGroup = new GlFilterGroup(activityInstance,
                    new GlInitFilter(), new Lottie2Filter(activityInstance, lottieDrawable),
                    new GlInitFilter());
            // The base layer spans 0 to 600000 ms, that is ten minutes.
            recallPlayer.addFilterGroup(0, 600000L, filterGroup);
        } else {
            filterGroup = new GlFilterGroup(activityInstance,
                    new GlInitFilter(), new LottieFilter(activityInstance, lottieDrawable),
                    new GlInitFilter());
            recallPlayer.addFilterGroup(0, 600000L, filterGroup);
        }
        if (AppConfig.effectList.size() > 0) {
            // A sorted copy is used, so the order of AppConfig.effectList itself is unchanged; the
            // effect objects still get their temp path set. Only "font" effects add a layer.
            List<EffectBean> effectList = new ArrayList<>(AppConfig.effectList);
            Collections.sort(effectList);
            for (int i = 0; i < effectList.size(); i++) {
                EffectBean effect = effectList.get(i);
                effect.setTempPath(AppConfig.templateDir);
                if (effect.getType().equals("font")) {
                    filterGroup.addFilters(new GlColourTextFilter(activityInstance, effect));
                }
            }
        }

        // visual.json is read from the work directory, where prepareTemplateFiles copied it, while
        // screening.json is read from the template directory.
        String visualJsonpath = AppConfig.workDir + "/" + "visual.json";
        File visualJson = new File(visualJsonpath);
        if (visualJson.exists()) {
            String json = FileUtils2.readFile(visualJson);
            Gson gson = new Gson();
            ArrayList<FilterTypeBean> filterTypeBeans = gson.fromJson(json,
                    new TypeToken<ArrayList<FilterTypeBean>>() {
                    }.getType());
            Collections.sort(filterTypeBeans);
            for (FilterTypeBean filterTypeBean : filterTypeBeans) {
                filterGroup.addFilters(FilterType.getGlFilter(filterTypeBean,
                        activityInstance, filterGroup));
            }
        }

        try {
            String screeningPath = AppConfig.templateDir + "screening.json";
            File screeningJson = new File(screeningPath);
            if (screeningJson.exists()) {
                String json = FileUtils2.readFile(screeningJson);
                Gson gson = new Gson();
                ArrayList<FilterTypeBean> filterTypeBeans = gson.fromJson(json,
                        new TypeToken<ArrayList<FilterTypeBean>>() {
                        }.getType());
                if (filterTypeBeans != null) {
                    for (FilterTypeBean filterTypeBean : filterTypeBeans) {
                        // Each screening bean carries its source id as the object that GlPngFilter
                        // receives.
                        filterTypeBean.setObject(filterTypeBean.getSourceId());
                        filterGroup.addFilters(new GlPngFilter(activityInstance, filterTypeBean));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resumePlayback() {
        recallPlayer.play();
        recallStatus.setVisibility(View.GONE);
        playing = true;
    }

    /**
     * Switches the dialog to its uploading phase, then moves file work and networking off the UI
     * thread.
     */
    private void startUploadTask() {
        progressDialog.showUploading();
        ThreadUtils.runOnBackground(this::uploadRecording);
    }

    private void launchShareIntent(int code) {
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("video/*");
            File file = new File(savePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            String shareText = getResources().getString(R.string.share_video_text);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivityForResult(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.share_title)), code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainForUpload() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
        // it, and the extra tells it an upload finished.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("isUpload", true);
        startActivity(mainIntent);
    }

    /**
     * Uploads the video and cover under the template id. Success broadcasts personalUpdateAction
     * and shows the finished state, while a special code closes the screen.
     */
    private void uploadToServer(String path, String coverPath, String title) {
        File file = new File(path);
        File cover = new File(coverPath);
        ApiClient.uploadWorks( file, cover, AppConfig.templateId, title,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        Intent updateIntent = new Intent();
                        updateIntent.setAction(MyDataReceiver.personalUpdateAction);
                        sendBroadcast(updateIntent);
                        progressDialog.showFinished();
                    }

                    @Override
                    public void onSpecialCode(String code) {
                        finish();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        // Errors other than a timeout or a refused connection restart this screen
                        // in save mode; resumeType is still TYPE_POST, so initContent shows the
                        // upload-failed toast.
                        if (!(e instanceof SocketTimeoutException) &&
                                !(e instanceof ConnectException)) {
                            restartWithSavePath(savePath);
                        } else {
                            // If the window is no longer visible, the error is dropped without any
                            // feedback.
                            if (getWindow().getDecorView().getVisibility() != View.VISIBLE) {
                                return;
                            }
                            // After a timeout or connection error, the server is asked for a work
                            // matching the file's MD5, SHA-1 and SHA-256 hashes; a match is
                            // handled exactly like a successful upload.
                            String md5Code = MediaUtils.getFileHash(path);
                            String sha1Code = MediaUtils.getFileSha1(path);
                            String sha256Code = MediaUtils.getFileSha256(path);
                            ApiClient.findOpus(AppConfig.templateId, md5Code, sha1Code, sha256Code,
                                    new ApiClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(String data) {
                                            Intent data1 = new Intent();
                                            data1.setAction(MyDataReceiver.personalUpdateAction);
                                            sendBroadcast(data1);
                                            progressDialog.showFinished();
                                        }

                                        @Override
                                        public void onSpecialCode(String code) {
                                            finish();
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            e.printStackTrace();
                                            restartWithSavePath(savePath);
                                        }
                                    });
                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 37) {
            handleShareResult("system");
        }
    }

    private void handleShareResult(String sharePlatform) {
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages stops a delayed re-render or a late FFmpeg result from running
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if(recallPlayer != null) recallPlayer.release();
        if (exporter != null) {
            exporter.cancel();
        }
        // Dismissing a dialog that is still showing keeps its window from leaking past the
        // activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            pausePlayback();
            if (fromIntent) {
                startActivity(new Intent(this, MomentActivity.class));
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The deferred save uses the outputPath field, the same path given to the MergeTask, and
        // clears the flag only when that path exists.
        if (permissionPending) {
            if (outputPath != null) {
                permissionPending = false;
                saveVideo(outputPath);
            }
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // data.txt in the template directory holds the album as JSON; templateDir must already be
        // set by setupViews.
        String json = FileUtils2.readFile(new File(templateDir + "/data.txt"));
        Gson gson = new Gson();
        albumData = gson.fromJson(json, AlbumDataBean.class);
        // Save mode skips prepareTemplateFiles and loads at once on this thread, relying on
        // AppConfig.workDir still pointing at the work directory the earlier instance built.
        if (isSaveMode) {
            switch (resumeType) {
                case TYPE_SAVE:
                    Toast.makeText(this,
                            getResources().getString(R.string.recall_save_tip),
                            Toast.LENGTH_SHORT).show();
                    loadProject();
                    break;
                case TYPE_POST:
                    Toast.makeText(this,
                            getResources().getString(R.string.toast_upload_failed),
                            Toast.LENGTH_SHORT).show();
                    loadProject();
                    break;
                case TYPE_SHARE:
                    loadProject();
                    // The share sheet opens 100 ms later, after the preview has been set up.
                    ThreadUtils.postDelayed(this::shareVideo, 100);
                    break;
            }
        } else {
            // On a first visit the loading dialog covers the background preparation; loadProject
            // dismisses it once the background video exists.
            loadingDialog.show();
            FileUtils2.deleteRecursively(new File(templateDir + "/look.txt"));
            MediaUtils.clearCaches();
            ThreadUtils.runOnBackground(this::prepareTemplateInBackground);
        }
        // The creator row shows only when both name and avatar are set; otherwise it is hidden.
        if (AppConfig.ugcName != null && AppConfig.ugcAvatar != null) {
            Glide.with(this).load(AppConfig.ugcAvatar).into(recallImg);
            recallText.setText(AppConfig.ugcName);
        } else {
            recallUgcView.setVisibility(View.GONE);
        }
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                // The device media library is loaded in the background, and only when the album
                // map is still empty.
                if(AppConfig.mediaByAlbum.size() <= 0){
                    MediaUtils.loadMediaLibrary(MyApplication.applicationContext,AppConfig.mediaByAlbum);
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {

        int color = R.color.black;
        StatusBarUtils.setNavigationBarColor(this, color);
        StatusBarUtils.setLightStatusBar(this, false);

        MediaUtils.logEvent(null, false, "",
                "MemoriesAlbum_sdetailpage_show");

        templateDir = getIntent().getStringExtra("path");
        boolean isShowTips = getIntent().getBooleanExtra("isShowTips", false);
        fromIntent = getIntent().getBooleanExtra("isIntent", false);
        ///是否保存
        isSaveMode = getIntent().getBooleanExtra("isSave", false);
        // savePath and resumeType are read only in save mode; otherwise they keep "" and 0.
        if (isSaveMode) {
            ///保存的路径
            savePath = getIntent().getStringExtra("savePath");
            ///界面类型
            resumeType = getIntent().getIntExtra("resumeType", 0);
        }

        if (isShowTips) {
            showTips = true;
            recallTips.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.mipmap.recall_tips_show).into(recallTipsBtn);
        }



        progressDialog = new UploadProgressDialog(this);
        progressDialog.setOnProgressListener(new UploadProgressDialog.UploadListener() {

            @Override
            public void onSucceeded() {
                // The file saved is the MergeTask output path, not the exporter's own output name.
                String path = mediaProcessor.outputPath;
                saveVideo(path);
            }

            @Override
            public void onFailed() {
                // Any reported failure still goes on to a save, gated by whether this screen is on
                // top.
                checkLoginForPost();
            }

            @Override
            public void onDoneAnimationEnd() {
                // Once the finished animation ends, control passes to MainActivity with the upload
                // flag.
                openMainForUpload();
            }

            @Override
            public void onCancel() {
            }
        });

        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.load_text));
        loadingDialog.setCancelable(false);
        // Confirming in the delete dialog deletes the whole template directory and closes the
        // screen.
        deleteDialog = new MomentDialog(this, new MomentDialog.ArchiveListener() {
            @Override
            public void onArchive() {
                discardRecording();
            }
        });

        // The share text shrinks to 0.8 while pressed and springs back on release or cancel;
        // release also starts the share, rendering first when not in save mode.
        recallShare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recallShare.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recallShare.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        recallShare.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        pausePlayback();

                        HashMap<String,String> map = new HashMap<>();
                        map.put("id", String.valueOf(albumData.getScid()));
                        MediaUtils.logEvent(map, false, "",
                                "MemoriesAlbum_sdetailpage_share");

                        if (isSaveMode) {
                            launchShareIntent(37);
                        } else {
                            progressDialog.show();
                            progressDialog.showRendering();
                            resumeType = TYPE_SHARE;
                            prepareFilters();
                        }
                        break;
                }
                // Every touch event is consumed, so the view gets no separate click.
                return true;
            }
        });

        // For Arabic, mirrored images are used for the tips background and the back button.
        if(MyApplication.language.equals("ar")){
            recallTips.setBackgroundResource(R.mipmap.recall_tips_left);
            Glide.with(this).load(R.drawable.right_back_white).into(recallBack);
        }
    }
}
