/*
 * Binds video slots to cards that show a number, a duration and a thumbnail. Each card is styled
 * by whether its slot is editable and whether it has been filled. Filled state is read from the
 * AppConfig maps at bind time. A filled slot shows its thumbnail, a clear button and an edit
 * label, and an empty one shows a placeholder with the red_trans_2 border. holderMap keeps the
 * holder bound at each position, so refreshItem can redraw one slot after its entry is stored.
 * Taps on clear and on selected cards go to the Listener by position.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Slots for source videos, where the position indexes AppConfig.sourceBeans, sourceBeansAlt and
 * sourcePathMap. Slots whose sourceId is 0 can be filled and edited. Other slots show a fixed
 * preview from sourcePathMap.
 */
public class SourceAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<VideoBean> videos;
    private Listener listener;
    /**
     * Position to the holder last bound there. refreshItem checks that the holder still sits at
     * that position before drawing into it.
     */
    private HashMap<Integer, VideoViewHolder> holderMap = new HashMap<Integer, VideoViewHolder>();
    /**
     * With both caches off, a thumbnail reloaded from a path whose file has changed shows the new
     * content.
     */
    private RequestOptions requestOptions;

    public SourceAdapter(Context context, List<VideoBean> videoBeans) {
        this.context = context;
        this.videos = videoBeans;
        this.inflater = LayoutInflater.from(context);
        this.requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VideoBean video = videos.get(position);
        VideoViewHolder vh = (VideoViewHolder) holder;
        holderMap.put(position, vh);

        // Slots are numbered from 1, so position 0 shows 1.
        vh.numView.setText(String.valueOf(position+1));

        double duration = video.getDuration();
        // The duration is divided by 1000, rounded by MediaUtils.roundDouble and shown with an s
        // suffix; for example, 2500 gives 2.5 before rounding.
        double roundDuration = MediaUtils.roundDouble((duration / 1000), 1, 5);
        vh.timeView.setText(roundDuration + "s");

        if(video.getSourceId() == 0){
            // An editable slot is marked selected whether it is filled or empty, and only a
            // selected card lets a tap reach onEditClick.
            vh.selected = true;
            // A slot is filled when sourceBeans has an entry at this position. If sourceBeansAlt
            // also has one, its crop path is shown instead of the source file URI.
            if(AppConfig.sourceBeans.containsKey(position)){
                Uri fileUri = AppConfig.sourceBeans.get(position).getFileUri();
                if(AppConfig.sourceBeansAlt.containsKey(position)){
                    SourceBean sourceBean = AppConfig.sourceBeansAlt.get(position);
                    Glide.with(context).load(sourceBean.getCropCropPath()).apply(requestOptions).into(vh.image);
                }else{
                    Glide.with(context).load(fileUri).apply(requestOptions).into(vh.image);
                }
                // Filled look: a clear button, the white_trans_2 border, edit label and mask
                // shown, and time and number hidden.
                vh.clearView.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.white_trans_2).into(vh.border);
                vh.timeView.setVisibility(View.GONE);
                vh.numView.setVisibility(View.GONE);
                vh.editView.setVisibility(View.VISIBLE);
                vh.maskView.setVisibility(View.VISIBLE);
            }else{
                // Empty editable look: a placeholder image and the red_trans_2 border, with the
                // number and duration visible and no clear button.
                Glide.with(context).load(R.drawable.red_trans_2).into(vh.border);
                vh.clearView.setVisibility(View.GONE);
                Glide.with(context).load(R.drawable.files_white_bg).into(vh.image);
                vh.timeView.setVisibility(View.VISIBLE);
                vh.numView.setVisibility(View.VISIBLE);
                vh.editView.setVisibility(View.GONE);
                vh.maskView.setVisibility(View.GONE);
            }
        }else{
            // Fixed slot: its preview comes from sourcePathMap at the same position. It is never
            // selected, so tapping it does nothing.
            String url = AppConfig.sourcePathMap.get(position);
            Glide.with(context).load(url).apply(requestOptions).into(vh.image);
            Glide.with(context).load(R.drawable.white_trans_2).into(vh.border);
            vh.clearView.setVisibility(View.GONE);
            vh.timeView.setVisibility(View.VISIBLE);
            vh.numView.setVisibility(View.VISIBLE);
            vh.editView.setVisibility(View.GONE);
            vh.maskView.setVisibility(View.VISIBLE);
            vh.selected = false;
        }
        // Listeners are attached again on every bind, so they capture this bind's position and
        // holder.
        vh.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener set, the card switches to the empty look at once, before
                // onClearClick runs. With no listener, a tap on clear does nothing.
                if(listener != null){
                    vh.clearView.setVisibility(View.GONE);
                    Glide.with(context).load(R.drawable.files_white_bg).into(vh.image);
                    Glide.with(context).load(R.drawable.red_trans_2).into(vh.border);
                    vh.timeView.setVisibility(View.VISIBLE);
                    vh.numView.setVisibility(View.VISIBLE);
                    vh.editView.setVisibility(View.GONE);
                    vh.maskView.setVisibility(View.GONE);
                    listener.onClearClick(position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only selected cards, the editable ones, forward taps. Fixed slots ignore them.
                if(listener != null && vh.selected){
                    listener.onEditClick(position);
                }
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoViewHolder(inflater.inflate(R.layout.item_files_video, parent, false));
         }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Redraws one filled slot in place. It does nothing when no holder was bound at the position,
     * when that holder now sits at another position, or when sourceBeans has no entry there.
     * sourceItem's URI is used only when sourceBeansAlt has no entry at the position.
     */
    public void refreshItem(int position, SourceBean sourceItem){
        VideoViewHolder videoViewHolder = holderMap.get(position);
        if(videoViewHolder != null && videoViewHolder.getAdapterPosition() == position
                && AppConfig.sourceBeans.containsKey(position)){
            if(AppConfig.sourceBeansAlt.containsKey(position)){
                SourceBean sourceBean = AppConfig.sourceBeansAlt.get(position);
                Glide.with(context).load(sourceBean.getCropCropPath()).apply(requestOptions).into(videoViewHolder.image);
            }else{
                Glide.with(context).load(sourceItem.getFileUri()).apply(requestOptions).into(videoViewHolder.image);
            }
            // Applies the same filled look that onBindViewHolder gives, so a later rebind shows no
            // change.
            videoViewHolder.clearView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.white_trans_2).into(videoViewHolder.border);
            videoViewHolder.timeView.setVisibility(View.GONE);
            videoViewHolder.numView.setVisibility(View.GONE);
            videoViewHolder.editView.setVisibility(View.VISIBLE);
            videoViewHolder.maskView.setVisibility(View.VISIBLE);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;
        public ImageView border;
        public ImageView clearView;
        public TextView timeView;
        public TextView numView;
        public ImageView maskView;
        public TextView editView;
        /**
         * Set on every bind: true for editable slots (sourceId 0) and false for fixed ones. It
         * decides whether a card tap is forwarded.
         */
        public boolean selected = false;

        VideoViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.files_video_img);
            border = itemView.findViewById(R.id.files_video_border);
            clearView = itemView.findViewById(R.id.files_video_clear);
            timeView = itemView.findViewById(R.id.files_video_time);
            numView = itemView.findViewById(R.id.files_video_num);
            maskView = itemView.findViewById(R.id.files_video_mask);
            editView = itemView.findViewById(R.id.files_video_edit);
        }
    }

    /**
     * Callbacks receive the slot position, which also indexes the AppConfig maps.
     */
    public interface Listener{
        void onClearClick(int position);

        void onEditClick(int position);
    }
}
