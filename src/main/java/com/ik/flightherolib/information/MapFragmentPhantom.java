/*
 * Hosts a Google map inside a screen's layout and wires the controls around it: a bottom sheet for
 * object details, a list of nearby flights with a search field, an altitude colour legend,
 * floating buttons, a photo thumbnail panel and a settings sheet. The host creates it, sets its
 * listeners, calls initUI with the inflated root view, and then forwards its lifecycle calls here,
 * which pass them on to the MapView and the ChangeLocationListener. googleMap and mapInflater stay
 * null until the asynchronous map-ready callback runs setupMap, so callers that touch them assume
 * the map is ready. mapPaddingTop is shared state: initUI and the altitude toggle compute it, and
 * every padding update uses it. The camera is saved to the "MapTarget" preferences in onPause and
 * restored in setupMap, and thumbnails flow through ThumbnailSlideshow and ThumbnailLoadListener
 * back into thumbnailsIV and thumbnailsTV.
 */
package com.ik.flightherolib.information;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.NearestAdapter;
import com.ik.flightherolib.bottomsheets.MapSettingsBottomSheet;
import com.ik.flightherolib.googlemaps.ChangeLocationListener;
import com.ik.flightherolib.googlemaps.DirectionsHelper;
import com.ik.flightherolib.googlemaps.FlightMapObject;
import com.ik.flightherolib.googlemaps.FlightPositionMapObject;
import com.ik.flightherolib.googlemaps.MapInflater;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.info.GalleryActivity;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.ClearsEditText;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragmentPhantom {
    public ListView listView;//Shows near flights statuses
    /**
     * The view with id bottom_sheet; when present, bottomSheet is built from it.
     */
    public View infoWindow;
    public ChangeLocationListener changeLocationListener;
    /**
     * Assigned only in the map-ready callback in initUI, so it is null until the map has loaded.
     */
    public GoogleMap googleMap;
    /**
     * Created together with googleMap once the map is ready, and set back to null by onDestroy and
     * onDetach.
     */
    public MapInflater mapInflater;
    public MapView mapView;
    /**
     * When set, marker taps go to this listener instead of the default showMapObjInfo.
     */
    public OnMarkerClickListener markerClickListener;
    public ActionListener actionListener;
    public MapSettingsBottomSheet settingsSheet;
    public NearestAdapter nearestAdapter;
    public MapSettingChangedListener mapSettingChangedListener;
    /**
     * Stays null when the layout has no bottom_sheet view. updateLayoutForOrientation,
     * showMapObjInfo and updateMapObjInfo dereference it without a check.
     */
    public BottomSheetBehavior<View> bottomSheet;
    public View thumbnailsView;
    public ImageView thumbnailsIV;
    public TextView thumbnailsTV;
    /**
     * When true, map and marker taps leave the thumbnail panel visible instead of hiding it.
     */
    public boolean thumbnailsAlwaysShown = false;
    public ClearsEditText searchView;
    public View listPanel;
    public FloatingActionButton displayListButton;
    public FloatingActionButton displayMap;
    public FloatingActionButton myLocationButton;
    public FloatingActionButton objectLocationButton;
    public BaseFragmentActivity baseActivity;
    public View topView;
    public View altitudeView;
    public FrameLayout objInfoHolder;
    /**
     * Top map padding in pixels. When topView exists, its measured height overwrites the
     * altitude-based value, so the head view's height wins.
     */
    public int mapPaddingTop = 0;

    /**
     * Defaults: the nearest and route toggles are on and the altitude toggle is off.
     */
    public MapFragmentPhantom() {
        this(true, false, true);
    }

    public MapFragmentPhantom(boolean showNearest, boolean showAltitude, boolean showRoute) {
        // Only configures which toggles the settings sheet offers. The nearest-flights adapter is
        // created here so that initUI can attach it to the list.
        settingsSheet = new MapSettingsBottomSheet().setNearest(showNearest).setAltitude(showAltitude).setRoute(showRoute);
        nearestAdapter = new NearestAdapter();
    }

    public NearestAdapter getListViewAdapter() {
        return nearestAdapter;
    }

    /**
     * Does nothing until initUI has found a list view, which happens only when the layout has a
     * list panel. Otherwise it shows or hides the list button from the saved preference and
     * reports the same value to the listener.
     */
    public final void updateNearestButton() {
        if (listView == null)
            return;

        if (UserPreferences.isNearestEnabled()) {
            displayListButton.setVisibility(View.VISIBLE);
        } else {
            displayListButton.setVisibility(View.GONE);
        }
        if (mapSettingChangedListener != null)
            mapSettingChangedListener.onNearestSetupChanged(UserPreferences.isNearestEnabled());
    }

    /**
     * A false return means the back press was used to collapse an open sheet, for example an
     * expanded one. A true return means the sheet was already collapsed or missing, and the caller
     * may handle back itself.
     */
    public boolean onBackPressed() {
        if (bottomSheet != null && bottomSheet.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return false;
        }
        return true;
    }

    /**
     * Only landscape and portrait are acted on; any other orientation value leaves the layout as
     * it is.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            updateLayoutForOrientation(newConfig);
    }

    /**
     * initUI can run more than once. The previous location listener and MapView are destroyed
     * before new ones are created, so the old ones are not left running.
     */
    public void initUI(BaseFragmentActivity rootActivity, View view, Bundle savedInstanceState) {
        baseActivity = rootActivity;
        if (changeLocationListener != null)
            changeLocationListener.onDestroy();
        changeLocationListener = new ChangeLocationListener(baseActivity);
        altitudeView = view.findViewById(R.id.altitude_view);
        // Each toggle is saved as 1 or 0 under its own "map_" UI key and applied to the live map
        // at once.
        settingsSheet.setMapSettingsChangeListener(new MapSettingsBottomSheet.MapSettingsChangeListener() {
            @Override
            public void onRouteCheckedChanged(boolean isChecked) {
                DirectionsHelper.setDirectionVisible(isChecked);
                UserPreferences.saveUiData("map_directions", isChecked ? 1 : 0);
            }

            @Override
            public void onTrafficCheckedChanged(boolean isChecked) {
                if (mapView != null) {
                    // Going through getMapAsync applies the change even if the map has not
                    // finished loading.
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setTrafficEnabled(isChecked);
                        }
                    });
                }
                UserPreferences.saveUiData("map_traffic", isChecked ? 1 : 0);
            }

            @Override
            public void onMapTypeChanged(int mapType) {
                applyMapType(mapType);
            }

            @Override
            public void onAltitudeCheckedChanged(final boolean isChecked) {
                UserPreferences.saveUiData("map_altitude", isChecked ? 1 : 0);
                if (altitudeView != null) {
                    altitudeView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    // Measuring with UNSPECIFIED gives the view's natural height before any layout
                    // pass. The padding is that height plus 50 px, or 0 when the toggle is off.
                    altitudeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    mapPaddingTop = isChecked ? altitudeView.getMeasuredHeight() + 50 : 0;
                }
                if (topView != null) {
                    // With a head view this overwrites the value above. For example, an altitude
                    // view of 80 px gives 130, but a head view of 120 px makes the padding 120
                    // whether the toggle is on or off.
                    topView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    mapPaddingTop = topView.getMeasuredHeight();
                }
                if (mapView != null) {
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            googleMap.setPadding(0, mapPaddingTop, 0, 0);
                        }
                    });
                }
            }

            @Override
            public void onNearestCheckedChanged(boolean isChecked) {
                UserPreferences.saveUiData("map_nearest", isChecked ? 1 : 0);
                // Re-reads the preference just saved to update the list button and notify the
                // listener.
                updateNearestButton();
            }
        });
        FrameLayout mapViewHolder = view.findViewById(R.id.map_view_holder);
        // The previous MapView is destroyed before a new one replaces it, which lets initUI be
        // repeated.
        if (mapView != null)
            mapView.onDestroy();
        mapView = new MapView(view.getContext());
        mapView.setId(R.id.map_view);
        // The new MapView is created and resumed here, right away. Later lifecycle events reach it
        // through onStart, onResume, onPause and the other forwarding methods.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // This runs before listPanel is looked up, so initButtons still sees the listPanel from
        // the previous call (null the first time). The list button's click handler is therefore
        // also set further down.
        initButtons(view);
        infoWindow = view.findViewById(R.id.bottom_sheet);
        objInfoHolder = view.findViewById(R.id.map_obj_info);
        topView = view.findViewById(R.id.head_view);
        if (infoWindow != null) {
            // The sheet starts collapsed, cannot be hidden, and peeks at a height taken from
            // resources. updateLayoutForOrientation needs both infoWindow and bottomSheet set, so
            // it runs only inside this branch.
            bottomSheet = BottomSheetBehavior.from(infoWindow);
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheet.setPeekHeight(rootActivity.getResources().getDimensionPixelOffset(R.dimen.bottom_sheet_peek_height));
            bottomSheet.setHideable(false);
            updateLayoutForOrientation(rootActivity.getResources().getConfiguration());
        }

        // The list panel is optional. Without it, there is no list, search field or display-map
        // button, and listView stays null.
        listPanel = view.findViewById(R.id.list_view);
        if (listPanel != null) {
            displayMap = view.findViewById(R.id.display_map);
            searchView = view.findViewById(R.id.search);
            listView = view.findViewById(R.id.list);
            listView.setAdapter(nearestAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Finds the map object for the tapped flight with a linear scan over the
                    // inflater's objects, matching on ICAO; the first match wins. The inflater
                    // must already exist, which means the map is ready.
                    if (listView.getAdapter().getItem(position) instanceof NearFlight) {
                        String ICAO = ((NearFlight) listView.getAdapter().getItem(position)).ICAO;
                        MapObject mapObject = null;
                        FlightPositionMapObject flightObject = null;
                        boolean found = false;
                        for (MapObject obj : getMapInflater().getMapObjects().values()) {
                            if (obj instanceof FlightPositionMapObject) {
                                flightObject = (FlightPositionMapObject) obj;
                                if (flightObject.nearFlight.ICAO.equals(ICAO)) {
                                    mapObject = obj;
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            // Returns to the map by triggering the display-map button, which hides
                            // the keyboard and the list panel.
                            displayMap.performClick();
                            if (thumbnailsView != null && thumbnailsView.getVisibility() == View.VISIBLE && !thumbnailsAlwaysShown)
                                thumbnailsView.setVisibility(View.INVISIBLE);
                            if (mapObject != null) {
                                if (objInfoHolder != null) {
                                    final MapObject finalMapObject = mapObject;
                                    // Showing the details and centring the camera run 500 ms
                                    // later. The route and info window below are drawn at once.
                                    objInfoHolder.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showMapObjInfo(finalMapObject);
                                            if (finalMapObject != null)
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(finalMapObject.getPosition()));
                                        }
                                    }, 500);
                                }
                                flightObject.drawDirection();
                                getMapInflater().openInfoWindow(flightObject);
                            }
                        }
                    }
                }
            });
            // Clears the search field, sets the callsign hint, focuses it and asks for the soft
            // keyboard, then shows the list panel. actionListener must be set before this button
            // is tapped.
            displayListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.getEditText().setHint(R.string.Callsign);
                    searchView.getEditText().setText("");
                    searchView.getEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchView.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                    listPanel.setVisibility(View.VISIBLE);
                    actionListener.onDisplayList();
                }
            });
            displayMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchView.getEditText().getWindowToken(), 0);
                    listPanel.setVisibility(View.GONE);
                }
            });
        }
        // The map fills the holder view. The holder must exist in the layout, because it is used
        // here without a check.
        mapViewHolder.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The legend is built before the padding is measured, so altitudeView's measured height
        // includes its entries.
        initAltView();
        if (altitudeView != null) {
            altitudeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Same rule as the altitude toggle: the altitude view's height plus 50 px when
            // enabled, then the head view's height if there is one.
            mapPaddingTop = UserPreferences.isAltitudeViewEnabled() ? altitudeView.getMeasuredHeight() + 50 : 0;
        }
        if (topView != null) {
            topView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mapPaddingTop = topView.getMeasuredHeight();
        }

        // Once the map is ready, the map and inflater are stored and setupMap runs. The padding is
        // then applied using mapPaddingTop as it stands at that moment.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap currentMap) {
                googleMap = currentMap;
                mapInflater = new MapInflater(baseActivity, googleMap);
                setupMap();
                if (mapView != null) {
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap map) {
                            map.setPadding(0, mapPaddingTop, 0, 0);
                        }
                    });
                }
            }
        });
        // Starts without asking the user to turn on GPS; the my-location button turns this on.
        changeLocationListener.setRequestGpsEnable(false);
    }

    /**
     * Builds one legend entry per altitude label: metre labels when the "Altitude" setting is
     * above 0, feet labels otherwise. Colours are read from a parallel array by the same index, so
     * the colour array must have at least as many entries as the labels.
     */
    public void initAltView() {
        if (altitudeView != null) {
            altitudeView.setVisibility(UserPreferences.isAltitudeViewEnabled() ? View.VISIBLE : View.GONE);
            TextView textView = altitudeView.findViewById(R.id.alt_key);
            // The title's unit suffix is the "Altitude" setting used as an index into the altitude
            // string array.
            textView.setText(baseActivity.getResources().getString(R.string.Altitude) + " (" + baseActivity.getResources().getStringArray(R.array.altitude)[SettingsDataHelper.getData("Altitude")] + ")");
            LinearLayout altList = altitudeView.findViewById(R.id.alt_list);
            // Old entries are removed first, so calling this again rebuilds the legend instead of
            // adding to it.
            altList.removeAllViews();
            String[] altArr = FlightHero.getInstance().getResources().getStringArray(SettingsDataHelper.getData("Altitude") > 0 ? R.array.alt_m : R.array.alt_ft);
            String[] altColors = FlightHero.getInstance().getResources().getStringArray(R.array.altitude_color);
            LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < altArr.length; i++) {
                View altView = inflater.inflate(R.layout.adapter_altitude_item, null);
                final TextView tv = altView.findViewById(R.id.alt_text);
                tv.setText(altArr[i]);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                int color = Color.parseColor(altColors[i]);
                altView.findViewById(R.id.view_color).setBackgroundColor(color);
                Drawable drawable = baseActivity.getResources().getDrawable(R.drawable.alt);
                // MULTIPLY tints the badge drawable with the entry's colour.
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                tv.setBackgroundDrawable(drawable);
                // Zero width with a weight of 1 makes all entries share the row equally.
                altView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 1));
                altList.addView(altView);
            }
        }
    }

    /**
     * Requires infoWindow and bottomSheet to be set. Landscape uses one peek height and shrinks
     * the floating buttons as the sheet opens; portrait uses another peek height, restores full
     * scale and removes the slide callback.
     */
    public final void updateLayoutForOrientation(Configuration newConfig) {
        View peekView = infoWindow.findViewById(R.id.peek_view);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (peekView != null)
                peekView.getLayoutParams().height = baseActivity.getResources().getDimensionPixelOffset(R.dimen.bottom_sheet_peek_height);
            // If the sheet is already expanded when turning to landscape, the buttons and
            // thumbnails start hidden at scale 0, matching what onSlide would give at offset 1.
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                if (myLocationButton != null) {
                    myLocationButton.setScaleX(0f);
                    myLocationButton.setScaleY(0f);
                }
                if (displayListButton != null) {
                    displayListButton.setScaleX(0f);
                    displayListButton.setScaleY(0f);
                }
                if (objectLocationButton != null) {
                    objectLocationButton.setScaleX(0f);
                    objectLocationButton.setScaleY(0f);
                }
                if (thumbnailsView != null) {
                    thumbnailsView.setScaleX(0f);
                    thumbnailsView.setScaleY(0f);
                }
            }
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    // Scaling happens only when the sheet is taller than half the map. The scale
                    // is 1 minus the offset: for example, an offset of 0.25 gives 0.75, and fully
                    // expanded (1) gives 0.
                    if (bottomSheet.getMeasuredHeight() > mapView.getHeight() / 2) {
                        if (myLocationButton != null)
                            myLocationButton.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
                        if (objectLocationButton != null)
                            objectLocationButton.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
                        if (displayListButton != null)
                            displayListButton.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
                        if (thumbnailsView != null)
                            thumbnailsView.animate().scaleX(1 - slideOffset).scaleY(1 - slideOffset).setDuration(0).start();
                    }
                }
            });
        } else {
            if (peekView != null)
                peekView.getLayoutParams().height = baseActivity.getResources().getDimensionPixelOffset(R.dimen.bottom_sheet_peek_height2);
            if (myLocationButton != null) {
                myLocationButton.setScaleX(1f);
                myLocationButton.setScaleY(1f);
            }
            if (displayListButton != null) {
                displayListButton.setScaleX(1f);
                displayListButton.setScaleY(1f);
            }
            if (objectLocationButton != null) {
                objectLocationButton.setScaleX(1f);
                objectLocationButton.setScaleY(1f);
            }
            if (thumbnailsView != null) {
                thumbnailsView.setScaleX(1f);
                thumbnailsView.setScaleY(1f);
            }
            bottomSheet.setBottomSheetCallback(null);
        }
    }

    /**
     * Everything inside the null check resets and configures the map. The listener setup after it
     * dereferences mapInflater, so this must run after the inflater exists, as it does in the
     * map-ready callback.
     */
    public final void setupMap() {
        if (googleMap != null) {
            // Clearing removes everything drawn on the map, so any existing objects must be
            // inflated again afterwards.
            googleMap.clear();

            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            int permission = ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.ACCESS_FINE_LOCATION);
            // setMyLocationEnabled throws a SecurityException without a location permission, so
            // the my-location layer is turned on only when fine location has been granted.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.setTrafficEnabled(MapObject.isTrafficEnabled());
            DirectionsHelper.setDirectionVisible(MapObject.isDirectionsEnabled());
            int type = UserPreferences.getUiData("map_type");
            // A stored value of -1 means no type was saved yet, so the normal map type is used.
            if (type == -1)
                type = GoogleMap.MAP_TYPE_NORMAL;
            applyMapType(type);

            changeLocationListener.setOnLocationUpdateListener(new ChangeLocationListener.OnLocationUpdateListener() {
                @Override
                public void onLocationUpdate(Location location) {
                    if (actionListener != null)
                        actionListener.onMyLocationChanged(location);
                }
            });
            updateNearestButton();
            // Restores the camera saved by onPause. The zoom defaults to -1, so the camera stays
            // put until a position has been saved; a saved zoom of 0 is also ignored.
            SharedPreferences preferences = baseActivity.getSharedPreferences("MapTarget", Context.MODE_PRIVATE);
            LatLng target = new LatLng(preferences.getFloat("TargetLat", 0), preferences.getFloat("TargetLng", 0));
            float zoom = preferences.getFloat("Zoom", -1);
            if (zoom > 0)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        }
        mapInflater.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map hides the thumbnails unless they are pinned, collapses the
                // sheet and clears the details.
                if (thumbnailsView != null && thumbnailsView.getVisibility() == View.VISIBLE && !thumbnailsAlwaysShown) {
                    thumbnailsView.setVisibility(View.INVISIBLE);
                }
                if (bottomSheet != null)
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (objInfoHolder != null) {
                    objInfoHolder.removeAllViews();
                }
            }
        });
        mapInflater.setMarkerClickListener(new MapInflater.MarkerClickListener() {
            @Override
            public void onMarkerClick(MapObject mapObject) {
                if (thumbnailsView != null && thumbnailsView.getVisibility() == View.VISIBLE && !thumbnailsAlwaysShown)
                    thumbnailsView.setVisibility(View.INVISIBLE);
                // A custom listener replaces the default detail display instead of running
                // alongside it.
                if (markerClickListener != null)
                    markerClickListener.onMarkerClick();
                else {
                    showMapObjInfo(mapObject);
                }
            }
        });
    }

    /**
     * Finds the floating buttons and the thumbnail panel. If a flight was already selected before
     * a re-initialisation, its thumbnails are reloaded.
     */
    public void initButtons(View view) {
        displayListButton = view.findViewById(R.id.display_list);
        myLocationButton = view.findViewById(R.id.my_location);
        objectLocationButton = view.findViewById(R.id.object_location);
        thumbnailsView = view.findViewById(R.id.thumbnails_view);
        if (thumbnailsView != null) {
            thumbnailsIV = thumbnailsView.findViewById(R.id.photo);
            thumbnailsTV = thumbnailsView.findViewById(R.id.photographer);
            if (mapInflater != null && mapInflater.clickedMark != null && (mapInflater.clickedMark instanceof FlightPositionMapObject || mapInflater.clickedMark instanceof FlightMapObject))
                loadThumbnamils(((FlightMapObject) mapInflater.clickedMark).mFlight.flightRecord.thumbNails);
            thumbnailsIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The thumbnail map is read from the image's tag, which ThumbnailLoadListener
                    // sets once an image has loaded; without it the gallery opens empty. Each URL
                    // has "thumbnails" replaced by "small", and its map value becomes the "© "
                    // caption.
                    Intent intent = new Intent(mapView.getContext(), GalleryActivity.class);
                    //noinspection unchecked
                    Map<String, String> thumbnails = (Map<String, String>) thumbnailsIV.getTag();
                    if (thumbnails == null) {
                        thumbnails = new HashMap<>();
                    }
                    ArrayList<PhotoItem> items = new ArrayList<>();
                    for (String key : thumbnails.keySet()) {
                        PhotoItem item = new PhotoItem(key.replace("thumbnails", "small"), new Date(), "© " + thumbnails.get(key), 2);
                        items.add(item);
                    }
                    intent.putParcelableArrayListExtra("photo_items", items);
                    intent.putExtra("isThumb", true);
                    mapView.getContext().startActivity(intent);
                }
            });
        }

        // listPanel is set only by an earlier initUI, so on the first call this branch is skipped
        // and initUI sets the handler instead.
        if (listPanel != null)
            displayListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.getEditText().setHint(R.string.Callsign);
                    searchView.getEditText().setText("");
                    searchView.getEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchView.getEditText(), InputMethodManager.SHOW_IMPLICIT);
                    listPanel.setVisibility(View.VISIBLE);
                    actionListener.onDisplayList();
                }
            });
        if (myLocationButton != null)
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for GPS to be enabled, resets the saved "cancel_enable_gps" flag to 0,
                    // and moves the camera to zoom 12 on each location this listener receives.
                    changeLocationListener.setRequestGpsEnable(true);
                    UserPreferences.saveUiData("cancel_enable_gps", 0);
                    changeLocationListener.setMyLocationListener(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 12));
                        }
                    });
                }
            });
        if (objectLocationButton != null) {
            objectLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null)
                        actionListener.onObjectLocationClick(googleMap);
                }
            });
        }
    }

    /**
     * Does nothing until the map is ready.
     */
    public void inflateAll(List<? extends MapObject> objects) {
        if (mapInflater != null)
            mapInflater.inflateAll(objects);
    }

    /**
     * Any exception from updating is caught and printed, so a failed update never reaches the
     * caller.
     */
    public void updateAll(List<MapObject> objects) {
        if (mapInflater != null)
            try {
                mapInflater.updateAll(objects);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * A non-null empty map hides the panel. A null or non-empty map shows it, clears the old image
     * and starts a new slideshow; with null, the slideshow resets its index and loads nothing.
     */
    public void loadThumbnamils(Map<String, String> thumbnails) {
        if (thumbnailsView != null) {
            if (thumbnails != null && thumbnails.isEmpty())
                thumbnailsView.setVisibility(View.INVISIBLE);
            else {
                thumbnailsView.setVisibility(View.VISIBLE);
                thumbnailsIV.setImageBitmap(null);
                thumbnailsIV.postDelayed(new ThumbnailSlideshow(this, thumbnails), 0L);
            }
        }
    }

    /**
     * True only when the panel is visible and at least one thumbnail has finished loading, since
     * that is when the tag is set.
     */
    public boolean isThumbShowed() {
        return thumbnailsView.getVisibility() == View.VISIBLE && thumbnailsIV.getTag() != null;
    }

    public MapInflater getMapInflater() {
        return mapInflater;
    }

    public MapView getMapView() {
        return mapView;
    }

    public ClearsEditText getSearchView() {
        return searchView;
    }

    public interface OnMarkerClickListener {
        void onMarkerClick();
    }

    public void onResume() {
        if (mapView != null)
            mapView.onResume();
    }

    /**
     * initUI must have run first, because the location listener is dereferenced without a check.
     */
    public void onStart() {
        changeLocationListener.onStart();
        if (mapView != null)
            mapView.onStart();
    }

    public void onStop() {
        changeLocationListener.onStop();
        if (mapView != null)
            mapView.onStop();
    }

    /**
     * Releases the inflater, the map view and the location listener. Nulling mapView turns the
     * later lifecycle forwards into no-ops.
     */
    public void onDestroy() {
        if (mapInflater != null) {
            mapInflater.destroy();
            mapInflater = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        changeLocationListener.onDestroy();
    }

    /**
     * Releases only the inflater; the map view is left for onDestroy.
     */
    public void onDetach() {
        if (mapInflater != null) {
            mapInflater.destroy();
            mapInflater = null;
        }
    }

    public void setListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setMapSettingChangedListener(MapSettingChangedListener listener) {
        this.mapSettingChangedListener = listener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Applied asynchronously. Satellite forces traffic off and unchecks it in the sheet, while
     * other types restore the saved traffic flag; the type is then saved for setupMap to read
     * back.
     */
    public final void applyMapType(final int mapType) {
        if (mapView != null)
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Uses the stored googleMap field, which must already be set; the first call
                    // comes from setupMap, after the map-ready callback has assigned it.
                    MapFragmentPhantom.this.googleMap.setMapType(mapType);
                    googleMap.setMapType(mapType);
                    if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                        settingsSheet.setTrafficChecked(false);
                        googleMap.setTrafficEnabled(false);
                    } else {
                        settingsSheet.setTrafficChecked(MapObject.isTrafficEnabled());
                        googleMap.setTrafficEnabled(MapObject.isTrafficEnabled());
                    }
                    UserPreferences.saveUiData("map_type", mapType);
                }
            });
    }

    public void setThumbnalsAlwaysShown(boolean thumbnailsAlwaysShown) {
        this.thumbnailsAlwaysShown = thumbnailsAlwaysShown;
    }

    /**
     * Saves the camera target and zoom as floats with a synchronous commit, so setupMap can
     * restore them next time. It is skipped while the map has not loaded.
     */
    public void onPause() {
        if (getMapInflater() != null)
            baseActivity.getSharedPreferences("MapTarget", Context.MODE_PRIVATE).edit()
                    .putFloat("TargetLat", (float) getMapInflater().getGoogleMap().getCameraPosition().target.latitude)
                    .putFloat("TargetLng", (float) getMapInflater().getGoogleMap().getCameraPosition().target.longitude)
                    .putFloat("Zoom", getMapInflater().getGoogleMap().getCameraPosition().zoom)
                    .commit();
        if (mapView != null)
            mapView.onPause();
    }

    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
    }

    /**
     * Opens the sheet only when it is not already added, so repeated taps do not show it twice.
     */
    public void openSettings() {
        if (settingsSheet != null && baseActivity != null && !settingsSheet.isAdded())
            settingsSheet.show(baseActivity);
    }

    public interface MapSettingChangedListener {
        void onNearestSetupChanged(boolean enabled);
    }

    public interface ActionListener {
        void onDisplayList();

        void onMyLocationChanged(Location location);

        void onObjectLocationClick(GoogleMap googleMap);
    }

    /**
     * Replaces the details with the object's info view and expands the sheet; a null object or
     * null view collapses it. The bottom padding uses the holder's height from its last layout,
     * which does not yet include the view just added.
     */
    public void showMapObjInfo(MapObject mapObject) {
        if (objInfoHolder != null) {
            objInfoHolder.removeAllViews();
            if (mapObject != null) {
                View popupView = mapObject.getInfoView();
                if (popupView != null) {
                    objInfoHolder.addView(popupView);
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                googleMap.setPadding(0, mapPaddingTop, 0, objInfoHolder.getHeight());
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Same as showMapObjInfo, but acts only while the sheet is expanded, so a refresh never
     * reopens a collapsed sheet.
     */
    public void updateMapObjInfo(MapObject mapObject) {
        if (objInfoHolder != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            objInfoHolder.removeAllViews();
            if (mapObject != null) {
                View popupView = mapObject.getInfoView();
                if (popupView != null) {
                    objInfoHolder.addView(popupView);
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                googleMap.setPadding(0, mapPaddingTop, 0, objInfoHolder.getHeight());
            } else {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }
}
