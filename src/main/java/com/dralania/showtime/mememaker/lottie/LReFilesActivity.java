package com.dralania.showtime.mememaker.lottie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;
import com.dralania.showtime.mememaker.utils.BaiduImageApi;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.ToastUtils;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Revision(R.layout.activity_refiles)
public class LReFilesActivity extends BaseActivity implements MediaGridAdapter.MediaItemClickListener, AdapterView.OnItemSelectedListener {
    public static String selectedPath = "";

    @BindView(R.id.refiles_grid)
    RecyclerView refilesGrid;

    @BindView(R.id.refiles_import)
    TextView refilesImport;

    @BindView(R.id.refiles_back)
    ImageButton refilesBack;

    @BindView(R.id.refiles_spinner)
    NiceSpinner refilesSpinner;
    private int mediaType = MediaBean.imageType;
    private String selectedFolder = MyApplication.applicationContext.getResources().getString(R.string.allStr);
    private int videoIndex = 0;
    private LoadingDialog progressDialog;
    private List<String> folderNames = new ArrayList<>();
    private List<MediaBean> mediaList = new ArrayList<>();
    private MediaGridAdapter mediaAdapter;
    SourceBean currentSource;

    private boolean processingEnabled = true;

    // Request code and source value used when opening the crop activity
    private static final int REQUEST_CODE_CROP = 1;
    private static final int MERGE_FROM_CROP = 2;
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // Toast a message
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    private void startProcessing() {
        // Show the progress dialog
        ThreadUtils.runOnUiThread(() -> showProgress());

        // Extract the currently selected template item and its source media path
        VideoBean selectedTemplate = AppConfig.videoList.get(this.videoIndex);
        String templateLottiePath = selectedTemplate.getLottiePath();
        String sourceFilePath = this.currentSource.getOperablePath();
        SourceBean sourceBean = new SourceBean(sourceFilePath, 0);

        // Callback for the Baidu image API calls
        BaiduImageApi.ImageCallback imageCallback;

        // Decide how to process based on the template's photo type (crop UI, Baidu AI processing, nothing, or direct use)
        switch (selectedTemplate.getPhotoType()) {
            case lottie_face:
            case lottie_portrait:
            case lottie_face_hair:
                // For cut-type templates: show the cropping UI
                ThreadUtils.runOnUiThread(() -> hideProgressAfterCrop()); // Ensure progress dialog hidden while opening crop UI
                Intent cropIntent = new Intent(LReFilesActivity.this, LCropImgActivity.class); // Open LCropImgActivity from the current activity
                cropIntent.putExtra("cropNum", this.videoIndex); // index of the template/crop
                cropIntent.putExtra("imgPath", sourceFilePath); // file path selected by user
                cropIntent.putExtra("source", MERGE_FROM_CROP); // where the request came from
                startActivityForResult(cropIntent, REQUEST_CODE_CROP); // start for result so we can handle it properly
                break;
            case lottie_dynamic_face:
                // Nothing to prepare for this template type
                break;
            default: // default case
                // Decode bitmap from the path, fix rotation, limit max dimension
                Bitmap decodedAndRotated = BitmapUtils.rotateAndLimitSize(
                        MediaUtils.decodeSampledBitmap(sourceFilePath),
                        BitmapUtils.readExifRotation(sourceFilePath),
                        true
                );

                // Create a thumbnail sized to the template's lottie width/height
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(decodedAndRotated,
                        selectedTemplate.getLottieWidth(),
                        selectedTemplate.getLottieHeight()
                );

                // If thumbnail creation fails, notify user and stop processing
                if (thumbnail == null) {
                    handleProcessFailure(3); // special code to notify a failure
                    return;
                }

                // Save the thumbnail image to the output directory using the template's lottiePath as filename
                FileUtils2.saveBitmapToDir(thumbnail, AppConfig.workDir, templateLottiePath);
                thumbnail.recycle();

                // Record the path of the saved file on the sourceBean for later steps
                sourceBean.setTempUsePath(AppConfig.workDir + "/" + templateLottiePath);

                // Store the sourceBean in configuration map for later retrieval during merge flow
                AppConfig.sourceBeansAlt.put(videoIndex, sourceBean);

                // Hide progress dialog on UI thread
                ThreadUtils.runOnUiThread(() -> hideProgressAfterDefault());

                // Launch the merge activity
                Intent mergeIntent = new Intent(LReFilesActivity.this, LMergeActivity.class);
                // Clear top of back stack so that the merge activity becomes top-most
                mergeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mergeIntent.putExtra("isReport", false);
                startActivity(mergeIntent);
                break;
            case lottie_baidu:        // Baidu-based image processing templates
                // Prepare an atomic holder to communicate success/failure state between async callbacks and the waiting loop
                // resultFlag 0 => pending, 1 => success, 2 => failure
                AtomicInteger resultFlag = new AtomicInteger(0);

                imageCallback = new BaiduImageApi.ImageCallback() {
                    @Override
                    public void onSuccess(String resultPath) {
                        // Determine the proper asset name for output:
                        // Default to templateLottiePath; if template option specifies custom output (like .jpg or .png) prefer that
                        String assetName = templateLottiePath;
                        if (selectedTemplate.getOption() != null &&
                                (selectedTemplate.getOption().contains(".jpg") || selectedTemplate.getOption().contains(".png"))) {
                            assetName = selectedTemplate.getOption();
                        }

                        // Based on the AI type of the template, load and possibly rotate/scale/crop the resulting image
                        Bitmap processedBitmap = null;
                        switch (selectedTemplate.getAitype()) {
                            // For these AI types decode, fix EXIF orientation, and limit size without extracting a thumbnail
                            case "12":
                            case "13":
                                processedBitmap = BitmapUtils.rotateAndLimitSize(
                                        MediaUtils.decodeBitmapFile(resultPath),
                                        BitmapUtils.readExifRotation(resultPath),
                                        true
                                );
                                break;

                            // Default branch: create a bitmap fitted to the lottie dimension
                            default:
                                // Get the SourceBean stored for the current template index
                                SourceBean currentSourceBean = AppConfig.sourceBeansAlt.get(videoIndex);
                                if (currentSourceBean != null && currentSourceBean.getTransNum() != null) {
                                    Bitmap transparentRendered = MediaUtils.renderSourceBitmap(resultPath, currentSourceBean);
                                    processedBitmap = BitmapUtils.scaleToFit(
                                            transparentRendered,
                                            selectedTemplate.getLottieWidth(),
                                            selectedTemplate.getLottieHeight()
                                    );
                                } else {
                                    // Otherwise decode original bitmap, handle orientation and extract a thumbnail size
                                    Bitmap origDecoded = MediaUtils.decodeBitmapFile(resultPath);
                                    Bitmap orientationFixed = BitmapUtils.rotateAndLimitSize(
                                            origDecoded,
                                            BitmapUtils.readExifRotation(resultPath),
                                            true
                                    );
                                    processedBitmap = ThumbnailUtils.extractThumbnail(
                                            orientationFixed,
                                            selectedTemplate.getLottieWidth(),
                                            selectedTemplate.getLottieHeight()
                                    );
                                }
                                break;
                        }

                        // If processing did not yield a bitmap, handle each failure case by AI type
                        if (processedBitmap == null) {
                            switch (selectedTemplate.getAitype()) {
                                case "3":
                                    handleProcessFailure(2);
                                    break;

                                case "11":
                                case "12":
                                case "13":
                                case "23":
                                case "24":
                                case "25":
                                case "26":
                                    handleProcessFailure(1);
                                    break;

                                default:
                                    // generic failure
                                    handleProcessFailure(0);
                                    break;
                            }
                            // mark complete flag as failed
                            resultFlag.set(2);
                        } else {
                            // Success: save the bitmap into the output directory using the determined asset name
                            FileUtils2.saveBitmapToDir(processedBitmap, AppConfig.workDir, assetName);
                            processedBitmap.recycle();
                            resultFlag.set(1); // success flag
                        }
                    }

                    @Override
                    public void onTimeout(String errorMessage) {
                        // Log event with error details
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("error", errorMessage);
                        eventMap.put("log", "LFilesActivity");
                        MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "baiduai_error");

                        // Treat as generic failure; clear the stored init path so future attempts will regenerate it
                        handleProcessFailure(0);
                        SourceBean sb = AppConfig.sourceBeansAlt.get(videoIndex);
                        if (sb != null) {
                            sb.setBaiduInitPath(null);
                        }
                        resultFlag.set(2); // failure
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On error: log the event with provided message
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("error", errorMessage);
                        eventMap.put("log", "LFilesActivity");
                        MediaUtils.logEvent(eventMap, true, AppConfig.templateId, "baiduai_error");

                        // Branch handling by AI type
                        switch (selectedTemplate.getAitype()) {
                            case "3":
                                handleProcessFailure(2);
                                break;

                            case "11":
                            case "12":
                            case "13":
                            case "23":
                            case "24":
                            case "25":
                            case "26":
                                handleProcessFailure(1);
                                break;

                            default:
                                handleProcessFailure(0);
                                break;
                        }

                        // Clear the cached Baidu init file path and mark failure
                        SourceBean sb = AppConfig.sourceBeansAlt.get(videoIndex);
                        if (sb != null) {
                            sb.setBaiduInitPath(null);
                        }
                        resultFlag.set(2);
                    }
                };

                // Construct a path for a Baidu init image in the output directory. This is used as input for subsequent AI ops.
                // templateLottiePath substring(templateLottiePath.lastIndexOf(".")) gives the file extension (e.g., ".png" or ".jpg")
                String baiduInitPathTemplate = AppConfig.workDir + "/baidu_init_" + String.valueOf(videoIndex) + templateLottiePath.substring(templateLottiePath.lastIndexOf("."));

                // Prepare original decoded bitmap and a thumbnail (scaled)
                Bitmap originalDecodedBitmap = BitmapUtils.rotateAndLimitSize(
                        MediaUtils.decodeBitmapFile(sourceFilePath),
                        BitmapUtils.readExifRotation(sourceFilePath),
                        true
                );

                // Create a thumbnail either by scaling the rendered source bitmap or by standard thumbnail extraction
                Bitmap scaledThumbnail;
                if (sourceBean.getTransNum() != null) {
                    Bitmap transparentRendered = MediaUtils.renderSourceBitmap(sourceFilePath, sourceBean);
                    scaledThumbnail = BitmapUtils.scaleToFit(
                            transparentRendered,
                            selectedTemplate.getLottieWidth(),
                            selectedTemplate.getLottieHeight());
                } else {
                    scaledThumbnail = ThumbnailUtils.extractThumbnail(
                            originalDecodedBitmap,
                            selectedTemplate.getLottieWidth(),
                            selectedTemplate.getLottieHeight());
                }

                // AI types differ in how the input is prepared before the API call
                switch (selectedTemplate.getAitype()) {
                    case "12":
                        // Save the scaled thumbnail to the baidu init path
                        FileUtils2.saveBitmap(scaledThumbnail, baiduInitPathTemplate);
                        // Also store the thumbnail in the output directory under the template lottie path
                        FileUtils2.saveBitmapToDir(scaledThumbnail, AppConfig.workDir, templateLottiePath);

                        // Remember this init image as the first input of the merge
                        AppConfig.faceMergeTemplate = baiduInitPathTemplate;

                        // Without the second input there is nothing to merge yet
                        if (AppConfig.faceMergeTarget == null) {
                            resultFlag.set(1);
                        } else {
                            // Otherwise call Baidu merge-faces API with both images
                            BaiduImageApi.mergeFaces(AppConfig.faceMergeTemplate, AppConfig.faceMergeTarget, baiduInitPathTemplate, imageCallback);
                        }
                        break;

                    case "13":
                        FileUtils2.saveBitmap(scaledThumbnail, baiduInitPathTemplate);
                        FileUtils2.saveBitmapToDir(scaledThumbnail, AppConfig.workDir, templateLottiePath);

                        // Remember this init image as the second input of the merge
                        AppConfig.faceMergeTarget = baiduInitPathTemplate;

                        // Without the first input there is nothing to merge yet
                        String albumName = AppConfig.faceMergeTemplate;
                        if (albumName == null) {
                            resultFlag.set(1);
                        } else {
                            BaiduImageApi.mergeFaces(albumName, AppConfig.faceMergeTarget, baiduInitPathTemplate, imageCallback);
                        }
                        break;

                    default:
                        // Save the scaled thumbnail to the output directory under the template lottie path
                        FileUtils2.saveBitmapToDir(scaledThumbnail, AppConfig.workDir, templateLottiePath);

                        if (sourceBean.getBaiduInitPath() == null) {
                            // Save the decoded bitmap as the init image and record its path on the sourceBean
                            FileUtils2.saveBitmap(originalDecodedBitmap, baiduInitPathTemplate);
                            sourceBean.setBaiduInitPath(baiduInitPathTemplate);

                            // Switch on precise AI type string to call the correct Baidu API endpoint
                            switch (selectedTemplate.getAitype()) {
                                case "1":
                                    BaiduImageApi.colorize(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "2": // style transfer with named option
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.valueOf(selectedTemplate.getOption()), imageCallback);
                                    break;

                                case "3":
                                    BaiduImageApi.selfieAnime(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "4":
                                    BaiduImageApi.skySegmentation(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "5":
                                    BaiduImageApi.dehaze(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "6":
                                    BaiduImageApi.contrastEnhance(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "7":
                                    BaiduImageApi.qualityEnhance(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "8":
                                    BaiduImageApi.stretchRestore(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "9":
                                    BaiduImageApi.definitionEnhance(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "10":
                                    BaiduImageApi.colorEnhance(baiduInitPathTemplate, baiduInitPathTemplate, imageCallback);
                                    break;

                                case "11": // face edit with named option
                                    BaiduImageApi.editFaceAttr(baiduInitPathTemplate, baiduInitPathTemplate,
                                            BaiduImageApi.FaceEditAction.valueOf(selectedTemplate.getOption()),
                                            imageCallback);
                                    break;

                                case "14": // style transfer -> cartoon
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.cartoon, imageCallback);
                                    break;

                                case "15": // style transfer -> pencil
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.pencil, imageCallback);
                                    break;

                                case "16": // style transfer -> color pencil
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.color_pencil, imageCallback);
                                    break;

                                case "17": // style transfer -> warm
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.warm, imageCallback);
                                    break;

                                case "18": // style transfer -> wave
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.wave, imageCallback);
                                    break;

                                case "19": // style transfer -> lavender
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.lavender, imageCallback);
                                    break;

                                case "20": // style transfer -> mononoke
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.mononoke, imageCallback);
                                    break;

                                case "21": // style transfer -> scream
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.scream, imageCallback);
                                    break;

                                case "22": // style transfer -> gothic
                                    BaiduImageApi.styleTransfer(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.StyleType.gothic, imageCallback);
                                    break;

                                case "23":
                                    BaiduImageApi.editFaceAttr(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.FaceEditAction.TO_KID, imageCallback);
                                    break;

                                case "24":
                                    BaiduImageApi.editFaceAttr(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.FaceEditAction.TO_OLD, imageCallback);
                                    break;

                                case "25":
                                    BaiduImageApi.editFaceAttr(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.FaceEditAction.TO_FEMALE, imageCallback);
                                    break;

                                case "26":
                                    BaiduImageApi.editFaceAttr(baiduInitPathTemplate, baiduInitPathTemplate, BaiduImageApi.FaceEditAction.TO_MALE, imageCallback);
                                    break;

                                default:
                                    // Unknown AI type: no API call is made, so report a generic failure
                                    handleProcessFailure(0);
                                    resultFlag.set(2);
                                    break;
                            }
                        } else {
                            // An init image already exists: use it directly as the result
                            String initAssetName = selectedTemplate.getOption() != null
                                    && (selectedTemplate.getOption().contains(".jpg") || selectedTemplate.getOption().contains(".png"))
                                    ? selectedTemplate.getOption() : templateLottiePath;
                            Bitmap initBitmap;
                            if (sourceBean.getTransNum() != null) {
                                initBitmap = BitmapUtils.scaleToFit(
                                        MediaUtils.renderSourceBitmap(baiduInitPathTemplate, sourceBean),
                                        selectedTemplate.getLottieWidth(),
                                        selectedTemplate.getLottieHeight());
                            } else {
                                initBitmap = ThumbnailUtils.extractThumbnail(
                                        BitmapUtils.rotateAndLimitSize(
                                                MediaUtils.decodeBitmapFile(baiduInitPathTemplate),
                                                BitmapUtils.readExifRotation(baiduInitPathTemplate),
                                                true),
                                        selectedTemplate.getLottieWidth(),
                                        selectedTemplate.getLottieHeight());
                            }
                            if (initBitmap == null) {
                                handleProcessFailure(0);
                                resultFlag.set(2);
                            } else {
                                FileUtils2.saveBitmapToDir(initBitmap, AppConfig.workDir, initAssetName);
                                initBitmap.recycle();
                                resultFlag.set(1);
                            }
                        }
                        break;
                }

                // Recycle bitmaps to free memory
                originalDecodedBitmap.recycle();
                scaledThumbnail.recycle();

                // Wait here until the async callback sets resultFlag (simple busy-wait with sleep).
                // Note: this blocks the calling thread until Baidu returns.
                while (resultFlag.get() == 0) {
                    try {
                        // Sleep a short time to avoid busy spinning (50ms)
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // If the Baidu processing reported failure, stop further processing (callbacks already called handleProcessFailure)
                if (resultFlag.get() == 2) return;

                // On success mark the temp path on sourceBean where the AI output was saved
                sourceBean.setTempUsePath(AppConfig.workDir + "/" + templateLottiePath);

                // Save the processed sourceBean into the global alt map keyed by videoIndex
                AppConfig.sourceBeansAlt.put(videoIndex, sourceBean);

                // Hide the progress dialog in UI thread and start the merge activity
                ThreadUtils.runOnUiThread(() -> hideProgressAfterBaidu());
                Intent mergeFromBaiduIntent = new Intent(LReFilesActivity.this, LMergeActivity.class);
                mergeFromBaiduIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // bring merge activity to top
                mergeFromBaiduIntent.putExtra("isReport", false);
                startActivity(mergeFromBaiduIntent);
                break; // end of Baidu case
        }

        processingEnabled = true;
    }


    /**
     * Shows the modal loading/progress dialog to the user indicating processing is in progress.
     */
    private void showProgress() {
        // Show the loading dialog (part of the UI) so the user knows work is running.
        progressDialog.show();
    }

    /**
     * Hides the progress dialog before opening the crop UI.
     */
    private void hideProgressAfterCrop() {
        // Dismiss the loading dialog shown earlier.
        progressDialog.dismiss();
    }

    /**
     * Hides the progress dialog after Baidu image processing finishes and the merge activity is started.
     * Named to reflect it's after the Baidu-specific branch.
     */
    private void hideProgressAfterBaidu() {
        // Dismiss the loading dialog shown earlier.
        progressDialog.dismiss();
    }

    /**
     * Hides the progress dialog after the default (non-AI) processing flow completes and merge activity is started.
     */
    private void hideProgressAfterDefault() {
        // Dismiss the loading dialog shown earlier.
        progressDialog.dismiss();
    }

    /**
     * Validates preconditions for starting processing (selected path not empty, file exists),
     * sets a processingEnabled guard, logs analytics events, and delegates actual image processing
     * to startProcessing().
     */
    private void validateAndProcess() {
        // Check that the user has selected a file path; if not, show an informative toast and abort.
        if (selectedPath.isEmpty()) {
            ThreadUtils.runOnUiThread(() -> ToastUtils.showToast(getResources().getString(R.string.refiles_not_data)));
        } else {
            // Ensure the selected path points to an existing file; if not, inform the user and abort.
            File selectedFile = new File(selectedPath);
            if (!selectedFile.exists()) {
                ThreadUtils.runOnUiThread(() -> ToastUtils.showToast(getResources().getString(R.string.load_crop_fail)));
            } else {
                // If processing is already enabled (not previously running), proceed.
                if (processingEnabled) {
                    // Disable further processing attempts while we handle this one (prevents double work).
                    processingEnabled = false;

                    // Log analytics event that the user has this material selected and shown in UI.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("id", AppConfig.templateId);
                    MediaUtils.logEvent(map, true, AppConfig.templateId, "material_select_secondCut_show");

                    // If our video list doesn't contain the videoIndex we expect, show an error toast and abort.
                    if (AppConfig.videoList.size() <= videoIndex) {
                        ThreadUtils.runOnUiThread(() -> ToastUtils.showToast("fail"));
                        return;
                    }

                    // Delegate the long-running work to startProcessing(),
                    // which is responsible for showing its own progress dialog and launching the next activity.
                    startProcessing();
                }
            }
        }
    }

    /**
     * Touch listener for the import TextView that provides a simple press animation and
     * triggers the background processing on ACTION_UP.
     *
     * @param view  the TextView receiving the touch
     * @param event the MotionEvent describing the touch action
     * @return true to indicate the event was consumed
     */
    private boolean onImportTouch(View view, MotionEvent event) {
        // Switch on the MotionEvent action to react to press and release events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // finger pressed down on the view
                // Animate the TextView to scale down slightly for a press feedback effect.
                refilesImport.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;

            case MotionEvent.ACTION_CANCEL: // gesture taken away, e.g. by a parent
                // Restore the TextView scale to normal, and do nothing else.
                refilesImport.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                break;

            case MotionEvent.ACTION_UP: // finger lifted / user completed the click
                // Restore the TextView scale to normal.
                refilesImport.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

                // Delegate the actual work (validation + calling startProcessing()) to a background
                // execution using ThreadUtils so that long-running work doesn't block the UI thread.
                ThreadUtils.execute(() -> {
                    validateAndProcess();
                });
                break;
        }

        // Return true to indicate the touch event has been handled and should not be propagated further.
        return true;
    }


    // Helper to display result dialogs / messages to the user
    // resultCode mapping:
    // 0 - generic failure (show retry dialog)
    // 3 - crop failure (show toast message)
    // other - face/portrait failures (2 => no portrait, else no face)
    private void showResultDialog(int resultCode) {
        // Wrap all UI work in try/catch to avoid crashing if dialog display throws
        try {
            // Always dismiss any currently-shown loading dialog before showing result
            progressDialog.dismiss();

            if (resultCode == 0) {
                // Show error dialog and provide a retry button
                CommonDialogs.showNetworkError(
                        LReFilesActivity.this,
                        true,
                        new MessageDialog.ButtonListener() {
                            @Override
                            public void onCancel(MessageDialog mdialog) {
                                // User chose not to retry: simply dismiss dialog
                                mdialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog mdialog) {
                                // Close handler: dismiss dialog
                                mdialog.dismiss();
                            }

                            @Override
                            public void onOk(MessageDialog mdialog) {
                                // User chose to retry: restart processing in the background and dismiss dialog
                                ThreadUtils.execute(() -> startProcessing());
                                mdialog.dismiss();
                            }
                        });
            } else if (resultCode == 3) {
                // Show a toast message via handler
                sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.crop_fail));
            } else {
                // Default title for most failures
                String dialogText = getResources().getString(R.string.noFace_title);

                // resultCode 2 means "no portrait"
                if (resultCode == 2) {
                    dialogText = getResources().getString(R.string.noPortrait_title);
                }

                CommonDialogs.showMessage(
                        LReFilesActivity.this,
                        true,
                        dialogText,
                        new MessageDialog.ButtonListener() {
                            @Override
                            public void onCancel(MessageDialog mdialog) {
                                mdialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog mdialog) {
                                mdialog.dismiss();
                            }

                            @Override
                            public void onOk(MessageDialog mdialog) {
                                mdialog.dismiss();
                            }
                        });
            }
        } catch (Exception e) {
            // Print stack trace for debugging. No rethrow to avoid crashes.
            e.printStackTrace();
        }
    }

    private void addMediaToCache(MediaBean mediaBean, String filePath) {
        // Split path into segments to determine album folder name:
        // e.g. "/storage/emulated/0/Pictures/Vacation/photo.jpg" -> ["", "storage", "emulated", "0", "Pictures", "Vacation", "photo.jpg"]
        String[] segments = filePath.split("/");

        // The next-to-last segment is considered the album/folder name (e.g. "Vacation").
        String albumFolder = segments[segments.length - 2];

        // Try to fetch existing list for the special "All" key
        ArrayList<MediaBean> allList = AppConfig.mediaByAlbum.get(getResources().getString(R.string.allStr));
        if (allList == null) {
            // If missing, create a fresh list to hold all media items
            allList = new ArrayList<>();
        }
        // Insert the new media at the front of the "All" list (most recently added first)
        allList.add(0, mediaBean);

        // Put the updated "All" list back into the cache under the same key
        AppConfig.mediaByAlbum.put(getResources().getString(R.string.allStr), allList);

        // Now update or create the list for the specific album folder name
        ArrayList<MediaBean> albumList;
        if (AppConfig.mediaByAlbum.containsKey(albumFolder)) {
            // If the folder already exists in the cache, retrieve its current list
            albumList = AppConfig.mediaByAlbum.get(albumFolder);
            if (albumList == null) {
                // Defensive: if for some reason it was null, create a new list
                albumList = new ArrayList<>();
            }
            // Add this media to the front of the folder's list
            albumList.add(0, mediaBean);
        } else {
            // If folder not present, create a new list and add media
            albumList = new ArrayList<>();
            albumList.add(mediaBean);
        }

        // Store (or update) the album list in the cache under the proper folder key
        AppConfig.mediaByAlbum.put(albumFolder, albumList);

        // Finally, add an entry in a path->media map for quick lookup by file path
        AppConfig.mediaByPath.put(filePath, mediaBean);
    }

    // Called when processing fails.
    // Re-enables the processing flow, removes the saved entry for this template
    // and shows the right error dialog.
    private void handleProcessFailure(int resultCode) {
        // Re-enable further processing.
        processingEnabled = true;

        // Remove the saved SourceBean representation for this template index.
        // This ensures stale/partial entries are not left behind after a failed attempt.
        AppConfig.sourceBeansAlt.remove(videoIndex);

        // Only show the dialog if this Activity is still active.
        if (MediaUtils.isActivityOnTop("LReFilesActivity", getApplicationContext())) {
            // Schedule the UI dialog work on the UI thread to avoid threading issues.
            ThreadUtils.runOnUiThread(() -> {
                // showResultDialog decides which dialog to show based on resultCode.
                showResultDialog(resultCode);
            });
        }
    }


    @Override
    public void finish() {
        super.finish(); // Perform the default finish behaviour.
    }

    @Override
    public void onItemClick(MediaGridAdapter.MediaGridHolder holder, int index) {
        // Record the path of the selected media (used by other flows)
        MediaBean media = mediaList.get(index);
        String contentUrl = media.getPath();

        // Proceed only if videoList has at least videoIndex + 1 entries
        if (AppConfig.videoList.size() > videoIndex) {
            // Get the currently selected template object (determines required input)
            VideoBean videoBean = AppConfig.videoList.get(videoIndex);

            File realFile = MediaUtils.resolveFileFromUri(media.getContentUri(), media.getPath(), getApplicationContext());
            boolean hasFace;
            int flag = 1;

            switch (videoBean.getPhotoType()) {
                case lottie_face:
                case lottie_face_hair:
                    hasFace = MediaUtils.hasFaceInFile(getBaseContext(), realFile.getPath());
                    break;

                case lottie_portrait:
                    hasFace = MediaUtils.hasFaceInFile(getBaseContext(), realFile.getPath());
                    flag = 2;
                    break;

                case lottie_baidu:
                    switch (videoBean.getAitype()) {
                        case "3":
                            hasFace = MediaUtils.hasFaceInFile(getBaseContext(), realFile.getPath());
                            flag = 2;
                            break;
                        case "11":
                        case "12":
                        case "13":
                        case "23":
                        case "24":
                        case "25":
                        case "26":
                            hasFace = MediaUtils.hasFaceInFile(getBaseContext(), realFile.getPath());
                            flag = 1;
                            break;
                        default:
                            // For other Baidu AI types no face check is done
                            hasFace = true;
                            break;
                    }
                    break;

                default:
                    // For other photoTypes we don't perform checks and allow selection
                    hasFace = true;
                    break;
            }

            if (!hasFace) {
                FileUtils2.deleteByPath(realFile.getPath());
                handleProcessFailure(flag);
                return;
            }

            // If there is an existing currentSource that is a "same" selection,
            // delete its operable path recursively to clean up temp files.
            if (currentSource != null && currentSource.isSame()) {
                FileUtils2.deleteRecursively(new File(currentSource.getOperablePath()));
            }

            // Create a new SourceBean describing the selected media.
            currentSource = new SourceBean(contentUrl, null, media.getContentUri(), media.getType());

            // Set the operable path to the resolved file path.
            currentSource.setOperablePath(realFile.getPath());

            // Assign the global selectedPath used by other flows to the media path.
            selectedPath = contentUrl;

            // Update UI:
            // 1) Show a small "selected" indicator on the holder's signText
            holder.signText.setVisibility(View.VISIBLE);

            // 2) Ask adapter to refresh so RecyclerView will rebind visible items
            mediaAdapter.notifyDataSetChanged();

            // Save the selected sourceBean into the global AppConfig map keyed by videoIndex
            // so other activities (e.g., cropping, merging) can retrieve it later.
            AppConfig.sourceBeans.put(videoIndex, currentSource);
        }

    }


    // Handles the result returned from other activities (image cropping).
    // requestCode: the request id that was used to launch the child activity.
    // resultCode: the result code returned by the child activity.
    // data: Intent containing any returned data (unused here).
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always call the superclass implementation first to preserve default behavior.
        super.onActivityResult(requestCode, resultCode, data);

        // Check if this result came from the image crop request.
        if (requestCode == REQUEST_CODE_CROP) {
            // Remove any alternate sourceBeans entry for this videoIndex.
            AppConfig.sourceBeansAlt.remove(videoIndex);
        }
    }


    // Click handler for views annotated with @OnClick.
    @Override
    @OnClick
    public void onClick(View v) {
        // If the back button was pressed, clean up temporary files and cached entries, then finish.
        if (v.getId() == R.id.refiles_back) {
            if (currentSource != null && currentSource.isSame()) {
                FileUtils2.deleteRecursively(new File(currentSource.getOperablePath()));
            }
            AppConfig.sourceBeans.remove(videoIndex);
            AppConfig.sourceBeansAlt.remove(videoIndex);
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Call the superclass implementation to ensure normal Android cleanup (Activity teardown).
        super.onDestroy();

        // Defensive check: only dismiss the dialog if it's non-null and currently showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismiss the loading dialog so it doesn't leak the window.
            progressDialog.dismiss();
        }
    }

    // Called when the user selects an item in the spinner/NiceSpinner.
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Remember which folder the user selected so other parts of the code can look at it.
        selectedFolder = folderNames.get(position);

        // Get the list of MediaBean objects for the selected folder from the cache map.
        // NOTE: mediaByAlbum.get(...) may return null if no media exists for that folder.
        List<MediaBean> any = AppConfig.mediaByAlbum.get(selectedFolder);

        // Clear the current UI-backed list so we can populate it fresh from the cache.
        mediaList.clear();

        // Only attempt to iterate if the queried list is non-null.
        if (any != null) {
            // Filter the media list based on the current mediaType.
            for (MediaBean mediaBean : any) {
                if (mediaBean != null && mediaBean.getType() == mediaType) {
                    // Add matching item to the UI list.
                    mediaList.add(mediaBean);
                }
            }
        }

        // Notify the adapter that the visible data changed and the RecyclerView should refresh.
        mediaAdapter.notifyDataSetChanged();
    }


    // Override the key-down handler to intercept the hardware Back key.
    // Keeping behavior only for KEYCODE_BACK; all other keys are forwarded to super.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the pressed key is the BACK key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Clean up temporary files and cached entries, then finish.
            if (currentSource != null && currentSource.isSame()) {
                FileUtils2.deleteRecursively(new File(currentSource.getOperablePath()));
            }
            AppConfig.sourceBeans.remove(videoIndex);
            AppConfig.sourceBeansAlt.remove(videoIndex);
            finish();
            // Consume the event so the system doesn't also handle it.
            return true;
        }

        // For all other keys let the superclass handle them unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Initialize the UI and dataset for this activity.
     * This method prepares the folder list, ensures the cache is loaded,
     * merges in pending paths if present, and posts UI updates back onto the main thread.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        // Clear any previous selection state before we fill the folder/media lists.
        selectedPath = "";

        // Submit work to the background so we don't block the UI thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Reset the aggregated folder names list so we rebuild it from scratch.
                folderNames.clear();

                // If the mediaByAlbum cache is empty, load it.
                if (AppConfig.mediaByAlbum.size() <= 0) {
                    MediaUtils.loadMediaLibrary(MyApplication.applicationContext, AppConfig.mediaByAlbum);
                }

                // If there are paths registered under `capturedPhotos`, convert each into
                // a MediaBean and add it to the media cache (so they appear in the grid).
                if (AppConfig.capturedPhotos.size() > 0) {
                    for (Integer key : AppConfig.capturedPhotos.keySet()) {
                        int k = key;
                        // Retrieve the file path associated with this key.
                        String videoPath = AppConfig.capturedPhotos.get(k);

                        // Only add this path to the cache if it hasn't already been added.
                        if (videoPath != null && !AppConfig.mediaByPath.containsKey(videoPath)) {
                            // Extract display name from the path (last segment).
                            String[] split = videoPath.split("/");
                            String name = split[split.length - 1];

                            MediaBean mediaBean = new MediaBean(name, videoPath, Uri.fromFile(new File(videoPath)), 1L, MediaBean.imageType);

                            // Add this media to the UI cache under both 'All' and its folder section.
                            addMediaToCache(mediaBean, videoPath);
                        }
                    }

                    // Clear the capturedPhotos map since we've moved those items into the main media cache.
                    AppConfig.capturedPhotos.clear();
                }

                // Always make sure the "All" folder appears first in folderNames.
                folderNames.add(getResources().getString(R.string.allStr));

                // Add every other album/folder name from the cache.
                for (Map.Entry<String, ArrayList<MediaBean>> entry : AppConfig.mediaByAlbum.entrySet()) {
                    // Skip the 'All' label because it's already added above.
                    if (entry.getKey().equals(getResources().getString(R.string.allStr))) {
                        continue;
                    }

                    // Add this album/folder name to the spinner list and also log for debug.
                    LogUtils.logDebug(className, "run: 文件夹名称 " + entry.getKey());
                    folderNames.add(entry.getKey());
                }

                // Post the UI update back onto the main/UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clear the previously displayed items, if any.
                        mediaList.clear();

                        // Defensive check: spinner may be null in some edge cases (e.g., view destroyed).
                        if (refilesSpinner == null) {
                            return;
                        }

                        // Populate the spinner with the folder names we built above.
                        refilesSpinner.setItems(folderNames);

                        // Set spinner text color to white.
                        refilesSpinner.setTextColor(getResources().getColor(R.color.white));

                        // Retrieve all MediaBeans for the currently selected album (or 'All').
                        List<MediaBean> any = AppConfig.mediaByAlbum.get(selectedFolder);
                        if (any != null) {
                            // Copy matching items into the UI list.
                            for (MediaBean mediaBean : any) {
                                if (mediaBean == null) {
                                    continue;
                                }
                                // Only include items whose type matches the current mediaType filter.
                                if (mediaBean.getType() == mediaType) {
                                    mediaList.add(mediaBean);
                                }
                            }
                        }

                        // If the UI list is valid (non-null), configure the RecyclerView adapter, spacing and layout.
                        if (mediaList != null) {
                            // Compute the cell width for a 3-column grid from the screen width minus a margin.
                            int px = (getWindowManager().getDefaultDisplay().getWidth() - 48) / 3;

                            // Create the adapter with the current list and computed cell width.
                            mediaAdapter = new MediaGridAdapter(LReFilesActivity.this, mediaList, px);

                            // Set this Activity as the click listener (onItemClick will be called).
                            mediaAdapter.setOnItemClickListener(LReFilesActivity.this);

                            // Disable item animator to avoid jarring updates when the dataset changes.
                            refilesGrid.setItemAnimator(null);

                            // Use a 3-column GridLayoutManager to match the computed cell width.
                            refilesGrid.setLayoutManager(new GridLayoutManager(activityInstance, 3));

                            // Apply spacing for the grid layout.
                            refilesGrid.addItemDecoration(new GridSpacingDecoration(3, 12, true));

                            // Finally, attach the adapter so the RecyclerView populates the views.
                            refilesGrid.setAdapter(mediaAdapter);
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppConfig.templateId);
        MediaUtils.logEvent(map, true, AppConfig.templateId, "material_select_replace_show");
        this.videoIndex = getIntent().getIntExtra("videoNum", 0);
        progressDialog = new LoadingDialog(this, getResources().getString(R.string.load_text));
        progressDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                processingEnabled = true;
                AppConfig.sourceBeansAlt.remove(videoIndex);
                progressDialog.dismiss();
            }
        });
        refilesSpinner.setOnItemSelectedListener(this);
        refilesImport.setOnTouchListener((view, event) -> {
            return onImportTouch(view, event);
        });
    }

    // Called when the AdapterView has no selection; nothing to do here.
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
