/*
 * Handles the share dialog opened after login. On success it shows the shared toast, sets the
 * share flag in preferences, logs an analytics event and posts a FacebookEvent. On success or
 * cancel it shows the thank-you dialog, whose positive button likes the app page.
 */
package com.ik.flightherolib.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.talmetec.AnalyticsHelper;
import com.facebook.share.Sharer;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.FacebookEvent;

public class ShareResultCallback extends FacebookSdkHelper.FacebookCallbackSimple<Sharer.Result> {
    public final ShareLoginCallback parent;

    public ShareResultCallback(ShareLoginCallback parent) {
        parent.helper.super();
        this.parent = parent;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        super.onSuccess(result);
        SharedPreferencesHelper.edit().putBoolean(FacebookSdkHelper.FACEBOOK_SHARE, true).commit();
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("Social public_actions", "share", "facebook", null);
        BusProvider.post(new FacebookEvent());
        // The context comes from the Fragment; otherwise the target is cast to Context, which
        // holds for an Activity.
        parent.helper.showThankYouDialog(parent.target instanceof Fragment ? ((Fragment) parent.target).getContext() : (Context) parent.target, new OpenPageOnShareListener(this));
    }

    @Override
    public void onCancel() {
        super.onCancel();
        parent.helper.showThankYouDialog(parent.target instanceof Fragment ? ((Fragment) parent.target).getContext() : (Context) parent.target, new OpenPageOnCancelListener(this));
    }
}
