/*
 * Draws the app's name as a watermark in one corner of the frame. createTexture renders the label
 * into a bitmap the size of the fixed rectangle and uploads it. onDraw binds that texture on unit
 * 1 and passes the rectangle to the overlay shader, and release deletes it. createTexture has to
 * run before onDraw; until then logoTexture is 0.
 */
package com.daasuu.epf.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES30;

import com.daasuu.epf.ShaderSources;
import com.spx.egl.AssetTextureLoader;

/**
 * The watermark: the app's name in white over a dark shadow, in the bottom right corner of the
 * frame (x 440 to 700, y 1190 to 1250 in a 720x1280 frame).
 */
public class GlLogoFilter extends GlFilter {

    /**
     * The watermark rectangle, in pixels of a 720x1280 frame; its size, 260x60, is also the
     * bitmap's size.
     */
    private static final float LEFT = 440f, TOP = 1190f, RIGHT = 700f, BOTTOM = 1250f;

    private final Context context;
    /**
     * GL name of the uploaded watermark; 0 means none, which release checks.
     */
    private int logoTexture;

    public GlLogoFilter(Context context) {
        super(context, ShaderSources.VERTEX_SHADER, ShaderSources.OVERLAY_FRAGMENT_SHADER);
        this.context = context;
    }

    @Override
    public void createTexture() {
        super.createTexture();
        int width = (int) (RIGHT - LEFT);
        int height = (int) (BOTTOM - TOP);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        // The text is 60% of the bitmap height (36 px). Further down, its baseline is placed at
        // 70% of the height (42 px), right-aligned 4 px in from the right edge (x 256).
        paint.setTextSize(height * 0.6f);
        paint.setShadowLayer(3f, 1f, 1f, Color.argb(160, 0, 0, 0));
        paint.setTextAlign(Paint.Align.RIGHT);
        // The label is the app's own, loaded through the package manager; String.valueOf turns the
        // returned CharSequence into a String.
        String name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        new Canvas(bitmap).drawText(name, width - 4f, height * 0.7f, paint);
        logoTexture = AssetTextureLoader.loadBitmapTexture(context, bitmap);
    }

    @Override
    public void onDraw() {
        // imagePoint packs the rectangle's origin as a fraction of the frame, then the ratios of
        // frame size to rectangle size: 440/720 ≈ 0.611, 1190/1280 ≈ 0.930, 720/260 ≈ 2.77,
        // 1280/60 ≈ 21.3. OVERLAY_FRAGMENT_SHADER decides how they are used.
        GLES30.glUniform4f(getHandle("imagePoint"), LEFT / 720f, TOP / 1280f, 720f / (RIGHT - LEFT), 1280f / (BOTTOM - TOP));
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(getTextureType(), logoTexture);
        // The sampler must name the same unit that was made active above, here unit 1.
        GLES30.glUniform1i(getHandle("overlayTexture"), 1);
    }

    @Override
    public void release() {
        super.release();
        // The guard skips deletion when no texture was made, and zeroing the field stops a second
        // release from deleting again.
        if (logoTexture != 0) {
            GLES30.glDeleteTextures(1, new int[]{logoTexture}, 0);
            logoTexture = 0;
        }
    }
}
