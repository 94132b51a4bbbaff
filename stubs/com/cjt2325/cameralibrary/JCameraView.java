// Stand-in for the camera library's JCameraView (com.cjt2325.cameralibrary, a camera preview and
// shutter, a device, not served). It shows no preview. capture() hands the listener, on the main
// thread, the picture in the file named by the system property "jcamera.picture" when there is
// one, else a plain grey picture of the view's size.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

public class JCameraView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private int previewWidth = 720;
    private int previewHeight = 1280;

    public JCameraView(Context context) {
        super(context);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    /** The top of the focus area, in the view's coordinates. */
    public void setFocusTop(int top) {
    }

    /** Opens the camera for a preview of the given size. */
    public void onResume(int width, int height) {
        if (width > 0 && height > 0) {
            previewWidth = width;
            previewHeight = height;
        }
    }

    public void onPause() {
    }

    /** Back to the live preview after a capture. */
    public void reset() {
    }

    /** Takes a picture. */
    public void capture() {
        String file = System.getProperty("jcamera.picture");
        Bitmap picture = file != null ? BitmapFactory.decodeFile(file) : null;
        if (picture == null) {
            int width = getWidth() > 0 ? getWidth() : previewWidth;
            int height = getHeight() > 0 ? getHeight() : previewHeight;
            picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.GRAY);
        }
        Bitmap taken = picture;
        handler.post(() -> {
            if (cameraListener != null) {
                cameraListener.captureSuccess(taken);
            }
        });
    }
}
