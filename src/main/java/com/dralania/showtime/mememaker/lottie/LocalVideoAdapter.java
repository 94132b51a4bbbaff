/*
 * Shows a numbered list of video slots, each drawn as filled or empty depending on whether
 * AppConfig.sourceBeans holds an entry for that position. Binding records each holder against its
 * position in holdersByPosition, so showThumbnail and resetItem can restyle a visible row later
 * without a full rebind. A filled slot takes its image from the crop path of the
 * AppConfig.sourceBeansAlt entry when there is one, and otherwise from the source's file URI, and
 * shows the clear and edit controls and the mask. An empty slot shows a placeholder, a red border
 * and its number. Clear taps and row taps are passed by position to the VideoActionListener given
 * to setActionListener.
 */
package com.dralania.showtime.mememaker.lottie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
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
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.VideoBean;

import java.util.HashMap;
import java.util.List;

public class LocalVideoAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<VideoBean> videos;
    private VideoActionListener actionListener;

    private RequestOptions options;
    private LayoutInflater inflater;

    // Last bound holder for each position
    private HashMap<Integer, VideoViewHolder> holdersByPosition = new HashMap<>();

    public LocalVideoAdapter(Context context, List<VideoBean> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(context);
        // Memory and disk caching are both switched off, so every load reads the image afresh from
        // its path or URI.
        options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Restyles the row currently bound at position as a filled slot without a rebind. It does
     * nothing if no holder is recorded for that position or if AppConfig.sourceBeans has no entry
     * for it. The passed uri is used only when sourceBeansAlt has no entry at that position.
     */
    public void showThumbnail(int position, Uri uri) {
        VideoViewHolder holder = holdersByPosition.get(position);
        if (holder != null && AppConfig.sourceBeans.containsKey(position)) {
            // This lookup may return null; bean is read only in the branch below where
            // sourceBeansAlt contains the position.
            SourceBean bean = AppConfig.sourceBeansAlt.get(position);
            if (AppConfig.sourceBeansAlt.containsKey(position)) {
                Glide.with(context).load(bean.getCropCropPath()).apply(options).into(holder.thumbView);
            } else {
                Glide.with(context).load(uri).apply(options).into(holder.thumbView);
            }
            // Same filled-slot styling that onBindViewHolder applies, so a row updated here
            // matches one bound later.
            holder.clearView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.white_trans_2).into(holder.borderView);
            holder.numView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tholder, @SuppressLint("RecyclerView") final int position) {
        VideoViewHolder holder = (VideoViewHolder) tholder;
        // A recycled holder may still be mapped to the position it showed before. Removing that
        // mapping first stops the old position from pointing at a row that now shows another item.
        // Each remove on the values view drops one mapping to this holder.
        holdersByPosition.values().remove(holder);
        holdersByPosition.put(position, holder);
        // Positions start at 0 and labels at 1, so position 0 shows "1".
        holder.numView.setText("" + (position + 1));

        // The slot counts as filled only when AppConfig.sourceBeans has a key for this position;
        // the alternate map then picks which image is shown.
        if (AppConfig.sourceBeans.containsKey(position)) {
            Uri uri = AppConfig.sourceBeans.get(position).getFileUri();
            SourceBean bean = AppConfig.sourceBeansAlt.get(position);
            if (AppConfig.sourceBeansAlt.containsKey(position)) {
                Glide.with(context).load(bean.getCropCropPath()).apply(options).into(holder.thumbView);
            } else {
                Glide.with(context).load(uri).apply(options).into(holder.thumbView);
            }
            holder.clearView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.white_trans_2).into(holder.borderView);
            holder.numView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(R.drawable.red_trans_2).into(holder.borderView);
            holder.clearView.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.files_white_bg).into(holder.thumbView);
            holder.numView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
        }

        // The tap switches the row to the empty look at once, before the listener is told, so the
        // row changes even if the listener does not rebind it. With no listener set, the tap does
        // nothing at all.
        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    holder.clearView.setVisibility(View.GONE);
                    Glide.with(context).load(R.drawable.files_white_bg).into(holder.thumbView);
                    Glide.with(context).load(R.drawable.red_trans_2).into(holder.borderView);
                    holder.numView.setVisibility(View.VISIBLE);
                    holder.editView.setVisibility(View.GONE);
                    holder.maskView.setVisibility(View.GONE);
                    actionListener.onClearClick(position);
                }
            }
        });

        // The listener gets the position captured when this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_lfiles_video, parent, false));
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public ImageView borderView;
        public ImageView clearView;
        public TextView numView;
        public ImageView maskView;
        public TextView editView;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.lfiles_video_img);
            borderView = itemView.findViewById(R.id.lfiles_video_border);
            clearView = itemView.findViewById(R.id.lfiles_video_clear);
            numView = itemView.findViewById(R.id.lfiles_video_num);
            maskView = itemView.findViewById(R.id.lfiles_video_mask);
            editView = itemView.findViewById(R.id.lfiles_video_edit);
        }
    }

    /**
     * Puts the row bound at position back to the placeholder image and red border, hides clear and
     * mask, and sets the number text to black. Positions with no recorded holder are left alone
     * until their next bind.
     */
    public void resetItem(int position) {
        VideoViewHolder holder = holdersByPosition.get(position);
        if (holder != null) {
            holder.clearView.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.files_white_bg).into(holder.thumbView);
            Glide.with(context).load(R.drawable.red_trans_2).into(holder.borderView);
            holder.numView.setTextColor(context.getResources().getColor(R.color.black));
            holder.maskView.setVisibility(View.GONE);
        }
    }

    public void setActionListener(VideoActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface VideoActionListener {
        void onItemClick(int position);

        void onClearClick(int position);
    }
}
