/*
 * Runs ML Kit face detection on a Bitmap and blocks the calling thread, checking every 50 ms,
 * until the detection Task is complete. It then closes the detector and returns that Task, from
 * which the caller reads the faces or the exception. The two methods differ in their detector
 * options, and the second one first resizes the image to 400 pixels wide. Both attached listeners
 * are empty, so the returned Task is the only way to get results.
 */
package com.dralania.showtime.mememaker.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class FaceDetectUtils {

    /**
     * 检测图片中的人脸，阻塞直到检测任务完成
     */
    public static Task<List<Face>> detectFaces(Bitmap bitmap){

        // Performance and contour modes are passed as raw ints.
        FaceDetectorOptions highAccuracyOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(2)
                        .setContourMode(2)
                        .build();

        // Rotation 0 means the bitmap is analysed exactly as given, so it must already be upright.
        InputImage image = InputImage.fromBitmap(bitmap,0);

        FaceDetector detector = FaceDetection.getClient(highAccuracyOpts);
        Task<List<Face>> result = detector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });

        // 轮询等待检测完成
        while (!result.isComplete()){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The detector is closed only after completion, so the returned Task already holds its
        // outcome.
        detector.close();
        return result;

    }


    /**
     * 先把图片缩放到400像素宽再检测人脸，阻塞直到检测任务完成
     */
    public static Task<List<Face>> detectFacesScaled(Bitmap bitmap){

        int width = bitmap.getWidth();
        // Scale is 400 / width, applied to both axes, so 1600x1200 becomes 400x300 and a 200-wide
        // image is enlarged 2x. Face bounds in the result refer to this resized bitmap, so divide
        // them by scale to map them back to the original.
        float scale = 400f/width;
        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Only the performance mode is set here, with a different value from detectFaces, and no
        // contour mode is set.
        FaceDetectorOptions highAccuracyOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(1)
                        .build();


        InputImage image = InputImage.fromBitmap(bitmap,0);

        FaceDetector detector = FaceDetection.getClient(highAccuracyOpts);
        Task<List<Face>> result = detector.process(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<Face>>() {
                            @Override
                            public void onSuccess(List<Face> faces) {
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                            }
                        });

        // 轮询等待检测完成
        while (!result.isComplete()){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        detector.close();
        return result;

    }

}
