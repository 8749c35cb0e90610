/*
 * Hosts AirportPlaceDetailsFragment for a venue passed in the intent under EXTRA_SHORT_VENUE. The
 * toolbar's navigation button acts as back, and titles are shown in titleTextView.
 */
package com.ik.flightherolib.info.airports;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;

public class AirportPlaceDetailsActivity extends BaseFragmentActivity {

    public static String EXTRA_SHORT_VENUE = "short_venue";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_airport_place_details);

        // The intent must carry extras, or getExtras returns null here. If the venue itself is
        // absent, no fragment is added and the content area stays empty.
        VenueShort venueShort = (VenueShort) getIntent().getExtras().get(EXTRA_SHORT_VENUE);
        if(venueShort != null) {
            getFragmentManager().beginTransaction().add(R.id.content, AirportPlaceDetailsFragment.newInstance(venueShort)).commit();
        }
    }

    @Override
    public void onPrepareToolBar(Toolbar toolBar) {
        super.onPrepareToolBar(toolBar);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void setTitle(CharSequence charSequence) {
        // Titles go to titleTextView, which is made visible on each call.
        titleTextView.setText(charSequence);
        titleTextView.setVisibility(View.VISIBLE);
    }
}
