/*
 * Lets the user crop one template slot's image to the aspect ratio of its lottie asset, then turns
 * that crop into the image file the template uses. setupViews reads cropNum, an optional imgPath
 * and source from the intent, and looks up the slot's VideoBean and SourceBean in the shared
 * AppConfig maps. initContent then sizes the crop frame and either loads the image or restores an
 * earlier zoom and offset. Releasing the done button shows a loading dialog and runs
 * saveCropResult on a background thread. There cropAndSave crops the image, checks for a face
 * where the type needs one and stores the crop in AppConfig.sourceBeansAlt, and the source value
 * then decides whether to close, to build the final file and open LMergeActivity, or to build it
 * and open RefineActivity. Failures end in a no-face or no-portrait dialog or in a toast, and each
 * of these also closes the loading dialog.
 */
package com.dralania.showtime.mememaker.lottie;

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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.utils.BaiduImageApi;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.CropImageLayout;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Decription 裁剪
 */
@Revision(R.layout.activity_lottie_cropimg)
public class LCropImgActivity extends BaseActivity {

    /**
     * Shows the image and lets the user move and zoom it inside the crop frame. Later it returns
     * the cropped bitmap, plus the scale and translation that cropAndSave stores so a later visit
     * can restore them.
     */
    @BindView(R.id.cropimg_clip_view)
    CropImageLayout cropClipImg;
    @BindView(R.id.cropimg_back)//返回
    ImageButton cropBack;
    @BindView(R.id.cropimg_done)//完成裁剪
    TextView cropDone;
    @BindView(R.id.cropimg_text)
    TextView cropText;

    /**
     * cropNum is the key for this slot in AppConfig.videoList, sourceBeans and sourceBeansAlt.
     * source picks what saveCropResult does after a successful crop: 0 only closes, 1 builds the
     * lottie file and opens LMergeActivity, and 2 builds it and opens RefineActivity or
     * LMergeActivity. Both default to 0 when the intent lacks them.
     */
    private int cropNum, source;
    /**
     * Image shown for cropping, taken from the intent or, when that extra is absent, from the
     * slot's SourceBean. If it is still null, initContent loads nothing and the crop view stays
     * empty.
     */
    private String imgPath;
    /**
     * Template entry for this slot. Its photo type and aitype pick the hint text, the face check
     * and the post-crop processing, and its lottie width and height fix the crop aspect.
     */
    private VideoBean videoBean;
    /**
     * Used both by the UI thread and by the background save. It is shown when the done button is
     * released, and it is closed on the success, error-dialog and toast paths.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void setupViews() {

        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);

        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.load_text));
        // Cancelling only closes the dialog. A crop already running on the background thread keeps
        // going and still saves, shows its errors or navigates on its own.
        loadingDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                loadingDialog.dismiss();
            }
        });

        cropNum = getIntent().getIntExtra("cropNum", 0);
        imgPath = getIntent().getStringExtra("imgPath");
        source = getIntent().getIntExtra("source", 0);

        // When the imgPath extra is missing, the image falls back to the slot's operable path in
        // AppConfig.sourceBeans, which is the same source that lottie_baidu processing reads
        // later.
        if (imgPath == null) {
            SourceBean sourceBean = AppConfig.sourceBeans.get(cropNum);
            if (sourceBean != null) {
                imgPath = sourceBean.getOperablePath();
            }
        }

        // There is no null check here, so AppConfig.videoList must hold an entry for cropNum. The
        // switch below and cropAndSave both read videoBean directly.
        videoBean = AppConfig.videoList.get(cropNum);
        // A touch listener is used rather than a click listener, so onCropDoneTouch can animate
        // the press and release and start the crop only on ACTION_UP.
        cropDone.setOnTouchListener((view, event) -> LCropImgActivity.this.onCropDoneTouch(view,event));

        //根据类型选择文字;
        switch (videoBean.getPhotoType()) {
            // The hint groups mirror the checks in cropAndSave. Types that must contain a face get
            // crop_face_text, lottie_portrait gets crop_por_text, and any other type leaves
            // cropText as the layout set it.
            case lottie_face:
            case lottie_face_hair:
            case lottie_dynamic_face://动态人脸
                cropText.setText(getResources().getString(R.string.crop_face_text));//face
                cropText.setVisibility(View.VISIBLE);
                break;
            case lottie_portrait:
                cropText.setText(getResources().getString(R.string.crop_por_text));
                cropText.setVisibility(View.VISIBLE);
                break;
            // For lottie_baidu the hint follows aitype with the same grouping that cropAndSave
            // checks: 11, 12, 13 and 23 to 26 must contain a face, 3 must contain a portrait, and
            // other values show no hint.
            case lottie_baidu:
                switch (videoBean.getAitype()) {
                    case "11":
                    case "12":
                    case "13":
                    case "23":
                    case "24":
                    case "25":
                    case "26":
                        cropText.setText(getResources().getString(R.string.crop_face_text));
                        cropText.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        cropText.setText(getResources().getString(R.string.crop_por_text));
                        cropText.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // For the Arabic locale code, whose layouts run right to left, the back button gets the
        // right-pointing white arrow drawable in place of the layout's default.
        if(MyApplication.language.equals("ar")){
            Glide.with(this).load(R.drawable.right_back_white).into(cropBack);//切换为白色返回箭头
        }

    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The frame width is 84% of the screen width and its height follows the lottie aspect; if
        // that height does not fit above the reserved text area, the frame is rebuilt from height.
        // Example with a 1080x1920 screen, a 600x1000 lottie and 510 px reserved: cropW is 907 and
        // cropH is 907*1000/600 = 1511. That is at least 1920-510 = 1410, so cropH becomes
        // (int)(1410*0.84) = 1184 and cropW becomes 1184*600/1000 = 710.
        if (imgPath != null) {
            int cropW = (int) (MyApplication.screenWidth * 0.84);//计算截取框的宽度;
            // Multiplying before dividing keeps integer precision. With a 600x800 lottie and cropW
            // 907 this gives 725600/600 = 1209, which fits on a 1920 px screen.
            int cropH = cropW * AppConfig.videoList.get(cropNum).getLottieHeight() / AppConfig.videoList.get(cropNum).getLottieWidth();
            int textH = BitmapUtils.dpToPx(this, 60);
            // 60 dp is always reserved, and every type except lottie_img reserves 110 dp more, 170
            // dp in all, before the frame height is compared with the screen.
            if (videoBean != null && videoBean.getPhotoType() != TailoringType.lottie_img)
                textH += BitmapUtils.dpToPx(this, 110);
            if (cropH >= MyApplication.screenHeight - textH) {//超出屏幕可用高度的时候
                cropH = (int) ((MyApplication.screenHeight - textH) * 0.84);
                cropW = cropH * AppConfig.videoList.get(cropNum).getLottieWidth() / AppConfig.videoList.get(cropNum).getLottieHeight();
            }

            // A bean in sourceBeansAlt that carries translation data means this slot was cropped
            // before, because cropAndSave stores the scale and translation. The previous zoom and
            // offset are put back, and only the first element of the translation array is passed.
            SourceBean srcBean = AppConfig.sourceBeansAlt.get(cropNum);
            if (srcBean != null && srcBean.getTransNum() != null) {//有缩放基准坐标，则还原裁剪
                cropClipImg.restoreImageOnLayout(imgPath, cropW, cropH, srcBean.getZoomNum(), srcBean.getTransNum()[0]);
            } else {//否则加载新裁剪图片
                cropClipImg.loadImageOnLayout(imgPath, cropW, cropH);
            }
            // The size is set on both the restore path and the fresh-load path, and it matches the
            // width and height the image was just laid out with.
            cropClipImg.setCropSize(cropW, cropH);//设置尺寸;
        }
    }

    /**
     * The handler is created while the activity is being constructed, which Android does on the
     * main thread, so handleMessage runs there even when the message comes from the background
     * crop.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only what == 0 is handled. It toasts msg.obj and closes the loading dialog if it is
            // still open; the crop_fail branches below send their text through this path.
            if (msg.what == 0)//=0弹吐司;
            {
                Toast.makeText(LCropImgActivity.this.activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if(loadingDialog.isShowing())loadingDialog.dismiss();//loading消失
            }
        }
    };

    /**
     * Runs on the background thread that onCropDoneTouch starts. cropAndSave first writes the crop
     * and updates the slot's bean, and its code from 0 to 3 then selects the success handling by
     * source, a no-face or no-portrait dialog, or a failure toast. A return after an error dialog
     * leaves this activity open, so the user can adjust the crop and press done again.
     */
    private void saveCropResult() {

        //0: 成功 1: 无人脸 2: 无人像 3: 失败
        switch (cropAndSave()) {

            case 0:
                // Source 0 needs no further processing, because the crop is already stored in
                // sourceBeansAlt, so the screen just closes.
                switch (source) {
                    case 0:
                        loadingDialog.dismiss();
                        finish();
                        break;
                    // Builds the template's image under the lottie file name in AppConfig.workDir
                    // by a method that depends on the photo type, then closes this screen and
                    // opens LMergeActivity.
                    case 1: {
                        VideoBean video = AppConfig.videoList.get(cropNum);
                        String videoName = video.getLottiePath();
                        SourceBean srcBean = AppConfig.sourceBeansAlt.get(cropNum);
                        if (srcBean != null) {
                            String cropCropPath = srcBean.getCropCropPath();
                            switch (video.getPhotoType()) {
                                // Decodes a lottie frame from the crop file. A null frame is
                                // treated as no face: the dialog is shown and the method returns
                                // before any navigation.
                                case lottie_face: {
                                    Bitmap frameBitmap = MediaUtils.decodeLottieFrame(getBaseContext(), cropCropPath, null, video);
                                    if (frameBitmap == null) {
                                        showErrorAfterDismiss(1);
                                        return;
                                    }
                                    FileUtils2.saveBitmapToDir(frameBitmap, AppConfig.workDir, videoName);
                                    frameBitmap.recycle();
                                    break;
                                }
                                // Masks the face out of the crop and saves the result twice, under
                                // the lottie name and as por_init_<cropNum><ext>, then records the
                                // second file as the crop init path. Example: lottie path
                                // img_0.png with cropNum 2 gives por_init_2.png.
                                case lottie_face_hair: {
                                    Bitmap bitmap = MediaUtils.applyFaceMask(null, cropCropPath, video);
                                    if (bitmap == null) {
                                        showErrorAfterDismiss(1);
                                        return;
                                    }
                                    FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, videoName);
                                    // If the lottie path has no dot, lastIndexOf returns -1 and
                                    // substring(-1) throws, so every lottie path handled here
                                    // needs a file extension.
                                    String faceCropName = "por_init_" + cropNum + videoName.substring(videoName.lastIndexOf("."));
                                    FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, faceCropName);
                                    srcBean.setCropInitPath(AppConfig.workDir + "/" + faceCropName);
                                    bitmap.recycle();
                                    break;
                                }
                                // The crop is sent to bodySegmentation, and the segmented result
                                // becomes the lottie image. The thread blocks until a callback
                                // reports.
                                case lottie_portrait: {
                                    String initPath = AppConfig.workDir + "/por_init_" + cropNum
                                            + videoName.substring(videoName.lastIndexOf("."));
                                    // Callbacks can only write through an effectively final local,
                                    // hence the AtomicInteger holder: 0 waiting, 1 done, 2 failed
                                    // with the error dialog already shown. The loop below polls it
                                    // every 50 ms on this background thread.
                                    AtomicInteger state = new AtomicInteger(0);
                                    // The crop is decoded with sampling, turned upright by its
                                    // EXIF rotation and written to initPath. The same path is then
                                    // passed to bodySegmentation as both input and output.
                                    Bitmap bitmap = BitmapUtils.rotateBitmap(MediaUtils.decodeSampledBitmap(cropCropPath), BitmapUtils.readExifRotation(cropCropPath), true);
                                    FileUtils2.saveBitmap(bitmap, initPath);
                                    srcBean.setCropInitPath(initPath);
                                    bitmap.recycle();
                                    // videoName is reassigned later in this block, in the cached
                                    // lottie_baidu branch, so it is not effectively final and the
                                    // anonymous callback needs this copy. In source 2 videoName is
                                    // never reassigned, so that callback uses it directly.
                                    String lottieName = videoName;
                                    BaiduImageApi.bodySegmentation(initPath, initPath, new BaiduImageApi.ImageCallback() {
                                        @Override
                                        public void onSuccess(String resultPath) {
                                            // On success the API's result file is copied under the
                                            // lottie name, and the waiting loop is then released
                                            // with state 1.
                                            FileUtils2.copyFile(resultPath, AppConfig.workDir + "/" + lottieName);
                                            state.set(1);
                                        }

                                        @Override
                                        public void onTimeout(String message) {
                                            // Both failure callbacks log a baiduai_error event
                                            // with the message, close the loading dialog, show the
                                            // no-face dialog and set state 2. The waiting loop
                                            // then returns without navigating.
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("error", message);
                                            map.put("log", "LFilesActivity");
                                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                                            LCropImgActivity.this.showErrorAfterDismiss(1);
                                            state.set(2);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("error", message);
                                            map.put("log", "LFilesActivity");
                                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                                            LCropImgActivity.this.showErrorAfterDismiss(1);
                                            state.set(2);
                                        }
                                    });
                                    //等待接口回调结果
                                    while (state.get() == 0) {
                                        try {
                                            Thread.sleep(50L);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    // State 2 means the callback has already shown its error, so
                                    // the method returns without finishing the activity or
                                    // navigating.
                                    if (state.get() == 2) {
                                        return;
                                    }
                                    break;
                                }
                                // Runs the image API that aitype selects on the slot's source
                                // image, or reuses an earlier result, and saves a lottie-sized
                                // output. The thread then waits on state in the same way as the
                                // portrait case.
                                case lottie_baidu: {//百度智能处理
                                    AtomicInteger state = new AtomicInteger(0);
                                    // Processing starts from the slot's uncropped source in
                                    // AppConfig.sourceBeans, not from the crop file that
                                    // cropAndSave just wrote.
                                    String operablePath = AppConfig.sourceBeans.get(cropNum).getOperablePath();
                                    // Example: cropNum 1 with lottie path a.jpg gives
                                    // workDir/baidu_init_1.jpg. This file holds the API input and
                                    // output, and once onSuccess records it on srcBean it is
                                    // reused on later crops.
                                    String baiduInitPath = AppConfig.workDir + "/baidu_init_" + cropNum
                                            + videoName.substring(videoName.lastIndexOf("."));
                                    String lottieName = videoName;
                                    BaiduImageApi.ImageCallback baiduCallback = new BaiduImageApi.ImageCallback() {
                                        @Override
                                        public void onSuccess(String resultPath) {
                                            srcBean.setBaiduInitPath(baiduInitPath);
                                            String saveName = lottieName;
                                            // An option that names a .jpg or .png file overrides
                                            // the save name. For example, option face.png puts the
                                            // result at workDir/face.png instead of under the
                                            // lottie name.
                                            if (video.getOption() != null && (video.getOption().contains(".jpg")
                                                    || video.getOption().contains(".png"))) {
                                                saveName = video.getOption();
                                            }
                                            Bitmap resultBitmap = BitmapUtils.rotateBitmap(MediaUtils.decodeBitmapFile(resultPath), BitmapUtils.readExifRotation(resultPath), true);
                                            // A result that cannot be decoded counts as an error:
                                            // the no-face dialog is shown and state is set to 2.
                                            if (resultBitmap == null) {
                                                LCropImgActivity.this.showErrorAfterDismiss(1);
                                                state.set(2);
                                            } else {
                                                FileUtils2.saveBitmapToDir(resultBitmap, AppConfig.workDir, saveName);
                                                resultBitmap.recycle();
                                                state.set(1);
                                            }
                                        }

                                        @Override
                                        public void onTimeout(String message) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("error", message);
                                            map.put("log", "LFilesActivity");
                                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                                            LCropImgActivity.this.showErrorAfterDismiss(1);
                                            state.set(2);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("error", message);
                                            map.put("log", "LFilesActivity");
                                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                                            LCropImgActivity.this.showErrorAfterDismiss(1);
                                            state.set(2);
                                        }
                                    };
                                    // bitmap is the full upright source, written to baiduInitPath
                                    // for the single-image API calls. scaledBitmap is
                                    // renderSourceBitmap's output for the source and srcBean,
                                    // fitted to the lottie width and height; it serves as the
                                    // local result and as the face-merge input.
                                    Bitmap bitmap = BitmapUtils.rotateBitmap(MediaUtils.decodeBitmapFile(operablePath), BitmapUtils.readExifRotation(operablePath), true);
                                    Bitmap scaledBitmap = BitmapUtils.scaleToFit(MediaUtils.renderSourceBitmap(operablePath, srcBean), video.getLottieWidth(),
                                            video.getLottieHeight());
                                    String aitype = video.getAitype();
                                    // There are three paths by aitype. Value 12 records a
                                    // face-merge template, 13 records a face-merge target, and any
                                    // other value runs a single-image API call or reuses an
                                    // earlier result.
                                    if (!aitype.equals("12")) {
                                        if (!aitype.equals("13")) {
                                            // The fitted source is written under the lottie name
                                            // first, so that file exists even when no API call
                                            // runs. onSuccess later writes to the same name unless
                                            // the option overrides it.
                                            FileUtils2.saveBitmapToDir(scaledBitmap, AppConfig.workDir, videoName);
                                            // With no stored result yet, save the full source to
                                            // baiduInitPath and call the API, which reads and
                                            // overwrites that file. Each case must end in a call
                                            // that reports through baiduCallback or set state itself,
                                            // because the wait below ends only when state is set.
                                            if (srcBean.getBaiduInitPath() == null) {
                                                FileUtils2.saveBitmap(bitmap, baiduInitPath);
                                                switch (video.getAitype()) {
                                                    case "1":
                                                        BaiduImageApi.colorize(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "2":
                                                        // valueOf throws IllegalArgumentException unless
                                                        // getOption() is exactly a StyleType constant name.
                                                        // The same holds for FaceEditAction in case "11".
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.valueOf(video.getOption()), baiduCallback);
                                                        break;
                                                    case "3":
                                                        BaiduImageApi.selfieAnime(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "4":
                                                        BaiduImageApi.skySegmentation(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "5":
                                                        BaiduImageApi.dehaze(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "6":
                                                        BaiduImageApi.contrastEnhance(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "7":
                                                        BaiduImageApi.qualityEnhance(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "8":
                                                        BaiduImageApi.stretchRestore(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "9":
                                                        BaiduImageApi.definitionEnhance(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "10":
                                                        BaiduImageApi.colorEnhance(baiduInitPath, baiduInitPath, baiduCallback);
                                                        break;
                                                    case "11":
                                                        BaiduImageApi.editFaceAttr(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.FaceEditAction.valueOf(video.getOption()), baiduCallback);
                                                        break;
                                                    // Cases 14 to 22 pass a fixed StyleType, unlike case
                                                    // 2, which reads the style name from the option.
                                                    case "14":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.cartoon, baiduCallback);
                                                        break;
                                                    case "15":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.pencil, baiduCallback);
                                                        break;
                                                    case "16":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.color_pencil, baiduCallback);
                                                        break;
                                                    case "17":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.warm, baiduCallback);
                                                        break;
                                                    case "18":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.wave, baiduCallback);
                                                        break;
                                                    case "19":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.lavender, baiduCallback);
                                                        break;
                                                    case "20":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.mononoke, baiduCallback);
                                                        break;
                                                    case "21":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.scream, baiduCallback);
                                                        break;
                                                    case "22":
                                                        BaiduImageApi.styleTransfer(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.StyleType.gothic, baiduCallback);
                                                        break;
                                                    // Cases 23 to 26 pass a fixed FaceEditAction, unlike
                                                    // case 11, which reads the action from the option.
                                                    case "23":
                                                        BaiduImageApi.editFaceAttr(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.FaceEditAction.TO_KID, baiduCallback);
                                                        break;
                                                    case "24":
                                                        BaiduImageApi.editFaceAttr(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.FaceEditAction.TO_OLD, baiduCallback);
                                                        break;
                                                    case "25":
                                                        BaiduImageApi.editFaceAttr(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.FaceEditAction.TO_FEMALE, baiduCallback);
                                                        break;
                                                    case "26":
                                                        BaiduImageApi.editFaceAttr(baiduInitPath, baiduInitPath,
                                                                BaiduImageApi.FaceEditAction.TO_MALE, baiduCallback);
                                                        break;
                                                    // An aitype with no matching API call marks success
                                                    // at once, which leaves the fitted source under the
                                                    // lottie name as the result.
                                                    default:
                                                        state.set(1);
                                                        break;
                                                }
                                            } else {
                                                // This cached branch runs when an earlier call
                                                // succeeded and recorded baiduInitPath. The stored
                                                // result is rendered with srcBean, fitted to the
                                                // lottie size and saved without calling the API
                                                // again, and its name follows the same option
                                                // override as onSuccess.
                                                if (video.getOption() != null && (video.getOption().contains(".jpg")
                                                        || video.getOption().contains(".png"))) {
                                                    videoName = video.getOption();
                                                }
                                                Bitmap initBitmap = BitmapUtils.scaleToFit(MediaUtils.renderSourceBitmap(baiduInitPath, srcBean), video.getLottieWidth(),
                                                        video.getLottieHeight());
                                                if (initBitmap == null) {
                                                    showErrorAfterDismiss(1);
                                                    state.set(2);
                                                } else {
                                                    FileUtils2.saveBitmapToDir(initBitmap, AppConfig.workDir, videoName);
                                                    initBitmap.recycle();
                                                    state.set(1);
                                                }
                                            }
                                        } else {
                                            // For aitype 13 the fitted crop is saved both as
                                            // baiduInitPath and under the lottie name, and
                                            // baiduInitPath is recorded in the shared
                                            // AppConfig.faceMergeTarget field.
                                            FileUtils2.saveBitmap(scaledBitmap, baiduInitPath);
                                            FileUtils2.saveBitmapToDir(scaledBitmap, AppConfig.workDir, videoName);
                                            AppConfig.faceMergeTarget = baiduInitPath;
                                            // The template comes from an earlier crop with aitype
                                            // 12. Without one, this crop only records itself as
                                            // the target and counts as done.
                                            String firstPath = AppConfig.faceMergeTemplate;
                                            if (firstPath == null) {
                                                state.set(1);
                                            } else {
                                                BaiduImageApi.mergeFaces(firstPath, AppConfig.faceMergeTarget,
                                                        baiduInitPath, baiduCallback);
                                            }
                                        }
                                    } else {
                                        // This mirrors the aitype 13 branch: the crop is recorded
                                        // as the template, and the faces are merged only if a
                                        // target is already recorded. The two AppConfig fields
                                        // outlive this activity, so whichever of the two slots is
                                        // cropped second starts the merge.
                                        FileUtils2.saveBitmap(scaledBitmap, baiduInitPath);
                                        FileUtils2.saveBitmapToDir(scaledBitmap, AppConfig.workDir, videoName);
                                        AppConfig.faceMergeTemplate = baiduInitPath;
                                        if (AppConfig.faceMergeTarget == null) {
                                            state.set(1);
                                        } else {
                                            BaiduImageApi.mergeFaces(AppConfig.faceMergeTemplate,
                                                    AppConfig.faceMergeTarget, baiduInitPath, baiduCallback);
                                        }
                                    }
                                    // Both bitmaps were written to files before the API calls, and
                                    // the callbacks decode from files, so the bitmaps are recycled
                                    // before the wait.
                                    bitmap.recycle();
                                    scaledBitmap.recycle();
                                    //等待接口回调结果
                                    while (state.get() == 0) {
                                        try {
                                            Thread.sleep(50L);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (state.get() == 2) {
                                        return;
                                    }
                                    break;
                                }
                                default:
                                    // Other photo types use the crop file as it is, copied under
                                    // the lottie name.
                                    FileUtils2.copyFile(cropCropPath, AppConfig.workDir + "/" + videoName);
                                    break;
                            }
                            // Reached only when the chosen type succeeded, because every error
                            // branch above returns first. With FLAG_ACTIVITY_CLEAR_TOP, an
                            // LMergeActivity already in the task is brought forward and the
                            // activities above it are cleared.
                            loadingDialog.dismiss();
                            finish();
                            Intent intent = new Intent(LCropImgActivity.this, LMergeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("isReport", false);
                            startActivity(intent);
                        } else {
                            // cropAndSave stores a bean for cropNum before it returns 0, so this
                            // toast shows only if that entry is missing from sourceBeansAlt by the
                            // time it is read here.
                            sendHandlerMessage(handler, 0, getResources().getString(R.string.crop_fail));
                        }
                        break;
                    }
                    // Source 2 follows the same pattern for face, face-hair and portrait types,
                    // records tempUsePath, and picks the next screen by whether refinement
                    // applies.
                    case 2: {
                        VideoBean video = AppConfig.videoList.get(cropNum);
                        String videoName = video.getLottiePath();
                        SourceBean srcBean = AppConfig.sourceBeansAlt.get(cropNum);
                        if (srcBean != null) {
                            String cropCropPath = srcBean.getCropCropPath();
                            // needScale marks the types whose output can go on to RefineActivity.
                            // Every branch of the switch assigns it, so it is definitely set after
                            // the switch.
                            boolean needScale;
                            switch (video.getPhotoType()) {
                                case lottie_face: {
                                    Bitmap frameBitmap = MediaUtils.decodeLottieFrame(getBaseContext(), cropCropPath, null, video);
                                    if (frameBitmap == null) {
                                        showErrorAfterDismiss(1);
                                        return;
                                    }
                                    FileUtils2.saveBitmapToDir(frameBitmap, AppConfig.workDir, videoName);//存入lottie name
                                    frameBitmap.recycle();
                                    needScale = false;
                                    break;
                                }
                                case lottie_face_hair: {
                                    Bitmap bitmap = MediaUtils.applyFaceMask(null, cropCropPath, video);
                                    if (bitmap == null) {
                                        showErrorAfterDismiss(1);
                                        return;
                                    }
                                    FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, videoName);
                                    String faceCropName = "por_init_" + cropNum + videoName.substring(videoName.lastIndexOf("."));
                                    FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, faceCropName);
                                    srcBean.setCropInitPath(AppConfig.workDir + "/" + faceCropName);
                                    bitmap.recycle();
                                    needScale = true;
                                    break;
                                }
                                case lottie_portrait: {
                                    String initPath = AppConfig.workDir + "/por_init_" + cropNum
                                            + videoName.substring(videoName.lastIndexOf("."));
                                    AtomicInteger state = new AtomicInteger(0);
                                    Bitmap bitmap = BitmapUtils.rotateBitmap(MediaUtils.decodeSampledBitmap(cropCropPath), BitmapUtils.readExifRotation(cropCropPath), true);
                                    FileUtils2.saveBitmap(bitmap, initPath);
                                    srcBean.setCropInitPath(initPath);
                                    bitmap.recycle();
                                    BaiduImageApi.bodySegmentation(initPath, initPath, new BaiduImageApi.ImageCallback() {
                                        @Override
                                        public void onSuccess(String resultPath) {
                                            FileUtils2.copyFile(resultPath, AppConfig.workDir + "/" + videoName);
                                            state.set(1);
                                        }

                                        @Override
                                        public void onTimeout(String message) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("error", message);
                                            map.put("log", "LFilesActivity");
                                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                                            LCropImgActivity.this.showErrorAfterDismiss(1);
                                            state.set(2);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("error", message);
                                            map.put("log", "LFilesActivity");
                                            MediaUtils.logEvent(map, true, AppConfig.templateId, "baiduai_error");
                                            LCropImgActivity.this.showErrorAfterDismiss(1);
                                            state.set(2);
                                        }
                                    });
                                    //等待接口回调结果
                                    while (state.get() == 0) {
                                        try {
                                            Thread.sleep(50L);
                                        } catch (InterruptedException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    if (state.get() == 2) {
                                        return;
                                    }
                                    needScale = true;
                                    break;
                                }
                                // Other photo types, lottie_baidu included, write nothing under
                                // the lottie name in this source and skip refinement.
                                default:
                                    needScale = false;
                                    break;
                            }

                            // tempUsePath points at workDir/<lottie name>, and the bean is put
                            // back into sourceBeansAlt. Unlike source 1, this path does not finish
                            // the activity.
                            srcBean.setTempUsePath(AppConfig.workDir + "/" + videoName);
                            AppConfig.sourceBeansAlt.put(cropNum, srcBean);
                            loadingDialog.dismiss();
                            Intent intent1;
                            // Refinement opens only for lottie_face_hair and lottie_portrait, and
                            // only when AppConfig.templateVersion exceeds 1040. Otherwise go
                            // straight to LMergeActivity.
                            if (needScale && AppConfig.templateVersion > 1040) {
                                // RefineActivity receives the slot key under the refiles_num
                                // extra.
                                intent1 = new Intent(LCropImgActivity.this, RefineActivity.class);
                                intent1.putExtra("refiles_num", cropNum);
                            } else {
                                intent1 = new Intent(LCropImgActivity.this, LMergeActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            }
                            intent1.putExtra("isReport", false);
                            startActivity(intent1);
                        } else {
                            sendHandlerMessage(handler, 0, getResources().getString(R.string.crop_fail));
                        }
                        break;
                    }
                }
                break;
                
            // Codes 1 and 2 come from the face check in cropAndSave and map to the dialog types
            // with the same numbers. Code 3 means no crop was produced.
            case 1://无人脸
                showErrorAfterDismiss(1);
                break;
            case 2://无人像
                showErrorAfterDismiss(2);
                break;
            case 3://失败
                sendHandlerMessage(handler, 0, getResources().getString(R.string.crop_fail));

                break;
        }
    }

    /**
     * 提示人像异常对话框
     *
     * @param type
     */
    private void showNoFaceDialog(int type) {
        // Type 2 shows the no-portrait title, and any other value shows the no-face title.
        String facetext = getResources().getString(R.string.noFace_title);//没有人脸;
        if (type == 2) {
            facetext = getResources().getString(R.string.noPortrait_title);
        }
        // All three buttons only close the dialog, so the user stays on the crop screen.
        CommonDialogs.showMessage(this, true, facetext, new MessageDialog.ButtonListener() {
            @Override
            public void onOk(MessageDialog dialog) {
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
    }

    /**
     * Closes the loading dialog first, so it is not left spinning behind the message. Callers
     * include saveCropResult on a background thread and the API callbacks, so the dialog is posted
     * to the main thread.
     */
    private void showErrorAfterDismiss(int type) {
        loadingDialog.dismiss();//人脸检测得先关;
        // The check is done by activity name. If another screen is on top, only the loading dialog
        // is closed and no message is shown.
        if (MediaUtils.isActivityOnTop("LCropImgActivity", getApplicationContext())) {
            ThreadUtils.runOnMainThread(() -> showNoFaceDialog(type));
        }
    }

    /**
     * 裁剪并生成图片
     */
    private int cropAndSave() {
        // Returns 0 for success, 1 for no face, 2 for no portrait and 3 for failure. Starting at 3
        // makes a missing crop view report failure.
        int result = 3;

        //所需的宽高比;
        float cropScaleW = videoBean.getLottieWidth();
        // The lottie width and height are passed as the wanted aspect ratio; for example, 600 and
        // 800 ask for a 3:4 crop.
        float cropScaleH = videoBean.getLottieHeight();

        // Only TailoringType.image sets this flag for cropBitmap.
        boolean isNeedH = videoBean.getPhotoType() == TailoringType.image;//静态图
        if (cropClipImg == null) return result;
        Bitmap bitmap = cropClipImg.cropBitmap(cropScaleW, cropScaleH, isNeedH);//裁剪结果

        // The crop name keeps the lottie file's extension. Example: cropNum 0 with lottie path
        // img_0.png gives showcut_crop_0.png in workDir.
        String cropName = "showcut_crop_" + cropNum + videoBean.getLottiePath().substring(videoBean.getLottiePath().lastIndexOf("."));
        String cropPath = AppConfig.workDir + "/" + cropName;
        if (bitmap != null) {
            // Face checks run on the in-memory crop before anything is saved, so a rejected crop
            // writes no file and leaves the slot's stored bean unchanged.
            switch (videoBean.getPhotoType()) {

                case lottie_portrait:
                    if (!MediaUtils.hasFace(getBaseContext(), bitmap)) {//非人像
                        result = 2;
                        return result;
                    }
                    break;
                case lottie_face://纯face
                case lottie_face_hair: // 换脸
                case lottie_dynamic_face://动态人脸
                    if (!MediaUtils.hasFace(getBaseContext(), bitmap)) {
                        result = 1;
                        return result;
                    }
                    break;
                case lottie_baidu://智能处理
                    // These aitype groups must match the hint groups in setupViews: 11, 12, 13 and
                    // 23 to 26 need a face (code 1), and 3 needs a portrait (code 2).
                    String c = videoBean.getAitype();
                    switch (c) {
                        case "11":
                        case "12":
                        case "13":
                        case "23":
                        case "24":
                        case "25":
                        case "26":
                            if (!MediaUtils.hasFace(getBaseContext(), bitmap)) {
                                result = 1;
                                return result;
                            }
                            break;
                        case "3":
                            if (!MediaUtils.hasFace(getBaseContext(), bitmap)) {
                                result = 2;
                                return result;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // The crop is written into workDir before the bean is updated. cropPath names this
            // same file, and saveCropResult later reads it back as getCropCropPath.
            FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, cropName);//存到中转文件夹
            bitmap.recycle();

            // On a first crop a new bean is created with the crop path. Otherwise the existing
            // bean keeps its other fields, such as baiduInitPath, and only its crop path is
            // replaced.
            SourceBean srcBean = AppConfig.sourceBeansAlt.get(cropNum);
            if (srcBean == null) {
                srcBean = new SourceBean(cropPath, 0);//添加裁剪路径
            } else {
                srcBean.setCropCropPath(cropPath);
            }
            // The scale and translation saved here are what initContent passes to
            // restoreImageOnLayout the next time this slot's crop screen opens.
            srcBean.setZoomNum(cropClipImg.getImgScale());//放大倍速 和 偏移坐标;
            srcBean.setTransNum(cropClipImg.getImgTranslate());
            srcBean.setMade(false);

            // The bean is put back into sourceBeansAlt even when it already came from there, so a
            // newly created bean is stored as well.
            AppConfig.sourceBeansAlt.put(cropNum, srcBean);//重新保存bean

            result = 0;//成功
        } else {
            result = 3;
        }
        return result;
    }

    /**
     * 按下取消裁剪
     *
     * @param v
     */
    @Override
    @OnClick()
    public void onClick(View v) {
        // The back button finishes the activity without saving anything, and other ids do nothing.
        switch (v.getId()) {
            case R.id.cropimg_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the activity is destroyed during a crop, so it is
        // closed here and not left on a window that is gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is read from the event. Back closes the screen without cropping and
        // consumes the key, and every other key goes to the superclass.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK://取消裁剪--返回上一页;
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 完成按钮：按下缩放，抬起后开始裁剪
     */
    private boolean onCropDoneTouch(View view, MotionEvent event) {
        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
        // matching ACTION_UP or ACTION_CANCEL to this listener. A press shrinks the button to 80%
        // over 100 ms, and a release or cancel restores it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cropDone.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();//缩放
                break;
            case MotionEvent.ACTION_CANCEL:
                cropDone.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                cropDone.animate().scaleX(1f).scaleY(1f).setDuration(100).start();//缩放回去
                // The loading dialog is shown on the UI thread before the work starts. The crop,
                // face detection, file writes and API waits then run off the main thread in
                // saveCropResult.
                loadingDialog.show();//点完成截取,开始运算
                ThreadUtils.runInBackground(() -> saveCropResult());
                break;
        }
        return true;
    }
}
