/*
 * Shows short messages through one reused Toast built on the application context. Each new message
 * replaces the text of the existing toast and shows it again, instead of creating another toast.
 */
package com.dralania.showtime.mememaker.utils;

import android.widget.Toast;

import com.dralania.showtime.mememaker.base.MyApplication;

public class ToastUtils {

    private static Toast toast;

    public static void showToast(String message){

        if (toast == null) {
            toast = Toast.makeText(MyApplication.applicationContext,message,Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

}
