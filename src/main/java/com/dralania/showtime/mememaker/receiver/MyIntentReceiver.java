/*
 * Forwards every broadcast it receives to one optional listener as onViewIntent, without reading
 * the intent. viewIntentAction is the action string callers can register it for.
 */
package com.dralania.showtime.mememaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyIntentReceiver extends BroadcastReceiver {
    public static String viewIntentAction="com.showtime.intent.view";

    public interface IntentListener{
        void onViewIntent();
    }
    private IntentListener intentListener;
    public void setIntentListener(IntentListener intentListener){
        this.intentListener=intentListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // There is no action check here, so the registration filter alone decides which broadcasts
        // fire the callback.
        if(intentListener!=null){
            intentListener.onViewIntent();
        }
    }
}
