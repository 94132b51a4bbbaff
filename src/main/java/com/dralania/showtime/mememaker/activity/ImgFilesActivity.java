/*
 * Lets the user pick one image from the device's media library, filtered by album, and hand it to
 * SetPhotoActivity. initContent fills the shared AppConfig.mediaByAlbum map on a background
 * thread, but only when it is empty. It then builds the album list and the grid on the main
 * thread. Choosing an album in the spinner refills the same image list, and tapping an image
 * records its path and content URI in static fields. Releasing the import button either shows a
 * toast when nothing is picked, or finishes this screen and opens SetPhotoActivity with the
 * selection.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import app.adapter.ImageGridAdapter;
import app.config.AppConfig;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.spinner.NiceSpinner;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.ToastUtils;
import com.dralania.showtime.mememaker.view.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Revision(R.layout.activity_imgfiles)
public class ImgFilesActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, ImageGridAdapter.OnImageItemClickListener {

    @BindView(R.id.imgfiles_back)
    ImageButton refilesBack;
    @BindView(R.id.imgfiles_grid)
    RecyclerView refilesGrid;
    @BindView(R.id.imgfiles_import)
    TextView refilesImport;
    @BindView(R.id.imgfiles_spinner)
    NiceSpinner refilesSpinner;

    /**
     * Static, so the choice is shared across instances. initContent resets it to empty, and the
     * import button treats an empty path as no selection.
     */
    public static String selectedPath = "";
    /**
     * Set together with selectedPath in onItemClick. The import button reads it only after
     * checking that the path is not empty.
     */
    public static Uri selectedUri = null;

    /**
     * Only images are listed, and onItemClick accepts only images as well.
     */
    private int mediaType = MediaBean.imageType;
    /**
     * Key into AppConfig.mediaByAlbum. It starts at the all-images entry and changes with the
     * spinner.
     */
    private String selectedAlbum = MyApplication.applicationContext.getResources().getString(R.string.allStr);
    /**
     * Spinner entries, with the all entry always first, so positions here match the spinner
     * positions seen in onItemSelected.
     */
    private List<String> albumNames = new ArrayList<>();
    /**
     * Images of the current album. The list is cleared and refilled, never replaced, so the list
     * given to the adapter stays the same object.
     */
    private List<MediaBean> mediaList = new ArrayList<>();
    private ImageGridAdapter adapter;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        refilesSpinner.setOnItemSelectedListener(this);
        // Consumes every touch event: it scales the button on press, restores it on cancel or
        // release, and acts on ACTION_UP.
        refilesImport.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    refilesImport.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    refilesImport.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    break;

                case MotionEvent.ACTION_UP:
                    refilesImport.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    if (selectedPath.isEmpty()) {
                        ToastUtils.showToast(getResources().getString(R.string.refiles_not_data));
                    } else {
                        // Finishes before starting SetPhotoActivity, so Back from there does not
                        // return here.
                        finish();
                        Intent intent = new Intent(this, SetPhotoActivity.class);
                        intent.putExtra("avatar", selectedPath);
                        // The URI travels as a string, and "bool" is passed as true.
                        intent.putExtra("uri", selectedUri.toString());
                        intent.putExtra("bool", true);
                        startActivity(intent);
                    }
                    break;
            }
            return true;
        });
    }

    @Override
    @OnClick(R.id.imgfiles_back)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgfiles_back:
                finish();
                break;
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Only the path is reset. selectedUri keeps its old value, but it is not read until a new
        // pick sets both fields.
        selectedPath = "";
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                albumNames.clear();
                // The library is loaded only when the shared map is empty, so later opens reuse
                // the earlier scan.
                if (AppConfig.mediaByAlbum.size() <= 0) {
                    MediaUtils.loadMediaLibrary(MyApplication.applicationContext, AppConfig.mediaByAlbum);
                }
                albumNames.add(getResources().getString(R.string.allStr));
                for (Map.Entry<String, ArrayList<MediaBean>> entry : AppConfig.mediaByAlbum.entrySet()) {
                    // The all key is skipped here because it was already added first; the other
                    // albums follow the map's iteration order.
                    if (!entry.getKey().equals(getResources().getString(R.string.allStr))) {
                        albumNames.add(entry.getKey());
                    }
                }

                // Views are touched only on the main thread, after the background work has filled
                // albumNames.
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        mediaList.clear();
                        refilesSpinner.attachDataSource(albumNames);
                        refilesSpinner.setTextColor(getResources().getColor(R.color.white));

                        ArrayList<MediaBean> medias = AppConfig.mediaByAlbum.get(selectedAlbum);
                        if (medias != null) {
                            for (MediaBean bean : medias) {
                                // Null entries and anything not of mediaType are skipped.
                                if (bean != null && bean.getType() == mediaType) {
                                    mediaList.add(bean);
                                }
                            }
                        }

                        if (mediaList != null) {
                            // Three columns, with 48 pixels taken from the screen width before
                            // dividing. For example, a 1080-pixel-wide display gives (1080 - 48) /
                            // 3 = 344 pixels per image.
                            int imgWidth = (getWindowManager().getDefaultDisplay().getWidth() - 48) / 3;
                            adapter = new ImageGridAdapter(ImgFilesActivity.this, mediaList, imgWidth);

                            adapter.setListener(ImgFilesActivity.this);
                            // With no item animator, notifyDataSetChanged redraws cells without
                            // change animations.
                            refilesGrid.setItemAnimator(null);
                            refilesGrid.setLayoutManager(new GridLayoutManager(activityInstance, 3));
                            refilesGrid.addItemDecoration(new GridSpacingDecoration(3, 12, true));
                            refilesGrid.setAdapter(adapter);
                        }
                    }
                });
            }
        });
    }

    /**
     * The last image click wins. notifyDataSetChanged rebinds every cell after the check icon is
     * shown.
     */
    @Override
    public void onItemClick(ImageGridAdapter.ImageViewHolder holder, int position) {
        // position indexes mediaList, the list the adapter displays.
        MediaBean bean = mediaList.get(position);
        if (bean.getType() == MediaBean.imageType) {
            selectedPath = bean.getPath();
            selectedUri = bean.getContentUri();
            holder.signView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Rebuilds mediaList from the chosen album with the same filter as initContent. An album
        // key with no entry leaves the list empty.
        selectedAlbum = albumNames.get(position);
        ArrayList<MediaBean> medias = AppConfig.mediaByAlbum.get(selectedAlbum);
        mediaList.clear();
        if (medias != null) {
            for (MediaBean bean : medias) {
                if (bean != null && bean.getType() == mediaType) {
                    mediaList.add(bean);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and consumes the key, so the superclass does not handle it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
