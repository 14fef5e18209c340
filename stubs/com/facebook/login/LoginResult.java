/*
 * Stand-in for Facebook's login result (its SDK's aar needs support libraries no registry here
 * serves); the game reads the token through AccessToken instead, so it holds nothing.
 */
package com.facebook.login;

public class LoginResult {
}
