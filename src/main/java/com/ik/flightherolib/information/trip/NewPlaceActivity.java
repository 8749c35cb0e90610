/*
 * Runs the screen for creating or editing one stop of a trip. It reads a trip and a wrapped place
 * from the launching intent, draws the trip's stops and the route between them on a map, and lets
 * the user edit title, address, date, time, notes and travel type in a panel that slides up and
 * down. Each date or time pick is first tested against flight spans by validateFlightTime, and the
 * warning icon is then refreshed through checkDate, which compares the place with its neighbours
 * or with the trip's flights. Map work waits until the map is ready; updateMap then places
 * markers, route and camera and fills the fields. Saving copies the fields into the wrapped
 * holder, runs validateInput and returns the wrapper as the "place" result extra.
 */
package com.ik.flightherolib.information.trip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.googlemaps.ChangeLocationListener;
import com.ik.flightherolib.googlemaps.MapHelper;
import com.ik.flightherolib.googlemaps.MapInflater;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.googlemaps.TripPlaceMapObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.PlaceTypeUtils;
import com.ik.flightherolib.utils.SearchLocation;
import com.ik.flightherolib.views.IconizedMenu;
import com.ik.flightherolib.views.OnSwipeTouchListener;
import com.ik.flightherolib.views.WarnView;
import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NewPlaceActivity extends BaseFragmentActivity {

    /**
     * Create new place
     */
    public static final int CREATE_PLACE = 1003;
    /**
     * Update place
     */
    public static final int EDIT_PLACE = 1004;
    /**
     * Extra key for the create/edit mode
     */
    public static final String MODE = "mode";
    /**
     * Markers built by updateMap, one per displayed trip stop, in display order; drawRoute joins
     * neighbouring entries and centerMap frames them in create mode.
     */
    public List<TripPlaceMapObject> placeObjects = new ArrayList<>();
    public GoogleMap googleMap;
    public FloatingActionButton locationButton;
    public TripItem tripItem;
    public TripItemWrapper tripWrapper;
    public View collapsedView;
    /**
     * Starts true so that the collapsePanel call in initUI really animates and then sets it to
     * false; starting false would skip that first collapse and leave the panel open.
     */
    public boolean expanded = true;
    /**
     * Stays CREATE_PLACE when the intent carries no mode extra.
     */
    public int editMode = CREATE_PLACE;
    /**
     * Working date and time of the place. onCreate moves it one hour ahead of now, updateMap
     * replaces it with the wrapper's date when there is one, the pickers change its fields only
     * after validation, and saving writes its time into the holder.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Route segments now on the map; drawRoute removes each of them before drawing new ones.
     */
    public List<Polyline> polylines = new ArrayList<>();
    public EditText titleEdit;
    public EditText addressEdit;
    public EditText dateEdit;
    public EditText timeEdit;
    public EditText noteEdit;
    public ImageView tripTypeImage;
    public MapInflater mapInflater;
    /**
     * Three times the item height dimension, in pixels; it serves both as the panel's slide
     * distance and as the map's top padding.
     */
    public int collapsedOffset;
    public ChangeLocationListener locationListener;
    public WarnView timeWarnView;

    /**
     * Returns whether the holder's date fits the trip. Places are sorted by position and the entry
     * with the same serverId is looked up. Without flights in the trip, only its two sorted
     * neighbours are compared through isPlaceOrderValid; with flights, every flight entry must
     * allow the date through TripItem.isDateAllowed. If no entry matches the serverId, the result
     * is true. Example: stops at 10:00, the holder, then 12:00; a holder dated 13:00 falls after
     * the next stop, so the result is false.
     */
    public boolean checkDate(ItemHolder holder) {
        //cannot change flight
        if (holder.type == ItemHolder.FLIGHT_TYPE) {
            return true;
        }

        List<ItemHolder> places = tripItem.getPlaces();
        Collections.sort(places, new Comparator<ItemHolder>() {
            @Override
            public int compare(ItemHolder lhs, ItemHolder rhs) {
                return ((Integer) lhs.position).compareTo(rhs.position);
            }
        });
        for (int i = 0; i < places.size(); i++) {
            if (places.get(i).serverId.equals(holder.serverId)) {
                //if we if doesn't contains flights we can check just neighborhoods
                if (!tripItem.containsFlight()) {
                    // The first entry has no previous neighbour and the last has no next one; null
                    // lets that side pass.
                    ItemHolder previousHolder = (i == 0) ? null : places.get(i - 1);
                    ItemHolder nextHolder = (i == (places.size() - 1)) ? null : places.get(i + 1);
                    return isPlaceOrderValid(previousHolder, holder, nextHolder);
                } else {
                    //if we have flights somewhere in trip places
                    for (int j = 0; j < places.size(); j++) {
                        if (places.get(j).type == ItemHolder.FLIGHT_TYPE) {
                            // The check fails only when the place lies inside that flight's
                            // time span, as in TripItem.checkDate.
                            if (TripItem.isDateAllowed(places.get(j), holder)) {
                                continue;
                            } else {
                                return false;
                            }

                        }
                    }

                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the panel is expanded, the first back press only collapses it; a second one leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (expanded) {
            collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_place_map);
        BusProvider.register(this);
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Both parcelables are needed, because the code below uses tripItem and tripWrapper
            // without checking them.
            tripItem = extras.getParcelable("trip");
            tripWrapper = extras.getParcelable("place");
            editMode = extras.getInt(MODE, CREATE_PLACE);
        }
        // A new place takes over the trip's travel type as its own starting type.
        if (editMode == CREATE_PLACE) {
            tripWrapper.getHolder().tripItemType = tripItem.tripType;
            setTitle(R.string.new_place);
        } else {
            setTitle(R.string.edit_place);
        }
        // Created before initUI because the location button handler wired in updateMap and every
        // lifecycle callback below call into it.
        locationListener = new ChangeLocationListener(this);
        // Default time is one hour from now, e.g. 14:20 becomes 15:20; updateMap overwrites it
        // when the wrapper already has a date.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        if (placeObjects != null) {
            placeObjects.clear();
        }

        if (mapInflater != null) {
            mapInflater.destroy();
            mapInflater = null;
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        // Ends the location listener's own work along with the screen.
        locationListener.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The holder is filled from the fields before validation, so it keeps these edits even
        // when validation fails and the screen stays open.
        if (id == R.id.action_save) {
            tripWrapper.getHolder().customName = titleEdit.getText().toString();

            // Only custom places take the typed address; other types keep the address stored in
            // their object.
            if (tripWrapper.getHolder().type == ItemHolder.CUSTOM_PLACE_TYPE) {
                ((PlaceItem) tripWrapper.getHolder().getObject()).address = addressEdit.getText().toString();
            }
            tripWrapper.getHolder().notes = noteEdit.getText().toString();
            tripWrapper.getHolder().date = calendar.getTime();
            // On success the edited wrapper goes back under the "place" key and the screen closes;
            // on failure the screen stays open.
            if (validateInput()) {
                Intent intent = new Intent();
                intent.putExtra("place", tripWrapper);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        locationListener.onPause();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // The close icon finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        toolbar.setNavigationIcon(R.drawable.icn_white_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        locationListener.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        locationListener.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        locationListener.onStop();
    }

    /**
     * Binds the views, starts loading the map asynchronously, collapses the panel and wires its
     * touch, swipe and focus handlers. It locks fields by place type, sets the first state of the
     * warning icon and wires the date and time pickers. The fields stay empty until the map is
     * ready, because refreshFields runs only from updateMap.
     */
    public final void initUI() {
        locationButton = ((FloatingActionButton) findViewById(R.id.my_location));
        collapsedView = findViewById(R.id.collapsed_view);
        // E.g. an item height of 48 px gives a 144 px offset.
        collapsedOffset = getResources().getDimensionPixelOffset(R.dimen.comment_writemenu_item_height) * 3;
        titleEdit = (EditText) findViewById(R.id.title_et);
        addressEdit = (EditText) findViewById(R.id.address_et);
        dateEdit = (EditText) findViewById(R.id.date_et);
        timeEdit = (EditText) findViewById(R.id.time_et);
        noteEdit = (EditText) findViewById(R.id.note_et);
        tripTypeImage = (ImageView) findViewById(R.id.type_trip);
        timeWarnView = (WarnView) findViewById(R.id.warn_time);
        findViewById(R.id.view_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeMenu(v);
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // All map-dependent setup is deferred to this callback, since the map object exists only
        // after it fires.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmap) {
                googleMap = gmap;
                mapInflater = new MapInflater(NewPlaceActivity.this, googleMap);
                updateMap();
            }
        });

        collapsePanel();
        titleEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandPanel();
            }
        });
        // Returning false lets the touch still reach the EditText, so focus and cursor placement
        // keep working while the panel expands.
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                expandPanel();
                return false;
            }
        });
        // A swipe up on the panel or on the address, date or note field collapses the panel; the
        // title field has its own expand handler instead.
        collapsedView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                collapsePanel();
                super.onSwipeTop();
            }
        });
        addressEdit.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                collapsePanel();
                super.onSwipeTop();
            }
        });
        dateEdit.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                collapsePanel();
                super.onSwipeTop();
            }
        });
        noteEdit.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                collapsePanel();
                super.onSwipeTop();
            }
        });


        // Flights keep their title, address, date and time read-only, and Google places keep their
        // address; custom places stay fully editable.
        switch (tripWrapper.getHolder().type) {
            case ItemHolder.FLIGHT_TYPE:
                titleEdit.setFocusable(false);
                addressEdit.setFocusable(false);
                dateEdit.setFocusable(false);
                timeEdit.setFocusable(false);
                break;
            case ItemHolder.GOOGLE_PLACE_TYPE:
                addressEdit.setFocusable(false);
                break;
        }
        // The first state comes from TripItem.checkDate, while later picks refresh it through this
        // activity's checkDate.
        timeWarnView.setVisibility(tripItem.checkDate(tripWrapper.getHolder()) ? View.INVISIBLE : View.VISIBLE);
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flight times cannot be changed here, so the picker never opens for them.
                if (tripWrapper.getHolder().type == ItemHolder.FLIGHT_TYPE) {
                    return;
                }

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                        // The new date is tried on a copy, so a rejected pick leaves calendar
                        // untouched. Example: a flight spans 10:00 to 13:00 on 5 May and calendar
                        // holds 11:30 on 4 May; picking 5 May gives 11:30 on 5 May, which is
                        // inside the span, so a toast appears and nothing changes.
                        Calendar testCal = Calendar.getInstance();
                        testCal.setTimeInMillis(calendar.getTimeInMillis());
                        testCal.set(Calendar.YEAR, year);
                        testCal.set(Calendar.MONTH, monthOfYear);
                        testCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        if (validateFlightTime(testCal)) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            Calendar calDisplay = Calendar.getInstance();
                            calDisplay.setTime(calendar.getTime());
                            // The year is shown only when the date is outside the current year.
                            if (calDisplay.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
                                dateEdit.setText(LightConvertor.DATE_LONG_FORMAT.format(calendar.getTime()));
                            } else {
                                dateEdit.setText(LightConvertor.getDateLongInstanceWithoutYear().format(calendar.getTime()));
                            }

                            // The holder's date, the warning icon and the optimized flag are
                            // updated only once the date has been accepted.
                            tripWrapper.getHolder().date = calendar.getTime();
                            timeWarnView.setVisibility(checkDate(tripWrapper.getHolder()) ? View.INVISIBLE : View.VISIBLE);
                            tripWrapper.getHolder().isOptimized = false;
                        }
                    }
                },
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.setAccentColor(ContextCompat.getColor(NewPlaceActivity.this, R.color.deep_sky_blue));
                datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        timeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tripWrapper.getHolder().type == ItemHolder.FLIGHT_TYPE) {
                    return;
                }

                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
                        // Same copy-then-commit rule as the date picker; the picked seconds are
                        // ignored, so seconds and milliseconds keep whatever calendar already
                        // held.
                        Calendar testCal = Calendar.getInstance();
                        testCal.setTimeInMillis(calendar.getTimeInMillis());
                        testCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        testCal.set(Calendar.MINUTE, minute);
                        if (validateFlightTime(testCal)) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            calendar.set(Calendar.MINUTE, minute);
                            tripWrapper.getHolder().isOptimized = false;
                            timeEdit.setText(LightConvertor.formatTime(calendar.getTime()));
                            tripWrapper.getHolder().date = calendar.getTime();
                            timeWarnView.setVisibility(checkDate(tripWrapper.getHolder()) ? View.INVISIBLE : View.VISIBLE);
                        }
                    }
                },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(NewPlaceActivity.this));

                timePickerDialog.setAccentColor(ContextCompat.getColor(NewPlaceActivity.this, R.color.deep_sky_blue));
                timePickerDialog.show(getFragmentManager(), "TimepickerDialog");
            }
        });


        // Losing focus hides the keyboard, and gaining focus expands the panel so the title is
        // visible while typing.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyboard(titleEdit);
                } else {
                    expandPanel();
                }
            }
        });
        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideSoftKeyboard(v);
                }
            }
        });
        timeWarnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click on to the warning view's own onClick handler.
                timeWarnView.onClick(v);
            }
        });
    }

    /**
     * Slides the panel from the collapsed offset back to zero; the expanded guard stops repeated
     * calls, such as every touch on the title, from restarting the animation.
     */
    public final void expandPanel() {
        if (!expanded) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(collapsedView, "translationY", -collapsedOffset, 0)
            );
            animatorSet.start();
            expanded = true;
        }
    }

    /**
     * Rebuilds the map: clears it, sets the location layer according to permission, builds and
     * inflates the markers, draws the route, loads the wrapper date into calendar before
     * refreshFields shows it, wires the location button, centers the camera and pads the top. Only
     * onMapReady calls it, so googleMap is set when the steps after the null check run.
     */
    public final void updateMap() {
        if (googleMap != null) {
            googleMap.clear();
            // The blue-dot layer and the custom location button appear only with fine location
            // permission; the map's own button is switched off below in favour of that button.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
                locationButton.setVisibility(View.VISIBLE);
            } else {
                googleMap.setMyLocationEnabled(false);
                locationButton.setVisibility(View.GONE);
            }
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            for (TripItemWrapper placeWrapper : tripItem.getPlacesToDisplay()) {
                TripPlaceMapObject placeObject = new TripPlaceMapObject(placeWrapper, null, false);
                // The entry at the same position as the wrapper being edited is the edited place;
                // only edit mode marks its marker as selected.
                if (tripWrapper.position == placeWrapper.position) { //its item to edit
                    placeObject = new TripPlaceMapObject(placeWrapper, null, false);
                    if (editMode == EDIT_PLACE) {
                        placeObject.selected = true; //google marker selection
                    }
                }
                placeObjects.add(placeObject);
            }
            // The nearby lookup only runs for custom places (type 4) whose coordinates are not
            // (0, 0).
            if (tripWrapper.getHolder().type == ItemHolder.CUSTOM_PLACE_TYPE &&
                    (((PlaceItem) tripWrapper.getHolder().getObject()).latitude != 0 || ((PlaceItem) tripWrapper.getHolder().getObject()).longitude != 0)) {
                searchNearLatLng(tripWrapper.getPosition());
            }

            // The markers must be inflated before the route is drawn, because drawRoute reads the
            // position of each marker object.
            mapInflater.inflateAll(placeObjects);
            drawRoute();

            if (tripWrapper.getDate() != null) {
                calendar.setTimeInMillis(tripWrapper.getDate().getTime());
            }
            refreshFields();
        }
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the last known location when there is one, at zoom 15; otherwise it
                // registers a listener that moves the camera on each later location update.
                Location lastLocation = SearchLocation.getInstance().getLastKnownLocation(v.getContext());
                if (lastLocation != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 15);
                    NewPlaceActivity.this.googleMap.animateCamera(cameraUpdate);
                } else {
                    locationListener.setMyLocationListener(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(location.getLatitude(), location.getLongitude()), 15);
                            NewPlaceActivity.this.googleMap.animateCamera(cameraUpdate);
                        }
                    });
                }
            }
        });
        centerMap();
        // The top padding equals the panel offset, which keeps the strip under the collapsed panel
        // out of the map's usable area.
        googleMap.setPadding(0, collapsedOffset, 0, 0);
    }


    /**
     * Expands the panel and fills every field from the wrapper and calendar; it also runs after
     * nearby place details arrive, so those changes show up right away.
     */
    public final void refreshFields() {
        expandPanel();
        titleEdit.setText(tripWrapper.getName());
        addressEdit.setText(tripWrapper.getAddress());
        noteEdit.setText(tripWrapper.getHolder().notes);
        Calendar cal = Calendar.getInstance();
        cal.setTime(calendar.getTime());
        if (cal.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
            dateEdit.setText(LightConvertor.DATE_LONG_FORMAT.format(calendar.getTime()));
        } else {
            dateEdit.setText(LightConvertor.getDateLongInstanceWithoutYear().format(calendar.getTime()));
        }
        timeEdit.setText(LightConvertor.formatTime(calendar.getTime()));
        refreshTypeIcon();
    }

    /**
     * Clears the old segments, then draws one geodesic line between each pair of neighbouring
     * markers, so four stops give three lines. The 6 dp width is converted to pixels, e.g. 12 px
     * at density 2.
     */
    public final void drawRoute() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        if (!placeObjects.isEmpty()) {
            float borderWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 6,
                    getResources().getDisplayMetrics());

            if (googleMap != null) {
                TripPlaceMapObject previousPlaceObject = null;
                for (TripPlaceMapObject mapObject : placeObjects) {
                    if (previousPlaceObject != null) {
                        Polyline polyline = googleMap.addPolyline(new PolylineOptions().add(
                                previousPlaceObject.getPosition(),
                                mapObject.getPosition())
                                .width(borderWidth)
                                .color(ContextCompat.getColor(this, R.color.pale_blue))
                                .geodesic(true));
                        polylines.add(polyline);
                    }
                    previousPlaceObject = mapObject;
                }
            }
        }
    }

    public final void refreshTypeIcon() {
        tripTypeImage.setImageResource(tripWrapper.getHolder().getTripTypeRes());
    }

    /**
     * In edit mode the camera frames only the edited place. In create mode it frames every marker,
     * or, when there are none, simulates a tap on the location button to move to the user.
     */
    public final void centerMap() {
        List<LatLng> positions = new ArrayList<>();
        if (editMode != CREATE_PLACE) {
            ArrayList<LatLng> latLngLBounds = new ArrayList<>();
            latLngLBounds.add(tripWrapper.getPosition());
            MapHelper.centerMarkersOnScreen(mapInflater.getGoogleMap(), latLngLBounds);
        } else {
            if (!placeObjects.isEmpty()) {
                for (MapObject placeObject : placeObjects) {
                    positions.add(placeObject.getPosition());
                }
                MapHelper.centerMarkersOnScreen(mapInflater.getGoogleMap(), positions);
            } else {
                locationButton.performClick();
            }
        }
    }

    public final void collapsePanel() {
        if (expanded) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(collapsedView, "translationY", 0, -collapsedOffset)
            );
            animatorSet.start();
            expanded = false;
        }
    }

    /**
     * The parameter shadows the calendar field; callers pass a trial copy. Non-flight entries are
     * skipped, so a trip without flights always passes. Each flight spans its actual departure, or
     * the scheduled one when there is none, to its actual arrival, or the scheduled one. Both ends
     * are inclusive, so a time exactly at departure is rejected; the first span that is hit shows
     * a toast and returns false.
     */
    public final boolean validateFlightTime(Calendar calendar) {
        for (ItemHolder itemHolder : tripItem.getPlaces()) {
            if (itemHolder.type != ItemHolder.FLIGHT_TYPE) {
                continue;
            }
            long dep = ((FlightItem) itemHolder.getObject()).actualDep != null ? ((FlightItem) itemHolder.getObject()).actualDep.getTime() :
                    ((FlightItem) itemHolder.getObject()).scheduledDep.getTime();

            long arr = ((FlightItem) itemHolder.getObject()).actualArr != null ? ((FlightItem) itemHolder.getObject()).actualArr.getTime() :
                    ((FlightItem) itemHolder.getObject()).scheduledArr.getTime();
            // the chosen time must not fall inside the flight
            if (!calendar.getTime().before(new Date(dep)) &&
                    !calendar.getTime().after(new Date(arr))) {
                Toast.makeText(
                        FlightHero.getInstance(),
                        getResources().getString(R.string.drop_warn),
                        Toast.LENGTH_SHORT
                ).show();
                return false;
            }

        }
        return true;
    }

    // valid when not before the previous item and not after the next one
    public static boolean isPlaceOrderValid(ItemHolder previousHolder, ItemHolder holder, ItemHolder nextHolder) {
        // A neighbour that is null counts as passing its side. Flights (type 1) always pass.
        return holder.type == ItemHolder.FLIGHT_TYPE
                || (previousHolder == null || !holder.date.before(previousHolder.getDate(false)))
                && (nextHolder == null || !holder.date.after(nextHolder.getDate(true)));
    }

    /**
     * Checks in order: a non-empty name, a non-empty address, and for custom places coordinates
     * other than (0, 0). Only the first two failures show a toast; the third returns false with no
     * message.
     */
    public final boolean validateInput() {
        if (TextUtils.isEmpty(tripWrapper.getName())) {
            FlightHero.showToast(getResources().getString(R.string.enter_place_title), false);
            return false;
        }
        if (TextUtils.isEmpty(tripWrapper.getAddress())) {
            FlightHero.showToast(getResources().getString(R.string.enter_place_address), false);
            return false;
        }
        if (tripWrapper.getHolder().type == ItemHolder.CUSTOM_PLACE_TYPE &&
                (((PlaceItem) tripWrapper.getHolder().getObject()).latitude == 0 && ((PlaceItem) tripWrapper.getHolder().getObject()).longitude == 0)) {
            return false;
        }

        return true;
    }

    /**
     * Opens a popup of travel types. Each of the four items sets the matching type on the holder,
     * any other item leaves the type unchanged, and the icon is refreshed either way. Returning
     * true marks the click as handled.
     */
    public final void showTypeMenu(View v) {
        IconizedMenu popupMenu = new IconizedMenu(this, v);
        final Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_trip_type, menu);
        popupMenu.setOnMenuItemClickListener(new IconizedMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.type_driving) {
                    tripWrapper.getHolder().tripItemType = ItemHolder.DRIVING;

                } else if (id == R.id.type_bicycling) {
                    tripWrapper.getHolder().tripItemType = ItemHolder.BICYCLING;

                } else if (id == R.id.type_transit) {
                    tripWrapper.getHolder().tripItemType = ItemHolder.TRANSIT;

                } else if (id == R.id.type_walking) {
                    tripWrapper.getHolder().tripItemType = ItemHolder.WALKING;

                }
                refreshTypeIcon();
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * A null position skips the lookup; the Location object only carries the coordinates to
     * searchNearbyPlaces.
     */
    public final void searchNearLatLng(LatLng placePos) {
        if (placePos != null) {
            Location location = new Location("");//provider name is unecessary
            location.setLatitude(placePos.latitude);
            location.setLongitude(placePos.longitude);
            searchNearbyPlaces(location);
        }
    }

    /**
     * Fetches places of the selected types around the location, then keeps the nearest one within
     * 100 m. A result only becomes the first candidate when it is under 100 m away, and later
     * results replace it only when they are closer still. Example: results at 150 m, 80 m and 40 m
     * end with the 40 m place; if none is under 100 m, no detail request is made.
     */
    public final void searchNearbyPlaces(final Location location) {
        DataLoader.getPlacesNearby(location, 25000, PlaceTypeUtils.getInstance().getSelectedTypes(),
                new DataLoader.AsyncCallback<List<PlaceItem>>() {
                    @Override
                    public void onResult(List<PlaceItem> placeItems) {
                        PlaceItem closestItem = null;
                        for (PlaceItem placeItem : placeItems) {
                            Location placeLocation = new Location("");

                            placeLocation.setLatitude(placeItem.latitude);
                            placeLocation.setLongitude(placeItem.longitude);

                            if (closestItem != null) {
                                Location closestLocation = new Location("");

                                closestLocation.setLatitude(closestItem.latitude);
                                closestLocation.setLongitude(closestItem.longitude);

                                if (placeLocation.distanceTo(location) < closestLocation.distanceTo(location)) {
                                    closestItem = placeItem;
                                }

                            } else {
                                //no closestItem place check if not too far
                                if (placeLocation.distanceTo(location) < 100) {
                                    closestItem = placeItem;
                                }
                            }
                        }
                        if (closestItem != null) {
                            ItemHolder<PlaceItem> place = new ItemHolder<>();
                            place.setObject(closestItem);
                            // Fetches the details of the chosen place; the name and address from
                            // the reply overwrite the edited place's values and are shown by
                            // refreshFields.
                            DataLoader.getPlaceDetail(place, new DataLoader.AsyncCallback<ItemHolder>() {
                                @Override
                                public void onResult(ItemHolder itemHolder) {
                                    // The details are written into the place being edited.
                                    // Nothing changes unless it is type 4.
                                    if (tripWrapper.getHolder().type == ItemHolder.CUSTOM_PLACE_TYPE) {
                                        ((PlaceItem) tripWrapper.getHolder().getObject()).name = ((PlaceItem) itemHolder.getObject()).name;
                                        ((PlaceItem) tripWrapper.getHolder().getObject()).address = ((PlaceItem) itemHolder.getObject()).address;
                                        refreshFields();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, using that view's window
     * token.
     */
    public final void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
