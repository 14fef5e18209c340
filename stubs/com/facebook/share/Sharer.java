/*
 * Stand-in for Facebook's sharer (its SDK's aar needs support libraries no registry here serves);
 * the game reads nothing from a share's result.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
