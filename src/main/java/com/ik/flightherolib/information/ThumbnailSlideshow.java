/*
 * Runs a slideshow over a thumbnail map's keys, treated as image URLs. Each run loads the next key
 * into the owner's image view and reschedules itself 5 seconds later. After the last key it resets
 * the index to 0 and stops rescheduling.
 */
package com.ik.flightherolib.information;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ThumbnailSlideshow implements Runnable {
    public final Map thumbnails;
    public final MapFragmentPhantom owner;
    public int index;

    public ThumbnailSlideshow(final MapFragmentPhantom owner, final Map thumbnails) {
        this.owner = owner;
        this.thumbnails = thumbnails;
        this.index = 0;
    }

    @Override
    public void run() {
        if (thumbnails != null && index < thumbnails.size()) {
            // The order follows the map's key iteration order, which is rebuilt into an array on
            // every run.
            String key = (String) thumbnails.keySet().toArray()[index++];
            ImageLoader.getInstance().displayImage(key, owner.thumbnailsIV, new ThumbnailLoadListener(this));
            owner.thumbnailsIV.postDelayed(this, 5000);
        } else
            index = 0;
    }
}
