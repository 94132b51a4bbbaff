package com.dralania.showtime.mememaker.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import c.e.e.b.b.a_2;
import c.e.e.b.b.c_2;
import c.e.e.b.b.e_2;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class FaceDetectUtils {

    /**
     * 检测图片中的人脸，阻塞直到检测任务完成
     */
    public static Task<List<a_2>> detectFaces(Bitmap bitmap){

        e_2 highAccuracyOpts =
                new e_2.a_2()
                        .c(2)
                        .b(2)
                        .a();

        c.e.e.b.a.a_2 image = c.e.e.b.a.a_2.a(bitmap,0);

        Task<List<a_2>> result = c_2.a(highAccuracyOpts).b(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<a_2>>() {
                            @Override
                            public void onSuccess(List<a_2> faces) {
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
                // Polling in 50 ms steps blocks the calling thread. An interrupt is only printed,
                // and the wait goes on.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The task is complete here and holds either the faces or the failure.
        return result;

    }


    /**
     * 先把图片缩放到400像素宽再检测人脸，阻塞直到检测任务完成
     */
    public static Task<List<a_2>> detectFacesScaled(Bitmap bitmap){

        // Scales the width to 400 pixels and keeps the aspect ratio. For example, a 1600x1200
        // bitmap gets scale 0.25 and becomes 400x300. Narrower bitmaps are enlarged.
        int width = bitmap.getWidth();
        float scale = 400f/width;
        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);
        // The caller's bitmap is left unchanged; detection runs on this scaled copy.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        e_2 highAccuracyOpts =
                new e_2.a_2()
                        .c(1)
                        .a();


        c.e.e.b.a.a_2 image = c.e.e.b.a.a_2.a(bitmap,0);

        Task<List<a_2>> result = c_2.a(highAccuracyOpts).b(image)
                .addOnSuccessListener(
                        new OnSuccessListener<List<a_2>>() {
                            @Override
                            public void onSuccess(List<a_2> faces) {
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

        return result;

    }

}
