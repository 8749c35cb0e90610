/*
 * Positive-button handler for the thank-you dialog shown after a cancelled share. It walks back
 * through ShareResultCallback and ShareLoginCallback to the helper and posts a like of the fixed
 * app page.
 */
package com.ik.flightherolib.utils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class OpenPageOnCancelListener implements MaterialDialog.SingleButtonCallback {
    public final ShareResultCallback parent;

    public OpenPageOnCancelListener(ShareResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        parent.parent.helper.likeFacebookPage(FacebookSdkHelper.HTTPS_WWW_FACEBOOK_COM_FLIGHT_HERO_APP);
    }
}
