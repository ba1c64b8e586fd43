// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (the real one needs Google Play
// services). Only the member the app calls: getToken().
package com.google.firebase.iid;

/**
 * The push token made for the device's instance id, as handed out by
 * {@link FirebaseInstanceId#getInstanceId()}.
 */
public class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
