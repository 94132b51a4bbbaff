/*
 * Lays out the numbered slots of a video merge, one per VideoBean, and draws each slot's thumbnail
 * from shared AppConfig maps keyed by adapter position. A slot with a non-zero source id is fixed:
 * it shows the sourcePathMap picture under a mask and ignores taps. Any other slot is filled when
 * sourceBeans has its position and empty otherwise, and the clear button's visibility records
 * which. A tap on the image becomes onEdit or onReplace through VideoActionListener, and clearing
 * resets the slot's views at once before it reports onClear.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MergeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<VideoBean> videos;
    /**
     * Null until setActionListener is called; while it is null, taps on the clear button and on
     * the image do nothing.
     */
    private VideoActionListener listener;
    private RequestOptions requestOptions;

    public MergeVideoAdapter(Context context, List<VideoBean> videos) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
        // Turns off Glide's memory and disk caches for filled-slot thumbnails, so each bind loads
        // the file from its path again instead of reusing a cached image.
        requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        MergeVideoHolder pHolder = (MergeVideoHolder) holder;
        // Slot labels are 1-based, so position 0 shows "1".
        pHolder.numberText.setText((position + 1) + "");
        VideoBean video = videos.get(position);
        if (video.getSourceId() != 0) {
            pHolder.clearButton.setVisibility(View.GONE);
            // sourcePathMap is keyed by adapter position, not by source id.
            if (AppConfig.sourcePathMap.containsKey(position)) {
                String picUrl = AppConfig.sourcePathMap.get(position);
                Glide.with(context).load(picUrl).into(pHolder.videoImage);
            } else {
                // Clearing the request removes a picture that a recycled holder may still show
                // from another slot.
                Glide.with(context).clear(pHolder.videoImage);
            }
            pHolder.replaceText.setVisibility(View.GONE);
            pHolder.editText.setVisibility(View.GONE);
            pHolder.maskView.setVisibility(View.VISIBLE);
        } else {
            pHolder.clearButton.setVisibility(View.VISIBLE);
            if (AppConfig.sourceBeans.containsKey(position)) {
                // Thumbnail source, in order of preference: the sourceBeansAlt crop path, then
                // "<workDir>/V<position>.mp4" if that file exists, then the sourceBeans
                // operable path. For example, position 2 checks ".../V2.mp4".
                String filePath = AppConfig.workDir + "/" + "V" + position + ".mp4";
                if (AppConfig.sourceBeansAlt.containsKey(position)) {
                    filePath = AppConfig.sourceBeansAlt.get(position).getCropCropPath();
                } else {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        filePath = AppConfig.sourceBeans.get(position).getOperablePath();
                    }
                }
                Glide.with(context).load(filePath).apply(requestOptions).into(pHolder.videoImage);
                pHolder.maskView.setVisibility(View.GONE);
                pHolder.replaceText.setVisibility(View.GONE);
                pHolder.editText.setVisibility(View.VISIBLE);
            } else {
                // Empty slot: no clear button, a blank placeholder image and the replace prompt.
                pHolder.clearButton.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.files_white_bg).into(pHolder.videoImage);
                pHolder.maskView.setVisibility(View.GONE);
                pHolder.replaceText.setVisibility(View.VISIBLE);
                pHolder.editText.setVisibility(View.GONE);
            }
        }
        pHolder.numberText.setVisibility(View.VISIBLE);
        // The click listeners are set again on every bind, so they capture the holder's current
        // position and VideoBean.
        pHolder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The slot switches to its empty look here, before onClear is called, without
                    // waiting for a rebind.
                    pHolder.clearButton.setVisibility(View.GONE);
                    pHolder.maskView.setVisibility(View.GONE);
                    pHolder.editText.setVisibility(View.GONE);
                    pHolder.replaceText.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.files_white_bg).into(pHolder.videoImage);
                    listener.onClear(position);
                }
            }
        });
        pHolder.videoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only slots with source id 0 react; for fixed slots the tap is ignored and no
                // event is logged.
                if (video.getSourceId() == 0) {
                    if (listener != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", AppConfig.templateId);
                        MediaUtils.logEvent(params, true, AppConfig.templateId, "edit_replace_btn_click");
                        // A GONE clear button marks an empty or just-cleared slot, which asks for
                        // a new clip through onReplace. A visible one marks a filled slot, which
                        // goes to onEdit.
                        if (pHolder.clearButton.getVisibility() == View.GONE) {
                            listener.onReplace(position);
                        } else {
                            listener.onEdit(position);
                        }
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MergeVideoHolder(inflater.inflate(R.layout.item_merge_video, parent, false));
    }

    public final class MergeVideoHolder extends RecyclerView.ViewHolder {
        public ImageView videoImage;
        public ImageView clearButton;
        public TextView numberText;
        public View maskView;
        public TextView replaceText;
        public TextView editText;

        MergeVideoHolder(View view) {
            super(view);
            videoImage = (ImageView) view.findViewById(R.id.merge_video_img);
            clearButton = (ImageView) view.findViewById(R.id.merge_video_clear);
            numberText = (TextView) view.findViewById(R.id.merge_video_num);
            maskView = view.findViewById(R.id.merge_video_mask);
            replaceText = (TextView) view.findViewById(R.id.merge_video_replace);
            editText = (TextView) view.findViewById(R.id.merge_video_edit);
        }
    }

    /**
     * Each callback receives the adapter position captured at bind time, which is the same key the
     * AppConfig maps use.
     */
    public interface VideoActionListener {
        void onReplace(int position);
        void onEdit(int position);
        void onClear(int position);
    }

    public void setActionListener(VideoActionListener listener) {
        this.listener = listener;
    }
}
