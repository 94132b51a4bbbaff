/*
 * Shows media items as square grid cells, each with a Glide thumbnail. A sign marks the item whose
 * path equals ImgFilesActivity.selectedPath, and a duration label appears on every item that is
 * not an image. Clicks go to the OnImageItemClickListener with the holder and position, so
 * setListener must be called before the first tap. The constructor keeps the caller's list
 * reference, so changes to that list need a notify call before they show.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.ImgFilesActivity;
import com.dralania.showtime.mememaker.bean.MediaBean;
import com.dralania.showtime.mememaker.utils.TimeFormatter;

import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private Context context;
    private int thumbSize;
    private List<MediaBean> items;
    private OnImageItemClickListener listener;


    public ImageGridAdapter(Context context,  List<MediaBean> data, int thumbSize){
        this.context = context;
        this.items = data;
        this.thumbSize = thumbSize;
    }

    public interface OnImageItemClickListener {
        void onItemClick(ImageViewHolder vh, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder vh, final int position) {
        MediaBean bean = items.get(position);
        // A black shadow of radius 1, offset 0.5 px downward, is set on every bind, so every
        // holder's duration text has the same shadow.
        vh.durationView.setShadowLayer(1, 0.0F, 0.5F, ContextCompat.getColor(context, R.color.black));
        Glide.with(context).load(bean.getContentUri()).into(vh.videoImage);
        // selectedPath must be non-null for this equals call. Both branches set the visibility, so
        // a recycled cell never keeps the sign of its previous item.
        if(ImgFilesActivity.selectedPath.equals(bean.getPath())){
            vh.signView.setVisibility(View.VISIBLE);
        }else{
            vh.signView.setVisibility(View.GONE);
        }
        if (bean.getType() == MediaBean.imageType) {
            // Visibility is set in both branches because a holder that showed a video may next be
            // bound to an image.
            vh.durationView.setVisibility(View.GONE);
        } else {
            vh.durationView.setVisibility(View.VISIBLE);
            vh.durationView.setText(TimeFormatter.formatDuration(bean.getDuration()));
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(vh, position);
            }
        });

        // New AbsListView params replace whatever the item had and force a thumbSize square; for
        // example, 240 gives a 240x240 px cell.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(thumbSize, thumbSize);
        vh.itemView.setLayoutParams(layoutParams);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.new_item_grid, parent, false));
    }

    public void setListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {

        public TextView signView;
        public TextView durationView;
        public ImageView videoImage;

        ImageViewHolder(View itemView) {
            super(itemView);
            signView = itemView.findViewById(R.id.grid_sign);
            durationView = itemView.findViewById(R.id.grid_dur);
            videoImage = itemView.findViewById(R.id.grid_video);
        }
    }
}
