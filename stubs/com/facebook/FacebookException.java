/*
 * Stand-in for Facebook's exception (its SDK's aar needs support libraries no registry here
 * serves).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
