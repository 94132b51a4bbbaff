// Stand-in for the Firebase Performance SDK (com.google.firebase:firebase-perf), which no registry
// serves. Nothing is measured: the connection is returned as it is.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
