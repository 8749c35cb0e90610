/*
 * Continues FacebookSdkHelper.shareApp once the user has logged in with publish permissions. It
 * sends the profile to the server, then opens the share dialog for the prepared link content and
 * routes its result to ShareResultCallback.
 */
package com.ik.flightherolib.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class ShareLoginCallback extends FacebookSdkHelper.FacebookCallbackSimple<LoginResult> {
    public final FacebookSdkHelper helper;
    public final Object target;
    public final ShareLinkContent content;

    public ShareLoginCallback(FacebookSdkHelper helper, Object target, ShareLinkContent content) {
        // Supplies the enclosing helper that the inherited inner class FacebookCallbackSimple
        // needs.
        helper.super();
        this.helper = helper;
        this.target = target;
        this.content = content;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        if (target instanceof Activity) {
            helper.authWithFacebookProfile((Activity) target);
        } else if (target instanceof Fragment) {
            helper.authWithFacebookProfile(((Fragment) target).getContext());
        }
        ShareDialog shareDialog = null;
        if (target instanceof Activity) {
            shareDialog = new ShareDialog((Activity) target);
        } else if (target instanceof Fragment) {
            shareDialog = new ShareDialog((Fragment) target);
        }
        // A target that is neither an Activity nor a Fragment gets no dialog, and the auth step
        // above is skipped for it too.
        if (shareDialog != null) {
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            shareDialog.registerCallback(
                    helper.callbackManager,
                    new ShareResultCallback(this));
        }
    }
}
