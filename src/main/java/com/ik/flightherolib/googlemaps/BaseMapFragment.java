/*
 * Base fragment that hosts a MapView beneath a caller-supplied overlay layout, with a slide-out
 * strip of map type buttons and a my-location button. setArguments swaps the layout for base_map
 * and stores the caller's layout under MAP_LAYOUT_RES; onCreate reads it back and onViewCreated
 * inflates it over a freshly created MapView. Pause, resume, low memory and destroy are forwarded
 * to that MapView. The chosen map type and the strip's open state are saved through
 * UserPreferences and restored on view creation, the strip only after its width has been measured.
 */
package com.ik.flightherolib.googlemaps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoFragment;
import com.ik.flightherolib.utils.AnimationController;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.SwitchLight;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

abstract public class BaseMapFragment<T extends AbstractInfoActivity< ? >> extends BaseInfoFragment<T> {
    public static final String MAP_LAYOUT_RES = "MAP_LAYOUT_RES";
    /**
     * Overlay layout inflated onto the map; stays 0 unless MAP_LAYOUT_RES is in the arguments.
     */
    public int mapLayoutRes;
    /**
     * Measured strip width, used as the slide distance; 0 until a layout pass reports a non-zero
     * width.
     */
    public int mapButtonsWidth;
    /**
     * Whether the strip is shown; toggleMapButtons flips it and persists 1 for open, 0 for closed.
     */
    public boolean mapButtonsOpen = true;

    public SwitchLight mapButtons;
    public ToggleButton mapButtonStandart;
    public ToggleButton mapButtonSatellite;

    public MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg!= null)
            mapLayoutRes = arg.getInt(MAP_LAYOUT_RES, mapLayoutRes);
    }

    @Override
    public void onViewCreated(final View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // Initialize the maps API when Play Services are available, otherwise hide the location button
        if (FlightHeroUtils.checkPlayServices(rootView.getContext())) {
            MapsInitializer.initialize(rootView.getContext());

        } else
            rootView.findViewById(R.id.map_mylocation).setVisibility(View.GONE);

        FrameLayout mapContiner = (FrameLayout) rootView.findViewById(R.id.map_view_holder);
        // Destroys the MapView from an earlier view before replacing it.
        if (mMapView != null)
            mMapView.onDestroy();
        mMapView = new MapView(rootView.getContext());
        // The MapView needs onCreate before use; onResume here starts it at once instead of
        // waiting for the fragment's next onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        mapButtons = ((SwitchLight) rootView.findViewById(R.id.map_buttons));
        // The arrow and location listeners are attached only once the GoogleMap is ready, so those
        // buttons do nothing before then.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                map.getUiSettings().setZoomControlsEnabled(false);
                map.getUiSettings().setMyLocationButtonEnabled(false);

                rootView.findViewById(R.id.map_arrow).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleButtons(BaseMapFragment.this, v);
                    }
                });

                rootView.findViewById(R.id.map_mylocation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Centering needs a location and the GPS provider enabled; the map's own
                        // fix is preferred, the app-wide location is the fallback, and otherwise a
                        // toast reports failure.
                        boolean gpsEnabled = ((LocationManager) FlightHero.getInstance()
                                .getSystemService(Context.LOCATION_SERVICE))
                                .isProviderEnabled(LocationManager.GPS_PROVIDER);

                        Location location = map.getMyLocation();
                        if (location == null)
                            location = FlightHero.getLocation();

                        if (location != null && gpsEnabled) {
                            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                            map.animateCamera(update);

                        } else
                            Toast.makeText(FlightHero.getInstance(), getString(R.string.cant_get_location), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        ViewTreeObserver observer = rootView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Layout passes can come before the strip is measured; only a non-zero width is
                // stored, then the listener removes itself so the strip state is restored once.
                if (mapButtons.getWidth() > 0) {
                    mapButtonsWidth = mapButtons.getWidth();
                    restoreMapButtonsFor(BaseMapFragment.this, rootView.findViewById(R.id.map_arrow));

                    ViewTreeObserver obs = rootView.getViewTreeObserver();
                    obs.removeGlobalOnLayoutListener(this);

                }

            }
        });

        // Each button selects one map type, which setMapType applies and persists.
        ToggleButton standartButton = mapButtons.getButton(UserPreferences.MAP_NORMAL);
        styleToggleButton(standartButton, R.string.standart, R.drawable.btn_map_selector);
        standartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapTypeFor(BaseMapFragment.this, GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        ToggleButton hybridButton = mapButtons.getButton(UserPreferences.MAP_HYBRID);
        styleToggleButton(hybridButton, R.string.hybrid, R.drawable.btn_map_selector);
        hybridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapTypeFor(BaseMapFragment.this, GoogleMap.MAP_TYPE_HYBRID);
            }
        });

        ToggleButton satelliteButton = mapButtons.getButton(UserPreferences.MAP_SATELLITE);
        styleToggleButton(satelliteButton, R.string.satellite, R.drawable.btn_map_selector);
        satelliteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMapTypeFor(BaseMapFragment.this, GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        // -1 is treated as no saved value and falls back to the normal type; GOOGLE_MAP_TYPE maps
        // the type to the button to check.
        int mapType = UserPreferences.getUiData("map_type");
        if (mapType == -1)
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        mapButtons.setButtonChecked(UserPreferences.GOOGLE_MAP_TYPE.get(mapType), true);
        setMapType(mapType);

        // add map overlay
        mMapView.addView(getLayoutInflater().inflate(mapLayoutRes, mMapView, false),
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The overlay sits inside the MapView above the map, and the MapView fills the holder.
        mapContiner.addView(mMapView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Applies and saves the type once the map is ready, so a choice made before the map loads is
     * still applied.
     */
    public final void setMapType(final int mapType) {
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMapType(mapType);
                UserPreferences.saveUiData("map_type", mapType);
            }
        });
    }

    public static void setMapTypeFor(final BaseMapFragment fr, final int mapType) {
        fr.setMapType(mapType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        mMapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mMapView.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public FrameLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Stored 1 means open. mapButtonsOpen is set to the opposite of the saved state and then
     * toggled back: saved 1, or unset -1 defaulting to 1, gives false, the toggle opens the strip
     * and saves 1; saved 0 gives true and the toggle closes it.
     */
    public final void restoreButtonsState(View arrowMap) {
        int savedOpen = UserPreferences.getUiData("map_buttons");
        if (savedOpen == -1)
            savedOpen = 1;

        mapButtonsOpen = savedOpen == 0;
        toggleMapButtons(arrowMap);
    }

    /**
     * Same label for both checked states, white 12sp text, the given background, starting
     * unchecked.
     */
    public final ToggleButton styleToggleButton(ToggleButton btn, int resStrId, int resDrawId) {
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(resDrawId);
        btn.setTextOff(getString(resStrId));
        btn.setTextOn(getString(resStrId));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btn.setChecked(false);

        return btn;
    }

    public static void restoreMapButtonsFor(BaseMapFragment fr, View v) {
        fr.restoreButtonsState(v);
    }

    public static void toggleButtons(BaseMapFragment fr, View v) {
        fr.toggleMapButtons(v);
    }

    public final void toggleMapButtons(View arrow) {
        if (mapButtonsOpen)
            closeMapButtons(arrow);
        else
            openMapButtons(arrow);

        // Saved after flipping, so the stored value is the new state.
        UserPreferences.saveUiData("map_buttons", mapButtonsOpen ? 1 : 0);
    }

    public final void openMapButtons(View arrow) {
        AnimatorSet aSet = new AnimatorSet();
        // Opening slides the strip from -mapButtonsWidth to 0 and turns the arrow to 0 degrees;
        // closing moves it to -mapButtonsWidth and turns the arrow to 180, both over 500 ms.
        aSet.playTogether(
                AnimationController.openViewAnimation((View) mapButtons.getParent(), mapButtons, 500, "translationX", -mapButtonsWidth, 0),
                ObjectAnimator.ofFloat(arrow.findViewById(R.id.map_arrow_img), "rotation", 0));
        aSet.setDuration(500);
        aSet.start();

        mapButtonsOpen = true;
    }

    public final void closeMapButtons(View arrow) {
        AnimatorSet aSet = new AnimatorSet();
        aSet.playTogether(
                AnimationController.closeViewAnimation((View) mapButtons.getParent(), mapButtons, 500, "translationX", -mapButtonsWidth),
                ObjectAnimator.ofFloat(arrow.findViewById(R.id.map_arrow_img), "rotation", 180));
        aSet.setDuration(500);
        aSet.start();

        mapButtonsOpen = false;
    }

    @Override
    public void setArguments(final int titleRes, final int layoutRes) {
        // The outer layout is always base_map; the requested layout travels in the arguments as
        // the overlay.
        super.setArguments(titleRes, R.layout.base_map);
        getArguments().putInt(MAP_LAYOUT_RES, layoutRes);
    }
}
