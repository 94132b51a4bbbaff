/*
 * Dispatches two app-defined payment broadcasts to their own optional listeners: payAction to
 * PayListener and noAdPayAction to NoAdPayListener. The two checks are independent ifs, but the
 * action strings differ, so at most one listener runs per broadcast.
 */
package com.dralania.showtime.mememaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PayReceiver extends BroadcastReceiver {
    public static String payAction="com.showtime.pay";
    public static String noAdPayAction="com.showtime.pay.no.ad";

    public interface PayListener{
        void onPay();
    }

    private PayListener payListener;

    public void setPayListener(PayListener payListener){
        this.payListener=payListener;
    }

    public interface NoAdPayListener{
        void onNoAdPay();
    }

    private NoAdPayListener noAdPayListener;

    public void setNoAdPayListener(NoAdPayListener noAdPayListener){
        this.noAdPayListener=noAdPayListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action. getAction() is dereferenced without a null check, so a
        // null action throws NullPointerException.
        if(intent.getAction().equals(payAction)) {
            if(payListener!=null) {
                payListener.onPay();
            }
        }
        if(intent.getAction().equals(noAdPayAction)){
            if(noAdPayListener!=null) {
                noAdPayListener.onNoAdPay();
            }
        }
    }
}
