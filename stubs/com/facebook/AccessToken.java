/*
 * Stand-in for Facebook's access token (its SDK's aar needs support libraries no registry here
 * serves): the token text and the current token, set by a login and cleared by a logout.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current = null;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
