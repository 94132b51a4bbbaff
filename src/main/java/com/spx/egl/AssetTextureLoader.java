package com.spx.egl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads images as GL_TEXTURE_2D textures (linear, clamped) on the calling GL thread and returns
 * the texture name; 0 for no image.
 */
public final class AssetTextureLoader {
    private static final String TAG = "AssetTextureLoader";

    private AssetTextureLoader() {
    }

    /** An image from the app's assets; a missing asset gives a transparent 1x1 texture. */
    public static int loadTexture(Context context, String assetName) {
        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(assetName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "loadTexture: " + assetName, e);
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return loadBitmapTexture(context, bitmap);
    }

    /** A bitmap the caller keeps. */
    public static int loadTexture(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        int[] texture = new int[1];
        GLES30.glGenTextures(1, texture, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        return texture[0];
    }

    /** A bitmap that is not needed after the upload: it is recycled. */
    public static int loadBitmapTexture(Context context, Bitmap bitmap) {
        int texture = loadTexture(context, bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return texture;
    }
}
