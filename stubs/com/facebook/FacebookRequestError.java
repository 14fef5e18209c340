/*
 * Stand-in for Facebook's graph request error (its SDK's aar needs support libraries no registry
 * here serves).
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
