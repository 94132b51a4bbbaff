package overlay.effect.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;

import java.io.File;

/**
 * The Lottie animation of a Lottie template (its config.json), with the slot images the user
 * filled read from the project folder, stretched over the background video's length. One is
 * active at a time: create makes the new one active, getInstance returns it (LottieFilter draws
 * it), release ends it.
 */
public class OverlayEffect {

    private static OverlayEffect instance;

    private final String folder;
    private final LottieDrawable drawable = new LottieDrawable();
    private long duration;
    private int order;

    private OverlayEffect(String folder, LottieComposition composition) {
        this.folder = folder;
        if (composition != null) {
            drawable.setComposition(composition);
            duration = (long) composition.getDuration();
        }
    }

    /** Reads the animation from json; its images come from folder. */
    public static OverlayEffect create(String folder, String json) {
        LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(json, null).getValue();
        instance = new OverlayEffect(folder, composition);
        return instance;
    }

    public static OverlayEffect getInstance() {
        return instance;
    }

    /** Sets where the images come from, for the frames drawn from now on. */
    public void prepare() {
        drawable.setImageAssetDelegate(this::loadImage);
    }

    public void attachView(View view) {
        drawable.setCallback(view);
    }

    /** The length (ms) the whole animation is played over. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /** The background's place relative to the animation, from settings.json. */
    public void setOrder(int order) {
        this.order = order;
    }

    public void setScale(float scale) {
        drawable.setScale(scale);
    }

    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    public void release() {
        drawable.clearComposition();
        if (instance == this) {
            instance = null;
        }
    }

    LottieDrawable getDrawable() {
        return drawable;
    }

    private Bitmap loadImage(LottieImageAsset asset) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        String dirName = asset.getDirName() != null ? asset.getDirName() : "";
        File file = new File(folder, dirName + asset.getFileName());
        if (!file.exists()) {
            file = new File(folder, asset.getFileName());
        }
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
