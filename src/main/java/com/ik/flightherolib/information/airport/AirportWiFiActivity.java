/*
 * Shows an airport Wi-Fi screen with a map fragment over the content view and a bottom sheet whose
 * state drives the my-location button. onCreate runs in a fixed order: theme and layout, then the
 * map, then the sheet callback, and last the Wi-Fi points from the intent extras.
 */
package com.ik.flightherolib.information.airport;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.WifiConnect;

import java.util.ArrayList;

public class AirportWiFiActivity extends BaseFragmentActivity {

    public static final String WIFI_POINTS = "wifi_points";
    public static final String DIALOG_MODE = "dialog_mode";
    MapFragmentPhantom mapFragment = new MapFragmentPhantom(false, false, false);
    /**
     * Stays an empty list unless the intent carries extras; then it is replaced by whatever list
     * is stored under WIFI_POINTS.
     */
    private ArrayList arrayList = new ArrayList<>();
        private View bottomSheet;
        private View myLocationView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle bundle = getIntent().getExtras();
            // The theme is set before setContentView so the inflated layout uses it.
            setTheme(R.style.Theme_Light);
            setContentView(R.layout.activity_airport_wifi);
            setTitle(R.string.txt_wifi);
            mapFragment.initUI(this,findViewById(android.R.id.content), savedInstanceState);
            // The new instance is not kept; only its constructor runs, with the system Wi-Fi
            // manager.
            new WifiConnect((WifiManager) getSystemService(WIFI_SERVICE));

            bottomSheet = findViewById(R.id.bottomsheet);
            myLocationView = findViewById(R.id.my_location);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Dragging scales the location button to zero over 300 ms, and returning to
                    // collapsed scales it back to full size; other states leave it as it is.
                    if (BottomSheetBehavior.STATE_DRAGGING == newState) {
                        getMyLocationView().animate().scaleX(0).scaleY(0).setDuration(300).start();
                    } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                        getMyLocationView().animate().scaleX(1).scaleY(1).setDuration(300).start();
                    } else if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                        // The expanded state only logs the sheet and parent heights.
                        L.log( "STATE_EXPANDED","STATE_EXPANDED == newState");
                        L.log( "bottomSheet.getHeight()",bottomSheet.getHeight());
                        L.log( " findViewById(R.id.parent)",findViewById(R.id.parent).getHeight());
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            if (bundle != null) {
                arrayList = bundle.getParcelableArrayList(WIFI_POINTS);
            }
        }

    private View getMyLocationView() {
        return myLocationView;
    }
}
