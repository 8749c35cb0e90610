/*
 * Requests Android runtime permissions for an AppCompatActivity and reports the outcome through
 * the activity's own onRequestPermissionsResult. A permission that is already granted is reported
 * as granted right away under its own request code, so callers can handle existing and new grants
 * in the same callback. Missing permissions go to the system dialog. A single permission is
 * requested with the caller's code, and several are requested in one batch under
 * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
 */
package com.ik.flightherolib.appcompat;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    public static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    public static final int MY_PERMISSIONS_WRITE_CALENDAR = 2;
    public static final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 3;
    public static final int MY_PERMISSIONS_GET_ACCOUNTS = 4;
    public static final int MY_PERMISSIONS_CAMERA = 5;
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 6;
    public static final int MY_PERMISSIONS_READ_PHONE_STATE = 7;

    public static void requestPermission(AppCompatActivity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            // This invokes the activity callback synchronously, before requestPermission returns.
            activity.onRequestPermissionsResult(requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissionsIfNeed(AppCompatActivity activity, String[] permissionsRequest, int[] permissionsRequestCodes) {
        // A mismatch is only logged and not rejected. The loop below still reads both arrays at
        // the same index i, so the codes array must be at least as long as the permissions array.
        if (permissionsRequest.length != permissionsRequestCodes.length)
            Log.e(PermissionsHelper.class.getName(), "permission length must be equally length of permissionsRequest");
        // With exactly one permission, the single-permission path keeps that permission's own
        // request code instead of the shared batch code. An empty array skips the loop and
        // requests nothing.
        if (permissionsRequest.length == 1) {
            requestPermission(activity, permissionsRequest[0], permissionsRequestCodes[0]);
            return;
        }
        List<String> permissions = new ArrayList<>();
        for (int i = 0; i < permissionsRequest.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissionsRequest[i])
                    == PackageManager.PERMISSION_GRANTED) {
                activity.onRequestPermissionsResult(permissionsRequestCodes[i], new String[]{permissionsRequest[i]}, new int[]{PackageManager.PERMISSION_GRANTED});
            } else {
                // When the system would show a rationale for a permission, that permission is left
                // out of the batch. It is then neither requested nor reported back from here.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissionsRequest[i])) {
                    permissions.add(permissionsRequest[i]);
                }
            }
        }
        if (!permissions.isEmpty()) {
            // Batch results come back under REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS, not under the
            // per-permission codes passed in.
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }
}
