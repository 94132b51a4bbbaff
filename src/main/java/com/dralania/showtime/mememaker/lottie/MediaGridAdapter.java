/*
 * Shows media thumbnails in a grid of square cells, loading each bean's content URI with Glide and
 * giving every cell itemSize pixels in both directions. A cell shows its sign label only when its
 * bean's path matches the static LReFilesActivity.selectedPath. Taps go to the listener registered
 * through setOnItemClickListener, along with the holder and the position.
 */
package com.dralania.showtime.mememaker.lottie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;

import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.MediaGridHolder> {

    private Context context;
    private List<MediaBean> mediaList;
    /**
     * Side length in pixels applied to every cell on bind, for example 240 gives a 240x240 cell.
     */
    private int itemSize;

    /**
     * The click handler calls this without a null check, so it must be registered before any item
     * can be tapped.
     */
    private MediaItemClickListener itemClickListener;

    public MediaGridAdapter(Context context, List<MediaBean> mediaList, int itemSize) {
        this.context = context;
        this.mediaList = mediaList;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(final MediaGridHolder holder, @SuppressLint("RecyclerView") final int position) {
        final MediaBean bean = mediaList.get(position);
        // The duration label is hidden for every bound item.
        holder.durationText.setVisibility(View.GONE);
        Glide.with(context).load(bean.getContentUri()).into(holder.thumbView);
        //设置标签状态,是否已经选择
        if (LReFilesActivity.selectedPath.equals(bean.getPath())) {
            holder.signText.setVisibility(View.VISIBLE);
        } else {
            holder.signText.setVisibility(View.GONE);
        }
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(holder, position);
            }
        });
        // Square params replace whatever the inflated layout set, so the grid's column math
        // depends on itemSize alone.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public MediaGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaGridHolder(LayoutInflater.from(context).inflate(R.layout.new_item_grid, parent, false));
    }

    public final class MediaGridHolder extends RecyclerView.ViewHolder {

        public TextView signText, durationText;
        public ImageView thumbView;

        MediaGridHolder(View itemView) {
            super(itemView);
            signText = (TextView) itemView.findViewById(R.id.grid_sign);
            durationText = (TextView) itemView.findViewById(R.id.grid_dur);
            thumbView = (ImageView) itemView.findViewById(R.id.grid_video);
        }
    }

    public void setOnItemClickListener(MediaItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped holder and its bound position.
     */
    public interface MediaItemClickListener {
        void onItemClick(MediaGridHolder holder, int position);
    }
}
