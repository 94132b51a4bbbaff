/*
 * Shows media items as square grid cells and puts a sign on each item whose path matches the
 * initial path of some entry in AppConfig.sourceBeans. holderMap links each marked path to the
 * holder that showed it, so registerHolder and unregisterHolder can toggle an on-screen sign
 * without a rebind. Taps go to the SelectionListener with the holder and position. setData swaps
 * the list, drops every mapping and rebinds everything, and each bind re-derives the marks from
 * sourceBeans.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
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
import com.dralania.showtime.mememaker.utils.TimeFormatter;

import java.util.HashMap;
import java.util.List;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.ViewHolder> {
    private Context context;
    ContentResolver contentResolver;
    private int thumbSize;
    private List<MediaBean> items;
    /**
     * Keyed by media path. Each value is the holder that showed that path while it was marked, and
     * that holder may since have been rebound to another item.
     */
    private HashMap<String, ViewHolder> holderMap = new HashMap<>();
    private SelectionListener listener;
    private RequestOptions requestOptions;

    public MediaGridAdapter(Context context, List<MediaBean> data, int thumbSize){
        this.context = context;
        this.items = data;
        this.contentResolver = context.getContentResolver();
        this.thumbSize = thumbSize;
        requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public interface SelectionListener{
        void onItemClick(ViewHolder vh, int position);
    }

    /**
     * Acts only for a path not yet mapped. A second call for the same path neither replaces the
     * stored holder nor touches the sign.
     */
    public void registerHolder(String path, ViewHolder vh){
        if(!holderMap.containsKey(path)){
            holderMap.put(path, vh);
            vh.signView.setVisibility(View.VISIBLE);
        }
    }

    public void setData(List<MediaBean> data){
        // The mappings are cleared because every holder is about to be rebound to the new items.
        // Those binds put the marks back from AppConfig.sourceBeans.
        holderMap.clear();
        this.items = data;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An unknown path only results in a no-op remove. A holder recycled since it was mapped now
     * shows another item, so its sign is left alone.
     */
    public void unregisterHolder(String path){
        ViewHolder holder = holderMap.get(path);
        // getAdapterPosition returns NO_POSITION while the holder is unbound or an update is
        // pending. In that case items is not indexed and only the mapping is dropped.
        if(holder != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                && items.get(holder.getAdapterPosition()).getPath().equals(path)){
            holder.signView.setVisibility(View.GONE);
        }
        holderMap.remove(path);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, @SuppressLint("RecyclerView") final int position) {
        MediaBean bean = items.get(position);
        String path = bean.getPath();
        vh.durationView.setShadowLayer(1, 0.0F, 0.5F, context.getResources().getColor(R.color.black));
        // The sign is hidden first, so a recycled holder never keeps the sign of its previous
        // item.
        vh.signView.setVisibility(View.GONE);
        // Scans every sourceBeans entry on each bind. It stops at the first entry whose initial
        // path equals this item's path and registers this holder under that path.
        for(Integer key : AppConfig.sourceBeans.keySet()){
            if(AppConfig.sourceBeans.get(key).getInitialPath().equals(path)){
                holderMap.put(path, vh);
                vh.signView.setVisibility(View.VISIBLE);
                break;
            }
        }
        // From API level Q onward the thumbnail loads through the content URI. Below that level it
        // loads from the file path.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            Glide.with(context).load(bean.getContentUri()).apply(requestOptions).into(vh.videoImage);
        }else{
            Glide.with(context).load(bean.getPath()).apply(requestOptions).into(vh.videoImage);
        }
        // Images get no duration badge. Every other type shows one.
        if (bean.getType() == MediaBean.imageType) {
            vh.durationView.setVisibility(View.GONE);
        } else {
            vh.durationView.setVisibility(View.VISIBLE);
            String duration = TimeFormatter.formatDuration(bean.getDuration());
            // A duration that formats as exactly 00:00 is shown as 00:01, so no non-image cell
            // shows a zero length.
            if(duration.equals("00:00")){
                vh.durationView.setText("00:01");
            }else{
                vh.durationView.setText(duration);
            }
        }
        // Forces a thumbSize square, replacing the item's own layout params; for example, 200
        // gives a 200x200 px cell.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(thumbSize, thumbSize);
        vh.itemView.setLayoutParams(layoutParams);
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener has no null check here, so setListener must be called before any
                // cell can be tapped.
                listener.onItemClick(vh, position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.new_item_grid, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public TextView signView;

        public TextView durationView;
        public ImageView videoImage;

        ViewHolder(View itemView) {
            super(itemView);
            signView = itemView.findViewById(R.id.grid_sign);
            durationView =itemView.findViewById(R.id.grid_dur);
            videoImage =itemView.findViewById(R.id.grid_video);
        }

    }

}
