/*
 * Stand-in for Facebook's graph response (its SDK's aar needs support libraries no registry here
 * serves): null error on success.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
