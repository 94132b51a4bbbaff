/*
 * Shows numbered text-effect choices, each over the same preview image, and keeps at most one of
 * them selected. A tap tells TextAdapterListener the tapped position and whether it was already
 * selected. It then toggles selectedPosition and redraws every item, so the selected item shows
 * its mask while the rest show their text.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daasuu.epf.bean.EffectBean;
import com.dralania.showtime.mememaker.R;

import java.util.List;

public class TextEffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<EffectBean> fonts;
    private TextAdapterListener selectListener;
    /**
     * -1 is the no-selection value. It is restored when the selected item is tapped again.
     */
    private int selectedPosition = -1;
    private String previewUrl;

    public TextEffectAdapter(Context context, List<EffectBean> fonts, String previewUrl) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fonts = fonts;
        this.previewUrl = previewUrl;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FontHolder pHolder = (FontHolder) holder;
        // Numbers start at 1, so position 0 shows "1".
        pHolder.numberText.setText((position + 1) + "");
        EffectBean t = fonts.get(position);
        String text = t.getFont().getText();
        if (text.length() > 1) {
            pHolder.fontText.setText(text);
        } else {
            pHolder.fontText.setText("");
        }
        // Every item loads the single previewUrl given to the constructor; only the text differs
        // from item to item.
        Glide.with(context).load(previewUrl).into(pHolder.previewImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelected is read before selectedPosition changes, so a value of true tells the
                // listener that this tap deselects the item.
                boolean isSelected = selectedPosition == position;
                if (selectListener != null) {
                    selectListener.onFontSelected(position, isSelected);
                }
                // With item 2 selected, tapping 2 reports (2, true) and sets -1; tapping 4 next
                // reports (4, false) and sets 4.
                if (isSelected) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                // A full refresh is needed because the previously selected item, at some other
                // position, must lose its mask as well.
                TextEffectAdapter.this.notifyDataSetChanged();
            }
        });
        boolean isSelected = selectedPosition == position;
        if (isSelected) {
            // The selected item hides its text and the mask image, so only the mask view shows.
            pHolder.maskView.setVisibility(View.VISIBLE);
            pHolder.maskImage.setVisibility(View.GONE);
            pHolder.fontText.setVisibility(View.GONE);
        } else {
            pHolder.maskView.setVisibility(View.GONE);
            pHolder.maskImage.setVisibility(View.VISIBLE);
            pHolder.fontText.setVisibility(View.VISIBLE);
            if (text.length() > 0) {
                pHolder.fontText.setText(text);
            } else {
                pHolder.fontText.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(inflater.inflate(R.layout.new_item_merge_text, parent, false));
    }

    private final class FontHolder extends RecyclerView.ViewHolder {

        public ImageView previewImage;
        public TextView maskView;
        public TextView fontText;
        public ImageView maskImage;
        public TextView numberText;

        FontHolder(View view) {
            super(view);
            previewImage = (ImageView) view.findViewById(R.id.merge_text_img);
            maskView = (TextView) view.findViewById(R.id.merge_text_mask);
            fontText = (TextView) view.findViewById(R.id.merge_text_text);
            numberText = (TextView) view.findViewById(R.id.merge_text_num);
            maskImage = (ImageView) view.findViewById(R.id.files_list_mask);
        }
    }

    public void setSelectListener(TextAdapterListener listener) {
        this.selectListener = listener;
    }

    public interface TextAdapterListener {
        void onFontSelected(int position, boolean isSelected);
    }
}
