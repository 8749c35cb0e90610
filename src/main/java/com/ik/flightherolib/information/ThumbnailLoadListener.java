/*
 * Receives image-loading callbacks for a thumbnail slideshow. Each time an image finishes loading,
 * it stores the slideshow's whole thumbnail map as the image view's tag, which the gallery click
 * and isThumbShowed read. It also shows that image's map value after "© " as the credit line.
 */
package com.ik.flightherolib.information;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ThumbnailLoadListener implements ImageLoadingListener {
    public final ThumbnailSlideshow slideshow;

    public ThumbnailLoadListener(ThumbnailSlideshow slideshow) {
        this.slideshow = slideshow;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        slideshow.owner.thumbnailsIV.setTag(slideshow.thumbnails);
        slideshow.owner.thumbnailsTV.setText("© " + ((String) slideshow.thumbnails.get(imageUri)));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
