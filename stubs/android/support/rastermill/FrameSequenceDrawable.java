// Stand-in for rastermill's FrameSequenceDrawable (android.support.rastermill, a native animated
// WebP/GIF player, not served): it shows the animation's first frame, still.
package android.support.rastermill;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class FrameSequenceDrawable extends BitmapDrawable {

    public FrameSequenceDrawable(Resources resources, Bitmap firstFrame) {
        super(resources, firstFrame);
    }
}
