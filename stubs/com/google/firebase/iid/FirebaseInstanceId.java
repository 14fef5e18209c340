/*
 * Stand-in for Firebase's push token holder (Firebase is not served): the token is null until the
 * push service issues one, which a test does through issueToken.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token = null;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        // Never requests a token, unlike Firebase's getToken.
        return token;
    }

    /** Plays the push service issuing a new token (null takes it back); for tests. */
    public static void issueToken(String newToken) {
        token = newToken;
    }
}
