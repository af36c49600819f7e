// Stand-in for Firebase Remote Config (not served): the value of one remote parameter.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();
}
