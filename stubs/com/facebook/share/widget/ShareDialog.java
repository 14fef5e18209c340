/*
 * Stand-in for Facebook's share dialog (its SDK's aar needs support libraries no registry here
 * serves): show starts the Facebook share activity for a result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * canShow gives true only for link content, unlike the SDK, which accepts more types.
 */
public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link shares are the only content shown here. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE").putExtras(content.getExtras()), REQUEST_CODE);
    }
}
