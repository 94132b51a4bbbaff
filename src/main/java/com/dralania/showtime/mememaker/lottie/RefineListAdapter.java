/*
 * Draws the horizontal thumbnail strip for the materials being refined, reading the indexMap and
 * videoBeanMap instances that RefineActivity passes in. Each item loads its thumbnail without
 * Glide's memory or disk cache, shows a 1-based number and draws a red border when selected.
 * holderMap keeps the holders currently bound, by position, so setSelectedPosition can repaint
 * borders without rebinding.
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

import java.util.HashMap;
import java.util.Map;

public class RefineListAdapter extends RecyclerView.Adapter<RefineListAdapter.RefineHolder> {

    private Context context;
    private LayoutInflater inflater;

    private HashMap<Integer, VideoBean> videoBeanMap;//素材全局下标，VideoBean
    private HashMap<Integer, Integer> indexMap;//适配器下标，素材全局下标

    /**
     * Both caches are skipped so a file rewritten at the same path shows its new content.
     */
    private RequestOptions requestOptions;
    private RefineItemClickListener itemClickListener;

    private int selectedPosition = 0;//初始化第一个是选中的
    /**
     * Position to holder for holders currently bound. onBindViewHolder keeps one entry per holder.
     */
    private HashMap<Integer, RefineHolder> holderMap = new HashMap<>();

    public RefineListAdapter(Context context, HashMap<Integer, VideoBean> videoBeanMap, HashMap<Integer, Integer> indexMap) {
        this.context = context;
        this.videoBeanMap = videoBeanMap;
        this.indexMap = indexMap;
        inflater = LayoutInflater.from(context);
        requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * Repaints only holders present in holderMap. Any other position picks up the right border
     * when it is next bound.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        for (Map.Entry<Integer, RefineHolder> entry : holderMap.entrySet()) {
            RefineHolder holder = entry.getValue();
            if (entry.getKey() == selectedPosition) {
                Glide.with(context).load(R.drawable.red_bor_2).into(holder.borderImage);
            } else {
                Glide.with(context).load(R.drawable.white_bor_2).into(holder.borderImage);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Matches indexMap's size, because initRefineList fills both maps together.
        return videoBeanMap.size();
    }

    @Override
    public void onBindViewHolder(final RefineHolder holder, final int position) {
        // Drops the holder's old position entry before storing the new one, so a recycled holder
        // is not listed twice.
        holderMap.values().remove(holder);
        holderMap.put(position, holder);
        if (selectedPosition == position) {
            Glide.with(context).load(R.drawable.red_bor_2).apply(requestOptions).into(holder.borderImage);
        } else {
            Glide.with(context).load(R.drawable.white_bor_2).apply(requestOptions).into(holder.borderImage);
        }
        // The adapter position is mapped to a global index, because sourceBeansAlt is keyed by
        // material index.
        SourceBean currentSourceBean = AppConfig.sourceBeansAlt.get(indexMap.get(position));
        if (currentSourceBean != null) {
            String path1 = currentSourceBean.getCropCropPath();//原始路径
            // Prefers the initial crop path and falls back to the crop-crop path.
            String path = currentSourceBean.getCropInitPath() != null ? currentSourceBean.getCropInitPath() : path1;
            Glide.with(context).load(path).apply(requestOptions).into(holder.thumbImage);
        }
        // The label is 1-based: position 0 shows "1".
        holder.indexText.setText("" + (position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RefineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RefineHolder(inflater.inflate(R.layout.item_refine_list, parent, false));
    }

    public static class RefineHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage, borderImage;
        public TextView indexText;

        RefineHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.item_refine_img);
            borderImage = (ImageView) view.findViewById(R.id.item_refine_border);
            indexText = (TextView) view.findViewById(R.id.item_refine_text);
        }
    }

    public interface RefineItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(RefineItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
