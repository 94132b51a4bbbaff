// Stand-in for Google ML Kit face detection: makes a detector (see FaceDetector).
package com.google.mlkit.vision.face;

public class FaceDetection {

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
