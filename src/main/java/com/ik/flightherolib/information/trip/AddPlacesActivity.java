/*
 * Builds a trip's ordered list of places on a map and lets the user reorder, add, edit and delete
 * them. Trip places appear both in a draggable list (dragAdapter) and as map markers joined by
 * polylines, and nearby search results are fetched around a draggable search circle. New places
 * come from Places autocomplete, the recent list, a long press on the map (through
 * NewPlaceActivity) or the info panel's action button; each path builds an ItemHolder, dates it
 * after the last place and hands it to DataLoader without touching placeObjects. placeObjects is
 * rebuilt when an OnTripInfoUpdateEvent for this trip arrives on the bus, and reloadPlaces(null)
 * then redraws the markers, list and lines. The touch handler on the drag handle and the expand
 * and collapse animations share the height fields and panelState to size the list, info panel and
 * button bar.
 */
package com.ik.flightherolib.information.trip;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.DragTripItemAdapter;
import com.ik.flightherolib.adapters.PlaceAutocompleteAdapter;
import com.ik.flightherolib.adapters.PlaceRecentAdapter;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.CameraIdleEvent;
import com.ik.flightherolib.bus.OnTripInfoUpdateEvent;
import com.ik.flightherolib.bus.TipClosedEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.googlemaps.ChangeLocationListener;
import com.ik.flightherolib.googlemaps.MapHelper;
import com.ik.flightherolib.googlemaps.MapInflater;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.googlemaps.TripPlaceMapObject;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.PlaceTypeUtils;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.views.CustomAutoCompleteTextView;
import com.ik.flightherolib.views.draglist.DragProListView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.TourGuide;

/**
 * Acts as the drop target of the drag list, the marker-tap listener of every TripPlaceMapObject it
 * creates (each is built with this as its context argument), the touch handler of the drag handle
 * and the connection-failure listener that enableAutoManage requires.
 */
public class AddPlacesActivity extends BaseFragmentActivity implements DragProListView.DropListener, TripPlaceMapObject.OnMarkerClickListener, View.OnTouchListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Starting radius of the search circle; CircleOptions.radius reads it as metres, and the same
     * value is passed to DataLoader.getPlacesNearby.
     */
    public final static int PLACE_SEARCH_RADIUS = 25000;

    private TripItem trip;
    /**
     * Static, so it is shared by every instance and outlives a recreated activity in the same
     * process. Only placeSearchArea sets it, so it stays null until a search area has been placed;
     * a null here makes filter changes and drag ends redraw only the trip's own places.
     */
    private static Location lastLocation;
    /**
     * Static like lastLocation; placeSearchArea replaces it only with a positive range, so
     * updateSearchArea (range -1) keeps the last radius chosen with the area button.
     */
    private static int searchRadius = PLACE_SEARCH_RADIUS;
    private ListView recentListView;
    private DragProListView dragList;
    private DragTripItemAdapter dragAdapter;

    private List<TripPlaceMapObject> storedPlaceObjects = new ArrayList<>();
    /**
     * The trip's places in list order. After movePlace each entry's wrapper.position equals its
     * index, and the last entry's date is the base from which every new place is dated one hour
     * later.
     */
    private List<TripPlaceMapObject> placeObjects = new ArrayList<>();
    /**
     * Segments between consecutive trip places; redrawPolylines removes each of them from the map
     * before drawing new ones.
     */
    private List<Polyline> polylines = new ArrayList<>();

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private MapInflater mapInflater;
    private PopupWindow popupWindow;
    /**
     * selectedPlace is what the info panel shows and what the action, edit and delete buttons act
     * on; highlightedPlace is the place whose marker currently has the selected icon and a raised
     * z-index, and it is set back to the plain icon before another place is highlighted.
     */
    private TripPlaceMapObject selectedPlace, highlightedPlace;
    private TextView titlePlaceView, typesPlaceView, addressPlaceView;

    /**
     * Set once the camera has been fitted to the markers, so recenterMarkers moves the camera only
     * on the first redraw that has markers; setTip also waits for it.
     */
    private boolean markersCentered = false;

    private View popupView, infoView, buttonsView, listContainer, parentView, actionButtons;
    private FloatingActionButton myLocationButton, filterButton, areaButton;
    private Button actionPlaceButton, editPlaceButton, deletePlaceButton;

    private View greyView;
    private Marker areaMarker;
    private Circle areaCircle;
    private CustomAutoCompleteTextView autocompleteView;
    private ImageButton clearButton;
    private View dragView;
    /**
     * Panel size picked when the drag handle is released: 0 shrinks the list to the handle height,
     * 1 to a middle height and 2 to the full parent height. The expand and collapse animations and
     * the adapter's tip logic all branch on it.
     */
    private int panelState = 0;

    /**
     * Makes the tip_change_list tour start at most once per activity instance, however many rows
     * getView builds.
     */
    private boolean introShown = false;
    private PlaceAutocompleteAdapter autocompleteAdapter;
    private GoogleApiClient apiClient;
    private ProgressBar progressBar;
    private PlaceRecentAdapter recentAdapter;
    private ChangeLocationListener locationListener;
    private TextView selectedTextView;
    /**
     * Place-type filter string from PlaceTypeUtils, passed unchanged to getPlacesNearby; it is
     * read again after PlaceTypeActivity returns RESULT_OK.
     */
    private String selectedTypes;

    /**
     * Runs when an autocomplete suggestion is tapped: the place details are requested
     * asynchronously and handled by placeDetailCallback, the picked text moves to
     * selectedTextView, and the field is set to a single space rather than emptied. The keyboard
     * is then hidden.
     */
    private AdapterView.OnItemClickListener autocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final String placeId = autocompleteAdapter.getItem(position).getPlaceId();
            Places.GeoDataApi.getPlaceById(apiClient, placeId)
                    .setResultCallback(placeDetailCallback);
            autocompleteView.clearFocus();
            selectedTextView.setText(autocompleteView.getText());
            autocompleteView.setText(" ");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(autocompleteView.getWindowToken(), 0);
        }
    };

    /**
     * Turns the fetched place details into a new trip item. On a failed status the buffer is
     * released and nothing else happens. On success only the first place is read; its fields are
     * copied into a new PlaceItem before the buffer is released, because a released PlaceBuffer
     * can no longer be read.
     */
    private ResultCallback<PlaceBuffer> placeDetailCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                L.log("Place query did not complete. Error: ", places.getStatus());
                places.release();
                return;
            }
            final Place item = places.get(0);
            final PlaceItem placeItem = new PlaceItem();
            placeItem.longitude = item.getLatLng().longitude;
            placeItem.latitude = item.getLatLng().latitude;
            placeItem.address = item.getAddress().toString();
            placeItem.googleId = item.getId();
            placeItem.name = item.getName().toString();
            placeItem.rating = item.getRating() + "";

            final ItemHolder holder = new ItemHolder<>();
            // With no places yet the date is now; otherwise it is one hour after the last place,
            // even when that date is in the past. For example, a last place at 14:00 on an earlier
            // day gives 15:00 on that same day.
            final Calendar cal = Calendar.getInstance();
            if (!placeObjects.isEmpty()) {
                cal.setTimeInMillis(placeObjects.get(placeObjects.size() - 1).wrapper.getDate().getTime());
                cal.add(Calendar.HOUR_OF_DAY, 1);
            }
            holder.date = cal.getTime();
            // Appending means the new item's position is the current count; for example, three
            // places give position 3.
            holder.position = placeObjects.size();
            holder.type = ItemHolder.GOOGLE_PLACE_TYPE;
            holder.setObject(placeItem);
            holder.date = cal.getTime();

            places.release();

            TripItemWrapper wrapper = new TripItemWrapper();
            wrapper.setHolder(holder, TripItemWrapper.PLACE);
            wrapper.position = holder.position;

            // selectedPlace points at the new item so the panel can show it once it is
            // re-selected; reselectPlace matches it later by holder.position, since it has no
            // serverId here.
            selectedPlace = new TripPlaceMapObject(wrapper, AddPlacesActivity.this , false);

            autocompleteView.clearFocus();

            // The callback is null, so this screen learns of the addition only through a later
            // OnTripInfoUpdateEvent, which rebuilds placeObjects.
            DataLoader.addTripItem(trip, holder, null);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(autocompleteView.getWindowToken(), 0);
        }
    };
    /**
     * Makes the drag tip for the search circle start at most once, from setTip.
     */
    private boolean circleTipShown = false;
    /**
     * Invisible 100×100 view that setTip places over the area marker so a tip can point at a map
     * position; it is replaced or removed on each camera-idle event.
     */
    private View tipAnchorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_places, false, true);
        BusProvider.register(this);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            trip = extras.getParcelable("trip");
        } else {
            trip = new TripItem();
        }

        selectedTypes = PlaceTypeUtils.getInstance().getSelectedTypes();

        // enableAutoManage ties the Places connection to this activity's lifecycle and reports
        // failures to onConnectionFailed; connect() is also called right away.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Places.GEO_DATA_API).build();
        apiClient.connect();

        if (null != savedInstanceState) {
            TripItemWrapper savedPlace = savedInstanceState.getParcelable("selectedPlace");
            if (null != savedPlace) {
                // The restored place starts with no highlight; reselectPlace later matches it to a
                // freshly built trip object and highlights that one instead.
                selectedPlace = new TripPlaceMapObject(savedPlace, this, false);
                highlightedPlace = null;
            }
        }

        initUI();

        if (null != savedInstanceState) {
            // The empty-string default means nothing is shown when no label was saved.
            String selectedText = savedInstanceState.getString("tvSelected", "");
            if (!TextUtils.isEmpty(selectedText)) {
                selectedTextView.setText(selectedText);
                selectedTextView.setVisibility(View.VISIBLE);
                selectedTextView.setSelected(true);
            }
        }
    }

    private 
    void initUI() {
        listContainer = findViewById(R.id.list_view);
        buttonsView = findViewById(R.id.buttons_view);
        infoView = findViewById(R.id.info_view);
        parentView = findViewById(R.id.parent);
        myLocationButton = (FloatingActionButton) findViewById(R.id.my_location);
        filterButton = (FloatingActionButton) findViewById(R.id.filter);
        areaButton = (FloatingActionButton) findViewById(R.id.area_bt);
        dragList = (DragProListView) findViewById(R.id.list);

        titlePlaceView = (TextView) findViewById(R.id.title_place);
        addressPlaceView = (TextView) findViewById(R.id.address_place);
        typesPlaceView = (TextView) findViewById(R.id.types_place);

        actionPlaceButton = (Button) findViewById(R.id.action_place);
        actionButtons = findViewById(R.id.action_buttons);

        editPlaceButton = (Button) findViewById(R.id.edit_place);
        deletePlaceButton = (Button) findViewById(R.id.delete_place);

        greyView = findViewById(R.id.grey);
        autocompleteView = (CustomAutoCompleteTextView) findViewById(R.id.autocomplete_places);
        recentListView = (ListView) findViewById(R.id.list_recent);
        selectedTextView = (TextView) findViewById(R.id.tv_selected);
        autocompleteView.setOnItemClickListener(autocompleteClickListener);
        // The recent-places list is shown only while autocomplete has no results to show, so the
        // two lists never cover each other.
        autocompleteAdapter =
                new PlaceAutocompleteAdapter(this, apiClient,
                        new PlaceAutocompleteAdapter.OnPushResultListener() {
                            @Override
                            public void onPublishResults(int count) {
                                recentListView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
                            }
                        });

        // Focus means the user is searching: the grey overlay appears, the label is hidden, an
        // open long-press popup is closed, the field gets the label's text, and the recent list is
        // refilled from the database each time. Losing focus shows the label again.
        autocompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                greyView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                selectedTextView.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                if (hasFocus && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

                if (hasFocus) {
                    autocompleteView.setText(selectedTextView.getText());
                    recentListView.setVisibility(View.VISIBLE);
                    recentAdapter.getList().clear();
                    recentAdapter.getList().addAll(DBActionsController.selectAllPlacesFromRecent());
                    recentAdapter.notifyDataSetChanged();
                } else {
                    selectedTextView.setSelected(true);
                }
            }
        });

        autocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The clear button is shown only while the field has text.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recentAdapter = new PlaceRecentAdapter(this);
        recentListView.setAdapter(recentAdapter);

        // Adds a recent place to the trip the same way placeDetailCallback adds a search pick:
        // dated now, or one hour after the last place when the list is not empty, and appended at
        // position equal to the current count.
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PlaceItem item = recentAdapter.getList().get(position);

                final ItemHolder holder = new ItemHolder<>();
                final Calendar cal = Calendar.getInstance();
                if (!placeObjects.isEmpty()) {
                    cal.setTimeInMillis(placeObjects.get(placeObjects.size() - 1).wrapper.getDate().getTime());
                    cal.add(Calendar.HOUR_OF_DAY, 1);
                }
                holder.date = cal.getTime();
                holder.position = placeObjects.size();
                // A recent place with no googleId is stored as a custom place; any other is stored
                // as a Google place.
                holder.type = TextUtils.isEmpty(item.googleId) ? ItemHolder.CUSTOM_PLACE_TYPE : ItemHolder.GOOGLE_PLACE_TYPE;
                holder.setObject(item);
                holder.date = cal.getTime();

                DataLoader.addTripItem(trip, holder, null);

                autocompleteView.clearFocus();

                TripItemWrapper wrapper = new TripItemWrapper();
                wrapper.setHolder(holder, TripItemWrapper.PLACE);
                wrapper.position = holder.position;

                selectedPlace = new TripPlaceMapObject(wrapper, AddPlacesActivity.this, false);

                autocompleteView.clearFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autocompleteView.getWindowToken(), 0);
            }
        });

        clearButton = (ImageButton) findViewById(R.id.bt_clear);
        // Empties both the search field and the label that shows the last picked place.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocompleteView.setText("");
                selectedTextView.setText("");
                selectedTextView.setVisibility(View.GONE);
            }
        });
        autocompleteView.setAdapter(autocompleteAdapter);


        // buttonsView is measured before layout so that buttonsHeight, the bar's full height, is
        // known to the drag handler and to the expand and collapse animations, which grow the bar
        // back to this height.
        buttonsView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsHeight = buttonsView.getMeasuredHeight();

        // At first each location fix zooms the camera to level 15 there, moves the search circle
        // to it and reloads nearby places. updateSearchArea has just stored the fix in
        // lastLocation, so the reload uses the same point. The my-location button and a granted
        // permission later replace this listener.
        locationListener = new ChangeLocationListener(this);
        locationListener.setOnLocationUpdateListener(new ChangeLocationListener.OnLocationUpdateListener() {
            @Override
            public void onLocationUpdate(Location location) {
            }
        });
        locationListener.setMyLocationListener(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (mapInflater != null) {
                    mapInflater.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    updateSearchArea(location);
                    onLocationUpdated(lastLocation);
                }
            }
        });


        dragView = findViewById(R.id.drag_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_indeterminante);

        mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // When the map is ready the inflater is created and the map set up. If the trip has
        // already loaded into dragAdapter, its places are inflated and redrawn here; otherwise the
        // trip-load callback does it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                mapInflater = new MapInflater(AddPlacesActivity.this, googleMap);
                initMap();
                if (!dragAdapter.getItemList().isEmpty()) {
                    mapInflater.inflateAll(placeObjects);
                    reloadPlaces(null);
                }
            }
        });


        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_search_filter");
                startActivityForResult(new Intent(AddPlacesActivity.this, PlaceTypeActivity.class), PlaceTypeActivity.CHOOSE_PLACE_TYPE);
            }
        });

        // Sets the search radius to half the width of the visible map, measured along the top edge
        // between the two screen corners and centred on the camera target. For example, a top edge
        // spanning 10,000 m gives a 5,000 m circle.
        areaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_search_area");
                Projection projection = googleMap.getProjection();
                LatLng topLeftLocation = projection.fromScreenLocation(new Point(0, 0));
                LatLng topRightLocation = projection.fromScreenLocation(new Point(FlightHero.getInstance().getDisplaySize().x, 0));

                Location locationTopLeft = new Location("");
                Location locationTopRight = new Location("");
                locationTopLeft.setLatitude(topLeftLocation.latitude);
                locationTopLeft.setLongitude(topLeftLocation.longitude);
                locationTopRight.setLatitude(topRightLocation.latitude);
                locationTopRight.setLongitude(topRightLocation.longitude);

                float distance = locationTopLeft.distanceTo(locationTopRight);
                Location location = new Location("");
                location.setLatitude(googleMap.getCameraPosition().target.latitude);
                location.setLongitude(googleMap.getCameraPosition().target.longitude);
                placeSearchArea(location, (int) distance / 2);

                // placeSearchArea has just stored the camera target in lastLocation, so this
                // reloads nearby places around it with the new radius.
                if (null != lastLocation) {
                    onLocationUpdated(lastLocation);
                }
            }
        });

        // Appends the selected place (normally a search result) to the trip at position equal to
        // the current count, with the trip's type copied onto its holder.
        actionPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectedPlace) {
                    selectedPlace.wrapper.getHolder().tripItemType = trip.tripType;
                    selectedPlace.wrapper.position = placeObjects.size();
                    selectedPlace.wrapper.getHolder().position = placeObjects.size();

                    // The date is one hour after whichever is later, the last place's date or now,
                    // so an added place is never dated in the past. For example, a last place
                    // yesterday at 10:00 and a current time of 14:00 give 15:00 today; with an
                    // empty list it is now plus one hour.
                    Calendar date = Calendar.getInstance();
                    if (!placeObjects.isEmpty()) {
                        Date lastPlaceDate = placeObjects.get(placeObjects.size() - 1).wrapper.getDate();
                        date.setTimeInMillis(lastPlaceDate.after(new Date()) ? lastPlaceDate.getTime() : new Date().getTime());
                        date.add(Calendar.HOUR_OF_DAY, 1);
                    } else {
                        date.add(Calendar.HOUR_OF_DAY, 1);
                    }
                    selectedPlace.wrapper.getHolder().date = date.getTime();
                    DataLoader.addTripItem(trip, selectedPlace.wrapper.getHolder(), null);
                }
            }
        });

        // Opens NewPlaceActivity in edit mode with the trip and the selected wrapper;
        // onActivityResult handles the EDIT_PLACE result.
        editPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectedPlace) {

                    Intent editDetailIntent = new Intent(AddPlacesActivity.this, NewPlaceActivity.class);
                    editDetailIntent.putExtra("trip", trip);
                    editDetailIntent.putExtra("place", selectedPlace.wrapper);
                    editDetailIntent.putExtra("mode", NewPlaceActivity.EDIT_PLACE);
                    startActivityForResult(editDetailIntent, NewPlaceActivity.EDIT_PLACE);
                }
            }
        });

        deletePlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != selectedPlace) {
                    // Both positions are set to -1 before the holder is passed to
                    // DataLoader.removeTripItem.
                    selectedPlace.wrapper.getHolder().position = -1;
                    selectedPlace.wrapper.position = -1;

                    DataLoader.removeTripItem(trip, selectedPlace.wrapper.getHolder(), null);
                }
            }
        });

        // Extends the row view to attach the drag-thumb tip to draggable rows among the first
        // three, but only while the list is opened to the middle or full height (panelState 1 or
        // 2). The tour is started once, 100 ms after the row is built.
        dragAdapter = new DragTripItemAdapter(this, trip) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (isDragable(position)) {
                    if (panelState == 2 || panelState == 1) {
                        if (position == 0 || position == 1 || position == 2) {
                            TipsHelper.addIntro(AddPlacesActivity.this, view.findViewById(R.id.drag_thumb), "tip_change_list", R.string.tip_change_list, TourGuide.Technique.VERTICAL_DOWNWARD, Overlay.Style.CIRCLE, Gravity.CENTER);
                            if (!introShown) {
                                view.findViewById(R.id.drag_thumb).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        TipsHelper.start("tip_change_list");
                                    }
                                }, 100);
                                introShown = true;
                            }
                        }
                    }
                }
                return view;
            }
        };
        dragList.setAdapter(dragAdapter);

        dragList.setDropListener(this);

        // A row tap marks the row in the adapter and then goes through the same selection path as
        // a marker tap.
        dragList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dragAdapter.setSelectedPlace(dragAdapter.getItem(position));
                onMarkerClick(dragAdapter.getItem(position));
            }
        });

        dragView.setOnTouchListener(this);

        popupView = getLayoutInflater().inflate(R.layout.popup_create_place, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable is set so that setOutsideTouchable lets taps outside the
        // long-press popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);


        // Replaces trip with the loaded one when it is not null, builds a map object for each
        // displayable place, and sorts them by serial. The list and map are filled on the UI
        // thread; if the map is not ready yet, onMapReady inflates the places later.
        DataLoader.getTrip(trip, new DataLoader.AsyncCallback<TripItem>() {
            @Override
            public void onResult(TripItem item) {
                if (null != item) {
                    trip = item;
                }
                if (null != trip) {
                    for (TripItemWrapper wrapper : trip.getPlacesToDisplay()) {
                        placeObjects.add(new TripPlaceMapObject(wrapper, AddPlacesActivity.this, false));
                    }
                    if (!placeObjects.isEmpty()) {
                        Collections.sort(placeObjects, TripPlaceMapObject.getCompareBySerial());

                        AddPlacesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dragAdapter.getItemList().addAll(placeObjects);
                                dragAdapter.notifyDataSetChanged();
                                showPlaceInfo();
                                if (null != mapInflater) {
                                    mapInflater.inflateAll(placeObjects);

                                    reloadPlaces(null);
                                }
                            }
                        });
                    }
                }
            }
        });

        // Only the area and filter tips start here. The place-list tip starts now only if the
        // custom-place tip has already been seen; otherwise showTip starts the tips in turn as
        // each one is closed.
        TipsHelper.addIntro(this, areaButton, "tip_search_area", R.string.tip_search_area);
        TipsHelper.addIntro(this, filterButton, "tip_search_filter", R.string.tip_search_filter, TourGuide.Technique.CLICK, Overlay.Style.CIRCLE, Gravity.CENTER);
        TipsHelper.addIntro(this, findViewById(R.id.tipView), "tip_custom_place", R.string.tip_custom_place, TourGuide.Technique.LONG_CLICK, Overlay.Style.CIRCLE, Gravity.CENTER);
        TipsHelper.addIntro(this, dragView, "tip_place_list", R.string.tip_place_list, TourGuide.Technique.VERTICAL_DOWNWARD, Overlay.Style.CIRCLE, Gravity.CENTER);

        TipsHelper.start("tip_search_area");
        TipsHelper.start("tip_search_filter");
        if (TipsHelper.isTipShowed("tip_custom_place")) {
            TipsHelper.start("tip_place_list");
        }
        // The result arrives in onRequestPermissionsResult.
        PermissionsHelper.requestPermissionsIfNeed(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
    }

    private 
    void initMap() {
        if (googleMap != null) {
            googleMap.clear();
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            // After the my-location button is tapped, each fix only pans the camera; it no longer
            // moves the search circle or reloads nearby places.
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationListener.setMyLocationListener(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            CameraUpdate center =
                                    CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                            location.getLongitude()));
                            googleMap.animateCamera(center);
                        }
                    });
                }
            });

            // The circle follows any dragged marker live. When the drag ends, the search area
            // moves to the drop point, nearby places are reloaded there, and the custom-place tip
            // starts one second later.
            googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {
                    TipsHelper.onActionDone("tip_search_area_drag");
                }

                @Override
                public void onMarkerDrag(Marker marker) {
                    areaCircle.setCenter(marker.getPosition());
                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    Location location = new Location("");
                    location.setLatitude(marker.getPosition().latitude);
                    location.setLongitude(marker.getPosition().longitude);
                    updateSearchArea(location);

                    dragView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TipsHelper.start("tip_custom_place");
                        }
                    }, 1000);

                    if (null != lastLocation) {
                        onLocationUpdated(lastLocation);
                    }

                }
            });

            // A long press opens a popup at the pressed point; tapping the popup starts
            // NewPlaceActivity in create mode with a custom place at those coordinates. Each long
            // press sets fresh click and dismiss listeners so that they capture the new
            // coordinates.
            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(final LatLng latLng) {
                    TipsHelper.onActionDone("tip_custom_place");

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent editDetailIntent = new Intent(AddPlacesActivity.this, NewPlaceActivity.class);
                            editDetailIntent.putExtra("trip", trip);

                            ItemHolder holder = new ItemHolder<>();
                            holder.type = ItemHolder.CUSTOM_PLACE_TYPE;
                            final PlaceItem placeItem = new PlaceItem();
                            placeItem.latitude = latLng.latitude;
                            placeItem.longitude = latLng.longitude;
                            holder.setObject(placeItem);
                            // Dated one hour after the later of the last place's date and now;
                            // with no places it is simply now, with no hour added.
                            final Calendar cal = Calendar.getInstance();
                            if (!placeObjects.isEmpty()) {
                                Date placeDate = placeObjects.get(placeObjects.size() - 1).wrapper.getDate();
                                cal.setTimeInMillis(placeDate.after(new Date()) ? placeDate.getTime() : new Date().getTime());
                                cal.add(Calendar.HOUR_OF_DAY, 1);
                            }
                            holder.date = cal.getTime();

                            editDetailIntent.putExtra("place", TripItemWrapper.createPlaceItemWrapper(holder));
                            editDetailIntent.putExtra("mode", NewPlaceActivity.CREATE_PLACE);
                            startActivityForResult(editDetailIntent, NewPlaceActivity.CREATE_PLACE);

                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            TipsHelper.start("tip_place_list");
                        }
                    });

                    Projection projection = googleMap.getProjection();
                    Point pt = projection.toScreenLocation(latLng);
                    // The popup's x is shifted left by the popup_width dimension so that it sits
                    // to the left of the pressed point; y is the pressed point's screen row.
                    popupWindow.showAtLocation((View) findViewById(R.id.parentLayout), Gravity.TOP, pt.x - getResources().getDimensionPixelOffset(R.dimen.popup_width), pt.y);

                }
            });
        }

        // This runs outside the null check because mapInflater is created in onMapReady just
        // before initMap is called. A plain map tap collapses the info panel, sets the highlighted
        // marker back to its normal icon and z-index, and clears the list selection.
        mapInflater.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                collapseView();
                if (null != highlightedPlace && highlightedPlace.marker != null) {
                    // The marker is looked up again from mapInflater rather than taken from the
                    // stored reference. A failure setting the icon is logged, and highlightedPlace
                    // is then left unchanged.
                    highlightedPlace.marker = mapInflater.getMarkerToMapObject(highlightedPlace);
                    try {
                        if (null != highlightedPlace && highlightedPlace.marker != null) {
                            highlightedPlace.marker.setIcon(highlightedPlace.updateSelected(false));
                            highlightedPlace.marker.setZIndex(0);
                        }
                        highlightedPlace = null;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                dragAdapter.setSelectedPlace(null);
            }
        });
    }

    /**
     * Drag limits set on each touch-down: dragMin is the handle's own height and the smallest list
     * height; dragMax is the list height beyond which the button bar starts to shrink.
     */
    private int  dragMax, dragMin, buttonsHeight;
    private float dragOffset;
    /**
     * Shared between expandView's layout callback and its animation: expandedHeight is how much
     * the list shrinks, availableHeight is the space left once the info panel is shown, and
     * buttonsTargetHeight is the bar height to animate down from.
     */
    private int expandedHeight = 0, buttonsTargetHeight = 0, availableHeight = 0;
    private boolean animateExpand = false, buttonsHidden = false;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMax = findViewById(R.id.map).getBottom();
                buttonsTargetHeight = buttonsHeight;
                dragMin = dragView.getLayoutParams().height;
                if (buttonsView.getVisibility() == View.VISIBLE)
                    dragMax = buttonsView.getTop() - getResources().getDimensionPixelOffset(R.dimen.info_margin);

                // The offset between the handle's top and the finger's raw Y, so that the list
                // height follows the finger without jumping on the first move.
                dragOffset = v.getY() - event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:

                // The list height is the finger's position plus the offset plus dragMin, never
                // less than dragMin.
                int newLocation = (int) (event.getRawY() + dragOffset) + dragMin;
                if (newLocation < dragMin) {
                    newLocation = dragMin;
                }
                if (newLocation >= dragMax) {
                    // Past dragMax the button bar shrinks by the overshoot. For example, a 120 px
                    // bar, dragMax 900 and newLocation 950 give a 70 px bar; beyond 1020 the
                    // target goes negative, the bar is hidden and that move leaves the list height
                    // unchanged.
                    buttonsTargetHeight = buttonsHeight + (dragMax - newLocation);
                    if (buttonsTargetHeight < 0) {
                        buttonsTargetHeight = 0;
                        buttonsView.setVisibility(View.GONE);
                        return true;
                    }
                    buttonsView.getLayoutParams().height = buttonsTargetHeight;
                    buttonsView.requestLayout();
                }
                listContainer.getLayoutParams().height = newLocation;
                listContainer.requestLayout();
                return true;
            case MotionEvent.ACTION_UP:

                try {
                    final int rawY = (int) event.getRawY();
                    final int startHeight = listContainer.getLayoutParams().height;
                    int endHeight = startHeight;
                    int parentHeight = findViewById(R.id.parentLayout).getHeight();
                    boolean hideInfo = false;
                    // The release point picks the state by thirds of the parent's height. For a
                    // 1500 px parent: rawY up to 500 collapses (state 0), 501 to 999 gives a
                    // middle height (state 1, or 2 if the info panel is open and the buttons were
                    // squeezed), and 1000 or more fills the parent (state 2).
                    if (rawY <= parentHeight / 3) {
                        panelState = 0;
                        endHeight = dragMin;
                        // On a collapse, hideInfo is true when the open info panel, full buttons,
                        // one item height and the handle do not fit in the parent.
                        hideInfo = (infoView.getVisibility() == View.VISIBLE) && (parentHeight - infoView.getHeight() - buttonsHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height) - dragMin < 0);
                    } else if (rawY > parentHeight / 3 && rawY < parentHeight - parentHeight / 3) {
                        if ((infoView.getVisibility() == View.VISIBLE) && buttonsTargetHeight < buttonsHeight) {
                            panelState = 2;
                            endHeight = parentHeight;
                        } else {
                            panelState = 1;
                            endHeight = parentHeight / 2;
                            if (infoView.getVisibility() == View.VISIBLE) {
                                // With the info panel open, the list gets what is left after the
                                // panel, the buttons and one item height. For example, 1500 − 600
                                // − 120 − 96 = 684 px, which is kept because it is under the 750
                                // px half. If the sum goes negative the buttons are left out of it
                                // and hideInfo is set.
                                endHeight = parentHeight - infoView.getHeight() - buttonsHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height);
                                if (endHeight < 0) {
                                    endHeight = parentHeight - infoView.getHeight() - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height);
                                    hideInfo = true;
                                }
                                if (endHeight > parentHeight/2) endHeight = parentHeight / 2;
                            }
                            // Caps the middle height so that the button bar plus one item height
                            // still fit below the list.
                            if (endHeight > parentHeight - buttonsHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height)) {
                                endHeight = parentHeight - buttonsHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height);
                            }
                        }
                    } else {
                        panelState = 2;
                        endHeight = parentHeight;
                    }

                    // Local flag that shadows the field of the same name. It is set only when the
                    // buttons were hidden by the drag and the target is state 0 or 1, so the
                    // animation grows them back from zero.
                    boolean buttonsHidden = false;


                    if ((panelState == 0 || panelState == 1) && buttonsView.getVisibility() != View.VISIBLE) {
                        buttonsHidden = true;
                        buttonsView.setVisibility(View.VISIBLE);
                    }
                    // buttons are animated back in only when the info panel is not being hidden
                    final boolean finalButtonsHidden = buttonsHidden && !hideInfo;
                    final int finalEndHeight = endHeight;
                    Animation a = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // The animation is attached to infoView but only drives heights. State
                            // 2 grows the list to the parent and shrinks the buttons to nothing.
                            // States 0 and 1 move the list from startHeight to dragMin or to finalEndHeight.
                            if (panelState == 2) {

                                listContainer.getLayoutParams().height = startHeight + (int) ((parentView.getMeasuredHeight() - startHeight) * interpolatedTime);
                                listContainer.requestLayout();
                                if (interpolatedTime == 1) {
                                    buttonsView.setVisibility(View.GONE);
                                } else {
                                    buttonsView.getLayoutParams().height = buttonsTargetHeight - (int) (buttonsTargetHeight * interpolatedTime);
                                    buttonsView.requestLayout();
                                }
                            } else if (panelState == 0) {

                                listContainer.getLayoutParams().height = (int) (startHeight - (startHeight - dragMin) * interpolatedTime);
                                listContainer.requestLayout();

                                if (finalButtonsHidden) {
                                    buttonsView.getLayoutParams().height = interpolatedTime != 1 ? (int) (buttonsHeight * interpolatedTime) : ViewGroup.LayoutParams.WRAP_CONTENT;;
                                    buttonsView.requestLayout();
                                }
                            } else if (panelState == 1) {

                                listContainer.getLayoutParams().height = startHeight + (int) ((finalEndHeight - startHeight) * interpolatedTime);
                                listContainer.requestLayout();

                                if (finalButtonsHidden) {
                                    buttonsView.getLayoutParams().height = interpolatedTime != 1 ? (int) (buttonsHeight * interpolatedTime) : ViewGroup.LayoutParams.WRAP_CONTENT;;
                                    buttonsView.requestLayout();
                                }
                            }
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    // When the animation ends, the map padding is set to the list height on top
                    // and the info height at the bottom, so the map keeps its content and camera
                    // centre out of the covered areas.
                    a.setDuration(500);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            TipsHelper.onActionDone("tip_place_list");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (null != googleMap) {
                                googleMap.setPadding(0, listContainer.getHeight(), 0, infoView.getHeight());
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    infoView.startAnimation(a);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }

        return true;
    }

    /**
     * Shrinks the info panel to zero height, then restores WRAP_CONTENT and hides it so that the
     * next expand measures its natural height. It does nothing if the panel is not visible. The
     * button bar is grown back to buttonsHeight when the list was full height or the bar had been
     * hidden.
     */
    public void collapseView() {
        final int initialHeight = infoView.getMeasuredHeight();

        if (infoView.getVisibility() == View.VISIBLE) {
            if (panelState == 2) {
                // In state 2 the bar is made visible before buttonsWereHidden is read, so the flag
                // is false there; the panelState == 2 test still makes the bar grow back.
                buttonsView.setVisibility(View.VISIBLE);
            }
            final boolean buttonsWereHidden = buttonsView.getVisibility() == View.GONE;
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        infoView.setVisibility(View.INVISIBLE);
                        infoView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        infoView.requestLayout();
                        infoView.setVisibility(View.GONE);
                    } else {
                        infoView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        infoView.requestLayout();
                    }



                    if (panelState == 2 || buttonsWereHidden) {
                        buttonsView.getLayoutParams().height = interpolatedTime != 1 ? (int) (buttonsHeight * interpolatedTime) : ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (buttonsView.getVisibility() == View.GONE)
                            buttonsView.setVisibility(View.VISIBLE);
                        buttonsView.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }

            };
            // 1dp/ms
            a.setDuration((int) (initialHeight / getResources().getDisplayMetrics().density));
            infoView.startAnimation(a);
        }
    }

    /**
     * Fills the info panel from selectedPlace, makes it visible and waits for the next global
     * layout to read real heights, then either animates the panel in (when animateExpand is set)
     * or resizes at once. The caller's listener gets onAnimationEnd after the resize, with a null
     * Animation in the non-animated branch.
     */
    public void expandView(final Animation.AnimationListener listener) {
        showPlaceInfo();


        if (infoView.getVisibility() != View.VISIBLE)
            infoView.setVisibility(View.VISIBLE);

        // The layout listener removes itself at the end of its first call, so each expandView call
        // adjusts the layout once.
        infoView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {

                        infoView.setVisibility(View.VISIBLE);

                        int listHeight = listContainer.getHeight();
                        final int infoHeight = infoView.getHeight();
                        expandedHeight = infoHeight;
                        final int parentHeight = findViewById(R.id.parentLayout).getHeight();
                        buttonsHidden = false;
                        // The space left for the list with the panel open. If the buttons do not
                        // fit as well, they are dropped from the sum and marked for hiding. For
                        // example, 1500 − 700 − 120 − 96 = 584 px.
                        availableHeight = parentHeight - infoHeight - buttonsHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height);
                        if (availableHeight < 0) {
                            availableHeight = parentHeight - infoHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height);
                            buttonsHidden = true;
                        }
                        // In the middle state, when that space is under half the parent,
                        // expandedHeight becomes how far the list must shrink. For example, a 750
                        // px list and 584 px available give 166 px.
                        if (availableHeight < parentHeight/2 && panelState == 1)
                            expandedHeight = listHeight - availableHeight;
                        if (animateExpand) {
                            infoView.getLayoutParams().height = 1;
                            animateExpand = false;

                            Animation a = new Animation() {

                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    infoView.getLayoutParams().height = interpolatedTime == 1
                                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                                            : (int) (infoHeight * interpolatedTime);
                                    infoView.requestLayout();

                                    if (panelState == 2) {
                                        listContainer.getLayoutParams().height = (int) (listHeight - expandedHeight * interpolatedTime);
                                        listContainer.requestLayout();
                                    } else if (panelState == 1) {
                                        if (availableHeight < parentHeight / 2) {
                                            listContainer.getLayoutParams().height = (int) (listHeight - expandedHeight * interpolatedTime);
                                            listContainer.requestLayout();
                                        }
                                    }

                                    if (buttonsHidden) {


                                        if (interpolatedTime == 1)
                                            buttonsView.setVisibility(View.GONE);
                                        else {

                                            buttonsView.getLayoutParams().height = buttonsTargetHeight - (int) (buttonsTargetHeight * interpolatedTime);
                                            buttonsView.requestLayout();
                                        }
                                    }

                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            // 1dp/ms
                            a.setDuration((int) (infoHeight / getResources().getDisplayMetrics().density));
                            a.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (null != googleMap) {
                                        googleMap.setPadding(0, listContainer.getHeight(), 0, infoView.getHeight());
                                    }
                                    if (listener != null) listener.onAnimationEnd(animation);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            infoView.startAnimation(a);
                        } else {

                            // Without animation, state 2 gives the list full-size layout params,
                            // and state 1 shrinks the list to the remaining height only when that
                            // is under half the parent.
                            if (panelState == 2) {
                                listContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            } else if (panelState == 1) {
                                int remainingHeight = parentHeight - infoHeight - buttonsHeight - getResources().getDimensionPixelOffset(R.dimen.inner_setting_item_height);
                                if (remainingHeight < (parentHeight/2)) {
                                    listContainer.getLayoutParams().height = remainingHeight;
                                    listContainer.requestLayout();
                                }
                            }

                            if (buttonsHidden) {

                                buttonsView.setVisibility(View.GONE);
                                buttonsView.getLayoutParams().height = 0;
                                buttonsView.requestLayout();
                            }
                            if (null != googleMap) {
                                googleMap.setPadding(0, listContainer.getHeight(), 0, infoView.getHeight());
                            }
                            if (listener != null) listener.onAnimationEnd(null);
                        }
                        // removeOnGlobalLayoutListener exists from API 16; older devices use the
                        // earlier removeGlobalOnLayoutListener name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            infoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            infoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * Does nothing when no place is selected. For a PLACE-type item, the add button appears only
     * when the place is not already in the trip; any other type, such as an airport, shows only
     * the edit and delete buttons.
     */
    private void showPlaceInfo() {
        if (null != selectedPlace) {
            titlePlaceView.setText(selectedPlace.wrapper.getName());
            addressPlaceView.setText(selectedPlace.wrapper.getAddress());
            String typeString = PlaceTypeUtils.getInstance().convertTypeArrayToString(selectedPlace.wrapper.getPlaceTypes());
            typesPlaceView.setText(typeString);
            if (selectedPlace.wrapper.placeType == TripItemWrapper.PLACE)
                showActionButtons(isSelectedPlaceListed());
            else
                showActionButtons(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == NewPlaceActivity.CREATE_PLACE || requestCode == NewPlaceActivity.EDIT_PLACE) {

                if (requestCode == NewPlaceActivity.CREATE_PLACE) {
                    // A created place is merged with the trip's existing holders and sorted by
                    // date, and the positions are renumbered to the sorted indexes. For example,
                    // places at 09:00 and 12:00 plus a new one at 10:00 give the new one position
                    // 1. The whole list is sent as an edit, and then the first holder without a
                    // serverId is sent as an addition.
                    TripItemWrapper wrapper = data.getParcelableExtra("place");
                    selectedPlace = new TripPlaceMapObject(wrapper, this, false);
                    selectedPlace.wrapper.position = placeObjects.size();
                    selectedPlace.wrapper.getHolder().position = placeObjects.size();

                    List<ItemHolder> holders = new ArrayList<>();
                    holders.addAll(trip.getPlaces());
                    holders.add(selectedPlace.wrapper.getHolder());
                    Collections.sort(holders, ItemHolder.getCompareByDate());

                    for (int i = 0; i < holders.size(); i++) {
                        holders.get(i).position = i;
                    }
                    DataLoader.editTripItem(trip, holders, null);
                    for (ItemHolder holder : holders) {
                        if (TextUtils.isEmpty(holder.serverId)) {
                            DataLoader.addTripItem(trip, holder, null);
                            break;
                        }
                    }
                } else if (requestCode == NewPlaceActivity.EDIT_PLACE) {
                    TripItemWrapper wrapper = data.getParcelableExtra("place");
                    // A non-negative position means the edited place is already in the trip. The
                    // matching holder, found by serverId, takes the edited fields, the trip's
                    // places are re-sorted by date and renumbered, and all of them are sent. A
                    // negative position is treated as a new place appended at the end.
                    if (wrapper.position >= 0) {

                        selectedPlace.wrapper = wrapper;

                        for (ItemHolder holder : trip.getPlaces()) {
                            if (holder.serverId.equals(selectedPlace.wrapper.getHolder().serverId)) {
                                holder.clone(selectedPlace.wrapper.getHolder());

                                Collections.sort(trip.getPlaces(), ItemHolder.getCompareByDate());
                                for (int i = 0; i < trip.getPlaces().size(); i++) {
                                    trip.getPlaces().get(i).position = i;
                                }
                                DataLoader.editTripItem(trip, trip.getPlaces(), null);
                                break;
                            }
                        }

                    } else {

                        selectedPlace = new TripPlaceMapObject(wrapper, this, false);
                        selectedPlace.wrapper.position = placeObjects.size();
                        selectedPlace.wrapper.getHolder().position = placeObjects.size();

                        DataLoader.addTripItem(trip, selectedPlace.wrapper.getHolder(), null);
                    }

                }
            }
        }

        if (resultCode == RESULT_OK && requestCode == PlaceTypeActivity.CHOOSE_PLACE_TYPE) {
            // After a filter change, nearby places are fetched again around the current search
            // centre; with no centre yet, only the trip's places are redrawn.
            selectedTypes = PlaceTypeUtils.getInstance().getSelectedTypes();

            if (null != lastLocation)
                reloadPlaces(lastLocation);
            else reloadPlaces((Location) null);
        }
    }

    /**
     * Compares LatLng values exactly, so a search result counts as listed only if a trip place has
     * the very same coordinates. It expects selectedPlace to be non-null, which showPlaceInfo
     * ensures.
     */
    private boolean isSelectedPlaceListed() {
        for (int i = 0; i < placeObjects.size();i++) {
            if (placeObjects.get(i).getPosition() != null
                    && placeObjects.get(i).getPosition().equals(selectedPlace.getPosition()))
                return true;
        }
        return false;
    }

    private void showActionButtons(boolean show) {
        // Exactly one of the two is visible: the single add button, or the edit and delete pair.
        actionPlaceButton.setVisibility(!show ? View.VISIBLE : View.GONE);
        actionButtons.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the search first (shown by the grey overlay), then the info panel along with
        // the marker highlight and list selection, and only then leaves the activity.
        if (greyView.getVisibility() == View.VISIBLE) {
            autocompleteView.clearFocus();
            autocompleteView.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(autocompleteView.getWindowToken(), 0);
        } else if (infoView.getVisibility() == View.VISIBLE) {
            collapseView();
            if (null != highlightedPlace && highlightedPlace.marker != null) {
                try {
                    highlightedPlace.marker.setIcon(highlightedPlace.updateSelected(false));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                highlightedPlace = null;
            }
            dragAdapter.setSelectedPlace(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TipsHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus so no trip or tip event reaches the destroyed activity, and
        // releases the inflater, the map content and the location listener.
        super.onDestroy();
        BusProvider.unregister(this);
        if (null != storedPlaceObjects) {
            storedPlaceObjects.clear();
        }
        if (null != mapInflater) {
            mapInflater.destroy();
            mapInflater = null;
        }
        if (null != googleMap) {
            googleMap.clear();
        }
        locationListener.onDestroy();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.icn_gray_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPlacesActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once fine and coarse location are both granted, each fix reloads nearby places around
        // it, without moving the camera or the search circle. This replaces the listener set in
        // initUI.
        if (requestCode == PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    locationListener.setMyLocationListener(new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            onLocationUpdated(location);
                        }
                    });

                    return;
                }
            }


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        locationListener.onPause();
        mapFragment.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        locationListener.onResume();
        mapFragment.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the search label and the selected wrapper; onCreate reads back the same keys.
        outState.putString("tvSelected", selectedTextView.getText().toString());
        if (null != selectedPlace) {
            outState.putParcelable("selectedPlace", selectedPlace.wrapper);
        }

        super.onSaveInstanceState(outState);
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

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    /**
     * A null location redraws only the trip's places; a non-null one fetches nearby places around
     * it.
     */
    private void onLocationUpdated(Location loc) {
        if (null != loc) reloadPlaces(loc);
        else reloadPlaces((Location) null);

    }

    private void updateSearchArea(Location loc) {
        placeSearchArea(loc, -1);
    }

    /**
     * A positive range replaces searchRadius; zero or a negative value keeps it. With a location,
     * it becomes lastLocation, and the marker and circle are created on the first call that has a
     * map (which returns at once) or moved and resized on later calls.
     */
    private void placeSearchArea(Location loc, int range) {
        if (range > 0) {
            searchRadius = range;
        }
        if (null != loc) {
            lastLocation = loc;
            LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            if (null == areaMarker) {
                if (googleMap != null) {
                    areaMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                            .draggable(true).zIndex(10).icon(BitmapDescriptorFactory.fromBitmap(FlightHeroUtils.drawableToBitmap(getResources().getDrawable(R.drawable.area_marker)))));
                    CircleOptions circleOptions = new CircleOptions().center(latLng)
                            .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))
                            .strokeColor(ContextCompat.getColor(this, R.color.jungle_green))
                            .fillColor(ContextCompat.getColor(this, R.color.jungle_green_20))
                            .radius(searchRadius);
                    areaCircle = googleMap.addCircle(circleOptions);
                    return;
                }
            }
            areaMarker.setPosition(latLng);
            areaCircle.setCenter(latLng);
            areaCircle.setRadius(searchRadius);
        }
    }

    @Override
    public void drop(int from, int to) {

        TipsHelper.onActionDone("tip_change_list");
        if (!dragAdapter.isDragable(from)) {
            Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.drop_warn), Toast.LENGTH_SHORT).show();
        } else if (!dragAdapter.isDragable(to) && to > from && dragAdapter.getItem(to).wrapper.placeType == TripItemWrapper.AIRPORT_DEPARTURE) {
            Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.drop_warn), Toast.LENGTH_SHORT).show();
        } else if (!dragAdapter.isDragable(to) && to < from && dragAdapter.getItem(to).wrapper.placeType == TripItemWrapper.AIRPORT_ARRIVAL) {
            Toast.makeText(FlightHero.getInstance(), getResources().getString(R.string.drop_warn), Toast.LENGTH_SHORT).show();
        } else {
            movePlace(from, to);

            List<ItemHolder> placeUpdateList = new ArrayList<>();

            for (int i = 0; i < placeObjects.size(); i++) {
                ItemHolder holder = placeObjects.get(i).wrapper.getHolder();
                holder.position = i;
                placeUpdateList.add(holder);
            }
            // Moving up checks the item's date from getDate(true), and moving down checks it from
            // getDate(false).
            if (to < from) fixItemDatesEnd(placeUpdateList, to);
            else fixItemDatesStart(placeUpdateList, to);
            DataLoader.editTripItem(trip, placeUpdateList, null);
        }
    }

    private
    void movePlace(int from, int to) {
        if (to < from) {
            movePlaceUp(from, to);
        } else {
            movePlaceDown(from, to);
        }

        highlightedPlace = null;
        Collections.sort(placeObjects, TripPlaceMapObject.getCompareBySerial());

        dragAdapter.getItemList().clear();
        dragAdapter.getItemList().addAll(placeObjects);
        dragAdapter.notifyDataSetChanged();
    }

    private
    void fixItemDatesEnd(List<ItemHolder> holders, int position) {
        ItemHolder current = holders.get(position);
        if (current.type != ItemHolder.FLIGHT_TYPE) {
            Calendar cal = Calendar.getInstance();

            Date prevDate = null;
            if (position > 0) prevDate = holders.get(position - 1).getDate(false);
            Date nextDate = null;
            if (position < holders.size() - 1) nextDate = holders.get(position + 1).getDate(true);

            // With a single holder both neighbours stay null, so the condition is false and
            // nothing changes.
            if (((prevDate != null && current.getDate(true).before(prevDate)) || (nextDate != null && current.getDate(true).after(nextDate)))) {

                if (prevDate == null && null != holders.get(1)) {

                    cal.setTimeInMillis(holders.get(1).getDate(true).getTime());
                    cal.add(Calendar.HOUR, -1);
                } else if (nextDate == null && null != holders.get(holders.size() - 2)) {
                    cal.setTimeInMillis(holders.get(holders.size() - 2).getDate(true).getTime());
                    cal.add(Calendar.HOUR, 1);
                } else if (prevDate != null && nextDate != null) {
                    cal.setTimeInMillis(prevDate.getTime());
                    cal.setTimeInMillis(cal.getTimeInMillis() + (nextDate.getTime() - prevDate.getTime()) / 2);
                }

                current.getDate(true).setTime(cal.getTimeInMillis());
            }
        }
    }

    private
    void fixItemDatesStart(List<ItemHolder> holders, int position) {
        ItemHolder current = holders.get(position);
        if (current.type != ItemHolder.FLIGHT_TYPE) {
            Calendar cal = Calendar.getInstance();

            Date prevDate = null;
            if (position > 0) prevDate = holders.get(position - 1).getDate(false);
            Date nextDate = null;
            if (position < holders.size() - 1) nextDate = holders.get(position + 1).getDate(true);

            if (((prevDate != null && current.getDate(false).before(prevDate)) || (nextDate != null && current.getDate(false).after(nextDate)))) {

                if (prevDate == null && null != holders.get(1)) {

                    cal.setTimeInMillis(holders.get(1).getDate(false).getTime());
                    cal.add(Calendar.HOUR, -1);
                } else if (nextDate == null && null != holders.get(holders.size() - 2)) {
                    cal.setTimeInMillis(holders.get(holders.size() - 2).getDate(false).getTime());
                    cal.add(Calendar.HOUR, 1);
                } else if (prevDate != null && nextDate != null) {
                    cal.setTimeInMillis(prevDate.getTime());
                    cal.setTimeInMillis(cal.getTimeInMillis() + (nextDate.getTime() - prevDate.getTime()) / 2);
                }

                current.getDate(false).setTime(cal.getTimeInMillis());
            }
        }
    }

    private
    void movePlaceDown(int from, int to) {
        TripPlaceMapObject current = placeObjects.get(from);
        current.wrapper.position = to;

        List<TripPlaceMapObject> moved = new ArrayList<>();
        List<TripPlaceMapObject> right = new ArrayList<>();
        List<TripPlaceMapObject> left = new ArrayList<>();

        moved.add(current);

        List<TripPlaceMapObject> resultList = new ArrayList<>();

        for (int i = placeObjects.size() - 1; i > to; i--) {
            right.add(placeObjects.get(i));
        }

        resultList.addAll(right);
        Collections.reverse(moved);
        resultList.addAll(moved);
        placeObjects.removeAll(moved);
        // After the removal, the items that were at or before `to` sit at indexes 0 to `to` − 1,
        // which is why the loop starts at to − moved.size().
        for (int j = to - moved.size(); j >= 0; j--) {
            left.add(placeObjects.get(j));

        }
        resultList.addAll(left);
        Collections.reverse(resultList);

        for (int j = 0; j < resultList.size(); j++) {
            resultList.get(j).wrapper.position = j;
        }
        placeObjects.clear();
        placeObjects.addAll(resultList);
    }

    private
    void movePlaceUp(int from, int to) {
        TripPlaceMapObject current = placeObjects.get(from);
        current.wrapper.position = to;

        List<TripPlaceMapObject> moved = new ArrayList<>();
        List<TripPlaceMapObject> right = new ArrayList<>();
        List<TripPlaceMapObject> left = new ArrayList<>();

        moved.add(current);

        List<TripPlaceMapObject> resultList = new ArrayList<>();
        if (to < from) {
            for (int i = 0; i < to; i++) {
                left.add(placeObjects.get(i));

            }
            resultList.addAll(left);
            resultList.addAll(moved);
            placeObjects.removeAll(moved);
            for (int j = to; j < placeObjects.size(); j++) {
                right.add(placeObjects.get(j));
            }
            resultList.addAll(right);

        } else if (to == from) {
            resultList.addAll(placeObjects);
        }

        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).wrapper.position = i;
        }
        placeObjects.clear();
        placeObjects.addAll(resultList);
    }

    @Override
    public void onMarkerClick(TripPlaceMapObject mapObject) {
        selectPlace(mapObject, true);

        if (selectedPlace.wrapper.position >= 0) {
            dragList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dragList.smoothScrollToPosition(selectedPlace.wrapper.position);
                }
            }, 300);
        }
    }

    /**
     * Un-highlights the previous place and highlights this one. For a PLACE item the details are
     * loaded first, and the icon, panel expansion, focus and scroll happen in the callback; other
     * types are highlighted and expanded at once. The camera starts moving to the place straight
     * away in both cases.
     */
    private void selectPlace(final TripPlaceMapObject mapObject, boolean autoScroll) {
        selectedPlace = mapObject;
        // If selected was another mapObject
        if (highlightedPlace != null) {
            if (highlightedPlace.marker == null)
                highlightedPlace.marker = mapInflater.getMarkerToMapObject(highlightedPlace);

            if (null != highlightedPlace && highlightedPlace.marker != null) {
                try {
                    highlightedPlace.marker.setIcon(highlightedPlace.updateSelected(false));
                    highlightedPlace.marker.setZIndex(0);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        }

        highlightedPlace = mapObject;

        if (mapObject.wrapper.placeType == TripItemWrapper.PLACE) {
            DataLoader.getPlaceDetail(mapObject.wrapper.getHolder(), new DataLoader.AsyncCallback<ItemHolder>() {
                @Override
                public void onResult(ItemHolder result) {

                    // If another place was selected while the details were loading, selectedPlace
                    // is not touched; the loaded holder still goes into this object's own wrapper.
                    if (selectedPlace == mapObject)
                        selectedPlace.wrapper.setHolder(result, TripItemWrapper.PLACE);
                    mapObject.wrapper.setHolder(result, TripItemWrapper.PLACE);

                    if (null == mapObject.marker && null != mapInflater)
                        mapObject.marker = mapInflater.getMarkerToMapObject(mapObject);
                    if (mapObject.marker != null) {
                        try {
                            mapObject.marker.setIcon(mapObject.updateSelected(true));
                            mapObject.marker.setZIndex(1);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    expandView(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mapObject.focus();
                            if (selectedPlace.wrapper.position >= 0)
                                dragList.smoothScrollToPosition(selectedPlace.wrapper.position);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            });
        } else {
            if (mapObject.marker == null)
                mapObject.marker = mapInflater.getMarkerToMapObject(mapObject);

            if (mapObject.marker != null) {
                try {
                    mapObject.marker.setIcon(mapObject.updateSelected(true));
                    mapObject.marker.setZIndex(1);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            expandView(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    mapObject.focus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // Both calls of this method pass true, through onMarkerClick, so the list row is marked as
        // well.
        if (autoScroll)
            dragAdapter.setSelectedPlace(selectedPlace);

        if (null != mapObject && null != mapInflater) {
            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(mapObject.getPosition());
            mapInflater.getGoogleMap().animateCamera(center);
        }
    }

    private
    void reloadPlaces(final Location location) {
        progressBar.setVisibility(View.VISIBLE);
        if (null == location) {
            if (null != highlightedPlace) {
                // The highlight is cleared before re-inflating, so reselectPlace can highlight the
                // rebuilt object that matches selectedPlace.
                highlightedPlace.marker = mapInflater.getMarkerToMapObject(highlightedPlace);
                if (null != highlightedPlace.marker) {
                    try {
                        highlightedPlace.marker.setIcon(highlightedPlace.updateSelected(false));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    highlightedPlace.marker.setZIndex(0);
                }
                highlightedPlace = null;
            }
            if (null != selectedPlace) {
                selectedPlace.marker = mapInflater.getMarkerToMapObject(selectedPlace);
                if (null != selectedPlace.marker) {
                    try {
                        selectedPlace.marker.setIcon(selectedPlace.updateSelected(false));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    selectedPlace.marker.setZIndex(0);
                }
            }

            if (null != mapInflater) {
                // the markers of the places before this update go
                mapInflater.mClusterMarkers.clear();
                for (TripPlaceMapObject object : placeObjects) {
                    object.inflateOnMap(mapInflater);
                }
            }
            dragAdapter.getItemList().clear();
            dragAdapter.getItemList().addAll(placeObjects);
            dragAdapter.notifyDataSetChanged();

            redrawPolylines();
            redrawAreaMarker();
            recenterMarkers();

            reselectPlace();

            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // Search results are built with true as the third constructor argument, while trip places
        // use false. Progress is hidden when the callback finishes, even if the map is gone by
        // then.
        DataLoader.getPlacesNearby(location, searchRadius, selectedTypes, new DataLoader.AsyncCallback<List<PlaceItem>>() {
            @Override
            public void onResult(List<PlaceItem> results) {
                if (null != mapInflater && null != googleMap) {

                    List<TripPlaceMapObject> objects = new ArrayList<>();

                    for (PlaceItem p : results) {
                        ItemHolder holder = new ItemHolder<>();
                        holder.setObject(p);
                        holder.type = ItemHolder.GOOGLE_PLACE_TYPE;
                        TripItemWrapper wrapper = TripItemWrapper.createPlaceItemWrapper(holder);
                        objects.add(new TripPlaceMapObject(wrapper, AddPlacesActivity.this, true));
                    }
                    for (TripPlaceMapObject mapObject : placeObjects) {
                        objects.add(mapObject);
                    }
                    mapInflater.inflateAll(objects);

                    redrawPolylines();
                    redrawAreaMarker();
                    recenterMarkers();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Joins each pair of consecutive trip places with a 6 dp geodesic line. A place without an
     * object or position is still recorded as the previous place, so both of its segments are
     * skipped and its neighbours are not joined. For example, A, B without a position, C draws no
     * line at all.
     */
    private
    void redrawPolylines() {
        for (Polyline p : polylines) {
            p.remove();
        }

        TripPlaceMapObject lastPlace = null;
        if (!placeObjects.isEmpty()) {
            float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            for (TripPlaceMapObject place : placeObjects) {

                if (lastPlace != null && null != googleMap && place.wrapper.getHolder().getObject() != null && place.getPosition() != null
                        && lastPlace.wrapper.getHolder().getObject() != null && lastPlace.getPosition() != null) {

                    polylines.add(googleMap.addPolyline(new PolylineOptions()
                            .add(lastPlace.getPosition(), place.getPosition())
                            .width(width)
                            .color(ContextCompat.getColor(this, R.color.pale_blue))
                            .geodesic(true)));
                }
                lastPlace = place;
            }
        }
    }

    /**
     * Finds the rebuilt trip object that matches selectedPlace, either by a non-empty equal
     * serverId or by equal holder position, and with the same placeType. It takes over that
     * object's wrapper and selects it through onMarkerClick. Because && binds tighter than ||, a
     * position match alone is enough.
     */
    private void reselectPlace() {
        if (null == selectedPlace || placeObjects.isEmpty())
            return;
        for (TripPlaceMapObject inflated: placeObjects) {
            if (!TextUtils.isEmpty(selectedPlace.wrapper.getHolder().serverId)
                    && selectedPlace.wrapper.getHolder().serverId.equals(inflated.wrapper.getHolder().serverId)
                    || selectedPlace.wrapper.getHolder().position == inflated.wrapper.getHolder().position)
            {
                if(selectedPlace.wrapper.placeType == inflated.wrapper.placeType) {
                    selectedPlace.wrapper = inflated.wrapper;
                    onMarkerClick(inflated);
                    return;
                }
            }
        }
    }

    /**
     * Fits the camera around every object the inflater holds, search results included. The flag is
     * set only once there was something to fit, so an empty first redraw leaves it for the next
     * one.
     */
    private
    void recenterMarkers() {
        if (!markersCentered) {
            if (null != mapInflater) {
                List<LatLng> positions = new ArrayList<>();
                if (!mapInflater.getMapObjects().isEmpty()) {
                    for (MapObject object : mapInflater.getMapObjects().values()) {
                        positions.add(object.getPosition());
                    }
                    MapHelper.centerMarkersOnScreen(mapInflater.getGoogleMap(), positions);
                    markersCentered = true;
                }
            }
        }
    }

    /**
     * Recreates the search marker and circle at lastLocation with the current radius; it does
     * nothing until a search area exists.
     */
    private
    void redrawAreaMarker() {
        if (null != lastLocation) {
            if (null != areaMarker) {
                areaMarker.remove();
                areaCircle.remove();
            }
            LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            if (googleMap != null) {
                areaMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                        .draggable(true).zIndex(10).icon(BitmapDescriptorFactory.fromBitmap(FlightHeroUtils.drawableToBitmap(getResources().getDrawable(R.drawable.area_marker)))));
                CircleOptions circleOptions = new CircleOptions().center(latLng)
                        .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))
                        .strokeColor(ContextCompat.getColor(this, R.color.jungle_green))
                        .fillColor(ContextCompat.getColor(this, R.color.jungle_green_20))
                        .radius(searchRadius);
                areaCircle = googleMap.addCircle(circleOptions);
            }
        }
    }

    @Subscribe
    public void setTip(CameraIdleEvent event) {
        if (markersCentered && areaMarker != null) {
            if (googleMap.getProjection().getVisibleRegion().latLngBounds.contains(areaMarker.getPosition())) {
                if (googleMap.getCameraPosition().zoom > 8) {
                    if (tipAnchorView != null) {
                        ((RelativeLayout) findViewById(R.id.parentLayout)).removeView(tipAnchorView);
                        tipAnchorView = null;
                    }
                    Point pt = googleMap.getProjection().toScreenLocation(areaMarker.getPosition());
                    tipAnchorView = new View(this);
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(100, 100);
                    layout.setMargins(pt.x - 50, pt.y - 50, 0, 0);
                    ((RelativeLayout) findViewById(R.id.parentLayout)).addView(tipAnchorView, layout);
                    TipsHelper.addIntro(this, tipAnchorView, "tip_search_area_drag", R.string.tip_search_area_drag, TourGuide.Technique.LONG_CLICK, Overlay.Style.CIRCLE, Gravity.CENTER);
                    if (tipAnchorView != null && !circleTipShown && TipsHelper.isTipShowed("tip_search_filter")) {
                        tipAnchorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TipsHelper.start("tip_search_area_drag");
                            }
                        }, 500);
                        circleTipShown = true;
                    }

                    return;
                }
            }
        }
        if (tipAnchorView != null) {
            ((RelativeLayout) findViewById(R.id.parentLayout)).removeView(tipAnchorView);
            tipAnchorView = null;
        }
    }

    @Subscribe
    public void showTip(TipClosedEvent event) {
        if (event.uniqueId == "tip_search_filter") {
            TipsHelper.start("tip_search_area_drag");
        }
        if (event.uniqueId == "tip_search_area_drag") {
            TipsHelper.start("tip_custom_place");
        }
        if (event.uniqueId == "tip_custom_place") {
            TipsHelper.start("tip_place_list");
        }
    }

    @Subscribe
    public void update(OnTripInfoUpdateEvent event) {
        if (event.getTrip() != null && event.getTrip().serverId.equals(trip.serverId)) {
            trip = event.getTrip();

            List<TripItemWrapper> wrappers = trip.getPlacesToDisplay();
            placeObjects.clear();
            int i = 0;
            for (TripItemWrapper wrapper : wrappers) {
                if (dragAdapter.getSelectedPlace() != null && dragAdapter.getSelectedPlace().wrapper.position == i) {
                    TripPlaceMapObject mapObject = new TripPlaceMapObject(wrapper, this, false);
                    mapObject.selected = true;
                    placeObjects.add(mapObject);
                } else
                    placeObjects.add(new TripPlaceMapObject(wrapper, this, false));
                i++;
            }

            reloadPlaces((Location) null);

        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
