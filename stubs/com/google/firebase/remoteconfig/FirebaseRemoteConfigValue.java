// Stand-in for the Firebase Remote Config SDK: one config value, as getAll() lists it (see FirebaseRemoteConfig).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    FirebaseRemoteConfigValue() {
    }
}
