// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), which no registry serves.
// A native ad view: the binder's layout, inflated; a load fills its asset views with a local ad's
// text and a plain image.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {

    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    /**
     * fill writes fixed text and solid-colour bitmaps into the bound views, whereas the AppLovin
     * SDK renders the assets of an ad it fetched.
     */
    void fill() {
        setText(binder.titleTextViewId, "Test Ad");
        setText(binder.bodyTextViewId, "A stand-in ad: nothing was fetched.");
        setText(binder.callToActionButtonId, "Open");
        View icon = findViewById(binder.iconImageViewId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageBitmap(solid(96, 96, Color.rgb(0x42, 0x85, 0xF4)));
        }
        View media = findViewById(binder.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(solid(640, 360, Color.rgb(0x34, 0x47, 0x5A)));
            ((ViewGroup) media).removeAllViews();
            ((ViewGroup) media).addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
