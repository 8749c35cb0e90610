/*
 * Sets a view's alpha, a call that needs API 11.
 */
package com.seltavo.platform;

import android.annotation.SuppressLint;
import android.view.View;

public class SDK11 {
    @SuppressLint("NewApi")
    public static void setAlpha(View v, float alpha) {
        v.setAlpha(alpha);
    }
}
