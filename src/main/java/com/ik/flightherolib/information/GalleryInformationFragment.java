/*
 * Adapts the shared GalleryFragment for the information screens. The factory methods store an id,
 * a title, an optional title string and DEFAULT_COLOR as arguments. When the view is created, the
 * photo list is taken from the hosting activity. The host must implement ActivityGalleryBinder, or
 * the cast in onCreateView throws a ClassCastException.
 */
package com.ik.flightherolib.information;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.GalleryFragment;
import com.ik.flightherolib.webdata.WebData;

@SuppressLint("ValidFragment")
public class GalleryInformationFragment extends GalleryFragment {

    /**
     * The int-title overloads resolve the string resource through
     * FlightHero.getInstance().getString, so the application instance must already exist. The
     * shorter overloads pass a null title string.
     */
    public static GalleryInformationFragment newInstance(int id, int title, int otherTitle) {
        return newInstance(id, title, null, otherTitle);
    }

    public static GalleryInformationFragment newInstance(int id, String title, int otherTitle){
        return newInstance(id, title, null, otherTitle);
    }

    public static GalleryInformationFragment newInstance(int id, int title, String titleString, int otherTitle){
        GalleryInformationFragment fragment = new GalleryInformationFragment();
        fragment.setArguments(id, FlightHero.getInstance().getString(title), titleString, DEFAULT_COLOR);
        return fragment;
    }

    public static GalleryInformationFragment newInstance(int id, String title, String titleString, int otherTitle){
        GalleryInformationFragment fragment = new GalleryInformationFragment();
        fragment.setArguments(id, title, titleString, DEFAULT_COLOR);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // photoList is set from the host before delegating to super.onCreateView, so it is in
        // place by the time the parent builds its view.
        this.photoList = ((ActivityGalleryBinder) getActivity()).getPhotoList();
        // Being offline only produces a long toast. The gallery view is still created.
        if (!WebData.isNetworkAvailable()) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_LONG).show();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
