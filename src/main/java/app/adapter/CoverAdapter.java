/*
 * Feeds a RecyclerView of cover pages, where each position holds either a native ad page or a
 * video page, both drawn from the same item layout. Each video bind gets a new ExoPlayer, and all
 * players share one media source factory that reads through the DataCache disk cache. Each player
 * is kept in activePlayers until a rebind or recycle releases it, so pauseAll can reach it. Ad
 * pages load a native ad after the bind returns, keep the finished view in adViews by position,
 * and record progress in adStates, which getAdState reports and loadAds uses to retry failed
 * loads.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.DataCache;
import app.config.AppConfig;
import app.util.ThreadUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.applovin.mediation.MaxAd;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.CoverDataBean;
import com.dralania.showtime.mememaker.utils.AdHelper;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.view.LoadingLine;

import ads.max.ui.NativeAdLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class CoverAdapter extends RecyclerView.Adapter<CoverAdapter.CoverViewHolder> {

    /**
     * Called when a touch on the use button ends with ACTION_UP, with the item bound to that page.
     */
    public interface CoverClickListener {
        void onCoverClick(CoverDataBean item);
    }

    private Context context;
    private Activity activity;
    private ArrayList<CoverDataBean> covers = new ArrayList<>();
    /**
     * Set directly or through setOnCoverClickListener; while it is null, the use button only runs
     * its press animation.
     */
    public CoverClickListener clickListener;
    private LayoutInflater inflater;

    /**
     * Finished ad views keyed by adapter position, so a page that scrolls back into view shows the
     * same ad without a new request. Nothing in this class removes entries, so keys stay tied to
     * positions even after setCovers replaces the list.
     */
    private HashMap<Integer, View> adViews = new HashMap<>();
    private DefaultMediaSourceFactory mediaSourceFactory;
    /**
     * Players not yet released; every remove from this list is paired with a release.
     */
    private LinkedList<SimpleExoPlayer> activePlayers = new LinkedList<>();
    // ad load state per position: 0 loading, 1 loaded, 2 failed
    private HashMap<Integer, Integer> adStates = new HashMap<>();

    /**
     * Builds the media source factory once for all players: reads go to the cache first, misses
     * are fetched over HTTP, and fetched bytes are written back.
     */
    public CoverAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);

        // Cross-protocol redirects are off by default in this factory; enabling them lets a
        // redirect from http to https, or the reverse, be followed.
        DefaultHttpDataSource.Factory bHttpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true);

        // The write sink uses the same cache as the read side, so bytes streamed once become cache
        // hits on later binds.
        com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory cacheDataSourceFactory = new com.google.android.exoplayer2.upstream.cache.CacheDataSource.Factory()
                .setCache(DataCache.getCache(this.context))
                .setUpstreamDataSourceFactory(bHttpDataSourceFactory)
                .setCacheWriteDataSinkFactory(new com.google.android.exoplayer2.upstream.cache.CacheDataSink.Factory().setCache(DataCache.getCache(this.context)));
        mediaSourceFactory = new DefaultMediaSourceFactory(cacheDataSourceFactory);
    }

    /**
     * One holder serves both page kinds: listRoot holds the video page and adContainer the ad
     * page, and onBindViewHolder shows one and hides the other.
     */
    public static class CoverViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public PlayerView videoPlayer;
        public ImageView statusImage;
        public ImageView authorAvatar;
        public TextView authorName;
        public TextView contentText;
        public RelativeLayout buttonContainer;
        public RelativeLayout listRoot;
        public TextView useButton;
        public ImageView loveIcon;
        public TextView loveText;
        public ImageView shareIcon;
        public TextView shareText;
        public LoadingLine loadingLine;

        public TextView adSignButton;

        public RelativeLayout adContainer;
        public FrameLayout adLayout;
        public LoadingLine adLoadingLine;

        CoverViewHolder(View itemView) {
            super(itemView);

            listRoot = itemView.findViewById(R.id.cover_list_view);
            videoPlayer = itemView.findViewById(R.id.cover_video);
            coverImage = itemView.findViewById(R.id.cover_img);
            statusImage = itemView.findViewById(R.id.cover_status);
            authorAvatar = itemView.findViewById(R.id.cover_auth_photo);
            authorName = itemView.findViewById(R.id.cover_auth_name);
            buttonContainer = itemView.findViewById(R.id.cover_btn_view);
            useButton = itemView.findViewById(R.id.cover_use_btn);
            adSignButton = itemView.findViewById(R.id.cover_ad_btn_sign);
            contentText = itemView.findViewById(R.id.cover_content);
            loveIcon = itemView.findViewById(R.id.cover_love_img);
            loveText = itemView.findViewById(R.id.cover_love_text);
            shareIcon = itemView.findViewById(R.id.cover_share_img);
            shareText = itemView.findViewById(R.id.cover_share_text);
            loadingLine = itemView.findViewById(R.id.cover_line);
            adContainer = itemView.findViewById(R.id.cover_ad_view);
            adLayout = itemView.findViewById(R.id.cover_ad_layout);
            adLoadingLine = itemView.findViewById(R.id.cover_ad_line);

            // For the Arabic UI the description and author name are right-aligned;
            // MyApplication.language must be non-null here, or equals throws.
            if (MyApplication.language.equals("ar")) {
                contentText.setGravity(Gravity.RIGHT);
                authorName.setGravity(Gravity.RIGHT);
            }
        }
    }

    /**
     * Returns a player that is paused, at the default position of the first item, and looping;
     * nothing in this adapter starts playback.
     */
    private SimpleExoPlayer createPlayer() {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context)
                .setLoadControl(new DefaultLoadControl())
                .setMediaSourceFactory(mediaSourceFactory)
                .build();
        player.setPlayWhenReady(false);
        player.seekTo(0, C.TIME_UNSET);
        // REPEAT_MODE_ALL with a single media item makes that video loop.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        return player;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final CoverViewHolder h, final int pos) {
        // Guards against a bind for a position past the end of the list, for example one still
        // pending after setCovers set a shorter list.
        if (this.covers.size() <= pos) return;
        final CoverDataBean item = covers.get(pos);
        if (item == null) return;

        if (item.isAds()) {
            h.listRoot.setVisibility(View.GONE);
            h.adContainer.setVisibility(View.VISIBLE);

            // keep only the first child of the ad layout
            for (int i = h.adLayout.getChildCount() - 1; i >= 0; i--) {
                // Walks down from the last index so removing a child does not shift children not
                // yet visited; every child but index 0 goes, clearing an ad view left by an
                // earlier bind of this recycled holder.
                if (i > 0) {
                    View view = h.adLayout.getChildAt(i);
                    h.adLayout.removeView(view);
                }
            }

            if (adViews.containsKey(pos)) {
                h.adLoadingLine.stopLoading();
                h.adLoadingLine.setVisibility(View.GONE);

                View view = adViews.get(pos);
                // A view can have only one parent, and a cached ad view may still sit in another
                // holder's adLayout; without this detach, addView would throw
                // IllegalStateException.
                detachFromParent(view);
                h.adLayout.addView(view);
            } else {
                // State 0 is recorded before the request starts, so getAdState reports loading
                // rather than the default 2.
                adStates.put(pos, 0);
                h.adLoadingLine.startLoading();
                h.adLoadingLine.setVisibility(View.VISIBLE);
                loadAdAsync(pos, new AdLoadCallback() {
                    @Override
                    public void onAdLoaded(View view) {
                        adStates.put(pos, 1);
                        // By the time the ad arrives this holder may show another position; loadAd
                        // has already stored the view in adViews, so a later bind of pos still
                        // shows it.
                        if (h.getAdapterPosition() != pos) return;
                        h.adLoadingLine.stopLoading();
                        h.adLoadingLine.setVisibility(View.GONE);
                        h.adLayout.addView(view);
                    }
                    @Override
                    public void onAdFailed() {
                        // Only the state changes here; a later loadAds call rebinds the position,
                        // and because no view was cached, that bind starts a new load.
                        adStates.put(pos, 2);
                    }
                });
            }
        } else {
            // Start of the interval logged as Discover_VideoLoading, from bind to first playback.
            final long startTime = new Date().getTime();

            h.listRoot.setVisibility(View.VISIBLE);
            h.adContainer.setVisibility(View.GONE);

            // The button row shows only when the source equals the cover_sign_3 string and the
            // attr id is non-empty with no hyphen. For example, id "123" shows it, while "" or
            // "a-b" hides it.
            if (item.getSource().equals(this.context.getResources().getString(R.string.cover_sign_3)) && !item.getAttr().getId().equals("") && !item.getAttr().getId().contains("-")) {
                // In the first session the ad marker is hidden whatever the tariff; later, tariffs
                // -3 to -1 show it and 0 hides it, while other values leave the visibility the
                // recycled holder already had.
                if (AppConfig.sessionCount == 1) {
                    h.adSignButton.setVisibility(View.GONE);
                } else {
                    int tariff = item.getAttr().getTariff();
                    if (tariff == -3 || tariff == -2 || tariff == -1) {
                        h.adSignButton.setVisibility(View.VISIBLE);
                    } else if (tariff == 0) {
                        h.adSignButton.setVisibility(View.GONE);
                    }
                }
                h.buttonContainer.setVisibility(View.VISIBLE);
            } else {
                h.buttonContainer.setVisibility(View.GONE);
            }

            // Resets views a recycled holder may have changed: the cover image was hidden once its
            // earlier video started playing.
            h.statusImage.setVisibility(View.GONE);
            h.coverImage.setVisibility(View.VISIBLE);

            Glide.with(this.context).load(item.getCover()).into(h.coverImage);
            h.authorName.setText("@" + item.getAuthor().getNickname());
            if (!item.getAuthor().getPortrait().equals("") && !item.getAuthor().getPortrait().equals("local://default")) {
                Glide.with(this.context).load(item.getAuthor().getPortrait()).into(h.authorAvatar);
            } else {
                Glide.with(this.context).load(R.mipmap.avatar_icon).into(h.authorAvatar);
            }
            h.contentText.setText(item.getDescribed());

            // The loading line runs until onIsPlayingChanged first reports playing.
            h.loadingLine.startLoading();
            h.loadingLine.setVisibility(View.VISIBLE);

            h.loveText.setText(MediaUtils.formatCountShort(item.getLoveNum()));
            h.shareText.setText(MediaUtils.formatCountShort(item.getShareNum()));

            // Love status 0 shows the plain heart; any other value shows the red one.
            if (item.getLoveStatus() == 0) {
                Glide.with(this.context).load(R.mipmap.preview_love).into(h.loveIcon);
            } else {
                Glide.with(this.context).load(R.mipmap.preview_love_red).into(h.loveIcon);
            }

            MediaItem mediaItem = MediaItem.fromUri(item.getVideo());
            // Releasing the holder's previous player first keeps at most one live player per
            // holder. Removing it from activePlayers keeps pauseAll from touching a released
            // player.
            SimpleExoPlayer oldPlayer = (SimpleExoPlayer) h.videoPlayer.getPlayer();
            if (oldPlayer != null) {
                activePlayers.remove(oldPlayer);
                oldPlayer.release();
            }
            SimpleExoPlayer player = createPlayer();
            activePlayers.add(player);
            h.videoPlayer.setPlayer(player);
            // Preparing right away starts buffering while the player is still paused.
            player.setMediaItem(mediaItem);
            player.prepare();

            // One-element arrays give the anonymous listener mutable counters that belong to this
            // player alone.
            final int[] errorCount = {0};
            final boolean[] loadingLogged = {false};
            player.addListener(new Player.EventListener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (isPlaying) {
                        long endTime = new Date().getTime();
                        // The loading time is logged once per player and only when positive: a
                        // bind at 1000 ms and first play at 1800 ms logs time "800". The show
                        // event is logged on every change into playing, including each resume.
                        if (!loadingLogged[0] && endTime - startTime > 0) {
                            HashMap<String, String> loadingParams = new HashMap<>();
                            loadingParams.put("id", String.valueOf(item.getId()));
                            loadingParams.put("time", "" + (endTime - startTime));
                            MediaUtils.logEvent(loadingParams, true, String.valueOf(item.getId()), "Discover_VideoLoading");
                        }
                        loadingLogged[0] = true;

                        HashMap<String, String> showParams = new HashMap<>();
                        showParams.put("id", String.valueOf(item.getId()));
                        MediaUtils.logEvent(showParams, true, String.valueOf(item.getId()), "Discover_VideoShow");

                        // The thumbnail stays visible until video frames play, then both it and
                        // the loading line are hidden.
                        h.coverImage.setVisibility(View.GONE);
                        h.loadingLine.stopLoading();
                        h.loadingLine.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    error.printStackTrace();
                    // Re-prepares at most twice per player, and only while the network is
                    // available: the first and second errors retry, the third is left as is.
                    if (errorCount[0] < 2 && MediaUtils.isNetworkAvailable(context)) {
                        player.prepare();
                        errorCount[0]++;
                    }
                }
            });

            // A touch listener instead of a click listener gives a press effect, scaling to 0.8 on
            // down and back to 1.0 on up or cancel. Returning true consumes the gesture, so
            // ACTION_UP arrives here, and only up fires the click.
            h.useButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            h.useButton.animate()
                                    .scaleX(0.8f)
                                    .scaleY(0.8f)
                                    .setDuration(100)
                                    .start();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            h.useButton.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(100)
                                    .start();

                            if (clickListener != null) {
                                clickListener.onCoverClick(item);
                            }
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            h.useButton.animate()
                                    .scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(100)
                                    .start();
                            break;
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Removes the view from its current parent, if any, so it can be added elsewhere; a null view
     * is ignored.
     */
    private void detachFromParent(View view) {
        if (null != view) {
            ViewGroup group = (ViewGroup) view.getParent();
            if (null != group) {
                group.removeView(view);
            }
        }
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new CoverViewHolder(inflater.inflate(R.layout.item_cover_list, parent, false));
    }

    /**
     * Pauses every player still in activePlayers; they stay prepared, so playback can resume
     * without rebuffering.
     */
    public void pauseAll() {
        for (SimpleExoPlayer player : activePlayers) {
            if (player != null) {
                player.pause();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(CoverViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.videoPlayer.getPlayer() != null) {
            holder.videoPlayer.getPlayer().pause();
        }
    }

    @Override
    public void onViewRecycled(CoverViewHolder holder) {
        super.onViewRecycled(holder);
        SimpleExoPlayer player = (SimpleExoPlayer) holder.videoPlayer.getPlayer();
        if (player != null) {
            activePlayers.remove(player);
            player.release();
        }
    }

    /**
     * Keeps the caller's list reference and rebinds every item; adStates and adViews stay keyed by
     * position.
     */
    public void setCovers(ArrayList<CoverDataBean> covers) {
        this.covers = covers;
        this.notifyDataSetChanged();
    }

    public void setOnCoverClickListener(CoverClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.covers.size();
    }

    /**
     * Returns 0 for loading, 1 for loaded, 2 for failed; a position never bound as an ad page also
     * reports 2.
     */
    public int getAdState(int pos) {
        if (adStates.containsKey(pos)) {
            return this.adStates.get(pos);
        }
        return 2;
    }

    /**
     * Binds every ad page whose load failed again, so each one starts a new load.
     */
    public void loadAds() {
        // Iterates over a copy of the keys so that map updates made while the loop runs cannot
        // disturb it.
        for (Integer pos : new ArrayList<>(adStates.keySet())) {
            if (adStates.get(pos) == 2) {
                notifyItemChanged(pos);
            }
        }
    }

    /**
     * Posts the request through ThreadUtils so the bind returns before any ad request starts.
     */
    private void loadAdAsync(int pos, AdLoadCallback callback) {
        ThreadUtils.post(() -> loadAd(pos, callback));
    }

    /**
     * Outcome of one ad request; onAdLoaded receives the view that is already stored in adViews.
     */
    public interface AdLoadCallback {
        void onAdLoaded(View view);
        void onAdFailed();
    }

    /**
     * AppConfig.adNetwork picks the backend: 0 uses the Google Mobile Ads native ad, 1 uses
     * NativeAdLoader. Any other value starts no request and leaves the state at 0.
     */
    private void loadAd(int pos, AdLoadCallback callback) {
        if (AppConfig.adNetwork == 0) {
            AdHelper.loadDiscoverNativeAd(context, new AdHelper.NativeAdCallback() {
                @Override
                public void onNativeAdReady(NativeAd nativeAd, NativeAdView adView) {
                    // Fills the ad view with the ad's assets before it is cached, so a reused view
                    // is already complete.
                    AdHelper.populateNativeAdView(nativeAd, adView, -1);
                    adViews.put(pos, adView);
                    if (callback != null) {
                        callback.onAdLoaded(adView);
                    }
                }

                @Override
                public void onNativeAdFailed() {
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }
            });

        } else if (AppConfig.adNetwork == 1) {
            // This backend reports load, view readiness, failure and click separately; only
            // onViewReady delivers a view to cache and show.
            NativeAdLoader.getInstance().loadAd(activity, new NativeAdLoader.NativeAdCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // Each analytics step is logged twice, under a feed-specific and an all-ads
                    // event name, with type "discover".
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "discover");
                    MediaUtils.logEvent(params, false, "", "ad_Feed_pull");
                    MediaUtils.logEvent(params, false, "", "ad_All_pull");
                }

                @Override
                public void onViewReady(View adView) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "discover");
                    MediaUtils.logEvent(params, false, "", "ad_Feed_show");
                    MediaUtils.logEvent(params, false, "", "ad_All_show");

                    adViews.put(pos, adView);
                    if (callback != null) {
                        callback.onAdLoaded(adView);
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    if (callback != null) {
                        callback.onAdFailed();
                    }
                }

                @Override
                public void onAdClicked() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "discover");
                    MediaUtils.logEvent(params, false, "", "ad_Feed_click");
                    MediaUtils.logEvent(params, false, "", "ad_All_click");
                }
            });
        }
    }
}
