package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.bean.ShuffleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner pager of the home screen. With two or more banners it reports a huge page count
 * and shows banner (page % real count), so the pager can keep moving on in both directions; the
 * caller starts it at real count x 100. A single banner is one page.
 */
public class BannerPagerAdapter extends PagerAdapter {

    public interface OnBannerClickListener {
        void onBannerClick(ShuffleBean banner);
    }

    private final Context context;
    private final List<ShuffleBean> banners = new ArrayList<>();
    private OnBannerClickListener listener;

    public BannerPagerAdapter(Context context) {
        this.context = context;
    }

    public void setBanners(List<ShuffleBean> banners) {
        this.banners.clear();
        this.banners.addAll(banners);
        notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public int getRealCount() {
        return banners.size();
    }

    @Override
    public int getCount() {
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ShuffleBean banner = banners.get(position % banners.size());
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(banner.getImage()).into(view);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClick(banner);
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
