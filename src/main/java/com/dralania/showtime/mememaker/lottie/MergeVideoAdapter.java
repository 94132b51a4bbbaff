/*
 * Shows the numbered slots that a merge uses, each drawn as filled or empty depending on whether
 * AppConfig.sourceBeans has an entry at that position. A filled slot loads its image from a path
 * on the matching AppConfig.sourceBeansAlt entry, built from AppConfig.workDir and the VideoBean's
 * lottie path the first time it is needed. When there is no alternate entry, the image comes from
 * the source's operable path. A clear tap resets the slot and reports it. A thumbnail tap logs an
 * event, then reports either a replace or an edit for that position to the MergeActionListener
 * given to setActionListener.
 */
package com.dralania.showtime.mememaker.lottie;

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
import com.dralania.showtime.mememaker.bean.SourceBean;
import com.dralania.showtime.mememaker.bean.VideoBean;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.util.HashMap;
import java.util.List;

class MergeVideoAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<VideoBean> videos;
    private MergeActionListener actionListener;

    private RequestOptions options;
    private LayoutInflater inflater;

    public MergeVideoAdapter(Context context, List<VideoBean> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(context);
        // No memory or disk cache is used, so each bind reads the image at its path again.
        options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tholder, final int position) {
        MergeViewHolder holder = (MergeViewHolder) tholder;
        // Labels start at 1, so position 2 shows "3".
        holder.numView.setText("" + (position + 1));
        // The thumbnail click handler below keeps this bean and reads its source id.
        VideoBean bean = videos.get(position);
        if (AppConfig.sourceBeans.containsKey(position)) {
            SourceBean bean2 = AppConfig.sourceBeansAlt.get(position);
            String path;
            // The alternate entry wins: its stored temp path is used when set, and otherwise a
            // path is built now.
            if (bean2 != null) {
                path = bean2.getTempUsePath();
                // Build and cache the path on first use
                if (path == null) {
                    // The path is built once and stored on the bean, so later binds reuse it even
                    // if workDir changes. For example, a base of "base" and a lottie path
                    // of "img.png" give "base/img.png".
                    path = AppConfig.workDir + "/" + bean.getLottiePath();
                    bean2.setTempUsePath(path);
                }
            } else {
                // With no alternate entry, the image comes from the source's operable path.
                path = AppConfig.sourceBeans.get(position).getOperablePath();
            }
            Glide.with(context).load(path).apply(options).into(holder.thumbView);
            // A filled slot shows clear and edit and hides replace and the mask.
            holder.clearView.setVisibility(View.VISIBLE);
            holder.maskView.setVisibility(View.GONE);
            holder.editView.setVisibility(View.VISIBLE);
            holder.replaceView.setVisibility(View.GONE);

        } else {
            // An empty slot shows only the replace label over the placeholder image.
            holder.clearView.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.replaceView.setVisibility(View.VISIBLE);
            holder.editView.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.files_white_bg).into(holder.thumbView);
        }

        holder.clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The slot is switched to the empty look before the listener is told, matching
                    // the empty branch above; with no listener set, the tap changes nothing.
                    holder.clearView.setVisibility(View.GONE);
                    holder.maskView.setVisibility(View.GONE);
                    holder.editView.setVisibility(View.GONE);
                    holder.replaceView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.files_white_bg).into(holder.thumbView);
                    actionListener.onClearClick(position);
                }
            }
        });

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every thumbnail tap, whether or not a listener is set.
                HashMap<String, String> params = new HashMap<>();
                params.put("id", AppConfig.templateId);
                MediaUtils.logEvent(params, true,AppConfig.templateId,"edit_replace_btn_click");
                // Replace is chosen only when the bean's source id is 0 and the clear button is
                // hidden. For example, source id 0 on an empty slot goes to onReplaceClick, while
                // source id 0 on a filled slot, or any nonzero id, goes to onEditClick.
                if (actionListener != null && bean.getSourceId() == 0 && holder.clearView.getVisibility() == View.GONE) {
                    actionListener.onReplaceClick(position);
                } else if (actionListener != null) {
                    actionListener.onEditClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MergeViewHolder(inflater.inflate(R.layout.item_merge_video, parent, false));
    }

    public final class MergeViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public ImageView clearView;
        public TextView numView;
        public View maskView;
        public TextView replaceView;
        public TextView editView;

        MergeViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.merge_video_img);
            clearView = itemView.findViewById(R.id.merge_video_clear);
            numView = itemView.findViewById(R.id.merge_video_num);
            maskView = itemView.findViewById(R.id.merge_video_mask);
            replaceView = itemView.findViewById(R.id.merge_video_replace);
            editView = itemView.findViewById(R.id.merge_video_edit);
        }
    }

    public void setActionListener(MergeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface MergeActionListener {
        void onClearClick(int position);

        void onReplaceClick(int position);

        void onEditClick(int position);
    }
}
