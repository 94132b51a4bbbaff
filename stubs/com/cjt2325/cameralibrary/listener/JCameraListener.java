// Stand-in for the camera library's JCameraListener (com.cjt2325.cameralibrary, a device, not
// served): receives the picture a capture took.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);
}
