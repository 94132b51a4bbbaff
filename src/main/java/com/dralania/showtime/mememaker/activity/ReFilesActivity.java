/*
 * Lets the user pick a replacement image or video for one slot of a template, then rebuilds that
 * slot's clip and, when enough slots have sources, the whole merged video. The slot index and the
 * current video path come from the intent. The media grid is filled from the shared AppConfig
 * album maps on a background thread, and the spinner chooses the album. Import either sends a
 * video to CropActivity or renders other media into VC<slot>.mp4. The render and merge steps
 * report back through handler in the order 80, then 81 once per slot, then 82 and 83. They share
 * mergeIndex, mergeFilePath and the static AppConfig maps keyed by slot index, and the chain ends
 * by opening MergeActivity.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import app.adapter.MediaGridAdapter2;
import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;
import com.dralania.showtime.mememaker.utils.FFmpegUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Revision(R.layout.activity_refiles)
public class ReFilesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,MediaGridAdapter2.OnItemClickListener {
    @BindView(R.id.refiles_spinner)
    NiceSpinner refilesSpinner;
    @BindView(R.id.refiles_grid)
    RecyclerView refilesGrid;
    @BindView(R.id.refiles_import)
    TextView refilesImport;
    @BindView(R.id.refiles_back)
    ImageButton refilesBack;

    /**
     * Slot being replaced. It keys every AppConfig map entry this screen writes, and it defaults
     * to 0 when the intent has no refiles_num.
     */
    private int refilesIndex=0;
    private LoadingDialog loadingDialog;
    private MediaGridAdapter2 mediaAdapter;

    /**
     * Read through the application context while the activity is being constructed, so
     * MyApplication.applicationContext must already be set. The same string is the key of the
     * combined album in mediaByAlbum.
     */
    private String selectedFolder= MyApplication.applicationContext.getResources().getString(R.string.allStr);//初始选中-全部
    private List<String> folderNames=new ArrayList<>();//保存所有相册名称
    /**
     * Backing list handed to MediaGridAdapter2. It is cleared and refilled in place rather than
     * reassigned, and refreshData is called after each change.
     */
    private List<MediaBean> mediaList=new ArrayList<>();

    /**
     * Slot currently being processed in the merge chain. onCropDone resets it to 0, and each code
     * 81 message advances it by one.
     */
    private int mergeIndex=0;
    private String videoPath;
    /**
     * Path of merge.txt, set by createMergeFile. processNextVideo appends one concat line per
     * ready slot to it.
     */
    public String mergeFilePath="";
    /**
     * Static, so a selection outlives this instance. initContent resets it to empty, and an empty
     * value means nothing has been picked yet.
     */
    public static String selectedPath="";
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes folderNames, which must stay in the same order as the list given to
        // the spinner in initContent.
        selectedFolder=folderNames.get(position);
        List<MediaBean> imgList= AppConfig.mediaByAlbum.get(selectedFolder);
        mediaList.clear();
        if (imgList!=null){
            mediaList.addAll(imgList);
        }
        mediaAdapter.refreshData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    @Override
    public void onItemClick(MediaGridAdapter2.GridViewHolder holder, int position) {
        MediaBean mediaBean = mediaList.get(position);
        // Images are accepted at once. Other media must be strictly longer than the slot's
        // duration, so an equal length is rejected.
        if (mediaBean.getType()==MediaBean.imageType){
            selectedPath=mediaBean.getPath();
            holder.signLabel.setVisibility(View.VISIBLE);
            mediaAdapter.refreshData();
        }else {
            // Example: with a slot duration of 3000, a clip of 3500 is accepted, while a clip of
            // 3000 or 2500 gets the files_video_less toast.
            if (mediaBean.getDuration() > AppConfig.videoList.get(refilesIndex).getDuration()){
                selectedPath=mediaBean.getPath();
                holder.signLabel.setVisibility(View.VISIBLE);
                mediaAdapter.refreshData();
            }else {
                Message message=new Message();
                message.what=0;
                message.obj= getResources().getString(R.string.files_video_less);
                handler.sendMessage(message);
            }
        }

    }


    /**
     * Created with the no-argument constructor on the thread that builds the activity, so it
     * handles messages on the main thread. Background work posts here to show toasts, touch views
     * or move to the next step.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 0 carries a message string, which is shown as a short toast.
                case 0:
                    String text = (String) msg.obj;
                    Toast.makeText(ReFilesActivity.this, text, Toast.LENGTH_SHORT).show();
                    break;
                // Code 80 arrives once processSource has rendered the slot's clip, and obj is read
                // as that file's path.
                case 80:
                    String croped = (String) msg.obj;
                    onCropDone(croped);
                    break;
                // Code 81 marks one slot of the merge chain as done. Its work is moved back off
                // the main thread because processNextVideo writes files and may start rendering.
                case 81:
                    String pathSource = (String) msg.obj;
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            if (mergeIndex < AppConfig.videoList.size()) {
                                // A transition image is made only for slots listed in
                                // transitionBeans, from the clip just reported for that slot.
                                if (AppConfig.transitionBeans.containsKey(mergeIndex)) {
                                    FFmpegUtils.makeTransitionImage(pathSource, mergeIndex);
                                }
                            }
                            // Incrementing before the recursive call is what advances the chain.
                            // Once mergeIndex reaches videoList.size(), processNextVideo turns to
                            // concatenation.
                            mergeIndex++;
                            processNextVideo();
                        }
                    });
                    break;
                // Code 82 carries the concatenated temp file and leads to the optional audio step.
                case 82:
                    String tempPath = (String) msg.obj;
                    startMerge(tempPath);
                    break;
                // Code 83 ends the chain. obj is the finished video path, passed to MergeActivity
                // as mergePath, and this screen closes first.
                case 83:
                    String path = (String) msg.obj;
                    loadingDialog.dismiss();
                    finish();
                    Intent intent = new Intent(activityInstance,MergeActivity.class);
                    intent.putExtra("mergePath",path);
                    intent.putExtra("isReport",false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * When audio tracks exist, FFmpegUtils.addAudio reports 83 itself. Otherwise 83 is posted at
     * once with the unchanged temp path, so both routes end in the same handler case.
     */
    private void startMerge(String tempPath) {
        if (AppConfig.audioList.size() > 0) {
            FFmpegUtils.addAudio(tempPath,handler,83);
        } else {
            Message message=new Message();
            message.what=83;
            message.obj=tempPath;
            handler.sendMessage(message);
        }
    }

    /**
     * Records the rendered clip for this slot in both sourceBeansAlt and sourcePathMap, then
     * decides whether a full re-merge can run.
     */
    private void onCropDone(String croped) {
        AppConfig.sourceBeansAlt.put(refilesIndex,new SourceBean(croped,0));
        AppConfig.sourcePathMap.put(refilesIndex,croped);
        // srcNum counts the slots whose sourceId is 0. Example: sourceIds 0, 1, 0 give srcNum 2,
        // so the merge runs only when sourceBeans holds at least two entries.
        int srcNum = 0;
        for (int i = 0; i < AppConfig.videoList.size(); i++) {
            if (AppConfig.videoList.get(i).getSourceId()==0){
                srcNum++;
            }
        }
        if ((AppConfig.sourceBeans.size()) >= srcNum) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    LogUtils.logDebug(className, "run: 进行合成 ");
                    // createMergeFile has to run before processNextVideo, which appends to
                    // mergeFilePath and needs that path set and the old list removed.
                    createMergeFile();
                    mergeIndex = 0;
                    processNextVideo();
                }
            });
        } else {

            // Without enough sources, the merge is skipped and MergeActivity is reopened on the
            // video path this screen was started with.
            loadingDialog.dismiss();
            finish();
            Intent intent = new Intent(ReFilesActivity.this, MergeActivity.class);
            intent.putExtra("mergePath", videoPath);
            intent.putExtra("isReport", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ReFilesActivity.this.startActivity(intent);
        }
    }

    /**
     * Deleting any earlier merge.txt and creating an empty one gives each merge run a fresh concat
     * list. A failure is only printed, and processNextVideo recreates the file if it is missing
     * when it appends.
     */
    private void createMergeFile() {
        String directory = AppConfig.workDir + "/";
        mergeFilePath = directory + "merge.txt";
        try {
            File file = new File(mergeFilePath);
            if (file.exists()) {
                FileUtils2.deleteRecursively(file);
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Only sourceBeans is cleared here. sourcePathMap and sourceBeansAlt for the slot are left
     * untouched.
     */
    private void finishWithCleanup(boolean needCleanup) {
        if (needCleanup){
            AppConfig.sourceBeans.remove(refilesIndex);
        }
        finish();
    }

    /**
     * Runs on a background thread for picks that are not videos. The output name VC<slot>.mp4 is
     * the same one processNextVideo later lists instead of V<slot>.mp4 when it exists.
     */
    private void processSource(SourceBean source) {
        AppConfig.sourceBeans.put(refilesIndex,source);
        String mergeFileNa =AppConfig.workDir + "/merge.txt";
        String croBasePath = AppConfig.workDir + "/VC" + refilesIndex + ".mp4";
        long duration = AppConfig.videoList.get(refilesIndex).getDuration();
        // The operable path is derived from the content URI and initial path only when the bean
        // has none, and the next line reads it back from the bean.
        if (source.getOperablePath()==null){
            MediaUtils.setOperablePath(source.getFileUri(),source.getInitialPath(),this,refilesIndex);
        }
        String sourcePath = source.getOperablePath();

        // The slot's duration and the merge list path are passed along, and completion comes back
        // as message 80.
        FFmpegUtils.createSingleVideo(activityInstance, sourcePath, croBasePath,duration, refilesIndex, mergeFileNa,handler,80);


    }

    /**
     * Consumes every touch by returning true, so the import view reacts only through this method.
     * It shrinks to 80% on press and returns to full size on release or cancel, and only ACTION_UP
     * starts an import.
     */
    private boolean onImportTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                refilesImport.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                refilesImport.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                refilesImport.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                // selectedPath stays empty until onItemClick accepts a grid item.
                if (selectedPath.isEmpty()) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = getResources().getString(R.string.refiles_not_data);
                    handler.sendMessage(message);
                } else {
                    // The existence check turns a missing file into the load_crop_fail toast
                    // instead of a failed render.
                    if (new File(selectedPath).exists()) {
                        HashMap<String, String> stringStringHashMap = new HashMap<>();
                        stringStringHashMap.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(stringStringHashMap, true, AppConfig.templateId, "material_select_secondCut_show");
                        // selectedPath always comes from a grid item, and its bean is looked up
                        // here by path in mediaByPath.
                        MediaBean mediaBean = AppConfig.mediaByPath.get(selectedPath);
                        SourceBean sourceBean = new SourceBean(
                                mediaBean.getPath(),
                                null,
                                mediaBean.getContentUri(),
                                mediaBean.getType());

                        // Videos first go through CropActivity with request code 1. Other media is
                        // rendered here behind the loading dialog.
                        if (mediaBean.getType()==MediaBean.videoType){
                            // The source is stored before cropping. When request 1 returns,
                            // onActivityResult removes it again along with the slot's other
                            // entries.
                            AppConfig.sourceBeans.put(refilesIndex,sourceBean);
                            Intent intent = new Intent(ReFilesActivity.this, CropActivity.class);
                            intent.putExtra("cropNum", refilesIndex);
                            intent.putExtra("isOpera", 2);
                            intent.putExtra("videoPath", videoPath);
                            startActivityForResult(intent, 1);
                        }else {
                            loadingDialog.show();
                            ThreadUtils.runInBackground(()->processSource(sourceBean));
                        }
                    } else {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = getResources().getString(R.string.load_crop_fail);
                        handler.sendMessage(message);
                    }

                }

                break;
        }
        return true;
    }

    /**
     * One step of a sequential chain over all slots. Each step either appends an already rendered
     * clip to merge.txt or renders the slot, and either way a code 81 message triggers the next
     * step.
     */
    private void processNextVideo() {
        if (mergeIndex < AppConfig.videoList.size()) {
            int index = mergeIndex;
            String filename = AppConfig.workDir + "/V" + index + ".mp4";
            long duration = AppConfig.videoList.get(index).getDuration();
            // A slot counts as ready when it has a sourcePathMap entry and its V<index>.mp4
            // exists; VC<index>.mp4 is listed instead when that file is present.
            if (AppConfig.sourcePathMap.containsKey(index) && new File(filename).exists()) {
                // Each line has the form file '<path>' and ends in CRLF.
                String videoDescription = "file '" + filename + "'" + "\r\n";
                String path = AppConfig.workDir + "/VC" + index + ".mp4";
                if (new File(path).exists()){
                    videoDescription = "file '" + path + "'" + "\r\n";
                }
                try {
                    File file = new File(mergeFilePath);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // Seeking to the current length appends without touching earlier lines, and
                    // rwd mode writes the content through to storage on each write. A write error
                    // is only logged, and the chain still continues.
                    RandomAccessFile raf = new RandomAccessFile(file, "rwd");
                    raf.seek(file.length());
                    raf.write(videoDescription.getBytes());
                    raf.close();
                } catch (Exception e) {
                    LogUtils.logError(className, "Error on write File:" + e);
                }

                // message.obj is the same path that was written to the list, and code 81 uses it
                // for any transition image.
                Message message = new Message();
                message.what = 81;
                if (new File(path).exists()) {
                    message.obj = path;
                } else {
                    message.obj = filename;
                }
                handler.sendMessage(message);
            } else {
                String pathSource;
                // For a sourceId 0 slot, an existing cropped alternate is preferred over the
                // original source. Other slots render from their sourcePathMap entry.
                if (AppConfig.videoList.get(index).getSourceId() == 0) {
                    // The cropped alternate is used only when its file exists on disk.
                    if (AppConfig.sourceBeansAlt.containsKey(index) && new File(AppConfig.sourceBeansAlt.get(index).getCropCropPath()).exists()) {
                        pathSource = AppConfig.sourceBeansAlt.get(index).getCropCropPath();
                    } else {
                        // The slot must have a sourceBeans entry here, and its operable path is
                        // filled in on first use.
                        SourceBean sourceBean = AppConfig.sourceBeans.get(index);
                        if (sourceBean.getOperablePath()==null){
                            MediaUtils.setOperablePath(sourceBean.getFileUri(),sourceBean.getInitialPath(),this,index);
                        }
                        pathSource =sourceBean.getOperablePath();
                    }
                } else {
                    pathSource = AppConfig.sourcePathMap.get(index);
                }
                // Rendering writes V<index>.mp4, with mergeFilePath also passed along, and reports
                // 81 to move the chain to the next slot.
                ThreadUtils.runTask(new Runnable() {
                    @Override
                    public void run() {
                        FFmpegUtils.createSingleVideo(activityInstance, pathSource,filename,  duration,index,mergeFilePath,handler,81);
                    }
                });
            }


        } else {
            // Concatenation runs only once sourcePathMap covers every slot. Otherwise no message is
            // posted and the chain stops here.
            if (AppConfig.sourcePathMap.size() >= AppConfig.videoList.size()) {
                FFmpegUtils.concatVideos(FileUtils2.getStoragePath(this, 6)+"temp.mp4",mergeFilePath,handler,82);
            }
        }
    }

    /**
     * Adds a captured photo to the combined album and to the album named after the file's parent
     * folder, both at the front, and indexes it by path. Example: /x/DCIM/Camera/a.jpg goes under
     * Camera. The path needs at least one slash so that the second-to-last segment exists.
     */
    private void addMedia( MediaBean mediaBean,String path) {
        String[] split = path.split("/");
        String key = split[split.length - 2];
        ArrayList<MediaBean> mediaList = AppConfig.mediaByAlbum.get(getResources().getString(R.string.allStr));
        if (mediaList == null) {
            mediaList = new ArrayList<>();
        }
        mediaList.add(0, mediaBean);
        AppConfig.mediaByAlbum.put(getResources().getString(R.string.allStr), mediaList);
        // An existing album gets the bean put at the front, while a new album starts with it as
        // its only entry.
        if (AppConfig.mediaByAlbum.containsKey(key)) {
            ArrayList<MediaBean> list = AppConfig.mediaByAlbum.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(0, mediaBean);
            AppConfig.mediaByAlbum.put(key, list);
        } else {
            ArrayList<MediaBean> list2 = new ArrayList<>();
            list2.add(mediaBean);
            AppConfig.mediaByAlbum.put(key, list2);
        }
        AppConfig.mediaByPath.put(path, mediaBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the CropActivity launch from onImportTouch. The slot's entries in all three
        // maps are dropped whatever the resultCode is.
        if (requestCode == 1) {
            //删除不需要的数据
            AppConfig.sourcePathMap.remove(refilesIndex);
            AppConfig.sourceBeansAlt.remove(refilesIndex);
            AppConfig.sourceBeans.remove(refilesIndex);
        }

    }
    @OnClick({R.id.refiles_back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refiles_back:
                // Leaving by the back button discards the slot's sourceBeans entry.
                finishWithCleanup(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        FFmpegUtils.cancelTask();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key event, including repeats, discards the slot's sourceBeans entry and
        // finishes, and the event still goes on to the default handling.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            finishWithCleanup(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        LogUtils.logDebug(className, "initDate: 这是第" + refilesIndex + "个视频");
        // selectedPath is static and could still hold a pick from an earlier instance, so it is
        // cleared here.
        selectedPath="";

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                folderNames.clear();
                // The media library is loaded only when the shared album map is empty, so later
                // visits reuse what is already there.
                if (AppConfig.mediaByAlbum.size()<=0){
                    MediaUtils.loadMediaLibrary(MyApplication.applicationContext, AppConfig.mediaByAlbum);
                }
                // Captured photos not yet in mediaByPath are added to the albums, and the map is
                // cleared afterwards so each one is added only once.
                if (AppConfig.capturedPhotos.size()>0){
                    for (Integer integer : AppConfig.capturedPhotos.keySet()) {
                        String path = AppConfig.capturedPhotos.get(integer);
                        if (path!=null){
                            if (!AppConfig.mediaByPath.containsKey(path)){
                                String[] aimString = path.split("/");
                                String name = aimString[aimString.length - 1];
                                MediaBean mediaBean = new MediaBean(name,
                                        path,
                                        Uri.fromFile(new File(path)),
                                        1L,
                                        MediaBean.imageType);
                                addMedia(mediaBean,path);
                            }
                        }
                    }
                    AppConfig.capturedPhotos.clear();
                }
                // The combined album is always first, so spinner position 0 is the album that
                // selectedFolder starts on.
                folderNames.add(getResources().getString(R.string.allStr));
                Set<Map.Entry<String, ArrayList<MediaBean>>> entries = AppConfig.mediaByAlbum.entrySet();
                for (Map.Entry<String, ArrayList<MediaBean>> entry : entries) {
                    if (!entry.getKey().equals(getResources().getString(R.string.allStr)))
                        folderNames.add(entry.getKey());
                }
                // The spinner and grid are set up on the UI thread from folderNames and
                // mediaByAlbum, which were filled above on the background thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediaList.clear();
                        refilesSpinner.attachDataSource(folderNames);
                        refilesSpinner.setTextColor(getResources().getColor(R.color.white));
                        List<MediaBean> imgList= AppConfig.mediaByAlbum.get(selectedFolder);
                        if (imgList!=null){
                            mediaList.addAll(imgList);
                        }
                        if (mediaList!=null){
                            // Three columns after taking 48 px off the display width: a 1080 px
                            // wide display gives (1080 - 48) / 3 = 344 px per cell.
                            int width=(getWindowManager().getDefaultDisplay().getWidth()-48)/3;
                            mediaAdapter=new MediaGridAdapter2(ReFilesActivity.this,mediaList,width);
                            mediaAdapter.setOnItemClickListener(ReFilesActivity.this);
                            refilesGrid.setItemAnimator(null);
                            refilesGrid.setLayoutManager(new GridLayoutManager(activityInstance,3));
                            refilesGrid.addItemDecoration(new GridSpacingDecoration(3,12,true));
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
        StatusBarUtils.setLightStatusBar(ReFilesActivity.this, false);

        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("id", AppConfig.templateId);
        MediaUtils.logEvent(stringStringHashMap, true, AppConfig.templateId, "material_select_replace_show");


        refilesIndex = getIntent().getIntExtra("refiles_num", 0);
        videoPath = getIntent().getStringExtra("videoPath");
        loadingDialog = new LoadingDialog(this, R.style.CustomDialog, getResources().getString(R.string.load_text));
        // Cancelling the dialog drops this slot's sourcePathMap and sourceBeansAlt entries and
        // stops FFmpeg, but sourceBeans keeps its entry.
        loadingDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                AppConfig.sourcePathMap.remove(refilesIndex);
                AppConfig.sourceBeansAlt.remove(refilesIndex);
                FFmpegUtils.cancelTask();
                loadingDialog.dismiss();
            }
        });
        refilesSpinner.setOnItemSelectedListener(this);
        refilesImport.setOnTouchListener((view, motionEvent) -> {
            return onImportTouch(view, motionEvent);
        });
    }


}
