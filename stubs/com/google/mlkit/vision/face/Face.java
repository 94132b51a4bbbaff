// Stand-in for Google ML Kit face detection: one face found (see FaceDetector).
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {

    private final Rect boundingBox;
    private final FaceContour faceContour;

    Face(Rect boundingBox, FaceContour faceContour) {
        this.boundingBox = boundingBox;
        this.faceContour = faceContour;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** The outline of the face for FaceContour.FACE when contours were asked for; else null. */
    public FaceContour getContour(int contourType) {
        return contourType == FaceContour.FACE ? faceContour : null;
    }
}
