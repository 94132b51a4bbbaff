package overlay.effect.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.airbnb.lottie.LottieDrawable;

/**
 * Draws one frame of an OverlayEffect into a new bitmap of the effect's (scaled) size. The
 * drawing is Lottie's.
 */
public final class OverlayBitmapRenderer {

    private OverlayBitmapRenderer() {
    }

    /** The frame at fraction (0 to 1) of the animation; values outside are clamped. */
    public static Bitmap renderFrame(OverlayEffect effect, float fraction) {
        LottieDrawable drawable = effect.getDrawable();
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.setProgress(Math.max(0f, Math.min(1f, fraction)));
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
