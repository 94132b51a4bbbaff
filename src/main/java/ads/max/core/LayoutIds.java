package ads.max.core;

import com.dralania.showtime.mememaker.R;

/**
 * Layout resource IDs of the native ad views.
 */
public final class LayoutIds
{
    /**
     * The medium layout, also used by NativeSimpleAdLoader.
     */
    public static final int nativeAdLayoutId = R.layout.layout_native_ad_medium;
    public static final int nativeRatioAdLayoutId = R.layout.layout_native_ad_ratio;

}
