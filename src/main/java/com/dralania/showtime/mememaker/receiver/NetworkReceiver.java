/*
 * Reports connectivity to one optional listener. On each broadcast it asks ConnectivityManager for
 * the Wi-Fi and mobile network entries. The intent's content is never read, so any broadcast this
 * receiver is registered for triggers a fresh check and a callback.
 */
package com.dralania.showtime.mememaker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {
    public interface NetworkListener {
        void onDisconnected();
        void onConnected();
    }


    private NetworkListener networkListener;

    public void setNetworkListener(NetworkListener networkListener) {
        NetworkReceiver.this.networkListener = networkListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // activeNetwork holds the Wi-Fi entry. Either lookup may return null on a device without
        // that network type, which the condition below guards against.
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        // Either transport being connected counts as online. Only these two types are checked, so
        // a device connected some other way reaches onDisconnected.
        if ((activeNetwork != null && activeNetwork.isConnected()) || (mNetwork != null && mNetwork.isConnected())) {
            if(networkListener!=null){
                networkListener.onConnected();
            }
        }
        else{
            // A callback fires on every broadcast, not only when the state changes, so a listener
            // can receive the same call several times in a row.
            if(networkListener!=null){
                networkListener.onDisconnected();
            }
        }
    }

}
