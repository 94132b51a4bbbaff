/*
 * initRefineList fills three maps keyed by adapter position and global material index, and
 * RefineListAdapter shares the same map instances to draw the thumbnail strip. Switching
 * thumbnails saves the current crop with saveCurrentRefine before loadRefineImage sizes and
 * positions refineCropImg for the next material. Next runs submitRefine in the background, which
 * writes a lottie image for every listed material into AppConfig.workDir and then opens
 * LMergeActivity. initRefineList reads refileNum, which setupViews takes from the intent, so
 * setupViews has to run before initContent for a single-material launch to be honoured.
 */
package com.dralania.showtime.mememaker.lottie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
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

import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TailoringType;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.RefineImageLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for adjusting the crop of each portrait or face/hair material before merging; results are
 * written to the lottie image paths under AppConfig.workDir.
 */
@Revision(value = R.layout.activity_refine)
public class RefineActivity extends BaseActivity {

    @BindView(R.id.refine_back)
    ImageButton refineBack;
    @BindView(R.id.refine_next)
    TextView refineNext;
    @BindView(R.id.refine_view)
    RelativeLayout refineView;
    @BindView(R.id.refine_crop_img)
    RefineImageLayout refineCropImg;
    @BindView(R.id.refine_recyclerview)
    RecyclerView refineRecycle;
    @BindView(R.id.refine_portrait_bg)
    ImageView refinePortraitBg;
    @BindView(R.id.refine_face_instruct)
    ImageView refineFaceIns;
    @BindView(R.id.refine_reset)
    LinearLayout refineReset;
    @BindView(R.id.refine_reset_img)
    ImageView refineResetImg;
    @BindView(R.id.refine_reset_text)
    TextView refineResetText;
    @BindView(R.id.refine_flip)
    LinearLayout refineFlip;

    /**
     * Set by loadRefineImage. While it is null, saveCurrentRefine writes no file.
     */
    private VideoBean currentVideo;
    /**
     * An adapter position, not a material index. Every lookup passes it through indexMap first.
     */
    private int selectedPosition = 0;

    private HashMap<Integer, Integer> indexMap = new HashMap<>();//适配器下标，素材全局下标
    private HashMap<Integer, VideoBean> videoBeanMap = new HashMap<>();//素材全局下标，VideoBean
    /**
     * Values are the strings "true" and "false", compared with equals. An entry becomes "true"
     * once its crop has been saved.
     */
    private HashMap<Integer, String> refineStateMap = new HashMap<>();//素材全局下标，修图状态，true false

    private RefineListAdapter adapter;
    /**
     * Crop width used for face and hair materials: the screen width less 60dp on each side.
     */
    private int availableWidth = 0;
    /**
     * Measured height of refineCropImg. It stays 0 until the post in initContent runs, and
     * portrait sizing scales from it.
     */
    private int viewHeight = 0;
    /**
     * Crop box size for the current material, also reused by resetCrop.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * When false, submitRefine starts LMergeActivity with FLAG_ACTIVITY_CLEAR_TOP and passes
     * isReport false.
     */
    private boolean isReport = true;
    /**
     * -1 means every portrait and face/hair material is listed. A value of 0 or more limits the
     * list to that one material index.
     */
    private int refileNum = -1;
    /**
     * Cleared when a submit starts and set again in onResume, so returning to this screen allows
     * another submit.
     */
    private boolean canSubmit = true;
    /**
     * Blocks further thumbnail switches for 300 ms after each switch.
     */
    private boolean canSelect = true;

    private LoadingDialog loadingDialog;

    @Override
    @OnClick(R.id.refine_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refine_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        canSubmit = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog is not left attached to a window that is being destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Must run before the adapter is built, because the adapter reads the sizes of these same
        // maps.
        initRefineList();
        //初始化标签列表
        refineRecycle.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new RefineListAdapter(this, videoBeanMap, indexMap);
        refineRecycle.setAdapter(adapter);
        adapter.setOnItemClickListener(new RefineListAdapter.RefineItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps on the item already selected are ignored, as are taps during the 300 ms
                // lock.
                if (selectedPosition != position && canSelect) {
                    canSelect = false;
                    // The save has to come before selectedPosition changes, because
                    // saveCurrentRefine uses selectedPosition to find which material to write.
                    saveCurrentRefine();
                    selectedPosition = position;
                    loadRefineImage(false);
                    adapter.setSelectedPosition(selectedPosition);
                    ThreadUtils.runDelayed(() -> enableSelect(), 300);

                }
            }

            private void enableSelect() {
                canSelect = true;
            }
        });
        // A posted runnable runs after layout, so getHeight returns the measured height that
        // portrait sizing depends on.
        refineCropImg.post(new Runnable() {
            @Override
            public void run() {
                viewHeight = refineCropImg.getHeight();
                // true makes the first load go through loadImageWhenLaidOut instead of
                // restoreImage.
                loadRefineImage(true);
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        isReport = getIntent().getBooleanExtra("isReport", true);

        refileNum = getIntent().getIntExtra("refiles_num", -1);

        // For example, a 1080 px screen at 3x density has 180 px removed from each side, leaving
        // 720.
        availableWidth = MyApplication.screenWidth - BitmapUtils.dpToPx(this, 60) * 2;//左右各留60dp

        loadingDialog = new LoadingDialog(this, this.getResources().getString(R.string.load_text));
        loadingDialog.setCancelable(false);

        // The button shrinks to 0.8 while pressed. Returning true consumes every event, so the
        // submit fires from ACTION_UP here rather than from a click listener.
        refineNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        refineNext.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        refineNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        refineNext.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                        if (canSubmit) {
                            loadingDialog.show();
                            canSubmit = false;
                            // The dialog is shown and canSubmit is cleared on the UI thread before
                            // the bitmap work moves to a background thread.
                            ThreadUtils.runInBackground(() -> submitRefine());
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }

            private void submitRefine() {
                saveCurrentRefine();
                //再次检查未点击的资源
                ArrayList<Integer> integers = new ArrayList<>();
                // Walks every listed material by global index and skips any that lack a VideoBean
                // or a SourceBean.
                for (Map.Entry<Integer, String> entireStateEntry : refineStateMap.entrySet()) {
                    int k = entireStateEntry.getKey();
                    VideoBean videoBean = videoBeanMap.get(k);
                    SourceBean currentSourceBean = AppConfig.sourceBeansAlt.get(k);
                    if (videoBean != null && currentSourceBean != null) {
                        // A material the user never saved is decoded from its temp path, rotated
                        // by its EXIF angle, then scaled and center-cropped to the lottie size by
                        // extractThumbnail.
                        if (!entireStateEntry.getValue().equals("true")) {
                            //未修过的素材直接按原图生成
                            String srcPath = currentSourceBean.getTempUsePath();
                            int angle = BitmapUtils.readExifRotation(srcPath);
                            Bitmap bitmap = MediaUtils.decodeSampledBitmap(currentSourceBean.getTempUsePath());
                            Bitmap bitmap1 = BitmapUtils.rotateAndLimitSize(bitmap, angle, true);
                            Bitmap lastBitmap = ThumbnailUtils.extractThumbnail(bitmap1, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                            FileUtils2.saveBitmapToDir(lastBitmap, AppConfig.workDir, videoBean.getLottiePath());
                            if (bitmap1 != null) {
                                bitmap1.recycle();
                            }
                            if (lastBitmap != null) {
                                lastBitmap.recycle();
                            }
                            // These are marked "true" after the loop, so a later submit sends them
                            // through the rescale branch below.
                            integers.add(k);
                        } else {
                            //修过的素材重新保存一下
                            String path = currentSourceBean.getTempUsePath();
                            if (path == null) {
                                path = currentSourceBean.getCropCropPath();
                            }
                            Bitmap lastBitmap = MediaUtils.scaleBitmapFile(path, videoBean.getLottieWidth(), videoBean.getLottieHeight());
                            FileUtils2.saveBitmapToDir(lastBitmap, AppConfig.workDir, videoBean.getLottiePath());
                            if (lastBitmap != null) {
                                lastBitmap.recycle();
                            }
                        }
                    }
                }
                if (integers.size() > 0) {
                    for (Integer integer : integers) {
                        refineStateMap.put(integer, "true");
                    }
                }
                ThreadUtils.runOnUiThread(() -> dismissLoading());
                //跳转新页面
                Intent intent = new Intent(RefineActivity.this, LMergeActivity.class);
                // Only the non-report flow clears the activities above LMergeActivity and passes
                // isReport false. The report flow starts it with no flag.
                if (!isReport) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isReport", false);
                }
                startActivity(intent);
            }

            private void dismissLoading() {
                loadingDialog.dismiss();
            }
        });
        refineFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refineCropImg.flipHorizontal();
            }
        });
        refineReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCrop();
            }
        });
        if (MyApplication.language.equals("ar")) {
            Glide.with(this).load(R.drawable.right_back_white).into(refineBack);
        }
    }

    /**
     * If the view yields no clip bitmap, a blank ARGB_8888 bitmap of the lottie size is written
     * instead, or 300x300 when there is no current video. The material is then marked "true", and
     * the view's matrix data is stored on its SourceBean so loadRefineImage can restore the
     * position later.
     */
    private void saveCurrentRefine() {
        Bitmap bitmap = refineCropImg.getClipBitmap();
        if (bitmap == null) {
            if (currentVideo != null) {
                bitmap = Bitmap.createBitmap(currentVideo.getLottieWidth(), currentVideo.getLottieHeight(), Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            }
        }
        if (currentVideo != null) {
            FileUtils2.saveBitmapToDir(bitmap, AppConfig.workDir, currentVideo.getLottiePath());
        }
        bitmap.recycle();
        refineStateMap.put(indexMap.get(selectedPosition), "true");
        SourceBean currentSourceBean = AppConfig.sourceBeansAlt.get(indexMap.get(selectedPosition));
        if (currentSourceBean != null) {
            currentSourceBean.setRefineNum(refineCropImg.getImgData());//矩阵数据
        }
    }

    private void initRefineList() {
        // In single-material mode, adapter position 0 maps to refileNum and the reset button is
        // hidden.
        if (refileNum >= 0) {//如果存在点击的对应资源
            indexMap.put(0, refileNum);
            refineStateMap.put(refileNum, "false");
            videoBeanMap.put(refileNum, AppConfig.videoList.get(refileNum));//将当前数据放到列表
            refineReset.setVisibility(View.GONE);//重设按钮的隐藏
        } else {
            int count = 0;
            for (int i = 0; i < AppConfig.videoList.size(); i++) {
                VideoBean videoBean = AppConfig.videoList.get(i);
                // Only portrait and face/hair materials are listed, and count gives dense adapter
                // positions. For example, types [portrait, other, face_hair] give indexMap {0→0,
                // 1→2}.
                if (videoBean.getPhotoType() == TailoringType.lottie_portrait || videoBean.getPhotoType() == TailoringType.lottie_face_hair) {
                    indexMap.put(count, i);
                    refineStateMap.put(i, "false");
                    videoBeanMap.put(i, videoBean);
                    count++;
                }
            }
            // Reset is also hidden when the scan finds exactly one material.
            if (count == 1) {//如果只有一条数据
                refineReset.setVisibility(View.GONE);//重设按钮的隐藏
            }
        }
    }

    /**
     * Reloads the material's initial crop image at the current box size with a null matrix. The
     * reset button is then disabled until loadRefineImage shows a material whose state is "true".
     */
    private void resetCrop() {
        SourceBean currentSourceBean = AppConfig.sourceBeansAlt.get(indexMap.get(selectedPosition));
        if (currentSourceBean != null) {
            String cropPath = currentSourceBean.getCropInitPath();
            refineCropImg.restoreImage(cropPath, imageWidth, imageHeight, null);
            refineReset.setClickable(false);
            refineResetText.setTextColor(getResources().getColor(R.color.r4dffffff));
            Glide.with(this).load(R.mipmap.refine_un_reset).into(refineResetImg);
        }

    }

    /**
     * isSaved selects the loading path. true, from the first layout pass, uses
     * loadImageWhenLaidOut. false, after a thumbnail switch, sets the clip size first and then
     * calls restoreImage.
     */
    private void loadRefineImage(boolean isSaved) {
        currentVideo = videoBeanMap.get(indexMap.get(selectedPosition));
        SourceBean currentSourceBean = AppConfig.sourceBeansAlt.get(indexMap.get(selectedPosition));
        // currentVideo has already been updated by this point, even when the method returns early
        // here.
        if (currentSourceBean == null) return;
        //初始化数据
        float[][] rotation = currentSourceBean.getRefineNum();
        String clicked = refineStateMap.get(indexMap.get(selectedPosition));
        String cropPath = currentSourceBean.getCropInitPath();
        // Without an initial crop path, looks for por_init_<material index><lottie extension> (the
        // name LFilesActivity writes) and keeps it if the file exists; otherwise the material's
        // current lottie image is used.
        if (cropPath == null) {
            // For example, material index 2 with lottie path "img_3.png" gives workDir +
            // "/por_init_2.png".
            cropPath = AppConfig.workDir + "/por_init_" + indexMap.get(selectedPosition) + currentVideo.getLottiePath().substring(currentVideo.getLottiePath().lastIndexOf("."));
            boolean a = new File(cropPath).exists();
            if (a) {
                currentSourceBean.setCropInitPath(cropPath);
            } else {
                cropPath = AppConfig.workDir + "/" + currentVideo.getLottiePath();
            }
        }
        int left = 0;
        int top = 0;
        boolean isflip = false;
        //重设按钮初始化
        if (clicked != null && clicked.equals("true")) {
            refineReset.setClickable(true);
            refineResetText.setTextColor(getResources().getColor(R.color.white));
            Glide.with(this).load(R.mipmap.refine_reset).into(refineResetImg);
        } else {
            refineReset.setClickable(false);
            refineResetText.setTextColor(getResources().getColor(R.color.r4dffffff));
            Glide.with(this).load(R.mipmap.refine_un_reset).into(refineResetImg);
        }
        if (currentVideo != null) {
            if (currentVideo.getPhotoType() == TailoringType.lottie_portrait) {//如果是人像则，底部该资源框比例为9:16
                refineFlip.setVisibility(View.GONE);//人像不需要翻转按钮
                refinePortraitBg.setVisibility(View.VISIBLE);
                refineFaceIns.setVisibility(View.GONE);
                String bgPath = AppConfig.workDir + "/" + currentVideo.getBg();//背景图片
                // The background keeps a 720:1280 ratio at the view's height. For example, a
                // viewHeight of 1600 gives bgW 900.
                int bgW = (int) (viewHeight * 720.0 / 1280.0);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refinePortraitBg.getLayoutParams();//原视图的布局属性
                params.width = bgW;
                params.height = viewHeight;
                refinePortraitBg.setLayoutParams(params);
                Glide.with(this).load(bgPath).into(refinePortraitBg);//加载美工背景图

                // Lottie sizes and coordinates are in a 720x1280 space, scaled onto the on-screen
                // background. With bgW 900, a lottie width of 360 becomes 450.
                imageWidth = (int) (currentVideo.getLottieWidth() * (double) bgW / 720.0);
                imageHeight = (int) (currentVideo.getLottieHeight() * (double) viewHeight / 1280.0);
                double copX = currentVideo.getX() * (double) bgW / 720.0;
                double cropY = (double) viewHeight * currentVideo.getY() / 1280.0;
                //先获取视图左上角坐标
                left = (int) ((MyApplication.screenWidth - bgW) / 2.0 + (copX - imageWidth / 2.0));
                top = (int) (cropY - imageHeight / 2.0);
                // Passed to setClipSize as its third argument. It is set to true only for
                // portraits.
                isflip = true;
                //背景颜色
                refineCropImg.setBackgroundColor(getResources().getColor(R.color.r26000000));

            } else if (currentVideo.getPhotoType() == TailoringType.lottie_face_hair) {//如果是脸部或发型素材，则按宽度自适应
                refineFlip.setVisibility(View.VISIBLE);//发型和脸色需要翻转按钮
                refinePortraitBg.setVisibility(View.GONE);
                refineFaceIns.setVisibility(View.VISIBLE);
                //背景颜色
                refineCropImg.setBackgroundColor(getResources().getColor(R.color.ff2a2a2a));

                imageWidth = availableWidth;
                //通过宽自适应缩放
                imageHeight = imageWidth * currentVideo.getLottieHeight() / currentVideo.getLottieWidth();
                left = BitmapUtils.dpToPx(this, 60);
                // Centers the box vertically. The result is negative when the box is taller than
                // the view.
                top = (int) ((viewHeight - imageHeight) / 2d);
            }
            //在这个一个视图的初始化
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) refineCropImg.getLayoutParams();
            imgParams.width = imageWidth;
            imgParams.height = imageHeight;
            imgParams.leftMargin = left;
            imgParams.topMargin = top;
            refineCropImg.setLayoutParams(imgParams);
            //视图刷新之后加载图片
            if (isSaved) {
                refineCropImg.loadImageWhenLaidOut(cropPath, imageWidth, imageHeight, rotation);
                refineCropImg.setClipSize(imageWidth, imageHeight, isflip);//对应设置一下裁剪框
            } else {
                refineCropImg.setClipSize(imageWidth, imageHeight, isflip);//对应设置一下裁剪框
                refineCropImg.restoreImage(cropPath, imageWidth, imageHeight, rotation);
            }
        }
    }
}
