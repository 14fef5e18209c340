/*
 * Stand-in for Facebook's graph request (its SDK's aar needs support libraries no registry here
 * serves; the graph server is not reachable here): the me request answers with the profile a test
 * gave through setMeProfile, or with an error when it has none.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    private static JSONObject meProfile = null;
    private final GraphJSONObjectCallback callback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignores the token, which the graph API needs; any token gets this profile.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    /** Test only: the profile the graph server holds for the current user (null: none). */
    public static void setMeProfile(JSONObject profile) {
        meProfile = profile;
    }

    /** The profile is answered whole, whatever fields are asked for. */
    public void setParameters(Bundle parameters) {
    }

    void execute() {
        if (meProfile == null) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError("No profile for this user")));
        } else {
            callback.onCompleted(meProfile, new GraphResponse(null));
        }
    }
}
