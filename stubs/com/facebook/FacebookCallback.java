/*
 * Stand-in for Facebook's result callback (its SDK's aar needs support libraries no registry here
 * serves).
 */
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
