/*
 * Shows the saved albums in a RecyclerView, ordered by showTime with the newest first, and opens a
 * tapped album in RecallActivity. Albums come from the shared AppConfig.albumList. Only when that
 * list is empty does loadAlbums rebuild it by scanning album folders on storage, parsing each
 * data.txt with Gson and deleting albums whose photos are gone. The activity's albumList is the
 * very same list object as AppConfig.albumList and as the adapter's list, so every change here
 * affects both the cache and the display. setupViews must build the adapter before initContent
 * calls sortAndRefresh. Returning from RecallActivity with request code 80 drops an album whose
 * folder is gone and sorts again.
 */
package com.dralania.showtime.mememaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;

import app.adapter.MomentAdapter2;
import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;
import com.dralania.showtime.mememaker.bean.AlbumMediaBean;
import com.dralania.showtime.mememaker.utils.WrapContentLinearLayoutManager;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.FileUtils2;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

@Revision(R.layout.activity_moment)
public class MomentActivity extends BaseActivity {
    @BindView(R.id.moment_back)
    ImageButton momentBack;
    @BindView(R.id.moment_recycler)
    RecyclerView momentRecycler;

    /**
     * Created in setupViews; sortAndRefresh dereferences it, so it must exist before any refresh.
     */
    private MomentAdapter2 adapter;
    /**
     * Starts empty, but setupViews replaces it with AppConfig.albumList itself rather than a copy,
     * so removals made here change the shared cache.
     */
    private ArrayList<AlbumDataBean> albumList = new ArrayList<>();

    /**
     * Sorts the list in place and then redraws the whole adapter, which also happens when the list
     * is empty.
     */
    private void sortAndRefresh() {
        if (albumList.size() > 0) {
            // Compares showTime after integer division by 1000, so entries whose values fall in
            // the same thousand compare equal and keep their order, because Collections.sort is
            // stable. Example: o1 at 5000 and o2 at 9000 give 9 - 5 = 4, which is positive, so o2
            // is placed first.
            Collections.sort(albumList, new Comparator<AlbumDataBean>() {
                @Override
                public int compare(AlbumDataBean o1, AlbumDataBean o2) {
                    //通过该方法表达的【意思】，return值为 大于0 会将o1（前一个数）与o2（后一个数）交换顺序。
                    return (int) (o2.getShowTime() / 1000L - o1.getShowTime() / 1000L);
                }
            });
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Refills AppConfig.albumList from disk without sorting it or touching the adapter. Albums sit
     * two directory levels below the storage folder: each entry of the folder is listed in turn,
     * and each entry of that listing is treated as one album directory.
     */
    private void loadAlbums() {
        //先将内存中数据清空
        AppConfig.albumList.clear();
        //加载之前已创建的相册
        String folder = FileUtils2.getStoragePath(MomentActivity.this, 16);
        File file = new File(folder);
        // 确认文件夹是否在
        if (file.exists()) {
            // 获取该文件夹的所有文件资源
            File[] files = file.listFiles();
            // listFiles returns null for a path that is not a readable directory, so both null
            // checks let plain files at either level be passed over.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    File[] fs = f.listFiles();
                    if (fs != null && fs.length > 0) {
                        for (File mf : fs) {
                            String path = mf.getAbsolutePath();
                            // A flag.txt inside an album directory leaves that album out of the
                            // list without deleting it.
                            if (new File(path + "/flag.txt").exists())
                                continue;
                            File dataFile = new File(path + "/data.txt");
                            String jsonStr = FileUtils2.readFile(dataFile);
                            Gson gson = new Gson();
                            // If parsing yields null, the directory is skipped and left on disk.
                            final AlbumDataBean bean = gson.fromJson(jsonStr, AlbumDataBean.class);
                            if (bean != null) {
                                File notifyFile = new File(path + "/notify.txt");
                                // notify.txt holds an album back until its pushTime. While
                                // pushTime is still later than the current time in milliseconds,
                                // the album is skipped for this load. Once that time has passed,
                                // the marker is deleted, so later loads include the album without
                                // checking again.
                                if (notifyFile.exists()) {
                                    if (bean.getPushTime() > new Date().getTime()) {
                                        continue;
                                    } else {
                                        FileUtils2.deleteRecursively(notifyFile);
                                    }
                                }
                                // One missing photo file is enough to reject the album, and then
                                // its whole directory is deleted from storage rather than just
                                // left out of the list.
                                boolean isExist = true;
                                for (AlbumMediaBean albumMedia : bean.getPhotoPath()) {
                                    File photo = new File(albumMedia.getPath());
                                    if (!photo.exists()) {
                                        isExist = false;
                                        break;
                                    }
                                }
                                if (isExist)
                                    AppConfig.albumList.add(bean);
                                else
                                    FileUtils2.deleteDirectory(new File(path));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 80 is handled, matching the code used when opening RecallActivity; the result
        // code itself is not checked.
        switch (requestCode) {
            case 80:
                // Removes at most one album whose folder path no longer exists and then stops. The
                // break also keeps the for-each from continuing over a list it has just changed,
                // which would throw ConcurrentModificationException. Because albumList is
                // AppConfig.albumList, the shared cache loses the album too.
                for (AlbumDataBean albumDataBean : albumList) {
                    if (albumDataBean == null) continue;
                    String path = albumDataBean.getFilePath();
                    File file = new File(path);
                    if (!file.exists()) {
                        albumList.remove(albumDataBean);
                        break;
                    }
                }
                sortAndRefresh();
                break;
        }
    }

    @Override
    @OnClick
    public void onClick(View v){
        // Only the back button reaches this handler, and it closes the activity.
        switch (v.getId()){
            case R.id.moment_back:
                finish();
                break;
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Runs the first sort and redraw on the list that setupViews has already attached to the
        // adapter.
        sortAndRefresh();
    }

    @Override
    public void setupViews() {
        MediaUtils.logEvent(null, false, "", "MemoriesAlbum_List_show");

        // Storage is scanned only when the shared list is empty; otherwise the list from an
        // earlier load is reused as it is.
        if (AppConfig.albumList.size() <= 0)
            loadAlbums();
        albumList = AppConfig.albumList;

        momentRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        momentRecycler.addItemDecoration(new GridSpacingDecoration(2, 24, true));
        adapter = new MomentAdapter2(this, albumList);
        momentRecycler.setAdapter(adapter);
        // On a tap the album is read again from its data.txt rather than taken from the list
        // entry, so what gets opened reflects the file on disk.
        adapter.setClickListener(new MomentAdapter2.MomentClickListener() {
            @Override
            public void onMomentClick(int position) {
                String path = albumList.get(position).getFilePath();
                // 从该路径中获取 数据
                File file = new File(path + "/data.txt");
                String jsonStr = FileUtils2.readFile(file);
                // 将获取的json字符串 转为 bean对象
                Gson gson = new Gson();
                final AlbumDataBean bean = gson.fromJson(jsonStr, AlbumDataBean.class);
                if (bean != null) {
                    HashMap<String, String> map = new HashMap<>();
                    // The album's scid is logged under the key "id" with the click event.
                    map.put("id", String.valueOf(bean.getScid()));
                    MediaUtils.logEvent(map, false, "", "MemoriesAlbum_List_click");

                    // Every photo must still exist, as in loadAlbums, but here a missing photo
                    // only makes the tap do nothing and nothing is deleted.
                    boolean isExist = true;
                    for (AlbumMediaBean albumMedia : bean.getPhotoPath()) {
                        File photo = new File(albumMedia.getPath());
                        if (!photo.exists()) {
                            isExist = false;
                            break;
                        }
                    }
                    if (isExist) {
                        Intent intent = new Intent(MomentActivity.this, RecallActivity.class);
                        intent.putExtra("path", path);
                        // isShowTips is true only when a look.txt file exists in the album folder.
                        intent.putExtra("isShowTips", new File(path + "/look.txt").exists());
                        intent.putExtra("isSave", false);
                        // Request code 80 ties this launch to the case handled in
                        // onActivityResult.
                        startActivityForResult(intent, 80);
                    }
                }
            }
        });

        // For the "ar" language the back button shows the right_back_black drawable in place of
        // its default image.
        if(MyApplication.language.equals("ar")) {
            momentBack.setImageResource(R.drawable.right_back_black);
        }
    }
}
