// Stand-in for the Google Mobile Ads SDK (AdMob, com.google.android.gms:play-services-ads), which
// no registry serves.
// A native ad made locally: a headline, a body, a call to action, an icon and a main image, each
// image one solid colour. Nothing is fetched.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/**
 * Only headline, body, call to action, icon and media are exposed here, while the SDK's NativeAd
 * also has destroy() and getters such as getStore and getPrice.
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract MediaContent getMediaContent();

    /**
     * The SDK has no such factory; its native ads come from an AdLoader.
     */
    public static NativeAd createLocal(Context context) {
        Drawable icon = solid(context, 96, 96, Color.rgb(0x42, 0x85, 0xF4));
        Drawable main = solid(context, 640, 360, Color.rgb(0x34, 0x47, 0x5A));
        return new NativeAd() {
            @Override
            public String getHeadline() {
                return "Test Ad";
            }

            @Override
            public String getBody() {
                return "A stand-in ad: nothing was fetched.";
            }

            @Override
            public String getCallToAction() {
                return "Open";
            }

            @Override
            public Image getIcon() {
                return new Image() {
                    @Override
                    public Drawable getDrawable() {
                        return icon;
                    }
                };
            }

            @Override
            public MediaContent getMediaContent() {
                return () -> main;
            }
        };
    }

    private static Drawable solid(Context context, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
