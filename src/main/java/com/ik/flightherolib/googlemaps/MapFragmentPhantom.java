/*
 * Owns the MapView behind a map screen and the controls on top of it: a sliding panel of map-type
 * toggles, traffic and route checkboxes, and a my-location button. initUI, called directly or
 * later through initUIDelayed, builds a fresh MapView and wires every control. It saves the user's
 * choices under UserPreferences UI keys and restores the map type and panel state from them. Every
 * change to the map goes through getMapAsync, so it applies once the map is ready. The host
 * forwards its lifecycle through onResume, onPause, onLowMemory and onDestroy, and onDestroy also
 * cancels a pending delayed init.
 */
package com.ik.flightherolib.googlemaps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseInfoInitial;
import com.ik.flightherolib.utils.AnimationController;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.SwitchLight;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class MapFragmentPhantom implements BaseInfoInitial {
    public int titleResId;
    /**
     * Optional overlay layout inflated on top of the map in initUI. 0 means no overlay.
     */
    public int mLayoutRes = 0;
    public MapView mapView;
    /**
     * Sliding panel holding the map-type toggles. Its measured width becomes panelWidth.
     */
    public SwitchLight mapButtons;
    public CheckBox trafficBox;
    public CheckBox routeBox;
    public Button myLocationButton;
    /**
     * Whether the panel is open. openButtons and closeButtons flip it, and toggleButtons saves it
     * as "map_buttons".
     */
    public boolean buttonsVisible = true;
    public OnCheckedChangeListener trafficChangeListener;
    public OnCheckedChangeListener routeChangeListener;
    /**
     * Stays null until setGpsClickListener supplies a listener or initUI creates the default.
     * initUI keeps a listener that was supplied first.
     */
    public OnClickListener gpsClickListener = null;

    public MapFragmentPhantom(int title, int layoutRes) {
        titleResId = title;
        mLayoutRes = layoutRes;
    }

    public OnClickListener getGpsClickListener() {
        return gpsClickListener;
    }

    @Override
    public int getLayoutResId() {
        // Always the base map layout. The mLayoutRes overlay is separate from this.
        return R.layout.base_map;
    }

    public MapView getMapView() {
        return mapView;
    }

    public CheckBox getRoute() {
        // Returns null both before initUI and while the box is hidden, so a hidden route control
        // looks absent to callers. getTraffic works the same way.
        if (routeBox != null && routeBox.getVisibility() == View.VISIBLE) {
            return routeBox;
        } else {
            return null;
        }
    }

    @Override
    public int getTitleResId() {
        return titleResId;
    }

    public CheckBox getTraffic() {
        if (trafficBox != null && trafficBox.getVisibility() == View.VISIBLE) {
            return trafficBox;
        } else {
            return null;
        }
    }

    public void initUI(final LayoutInflater inflater, final View view, Bundle savedInstanceState) {
        FrameLayout mapHolder = view.findViewById(R.id.map_view_holder);
        // Calling initUI again destroys the previous MapView before the field points at a new one.
        if (mapView != null)
            mapView.onDestroy();
        mapView = new MapView(view.getContext());

        mapView.setId(R.id.map_view);
        // The view is created and resumed right away, so the map runs without waiting for the
        // host's next onResume.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    // The built-in toolbar, zoom controls and my-location button are switched off.
                    // The my-location layer is switched on only when fine location has been
                    // granted.
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                    if (ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                }
            }
        });

        mapButtons = view.findViewById(R.id.map_buttons);

        View arrow = view.findViewById(R.id.map_arrow);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleButtons(v);
            }
        });

        view.findViewById(R.id.map_type_buttons);
        myLocationButton = view.findViewById(R.id.map_mylocation);
        // The default handler is created only when no listener was set earlier.
        if (gpsClickListener == null) {
            gpsClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LocationManager lm = (LocationManager) FlightHero.getInstance().getSystemService(Context.LOCATION_SERVICE);
                    final boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                    // Needs both fine-location permission and an enabled GPS provider. Otherwise
                    // it shows the cant_get_location toast and leaves the map alone.
                    if ((ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                            gpsEnabled) {
                        mapView.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {
                                if (googleMap != null) {
                                    Location location = googleMap.getMyLocation();
                                    // Falls back to FlightHero.getLocation. The toast appears only
                                    // when both sources give null, and otherwise the camera pans
                                    // to the location without changing zoom.
                                    if (location == null) {
                                        location = FlightHero.getLocation();
                                    }
                                    if (location == null) {
                                        String text = inflater.getContext().getString(R.string.cant_get_location);
                                        Toast.makeText(FlightHero.getInstance(), text, Toast.LENGTH_LONG).show();
                                    } else {
                                        CameraUpdate myCameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                                        googleMap.animateCamera(myCameraUpdate);
                                    }
                                }
                            }
                        });
                    } else {
                        String text = inflater.getContext().getString(R.string.cant_get_location);
                        Toast.makeText(FlightHero.getInstance(), text, Toast.LENGTH_LONG).show();
                    }
                }
            };
        }
        myLocationButton.setOnClickListener(gpsClickListener);

        // Waits for the first layout pass in which the panel has a nonzero width. It records that
        // width for closeButtons, restores the saved open or closed state, then removes itself so
        // it runs only once.
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (mapButtons.getWidth() > 0) {
                    panelWidth = mapButtons.getWidth();
                    restoreButtonsState(view.findViewById(R.id.map_arrow));
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The three toggles are styled alike, and each switches the map type through applyMapType,
        // which also saves it.
        ToggleButton button = styleMapButton(inflater.getContext(), mapButtons.getButton(UserPreferences.MAP_NORMAL), R.string.standart, R.drawable.btn_map_selector);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        });

        button = styleMapButton(inflater.getContext(), mapButtons.getButton(UserPreferences.MAP_HYBRID), R.string.hybrid, R.drawable.btn_map_selector);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        });

        button = styleMapButton(inflater.getContext(), mapButtons.getButton(UserPreferences.MAP_SATELLITE), R.string.satellite, R.drawable.btn_map_selector);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        });

        int mapType = UserPreferences.getUiData("map_type");
        // -1 means no type has been saved and selects the normal map. The type is mapped to its
        // toggle through UserPreferences.GOOGLE_MAP_TYPE so that toggle shows as checked.
        if (mapType == -1) {
            mapType = GoogleMap.MAP_TYPE_NORMAL;
        }

        mapButtons.setButtonChecked(UserPreferences.GOOGLE_MAP_TYPE.get(mapType), true);

        trafficBox = view.findViewById(R.id.btn_map_traffic);
        routeBox = view.findViewById(R.id.btn_map_route);

        trafficBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_traffic");

                // A CheckBox flips its checked state before its click listener runs, so isChecked
                // here is already the new value.
                final boolean isVisible = trafficBox.isChecked();
                getMapView().getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.setTrafficEnabled(isVisible);
                    }
                });

                // Saved as 1 or 0 under "map_traffic". The external listener is notified after the
                // map change has been queued.
                UserPreferences.saveUiData("map_traffic", isVisible ? 1 : 0);
                if (trafficChangeListener != null) {
                    trafficChangeListener.onCheckedChanged(trafficBox, isVisible);
                }
            }
        });
        // The starting checked states come from MapObject, not from the values saved in these
        // handlers.
        setTrafficChecked(MapObject.isTrafficEnabled());

        routeBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_direction");

                final boolean isVisible = routeBox.isChecked();
                // Route visibility is handed to DirectionsHelper rather than set on the map.
                DirectionsHelper.setDirectionVisible(isVisible);
                UserPreferences.saveUiData("map_directions", isVisible ? 1 : 0);
                if (routeChangeListener != null) {
                    routeChangeListener.onCheckedChanged(routeBox, isVisible);
                }
            }
        });
        setRouteChecked(MapObject.isDirectionsEnabled());

        // Applied after the traffic box is wired, because its callback updates that box.
        applyMapType(mapType);

        if (mLayoutRes != 0) {
            // Inflated with mapView as parent only for layout parameters, then added to fill the
            // map view.
            View viewMap = inflater.inflate(mLayoutRes, mapView, false);
            mapView.addView(viewMap, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // The map view is attached to the screen only here, as the last step.
        mapHolder.addView(mapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void initUIDelayed(final LayoutInflater inflater, final View view, final Bundle savedInstanceState,
                              final Runnable after) {
        initUIDelayed(inflater, view, savedInstanceState, after, 400);
    }

    public void onDestroy() {
        if (pendingInit != null) {
            // Removes the queued delayed init so initUI does not run after destruction. Nulling
            // mapView turns the later lifecycle calls into no-ops.
            pendingView.removeCallbacks(pendingInit);
            pendingInit = null;
            pendingView = null;
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    public void onLowMemory() {
        // The null checks let this and the two methods below be called before initUI or after
        // onDestroy.
        if (mapView != null) mapView.onLowMemory();
    }

    public void onPause() {
        if (mapView != null) mapView.onPause();
    }

    public void onResume() {
        if (mapView != null) mapView.onResume();
    }

    public void setGpsClickListener(OnClickListener listener) {
        // Rebinds right away if the button exists. Otherwise initUI binds the listener when it
        // creates the button.
        gpsClickListener = listener;
        if (myLocationButton != null) {
            myLocationButton.setOnClickListener(gpsClickListener);
        }
    }

    public void setMyLocationVisible(boolean visible) {
        if (myLocationButton != null)
            myLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the listener notified when the route checkbox is clicked
     *
     * @param listener Listener that handles on route button click
     */
    public void setOnRouteChangeListener(OnCheckedChangeListener listener) {
        routeChangeListener = listener;
    }

    /**
     * Sets the listener notified when the traffic checkbox is clicked
     *
     * @param listener Listener that handles on traffic checkbox click
     */
    public void setOnTrafficChangeListener(OnCheckedChangeListener listener) {
        trafficChangeListener = listener;
    }

    public void setRouteButtonVisible(boolean visible) {
        if (routeBox != null) routeBox.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRouteChecked(boolean value) {
        if (routeBox != null) {
            routeBox.setChecked(value);
        }
    }

    public void setTrafficButtonVisible(boolean visible) {
        if (trafficBox != null) {
            trafficBox.setVisibility(visible ? View.VISIBLE : View.GONE);

            // In landscape the my-location button is shown whatever is passed. In portrait it
            // follows the traffic box. Nothing changes while trafficBox is null.
            if (FlightHero.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                myLocationButton.setVisibility(View.VISIBLE);
            else
                myLocationButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setTrafficChecked(boolean isChecked) {
        if (trafficBox != null) {
            trafficBox.setChecked(isChecked);
        }
    }

    public final void closeButtons(final View rootView) {
        AnimatorSet set = new AnimatorSet();
        // The panel slides on translationX from 0 to panelWidth over 500 ms while the arrow turns
        // to 180 degrees. panelWidth stays 0 until the layout listener has measured it.
        set.playTogether(
                AnimationController.closeViewAnimation((View) mapButtons.getParent(),
                        mapButtons, 500L
                        , "translationX", 0f, panelWidth),
                ObjectAnimator.ofFloat(rootView.findViewById(R.id.map_arrow_img), "rotation",
                        180f));

        set.setDuration(500L);
        set.start();

        // The flag changes as soon as the animation starts, not when it ends.
        buttonsVisible = false;
    }

    public void initUIDelayed(final LayoutInflater inflater, final View view, final Bundle savedInstanceState,
                              final Runnable after, long delay) {
        // The runnable clears the pending fields only if it is still the current one. That keeps a
        // newer pending init from a later call registered, so onDestroy can still cancel it. after
        // must not be null and runs once initUI returns. The delay is in milliseconds.
        pendingView = view;
        pendingInit = new Runnable() {

            @Override
            public void run() {
                if (pendingInit == this) {
                    pendingInit = null;
                    pendingView = null;
                }
                initUI(inflater, view, savedInstanceState);
                after.run();
            }
        };
        view.postDelayed(pendingInit, delay);
    }

    public final void openButtons(View rootView) {
        AnimatorSet set = new AnimatorSet();
        // Reverses closeButtons: the panel slides back to 0 and the arrow returns to 0 degrees.
        set.playTogether(
                AnimationController.openViewAnimation((View) mapButtons.getParent(),
                        mapButtons, 500L
                        , "translationX", 0f),
                ObjectAnimator.ofFloat(rootView.findViewById(R.id.map_arrow_img), "rotation",
                        0));

        set.setDuration(500L);
        set.start();

        buttonsVisible = true;
    }

    public final void toggleButtons(View root) {
        if (buttonsVisible) {
            closeButtons(root);
        } else {
            openButtons(root);
        }

        // Saves the state after the toggle: 1 for open, 0 for closed.
        UserPreferences.saveUiData("map_buttons", buttonsVisible ? 1 : 0);
    }

    /**
     * Measured panel width, set by the layout listener in initUI and used as the slide distance
     * when closing.
     */
    public int panelWidth;

    /**
     * The delayed init runnable and the view it was posted to. Both are null when nothing is
     * pending.
     */
    private Runnable pendingInit;
    private View pendingView;

    // Sets the inverse of the saved state so that toggling restores it
    public final void restoreButtonsState(View root) {
        // The flag is set to the opposite of the saved state so the toggle lands on it. Example:
        // unset (-1) becomes 1, so the flag is false, the toggle opens the panel and saves 1. A
        // saved 0 sets the flag true, so the toggle closes the panel and saves 0.
        int savedOpen = UserPreferences.getUiData("map_buttons");
        if (savedOpen == -1) {
            savedOpen = 1;
        }
        buttonsVisible = savedOpen == 0;
        ((View) mapButtons.getParent()).setVisibility(View.VISIBLE);
        toggleButtons(root);
    }

    public final void applyMapType(final int mapType) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMapType(mapType);
                // Satellite clears the traffic box and turns traffic off on the map without
                // writing "map_traffic". Switching to another type restores traffic from
                // MapObject.isTrafficEnabled.
                if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    setTrafficChecked(false);
                    googleMap.setTrafficEnabled(false);
                } else {
                    setTrafficChecked(MapObject.isTrafficEnabled());
                    googleMap.setTrafficEnabled(MapObject.isTrafficEnabled());
                }

                // The type is saved only inside the callback, so it is written once the map has
                // actually applied it.
                UserPreferences.saveUiData("map_type", mapType);
            }
        });
    }

    /**
     * Uses the same label for the on and off states, leaves the button unchecked, and returns the
     * button it was given.
     */
    public final ToggleButton styleMapButton(Context context, ToggleButton button, int titleResId, int backgroundResId) {
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(backgroundResId);
        button.setTextOff(context.getString(titleResId));
        button.setTextOn(context.getString(titleResId));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setChecked(false);

        return button;
    }
}
