/*
 * Shows up to five album moments followed by one extra slot, all in the same item layout. Each
 * holder has two alternative panels, addView and momentView. onBindViewHolder shows momentView
 * only in the last slot, and in every other slot it shows addView with a cover, title, date and
 * flag. The item count is derived from the album list, both in the constructor and in setAlbums,
 * and both panels report taps with the bound position through AlbumActionListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MomentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AlbumDataBean> albums;
    private LayoutInflater inflater;
    private AlbumActionListener listener;
    /**
     * Derived as min(albums.size(), 5) + 1. Three albums give 4 items: positions 0 to 2 are albums
     * and 3 is the extra slot. Eight albums give 6 items, so only albums 0 to 4 appear.
     */
    private int itemCount;

    public MomentAdapter(Context context, ArrayList<AlbumDataBean> albums) {
        this.context = context;
        this.albums = albums;
        this.inflater = LayoutInflater.from(context);
        if (this.albums.size() < 5) {
            itemCount = this.albums.size() + 1;
        } else {
            itemCount = 6;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AlbumMomentHolder pHolder = (AlbumMomentHolder) holder;
        // The last position never reads albums, which is why the count can be one more than the
        // list size.
        if (position == itemCount - 1) {
            pHolder.addView.setVisibility(View.GONE);
            pHolder.momentView.setVisibility(View.VISIBLE);
        } else {
            pHolder.addView.setVisibility(View.VISIBLE);
            pHolder.momentView.setVisibility(View.GONE);
            AlbumDataBean album = albums.get(position);
            RequestOptions requestOptions = new RequestOptions();
            // Decodes the cover at 300 by 300 pixels rather than at the view's own size.
            requestOptions.override(300, 300);
            Glide.with(context).load(album.getMomentCover()).apply(requestOptions).into(pHolder.coverImage);
            String filePath = album.getFilePath();
            File file = new File(filePath + "/look.txt");
            // A look.txt file inside the album's folder turns on the flag icon.
            if (file.exists()) {
                pHolder.flagImage.setVisibility(View.VISIBLE);
            } else {
                pHolder.flagImage.setVisibility(View.GONE);
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(album.getShowTime());
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added. The parts are not zero-padded, so July
            // appears as "7", not "07".
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String time = year + "-" + month + "-" + day;
            pHolder.titleText.setText(album.getTemplate().getName());
            pHolder.timeText.setText(time);
        }

        pHolder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMomentClick(position);
                }
            }
        });
        pHolder.momentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumMomentHolder(inflater.inflate(R.layout.item_mine_moment, parent, false));
    }

    public static final class AlbumMomentHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView titleText;
        public ImageView flagImage;
        public TextView timeText;
        private RelativeLayout addView;
        private RelativeLayout momentView;

        AlbumMomentHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.item_moment_img);
            flagImage = (ImageView) view.findViewById(R.id.item_moment_flag);
            titleText = (TextView) view.findViewById(R.id.item_moment_text);
            timeText = (TextView) view.findViewById(R.id.item_moment_time);
            addView = (RelativeLayout) view.findViewById(R.id.moment_view1);
            momentView = (RelativeLayout) view.findViewById(R.id.moment_view2);
        }
    }

    public interface AlbumActionListener {
        void onMomentClick(int position);
        void onAddClick(int position);
    }

    /**
     * Recomputes the count with the same rule as the constructor; the list on screen changes only
     * after the caller notifies the adapter.
     */
    public void setAlbums(ArrayList<AlbumDataBean> albums) {
        this.albums = albums;
        if (this.albums.size() < 5) {
            itemCount = this.albums.size() + 1;
        } else {
            itemCount = 6;
        }
    }

    public void setListener(AlbumActionListener listener) {
        this.listener = listener;
    }

}
