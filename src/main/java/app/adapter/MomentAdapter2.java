/*
 * Lists every saved album moment with its cover, template name, the date from getShowTime and a
 * flag, with no extra slot and no cap on the count. A tap on the cover reports the bound position
 * to MomentClickListener.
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
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.AlbumDataBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class MomentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AlbumDataBean> moments;
    private LayoutInflater inflater;
    /**
     * Stays null until setClickListener is called, and cover taps are ignored while it is null.
     */
    private MomentClickListener listener;

    public MomentAdapter2(Context context, ArrayList<AlbumDataBean> moments) {
        this.context = context;
        this.moments = moments;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MomentItemHolder pHolder = (MomentItemHolder) holder;
        AlbumDataBean bean = moments.get(position);
        // Unlike MomentAdapter, no size override is applied here, so Glide sizes the cover to fit
        // the image view.
        Glide.with(context).load(bean.getMomentCover()).into(pHolder.coverImage);
        pHolder.titleText.setText(bean.getTemplate().getName());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(bean.getShowTime());
        int year = calendar.get(Calendar.YEAR);
        // MONTH starts at 0, hence the +1; the date reads year-month-day without zero padding.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String time = year + "-" + month + "-" + day;
        pHolder.timeText.setText(time);
        String filePath = bean.getFilePath();
        File file = new File(filePath + "/look.txt");
        // The flag shows only when a look.txt file exists in the moment's folder, and this file
        // check runs on every bind.
        if (file.exists()) {
            pHolder.flagImage.setVisibility(View.VISIBLE);
        } else {
            pHolder.flagImage.setVisibility(View.GONE);
        }
        // Only the cover is clickable; the title, date and flag do not report taps.
        pHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMomentClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MomentItemHolder(inflater.inflate(R.layout.item_moment, parent, false));
    }

    public static final class MomentItemHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView titleText;
        public TextView timeText;
        public ImageView flagImage;

        MomentItemHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.item_moment_img);
            titleText = (TextView) view.findViewById(R.id.item_moment_text);
            timeText = (TextView) view.findViewById(R.id.item_moment_time);
            flagImage = (ImageView) view.findViewById(R.id.item_moment_flag);
        }
    }

    public interface MomentClickListener {
        void onMomentClick(int position);
    }

    public void setClickListener(MomentClickListener listener) {
        this.listener = listener;
    }
}
