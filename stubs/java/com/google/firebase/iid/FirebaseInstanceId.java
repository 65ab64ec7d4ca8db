// Stand-in for Firebase's instance id, the source of the push token: one token for this install,
// the same on every call.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null here, unlike Firebase before a token exists.
     */
    public String getToken() {
        return token;
    }
}
