/*
 * Shows saved drafts in a grid, each with a square thumbnail, a name, a more button and a hidden
 * delete button. Selection tracks one position at a time: the more button reveals that item's
 * delete button and records selectedPosition. holders maps each bound position to its holder, so
 * the previously selected item's button can be hidden. Taps on the thumbnail and on the delete
 * button go to the OnDraftClickListener with the holder and position, so setListener must be
 * called before the first tap.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;

import java.util.ArrayList;
import java.util.HashMap;

public class DraftsAdapter extends RecyclerView.Adapter<DraftsAdapter.DraftViewHolder> {
   /**
    * The constructor replaces this empty list with the caller's list reference, so later changes
    * the caller makes to that list must be followed by a notify call.
    */
   private ArrayList<MediaBean> items = new ArrayList<>();
    private Context context;
    /**
     * Adapter position to the holder last bound there. Rebinding overwrites an entry, and nothing
     * in this class ever removes one.
     */
    private HashMap<Integer, DraftViewHolder> holders = new HashMap<>();
    private int thumbSize;
    /**
     * -1 means no item shows its delete button. Any value of 0 or more is the position whose
     * delete button the more button revealed.
     */
    private int selectedPosition = -1;

    public interface OnDraftClickListener{
        void onItemClick(DraftViewHolder vh, int position);

        void onDeleteClick(DraftViewHolder vh, int position);
    }
    private OnDraftClickListener listener;

    public DraftsAdapter(Context context, ArrayList<MediaBean> items, int thumbSize){
        this.context = context;
        this.items = items;
        this.thumbSize = thumbSize;
    }

    /**
     * Hides the selected item's delete button when its holder is known. With nothing selected it
     * only resets selectedPosition to -1.
     */
    public void clearSelection(){
        //repeat code
        if(selectedPosition >= 0){
            DraftViewHolder vh = holders.get(selectedPosition);
           if(vh != null && vh.deleteView != null){
               vh.deleteView.setVisibility(View.GONE);
           }
        }
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(DraftViewHolder vh, @SuppressLint("RecyclerView") int position) {
        // Keyed by adapter position, so lookups by selectedPosition find the holder bound there.
        holders.put(position, vh);
        MediaBean bean = items.get(position);
        String url = bean.getPath();
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
        // With both the disk and memory caches off, the draft is decoded from its path on every
        // bind, so a changed file at the same path is never served stale.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(vh.image);
        vh.name.setText(bean.getName());
        // Reset to the unselected look on every bind, because a recycled holder may still show
        // another item's delete button. A rebind of the selected item ends the selection too, as
        // after a delete another draft takes its position.
        vh.moreView.setVisibility(View.VISIBLE);
        vh.deleteView.setVisibility(View.GONE);
        if (position == selectedPosition) {
            selectedPosition = -1;
        }
        ViewGroup.LayoutParams layoutParams = vh.image.getLayoutParams();
        // Forces a thumbSize square whatever the layout declares; for example, 300 gives a 300x300
        // px image.
        layoutParams.width = layoutParams.height = thumbSize;
        vh.image.setLayoutParams(layoutParams);
        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While this item's delete button shows, a thumbnail tap only dismisses it and
                // ends the selection. The item is opened only when no delete button is visible.
                if(vh.deleteView.getVisibility() == View.VISIBLE){
                    vh.deleteView.setVisibility(View.GONE);
                    selectedPosition = -1;
                }else{
                    listener.onItemClick(vh, position);
                }
            }
        });

        vh.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous selection's button is hidden first, so moving the selection from 2
                // to 5 leaves only item 5 showing delete.
                if(selectedPosition >= 0){
                   DraftViewHolder holder = holders.get(selectedPosition);
                   if(holder != null && holder.deleteView != null){
                       holder.deleteView.setVisibility(View.GONE);
                   }
                }
                vh.deleteView.setVisibility(View.VISIBLE);
                selectedPosition = position;
            }
        });

        vh.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deletion itself is left to the listener: this adapter neither removes the
                // item nor resets selectedPosition.
                listener.onDeleteClick(vh, position);
            }
        });
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drafts_grid, parent, false));
    }

    public void setListener(OnDraftClickListener listener) {
       this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final class DraftViewHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView name;
        public ImageView moreView;
        public TextView deleteView;

        DraftViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_drafts_grid_img);
            name = itemView.findViewById(R.id.item_drafts_grid_name);
            deleteView = itemView.findViewById(R.id.item_drafts_grid_delete);
            moreView = itemView.findViewById(R.id.item_drafts_grid_more);
        }
    }


}
