/*
 * Shows one trip's places as either a list fragment or a map fragment, with a collapsible panel
 * that details the selected place. onCreate takes the trip from the intent extras, and initUI
 * binds the views and reloads the trip through DataLoader.getTrip. The loaded trip goes to both
 * fragments, and the panel reopens on the place index saved in UserPreferences. Choosing a place
 * goes through expandInfoMenu, which stores selectedPlace and fills the panel via
 * updateSelectedPlaceViews. Editing, deleting and route optimization change trip.getPlaces(),
 * renumber positions where needed and push the list back with DataLoader.editTripItem. The
 * "trip_view" and "trip_item_selected" UI values persist across visits, and Otto bus events keep
 * the shown trip current.
 */
package com.ik.flightherolib.information.trip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.location.LocationListener;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnInfoWindowMapCloseEvent;
import com.ik.flightherolib.bus.OnTripInfoUpdateEvent;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.googlemaps.ChangeLocationListener;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.TripItemWrapper;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.search.SearchFlightActivity;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SearchLocation;
import com.ik.flightherolib.utils.TipsHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.OnSwipeTouchListener;
import com.melnykov.fab.FloatingActionButton;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ImageButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered on the bus from onCreate until onDestroy, so update(OnTripInfoUpdateEvent) can
 * receive trip changes while the activity exists.
 */
public class TripInfoActivity extends BaseFragmentActivity {
    /**
     * Intent extra key. When true and no saved state marks the edit screen as already shown,
     * onCreate opens AddPlacesActivity straight away.
     */
    public static final String FROM_CREATION = "from_creation";

    /**
     * Starts as the trip from the intent, or an empty TripItem when the extra is absent; it is
     * then replaced by the DataLoader.getTrip result and by matching update events.
     */
    public TripItem trip;
    /**
     * Snapshot of the trip taken before a route optimization. While non-null, the optimize menu
     * item becomes "cancel" and restores this copy; it is cleared on a failed optimization, after
     * a saved cancellation, and in onResume.
     */
    public TripItem optimizedTrip;
    public TripListInfoFragment listFragment;
    public TripMapInfoFragment mapFragment;
    public boolean fromCreation;
    public FloatingActionButton viewToggleButton;

    /**
     * Detail panel for the selected place; its visibility is the only state isInfoMenuExpanded
     * looks at.
     */
    public View infoMapView;
    public TextView titlePlaceView;
    public TextView addressPlaceView;
    public TextView timePlaceView;
    public TextView notePlaceView;
    public Button editPlaceButton;
    public Button deletePlaceButton;
    /**
     * Place shown in the panel; the edit and delete buttons do nothing while it is null or the
     * panel is hidden.
     */
    public TripItemWrapper selectedPlace;
    /**
     * Its visibility also marks which view is active: VISIBLE means the map is shown.
     * swapFragments, expandInfoMenu and onPrepareOptionsMenu all rely on this.
     */
    public FloatingActionButton myLocationButton;
    /**
     * Travel-time block, hidden when no durations are known for the selected place.
     */
    public View transferView;
    public TextView drivingView;
    public TextView transitView;
    public TextView bicyclingView;
    public TextView walkingView;

    /**
     * Receives the activity's start, resume, pause, stop and destroy calls, and supplies a
     * location fix when no last known location exists.
     */
    public ChangeLocationListener locationListener;
    public ProgressBar progressBar;
    public GridLayout gridLayout;
    /**
     * True between onPause and onResume; orientation changes are passed to TipsHelper only while
     * this is false.
     */
    public boolean paused = false;

    /**
     * Shrinks the panel from its current measured height to zero, then hides it. Calling it while
     * the panel is already hidden does nothing.
     */
    public void collapseInfoMenu() {
        if (isInfoMenuExpanded()) {
            final int initialHeight = infoMapView.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame sets GONE instead of height 0, so isInfoMenuExpanded turns
                    // false. The leftover small height is replaced when expandInfoMenu next sets
                    // the height to 1.
                    if (interpolatedTime == 1) {
                        infoMapView.setVisibility(View.GONE);
                    } else {
                        ViewGroup.LayoutParams params = infoMapView.getLayoutParams();
                        // Height falls linearly with time; for example, a 200 px panel is 100 px
                        // tall halfway through.
                        params.height = initialHeight - (int) (initialHeight * interpolatedTime);
                        infoMapView.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Collapse speed of 1dp/ms
            a.setDuration((int) (initialHeight / getResources().getDisplayMetrics().density));
            infoMapView.startAnimation(a);
            // The list fragment's back view is hidden as soon as the panel starts closing.
            listFragment.setBackViewVisible(false);
        }
    }

    /**
     * Always switches the selection and refills the panel, but animates only when the panel is
     * closed. If it is already open, the content changes in place and the listener is never
     * attached or called.
     */
    public void expandInfoMenu(TripItemWrapper item, Animation.AnimationListener listener) {
        this.selectedPlace = item;
        updateSelectedPlaceViews();

        if (!isInfoMenuExpanded()) {
            infoMapView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The height measured here is the animation target; the panel is then reset to 1 px
            // and made VISIBLE, so isInfoMenuExpanded is already true during the animation.
            final int targetHeight = infoMapView.getMeasuredHeight();

            infoMapView.getLayoutParams().height = 1;
            infoMapView.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    // The final frame switches to WRAP_CONTENT so the panel can later resize with
                    // its content, for example when a note appears or disappears.
                    infoMapView.getLayoutParams().height = interpolatedTime == 1
                            ? ViewGroup.LayoutParams.WRAP_CONTENT
                            : (int) (targetHeight * interpolatedTime);
                    infoMapView.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            if (listener != null)
                a.setAnimationListener(listener);

            // Expansion speed of 1dp/ms
            a.setDuration((int) (targetHeight / getResources().getDisplayMetrics().density));
            infoMapView.startAnimation(a);
            // The back view is shown only when the list is active, that is, while the location
            // button is hidden.
            listFragment.setBackViewVisible(myLocationButton.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Current laid-out pixel height of the panel, which changes frame by frame while it animates.
     */
    public int getInfoHeight() {
        return infoMapView.getHeight();
    }

    /**
     * Returns false before initUI has bound infoMapView.
     */
    public final boolean isInfoMenuExpanded() {
        return infoMapView != null && infoMapView.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds the views and their listeners, then loads the trip. Only the list fragment is added
     * here; the map fragment is created but added on the first swapFragments call. The panel is
     * collapsed before the load so that a restored selection can reopen it, and a saved
     * "trip_view" above 0 switches to the map at the end.
     */
    public final void initUI() {
        progressBar = findViewById(R.id.progress_indeterminante);
        listFragment = TripListInfoFragment.newInstance();
        mapFragment = TripMapInfoFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.content,
                listFragment).commit();
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        viewToggleButton = findViewById(R.id.toggleBt);
        myLocationButton = findViewById(R.id.my_location);
        viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_trip_view");
                swapFragments();
            }
        });
        titlePlaceView = findViewById(R.id.title_place);
        addressPlaceView = findViewById(R.id.address_place);
        timePlaceView = findViewById(R.id.time_place);
        notePlaceView = findViewById(R.id.note_place);
        editPlaceButton = findViewById(R.id.edit_place);
        deletePlaceButton = findViewById(R.id.delete_place);
        infoMapView = findViewById(R.id.info_map);
        transferView = findViewById(R.id.transfer_view);
        bicyclingView = findViewById(R.id.bicycling_place);
        drivingView = findViewById(R.id.driving_place);
        transitView = findViewById(R.id.tranzit_place);
        walkingView = findViewById(R.id.walking_place);
        gridLayout = findViewById(R.id.grid);
        // Four columns in landscape and two in portrait; any other orientation value keeps the
        // layout's own column count.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setGridColumns(4);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setGridColumns(2);
        }

        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the last known location right away when there is one; otherwise registers a
                // one-off listener and recenters the map when a fix arrives.
                Location location = SearchLocation.getInstance().getLastKnownLocation(v.getContext());
                if (location != null) {
                    mapFragment.onLocationChanged(location);
                    return;
                }
                locationListener.setMyLocationListener(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        mapFragment.onLocationChanged(location);
                    }
                });
            }
        });

        collapseInfoMenu();
        // Fetches the full trip. View changes are posted with runOnUiThread, but the trip field is
        // assigned directly in the callback. The spinner is hidden for any result, and the
        // fragments are updated only for a non-null trip.
        DataLoader.getTrip(trip, new DataLoader.AsyncCallback<TripItem>() {
            @Override
            public void onResult(TripItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                trip = result;
                if (trip != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (listFragment != null)
                                listFragment.setTrip(trip);
                            if (mapFragment != null)
                                mapFragment.setTrip(trip);
                            // The list/map toggle is hidden for a trip with no places.
                            viewToggleButton.setVisibility(trip != null && trip.getPlaces().isEmpty()
                                    ? View.GONE : View.VISIBLE);
                            if (!trip.getPlaces().isEmpty()) {
                                TipsHelper.start("tip_trip_view");
                            }
                            // The stored value is the selected place's position; -1 is written
                            // when leaving the screen. Only non-negative positions reopen the panel.
                            final int position = UserPreferences.getUiData("trip_item_selected");
                            // The bounds check skips a stale index. For example, a stored 5 with
                            // only 3 displayable places opens nothing, and the -1 written on
                            // leaving also opens nothing.
                            if (position >= 0 && position < trip.getPlacesToDisplay().size())
                                expandInfoMenu(trip.getPlacesToDisplay().get(position), null);
                        }
                    });
                }
            }
        });

        // A downward swipe on the panel closes it and posts OnInfoWindowMapCloseEvent, so bus
        // subscribers learn the panel was dismissed by a swipe.
        infoMapView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeBottom() {
                collapseInfoMenu();
                BusProvider.post(new OnInfoWindowMapCloseEvent());
                super.onSwipeBottom();
            }
        });

        // Opens NewPlaceActivity in EDIT_PLACE mode with the trip and the selected place; the
        // edited place comes back through onActivityResult.
        editPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPlace == null || !isInfoMenuExpanded())
                    return;
                final Intent intent = new Intent(TripInfoActivity.this, NewPlaceActivity.class);
                intent.putExtra("trip", trip);
                intent.putExtra("place", selectedPlace);
                intent.putExtra("mode", NewPlaceActivity.EDIT_PLACE);
                startActivityForResult(intent, NewPlaceActivity.EDIT_PLACE);
            }
        });

        deletePlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPlace == null || !isInfoMenuExpanded())
                    return;
                // Single-element list holding the selected holder; list.get(0) later removes that
                // same holder from the local places.
                final List<ItemHolder> list = new ArrayList<>();
                list.add(selectedPlace.getHolder());
                DataLoader.removeTripItems(trip, list, new DataLoader.AsyncCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // The local list changes only when the server reports TRUE; a null or
                        // FALSE result leaves everything as it was.
                        if (!Boolean.TRUE.equals(result))
                            return;
                        trip.getPlaces().remove(list.get(0));
                        // Renumbers the remaining places 0..n-1. For example, removing position 1
                        // from [0,1,2] leaves positions [0,1]. The whole list is then saved with
                        // editTripItem, with no callback.
                        for (int i = 0; i < trip.getPlaces().size(); i++) {
                            final ItemHolder holder = trip.getPlaces().get(i);
                            holder.position = i;
                        }
                        DataLoader.editTripItem(trip, trip.getPlaces(), null);
                        collapseInfoMenu();
                    }
                });
            }
        });
        TipsHelper.addIntro(this, viewToggleButton, "tip_trip_view", R.string.tip_trip_view);
        // Restores the map view if the map was the last view shown for a trip.
        if (UserPreferences.getUiData("trip_view") > 0) {
            swapFragments();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NewPlaceActivity.EDIT_PLACE:
                    selectedPlace = data.getParcelableExtra("place");
                    // A negative position gets the next free index; with 4 places it becomes 4.
                    if (selectedPlace.position < 0) {
                        selectedPlace.position = trip.getPlaces().size();
                    }
                    for (final ItemHolder itemHolder : trip.getPlaces()) {
                        // Places are matched by serverId. If none matches, nothing is copied,
                        // sorted or saved, though selectedPlace already holds the returned object.
                        if (itemHolder.serverId.equals(selectedPlace.getHolder().serverId)) {
                            itemHolder.clone(selectedPlace.getHolder());
                            // Sorting by date can move the edited place, so its old index is no
                            // longer valid after this line.
                            Collections.sort(trip.getPlaces(), ItemHolder.getCompareByDate());
                            for (int i = 0; i < trip.getPlaces().size(); i++) {
                                final ItemHolder holder = trip.getPlaces().get(i);
                                holder.position = i;
                            }
                            // The holder's new index is copied back, so the saved
                            // "trip_item_selected" value and the panel follow the place to its new
                            // slot.
                            selectedPlace.getHolder().position = itemHolder.position;
                            selectedPlace.position = itemHolder.position;
                            StorageHelper.getInstance().getTripItemHolderTable().update(selectedPlace.getHolder());
                            DataLoader.editTripItem(trip, trip.getPlaces(), null);
                            updateSelectedPlaceViews();
                            // The loop has to end here: the list it iterates was re-sorted inside
                            // the loop body.
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isInfoMenuExpanded()) {
            collapseInfoMenu();
            BusProvider.post(new OnInfoWindowMapCloseEvent());
        } else {
            UserPreferences.saveUiData("trip_view", 0);
            UserPreferences.saveUiData("trip_item_selected", -1);
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!paused)
                TipsHelper.onConfigurationChanged(newConfig);
            setGridColumns(4);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!paused)
                TipsHelper.onConfigurationChanged(newConfig);
            setGridColumns(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_trip);
        BusProvider.register(this);
        final Bundle extras = getIntent().getExtras();
        fromCreation = false;
        if (extras != null) {
            trip = extras.getParcelable("trip");
            fromCreation = extras.getBoolean(FROM_CREATION);
        }
        locationListener = new ChangeLocationListener(this);
        if (trip == null) {
            trip = new TripItem();
        }
        if (!TextUtils.isEmpty(trip.name))
            setTitle(trip.name);
        boolean isEditShowed = false;
        // onSaveInstanceState always writes true, so any re-creation skips AddPlacesActivity. Only
        // the first creation from the trip-creation flow opens it.
        if (savedInstanceState != null) {
            isEditShowed = savedInstanceState.getBoolean("isEditShowed");
        }
        if (fromCreation && !isEditShowed) {
            // Clears the "is_dialog_showed" flag before opening AddPlacesActivity, as the edit
            // menu action also does; commit writes it synchronously.
            getSharedPreferences("user_settings", MODE_PRIVATE).edit().
                    putBoolean("is_dialog_showed",
                            false).commit();
            final Intent intent = new Intent(this, AddPlacesActivity.class);
            intent.putExtra("trip", trip);
            startActivity(intent);
        }
        initUI();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trip, menu);
        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageResource(R.drawable.icn_white_edit);
        imageButton.setBackgroundColor(Color.TRANSPARENT);
        MenuItem itemEdit = menu.findItem(R.id.action_edit);
        itemEdit.setActionView(imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TipsHelper.onActionDone("tip_trip_edit");
                onOptionsItemSelected(menu.findItem(R.id.action_edit));
            }
        });
        TipsHelper.addIntro(this, itemEdit.getActionView(),
                "tip_trip_edit", R.string.tip_trip_edit);
        TipsHelper.start("tip_trip_edit");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        locationListener.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            getSharedPreferences("user_settings",
                    MODE_PRIVATE).edit().
                    putBoolean("is_dialog_showed",
                            false).commit();
            final Intent intent = new Intent(this, AddPlacesActivity.class);
            intent.putExtra("trip", trip);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_use_flight) {
            showUseFlightDialog();
        } else if (item.getItemId() == R.id.action_options) {
            ActionsController.startEditTrip(this, trip);
        } else if (item.getItemId() == R.id.action_optimize_route) {
            // Optimization needs at least one place; for an empty trip it shows a warning and
            // stops.
            if (trip.getPlaces().isEmpty()) {
                new MaterialDialog.Builder(this)
                        .content(R.string.route_optimization_warn)
                        .title(R.string.route_optimization)
                        .positiveText(android.R.string.ok)
                        .theme(Theme.LIGHT)
                        .show();
                return super.onOptionsItemSelected(item);
            }
            // Two-state toggle: with no snapshot it offers optimization; with a snapshot, the same
            // item restores and saves the pre-optimization trip.
            if (optimizedTrip == null) {
                final View checkBoxView = getLayoutInflater().inflate(R.layout.dialog_with_checkbox, null, false);
                final TextView message = checkBoxView.findViewById(R.id.message);
                message.setText(getResources().getString(R.string.route_optimization_text));
                final CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
                checkBox.setText(getResources().getString(R.string.optimize_time));
                new MaterialDialog.Builder(this)
                        .customView(checkBoxView, true)
                        .title(R.string.route_optimization)
                        .positiveText(R.string.optimize)
                        .negativeText(R.string.close)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                progressBar.setVisibility(View.VISIBLE);
                                // The snapshot is copied before optimizeRoute changes the trip, so
                                // it can be restored later. The checkbox state is passed as
                                // optimizeRoute's boolean option.
                                optimizedTrip = new TripItem();
                                optimizedTrip.clone(trip);
                                DataLoader.optimizeRoute(trip, checkBox.isChecked(), new DataLoader.AsyncCallback<Boolean>() {
                                    @Override
                                    public void onResult(Boolean result) {
                                        progressBar.setVisibility(View.GONE);
                                        // On failure the snapshot is dropped, so the item goes
                                        // back to offering optimization. invalidateOptionsMenu
                                        // makes onPrepareOptionsMenu refresh the item title in
                                        // either case.
                                        if (result) {
                                            FlightHero.getInstance().showToast(FlightHero.getInstance().getString(R.string.optimize_success), true);
                                        } else {
                                            optimizedTrip = null;
                                        }
                                        invalidateOptionsMenu();
                                    }
                                });
                            }
                        })
                        .theme(Theme.LIGHT)
                        .show();
            } else {
                // Restores the snapshot into the trip, then saves it. The snapshot is cleared only
                // after the save succeeds, so after a failed save the item still offers
                // cancellation.
                trip.clone(optimizedTrip);
                DataLoader.editTripItem(trip, trip.getPlaces(), new DataLoader.AsyncCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (result) {
                            optimizedTrip = null;
                            FlightHero.getInstance().showToast(FlightHero.getInstance().getString(R.string.optimization_canceled), true);
                            invalidateOptionsMenu();
                        }
                    }
                });
            }
        } else if (item.getItemId() == R.id.action_delete) {
            new MaterialDialog.Builder(this)
                    .title(R.string.delete_trip_q)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // After the delete call returns, the saved selection is reset and the
                            // screen closes, whatever the result.
                            DataLoader.deleteTrip(trip, new DataLoader.AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    UserPreferences.saveUiData("trip_item_selected", -1);
                                    finish();
                                }
                            });
                        }
                    })
                    .theme(Theme.LIGHT)
                    .show();
        } else if (item.getItemId() == R.id.menu_map_settings) {
            // Map settings open only when the map fragment is currently visible.
            if (mapFragment.isVisible()) {
                mapFragment.openSettings();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the activity paused so onConfigurationChanged stops forwarding to TipsHelper, and
        // pauses location updates.
        paused = true;
        locationListener.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_optimize_route).setTitle(optimizedTrip != null ? R.string.cancel_optimization : R.string.optimize_route);
        menu.findItem(R.id.menu_map_settings).setVisible(myLocationButton.getVisibility() == View.VISIBLE);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareToolBar(Toolbar toolBar) {
        super.onPrepareToolBar(toolBar);
        // The toolbar's navigation arrow behaves like the back button, so it too closes an open
        // panel first.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    BusProvider.post(new AccessFineLocationEvent());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Dropping the snapshot on every resume means an optimization can be cancelled only until
        // the user leaves and returns to this screen; the menu is refreshed to match.
        if (optimizedTrip != null) {
            optimizedTrip = null;
            invalidateOptionsMenu();
        }
        locationListener.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Always stored, so any re-creation from saved state skips opening AddPlacesActivity
        // again.
        outState.putBoolean("isEditShowed", true);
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

    /**
     * Shows the map when the list is visible or the location button is hidden; otherwise shows the
     * list. The map fragment is added on first use and afterwards only shown or hidden. The choice
     * is saved as "trip_view" 1 or 0. The panel is then collapsed, and the menu is refreshed
     * because map settings depend on the button.
     */
    public void swapFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (listFragment.isVisible() || myLocationButton.getVisibility() != View.VISIBLE) {
            transaction.hide(listFragment);
            if (mapFragment.isAdded()) {
                transaction.show(mapFragment);
            } else {
                transaction.add(R.id.content,
                        mapFragment);
            }
            viewToggleButton.setImageResource(R.drawable.icn_white_list);
            myLocationButton.setVisibility(View.VISIBLE);
            UserPreferences.saveUiData("trip_view", 1);
        } else {
            transaction.hide(mapFragment);
            transaction.show(listFragment);
            viewToggleButton.setImageResource(R.drawable.icn_white_map1);
            myLocationButton.setVisibility(View.GONE);
            UserPreferences.saveUiData("trip_view", 0);
        }
        transaction.commit();
        collapseInfoMenu();
        invalidateOptionsMenu();
    }

    @Subscribe
    public void update(OnTripInfoUpdateEvent event) {
        if (event.getTrip() != null && event.getTrip().serverId.equals(trip.serverId)) {
            trip = event.getTrip();
            setTitle(trip.name);
            listFragment.setTrip(trip);
            mapFragment.setTrip(trip);
            viewToggleButton.setVisibility(trip.getPlaces().isEmpty() ? View.GONE : View.VISIBLE);
            updateSelectedPlaceViews();
        }
    }

    /**
     * Does nothing without a selection. Otherwise it saves the selection's position, fills the
     * text fields at once, and fills the travel block when the duration lookup from the previous
     * place to this one returns.
     */
    public final void updateSelectedPlaceViews() {
        if (selectedPlace != null) {
            UserPreferences.saveUiData("trip_item_selected", selectedPlace.position);
            DataLoader.getDurationTime(trip.getPrevTo(selectedPlace.getHolder()), selectedPlace.getHolder(), new DataLoader.AsyncCallback<ItemHolder.DurationTime>() {
                @Override
                public void onResult(ItemHolder.DurationTime result) {
                    // A null or empty result hides the travel block. Each mode with a positive
                    // number of seconds is formatted as hours and minutes; zero or less shows the
                    // n/a string.
                    if (result == null || result.isEmpty()) {
                        transferView.setVisibility(View.GONE);
                    } else {
                        transferView.setVisibility(View.VISIBLE);
                        drivingView.setText(result.driving > 0 ? LightConvertor.getTimeInHoursMinutesFromSec(result.driving) :
                            getResources().getString(R.string.n_a));
                        transitView.setText(result.transit > 0 ? LightConvertor.getTimeInHoursMinutesFromSec(result.transit) :
                            getResources().getString(R.string.n_a));
                        bicyclingView.setText(result.bicycling > 0 ? LightConvertor.getTimeInHoursMinutesFromSec(result.bicycling) :
                            getResources().getString(R.string.n_a));
                        walkingView.setText(result.walking > 0 ? LightConvertor.getTimeInHoursMinutesFromSec(result.walking) :
                            getResources().getString(R.string.n_a));
                        // Highlight the transport type chosen for this place
                        drivingView.setCompoundDrawablesWithIntrinsicBounds(selectedPlace.getHolder().tripItemType
                                == ItemHolder.DRIVING ? R.drawable.icn_blue_driving
                                : R.drawable.icn_gray_driving, 0, 0, 0);
                        transitView.setCompoundDrawablesWithIntrinsicBounds(selectedPlace.getHolder().tripItemType
                                == ItemHolder.TRANSIT ? R.drawable.icn_blue_transit
                                : R.drawable.icn_gray_transit, 0, 0, 0);
                        bicyclingView.setCompoundDrawablesWithIntrinsicBounds(selectedPlace.getHolder().tripItemType
                                == ItemHolder.BICYCLING ? R.drawable.icn_blue_bicycling
                                : R.drawable.icn_gray_bicycling, 0, 0, 0);
                        walkingView.setCompoundDrawablesWithIntrinsicBounds(selectedPlace.getHolder().tripItemType
                                == ItemHolder.WALKING ? R.drawable.icn_blue_walking
                                : R.drawable.icn_gray_walking, 0, 0, 0);
                    }
                }
            });
            titlePlaceView.setText(selectedPlace.getName());
            addressPlaceView.setText(selectedPlace.getAddress());
            if (!TextUtils.isEmpty(selectedPlace.getHolder().notes)) {
                notePlaceView.setText(selectedPlace.getHolder().notes);
                notePlaceView.setVisibility(View.VISIBLE);
            } else {
                notePlaceView.setVisibility(View.GONE);
            }
            timePlaceView.setText(selectedPlace.getTime());
        }
    }

    public final void showUseFlightDialog() {
        // Offers two ways to add a flight: favourites open UseFlightActivity, and search opens
        // SearchFlightActivity with "for_trip" set. Each choice dismisses the dialog before
        // starting its activity.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_use_flight_trip, null, false);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.use_flight)
                .customView(dialogView, false)
                .theme(Theme.LIGHT)
                .build();
        dialogView.findViewById(R.id.favs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(TripInfoActivity.this, UseFlightActivity.class);
                intent.putExtra("trip", trip);
                startActivity(intent);
            }
        });
        dialogView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(TripInfoActivity.this, SearchFlightActivity.class);
                intent.putExtra("for_trip", true);
                intent.putExtra("trip", trip);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Returns early when the count is unchanged. Otherwise every child gets fresh layout params
     * with uniform margins and no fixed row or column, so GridLayout places them in order under
     * the new column count.
     */
    public final void setGridColumns(int count) {
        if (gridLayout.getColumnCount() == count) {
            return;
        }
        final int children = gridLayout.getChildCount();
        final int margin = getResources().getDimensionPixelOffset(R.dimen.min_margin);
        for (int i = 0; i < children; i++) {
            final View child = gridLayout.getChildAt(i);
            final GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.setMargins(margin, margin, margin, margin);
            child.setLayoutParams(layoutParams);
        }
        gridLayout.setColumnCount(count);
    }
}
