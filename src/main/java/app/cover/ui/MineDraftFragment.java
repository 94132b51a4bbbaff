/*
 * Lists saved drafts in a two-column grid and reopens one for editing. Each resume rescans the
 * draft storage folder into mediaList, which the adapter shares. A click stores the folder in
 * AppConfig.workDir and starts openDraft, which on a background thread restores source paths from
 * data.txt into AppConfig maps, reads the template fields and applies the template config. If the
 * template folder is missing, it is fetched and downloaded, and handler messages 19 and 48 lead
 * back to the same config step. The ready flag blocks a second open until it is set back to true,
 * and the editor screen chosen depends on what applyConfig returns.
 */
package app.cover.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DraftsAdapter;
import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.google.gson.Gson;

import com.daasuu.epf.bean.EffectBean;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.MergeActivity;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.bean.TemplateParam;
import com.dralania.showtime.mememaker.lottie.LMergeActivity;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.WrapContentLinearLayoutManager;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's listener so that item and delete clicks come back to this fragment.
 */
public class MineDraftFragment extends Fragment implements DraftsAdapter.OnDraftClickListener {

    private LayoutInflater inflater;
    private Context context;

    private RelativeLayout draftView;
    private RecyclerView draftsGrid;
    private LinearLayout emptyView;
    private LoadingDialog loadingDialog;

    private DraftsAdapter draftAdapter;

    /**
     * Pixel width handed to the adapter for each grid cell, computed once in onCreateView.
     */
    private int itemWidth;

    /**
     * Path of tempA.mp4 in the opened draft, set on the background thread and passed to
     * MergeActivity, possibly later from the handler after a template download.
     */
    private String mergePath;
    String tag = "MineDraftFragment";
    /**
     * Backing list shared with draftAdapter; loadDrafts clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private ArrayList<MediaBean> mediaList = new ArrayList<>();
    /**
     * Texts read from the draft's setText entry by restoreDraft and applied by applyConfig to the
     * filter fonts by position.
     */
    private List<String> textList = new ArrayList<>();

    /**
     * False while a draft is being opened; openDraft ignores clicks until finishLoading or the
     * template-download branch sets it back to true.
     */
    private boolean ready = true;

    @Override
    public void onItemClick(DraftsAdapter.DraftViewHolder holder, int position) {

        // workDir is set before opening because loadAiPaths later reads assets.json from it.
        AppConfig.workDir = mediaList.get(position).getFilesPath();

        // The trailing slash is needed because restoreDraft and openDraft append file names such
        // as data.txt directly to this path.
        this.openDraft(AppConfig.workDir + "/");
    }

    private void removeDraft(int index) {
        // The bean is fetched first and then removed by identity, and its folder is deleted from
        // disk, so the list entry and its files go together.
        MediaBean mediaBean = mediaList.get(index);
        mediaList.remove(mediaBean);
        File file = new File(mediaBean.getFilesPath());
        FileUtils2.deleteRecursively(file);
        draftAdapter.notifyDataSetChanged();

        // Removal can only show the empty view; it is hidden again only when refreshList finds
        // drafts.
        if (mediaList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDeleteClick(DraftsAdapter.DraftViewHolder holder, final int index) {
        // Deletion runs only from onCancel; onOk just closes the dialog, and onClose does nothing.
        CommonDialogs.showDeleteConfirm(MineDraftFragment.this.context, new MessageDialog.ButtonListener() {
            @Override
            public void onCancel(MessageDialog messageDialog) {
                // showDeleteConfirm puts "Delete" on the cancel side.
                removeDraft(index);
                messageDialog.dismiss();
            }

            @Override
            public void onOk(MessageDialog messageDialog) {
                messageDialog.dismiss();

            }

            @Override
            public void onClose(MessageDialog messageDialog) {

            }
        });


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_mine_draft, container, false);

        // Example: a display 1080 pixels wide gives (1080 - 96) / 2 = 492 pixels per cell.
        // getActivity() is used without a null check, so the fragment must be attached here.
        this.itemWidth = (this.getActivity().getWindowManager().getDefaultDisplay().getWidth() - 96) / 2;
        draftView = layout.findViewById(R.id.mine_draft_view);
        draftsGrid = layout.findViewById(R.id.mine_drafts_grid);
        emptyView = layout.findViewById(R.id.frag_draft_not);
        // prepare adapter
        draftAdapter = new DraftsAdapter(this.context, mediaList, itemWidth);
        draftAdapter.setListener(this);
        // Two spans in a vertical grid, matching the two columns assumed by itemWidth and by the
        // spacing decoration.
        draftsGrid.setLayoutManager(new WrapContentLinearLayoutManager(this.context, 2, GridLayoutManager.VERTICAL, false));

        draftsGrid.addItemDecoration(new GridSpacingDecoration(2, 24, true));
        draftsGrid.setAdapter(draftAdapter);

        draftsGrid.setItemAnimator(null);
        loadingDialog = new LoadingDialog(this.context, R.style.CustomDialog, getResources().getString(R.string.load_text));
        // Not cancelable, so the user cannot dismiss it while a draft loads; it closes through
        // finishLoading or the offline branch of openDraft.
        loadingDialog.setCancelable(false);

        draftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the background clears the adapter's selection, but only when there are
                // drafts.
                if (draftAdapter != null && mediaList.size() > 0) {
                    draftAdapter.clearSelection();
                }
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drafts are rescanned on every resume, so changes made on disk since the last visit show
        // up here.
        this.refreshList();
    }

    //读取整个草稿列表
    private void loadDrafts() {

        // The list is cleared before the folder check, so a missing folder leaves it empty.
        mediaList.clear();
        String tempPath = FileUtils2.getStoragePath(context, 8);
        File file = new File(tempPath);

        // 判断文件夹是否存在
        if (file.exists()) {

            File[] files = file.listFiles();

            if (files != null) {

                // Folders are visited from the end of the listFiles array, but the final order
                // comes from the sort below.
                for (int i = files.length - 1; i >= 0; i--) {

                    File get_file = files[i];
                    if (!get_file.exists()) continue;
                    if (!get_file.isDirectory()) continue;

                    String filesPath = get_file.getAbsolutePath();

                    // A folder holding tempA.mp4 is listed as a video draft with that file as its
                    // preview, and no other file is checked for it.
                    String mp_prev_token = filesPath + "/tempA.mp4";

                    File prev_file = new File(mp_prev_token);
                    if (prev_file.exists()) {

                        String templateName = readTemplateName(filesPath);
                        MediaBean mediaBean = new MediaBean(0, templateName, mp_prev_token, Uri.fromFile(prev_file), 1, prev_file.lastModified(), MediaBean.videoType);
                        mediaBean.setFilesPath(filesPath);
                        mediaList.add(mediaBean);
                        continue;
                    }

                    String mp_settings_token = filesPath + "/settings.json";
                    String mp_assets_token = filesPath + "/assets.json";

                    File settings_file = new File(mp_settings_token);
                    File assets_file = new File(mp_assets_token);
                    // Without tempA.mp4, both settings.json and assets.json must exist, or the
                    // folder is skipped.
                    if (!(settings_file.exists() && assets_file.exists())) continue;

                    try {
                        String dirName = ""; //匹配可替换的媒体文件

                        String fun = "assets.json";
                        String redTxt = FileUtils2.readTextFile(filesPath, fun);

                        JSONObject jsonData = new JSONObject(redTxt);
                        JSONArray jsonArray = jsonData.getJSONArray("assets");

                        for (int k = 0; k < jsonArray.length(); k++) {

                            JSONObject jsonItem = jsonArray.getJSONObject(k);
                            // String.valueOf turns both a number 1 and a boolean true into text,
                            // so either form counts as replaceable.
                            String replaceable = String.valueOf(jsonItem.get("replaceable"));

                            boolean replaceBol = replaceable.equals("1") || replaceable.equals("true");
                            if (!replaceBol) continue;

                            // The p value of the first replaceable asset names the media file used
                            // as the preview.
                            dirName = jsonItem.getString("p");
                            break;
                        }

                        String mediaFile = filesPath + "/" + dirName;

                        File file1 = new File(mediaFile);
                        // A folder whose media file is missing is left out of the list.
                        if (file1.exists()) {

                            String templateName = readTemplateName(filesPath);
                            MediaBean mediaBean = new MediaBean(1, templateName, mediaFile, Uri.fromFile(new File(mediaFile)), file1.lastModified(), 1);
                            mediaBean.setFilesPath(filesPath);
                            mediaList.add(mediaBean);
                        }

                    } catch (JSONException e) {
                        // A malformed assets.json skips only this folder, and the scan goes on.
                        e.printStackTrace();
                    }
                }
                // 排序媒体
                if (mediaList.size() <= 0) return;

                // Sorted by getDuration from largest to smallest; for example, values 300 and 500
                // put the 500 entry first.
                Collections.sort(mediaList, new Comparator<MediaBean>() {
                    @Override
                    public int compare(MediaBean o1, MediaBean o2) {
                        return Long.compare(o2.getDuration(), o1.getDuration());
                    }
                });
            }
        }
    }

    private String readTemplateName(String filesPath) {

        // Returns the empty string when data.txt has no templateName or is not valid JSON.
        String templateName = "";
        String op = "data.txt";

        String redTxt = FileUtils2.readTextFile(filesPath, op);
        try {
            JSONObject jsonData = new JSONObject(redTxt);
            templateName = jsonData.getString("templateName");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return templateName;
    }

    private void refreshList() {

        this.loadDrafts();
        // The adapter is only notified when drafts exist; an empty result just shows the empty
        // view.
        if (mediaList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            if (draftAdapter != null) {
                draftAdapter.notifyDataSetChanged();
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills AppConfig.sourceBeans, sourceBeansAlt, sourcePathMap and transitionNames, and also
     * textList, from the draft's data.txt. It returns false when data.txt is missing, the JSON is
     * malformed or a referenced file is not found. Paths saved under /drafts/temp/ are rewritten
     * to /drafts/save/ before the existence check; for example, .../drafts/temp/a.jpg becomes
     * .../drafts/save/a.jpg. Entries put before a failure stay in the maps.
     */
    private boolean restoreDraft(String sourcePath) {

        String cfgJsonData;

        // sourcePath must end with a slash, since the file name is appended without a separator.
        String tempPath = sourcePath + "data.txt";
        File file = new File(tempPath);

        if (file.exists()) {

            cfgJsonData = FileUtils2.readTextFile(sourcePath, "data.txt");

            JSONObject jsonData;
            try {
                jsonData = new JSONObject(cfgJsonData);

                if (jsonData.has("draftVersion")) {

                    int mode = jsonData.getInt("draftVersion");
                    // Only draftVersion 1 is handled; any other version skips selectPath and
                    // cropPath and goes on to the optional sections below.
                    if (mode == 1) {

                        // 读取媒体文件
                        String selectPath = jsonData.getString("selectPath");
                        // selectPath is itself a JSON string whose keys are integer slots and
                        // whose values are serialized SourceBeans.
                        JSONObject jsonObject = new JSONObject(selectPath);

                        Iterator<String> it = jsonObject.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            String json = jsonObject.getString(key);
                            SourceBean sourceBean = new Gson().fromJson(json, SourceBean.class);

                            // The initial and operable paths are moved from /drafts/temp/ to
                            // /drafts/save/; a gallery photo keeps its own path.
                            String initialPath = sourceBean.getInitialPath().replace("/drafts/temp/", "/drafts/save/");
                            sourceBean.setInitialPath(initialPath);
                            if (!(new File(initialPath).exists())) {
                                LogUtils.logDebug(tag, "run: 失败 2 ");
                                return false;
                            }

                            String operablePath = sourceBean.getOperablePath();
                            if (operablePath != null) {
                                if (operablePath.contains("/drafts/temp/")) {
                                    operablePath = operablePath.replace("/drafts/temp/", "/drafts/save/");
                                }
                                sourceBean.setOperablePath(operablePath);
                            }

                            AppConfig.sourceBeans.put(Integer.parseInt(key), sourceBean);
                        }

                        // cropPath must be present in version 1 data; getString throws, and the
                        // draft is reported as failed, if it is missing.
                        String cropPath = jsonData.getString("cropPath");

                        JSONObject jsonObject_crop = new JSONObject(cropPath);
                        Iterator<String> it2 = jsonObject_crop.keys();

                        while (it2.hasNext()) {

                            String key = it2.next();
                            String json = jsonObject_crop.getString(key);
                            SourceBean cropBean = new Gson().fromJson(json, SourceBean.class);

                            // Each of the four crop paths is rewritten only when set, and unlike
                            // selectPath, none of them is checked for existence.
                            if (cropBean.getCropCropPath() != null) {
                                cropBean.setCropCropPath(cropBean.getCropCropPath().replace("/drafts/temp/", "/drafts/save/"));
                            }

                            if (cropBean.getCropInitPath() != null) {
                                cropBean.setCropInitPath(cropBean.getCropInitPath().replace("/drafts/temp/", "/drafts/save/"));
                            }

                            if (cropBean.getBaiduInitPath() != null) {
                                cropBean.setBaiduInitPath(cropBean.getBaiduInitPath().replace("/drafts/temp/", "/drafts/save/"));
                            }

                            if (cropBean.getTempUsePath() != null) {
                                cropBean.setTempUsePath(cropBean.getTempUsePath().replace("/drafts/temp/", "/drafts/save/"));
                            }

                            AppConfig.sourceBeansAlt.put(Integer.parseInt(key), cropBean);
                        }
                    }


                } else { // 之前版本
                    // Drafts without draftVersion store a plain file path per slot instead of a
                    // serialized bean.
                    String selectPath = jsonData.getString("selectPath");
                    JSONObject jsonObject = new JSONObject(selectPath);

                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {

                        String key = it.next();
                        String json = jsonObject.getString(key);


                        if (json.contains("/drafts/temp/")) {
                            json = json.replace("/drafts/temp/", "/drafts/save/");
                        }

                        if (!(new File(json).exists())) {
                            LogUtils.logDebug(tag, "run: 失败 2 ");
                            return false;
                        }

                        // 区分图片和视频
                        if (json.contains(".mp4")) {

                            AppConfig.sourceBeans.put(Integer.parseInt(key), new SourceBean(json, json, Uri.parse(""), 1));

                        } else {
                            AppConfig.sourceBeans.put(Integer.parseInt(key), new SourceBean(json, json, Uri.parse(""), 0));
                            AppConfig.sourceBeansAlt.put(Integer.parseInt(key), new SourceBean(json, 0));
                        }
                    }

                    String cropPath = jsonData.getString("cropPath");

                    JSONObject jsonObject_crop = new JSONObject(cropPath);
                    Iterator<String> it2 = jsonObject_crop.keys();

                    while (it2.hasNext()) {
                        String key = it2.next();
                        String json = jsonObject_crop.getString(key);
                        // Here every crop path is rewritten and must exist, unlike the version 1
                        // crop handling.
                        json = json.replace("/drafts/temp/", "/drafts/save/");

                        if (!(new File(json).exists())) {
                            LogUtils.logDebug(tag, "run: 失败 3 ");
                            return false;
                        }

                        if (json.contains(".mp4")) {

                            AppConfig.sourceBeansAlt.put(Integer.parseInt(key), new SourceBean(json, 1));

                        } else {
                            AppConfig.sourceBeansAlt.put(Integer.parseInt(key), new SourceBean(json, 0));
                        }
                    }
                }

                // allPath is optional and stored as given, with no path rewriting or existence
                // check.
                if (jsonData.has("allPath")) {

                    String allPath = jsonData.getString("allPath"); //所有的传入路径

                    JSONObject jsonObject_allPath = new JSONObject(allPath);
                    Iterator<String> it3 = jsonObject_allPath.keys();

                    while (it3.hasNext()) {
                        String key = it3.next();
                        String json = jsonObject_allPath.getString(key);
                        AppConfig.sourcePathMap.put(Integer.parseInt(key), json);
                    }
                }

                // Cleared even when setText is absent, so texts from a previously opened draft are
                // not reused.
                textList.clear();
                if (jsonData.has("setText")) {
                    String setText = jsonData.getString("setText");
                    textList.clear();
                    // An empty setText string leaves textList empty.
                    if (!setText.isEmpty()) {

                        JSONObject jsonObject_setText = new JSONObject(setText);
                        Iterator<String> it3 = jsonObject_setText.keys();
                        while (it3.hasNext()) {
                            String key = it3.next();
                            String json = jsonObject_setText.getString(key);
                            textList.add(json);
                        }
                    }
                }

                // Transition images are optional, but when present each one must exist after the
                // rewrite, or the draft fails.
                if (jsonData.has("transImg")) {

                    String transImg = jsonData.getString("transImg");

                    JSONObject jsonObject_transImg = new JSONObject(transImg);
                    Iterator<String> it2 = jsonObject_transImg.keys();

                    while (it2.hasNext()) {
                        String key = it2.next();
                        String json = jsonObject_transImg.getString(key);

                        json = json.replace("/drafts/temp/", "/drafts/save/");


                        if (!(new File(json).exists())) {
                            LogUtils.logDebug(tag, "run: 失败 transImg ");
                            return false;
                        }

                        AppConfig.transitionNames.put(Integer.parseInt(key), json);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.logDebug(tag, "run: 失败 5 ");
                return false;
            }
        } else {
            LogUtils.logDebug(tag, "run: 失败 6 ");
            return false;
        }
        return true;
    }

    /**
     * Reads config.v1.json from the template folder, retrying after 5 s and then after 2 s while
     * it reads as empty, so it can block its thread for about 7 s and is only called off the UI
     * thread. It returns what MediaUtils.parseConfigJson returns. For any value other than 1, the
     * saved texts are copied by index into the fonts of AppConfig.filterList; for example, three
     * texts and two filters set only the first two.
     */
    private int applyConfig(String configPath, List<String> textList) {
        // 应用配置
        String jsonStr = FileUtils2.readTextFile(configPath, "config.v1.json");

        if (jsonStr.equals("")) {

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            jsonStr = FileUtils2.readTextFile(configPath, "config.v1.json");
            if (jsonStr.equals("")) {

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                jsonStr = FileUtils2.readTextFile(configPath, "config.v1.json");
            }
        }

        int fromDraft = MediaUtils.parseConfigJson(jsonStr, true);

        if (fromDraft != 1) { // 不是lottie的草稿，需要恢复textList文字

            for (int i = 0; i < textList.size(); i++) {
                String s = textList.get(i);
                if (i < AppConfig.filterList.size()) {
                    EffectBean effectBean = AppConfig.filterList.get(i);
                    effectBean.getFont().setText(s);
                    // The same text is also set on any effectList entry that is the very same
                    // object as the filter.
                    for (EffectBean effectBean2 : AppConfig.effectList) {
                        if (effectBean == effectBean2) {
                            effectBean2.getFont().setText(s);
                        }
                    }
                }
            }
        }

        return fromDraft;
    }

    /**
     * Runs on the UI thread and always re-enables opening and closes the dialog. On failure,
     * errorType 0 reports a damaged draft and 1 a network error. Only success sets isFromDraft.
     */
    private void finishLoading(boolean needClear, final int errorType) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ready = true;
                loadingDialog.dismiss();
                if (needClear) {
                    if (errorType == 0) {
                        sendHandlerMessage(handler, 0,getResources().getString(R.string.draft_file_damage));
                    } else if (errorType == 1) {
                        sendHandlerMessage(handler, 0, getResources().getString(R.string.network_error));
                    }
                } else AppConfig.isFromDraft = true;
            }
        });
    }

    private void openDraft(String sourcePath) { // sourcePath 加了斜杠的路径

        // 异步操作
        if (!ready) return;
        // ready is cleared before the dialog shows, so a second tap while loading returns at once.
        ready = false;
        loadingDialog.show();

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Caches are cleared first, before restoreDraft fills AppConfig.
                MediaUtils.clearCaches();

                if (restoreDraft(sourcePath)) {

                    // mergePath points at the tempA.mp4 inside the draft folder.
                    mergePath = sourcePath + "tempA.mp4";

                    String cfgJsonData = FileUtils2.readTextFile(sourcePath, "data.txt");

                    try {
                        JSONObject jsonData = new JSONObject(cfgJsonData);
                        // template, templateId and templateName are required, and a missing one
                        // reports a damaged draft; templateCoverTime is optional and keeps its
                        // previous value when absent.
                        AppConfig.templateDir = jsonData.getString("template");
                        AppConfig.templateId = jsonData.getString("templateId");
                        AppConfig.templateName = jsonData.getString("templateName");
                        if(jsonData.has("templateCoverTime")){
                            AppConfig.templateCoverTime=jsonData.getLong("templateCoverTime");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.logDebug(tag, "run: 失败 1 ");
                        finishLoading(true, 0);
                        return;
                    }

                    File file = new File(AppConfig.templateDir);
                    // A template folder already on disk is applied right away; otherwise it has to
                    // be fetched first.
                    if (file.exists()) {

                        int fromDraft = applyConfig(AppConfig.templateDir, textList);
                        // finishLoading is called before the editor starts, so the dialog closes
                        // and isFromDraft is set.
                        finishLoading(false, 0);

                        // A return of 1 opens LMergeActivity after the AI asset paths are loaded;
                        // any other value opens MergeActivity with mergePath.
                        if (fromDraft != 1) {
                            Intent intent = new Intent(context, MergeActivity.class);
                            intent.putExtra("mergePath", mergePath);
                            startActivity(intent);

                        } else {
                            loadAiPaths();
                            Intent intent = new Intent(context, LMergeActivity.class);
                            startActivity(intent);
                        }

                    } else { // 需要下载模板

                        // ready is reset before the download, so another draft can be tapped while
                        // it runs; the dialog stays up until a handler result or a finishLoading
                        // call.
                        ready = true;
                        if (MediaUtils.isNetworkAvailable(context)) { //网络可用

                            ApiClient.getTemplate(String.valueOf(AppConfig.templateId), new ApiClient.ResultCallback() {
                                @Override
                                public void onSuccess(String jsonData) {
                                    TemplateParam templateParam = new Gson().fromJson(jsonData, TemplateParam.class);
                                    // If the code is non-zero or there is no data, loading ends
                                    // with a network error.
                                    if (templateParam.getCode() == 0) {
                                        TemplateBean templateBean = templateParam.getData();

                                        if (templateBean != null) {
                                            // The download name is derived from the template's id
                                            // and shortCode through MediaUtils.xorEncode.
                                            String templateName = MediaUtils.xorEncode(templateBean.getId(), templateBean.getShortCode());
                                            String epUrl = templateBean.getEpUrl();

                                            if (epUrl != null) {
                                                // This fragment's handler is passed in; its cases 19
                                                // and 48 continue the load.
                                                MediaUtils.downloadTemplate(getContext(), epUrl, templateName, handler, true, null);
                                            } else {
                                                finishLoading(true, 1);
                                            }
                                        } else {
                                            finishLoading(true, 1);
                                        }
                                    } else {
                                        finishLoading(true, 1);
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    finishLoading(true, 1);
                                }

                                @Override
                                public void onSpecialCode(String jsonData) {
                                    finishLoading(true, 1);
                                }
                            });
                        } else {
                            // Offline, only the dialog is closed and a toast sent; the restored
                            // AppConfig state remains, and isFromDraft is not set.
                            ThreadUtils.runOnUiThread(() -> loadingDialog.dismiss());
                            // Called from the background thread; the handler shows the toast on
                            // its own looper.
                            sendHandlerMessage(handler, 0, getResources().getString(R.string.network_error));
                        }
                    }
                } else {
                    LogUtils.logDebug(tag, "run: 失败 0 ");
                    // restoreDraft failed, so a damaged-draft message is shown.
                    finishLoading(true, 0);
                }
            }
        });
    }

    /**
     * Created with the fragment, so it runs on the looper of the thread that constructs the
     * fragment. what 0 shows msg.obj as a toast, and what 1 shows a fixed network-error toast.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    if (MineDraftFragment.this.getActivity() != null) {
                        // A toast is shown only while the fragment is attached, since the message
                        // may arrive after it is gone.
                        Toast.makeText(MineDraftFragment.this.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 1: {
                if (MineDraftFragment.this.getActivity() != null) {
                    Toast.makeText(MineDraftFragment.this.context, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
            break;

                case 19: // 下载模板结果

                    Bundle bundle = msg.getData();
                    String path = bundle.getString("path");
                    // The isVideo flag is passed on as needUnzip.
                    boolean needUnzip = bundle.getBoolean("isVideo");
                    MediaUtils.onDownloadSuccess(path, handler, needUnzip, null);

                    break;
                case 48: {
                    // arg1 1: the template's download or unpacking failed.
                    if (msg.arg1 != 0) {
                        finishLoading(true, 1);
                        break;
                    }

                    // The config is applied off the handler's thread because applyConfig can sleep
                    // for several seconds.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Same steps as the direct branch of openDraft, using the templateDir
                            // read from the draft.
                            int fromDraft = applyConfig(AppConfig.templateDir, textList);
                            finishLoading(false, 0);

                            if (fromDraft != 1) {
                                Intent intent = new Intent(context, MergeActivity.class);
                                intent.putExtra("mergePath", mergePath);
                                startActivity(intent);

                            } else {
                                loadAiPaths();
                                Intent intent = new Intent(context, LMergeActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;
            }
            return false;
        }
    });

    /**
     * Reads the non-replaceable assets of the current draft. aitype "12" sets faceMergeTemplate and
     * "13" sets faceMergeTarget, each the asset's file in the draft folder.
     */
    private void loadAiPaths() {

        try {
            String fun = "assets.json";
            String redTxt = FileUtils2.readTextFile(AppConfig.workDir, fun);

            JSONObject jsonData = new JSONObject(redTxt);
            JSONArray jsonArray = jsonData.getJSONArray("assets");

            for (int k = 0; k < jsonArray.length(); k++) {

                JSONObject jsonItem = jsonArray.getJSONObject(k);
                Object object = jsonItem.get("replaceable");
                String replaceable = String.valueOf(object);

                boolean replaceBol = replaceable.equals("1") || replaceable.equals("true");
                // Replaceable assets are skipped, the opposite of the test in loadDrafts; entries
                // without aitype are ignored too.
                if (replaceBol) continue;

                boolean xslt = jsonItem.has("aitype");
                if (!xslt) continue;

                String text = jsonItem.getString("aitype");

                if (text.equals("12")) {

                    // If several assets share an aitype, the last one in the array wins.
                    AppConfig.faceMergeTemplate = AppConfig.workDir + "/" + jsonItem.getString("p");

                } else if (text.equals("13")) {

                    AppConfig.faceMergeTarget = AppConfig.workDir + "/" + jsonItem.getString("p");
                }
            }

        } catch (JSONException e) {
            // A parse failure closes loading the same way success does, leaving the face-merge
            // paths unchanged.
            finishLoading(false, 0);
            e.printStackTrace();
        }

    }

    /**
     * Builds a message whose obj is the text; with what 0, the handler shows it as a toast.
     */
    public void sendHandlerMessage(Handler handler, int what, String strLog) {

        Message message = new Message();
        message.what = what;
        message.obj = strLog;
        handler.sendMessage(message);
    }
}
