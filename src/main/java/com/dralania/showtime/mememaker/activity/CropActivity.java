/*
 * Lets the user pick a horizontal crop window over one video clip, then renders it and can rebuild
 * the whole merged video. initContent starts ExoPlayer playback. Once the views are laid out, it
 * sizes the crop frame and player from the video metadata and starts a VideoFrameExtractor, whose
 * thumbnail paths arrive on the shared handler. Scrolling the thumbnail strip moves startPosition,
 * and a 30 ms handler loop moves the playhead indicator. Releasing the done button turns the
 * scroll offset into video pixels and calls FFmpegUtils.cropVideoClip. From there, handler codes
 * 80, 81, 82 and 83 chain saving, per-clip rendering, concatenation, audio and opening
 * MergeActivity.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import app.adapter.CropListAdapter;
import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.VideoFrameExtractor;
import com.dralania.showtime.mememaker.utils.VideoThumbSpacingDecoration;
import com.dralania.showtime.mememaker.view.CustomScrollView;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The activity is also its own touch listener, which only the done button uses.
 */
@Revision(R.layout.activity_crop)
public class CropActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * While true, updateSeekBar stops its loop. setupViews clears it and onDestroy sets it again,
     * so the loop only runs between those two calls.
     */
    private boolean timelineIdle = true; // 是否处于空闲状态
    private SourceBean sourceBean; // 路径对象
    private String initialPath;//相册路径
    private String operablePath;//存储目录路径
    private ExoPlayer player; // 播放器
    private VideoFrameExtractor frameExtractor; // 缩略图，用于提前生成帧的 线程
    private long duration; // 视频时长
    private CropListAdapter frameAdapter; // 显示视频帧的adapter
    private long startPosition; // 视频起始时间
    /**
     * Index of the clip being cropped, read from the cropNum extra. It keys AppConfig.sourceBeans,
     * videoList and sourceBeansAlt, and names the VC output file.
     */
    private int cropIndex; // 裁剪的索引
    /**
     * Read from the isOpera extra. saveCropResult treats 0 as crop and close, and 1 or 2 as crop
     * followed by a full re-render and merge.
     */
    private int operaMode;//当前编辑的操作模式
    /**
     * On-screen width of the crop frame in pixels; its aspect is targetWidthSd to targetHeightSd.
     */
    private int cropWidth = 0;
    /**
     * Displayed width of the player view; scrollX divided by this gives the position across the
     * video width.
     */
    private int scaledWidth = 0;
    /**
     * Video width in the player's coordinate space: the real width for portrait or rotated clips,
     * the screen width for landscape ones.
     */
    private int sourceWidth = 0;
    /**
     * Height in real video pixels, passed unchanged to the crop as its height.
     */
    private int sourceHeight = 0;
    /**
     * Screen pixels per video pixel for landscape clips (screen width divided by video width), 1
     * otherwise. Dividing by it turns on-screen x values back into video pixels.
     */
    private double scaleRatio = 1;
    /**
     * Clip currently handled by processNextClip. Only one clip is in flight at a time, because
     * each handler 81 message advances it by one.
     */
    private int clipIndex = 0;//逐个处理视频片段 循环
    /**
     * Reopened unchanged in MergeActivity when saveCropResult skips the re-render.
     */
    private String videoPath;
    private int frameCount = 5; // 显示帧的个数
    /**
     * Horizontal scroll of cropScroll, kept current by the listener set in setupViews and read
     * when the crop is confirmed.
     */
    private int scrollX = 0; // 向左滚动距离
    private long scrollTime; // 滚动的时间
    private LoadingDialog loadingDialog; // 裁剪时显示的 dialog
    private boolean muted = false; //是否为 静音状态
    /**
     * Set to clip duration divided by cropBorder width, so scrolling the strip by one border width
     * equals the whole clip length.
     */
    private float msPerPixel; // 比例，每一个像素有多少毫秒


    @BindView(R.id.crop_back)
    ImageButton cropBack;
    @BindView(R.id.crop_player)
    PlayerView playerView;
    @BindView(R.id.crop_time)
    TextView cropTime;
    @BindView(R.id.crop_status)
    ImageView cropStatus;

    @BindView(R.id.show_video_view)
    RelativeLayout showVideoView;
    @BindView(R.id.crop_text)
    TextView cropText;
    @BindView(R.id.crop_done)
    TextView cropDone;

    @BindView(R.id.crop_scroll_view)
    CustomScrollView cropScroll;
    @BindView(R.id.crop_frame)
    ImageView cropFrame;
    /**
     * Playhead indicator; updateSeekBar moves it through its left margin.
     */
    @BindView(R.id.crop_seek)
    View cropSeek;
    @BindView(R.id.crop_showImg)
    RecyclerView cropRecyclerView;
    @BindView(R.id.crop_border)
    ImageView cropBorder;
    @BindView(R.id.crop_left)
    View cropLeft;
    @BindView(R.id.crop_right)
    View cropRight;
    @BindView(R.id.crop_mask_left)
    View cropMaskLeft;
    @BindView(R.id.crop_mask_right)
    View cropMaskRight;
    @BindView(R.id.crop_mute)
    ImageView cropMute;

    /**
     * Leading spacing of the thumbnail strip. It is given to VideoThumbSpacingDecoration and added
     * back in onScrolled, so the start of the strip maps to time 0.
     */
    private static final int edgePadding = BitmapUtils.dpToPx(MyApplication.applicationContext, 67);
    /**
     * Concat list file set by createMergeList and appended to by processNextClip; stays empty
     * until the first merge.
     */
    public String mergeListPath = "";
    /**
     * Width each thumbnail gets: cropBorder width divided by frameCount, so frameCount thumbnails
     * span the border.
     */
    private long frameStep; // 每隔多少个像素裁剪一张图片


    /**
     * Expects the cropNum, isOpera and videoPath extras and an entry for cropNum in
     * AppConfig.sourceBeans; a null entry stops setup before any media is loaded. Everything that
     * needs measured view sizes is deferred to cropBorder.post.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer((SimpleExoPlayer) player);
        playerView.setUseController(false);
        cropIndex = getIntent().getIntExtra("cropNum", 0);
        operaMode = getIntent().getIntExtra("isOpera", 0);
        videoPath = getIntent().getStringExtra("videoPath");
        // 获取当前 裁剪片段 对应的 路径
        sourceBean = AppConfig.sourceBeans.get(cropIndex);
        if (sourceBean == null) {
            //避免闪退
            return;
        }
        initialPath = sourceBean.getInitialPath();
        // Internal paths play directly. Other sources get an operable path through MediaUtils,
        // which is then read back from sourceBean.
        if (MediaUtils.isInternalPath(initialPath)) {
            operablePath = initialPath;
        } else {
            MediaUtils.setOperablePath(sourceBean.getFileUri(), sourceBean.getInitialPath(), this, cropIndex);
            operablePath = sourceBean.getOperablePath();
        }
        MediaItem mediaItem = MediaItem.fromUri(operablePath);

        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        // 视频时长
        duration = AppConfig.videoList.get(cropIndex).getDuration();
        double cropDurationS = MediaUtils.roundDouble(duration / 1000.0, 1, 5);
        cropTime.setText(cropDurationS + "s");
        // 初始起始时间
        startPosition = 0;
        cropRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The listener turns strip scrolling into a new start position.
        cropRecyclerView.addOnScrollListener(scrollListener);
        //界面加载完毕回调
        cropBorder.post(new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the catch block can release it if setup fails part
                // way.
                MediaMetadataRetriever mediaMetadataRetriever = null;
                try {
                    // 设置外层框的大小(裁剪框)
                    int height = cropFrame.getMeasuredHeight();
                    // First sizing takes the frame height from layout and the width from the
                    // target aspect; for example, a 640 px high frame with a 9:16 target would get
                    // 360 px.
                    int width = (int) (AppConfig.targetWidthSd * 1.0 / AppConfig.targetHeightSd * height);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cropFrame.getLayoutParams();
                    params.width = width;
                    cropFrame.setLayoutParams(params);
                    cropWidth = width;
                    //动态调整父容器和播放控件
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(operablePath);

                    // 获取宽和高
                    double origWidth = Double.parseDouble(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    double origHeight = Double.parseDouble(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int opti = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    LogUtils.logDebug("TAG", "initVideo: 原视频 " + origWidth + " x " + origHeight + " - " + opti);
                    // A 90 or 270 degree rotation transposes the displayed frame, so width and
                    // height swap. sourceHeight takes the displayed height, and no screen scaling
                    // is applied.
                    if (opti == 90 || opti == 270) {
                        // 视频带旋转角度，交换宽度和高度
                        double temp = origWidth;
                        sourceHeight = (int) origWidth;
                        origWidth = origHeight;
                        origHeight = temp;
                    } else {
                        // Landscape clips are fitted to the screen width, and the crop frame is
                        // resized to the new height. A 1920x1080 video on a 1080 px screen gives
                        // height 607 and scaleRatio 0.5625, and origWidth/origHeight become
                        // 1080x607 in screen pixels, while sourceHeight keeps the real 1080.
                        if (origWidth > origHeight) {
                            sourceHeight = (int) origHeight;
                            height = (int) (origHeight * MyApplication.screenWidth / origWidth);
                            width = height * AppConfig.targetWidthSd / AppConfig.targetHeightSd;
                            params = (RelativeLayout.LayoutParams) cropFrame.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            cropFrame.setLayoutParams(params);
                            cropWidth = width;
                            scaleRatio = MyApplication.screenWidth / origWidth;
                            origWidth = MyApplication.screenWidth;
                            origHeight = height;
                        } else {
                            sourceHeight = (int) origHeight;
                        }
                    }
                    LogUtils.logDebug("TAG", "initVideo: 原视频2 " + origWidth + " x " + origHeight + " - " + opti + " - " + height);

                    // Here the player width follows the aspect at the frame height; in the
                    // landscape case that again equals the screen width.
                    sourceWidth = (int) origWidth;
                    width = (int) ((origWidth / origHeight) * height);
                    LinearLayout.LayoutParams vLL = (LinearLayout.LayoutParams) playerView.getLayoutParams();
                    vLL.width = width;
                    vLL.height = height;
                    playerView.setLayoutParams(vLL);
                    startPlayback();
                    //更新父容器大小
                    scaledWidth = width;
                    //计算裁剪区域
                    int scrollSize = (MyApplication.screenWidth - cropWidth) / 2;
                    // Scroll spacers are only sized when the video is wider than the frame, but
                    // both masks always are.
                    if (width > cropWidth) {
                        LinearLayout.LayoutParams leftlp = (LinearLayout.LayoutParams) cropLeft.getLayoutParams();
                        leftlp.width = scrollSize;
                        cropLeft.setLayoutParams(leftlp);
                        LinearLayout.LayoutParams rightlp = (LinearLayout.LayoutParams) cropRight.getLayoutParams();
                        rightlp.width = scrollSize;
                        cropRight.setLayoutParams(rightlp);
                        //遮罩
                        LinearLayout.LayoutParams leftMlp = (LinearLayout.LayoutParams) cropMaskLeft.getLayoutParams();
                        leftMlp.width = scrollSize;
                        cropMaskLeft.setLayoutParams(leftMlp);
                        LinearLayout.LayoutParams rightMlp = (LinearLayout.LayoutParams) cropMaskRight.getLayoutParams();
                        rightMlp.width = scrollSize;
                        cropMaskRight.setLayoutParams(rightMlp);
                    } else {
                        //遮罩
                        LinearLayout.LayoutParams leftMlp = (LinearLayout.LayoutParams) cropMaskLeft.getLayoutParams();
                        leftMlp.width = scrollSize;
                        cropMaskLeft.setLayoutParams(leftMlp);
                        LinearLayout.LayoutParams rightMlp = (LinearLayout.LayoutParams) cropMaskRight.getLayoutParams();
                        rightMlp.width = scrollSize;
                        cropMaskRight.setLayoutParams(rightMlp);
                    }
                    // Scrolls once, 200 ms later, to centre the frame on the video; scrollToCenter
                    // checks that the activity is not finishing by then.
                    ThreadUtils.runDelayed(() -> scrollToCenter(scrollSize), 200);
                    // Integer division: a 500 px border with 5 frames gives 100 px per thumbnail.
                    frameStep = cropBorder.getWidth() / frameCount;
                    // For example, a 10 000 ms clip over a 500 px border gives 20 ms per pixel.
                    msPerPixel = (duration * 1.0f) / (cropBorder.getWidth() * 1.0f);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Created in a queued UI runnable after the size fields above are set;
                            // the adapter receives frameStep.
                            frameAdapter = new CropListAdapter(CropActivity.this, frameStep);
                            cropRecyclerView.setAdapter(frameAdapter);
                            //获取视频长度
                            long origDuration;
                            // Uses the full source duration when mediaByPath knows this path,
                            // otherwise the clip duration.
                            MediaBean currentMedia = AppConfig.mediaByPath.get(initialPath);
                            if (currentMedia == null) {
                                origDuration = duration;
                            } else {
                                origDuration = currentMedia.getDuration();
                            }
                            //根据视频长度计算 图片数量
                            int thumbCount = (int) Math.round(origDuration / ((double) duration / frameCount));
                            LogUtils.logDebug(className, "run: 图片数量 " + origDuration / ((double) duration / frameCount) + " - " + thumbCount);

                            cropRecyclerView.addItemDecoration(new VideoThumbSpacingDecoration(edgePadding, thumbCount));
                            // 设置生成缩略图
                            frameExtractor = new VideoFrameExtractor(handler, operablePath, FileUtils2.getStoragePath(MyApplication.applicationContext, 2), 0, origDuration, thumbCount);
                            frameExtractor.start();
                        }
                    });
                    // Released here on success; the queued runnable does not use it.
                    mediaMetadataRetriever.release();
                } catch (Throwable throwable) {
                    // The failure path releases the retriever and ignores any release error, so
                    // the original failure is what propagates.
                    if (mediaMetadataRetriever != null) {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Throwable ignored) {
                        }
                    }
                    // Rethrows the original Throwable unchanged, including checked exceptions that
                    // run() cannot declare.
                    throw sneakyRethrow(throwable);
                }
            }

            // 原样重新抛出异常，无需声明受检异常
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
                // The cast to T is erased and unchecked, so the Throwable is thrown as it is. The
                // method never returns; its RuntimeException return type only lets callers write
                // throw sneakyRethrow(...).
                throw (T) thrown;
            }
        });//布局生成回调

    }

    /**
     * Single message hub on the main looper, since the no-argument Handler binds to the thread
     * building the activity. Code 0 drives the playhead loop, 1 carries thumbnail paths, and 80 to
     * 83 step through crop, per-clip render, concat and final preview. These what codes must match
     * those passed to FFmpegUtils and the extractor.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Thumbnails that arrive before the adapter exists are dropped.
                    if (frameAdapter != null) {
                        String path = (String) msg.obj;
                        frameAdapter.addItem(path);
                    }
                    break;
                case 0:
                    // 更新 每隔一段时间 更新一次进度条的位置
                    updateSeekBar();
                    break;
                case 80:
                    //裁切完成
                    String outPath = (String) msg.obj;
                    saveCropResult(outPath);
                    break;
                case 81:
                    //单个视频 生成 转场片段 循环处理
                    String saveListPath = (String) msg.obj;
                    // Runs in the background because makeTransitionImage is called directly. It
                    // then advances clipIndex and calls processNextClip, so clips are handled one
                    // after another.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            //创建video片段
                            if (clipIndex < AppConfig.videoList.size() && AppConfig.transitionBeans.containsKey(clipIndex)) {
                                FFmpegUtils.makeTransitionImage(saveListPath, clipIndex);
                            }
                            clipIndex++;
                            processNextClip();
                        }
                    });
                    break;
                case 82:
                    //合并完成
                    LogUtils.logDebug(className, "handleMessage: crop 合成 音频 ");
                    String successPath = (String) msg.obj;
                    openMergeResult(successPath);
                    break;
                // Code 83 ends the chain: it closes the dialog and this screen, then opens
                // MergeActivity on the final file with FLAG_ACTIVITY_CLEAR_TOP.
                case 83:
                    loadingDialog.dismiss();
                    finish();
                    String mergePath = (String) msg.obj;
                    // 打开预览界面
                    Intent intent = new Intent(activityInstance, MergeActivity.class);
                    intent.putExtra("mergePath", mergePath);
                    intent.putExtra("isReport", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * With background audio, FFmpegUtils.addAudio is asked to report 83 on the handler. Otherwise
     * 83 is posted at once with the concatenated file, so both paths end in the same preview step.
     */
    private void openMergeResult(String successPath) {
        if (AppConfig.audioList.size() > 0) {
            // 有音频时先添加音频
            FFmpegUtils.addAudio(successPath, handler, 83);
        } else {
            Message msg = new Message();
            msg.what = 83;
            msg.obj = successPath;
            handler.sendMessage(msg);
        }
    }


    /**
     * Leaves an empty merge.txt in workDir for processNextClip to append to; an existing file is
     * deleted and recreated. Errors are only printed, and processNextClip creates the file if it
     * is missing.
     */
    private void createMergeList() {
        String mergeStr = AppConfig.workDir + "/";
        mergeListPath = mergeStr + "merge.txt";
        try {
            File transImgFile = new File(mergeListPath);
            if (!transImgFile.exists()) {
                transImgFile.createNewFile();
            } else {
                FileUtils2.deleteRecursively(transImgFile);
                transImgFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the cropped file as this clip's replacement in sourceBeansAlt. Mode 0 closes the
     * screen. Modes 1 and 2 either reopen MergeActivity on videoPath or rebuild every clip and
     * merge again; any other mode does nothing.
     */
    private void saveCropResult(String outPath) {

        switch (operaMode) {
            case 0:
                loadingDialog.dismiss();
                AppConfig.sourceBeansAlt.put(cropIndex, new SourceBean(outPath, 1));
                finish();
                break;
            case 1:
            case 2:
                AppConfig.sourceBeansAlt.put(cropIndex, new SourceBean(outPath, 1));
                // 统计 sourceId 为 0 的片段数量
                int clipCount = 0;
                for (int f = 0; f < AppConfig.videoList.size(); f++) {
                    if (AppConfig.videoList.get(f).getSourceId() == 0) {
                        clipCount++;
                    }
                }
                // With fewer sourceBeans than clips whose sourceId is 0, nothing is re-rendered
                // and the preview opens on the existing videoPath.
                if (AppConfig.sourceBeans.size() < clipCount) {
                    loadingDialog.dismiss();
                    finish();
                    Intent intent = new Intent(this, MergeActivity.class);
                    intent.putExtra("mergePath", videoPath);
                    intent.putExtra("isReport", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
                LogUtils.logDebug("TAG", "onClick: 开始生成 ");
                // The render chain starts on a background thread with a fresh list and clipIndex
                // at 0; later clips are driven by handler code 81.
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logDebug(className, "run: 进行合成 ");

                        //创建mergeList文件
                        createMergeList();
                        //循环处理 所有的视频
                        clipIndex = 0;
                        processNextClip();
                    }
                });
                break;
        }

    }

    /**
     * Handles clip clipIndex, or starts the concat once every clip is done. A clip with a
     * sourcePathMap entry and an existing V<index>.mp4 is not re-rendered: its list line is
     * appended and 81 is posted at once. Otherwise createSingleVideo renders it on a worker and
     * reports 81, which leads back here with clipIndex one higher.
     */
    private void processNextClip() {
        if (clipIndex < AppConfig.videoList.size()) {
            // Copied to a local so the worker runnable sees this clip even after clipIndex
            // changes.
            int index = clipIndex;
            final String outPath = AppConfig.workDir + "/V" + index + ".mp4";
            long duration = AppConfig.videoList.get(index).getDuration();
            if (AppConfig.sourcePathMap.containsKey(index) && new File(outPath).exists()) {
                //如果存在滤镜
                String saveStr = "file '" + outPath + "'" + "\r\n";
                String cropPath = AppConfig.workDir + "/VC" + index + ".mp4";
                if (new File(cropPath).exists()) {
                    saveStr = "file '" + cropPath + "'" + "\r\n";
                }
                try {
                    File file = new File(mergeListPath);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // Mode rwd writes content synchronously to storage. Seeking to the file length
                    // makes each write an append, so list order follows clip order.
                    RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");
                    try {
                        //文件长度，字节数
                        long fileLength = file.length();
                        //将写文件指针移到文件尾。
                        randomFile.seek(fileLength);
                        randomFile.write(saveStr.getBytes());
                    } finally {
                        randomFile.close();
                    }
                } catch (Exception e) {
                    LogUtils.logError(className, "Error on write File:" + e);
                }
                Message message = new Message();
                message.what = 81;
                // The message carries the same file that was written to the list.
                if (new File(cropPath).exists()) {
                    message.obj = cropPath;
                } else {
                    message.obj = outPath;
                }
                handler.sendMessage(message);
            } else {
                // 选择片段的源文件：优先使用已裁剪的文件
                String source = AppConfig.videoList.get(index).getSourceId() == 0 ? (AppConfig.sourceBeansAlt.containsKey(index) && new File(AppConfig.sourceBeansAlt.get(index).getCropCropPath()).exists() ? AppConfig.sourceBeansAlt.get(index).getCropCropPath() : AppConfig.sourceBeans.get(index).getOperablePath()) : AppConfig.sourcePathMap.get(index);
                ThreadUtils.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        extractFrame(source, outPath, duration, index);
                    }
                });
            }
        } else {
            //开始合成
            if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                concatVideos(FileUtils2.getStoragePath(this, 6) + "temp.mp4");
            }
        }
    }


    /**
     * Renders a whole clip rather than a frame: createSingleVideo gets the list path and the
     * handler with code 81.
     */
    private void extractFrame(String originPath, String outPath, long duration, int clipId) {
        FFmpegUtils.createSingleVideo(activityInstance, originPath, outPath, duration, clipId, mergeListPath, handler, 81);
    }

    /**
     * Joins the files listed in mergeListPath into outPutPath and reports code 82 on the handler.
     */
    private void concatVideos(String outPutPath) {
        FFmpegUtils.concatVideos(outPutPath, mergeListPath, handler, 82);
    }

    /**
     * RecyclerView 滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Any drag or fling pauses playback. When the strip comes to rest, the player seeks to
        // scrollTime, which becomes the new startPosition, and the indicator returns to the left
        // edge.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 停止滚动时，同步主播放器的状态
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                long time = scrollTime;

                player.seekTo((int) time);
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) cropSeek.getLayoutParams();
                layoutParams1.leftMargin = 0;
                cropSeek.setLayoutParams(layoutParams1);
                startPosition = time;
                startPlayback();
            } else {
                pausePlayback();
            }
        }

        // Recomputes scrollTime on every scroll step from the strip offset. For example, offset 80
        // with padding 20 at 20 ms per pixel gives 2 000 ms; at the very start the offset is
        // -edgePadding, giving 0.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 计算出 手指滑动的距离 与 总的视频进度 的百分比，是递进的， 对应 seek条
            int offset = getScrollOffset();
            if (offset == -edgePadding) scrollTime = 0;
            else
                scrollTime = (long) ((offset + edgePadding) * msPerPixel);
        }
    };

    /**
     * @return RecyclerView滚动的距离
     */
    private int getScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) cropRecyclerView.getLayoutManager();
        //获取第一个可见的位置
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        // Assumes every item has the first visible item's width: position 3, width 100 and left
        // -40 give 340 px scrolled.
        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    // 将裁剪框滚动到播放内容的中心，内容不够宽时滚动 scrollSize
    private void scrollToCenter(int scrollSize) {
        if (isFinishing()) return;
        // Half the player's overflow past the frame centres the frame; a negative value, for a
        // narrower video, falls back to scrollSize.
        int w = (playerView.getWidth() - cropFrame.getWidth()) / 2;
        if (w < 0) {
            w = scrollSize;
        }
        cropScroll.smoothScrollBy(w, 0);
    }


    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // Also shows the paused icon and stops the playhead loop by removing pending code 0
        // messages.
        if (player != null) {
            player.pause();
            cropStatus.setVisibility(View.VISIBLE);
            handler.removeMessages(0);
        }
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Hides the paused icon and posts code 0 to start the playhead loop.
        if (player != null) {
            player.play();
            cropStatus.setVisibility(View.GONE);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 更新视频的播放进度
     * 每条一定的时间 更新一次这个 滑动条
     */
    private void updateSeekBar() {
        //停止更新
        if (timelineIdle) {
            // Stops the loop without rescheduling.
            handler.removeMessages(0);
            return;
        }
        // 计算当前播放的位置与开始位置之间的偏差
        double offset = player.getCurrentPosition() - startPosition;

        // 更新指示器的位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cropSeek.getLayoutParams();

        // Once playback passes startPosition plus the clip length, it loops back: it plays if
        // stopped, otherwise seeks to startPosition.
        if (offset >= duration) {
            if (!player.isPlaying()) {
                //当前未播放
                player.play();
            } else {
                player.seekTo((int) startPosition); //将起始位置同步给主播放器
            }

            layoutParams.leftMargin = 0;
        } else if (player.getCurrentPosition() >= player.getDuration()) {
            if (!player.isPlaying()) {
                player.play();
            }
            player.seekTo((int) startPosition);
            layoutParams.leftMargin = 0;
        } else {
            // The indicator moves in step with progress: a 500 px border with offset 2 500 of 10
            // 000 ms gives a 125 px margin.
            layoutParams.leftMargin = (int) (cropBorder.getWidth() * (offset / duration));
        }
        cropSeek.setLayoutParams(layoutParams);

        // Re-arms itself every 30 ms until timelineIdle is set or pausePlayback removes the
        // message.
        handler.sendEmptyMessageDelayed(0, 30);
    }

    /**
     * Back closes the screen, mute toggles the volume between 0 and 1 with a matching icon, and
     * tapping the frame toggles playback.
     */
    @OnClick({R.id.crop_back, R.id.crop_mute, R.id.crop_frame})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_back:
                finish();
                break;
            case R.id.crop_mute:
                if (muted) {
                    muted = false;
                    Glide.with(this).load(R.mipmap.mute_on).into(cropMute);
                    // When getAudioComponent returns null, only the flag and icon change.
                    if (player.getAudioComponent() != null) {
                        player.getAudioComponent().setVolume(1f);
                    }
                } else {
                    muted = true;
                    Glide.with(this).load(R.mipmap.mute_off).into(cropMute);
                    if (player.getAudioComponent() != null) {
                        player.getAudioComponent().setVolume(0f);
                    }
                }
                break;
            case R.id.crop_frame:
                if (player.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                break;
        }
    }

    /**
     * Cancels any running FFmpeg job, stops the loop, releases the player, stops the extractor,
     * and empties the thumbnail directory the extractor wrote into.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FFmpegUtils.cancelTask();
        timelineIdle = true;
        if (player != null) {
            player.release();
        }
        handler.removeMessages(0);
        if (frameExtractor != null) {
            frameExtractor.stop();
        }
        File file = new File(FileUtils2.getStoragePath(MyApplication.applicationContext, 2));
        FileUtils2.deleteFilesInDirectory(file);
        setResult(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes directly and consumes the event.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Playback pauses when the screen leaves the foreground; onResume does not restart it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player.isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears timelineIdle, which lets the playhead loop run. The dialog's cancel sets
     * AppConfig.cancelNextTask and cancels the FFmpeg job, and scrollX is tracked here for
     * onTouch.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        timelineIdle = false;
        loadingDialog = new LoadingDialog(CropActivity.this, R.style.CustomDialog, getResources().getString(R.string.load_text));
        loadingDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                AppConfig.cancelNextTask = true;
                FFmpegUtils.cancelTask();
            }
        });
        cropScroll.setScrollViewListener(new CustomScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollX = x;
            }
        });
        cropDone.setOnTouchListener(this);
        if (MyApplication.language.equals("ar")) {
            // 阿拉伯语使用右向的返回图标
            Glide.with(this).load(R.drawable.right_back_white).into(cropBack);
        }
    }

    /**
     * Returns true for every event, so the done button is handled only here; the crop starts on
     * ACTION_UP wherever the finger is lifted.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cropDone.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                cropDone.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                cropDone.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                //发送选择 并且 关闭当前页面
                pausePlayback();
                ThreadUtils.runOnUiThread(() -> {
                    showLoading();
                });
                // Cleared before starting, since the dialog's cancel sets it.
                AppConfig.cancelNextTask = false;
                // Maps the frame's on-screen span to video pixels through sourceWidth/scaledWidth.
                // For a portrait 720x1280 video shown 360 px wide, scrollX 90 and cropWidth 200
                // give start 180, end 580 and width 400.
                int scrollStart = (int) ((scrollX / (scaledWidth * 1.0)) * sourceWidth);
                int scrollEnd = (int) (((scrollX + cropWidth) / (scaledWidth * 1.0)) * sourceWidth);
                int scrollWidth = (scrollEnd - scrollStart);
                LogUtils.logDebug(className, "onTouch: 裁剪区域=0 " + scrollWidth + "-" + sourceWidth + "-" + sourceHeight + "-" + scrollStart + "-" + scrollEnd);
                // Dividing by scaleRatio turns landscape screen pixels back into real pixels, so
                // 1080 becomes 1920. The width is then capped at the full video width.
                int scaleWidth = (int) (scrollWidth / scaleRatio);
                int scaleStart = (int) (scrollStart / scaleRatio);
                if (scaleWidth > sourceWidth / scaleRatio) {
                    scaleWidth = (int) (sourceWidth / scaleRatio);
                }
                LogUtils.logDebug(className, "onTouch: 裁剪区域=1 " + scaleWidth + "-" + sourceWidth + "-" + sourceHeight + "-" + scaleStart + "-" + scrollEnd);
                String cropName = "VC" + cropIndex + ".mp4";
                String outPath = AppConfig.workDir + "/" + cropName;
                // Crops from startPosition for the clip duration, at x offset scaleStart and the
                // full sourceHeight. Completion arrives as code 80, which calls saveCropResult.
                FFmpegUtils.cropVideoClip(operablePath, outPath, startPosition, duration, scaleStart, scaleWidth, sourceHeight, handler, 80);
                break;
        }
        return true;
    }

    private void showLoading() {
        loadingDialog.show();
    }

}
