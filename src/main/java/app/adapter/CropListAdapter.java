/*
 * Shows image paths or URLs as thumbnails of one fixed width, loaded with Glide. Items arrive only
 * through addItem, which appends and notifies a single insertion. Each holder sets its thumb view
 * to the width given to the constructor when the holder is created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dralania.showtime.mememaker.R;

import java.util.ArrayList;
import java.util.List;

public class CropListAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> items = new ArrayList<>();
    /**
     * Width in pixels for every thumb. It is cast to int when applied, so it must fit in an int.
     */
    private long itemWidth;

    public CropListAdapter(Context context,  long itemWidth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CropViewHolder vh = (CropViewHolder) holder;
        // Glide skips its memory cache here but keeps the decoded, transformed result on disk
        // (RESOURCE), so a rebind reloads the thumbnail from the disk cache rather than from
        // memory.
        RequestOptions requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        Glide.with(context).load(items.get(position)).apply(requestOptions).into(vh.thumb);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CropViewHolder(inflater.inflate(R.layout.new_item_crop_list, parent, false));
    }



    public void addItem(String item){
        items.add(item);
        // The new item is always last, so only that index is notified (3 after the fourth add).
        // RecyclerView then inserts one row instead of rebinding them all.
        notifyItemInserted(items.size() - 1);
    }

    private final class CropViewHolder extends RecyclerView.ViewHolder{

        public ImageView thumb;

        CropViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb);
            // The cast requires the thumb view's parent in new_item_crop_list to be a
            // LinearLayout; with any other parent this throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumb.getLayoutParams();
            layoutParams.width = (int) itemWidth;
            thumb.setLayoutParams(layoutParams);

        }
    }
}
