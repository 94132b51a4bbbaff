/*
 * Runs a camera screen that takes one or three photos and turns them into a template result. Each
 * capture is saved and counted. When the last photo is saved, a template id picked at random is
 * requested, the photos are copied into a fresh work folder, and the template is downloaded. The
 * `handler` then carries the flow forward by message code. With `photoMode` 1,
 * `processLottieMedia` prepares one image per template slot, waiting on async image calls. With
 * any other mode, each clip is exported with FFmpeg and the clips are concatenated. State is
 * shared through static `AppConfig` fields and this activity's counters. The progress dialog's
 * listener opens the next screen.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import common.task.ActivityTaskCanceller;
import app.util.ThreadUtils;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.DownloadDialog;
import app.dialog.MessageDialog;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.lottie.LMergeActivity;
import com.dralania.showtime.mememaker.lottie.RefineActivity;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.BaiduImageApi;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.view.HorizontalScrollPickView;
import com.dralania.showtime.mememaker.view.ShootModeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

/**
 * Holds the state of one capture round: the target count, the photos saved so far and their paths,
 * the request token, and the template mode. `resetCapture` returns all of it to an empty round.
 */
@Revision(R.layout.activity_camera)
public class CameraActivity extends BaseActivity {

    @BindView(R.id.camera_Layout)
    LinearLayout cameraLayout;
    @BindView(R.id.camera_camera)
    JCameraView cameraCamera;
    @BindView(R.id.camera_button)
    ImageView cameraBtn;
    @BindView(R.id.camera_switch)
    HorizontalScrollPickView cameraSwitch;
    @BindView(R.id.camera_back)
    ImageButton cameraBack;
    @BindView(R.id.camera_sourceNum)
    TextView sourceNum;
    @BindView(R.id.camera_view)
    View cameraView;
    /**
     * Progress dialog shown from the last capture until the result is ready. Its `onComplete`
     * opens the next screen and its `onCancel` resets the round. It is hidden again by error paths
     * and lifecycle callbacks.
     */
    private DownloadDialog cameraDialog;
    /**
     * Set from the `arg1` of handler message 49. It is the value handed to
     * `ActivityTaskCanceller.cancel` when the dialog is cancelled.
     */
    private int shotIndex = 0;
    /**
     * Token for the current template download. `requestTemplate` replaces it, the download carries
     * it, and handler case 48 compares it with the finished download's token. Only a matching
     * completion goes on to `processMaterials`.
     */
    private String shootId = "123";

    /**
     * Mode returned by `MediaUtils.applyTemplate`. The value 1 selects the Lottie image path in
     * `processLottieMedia` and in the dialog's `onComplete`. The value 0 also creates the merge
     * list used by the clip export path.
     */
    private int photoMode = 0;
    /**
     * Guards against overlapping captures. It is cleared when a capture starts and set again 500
     * ms after `captureSuccess`, so taps in between are ignored.
     */
    private boolean canCapture = true;
    /**
     * Labels for the mode picker. They are read from application resources when the field is
     * initialised. Index i labels the count at `shootCounts[i]`.
     */
    private String[] shootModeNames = new String[]{MyApplication.applicationContext.getResources().getString(R.string.one_shoot),
            MyApplication.applicationContext.getResources().getString(R.string.triple_shoot)};
    /**
     * Parallel to `shootModeNames`. The picker index selects the count: index 0 means one photo
     * and index 1 means three photos.
     */
    private int[] shootCounts = new int[]{1, 3};
    /**
     * Maps a shot count to the template id chosen for it. It is filled by `pickRandomTemplates` 2
     * s after `initContent` and read by `requestTemplate` with the current `shotCount`.
     */
    private HashMap<Integer, String> templateIds = new HashMap<>();

    /**
     * Fallback template ids per shot count. They are used when `AppConfig.albumTemplateIds` has no
     * non-empty list for that count. The double-brace form builds anonymous map and list
     * subclasses filled at construction.
     */
    private HashMap<Integer, ArrayList<String>> defaultTemplateIds = new HashMap<Integer, ArrayList<String>>() {
        {
            put(1, new ArrayList<String>(){
                {
                    add("426");
                    add("396");
                    add("401");
                }
            });

            put(3, new ArrayList<String>(){
                {
                    add("407");
                    add("256");
                    add("220");
                }
            });
        }
    };

    /**
     * Kept from the last template response so the retry dialog can download again without a new
     * template request.
     */
    private String epUrl;
    private String epKey;
    /**
     * Number of photos a round needs. `setupViews` replaces this starting value with the stored
     * preference, and the picker replaces it when the mode changes.
     */
    private int shotCount = 3;
    /**
     * Photos saved in the current round. Before the increment it is also the key for the next
     * `capturedPaths` entry, so keys run 0, 1, 2 in capture order.
     */
    private int capturedCount = 0;
    /**
     * Capture index to photo path. `requestTemplate` rewrites each value to the copy in the work
     * folder when the copy succeeds.
     */
    private HashMap<Integer, String> capturedPaths = new HashMap<>();
    private String photoDir;


    // Initialize content
    @Override
    public void initContent(Bundle bundle) {

        // load all media from the user's device
        ThreadUtils.runInBackground(() -> {
            // The shared map is cleared before reloading so that entries from a previous visit are
            // not added twice. This runs on a background thread, so other readers may see it empty
            // for a while.
            AppConfig.mediaByAlbum.clear();
            MediaUtils.loadMediaLibrary(MyApplication.applicationContext, AppConfig.mediaByAlbum);
        });

        // This path is joined directly to the file name in `captureSuccess` (`photoDir +
        // albumName`), so the value returned for code 7 is expected to end with a separator.
        photoDir = FileUtils2.getStoragePath(this, 7);

        cameraSwitch.setAdapter(new ShootModeAdapter(this, shootModeNames));
        // pick a random template each use/start
        ThreadUtils.runDelayed(() -> pickRandomTemplates(), 2000);
        refreshCountAsync();
        // Selects the picker entry whose count equals the current `shotCount`. If that value is
        // neither 1 nor 3, no default index is set.
        for (int i = 0; i < shootCounts.length; i++) {
            if (shootCounts[i] == shotCount) {
                cameraSwitch.setDefaultSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Clears both the local path map and the shared `AppConfig.capturedPhotos` before closing, so
     * a later screen does not see photos from an abandoned round.
     */
    @Override
    @OnClick(R.id.camera_back)
    public void onClick(View v) {
        if (v.getId() == R.id.camera_back) {
            capturedPaths.clear();
            AppConfig.capturedPhotos.clear();

            finish();
        }
    }


    // Back key clears the captured photos and closes the screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the superclass does not handle Back a second time
        // after `finish()`.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            capturedPaths.clear();
            AppConfig.capturedPhotos.clear();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews() {

        MediaUtils.logEvent(null, false, "", "FeelLucky_step2_CameraPage");

        // Restores the count chosen on the previous visit. The picker writes it back through
        // `setLuckyNum`.
        shotCount = AppPreferences.getInstance().getLuckyNum();

        cameraDialog = new DownloadDialog(this);
        cameraDialog.setListener(new DownloadDialog.DownloadListener() {
            @Override
            public void onComplete(String info) {
                // Runs on the UI thread after 100 ms. isFeelLucky is set before any next screen
                // starts.
                ThreadUtils.runOnUiDelayed(() -> {
                    AppConfig.isFeelLucky = true;
                    cameraDialog.dismiss();
                    if (photoMode == 1) {
                        // Lottie Photo Template
                        boolean isNeedCrop = false;
                        // Scans the template slots filled by `applyTemplate` for a portrait or
                        // face-and-hair crop type. Null slots are skipped, and the first match
                        // stops the scan.
                        for (VideoBean videoBean : AppConfig.videoList) {
                            if (videoBean == null) {
                                continue;
                            }
                            if (videoBean.getPhotoType() == TailoringType.lottie_portrait || videoBean.getPhotoType() == TailoringType.lottie_face_hair) {
                                isNeedCrop = true;
                                break;
                            }
                        }

                        if (isNeedCrop && AppConfig.templateVersion > 1040) {
                            // there are Lottie templates needing USER crop
                            Intent intent = new Intent(CameraActivity.this, RefineActivity.class);
                            // All three targets use request code 16. `onActivityResult` answers
                            // that code with `resetCapture`, so returning from any of them starts
                            // a fresh round.
                            startActivityForResult(intent, 16);
                        } else {
                            Intent intent = new Intent(CameraActivity.this, LMergeActivity.class);
                            startActivityForResult(intent, 16);
                        }
                    } else {
                        // normal template
                        Intent intent = new Intent(CameraActivity.this, MergeActivity.class);
                        intent.putExtra("mergePath", info);
                        startActivityForResult(intent, 16);
                    }
                }, 100);
            }

            @Override
            public void onCancel() {
                // Generated tokens are digit strings from 0 to 9999, so "-123" matches none of
                // them. A download that finishes after the cancel is then ignored by handler case
                // 48.
                shootId = "-123";
                ActivityTaskCanceller.cancel(shotIndex);
                // Clears the counters and photos and resets the camera, so the user can shoot the
                // whole round again.
                resetCapture();
            }
        });

        // Posting waits until the layout has been measured. `getTop()` would read 0 before that.
        cameraLayout.post(new Runnable() {
            @Override
            public void run() {
                // Camera top padding
                updateFocus();
            }
        });

        // The handler always returns true, so the button keeps receiving the ACTION_UP and
        // ACTION_CANCEL events that follow the ACTION_DOWN.
        cameraBtn.setOnTouchListener((View view, MotionEvent event) -> {
            return onRecordTouch(view, event);
        });

        cameraCamera.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                // Camera open failures are only logged. No dialog is shown and capture stays
                // enabled.
                LogUtils.logDebug("CJT", "open camera error");
            }
        });


        cameraCamera.setJCameraLisenter(new JCameraListener() {
            // once all photos are taken, request the template
            private void startProcessing() {
                // Called 200 ms after each saved photo and proceeds only on the last one. For
                // example, in three-photo mode the calls after the first and second saves see 1
                // and 2 and do nothing; the third sees 3 == 3, shows the dialog at 0 and requests
                // the template.
                if (capturedCount == shotCount) {
                    // all pictures taken and saved
                    cameraDialog.show();
                    cameraDialog.setProgressValue(0);
                    requestTemplate();
                }
            }

            private void enableCapture() {
                canCapture = true;
            }

            @Override
            public void captureSuccess(Bitmap bitmap) {
                // Takes the digits of the current millisecond time from index 7 onward. For a
                // 13-digit value that is the last six digits, so names repeat every 1,000,000 ms.
                String albumName = "V" + String.valueOf(System.currentTimeMillis()).substring(7);

                if (bitmap != null) {
                    // The bitmap is written before it is recycled. Recycling first would leave
                    // nothing to save.
                    FileUtils2.saveBitmapToDir(bitmap, photoDir, albumName + ".jpeg");
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    String photoPath;
                    // On API 29 (Q) and above, the file stays in `photoDir` and is handed to
                    // `saveImageToGallery`. Below that, it is renamed into storage path 9 and a
                    // media-scan broadcast is sent. If the rename fails, the original path in
                    // `photoDir` is kept and scanned instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        photoPath = photoDir + albumName + ".jpeg";
                        MediaUtils.saveImageToGallery(CameraActivity.this, photoPath);
                    } else {
                        String desFilePath = FileUtils2.getStoragePath(CameraActivity.this, 9) + albumName + ".jpeg";
                        String srcFilePath = photoDir + albumName + ".jpeg";
                        boolean result = FileUtils2.renameFile(srcFilePath, desFilePath);
                        photoPath = result ? desFilePath : srcFilePath;
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+photoPath)));
                    }

                    // Stored under the count before it is incremented. The first photo gets key 0.
                    capturedPaths.put(capturedCount, photoPath);

                    capturedCount++;
                    refreshCountAsync();
                    ThreadUtils.runOnUiDelayed(() -> {
                        startProcessing();
                    }, 200);

                } else {
                    // A null bitmap counts no photo. The message goes to handler case 0, which
                    // hides the dialog and shows a toast.
                    sendErrorMessage(getResources().getString(R.string.camera_fail));
                }

                // The camera preview is reset only while more photos are still needed. After the
                // last photo it stays as it is until `resetCapture` runs.
                if (capturedCount < shotCount) {
                    cameraCamera.reset();
                }
                // Capture is re-enabled after 500 ms whether or not the bitmap was saved.
                ThreadUtils.runDelayed(() -> {
                    enableCapture();
                }, 500);
            }
        });

        cameraSwitch.setSelectListener(new HorizontalScrollPickView.SelectListener() {

            // total shoot change
            @Override
            public void onSelectChanged(int prev, int cur) {
                // `shotCount` follows the new picker index and is stored as the preference. Photos
                // already taken in this round are discarded, because they were counted against the
                // old target.
                canCapture = false;
                shotCount = shootCounts[cur];
                AppPreferences.getInstance().setLuckyNum(shotCount);

                capturedCount = 0;
                capturedPaths.clear();
                AppConfig.capturedPhotos.clear();
                refreshCountAsync();
                canCapture = true;
            }

            // collapse up
            @Override
            public void onStart() {
                // Hides the overlay view while the picker is being dragged and shows it again at
                // `onScrollFinished`. Both checks cover a view that is not bound.
                ThreadUtils.runOnUi(() -> {
                    if (cameraView != null) {
                        cameraView.setVisibility(View.INVISIBLE);
                    }
                });
            }

            // collapse complete
            @Override
            public void onScrollFinished() {
                ThreadUtils.runOnUi(() -> {
                    if (cameraView != null) {
                        cameraView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    private void updateFocus() {
        // Passes the layout's top edge to the camera view. It must run after layout, which is why
        // it is called from `post`.
        cameraCamera.setFocusTop(cameraLayout.getTop());
    }

    // capture button touch event
    private boolean onRecordTouch(View view, MotionEvent event) {
        // Scales the button to 0.9 on press and back to 1.0 on release or cancel. Capture fires
        // only on release, only when `canCapture` is set, and only while the count is below the
        // target. `canCapture` is cleared first, so a second tap before `captureSuccess` does
        // nothing.
        switch (event.getAction()) {
            // push down the button on pressing
            case MotionEvent.ACTION_DOWN:
                cameraBtn.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).start();
                break;

            case MotionEvent.ACTION_UP:
                cameraBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                if (canCapture) {
                    if (capturedCount < shotCount) {
                        canCapture = false;
                        cameraCamera.capture();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                cameraBtn.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;
        }
        return true;
    }

    /**
     * Shows nothing unless this activity is on top. It posts to the UI thread because its callers
     * run on the background thread of `processMaterials` or inside image API callbacks.
     */
    private void postErrorDialog(int error) {
        if (MediaUtils.isActivityOnTop("CameraActivity", getApplicationContext())) {
            ThreadUtils.runOnUi(() -> showCameraError(error));
        }
    }

    /**
     * Maps an error code to a response. Code 0 shows the network dialog: OK reruns
     * `processMaterials`, and Cancel resets the round. Code 2 shows a message titled noPortrait
     * and code 3 a crop-failure toast. Code 1, and any other code, shows the noFace title; in both
     * cases OK resets the round. Exceptions from the dialogs are printed and swallowed.
     */
    private void showCameraError(int error) {
        try {
            cameraDialog.dismiss();
            if (error == 0) {
                CommonDialogs.showNetworkError(this, true, new MessageDialog.ButtonListener() {
                    @Override
                    public void onOk(MessageDialog dialog) {
                        // OK reruns `processMaterials` without resetting. `processLottieMedia`
                        // skips slots whose alternate bean is already marked made, so only the
                        // failed slots are redone.
                        processMaterials();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(MessageDialog dialog) {
                        resetCapture();
                        dialog.dismiss();
                    }

                    @Override
                    public void onClose(MessageDialog dialog) {
                        dialog.dismiss();
                    }
                });
            } else if (error != 3) {
                String tips = getResources().getString(R.string.noFace_title);
                String title;
                if (error == 2) {
                    title = getResources().getString(R.string.noPortrait_title);
                } else {
                    title = tips;
                }

                CommonDialogs.showMessage(this, true, title, new MessageDialog.ButtonListener() {
                    @Override
                    public void onOk(MessageDialog dialog) {
                        resetCapture();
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
            } else {
                // Passed with code 0, the crop-failure text.
                sendHandlerMessage(handler, 0, getResources().getString(R.string.crop_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void refreshCountAsync() {
        // Posts the counter update to the UI thread, because callers such as the picker listener
        // and `resetCapture` may run elsewhere.
        ThreadUtils.runOnUi(() -> {
            updateSourceNum();
        });
    }

    private void resetCapture() {
        // Resets the preview and empties both the local and the shared photo maps. The counter
        // then shows 0.
        cameraCamera.reset();
        capturedCount = 0;
        capturedPaths.clear();
        AppConfig.capturedPhotos.clear();
        refreshCountAsync();
    }

    // Load materials to memory
    private void processMaterials() {
        // Runs off the UI thread because `processLottieMedia` decodes bitmaps and sleeps in
        // polling loops while async image calls finish.
        ThreadUtils.runInBackground(() -> processLottieMedia());
    }

    /**
     * Final step of the clip path. With background audio, `FFmpegUtils.addAudio` is given code 83.
     * Without it, a code-83 message is posted directly with the concatenated path. Either way,
     * case 83 hands that path to the dialog.
     */
    private void scheduleUpload(String mergePath) {
        if (AppConfig.audioList.size() > 0) {
            FFmpegUtils.addAudio(mergePath, handler, 83);
        } else {
            Message message = new Message();
            message.what = 83;
            message.obj = mergePath;
            handler.sendMessage(message);
        }
    }

    /**
     * Index of the next clip to export. It is reset to 0 before the chain starts and advanced in
     * handler case 81 after each export.
     */
    private int exportIndex = 0;

    private void requestTemplate() {
        // `Math.random()` is below 1, so the cast gives 0 to 9999. A value of 0.42 gives "4200".
        shootId = String.valueOf((int) (Math.random() * 10000));

        // The id is null if `pickRandomTemplates` has not run yet or found no list for
        // `shotCount`. Every failure callback ends in `notifyTemplateFailed`.
        ApiClient.getTemplate(templateIds.get(shotCount), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                TemplateParam param = new Gson().fromJson(result, TemplateParam.class);
                if (param.getCode() == 0) {
                    TemplateBean templateBean = param.getData();
                    if (templateBean != null) {

                        // Uses the same trailing-digit scheme as the photo names, so each round
                        // gets its own folder under storage path 4.
                        String temp = String.valueOf(System.currentTimeMillis()).substring(7);
                        // init a temp folder for each shoot gen
                        AppConfig.workDir = FileUtils2.getStoragePath(CameraActivity.this, 4) + temp;
                        File file = new File(AppConfig.workDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        AppConfig.isFromDraft = false;
                        AppConfig.templateId = templateBean.getId();
                        AppConfig.templateName = templateBean.getName();
                        // Any negative preview time is stored as -1, so later readers see a single
                        // value for "not set".
                        if (templateBean.getExportPreviewAt() >= 0) {
                            AppConfig.templateCoverTime = templateBean.getExportPreviewAt();
                        } else {
                            AppConfig.templateCoverTime = -1;
                        }
                        AppConfig.templateVersion = templateBean.getVersion();

                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "material_select_next_click_total");
                        MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "FeelLucky_step3_SelectPage_Next");

                        // Caches are cleared before `applyTemplate` fills the shared template
                        // state and returns the mode. The copy loop and the mode check below rely
                        // on both.
                        MediaUtils.clearCaches();
                        photoMode = MediaUtils.applyTemplate(templateBean);

                        // Copies photo i into the work folder and registers it as
                        // `AppConfig.sourceBeans` entry i. Template slot i therefore uses the i-th
                        // photo. If the copy fails, the original path is registered and kept in
                        // `capturedPaths`.
                        for (int idx : capturedPaths.keySet()) {
                            String filePath = capturedPaths.get(idx);
                            File file1 = new File(filePath);
                            String fileName = file1.getName();
                            // copy source file to temp folder
                            String newPath = AppConfig.workDir + "/" + fileName;
                            if (FileUtils2.copyFile(filePath, newPath)) {
                                capturedPaths.put(idx, newPath);
                            } else {
                                newPath = filePath;
                            }

                            AppConfig.sourceBeans.put(idx, new SourceBean(newPath, newPath, Uri.parse(""), 0));
                        }
                        AppConfig.capturedPhotos.putAll(capturedPaths);
                        // Only mode 0 prepares the merge list that the clip export path appends
                        // to.
                        if (photoMode == 0) {
                            createMergeFile();
                        }
                        // get encode key and url
                        epKey = MediaUtils.xorEncode(templateBean.getId(), templateBean.getShortCode());
                        epUrl = templateBean.getEpUrl();

                        // download the encoded template
                        if (epUrl != null) {
                            // Passes the current `shootId` with the download. Handler case 48 only
                            // continues when the same id comes back.
                            MediaUtils.downloadTemplate(CameraActivity.this, epUrl, epKey, handler, false, shootId);
                        } else {
                            // A missing URL, a missing data object, a non-zero code, a special
                            // code and an error all end in the same retry dialog.
                            notifyTemplateFailed();
                        }
                    } else {
                        notifyTemplateFailed();
                    }
                } else {
                    notifyTemplateFailed();
                }

            }

            @Override
            public void onSpecialCode(String code) {
                notifyTemplateFailed();
            }

            @Override
            public void onError(Exception e) {
                notifyTemplateFailed();
            }
        });

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // message box from query and error
                    if (cameraDialog != null && cameraDialog.isShowing()) {
                        cameraDialog.dismiss();
                    }
                    Toast.makeText(activityInstance, message.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                case 48:
                    // template download result
                    LogUtils.logDebug("TAG", "downloadSuccess onProgress: 0x30 " + message.arg1);
                    // In a 48 message, `arg1` 0 means the download finished, with the token in
                    // `obj`, and `arg1` 1 means it failed. `notifyTemplateFailed` also sends the
                    // failure form.
                    int what = message.arg1;
                    switch (what) {
                        case 0:
                            // download finished for the current request
                            String sId = (String) message.obj;
                            if (shootId.equals(sId)) {
                                processMaterials();
                            }
                            break;
                        case 1:
                            // download failed: allow retry
                            showRetryDialog();
                            break;
                    }
                    break;

                case 49:
                    int index = message.arg1;
                    shotIndex = index;
                    break;

                case 81:
                    // The export work moves to a background thread. When the slot has a transition
                    // entry, the transition image is made from the exported clip. The index is
                    // then advanced and the next export starts, so each code-81 message drives
                    // exactly one step of the chain.
                    final String outputFile = (String) message.obj;
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // apply the transition for this clip
                            if (exportIndex < AppConfig.videoList.size()) {
                                if (AppConfig.transitionBeans.containsKey(exportIndex)) {
                                    FFmpegUtils.makeTransitionImage(outputFile, exportIndex);
                                }
                            }

                            exportIndex++;
                            exportNextClip();
                        }
                    });

                    break;

                case 82:
                    String mergePath = (String) message.obj;
                    // `obj` holds the concatenated video path.
                    scheduleUpload(mergePath);
                    break;

                case 83:
                    final String savePath = (String) message.obj;
                    // Hands the finished path to the dialog, which ends the clip path.
                    cameraDialog.completeWithPath(savePath);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * In mode 1, each template slot i gets a prepared image saved as its `lottieName` in the work
     * folder, built from photo i according to the slot's type. Async image calls are waited on by
     * polling a one-element array every 50 ms: 0 means pending, 1 done and 2 failed. A failure
     * returns early, after an error dialog has already been posted. If every slot succeeds, the
     * dialog is completed with a null path. In other modes, the clip paths are resolved and the
     * export chain is started.
     */
    private void processLottieMedia() {

        if (photoMode == 1) {

            // Lottie template: prepare each source image as its template slot requires

            for (int i = 0; i < AppConfig.videoList.size(); i++) {
                VideoBean videoBean = AppConfig.videoList.get(i);

                String lottieName = videoBean.getLottiePath();
                SourceBean source = AppConfig.sourceBeans.get(i);
                // A slot without a registered photo stops the whole run with a file-not-found
                // toast. This happens, for example, when the template has more slots than photos
                // taken.
                if (source == null) {
                    sendErrorMessage(getResources().getString(R.string.file_not));
                    return;
                }

                String filePath = source.getOperablePath();
                SourceBean sourceBean;
                // An entry left by an earlier attempt is reused. If it is already marked made, the
                // slot is skipped, so a retry only redoes the slots that failed.
                if (AppConfig.sourceBeansAlt.containsKey(i)) {
                    sourceBean = AppConfig.sourceBeansAlt.get(i);
                    if (sourceBean == null) {
                        sourceBean = new SourceBean(filePath, 0);
                    } else if (sourceBean.isMade()) {
                        continue;
                    }
                } else {
                    sourceBean = new SourceBean(filePath, 0);
                }

                Bitmap bitmap;
                TailoringType tailoringType = videoBean.getPhotoType();
                switch (tailoringType) {
                    case lottie_baidu:
                        // A one-element array so that the callback, which cannot assign to a
                        // local, can report its status to the polling loop below.
                        final int[] status = {0};
                        final int index = i;
                        BaiduImageApi.ImageCallback imageCallback = new BaiduImageApi.ImageCallback() {
                            @Override
                            public void onSuccess(String outPath) {
                                String finalName = lottieName;
                                // a .jpg/.png option gives the output file name
                                if (videoBean.getOption() != null && (videoBean.getOption().contains(".jpg") || videoBean.getOption().contains(".png"))) {
                                    finalName = videoBean.getOption();
                                }

                                Bitmap bmp;
                                // Types "12" and "13" keep the rotated full-size result. Every
                                // other type is also centre-cropped and scaled to the slot's width
                                // and height by `extractThumbnail`.
                                switch (videoBean.getAitype()) {
                                    case "12":
                                    case "13":
                                        bmp = MediaUtils.decodeBitmapFile(outPath);
                                        bmp = BitmapUtils.rotateAndLimitSize(bmp, BitmapUtils.readExifRotation(outPath), true);
                                        break;

                                    default:
                                        bmp = MediaUtils.decodeBitmapFile(outPath);
                                        bmp = BitmapUtils.rotateAndLimitSize(bmp, BitmapUtils.readExifRotation(outPath), true);
                                        bmp = ThumbnailUtils.extractThumbnail(bmp, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                                        break;
                                }

                                if (bmp != null) {
                                    FileUtils2.saveBitmapToDir(bmp, AppConfig.workDir, finalName);
                                    bmp.recycle();
                                    status[0] = 1;
                                } else {
                                    // Maps the type to an error code: "3" gives 2, the face types
                                    // "11"–"13" and "23"–"26" give 1, and anything else gives 0,
                                    // the network dialog with retry.
                                    switch (videoBean.getAitype()) {
                                        case "3":
                                            postErrorDialog(2);
                                            break;
                                        case "11":
                                        case "12":
                                        case "13":
                                        case "23":
                                        case "24":
                                        case "25":
                                        case "26":
                                            postErrorDialog(1);
                                            break;
                                        default:
                                            postErrorDialog(0);
                                            break;
                                    }
                                    status[0] = 2;
                                }

                            }

                            @Override
                            public void onTimeout(String error) {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("error", error);
                                eventMap.put("log", "LFilesActivity");
                                MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "baiduai_error");

                                postErrorDialog(0);
                                // Clears the stored init path on the alternate bean for this slot,
                                // if one exists, before reporting failure to the polling loop.
                                SourceBean tempInfo = AppConfig.sourceBeansAlt.get(index);
                                if (tempInfo != null) {
                                    tempInfo.setBaiduInitPath(null);
                                }

                                status[0] = 2;
                            }

                            @Override
                            public void onError(String error) {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("error", error);
                                eventMap.put("log", "LFilesActivity");
                                MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "baiduai_error");
                                switch (videoBean.getAitype()) {
                                    case "3":
                                        postErrorDialog(2);
                                        break;
                                    case "11":
                                    case "12":
                                    case "13":
                                    case "23":
                                    case "24":
                                    case "25":
                                    case "26":
                                        postErrorDialog(1);
                                        break;
                                    default:
                                        postErrorDialog(0);
                                        break;
                                }

                                SourceBean tempInfo = AppConfig.sourceBeansAlt.get(index);
                                if (tempInfo != null) {
                                    tempInfo.setBaiduInitPath(null);
                                }

                                status[0] = 2;

                            }
                        };

                        // Built from the slot index and `lottieName`'s extension. For slot 2 and
                        // "img_2.png", this gives workDir + "/baidu_init_2.png". `lottieName` must
                        // contain a dot, or `substring(-1)` throws.
                        String outputName = AppConfig.workDir + "/baidu_init_" + i + lottieName.substring(lottieName.lastIndexOf("."));
                        bitmap = MediaUtils.decodeBitmapFile(filePath);
                        bitmap = BitmapUtils.rotateAndLimitSize(bitmap, BitmapUtils.readExifRotation(filePath), true);
                        // The cropped copy matches the slot's size. The uncropped rotated bitmap
                        // is kept for calls that need the full photo.
                        Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                        // "12" and "13" form a pair. "12" records the template face and "13"
                        // records the target face. Whichever arrives first finds the other field
                        // null and is marked done at once. The second starts `mergeFaces` with
                        // both. For example, slot 0 is "12" and is done, then slot 1 is "13" and
                        // triggers the merge.
                        switch (videoBean.getAitype()) {
                            case "12":
                                FileUtils2.saveBitmap(bitmap1, outputName);
                                FileUtils2.saveBitmapToDir(bitmap1, AppConfig.workDir, lottieName);
                                AppConfig.faceMergeTemplate = outputName;
                                if (AppConfig.faceMergeTarget != null) {
                                    BaiduImageApi.mergeFaces(AppConfig.faceMergeTemplate, AppConfig.faceMergeTarget, outputName, imageCallback);
                                } else {
                                    status[0] = 1;
                                }
                                break;
                            case "13":
                                FileUtils2.saveBitmap(bitmap1, outputName);
                                FileUtils2.saveBitmapToDir(bitmap1, AppConfig.workDir, lottieName);
                                AppConfig.faceMergeTarget = outputName;
                                if (AppConfig.faceMergeTemplate != null) {
                                    BaiduImageApi.mergeFaces(AppConfig.faceMergeTemplate, AppConfig.faceMergeTarget, outputName, imageCallback);
                                } else {
                                    status[0] = 1;
                                }
                                break;
                            default:
                                // The cropped image is saved under `lottieName` first, so the slot
                                // has an image even before the call returns. The full image is
                                // saved at `outputName`. Each call reads and writes that same
                                // path, and `onSuccess` re-saves the cropped result under the
                                // final name.
                                FileUtils2.saveBitmapToDir(bitmap1, AppConfig.workDir, lottieName);
                                FileUtils2.saveBitmap(bitmap, outputName);
                                sourceBean.setBaiduInitPath(outputName);

                                switch (videoBean.getAitype()) {
                                    case "1":
                                        BaiduImageApi.colorize(outputName, outputName, imageCallback);
                                        break;
                                    case "2":
                                        // The option must be the exact name of a `StyleType`
                                        // constant. `valueOf` throws for any other string.
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.valueOf(videoBean.getOption()), imageCallback);
                                        break;
                                    case "3":
                                        BaiduImageApi.selfieAnime(outputName, outputName, imageCallback);
                                        break;
                                    case "4":
                                        BaiduImageApi.skySegmentation(outputName, outputName, imageCallback);
                                        break;
                                    case "5":
                                        BaiduImageApi.dehaze(outputName, outputName, imageCallback);
                                        break;
                                    case "6":
                                        BaiduImageApi.contrastEnhance(outputName, outputName, imageCallback);
                                        break;
                                    case "7":
                                        BaiduImageApi.qualityEnhance(outputName, outputName, imageCallback);
                                        break;
                                    case "8":
                                        BaiduImageApi.stretchRestore(outputName, outputName, imageCallback);
                                        break;
                                    case "9":
                                        BaiduImageApi.definitionEnhance(outputName, outputName, imageCallback);
                                        break;
                                    case "10":
                                        BaiduImageApi.colorEnhance(outputName, outputName, imageCallback);
                                        break;
                                    case "11":
                                        BaiduImageApi.editFaceAttr(outputName, outputName, BaiduImageApi.FaceEditAction.valueOf(videoBean.getOption()), imageCallback);
                                        break;
                                    case "14":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.cartoon, imageCallback);
                                        break;
                                    case "15":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.pencil, imageCallback);
                                        break;
                                    case "16":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.color_pencil, imageCallback);
                                        break;
                                    case "17":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.warm, imageCallback);
                                        break;
                                    case "18":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.wave, imageCallback);
                                        break;
                                    case "19":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.lavender, imageCallback);
                                        break;
                                    case "20":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.mononoke, imageCallback);
                                        break;
                                    case "21":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.scream, imageCallback);
                                        break;
                                    case "22":
                                        BaiduImageApi.styleTransfer(outputName, outputName, BaiduImageApi.StyleType.gothic, imageCallback);
                                        break;
                                    case "23":
                                        BaiduImageApi.editFaceAttr(outputName, outputName, BaiduImageApi.FaceEditAction.TO_KID, imageCallback);
                                        break;
                                    case "24":
                                        BaiduImageApi.editFaceAttr(outputName, outputName, BaiduImageApi.FaceEditAction.TO_OLD, imageCallback);
                                        break;
                                    case "25":
                                        BaiduImageApi.editFaceAttr(outputName, outputName, BaiduImageApi.FaceEditAction.TO_FEMALE, imageCallback);
                                        break;
                                    case "26":
                                        BaiduImageApi.editFaceAttr(outputName, outputName, BaiduImageApi.FaceEditAction.TO_MALE, imageCallback);
                                        break;
                                    default:
                                        // An unknown type is reported as code 0 and marked failed,
                                        // so the polling loop ends at once.
                                        postErrorDialog(0);
                                        status[0] = 2;
                                        break;
                                }
                                break;
                        }

                        // Both bitmaps are recycled once they are written. The image calls work
                        // from the files on disk, not from these objects.
                        bitmap.recycle();
                        bitmap1.recycle();

                        // Blocks this background thread until a callback or the branch above moves
                        // the status off 0.
                        while (status[0] == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed slot ends the run without completing the dialog. Earlier slots
                        // keep their made flag for a retry.
                        if (status[0] == 2) {
                            return;
                        }
                        break;

                    case lottie_face_hair:
                        // The masked result is saved twice: under `lottieName` for the template,
                        // and as "por_init_i" for the crop screen, whose path is recorded as the
                        // crop init path.
                        bitmap = MediaUtils.applyFaceMask(null, filePath, videoBean);
                        if (bitmap == null) {
                            postErrorDialog(1);
                            return;
                        }

                        FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, lottieName);

                        String outputFile = "por_init_" + i + lottieName.substring(lottieName.lastIndexOf("."));
                        FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, outputFile);
                        sourceBean.setCropInitPath(AppConfig.workDir + "/" + outputFile);

                        bitmap.recycle();
                        break;

                    case lottie_face:
                        // Returns null when no frame can be made, which is reported as code 1 and
                        // stops the run.
                        bitmap = MediaUtils.decodeLottieFrame(getBaseContext(), filePath, null, videoBean);
                        if (bitmap == null) {
                            postErrorDialog(1);
                            return;
                        }

                        FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, lottieName);
                        bitmap.recycle();
                        break;

                    // Nothing is written for this type, but the slot is still marked made below
                    // with `lottieName` as its path.
                    case lottie_dynamic_face:
                        break;

                    case lottie_portrait:
                        // The rotated photo is saved as "por_init_i" and recorded as the crop init
                        // path. Segmentation then writes its result over that same file. On
                        // success, the result is copied to `lottieName`. A timeout is reported as
                        // code 0 and an error as code 2.
                        String cropInitName = AppConfig.workDir + "/por_init_" + i + lottieName.substring(lottieName.lastIndexOf("."));
                        final int[] status1 = {0};
                        Bitmap bmp2 = MediaUtils.decodeSampledBitmap(filePath);
                        bmp2 = BitmapUtils.rotateAndLimitSize(bmp2, BitmapUtils.readExifRotation(filePath), true);
                        FileUtils2.saveBitmap(bmp2, cropInitName);
                        sourceBean.setCropInitPath(cropInitName);

                        bmp2.recycle();

                        BaiduImageApi.bodySegmentation(cropInitName, cropInitName, new BaiduImageApi.ImageCallback() {
                            @Override
                            public void onSuccess(String outPath) {
                                FileUtils2.copyFile(outPath, AppConfig.workDir + "/" + lottieName);
                                status1[0] = 1;
                            }

                            @Override
                            public void onTimeout(String error) {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("error", error);
                                eventMap.put("log", "LFilesActivity");
                                MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "baiduai_error");
                                postErrorDialog(0);
                                status1[0] = 2;
                            }

                            @Override
                            public void onError(String error) {
                                HashMap<String, String> eventMap = new HashMap<>();
                                eventMap.put("error", error);
                                eventMap.put("log", "LFilesActivity");
                                MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "baiduai_error");
                                postErrorDialog(2);
                                status1[0] = 2;
                            }
                        });

                        while (status1[0] == 0) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (status1[0] == 2) {
                            return;
                        }
                        break;

                    default:
                        // A plain slot is rotated and centre-cropped to the slot size. A null crop
                        // is reported as code 3, the crop-failure toast.
                        bitmap = MediaUtils.decodeSampledBitmap(filePath);
                        bitmap = BitmapUtils.rotateAndLimitSize(bitmap, BitmapUtils.readExifRotation(filePath), true);
                        Bitmap resultImage = ThumbnailUtils.extractThumbnail(bitmap, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                        if (resultImage != null) {
                            FileUtils2.saveBitmapToDir(resultImage, AppConfig.workDir, lottieName);
                            resultImage.recycle();
                        } else {
                            postErrorDialog(3);
                            return;
                        }

                        break;
                }

                // Records the finished slot in `AppConfig.sourceBeansAlt`. The made flag lets a
                // retry skip it, and the temp path points at the image just written.
                sourceBean.setMade(true);
                sourceBean.setTempUsePath(AppConfig.workDir + "/" + lottieName);
                AppConfig.sourceBeansAlt.put(i, sourceBean);
            }

            cameraDialog.completeWithPath(null);
        } else {
            // For each clip slot, an entry in `sourcePathMap` overrides the registered photo's
            // initial path. A slot with no path stops the run with a load-failure toast.
            for (int i = 0; i < AppConfig.videoList.size(); i++) {
                String filePath = null;
                // A path in sourcePathMap takes precedence over the registered source.
                if (AppConfig.sourcePathMap.containsKey(i)) {
                    filePath = AppConfig.sourcePathMap.get(i);
                } else {
                    SourceBean sourceBean = AppConfig.sourceBeans.get(i);
                    if (sourceBean != null) {
                        filePath = sourceBean.getInitialPath();
                    }
                }

                if (filePath != null) {
                    // Source id 0 is a user photo, so its file must exist. Other ids point at
                    // template resources, which are resolved only when the path is outside
                    // "cache/drafts/".
                    if (AppConfig.videoList.get(i).getSourceId() == 0) {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            sendHandlerMessage(handler, 0, getResources().getString(R.string.load_crop_fail));
                            return;
                        }

                    } else if (!filePath.contains("cache/drafts/")) {
                        // A relative path is resolved against templateDir and written back for
                        // the export step.
                        if (!filePath.contains("/storage/")) {
                            filePath = AppConfig.templateDir + filePath;
                            AppConfig.sourcePathMap.put(i, filePath);
                        }

                        if (!filePath.contains(AppConfig.templateDir)) {
                            // "cache/template/" is 15 characters long. For example, with
                            // templateDir "/x/cache/template/B/" and a path
                            // "/x/cache/template/A/resources/video/c.mp4", "A" becomes "B".
                            // replace swaps every occurrence of the old segment. Both markers must
                            // be present, or substring throws.
                            String _old = filePath.substring(filePath.indexOf("cache/template/") + 15, filePath.indexOf("/resources/video/"));
                            String _new = AppConfig.templateDir.substring(AppConfig.templateDir.indexOf("cache/template/") + 15, AppConfig.templateDir.length() - 1);

                            // Only the map entry receives the rewritten path. The local `filePath`
                            // keeps the old one.
                            String newPath = filePath.replace(_old, _new);
                            AppConfig.sourcePathMap.put(i, newPath);
                        }
                    }

                } else {
                    sendHandlerMessage(handler, 0, getResources().getString(R.string.load_crop_fail));
                    return;
                }
            }

            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The cancel flag and the clip index are reset, so a rerun starts at clip 0.
                    AppConfig.cancelNextTask = false;

                    exportIndex = 0;

                    try {
                        // Recreates the merge list empty: parent folders are made if it is
                        // missing, and it is deleted if present, before `createNewFile`. An
                        // `IOException` is only printed, and the chain starts anyway.
                        File mergeFile = new File(mergeFilePath);
                        if (!mergeFile.exists()) {
                            Objects.requireNonNull(mergeFile.getParentFile()).mkdirs();
                        } else {
                            FileUtils2.deleteRecursively(mergeFile);
                        }
                        mergeFile.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Exports clip 0. Each later clip is started from handler case 81.
                    exportNextClip();

                }
            });
        }
    }

    /**
     * Lets background code show a toast: code 0 hides the dialog and shows the text on the main
     * thread.
     */
    private void sendErrorMessage(String text) {

        Message message = new Message();
        message.obj = text;
        message.what = 0;
        handler.sendMessage(message);

    }

    // notify/make a decision on template query failure
    private void notifyTemplateFailed() {
        // Sends code 48 with `arg1` 1, so the retry dialog is opened on the main thread whatever
        // thread the failure came from.
        Message message = new Message();
        message.what = 48;
        message.arg1 = 1;
        handler.sendMessage(message);
    }

    /**
     * Hides progress and, only when this activity is on top and not finishing, offers a retry. OK
     * with a network connection shows progress again and downloads again with the same `shootId`,
     * so case 48 accepts the result. OK without a network shows a toast and leaves the dialog
     * open. Cancel resets the round, and Close does nothing.
     */
    private void showRetryDialog() {
        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.dismiss();
        }

        if (MediaUtils.isActivityOnTop("CameraActivity", getApplicationContext())) {
            if (!isFinishing()) {
                CommonDialogs.showDownloadFailed(CameraActivity.this, new MessageDialog.ButtonListener() {
                    @Override
                    public void onOk(MessageDialog messageDialog) {
                        if (MediaUtils.isNetworkAvailable(CameraActivity.this)) {
                            messageDialog.dismiss();
                            ThreadUtils.runOnUi(() -> {
                                showProgress();
                            });

                            // retry to get template
                            if (epUrl != null) {
                                MediaUtils.downloadTemplate(CameraActivity.this, epUrl, epKey, handler, false, shootId);
                            } else {
                                notifyTemplateFailed();
                            }

                        } else {
                            sendHandlerMessage(handler, 0, getResources().getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onCancel(MessageDialog messageDialog) {
                        resetCapture();
                        messageDialog.dismiss();
                    }

                    @Override
                    public void onClose(MessageDialog messageDialog) {

                    }

                    private void showProgress() {
                        cameraDialog.show();
                        cameraDialog.setProgressValue(0);
                    }

                });
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Hides the progress dialog when the screen closes, so it does not outlive its activity's
        // window.
        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.dismiss();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 is used by all three next screens, so returning from any of them clears the
        // round.
        if (requestCode == 16) {
            // back from refining: reset the capture
            resetCapture();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraDialog != null && cameraDialog.isShowing()) {
            cameraDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the camera together with the activity. `onResume` restarts it with the screen
        // size.
        cameraCamera.onPause();
    }

    @Override
    protected void onResume() {
        // Passes the display width and height to the camera before calling the superclass resume.
        WindowManager windowManager = getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        cameraCamera.onResume(width, height);
        super.onResume();
    }

    /**
     * For each shot count, picks a random id from `AppConfig.albumTemplateIds` when it holds a
     * non-empty list. Otherwise it picks from the defaults and stores the default list into
     * `AppConfig.albumTemplateIds`, so later calls use it. For example, with no entry for 3,
     * `nextInt(3)` gives 0 to 2 and picks "407", "256" or "220".
     */
    private void pickRandomTemplates() {
        Random random = new Random();

        for(int i = 0; i < shootCounts.length; i++) {
            int shoot = shootCounts[i];
            String template = "";
            if (AppConfig.albumTemplateIds.containsKey(shoot)) {
                ArrayList<String> list = AppConfig.albumTemplateIds.get(shoot);
                if (list != null) {
                    int len = list.size();
                    if (len > 0) {
                        int num = random.nextInt(len);
                        template = list.get(num);
                        templateIds.put(shoot, template);
                    } else {
                        ArrayList<String> items = defaultTemplateIds.get(shoot);
                        if (items != null) {
                            int len1 = items.size();
                            if (len1 > 0) {
                                int num = random.nextInt(len1);
                                template = items.get(num);
                                templateIds.put(shoot, template);
                            }
                            AppConfig.albumTemplateIds.put(shoot, items);
                        }
                    }
                } else {
                    ArrayList<String> items = defaultTemplateIds.get(shoot);
                    if (items != null) {
                        int len1 = items.size();
                        if (len1 > 0) {
                            int num = random.nextInt(len1);
                            template = items.get(num);
                            templateIds.put(shoot, template);
                        }
                        AppConfig.albumTemplateIds.put(shoot, items);
                    }
                }
            } else {
                ArrayList<String> items = defaultTemplateIds.get(shoot);
                if (items != null) {
                    int len1 = items.size();
                    if (len1 > 0) {
                        int num = random.nextInt(len1);
                        template = items.get(num);
                        templateIds.put(shoot, template);
                    }
                    AppConfig.albumTemplateIds.put(shoot, items);
                }
            }
        }
    }

    private void updateSourceNum() {
        if (sourceNum != null) {
            // For language "ar", the two numbers are swapped. One photo of three reads "3/1"
            // instead of "1/3". A null view is skipped.
            if (MyApplication.language.equals("ar")) {
                sourceNum.setText(shotCount + "/" + capturedCount);
            } else {
                sourceNum.setText(capturedCount + "/" + shotCount);
            }
        }
    }

    /**
     * Empty until `createMergeFile` runs for a mode-0 template. The export and concat calls read
     * it from then on.
     */
    public String mergeFilePath = "";
    private void createMergeFile() {
        // The list sits in the round's work folder. An old file is deleted and a new empty one is
        // created, and any exception is only printed.
        mergeFilePath = AppConfig.workDir + "/merge.txt";
        try {
            File mergeFile = new File(mergeFilePath);
            if (mergeFile.exists()) {
                FileUtils2.deleteRecursively(mergeFile);
            }
            mergeFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void exportNextClip() {
        // Clips are written as V0.mp4, V1.mp4, and so on in the temp folder. Source id 0 reads the
        // registered source; other slots read sourcePathMap.
        if (exportIndex < AppConfig.videoList.size()) {
            // With three slots, the chain exports V0.mp4, V1.mp4 and V2.mp4. The call after the
            // third finds `exportIndex` equal to the size and goes to the merge branch.
            int clipId = exportIndex;
            String clipName = "V" + clipId + ".mp4";
            String clipPath = AppConfig.workDir + "/" + clipName;

            // The slot's duration is passed as the length of the exported clip.
            long timeline = AppConfig.videoList.get(clipId).getDuration();

            String inputPath;
            if (AppConfig.videoList.get(clipId).getSourceId() == 0) {
                SourceBean sourceBean = AppConfig.sourceBeans.get(clipId);
                // Throws if no photo is registered for a source-0 slot.
                inputPath = Objects.requireNonNull(sourceBean).getOperablePath();
            } else {
                inputPath = AppConfig.sourcePathMap.get(clipId);
            }

            startExport(inputPath, clipPath, timeline, clipId);
        } else {
            // The merge starts only when sourcePathMap holds at least one entry per clip. Otherwise
            // the chain stops after the last export.
            if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {

                // The concatenated video is written as "temp.mp4" under storage path 6, and its
                // path comes back in the code-82 message.
                String firstClip = FileUtils2.getStoragePath(this, 6) + "temp.mp4";
                mergeClips(firstClip);
            }
        }
    }

    private void startExport(String path, String outPath, long time, int index) {
        // Exports one clip using the merge list path. Completion comes back as handler code 81
        // with the output file in `obj`.
        FFmpegUtils.createSingleVideo(activityInstance, path, outPath, time, index, mergeFilePath, handler, 81);
    }

    private void mergeClips(String outPath) {
        // Concatenates the clips from the merge list. Completion comes back as handler code 82,
        // which leads to the audio step.
        FFmpegUtils.concatVideos(outPath, mergeFilePath, handler, 82);
    }
}
