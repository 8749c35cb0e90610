/*
 * Bus event carrying one Bitmap, passed by reference without copying.
 */
package com.ik.flightherolib.bus;

import android.graphics.Bitmap;

public class PhotoEvent {
    public Bitmap newPhoto;

    public PhotoEvent(Bitmap newPhoto) {
        this.newPhoto = newPhoto;
    }
}
