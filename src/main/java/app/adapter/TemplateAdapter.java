/*
 * Feeds a list with no practical end: getItemCount returns Integer.MAX_VALUE, and each position
 * maps onto the template list by modulo, so the pages repeat. Templates flagged as ads show a
 * native ad instead of the preview. That ad comes from AdHelper or NativeSimpleAdLoader, depending
 * on AppConfig.adNetwork, is cached in adViews by position and is destroyed when its page is
 * recycled. Other templates show a preview image, a name, the author, and an ad label that depends
 * on tariff and session count. Ad loading runs from bind through loadAdAsync to loadAd, and then
 * the AdLoadCallback puts the view into the holder if the holder still shows that position.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.util.ThreadUtils;

import ads.max.ui.NativeSimpleAdLoader;

import com.applovin.mediation.MaxAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.utils.AdHelper;
import com.dralania.showtime.mememaker.utils.MediaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<TemplateBean> templates = new ArrayList<>();
    private Activity activity;
    /**
     * Keyed by adapter position, not template index. The same ad template at a later wrapped
     * position loads its own ad. An entry is dropped when its page is recycled.
     */
    private HashMap<Integer, View> adViews = new HashMap<>();

    public TemplateAdapter(Context context, Activity activity, List<TemplateBean> templates) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.templates = templates;
    }

    /**
     * Removes a view from its current parent, if any. Android throws when addView is given a view
     * that already has a parent, which can happen with a cached ad view last shown by another
     * holder.
     */
    private void detachFromParent(View view) {
        if (view != null) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
        }
    }

    /**
     * Picks the ad source from AppConfig.adNetwork: 0 uses AdHelper's native ad, 1 uses
     * NativeSimpleAdLoader, and any other value loads nothing and never calls back. In both
     * loading branches, the view is cached under its position before the callback runs, so a later
     * bind of that position reuses it.
     */
    private void loadAd(int position, AdLoadCallback callback) {
        switch (AppConfig.adNetwork) {
            case 0:
                AdHelper.loadPreviewNativeAd(context, new AdHelper.NativeAdCallback() {
                    @Override
                    public void onNativeAdReady(NativeAd nativeAd, NativeAdView adView) {
                        AdHelper.populateNativeAdView(nativeAd, adView, -1);
                        adViews.put(position, adView);
                        if (callback != null) {
                            callback.onAdReady(adView);
                        }
                    }

                    @Override
                    public void onNativeAdFailed() {

                    }
                });
                break;
            case 1:
                NativeSimpleAdLoader.getInstance().loadAd(activity, new NativeSimpleAdLoader.NativeSimpleAdCallback() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onAdLoaded(MaxAd ad) {
                        // Loaded, clicked and shown events are each logged twice, once as a feed
                        // event and once as an all-ads event, both tagged with type "template".
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "template");
                        MediaUtils.logEvent(params, false, "", "ad_Feed_pull");
                        MediaUtils.logEvent(params, false, "", "ad_All_pull");
                    }

                    @Override
                    public void onAdFailed(String error) {
                    }

                    @Override
                    public void onAdClicked() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "template");
                        MediaUtils.logEvent(params, false, "", "ad_Feed_click");
                        MediaUtils.logEvent(params, false, "", "ad_All_click");
                    }

                    @Override
                    public void onViewReady(View adView) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("type", "template");
                        MediaUtils.logEvent(params, false, "", "ad_Feed_show");
                        MediaUtils.logEvent(params, false, "", "ad_All_show");
                        adViews.put(position, adView);
                        if (callback != null) {
                            callback.onAdReady(adView);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Hands loadAd to ThreadUtils.execute instead of calling it directly from the bind.
     */
    private void loadAdAsync(int position, AdLoadCallback callback) {
        ThreadUtils.execute(() -> {
            loadAd(position, callback);
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PreviewHolder pHolder = (PreviewHolder) holder;
        // With no templates, the modulo below would divide by zero, so the holder is left as it
        // is.
        if (templates.size() <= 0) {
            return;
        }
        // Wraps the position onto the list: with 3 templates, position 7 uses index 1.
        int index = position % templates.size();
        TemplateBean templateBean = templates.get(index);
        if (templateBean.isAds()) {
            pHolder.listContainer.setVisibility(View.GONE);
            pHolder.adContainer.setVisibility(View.VISIBLE);
            // Walks from the last child down to index 1 and removes each one, keeping only child 0
            // and dropping any ad left from a previous bind. Going backwards keeps the remaining
            // indices from shifting.
            for (int i = pHolder.adContainer.getChildCount() - 1; i >= 0; i--) {
                if (i > 0) {
                    View removeView = pHolder.adContainer.getChildAt(i);
                    pHolder.adContainer.removeView(removeView);
                }
            }
            if (adViews.containsKey(position)) {
                View adView = adViews.get(position);
                detachFromParent(adView);
                pHolder.adContainer.addView(adView);
            } else {
                // 使用接口回调方式处理广告加载结果
                loadAdAsync(position, new AdLoadCallback() {
                    @Override
                    public void onAdReady(View isAdView) {
                        // The holder may already be bound to another page when the ad arrives. The
                        // ad is added only if the holder still shows the position it was requested
                        // for, though it stays in adViews either way.
                        if (pHolder.getAdapterPosition() == position) {
                            pHolder.adContainer.addView(isAdView);
                        }
                    }
                });
            }
        } else {
            pHolder.listContainer.setVisibility(View.VISIBLE);
            pHolder.adContainer.setVisibility(View.GONE);

            Glide.with(context).load(templateBean.getPreview().getImage()).priority(Priority.HIGH).into(pHolder.backgroundImage);
            pHolder.backgroundImage.setVisibility(View.VISIBLE);
            pHolder.statusImage.setVisibility(View.GONE);
            pHolder.nameText.setText(templateBean.getName());
            // Counts are cleared and the love icon is reset because the holder may have last shown
            // another page.
            pHolder.loveText.setText("");
            pHolder.shareText.setText("");
            pHolder.loveImage.setImageResource(R.mipmap.preview_love);
            // When signed in and the author's portrait path contains "/portrait/", the signed-in
            // user's name and avatar are shown instead of the template's author data.
            if (AppConfig.isSignedIn && templateBean.getAuthor().getPortrait().contains("/portrait/")) {
                String text = AppConfig.userName;
                pHolder.authorText.setText(text);
                Glide.with(context).load(AppConfig.userAvatar).into(pHolder.authorImage);
            } else {
                String text = templateBean.getAuthor().getNickname();
                pHolder.authorText.setText(text);
                // An empty portrait string falls back to the bundled avatar icon.
                if (templateBean.getAuthor().getPortrait().equals("")) {
                    Glide.with(context).load(R.mipmap.avatar_icon).into(pHolder.authorImage);
                } else {
                    Glide.with(context).load(templateBean.getAuthor().getPortrait()).into(pHolder.authorImage);
                }
            }
            // In the first session, the ad label stays hidden for every template.
            if (AppConfig.sessionCount == 1) {
                pHolder.adLabel.setVisibility(View.GONE);
            } else {
                int tariff = templateBean.getTariff();
                // Tariffs -3 to -1 show the label and 0 hides it; any other value leaves the label
                // as the holder last had it.
                switch (tariff) {
                    case -3:
                    case -2:
                    case -1:
                        pHolder.adLabel.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        pHolder.adLabel.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A page that leaves the pager gives up its ad, so only the ads of pages near the screen
        // stay cached. Coming back to that position loads a new ad.
        View adView = adViews.remove(holder.getAdapterPosition());
        // Only AdHelper's NativeAdView is destroyed here; a view from NativeSimpleAdLoader is just
        // dropped from the cache.
        if (adView instanceof NativeAdView) {
            ((NativeAdView) adView).destroy();
        }
    }

    public interface AdLoadCallback {
        void onAdReady(View adView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(inflater.inflate(R.layout.fragment_preview, parent, false));
    }

    @Override
    public int getItemCount() {
        // With Integer.MAX_VALUE the list scrolls almost without end, and the modulo in
        // onBindViewHolder keeps every position inside the template list.
        return Integer.MAX_VALUE;
    }

    private static class PreviewHolder extends RecyclerView.ViewHolder {

        public ImageView backgroundImage;
        public ImageView statusImage;
        public TextView nameText;
        public TextView loveText;
        public TextView shareText;
        public ImageView loveImage;
        public TextView actionButton;
        public TextView adLabel;
        private ImageView authorImage;
        private TextView authorText;
        private RelativeLayout listContainer;
        private FrameLayout adContainer;

        PreviewHolder(View view) {
            super(view);
            backgroundImage = (ImageView) view.findViewById(R.id.preview_bg);
            statusImage = (ImageView) view.findViewById(R.id.preview_status);
            nameText = (TextView) view.findViewById(R.id.preview_name);
            loveText = (TextView) view.findViewById(R.id.preview_love_text);
            shareText = (TextView) view.findViewById(R.id.preview_share_text);
            loveImage = (ImageView) view.findViewById(R.id.preview_love_img);
            actionButton = (TextView) view.findViewById(R.id.preview_btn);
            adLabel = (TextView) view.findViewById(R.id.preview_ad_view);
            authorImage = (ImageView) view.findViewById(R.id.preview_author_img);
            authorText = (TextView) view.findViewById(R.id.preview_author_text);
            listContainer = (RelativeLayout) view.findViewById(R.id.preview_list_view);
            adContainer = (FrameLayout) view.findViewById(R.id.preview_ads_view);

            if (MyApplication.language.equals("ar")) {
                nameText.setGravity(Gravity.RIGHT);
                authorText.setGravity(Gravity.RIGHT);
            }
        }
    }
}
