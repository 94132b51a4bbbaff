/*
 * Binds a caller-owned list of MediaBean into square grid cells: Glide loads each thumbnail, the
 * cell whose path equals ReFilesActivity.selectedPath shows its sign label, and any item that is
 * not an image shows its length through TimeFormatter. Clicks go to the listener with the holder
 * and the position it holds at that moment. The adapter stores no selection of its own; each bind
 * re-reads the static path, so a mark only moves once the cells are bound again, for example
 * through refreshData.
 */
package app.adapter;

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
import com.dralania.showtime.mememaker.activity.ReFilesActivity;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.utils.TimeFormatter;

import java.util.List;

/**
 * Album grid of the replace-a-slot screen, with a single selection held in the static
 * ReFilesActivity.selectedPath. Videos show their length.
 */
public class MediaGridAdapter2 extends RecyclerView.Adapter<MediaGridAdapter2.GridViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(GridViewHolder holder, int position);
    }

    private final Context context;
    private final List<MediaBean> items;
    /**
     * Side length in px, used for both the width and the height of every cell.
     */
    private final int itemSize;
    private OnItemClickListener listener;

    /**
     * The list is kept, not copied, so the caller refills it in place and calls refreshData.
     */
    public MediaGridAdapter2(Context context, List<MediaBean> items, int itemSize) {
        this.context = context;
        this.items = items;
        this.itemSize = itemSize;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(context).inflate(R.layout.new_item_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        MediaBean bean = items.get(position);
        Glide.with(context).load(bean.getContentUri()).into(holder.thumbView);
        // Set in both branches, because holders are recycled.
        holder.signLabel.setVisibility(ReFilesActivity.selectedPath.equals(bean.getPath()) ? View.VISIBLE : View.GONE);
        // Any type other than imageType is treated as timed, so its duration label is shown and
        // filled in.
        if (bean.getType() == MediaBean.imageType) {
            holder.durationView.setVisibility(View.GONE);
        } else {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(TimeFormatter.formatDuration(bean.getDuration()));
        }
        // Makes each cell an itemSize by itemSize square on every bind, replacing the size the
        // inflated layout gave it.
        holder.itemView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the click happens, not when the cell was bound, so it
                // follows the holder if items moved since then. It can be RecyclerView.NO_POSITION
                // (-1) while the holder is detached or waiting for a new bind.
                listener.onItemClick(holder, holder.getAdapterPosition());
            }
        });
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView durationView;
        public TextView signLabel;

        /**
         * The three views are looked up once per holder and then reused on every bind.
         */
        GridViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.grid_video);
            durationView = itemView.findViewById(R.id.grid_dur);
            signLabel = itemView.findViewById(R.id.grid_sign);
        }
    }
}
