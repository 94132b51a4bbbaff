package ads.max.core;

import com.dralania.showtime.mememaker.R;

/**
 * View ids inside the native ad layouts (LayoutIds) that the MAX view binder fills. They are the
 * ids the AdMob native layouts use for the same parts.
 */
public final class NativeViewIds
{
    public static final int titleTextViewId = R.id.native_ad_title;
    public static final int bodyTextViewId = R.id.native_ad_content;
    public static final int iconImageViewId = R.id.native_ad_icon;
    /**
     * A ViewGroup: the media image is added into it.
     */
    public static final int mediaContentViewGroupId = R.id.native_ad_media;
    public static final int callToActionButtonId = R.id.native_ad_button;
    /**
     * A RelativeLayout whose parent is a LinearLayout (NativeRatioAdLoader sizes it).
     */
    public static final int ratioContainerId = R.id.item_native_ad_relativelayout;

}
