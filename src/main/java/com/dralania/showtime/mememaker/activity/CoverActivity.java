/*
 * Shows the video passed in the "finishPath" extra and lets the user share it through per-app
 * buttons or a system chooser, or upload it with a cover frame. setupViews and initContent wire
 * the touch handlers, analytics, the loading dialog and VideoSaver playback. Sharing goes from
 * shareVideo through startActivityForResult with a request code from 32 to 39, then
 * onActivityResult and recordShare, which sets a rating flag that onRestart consumes. Uploading
 * runs on a background thread into uploadVideo, whose callback classes in this package read this
 * activity's package-private fields and end in onUploadFinished. onDestroy deletes the files at
 * videoPath and coverPath.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.VideoSaver;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

@Revision(R.layout.activity_cover)
public class CoverActivity extends BaseActivity {

    @BindView(R.id.cover_back)
    ImageButton coverBack;
    @BindView(R.id.cover_upload)
    TextView coverUpload;
    /**
     * Two-part guide overlay. initContent shows it only while the guide-share preference is set.
     * Any share click hides both parts together, and so does a tap on either part.
     */
    @BindView(R.id.guide_share_view_1)
    ImageView guideShareView1;
    @BindView(R.id.guide_share_view_2)
    RelativeLayout guideShareView2;
    @BindView(R.id.cover_share_instagram)
    LinearLayout coverShareInstagram;
    @BindView(R.id.cover_share_facebook)
    LinearLayout coverShareFacebook;
    @BindView(R.id.cover_share_tiktok)
    LinearLayout coverShareTiktok;
    @BindView(R.id.cover_share_youtube)
    LinearLayout coverShareYoutube;
    @BindView(R.id.cover_share_whatsapp)
    LinearLayout coverShareWhatsapp;
    @BindView(R.id.cover_share_messenger)
    LinearLayout coverShareMessenger;
    @BindView(R.id.cover_share_twitter)
    LinearLayout coverShareTwitter;
    /**
     * Fallback share button. updateShareButtons shows it only when no per-app button was turned
     * on, and its touch listener in setupViews opens the system chooser.
     */
    @BindView(R.id.cover_share_system)
    TextView coverShareSystem;
    @BindView(R.id.cover_window)
    VideoView coverVideo;
    @BindView(R.id.cover_play)
    ImageView coverPlay;
    @BindView(R.id.cover_share_group)
    LinearLayout coverShareGroup;
    /**
     * Scroll row that holds the per-app buttons; it is hidden entirely when none of their packages
     * is installed.
     */
    @BindView(R.id.cover_share_view)
    HorizontalScrollView coverShareView;
    /**
     * Read from the "finishPath" extra and may be null, in which case initContent plays nothing
     * from it and onDestroy skips deleting it.
     */
    private String videoPath;
    /**
     * Starts as cover.jpeg in AppConfig.workDir. When that file is missing, the upload thread
     * saves a frame under getStoragePath with 7 and reassigns this field, so onDestroy deletes
     * whichever path was set last.
     */
    private String coverPath;
    /**
     * Created in setupViews and used directly by messageHandler case 0 and by the upload
     * callbacks, so setupViews must have run before either of them fires.
     */
    LoadingDialog progressDialog;
    /**
     * uploadVideo sets this on each attempt, and the callbacks subtract it from uploadEndTime,
     * logging the result only when it is positive; e.g. start 10,000 and end 13,500 log "3500".
     */
    long uploadStartTime = 0;
    long uploadEndTime = 0;
    /**
     * Set by recordShare, then checked and cleared in onRestart, which may request an in-app
     * review.
     */
    private boolean shouldPromptRating = false;
    /**
     * Built in a field initializer without a Looper, so it binds to the thread that constructs the
     * activity, the main thread, and the background upload code can show toasts through it. Cases
     * 0 and 2 call msg.obj.toString(), so callers must pass a non-null obj; case 1 uses a fixed
     * string. Returning false also lets Handler.handleMessage run.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            /**
             * 0: show the message and hide the loading dialog
             * 1: network error
             * 2: show the message
             */
            switch (msg.what) {
                case 0:
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    // The isShowing guard lets type 0 be sent whether or not the upload dialog is
                    // up, as when loadRenderedVideo fails before any upload has started.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 1:
                    Toast.makeText(activityInstance, R.string.network_error, Toast.LENGTH_SHORT).show();

                    break;
                case 2:
                    Toast.makeText(activityInstance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Only switches buttons on: each per-app button whose package is installed becomes visible.
     * Nothing is hidden here, so every other button keeps its layout visibility. If no checked
     * package is found, the whole row is hidden and the chooser button is shown instead.
     * initContent is the only caller, so the check is not repeated while the screen stays open.
     */
    private void updateShareButtons() {
        boolean allHidden = true;
        if (MediaUtils.isPackageInstalled(this, "com.whatsapp")) {
            coverShareWhatsapp.setVisibility(View.VISIBLE);
            allHidden = false;
        }
        if (MediaUtils.isPackageInstalled(this, "com.facebook.orca")) {
            coverShareMessenger.setVisibility(View.VISIBLE);
            allHidden = false;
        }
        // One button covers two package names; shareVideo with code 32 picks whichever of them is
        // installed, and the first name wins when both are.
        if (MediaUtils.isPackageInstalled(this, "com.zhiliaoapp.musically") || MediaUtils.isPackageInstalled(this, "com.ss.android.ugc.trill")) {
            coverShareTiktok.setVisibility(View.VISIBLE);
            allHidden = false;
        }
        if (MediaUtils.isPackageInstalled(this, "com.google.android.youtube")) {
            coverShareYoutube.setVisibility(View.VISIBLE);
            allHidden = false;
        }
        if (MediaUtils.isPackageInstalled(this, "com.instagram.android")) {
            coverShareInstagram.setVisibility(View.VISIBLE);
            allHidden = false;
        }
        if (MediaUtils.isPackageInstalled(this, "com.facebook.katana")) {
            coverShareFacebook.setVisibility(View.VISIBLE);
            allHidden = false;
        }
        if (MediaUtils.isPackageInstalled(this, "com.twitter.android")) {
            coverShareTwitter.setVisibility(View.VISIBLE);
            allHidden = false;
        }

        if (allHidden) {
            coverShareView.setVisibility(View.GONE);
            coverShareSystem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onActivityResult for every returned share request code, whatever the resultCode.
     * A non-null templateId is reported through ApiClient.submitShare. The three analytics events
     * all carry the templateId value: only "share_times" gets the source attribute, while the
     * other two get the share type string.
     */
    private void recordShare(String shareType) {
        String templateId = app.config.AppConfig.templateId;
        if (templateId != null) {
            ApiClient.submitShare(false, templateId, null);
        }

        HashMap<String, String> eventData2 = new HashMap<>();
        eventData2.put("id", app.config.AppConfig.templateId);
        // isFromDynamicLink takes precedence over isFromTenjinLink. If both are false, no "source"
        // attribute is sent.
        if (app.config.AppConfig.isFromDynamicLink) {
            eventData2.put("source", "DynamicLink");
        } else if (app.config.AppConfig.isFromTenjinLink) {
            eventData2.put("source", "tenjinDeeplink");
        }
        MediaUtils.logEvent(eventData2, true, app.config.AppConfig.templateId, "share_times");

        HashMap<String, String> eventData1 = new HashMap<>();
        eventData1.put("id", app.config.AppConfig.templateId);
        eventData1.put("type", shareType);
        MediaUtils.logEvent(eventData1, true, app.config.AppConfig.templateId, "endpage_share_time_total");
        // eventData1 is reused, so the branch event carries exactly the same id and type as the
        // total event logged just before it.
        if (app.config.AppConfig.isFeelLucky) {
            MediaUtils.logEvent(eventData1, true, app.config.AppConfig.templateId, "FeelLucky_step7_ShareTime");
        } else {
            MediaUtils.logEvent(eventData1, true, app.config.AppConfig.templateId, "endpage_share_time");
        }
        shouldPromptRating = true;
    }

    /**
     * Stores the version code only when the review flow task succeeds. onRestart compares against
     * this stored value, so after a failed flow the next returned share asks again for the same
     * version.
     */
    private void onReviewTaskComplete(int versionCode, Task<Void> task) {
        if (task.isSuccessful()) {
            LogUtils.logDebug(className, "rate: task1 successful");
            AppPreferences.getInstance().setVersionCode(versionCode);
        }
    }

    /**
     * Second stage of requestReview. It logs "Rate_us_show" and launches the flow only when the
     * ReviewInfo request succeeded; on failure nothing is logged and nothing is stored.
     */
    private void launchReviewFlow(ReviewManager manager, int versionCode, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            MediaUtils.logEvent(null, false, "", "Rate_us_show");

            LogUtils.logDebug(className, "rate: task successful");

            ReviewInfo reviewInfo = task.getResult();

            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task1 -> {
                onReviewTaskComplete(versionCode, task1);
            });
        }
    }

    /**
     * Runs on the UI thread through onUploadFinished after a successful upload. When the dialog's
     * success animation ends, it opens MainActivity with the isUpload extra. Meanwhile the upload
     * button is hidden at once, so a GONE view cannot start a second post, and playback resumes.
     */
    private void showAdAndPlay() {
        progressDialog.playSuccessAnimation(new LoadingDialog.LoadingEndListener() {
            @Override
            public void onEnd() {
                openMainActivity(true);
            }
        });
        coverUpload.setVisibility(View.GONE);
        controlPlayback(1);
    }

    /**
     * Hands videoPath, the VideoView's current duration and AppConfig.templateName to VideoSaver.
     * When save() returns true, playback switches to videoSaver.getUri() from 100 ms. A null
     * VideoSaver or a false save() instead posts a type-0 render-failure message and leaves the
     * VideoView on videoPath.
     */
    private void loadRenderedVideo() {
        VideoSaver videoSaver = VideoSaver.getInstance(this);
        boolean canPlay = false;
        if (videoSaver != null) {
            videoSaver.setSource(videoPath, coverVideo.getDuration(), null, app.config.AppConfig.templateName);
            canPlay = videoSaver.save();
        }
        if (canPlay) {
            coverVideo.setVideoURI(videoSaver.getUri());
            coverVideo.seekTo(100);
            coverVideo.start();
        } else {
            sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.render_rename_fail));
        }
    }

    /**
     * First stage of the in-app review. The ReviewInfo request completes asynchronously into
     * launchReviewFlow, and the flow then completes into onReviewTaskComplete. versionCode is
     * carried through both stages so it is stored only after the flow succeeds.
     */
    private void requestReview(int versionCode) {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            launchReviewFlow(manager, versionCode, task);
        });
    }


    /**
     * Each wrapper pairs a target package with a request code from 32 to 39. onActivityResult maps
     * the code back to a share type string, so a new target needs a matching case there.
     */
    private void shareToFacebook() {
        shareVideo("com.facebook.katana", 35);
    }

    private void shareToInstagram() {
        shareVideo("com.instagram.android", 34);

    }

    private void shareToMessenger() {
        shareVideo("com.facebook.orca", 39);
    }

    /**
     * A null package makes shareVideo wrap the intent in a chooser; code 37 comes back as share
     * type "system".
     */
    private void shareToSystem() {
        shareVideo(null, 37);
    }

    private void shareToTwitter() {
        shareVideo("com.twitter.android", 36);
    }

    private void shareToWhatsapp() {
        shareVideo("com.whatsapp", 38);
    }

    private void shareToYoutube() {
        shareVideo("com.google.android.youtube", 33);

    }

    /**
     * Code 32 is the only code shareVideo special-cases: it tries this package, then a second one,
     * and falls back to this name if neither is installed.
     */
    private void shareToTiktok() {
        shareVideo("com.zhiliaoapp.musically", 32);
    }

    /**
     * Callbacks may arrive off the UI thread, so this posts showAdAndPlay there.
     */
    final void onUploadFinished() {
        ThreadUtils.runOnUiThread(() -> showAdAndPlay());
    }

    /**
     * Sends the file at videoPath as an ACTION_SEND video intent with share text. On Android N and
     * later it goes as a FileProvider content Uri under the authority packageName +
     * ".fileprovider", which must match a provider declared for the app; older versions pass a
     * plain file Uri. Any exception, such as no activity for the chosen package, is caught and
     * shown as the not_app toast through a type-2 message.
     */
    private void shareVideo(String packageName, int shareType) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("video/*");
            File file = new File(videoPath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_video_text));
            // For code 32 with only the second package installed, the first check fails and the
            // second one sets that package. With neither installed, the given name is set,
            // startActivityForResult throws, and control lands in the catch.
            if (packageName != null) {
                if (shareType == 32 && MediaUtils.isPackageInstalled(this, "com.zhiliaoapp.musically")) {
                    intent.setPackage("com.zhiliaoapp.musically");
                } else if (shareType == 32 && MediaUtils.isPackageInstalled(this, "com.ss.android.ugc.trill")) {
                    intent.setPackage("com.ss.android.ugc.trill");
                } else {
                    intent.setPackage(packageName);
                }
            } else {
                intent = Intent.createChooser(intent, getResources().getString(R.string.share_title));
            }
            // The request code comes back in onActivityResult, which records the share.
            startActivityForResult(intent, shareType);
        } catch (Exception ex) {
            sendHandlerMessage(messageHandler, 2, getResources().getString(R.string.not_app));
            ex.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the task,
     * this one included, so no path here calls finish() directly. The isUpload extra is added only
     * after a successful upload.
     */
    private void openMainActivity(boolean showUpload) {
        Intent intentToMain = new Intent(this, MainActivity.class);
        intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (showUpload) {
            intentToMain.putExtra("isUpload", true);
        }
        startActivity(intentToMain);
    }

    /**
     * Called from the background upload thread and again from ShareUploadCallback.onError. Each
     * call resets uploadStartTime and builds a fresh UploadCallback holding these paths and this
     * title, so a retried upload runs through the callback chain again from its first stage.
     */
    final void uploadVideo(String videoPath, String coverPath, String title) {
        uploadStartTime = new Date().getTime();
        ApiClient.uploadWorks(new File(videoPath), new File(coverPath), app.config.AppConfig.templateId, title, new UploadCallback(this, videoPath, coverPath, title));
    }

    // 0: toggle play/pause, 1: play, 2: pause
    private void controlPlayback(int operation) {
        // The play icon tracks the state: visible when paused, gone when playing. Modes 1 and 2 do
        // nothing when the video is already in the wanted state, and any other value does nothing
        // at all.
        if (coverVideo != null) {
            switch (operation) {
                case 0:
                    if (coverVideo.isPlaying()) {
                        coverVideo.pause();
                        coverPlay.setVisibility(View.VISIBLE);
                    } else {
                        coverVideo.start();
                        coverPlay.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (!coverVideo.isPlaying()) {
                        coverVideo.start();
                        coverPlay.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (coverVideo.isPlaying()) {
                        coverVideo.pause();
                        coverPlay.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Maps each share request code back to its type string. resultCode and data are ignored, and
     * any other code is left untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 37:
                recordShare("system");
                break;
            case 38:
                recordShare("whatsapp");
                break;
            case 39:
                recordShare("messenger");
                break;
            case 35:
                recordShare("facebook");
                break;
            case 34:
                recordShare("instagram");
                break;
            case 36:
                recordShare("twitter");
                break;
            case 32:
                recordShare("tiktok");
                break;
            case 33:
                recordShare("youtube");
                break;
        }
    }

    /**
     * Each per-app share case first hides both guide views and logs one guide click if the overlay
     * was still up. It then pauses playback before the target app opens. The back button also
     * clears the cache directory, which the hardware back key in onKeyDown does not.
     */
    @OnClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cover_back:
                MediaUtils.clearCacheDir();
                controlPlayback(2);
                openMainActivity(false);
                break;
            case R.id.cover_share_instagram:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToInstagram();
                break;
            case R.id.cover_share_facebook:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToFacebook();
                break;
            case R.id.cover_share_tiktok:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToTiktok();
                break;
            case R.id.cover_share_youtube:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToYoutube();
                break;
            case R.id.cover_share_whatsapp:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToWhatsapp();
                break;
            case R.id.cover_share_messenger:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToMessenger();
                break;
            case R.id.cover_share_twitter:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToTwitter();
                break;
            // This id shares through shareToSystem, the same call that coverShareSystem's touch
            // listener makes.
            case R.id.cover_share_other:
                if (guideShareView1.getVisibility() == View.VISIBLE) {
                    guideShareView1.setVisibility(View.GONE);
                    guideShareView2.setVisibility(View.GONE);
                    MediaUtils.logEvent(null, false, "", "guideClick_ShareVideo");
                }
                controlPlayback(2);
                shareToSystem();
                break;
            // A tap on either guide part dismisses both without logging a guide click.
            case R.id.guide_share_view_1:
            case R.id.guide_share_view_2:
                guideShareView1.setVisibility(View.GONE);
                guideShareView2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Deletes the cover image and the video at their last assigned paths, skipping null ones, then
     * empties the directory returned by getStoragePath with 2.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverPath != null) {
            FileUtils2.deleteRecursively(new File(coverPath));
        }
        if (videoPath != null) {
            FileUtils2.deleteRecursively(new File(videoPath));
        }
        FileUtils2.deleteFilesInDirectory(new File(FileUtils2.getStoragePath(MyApplication.applicationContext, 2)));
    }

    /**
     * Consumes the back key so the default finish does not run. Leaving goes through
     * openMainActivity as the back button does, but without clearing the cache directory.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            controlPlayback(2);
            openMainActivity(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing here covers every exit, including a share target coming to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        controlPlayback(2);
    }

    /**
     * Runs when the user comes back, for example from a share target, and resets the video to a
     * paused frame at 100 ms with the play icon shown. If a share was recorded, a review is
     * requested only when the installed version code is higher than the stored one; e.g. installed
     * 12 and stored 11 request a review, and onReviewTaskComplete then stores 12. The flag is
     * cleared whether or not a review is requested.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (coverVideo != null) {
            coverVideo.seekTo(100);
            coverVideo.pause();
            coverPlay.setVisibility(View.VISIBLE);
        }
        if (shouldPromptRating) {
            int versionCode = MediaUtils.getVersionCode(this);
            if (versionCode > AppPreferences.getInstance().getVersionCode()) {
                requestReview(versionCode);
            }
            shouldPromptRating = false;
        }
    }

    /**
     * Starts playing videoPath only when the extra is present and the file exists. It then sets up
     * the share buttons, fetches user config with 1, and hands playback to loadRenderedVideo,
     * which may replace the source. The preference is cleared in the same step that shows the
     * guide, so the guide appears once.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initContent(Bundle savedInstanceState) {
        videoPath = getIntent().getStringExtra("finishPath");
        // Default cover path. The upload thread keeps it when this file already exists; otherwise
        // it switches to a frame grabbed from the video.
        coverPath = AppConfig.workDir + "/" + "cover.jpeg";
        if (videoPath != null) {
            File myVideoFile = new File(videoPath);
            if (myVideoFile.exists()) {
                coverVideo.setVideoPath(videoPath);
                controlPlayback(1);
            }
        }
        updateShareButtons();
        MediaUtils.fetchUserConfig(1);
        loadRenderedVideo();
        if (AppPreferences.getInstance().isGuideShare()) {
            MediaUtils.logEvent(null, false, "", "guideShow_ShareVideo");
            guideShareView1.setVisibility(View.VISIBLE);
            guideShareView2.setVisibility(View.VISIBLE);
            AppPreferences.getInstance().setGuideShare(false);
        }
    }

    /**
     * Creates the loading dialog, whose cancel aborts the current request through
     * ApiClient.cancelRequest, and wires the touch handlers. The video loops by restarting on
     * completion. A touch on it toggles play and pause on release, and returning true consumes
     * every event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        HashMap<String, String> eventData1 = new HashMap<>();
        eventData1.put("id", app.config.AppConfig.templateId);
        // This event is logged before the source attribute can be added, and the lucky-branch
        // event is never given one.
        MediaUtils.logEvent(eventData1, true, app.config.AppConfig.templateId, "template_export_success_show");
        if (app.config.AppConfig.isFeelLucky) {
            MediaUtils.logEvent(eventData1, true, app.config.AppConfig.templateId, "FeelLucky_step8_endpage");
        } else {
            if (app.config.AppConfig.isFromDynamicLink) {
                eventData1.put("source", "DynamicLink");
            } else if (app.config.AppConfig.isFromTenjinLink) {
                eventData1.put("source", "tenjinDeeplink");
            }
            MediaUtils.logEvent(eventData1, true, app.config.AppConfig.templateId, "endpage_show");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        progressDialog = new LoadingDialog(this, getResources().getString(R.string.load_upload));
        progressDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                ApiClient.cancelRequest();
            }
        });
        coverVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                coverVideo.start();
            }
        });
        coverVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    controlPlayback(0);
                }
                return true;
            }
        });
        // A press scales the button to 0.8; release or cancel restores it over 100 ms. Only
        // ACTION_UP starts an upload, after pausing playback and checking the network.
        coverUpload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        coverUpload.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        coverUpload.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        coverUpload.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        controlPlayback(2);
                        if (!MediaUtils.isNetworkAvailable(CoverActivity.this)) {
                            sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.network_error));
                        } else {
                            // The dialog is shown before the background work starts. A type-0
                            // message or an upload callback dismisses it.
                            progressDialog.show();
                            HashMap<String, String> eventData2 = new HashMap<>();
                            eventData2.put("id", app.config.AppConfig.templateId);
                            MediaUtils.logEvent(eventData2, true, app.config.AppConfig.templateId, "post_btn_click");
                            ThreadUtils.runInBackground(() -> {
                                String title = AppConfig.templateName;
                                File myVideoFile = new File(videoPath);
                                if (myVideoFile.exists()) {
                                    File myCoverFile = new File(coverPath);
                                    // A frame is extracted only when the cover file is absent, so
                                    // an existing file at coverPath is uploaded as it is.
                                    if (!myCoverFile.exists()) {
                                        // Grab a frame of the video to use as the cover image
                                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                                        media.setDataSource(videoPath);
                                        Bitmap bitmap;
                                        // getFrameAtTime takes microseconds and templateCoverTime is in
                                        // milliseconds (as FFmpegUtils.createCover reads it); OPTION_NEXT_SYNC
                                        // picks the first sync frame at or after that time, else 2 s.
                                        if (AppConfig.templateCoverTime > 0) {
                                            // For example, a templateCoverTime of 1500 gives
                                            // 1,500,000 µs, while 0 or less uses the 2,000,000 µs
                                            // default below.
                                            bitmap = media.getFrameAtTime(AppConfig.templateCoverTime * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                                        } else {
                                            bitmap = media.getFrameAtTime(2000 * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                                        }
                                        try {
                                            media.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A null frame posts the render-failure message, which
                                        // also dismisses the dialog, and returns without
                                        // uploading.
                                        if (bitmap == null) {
                                            sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.render_rename_fail));
                                            return;
                                        }
                                        FileUtils2.saveBitmapToDir(bitmap, FileUtils2.getStoragePath(CoverActivity.this, 7), title + ".jpeg");
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        // The directory and the name are joined without a
                                        // separator, so this path matches the file saved above
                                        // only if getStoragePath with 7 returns a path ending in
                                        // one.
                                        coverPath = FileUtils2.getStoragePath(CoverActivity.this, 7) + title + ".jpeg";
                                    }
                                    // The fallback applies only to the upload title; the frame
                                    // file above was already named from templateName as it stood.
                                    if (title == null || title.isEmpty()) {
                                        title = "123";
                                    }
                                    uploadVideo(videoPath, coverPath, title);
                                } else {
                                    // A missing video file also ends in a type-0 render-failure
                                    // message, which closes the dialog.
                                    sendHandlerMessage(messageHandler, 0, getResources().getString(R.string.render_rename_fail));
                                }
                            });
                        }
                        break;
                }
                return true;
            }
        });
        // Same press animation as the upload button; release pauses playback and opens the
        // chooser.
        coverShareSystem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        coverShareSystem.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        coverShareSystem.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        coverShareSystem.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        controlPlayback(2);
                        shareToSystem();
                        break;
                }
                return true;
            }
        });
    }
}
