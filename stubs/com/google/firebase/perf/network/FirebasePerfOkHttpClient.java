// Stand-in for the Firebase Performance SDK (com.google.firebase:firebase-perf), which no registry
// serves. Nothing is measured: the call is handed on to OkHttp as it is.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
