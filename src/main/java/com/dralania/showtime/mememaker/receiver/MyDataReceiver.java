/*
 * Turns four app-defined broadcast actions into callbacks, each delivered to its own listener
 * slot. A component registers the receiver for these action strings and then sets the listeners it
 * wants. onReceive matches the incoming action against the four strings and calls at most one
 * listener. A broadcast whose listener slot is unset is dropped without any error.
 */
package com.dralania.showtime.mememaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyDataReceiver extends BroadcastReceiver {
    /**
     * These public, non-final strings are the contract between the senders and this receiver. Both
     * sides must read the same values, so changing one at runtime changes what onReceive matches.
     */
    public static String dataUpdateAction="com.showtime.data.update";
    public static String personalUpdateAction="com.showtime.personal.update";
    public static String usedUpdateAction="com.showtime.used.update";
    public static String adsUpdateAction="com.showtime.ads.update";

    public interface DataListener{
        void onDataUpdate();
    }
    private DataListener dataListener;
    public void setDataListener(DataListener dataListener){
        this.dataListener=dataListener;
    }

    public interface PersonalListener{
        void onPersonalUpdate();
    }
    private PersonalListener personalListener;
    public void setPersonalListener(PersonalListener personalListener){
        this.personalListener=personalListener;
    }

    public interface UsedListener{
        void onUsedUpdate();
    }
    private UsedListener usedListener;
    public void setUsedListener(UsedListener usedListener){
        this.usedListener=usedListener;
    }

    public interface AdsListener{
        void onAdsUpdate();
    }
    private AdsListener adsListener;
    public void setAdsListener(AdsListener adsListener){
        this.adsListener=adsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action skips every branch. An action that matches none of the four strings also
        // falls through the else-if chain and is ignored.
        if(intent.getAction()!=null){
            if(intent.getAction().equals(dataUpdateAction)){
                if(dataListener!=null){
                    dataListener.onDataUpdate();
                }
            }
            else if(intent.getAction().equals(personalUpdateAction)){
                if(personalListener!=null){
                    personalListener.onPersonalUpdate();
                }
            }
            else if(intent.getAction().equals(usedUpdateAction)){
                if(usedListener!=null){
                    usedListener.onUsedUpdate();
                }
            }
            else if(intent.getAction().equals(adsUpdateAction)){
                if(adsListener!=null){
                    adsListener.onAdsUpdate();
                }
            }
        }

    }
}
