/*
 * Hosts FavMapFragment in fragment_content inside the base layout and sets the favourites-map
 * title. The toolbar navigation button acts like Back.
 */
package com.ik.flightherolib;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

public class FavFlightMapActivity extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fav_flights_map);

        // This runs on every onCreate, including recreation, so a restored fragment is replaced by
        // a new FavMapFragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fragment_content, new FavMapFragment());
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title is set here because titleTextView exists only after super.onPrepareToolBar; a
        // setTitle call before setContentView would be dropped.
        setTitle(R.string.fav_map);
    }
}
