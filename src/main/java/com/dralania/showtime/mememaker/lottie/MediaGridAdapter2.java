/*
 * Shows media items in a grid of square cells and puts a sign on those already chosen as sources.
 * holdersByPath maps a media path to the holder currently showing it, so addHolder and
 * removeHolder can switch a visible cell's sign on or off without a rebind. onBindViewHolder
 * rebuilds that mapping for each recycled holder by comparing the item's path with the initial
 * path of each entry in AppConfig.sourceBeans. updateData empties the map before swapping the
 * list, because every visible holder is bound again afterwards.
 */
package com.dralania.showtime.mememaker.lottie;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;

import java.util.HashMap;
import java.util.List;

public class MediaGridAdapter2 extends RecyclerView.Adapter<MediaGridAdapter2.GridViewHolder> {
    private Context context;
    private List<MediaBean> mediaList;
    private MediaGridAdapter2.OnItemClickListener itemClickListener;
    private int itemSize;
    /**
     * Keyed by MediaBean path. Entries pointing at a holder are dropped when that holder is bound
     * to another item.
     */
    private HashMap<String, MediaGridAdapter2.GridViewHolder> holdersByPath = new HashMap<>();
    ContentResolver contentResolver;

    public MediaGridAdapter2(Context context, List<MediaBean> mediaList, int itemSize) {
        this.context = context;
        this.mediaList = mediaList;
        contentResolver = context.getContentResolver();
        this.itemSize = itemSize;
    }

    /**
     * Records the holder and shows its sign only if the path is not mapped yet, so a second call
     * for the same path keeps the first holder.
     */
    public void addHolder(String initialPath, MediaGridAdapter2.GridViewHolder holder) {
        if (!holdersByPath.containsKey(initialPath)) {
            holdersByPath.put(initialPath, holder);
            holder.signView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Old mappings are cleared because notifyDataSetChanged makes visible holders bind again, and
     * that re-adds the paths that are still picked.
     */
    public void updateData(List<MediaBean> mediaList) {
        holdersByPath.clear();
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public void setItemClickListener(MediaGridAdapter2.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    /**
     * Hides the sign on the holder mapped to this path, if there is one, then drops the mapping; a
     * path that is not mapped leaves nothing changed.
     */
    public void removeHolder(String initialPath) {
        MediaGridAdapter2.GridViewHolder holder = holdersByPath.get(initialPath);
        if (holder != null) {
            holder.signView.setVisibility(View.GONE);
        }
        holdersByPath.remove(initialPath);
    }

    @Override
    public void onBindViewHolder(MediaGridAdapter2.GridViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        MediaBean mediaBean = mediaList.get(position);
        String initialPath = mediaBean.getPath();
        holder.durationView.setShadowLayer(1.0f, 0.0f, 0.5f, context.getResources().getColor(R.color.black));

        // Holders are recycled, so the sign is hidden first. Otherwise a holder reused for an
        // unpicked item would keep the previous item's mark. Entries still pointing at this holder
        // belong to the item it showed before, so they are dropped as well.
        holder.signView.setVisibility(View.GONE);
        // Each remove on the values view drops one matching entry, so the loop repeats until no
        // entry points at this holder.
        while (holdersByPath.values().remove(holder)) {
        }
        // Mark the item if it has already been picked as a source
        for (Integer postion2 : AppConfig.sourceBeans.keySet()) {
            // Checks every picked source in turn; the first one whose initial path matches maps
            // this path to the holder and ends the search.
            if (AppConfig.sourceBeans.get(postion2).getInitialPath().equals(initialPath)) {
                holdersByPath.put(initialPath, holder);
                holder.signView.setVisibility(View.VISIBLE);
                break;
            }
        }
        holder.durationView.setVisibility(View.GONE);
        // The memory cache is skipped, but decoded images are still cached on disk, so cells
        // scrolled back into view can load from there.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(mediaBean.getContentUri()).apply(options).into(holder.thumbView);
        // Sets the cell to itemSize in both width and height, which keeps every grid cell square.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
        holder.itemView.setLayoutParams(layoutParams);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The holder is passed along with the bind-time position; it has the type that
                // addHolder takes.
                itemClickListener.onItemClick(holder, position);
            }
        });
    }

    @Override
    public MediaGridAdapter2.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.new_item_grid, parent, false));
    }

    public interface OnItemClickListener {
        void onItemClick(MediaGridAdapter2.GridViewHolder holder, int position);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView durationView;
        public TextView signView;

        GridViewHolder(View itemView) {
            super(itemView);
            signView = (TextView) itemView.findViewById(R.id.grid_sign);
            durationView = (TextView) itemView.findViewById(R.id.grid_dur);
            thumbView = (ImageView) itemView.findViewById(R.id.grid_video);
        }
    }
}
