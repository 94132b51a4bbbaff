/*
 * Crops one image chosen by the cropNum extra, turns the crop into a short clip with FFmpeg, and
 * then, unless opened with cropImgBool, rebuilds and joins every clip listed in
 * AppConfig.videoList. The steps are chained through handler message codes: 80 after the cropped
 * clip is made, 81 after each clip, 82 after concatenation and 83 after audio is added, which
 * closes the screen and opens MergeActivity. Clip progress is held in clipIndex and mergeListPath,
 * and the shared AppConfig maps record finished clips. Cancelling the loading dialog stops the
 * running FFmpeg task.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.dialog.LoadingDialog;
import app.util.ThreadUtils;
import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.CropImageLayout;

import java.io.File;
import java.io.RandomAccessFile;

@Revision(R.layout.activity_crop_img)
public class CropImgActivity extends BaseActivity {

    /**
     * The three view fields below are filled by CropImgActivity_ViewBinding and cleared by its
     * unbind.
     */
    @BindView(R.id.cropimg_back)
    ImageButton cropBack;
    @BindView(R.id.cropimg_clip_view)
    CropImageLayout cropClipImg;
    @BindView(R.id.cropimg_done)
    TextView cropDone;

    private LoadingDialog loadingDialog;
    private String videoPath;
    private int cropIndex;
    /**
     * Index of the clip processNextClip is handling; only the code 81 handler advances it, after
     * each clip, and onFrameCropped resets it to 0.
     */
    private int clipIndex = 0;
    private boolean fromCropImg;
    /**
     * Stays empty until createMergeFile sets it to workDir/merge.txt, which must happen before
     * processNextClip appends any list lines.
     */
    public String mergeListPath = "";

    @Override
    public void initContent(Bundle savedInstanceState) {
        fromCropImg = getIntent().getBooleanExtra("cropImgBool", false);
        cropIndex = getIntent().getIntExtra("cropNum", 0);
        videoPath = getIntent().getStringExtra("videoPath");

        // cropNum defaults to 0, so a missing extra crops the first source.
        SourceBean sourceBean = AppConfig.sourceBeans.get(cropIndex);
        if (sourceBean == null) {
            return;
        }
        String path;
        // A path outside internal storage is first copied by setOperablePath, and the copy's path
        // is then read back from the same bean.
        if (MediaUtils.isInternalPath(sourceBean.getInitialPath())) {
            path = sourceBean.getInitialPath();
        } else{
            MediaUtils.setOperablePath(sourceBean.getFileUri(), sourceBean.getInitialPath(), this, cropIndex);
            path = sourceBean.getOperablePath();
        }
        LogUtils.logDebug(className, "initImg: " + path);

        // The crop box is 84% of the screen width, with height kept to the target aspect;
        // multiplying before dividing keeps precision, e.g. a 1000-pixel screen gives width 840,
        // and a 1280 by 720 target would give 840 * 720 / 1280 = 472 after truncation.
        int screenWidth = (int) (MyApplication.screenWidth * 0.84);
        int imageHeight = screenWidth * AppConfig.targetHeightSd / AppConfig.targetWidthSd;
        cropClipImg.loadImageOnLayout(path, screenWidth, imageHeight);
        cropClipImg.setCropSize(screenWidth, imageHeight);
    }

    @Override
    @OnClick
    public void onClick(View view) {
        if (view.getId() == R.id.cropimg_back) {
            finish();
            // Opened from the crop screen, the activity just closes; otherwise MergeActivity is
            // brought back with the earlier merge path, and CLEAR_TOP drops activities stacked
            // above an existing instance.
            if (!fromCropImg) {
                Intent intent = new Intent(this, MergeActivity.class);
                intent.putExtra("mergePath", videoPath);
                intent.putExtra("isReport", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the back button's behaviour; returning true keeps the default
        // handling from running after finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            if (!fromCropImg) {
                Intent intent = new Intent(this, MergeActivity.class);
                intent.putExtra("mergePath", videoPath);
                intent.putExtra("isReport", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);

        loadingDialog = new LoadingDialog(this, R.style.CustomDialog, getResources().getString(R.string.load_text));
        // Cancelling sets cancelNextTask and stops the running FFmpeg task; cropVideo resets the flag
        // to false.
        loadingDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                AppConfig.cancelNextTask = true;
                FFmpegUtils.cancelTask();
            }
        });

        // Returning true consumes every event, so the view never gets a click; the crop starts on
        // ACTION_UP, which arrives even if the finger has moved off the button.
        cropDone.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 按下时缩小
                    cropDone.animate()
                            .scaleX(0.8f)
                            .scaleY(0.8f)
                            .setDuration(100)
                            .start();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    cropDone.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();
                    break;

                case MotionEvent.ACTION_UP:
                    // 松开时恢复
                    cropDone.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();
                    loadingDialog.show();
                    ThreadUtils.runOnBackground(() -> cropVideo());
                    break;
            }
            return true;
        });

        // When the app language is "ar", the back button's image is replaced with the
        // right_back_white drawable.
        if (MyApplication.language.equals("ar")) {
            Glide.with(this).load(R.drawable.right_back_white).into(cropBack);
        }
    }

    /**
     * Runs on a background thread: the crop is saved as a JPEG, then rendered to
     * workDir/VC<cropIndex>.mp4 with the duration of the matching videoList entry, and the
     * finished path arrives as message 80.
     */
    private void cropVideo() {
        AppConfig.cancelNextTask = false;
        String imgPath = saveCroppedImage();
        String listPath = AppConfig.workDir + "/merge.txt";
        String videoPath = AppConfig.workDir + "/VC" + cropIndex + ".mp4";
        long duration = AppConfig.videoList.get(cropIndex).getDuration();
        FFmpegUtils.createSingleVideo(activityInstance, imgPath, videoPath, duration, cropIndex, listPath, handler, 80);
    }

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so
     * handleMessage runs on the main thread; slow work is therefore moved to background threads
     * and the UI can be touched directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path;
            switch (msg.what) {
                case 80://图片视频生成完毕,继续处理
                    path = (String) msg.obj;
                    onFrameCropped(path);
                    break;
                case 81://视频处理完毕,开始处理转场图片并继续处理下一个视频
                    String clipPath = (String) msg.obj;
                    // Moved off the main thread because building the transition image is slow; the
                    // index check keeps transitionBeans from being queried past the last clip.
                    ThreadUtils.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (clipIndex < AppConfig.videoList.size()) {
                                if (AppConfig.transitionBeans.containsKey(clipIndex)) {
                                    FFmpegUtils.makeTransitionImage(clipPath, clipIndex);
                                }
                            }
                            clipIndex++;
                            processNextClip();
                        }
                    });
                    break;
                case 82://视频合成完毕,进行添加音乐
                    path = (String) msg.obj;
                    startMerge(path);
                    break;
                case 83://配音处理完毕,跳转至下一步
                    path = (String) msg.obj;
                    loadingDialog.dismiss();
                    finish();
                    Intent intent = new Intent(activityInstance, MergeActivity.class);
                    intent.putExtra("mergePath", path);
                    intent.putExtra("isReport", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * With no audio tracks, code 83 is posted directly with the same path, so both cases reach the
     * same final branch.
     */
    private void startMerge(String tempPath) {
        if (AppConfig.audioList.size() > 0) {
            FFmpegUtils.addAudio(tempPath, handler, 83);
        } else {
            Message message = new Message();
            message.what = 83;
            message.obj = tempPath;
            handler.sendMessage(message);
        }
    }

    /**
     * Records the rendered clip for cropIndex in both sourceBeansAlt and sourcePathMap before
     * deciding what comes next.
     */
    private void onFrameCropped(String path) {
        // 存入裁剪后的照片
        AppConfig.sourceBeansAlt.put(cropIndex, new SourceBean(path, 0));
        //将其视频名字也存入已完成列表
        AppConfig.sourcePathMap.put(cropIndex, path);

        // When opened from the crop screen, only this one clip is replaced and nothing is
        // concatenated.
        if (fromCropImg) {
            loadingDialog.dismiss();
            finish();
        } else {
            // Counts entries with sourceId 0 as photos; for example, ids [0, 2, 0] give 2, and the
            // merge starts once sourceBeans holds at least 2 entries.
            int photoCount = 0;
            for (int i = 0; i < AppConfig.videoList.size(); i++) {
                if (AppConfig.videoList.get(i).getSourceId() == 0) {
                    photoCount++;
                }
            }
            //可执行下一步
            if (AppConfig.sourceBeans.size() >= photoCount) {
                ThreadUtils.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // 执行图片视频合成功能
                        LogUtils.logDebug(className, "run: 进行合成 ");
                        // The list file is recreated before the pass, because the cropped clip's
                        // step used the same merge.txt path, so only lines written during this
                        // pass are listed.
                        createMergeFile();
                        clipIndex = 0;
                        processNextClip();
                    }
                });
            } else {
                loadingDialog.dismiss();
                finish();
                Intent intent = new Intent(CropImgActivity.this, MergeActivity.class);
                intent.putExtra("mergePath", videoPath);
                intent.putExtra("isReport", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Handles one clip per call and moves on through code 81, whose handler increments clipIndex
     * and calls this method again, so the clips are processed in order rather than in parallel.
     */
    private void processNextClip() {
        if (clipIndex < AppConfig.videoList.size()) {
            int index = clipIndex;
            // V<index>.mp4 is the clip's standard rendering; VC<index>.mp4 is the cropped version
            // written by cropVideo.
            String filePath = AppConfig.workDir + "/V" + index + ".mp4";
            long sceneDuration = AppConfig.videoList.get(index).getDuration();

            // A clip already in sourcePathMap with V<index>.mp4 on disk is not re-rendered; only its
            // list line is appended, preferring VC<index>.mp4 when that exists.
            if (AppConfig.sourcePathMap.containsKey(index)
                    && new File(filePath).exists()) {
                // Uses the FFmpeg concat list form "file '<path>'", one clip per line.
                String createText = "file '" + filePath + "'\r\n";
                String cropPath = AppConfig.workDir + "/VC" + index + ".mp4";
                if (new File(cropPath).exists()) {
                    createText = "file '" + cropPath + "'\r\n";
                }
                try {
                    File txtFile = new File(mergeListPath);
                    if (!txtFile.exists()) {
                        txtFile.getParentFile().mkdirs();
                        txtFile.createNewFile();
                    }
                    // Mode "rwd" writes each change to the file's content straight to storage;
                    // seeking to the file length appends the line.
                    RandomAccessFile raf = new RandomAccessFile(txtFile, "rwd");
                    try {
                        raf.seek(txtFile.length());
                        raf.write(createText.getBytes());
                    } finally {
                        raf.close();
                    }
                } catch (Exception e) {
                    LogUtils.logError(className, "Error on write File:" + e);
                }

                Message message = new Message();
                message.what = 81;
                // The transition image is taken from the listed clip.
                message.obj = new File(cropPath).exists() ? cropPath : filePath;
                handler.sendMessage(message);
            } else {
                String path;
                // Images use the cropped path if that file exists, otherwise the operable copy;
                // other sources use their sourcePathMap entry.
                if (AppConfig.videoList.get(index).getSourceId() == 0) {
                    if (AppConfig.sourceBeansAlt.containsKey(index)
                            && new File(AppConfig.sourceBeansAlt.get(index).getCropCropPath()).exists()) {
                        path = AppConfig.sourceBeansAlt.get(index).getCropCropPath();
                    } else {
                        SourceBean sourceBean = AppConfig.sourceBeans.get(index);
                        if (sourceBean.getOperablePath() == null) {
                            MediaUtils.setOperablePath(sourceBean.getFileUri(), sourceBean.getInitialPath(), this, index);
                        }
                        path = AppConfig.sourceBeans.get(index).getOperablePath();
                    }
                } else {
                    path = AppConfig.sourcePathMap.get(index);
                }

                // Rendering runs on another thread, and the result comes back as message 81.
                ThreadUtils.runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        cutVideoClip(path, filePath, sceneDuration, index);
                    }
                });
            }
        } else {
            // After the last clip, concatenation runs only once sourcePathMap has an entry for every
            // clip.
            if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                // The joined video goes to temp.mp4 under storage path type 6 and arrives as
                // message 82.
                String outputPath = FileUtils2.getStoragePath(this, 6) + "temp.mp4";
                mergeVideos(outputPath);
            }
        }
    }

    private void cutVideoClip(String sourcePath, String outputPath, long duration, int index) {
        FFmpegUtils.createSingleVideo(activityInstance, sourcePath, outputPath, duration, index, mergeListPath, handler, 81);
    }

    private void mergeVideos(String outputPath) {
        FFmpegUtils.concatVideos(outputPath, mergeListPath, handler, 82);
    }

    /**
     * Any existing list is deleted and replaced with an empty file; failures are only printed.
     */
    private void createMergeFile() {
        try {
            this.mergeListPath = AppConfig.workDir + "/";
            this.mergeListPath = this.mergeListPath + "merge.txt";
            File txtFile = new File(this.mergeListPath);
            if (txtFile.exists()) {
                FileUtils2.deleteRecursively(txtFile);
            }
            txtFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cropping the same index again overwrites crop_img_<index>.jpeg, and the sourceBeansAlt entry
     * set here is later replaced by onFrameCropped with the clip path.
     */
    private String saveCroppedImage() {
        Bitmap croppedBitmap = cropClipImg.getCroppedBitmap();
        String directory = FileUtils2.getStoragePath(MyApplication.applicationContext, 2);
        String fileName = "crop_img_" + cropIndex + ".jpeg";

        FileUtils2.saveBitmapToDir(croppedBitmap, directory, fileName);
        AppConfig.sourceBeansAlt.put(cropIndex, new SourceBean(directory + fileName, 0));
        return directory + fileName;
    }

}
