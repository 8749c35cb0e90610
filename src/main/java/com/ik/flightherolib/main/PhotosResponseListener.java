/*
 * Receives the ticket photo list from a request, stores it on the fragment, then rebuilds the
 * fragment's pages on the UI thread through ShowPhotosRunnable.
 */
package com.ik.flightherolib.main;

import android.app.Activity;
import android.view.View;

import com.apihelper.Request;
import com.ik.flightherolib.objects.PhotoItem;

import java.util.List;

public class PhotosResponseListener implements Request.Listener<List<PhotoItem>> {

    public final View view;
    public final TicketsFragment fragment;

    public PhotosResponseListener(final TicketsFragment fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onResponse(List<PhotoItem> photos) {
        fragment.photos = photos;
        final Activity activity = fragment.getActivity();
        // Without an attached activity the photos are kept, but the pages are not rebuilt.
        if (activity != null) {
            activity.runOnUiThread(new ShowPhotosRunnable(this));
        }
    }

}
