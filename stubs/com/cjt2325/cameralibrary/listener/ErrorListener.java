// Stand-in for the camera library's ErrorListener (com.cjt2325.cameralibrary, a device, not
// served): told when the camera cannot be opened.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();
}
