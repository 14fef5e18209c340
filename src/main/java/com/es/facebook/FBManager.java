/*
 * Static entry points that pass each call to the shared FBHandler, plus native callbacks that
 * FBHandler uses to return login data and dialog results.
 */
package com.es.facebook;

public class FBManager {
	public static void login() {
		FBHandler.getInstance().login();
	}
	/**
	 * Reports a login whenever the SDK holds an access token, without checking it with the server.
	 */
	public static boolean isLogin() {
		return com.facebook.AccessToken.getCurrentAccessToken() != null;
	}

	public static void logout() {
		FBHandler.getInstance().logout();
	}

	public static void inviteFriends(String title, String desc, String friends) {
		FBHandler.getInstance().sendFriendMessage(title, desc, friends);
	}

	public static void shareToFriends(String bigTitle, String title, String desc, String url, String image, String actionStr) {
		FBHandler.getInstance().shareToFriends(bigTitle, title, desc, url, image, actionStr);
	}

	public static void facebookLogEvent(String eventName, String data) {
		FBHandler.getInstance().logEvent(eventName, data);
	}
	
	/**
	 * Key/value profile data is inserted first, and nativeLoginSuccess follows once all of it has
	 * been sent.
	 */
	public static native void nativeInsertInfo(String key, String value);
	public static native void nativeLoginSuccess();
	public static native void nativeLoginFailed(String message);
	public static native void nativeSendInviteSuccess(String idStr);
	public static native void nativeSendMessageFailed();
	public static native void nativeSendMessageSuccess();
}
