/*
 * Lists labels as cards, each with a preview image and a title. Tapping the image opens
 * WebActivity with the label's id and name as the list_id and list_name extras. The card size
 * lives in static fields shared by every holder and every LabelAdapter. A holder created before
 * the size is known measures its own view after a post, and holders created later apply the stored
 * size at once.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.WebActivity;
import com.dralania.showtime.mememaker.bean.Labels;

import java.util.ArrayList;

public class LabelAdapter extends RecyclerView.Adapter {

    /**
     * Static, so once set these values last for the process and apply to every instance. They stay
     * 0 until the first measurement runs, and holders use cardHeight > 0 to tell whether that has
     * happened.
     */
    private static int cardWidth;
    private static int cardHeight;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Labels> labels;
    private RequestOptions requestOptions;
    private RequestOptions previewOptions;

    public LabelAdapter(Context context, ArrayList<Labels> labels) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
        this.requestOptions = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Preview loads cache both source and transformed data on disk, decode at the image's
        // original size, and prefer RGB_565, which uses 2 bytes per pixel instead of 4.
        this.previewOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .format(DecodeFormat.PREFER_RGB_565);
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LabelViewHolder vh = (LabelViewHolder)holder;
        Labels label = labels.get(position);

        // previewOptions becomes the default of the RequestManager from Glide.with(context) before
        // the label's all-preview image is loaded, so the full-size RGB_565 settings apply to this
        // load.
        Glide.with(context).setDefaultRequestOptions(this.previewOptions).load(label.getLabelImageAllPreview()).into(vh.image);
        vh.nameView.setText(label.getTitle());
        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // label is captured when the item is bound, so the extras describe the item this
                // holder showed at that bind.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("list_id", label.getLabelId());
                intent.putExtra("list_name", label.getLabelName());
                context.startActivity(intent);
            }
        });


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelViewHolder(inflater.inflate(R.layout.item_lable, parent, false));
    }

    public static class LabelViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;
        public TextView nameView;
        public View view;

        LabelViewHolder(View root) {
            super(root);
            image = root.findViewById(R.id.label_img);
            view = root.findViewById(R.id.label_view);
            nameView = root.findViewById(R.id.labels_name);

            // Card size is measured once from the first laid-out item and shared by all holders
            if(cardHeight > 0){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
                layoutParams.width = cardWidth;
                layoutParams.height = cardHeight;
                image.setLayoutParams(layoutParams);
            }else{
                // The view is not yet laid out inside the constructor, so its width there is 0.
                // The measurement is therefore posted to run later on the UI thread.
                view.post(() -> updateCardSize());
            }

        }
        /**
         * Stores the measured size in the static fields, so later holders skip the post, and sizes
         * this holder's image to match.
         */
        private void updateCardSize(){
            cardWidth = view.getWidth();
            // The height keeps a 9:16 ratio to the width, so a 320 px view gives 320*9/16 = 180.
            // Integer division drops the fraction: 100 gives 900/16 = 56.
            cardHeight = view.getWidth() * 9 / 16;

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            layoutParams.width = cardWidth;
            layoutParams.height = cardHeight;
            image.setLayoutParams(layoutParams);
        }
    }


}
