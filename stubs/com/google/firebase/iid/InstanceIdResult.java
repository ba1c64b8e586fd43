// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult (firebase-iid is not available here:
// it needs Google Play services). Only the members the app calls: getId() and getToken().
package com.google.firebase.iid;

/**
 * The device's instance id and the push token made for it, as handed out by
 * {@link FirebaseInstanceId#getInstanceId()}.
 */
public class InstanceIdResult {
    private final String id;
    private final String token;

    InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
