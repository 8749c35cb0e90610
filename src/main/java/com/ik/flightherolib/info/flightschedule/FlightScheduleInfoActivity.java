/*
 * Shows a flight schedule as a list of sections: information, route, an optional map, an optional
 * seat map, photos and share. Each section is added through addItem with a view creator that fills
 * its header from the item field. For schedules with more than one leg, onListCreate reloads the
 * first two legs at the same time through MultiRestStrategy, each with its own WebView and
 * indicator. Each leg's callback moves to the UI thread, refreshes the route views held by the
 * single viewHolder, stops that indicator and calls onRefreshFinished. The photo count is worked
 * out in a background task, and loadTask holds the newest one so it can be cancelled. Adding and
 * removing favourites also run off the main thread.
 */
package com.ik.flightherolib.info.flightschedule;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.MapsInitializer;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.info.flights.FlightTicketsPhotosFragment;
import com.ik.flightherolib.information.flightschedule.FlightScheduleMapFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.ModelsUtils;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ListLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FlightScheduleInfoActivity extends AbstractInfoActivity<FlightSchedule> implements ActivityGalleryBinder {

    //==============================================================================================
    // Classes
    //==============================================================================================

    public class InfoViewHolder {

        /**
         * View references are looked up once and cached, so the route and photo sections and the
         * leg callbacks all write into the same views.
         */
        private TextView fromAirportView;
        private TextView toAirportView;
        private TextView timeDepView;
        private TextView timeArrView;
        private TextView descTopView;
        private TextView descBottomView;
        private TextView photoCounterView;

        /**
         * Each view is looked up only while still null, so a later call with a different root
         * keeps the views found first. After binding, the route texts are filled at once.
         */
        public void bindRouteViews(View root) {
            if (fromAirportView == null) {
                fromAirportView = root.findViewById(R.id.routAiroportFrom);
            }

            if (toAirportView == null) {
                toAirportView = root.findViewById(R.id.routAiroportTo);
            }

            if (timeDepView == null) {
                timeDepView = root.findViewById(R.id.timeDep);
            }

            if (timeArrView == null) {
                timeArrView = root.findViewById(R.id.timeArr);
            }

            if (descTopView == null) {
                descTopView = root.findViewById(R.id.desciptionTop);
            }

            if (descBottomView == null) {
                descBottomView = root.findViewById(R.id.desciptionBottom);
            }

            updateRouteInfo();
        }
        
        /**
         * Binds the counter view once, then starts a background count for it.
         */
        public void bindPhotoCounter(View root) {
            if (photoCounterView == null) {
                photoCounterView = root.findViewById(R.id.item_photo_counter);
            }
            
            updatePhotoCounter();
        }

        /**
         * Leg callbacks may call this before the route section has been bound, so the method does
         * nothing while item is null and checks each view for null on its own. Departure data
         * comes from the first leg and arrival data from the last, so a two-leg trip shows the
         * first origin and the final destination.
         */
        public void updateRouteInfo() {
            if (item == null) {
                return;
            }

            if (item.airportDep != null) {
                if (fromAirportView != null) {
                    fromAirportView.setText(item.airportDep.getNameWithCode());
                }
            }

            if (item.airportArr != null) {
                if (toAirportView != null) {
                    toAirportView.setText(item.airportArr.getNameWithCode());
                }
            }

            if (timeDepView != null) {
                if(timeDepView != null) {
                    // An actual or estimated departure shows actualDep and colours the text by the
                    // time shift. Otherwise the scheduled time is shown and the colour is not
                    // changed.
                    if (item.getFirst().isActualDep || item.getFirst().isEstimatedDep) {
                        timeDepView.setText(LightConvertor.formatTime(item.getFirst().actualDep));
                        timeDepView.setTextColor(item.getFirst().getActualTimeShiftDep());
                    } else {
                        timeDepView.setText(LightConvertor.formatTime(item.getFirst().scheduledDep));
                    }
                }
            }

            if (timeArrView != null) {
                if(timeArrView != null) {
                    if (item.getLast().isActualArr || item.getLast().isEstimatedArr) {
                        timeArrView.setText(LightConvertor.formatTime(item.getLast().actualArr));
                        timeArrView.setTextColor(item.getLast().getActualTimeShiftArr());
                    } else {
                        timeArrView.setText(LightConvertor.formatTime(item.getLast().scheduledArr));
                    }
                }
            }

            // The line is blanked only when both terminal and gate are empty. Terminal "2" with an
            // empty gate still gives "2 / ".
            if (item.getFirst().termDep.isEmpty() && item.getFirst().gateDep.isEmpty()) {
                if (descTopView != null) {
                    descTopView.setText("");
                }
            } else {
                if (descTopView != null) {
                    descTopView.setText(item.getFirst().termDep + " / " + item.getFirst().gateDep);
                }
            }

            if (item.getLast().termArr.isEmpty() && item.getLast().gateArr.isEmpty()) {
                if (descBottomView != null) {
                    descBottomView.setText("");
                }
            } else {
                if (descBottomView != null) {
                    descBottomView.setText(item.getLast().termArr + " / " + item.getLast().gateArr);
                }
            }
        }

        /**
         * Each call starts a new task. The task's constructor cancels the one before it.
         */
        public void updatePhotoCounter() {
            new PhotoCountTask().execute();
        }

        public class PhotoCountTask extends AsyncTask<Void, Void, Integer> {

            /**
             * Runs on the calling thread before execute. Cancelling the previous task means a
             * count that has not finished yet never reaches onPostExecute, so the counter ends up
             * showing the newest count.
             */
            public PhotoCountTask() {
                if(loadTask != null) loadTask.cancel(true);
                loadTask = this;
            }

            @Override
            public Integer doInBackground(Void... params) {
                // A one-element schedule is built only to reuse getFlightName for the storage key.
                // A name N and totalTime 150 give the key "N_150". A key with no stored photo list
                // yields 0.
                FlightSchedule flightSchedule = new FlightSchedule();
                flightSchedule.add(item);
                String flightKey = flightSchedule.getFlightName() + "_" + item.totalTime;
                if (!TextUtils.isEmpty(flightKey) && DataStorage.getPhotos().get(flightKey) != null)
                    return DataStorage.getPhotos().get(flightKey).size();
                else return 0;
            }

            @Override
            public void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Runs on the UI thread and writes the count as plain digits, for example 3
                // becomes "3".
                if (photoCounterView != null) {
                    if (FlightHero.isDeviceTablet()) {
                        photoCounterView.setText(integer + "");
                    } else {
                        photoCounterView.setText(integer + "");
                    }
                }
            }

        }
    }

    //==============================================================================================
    // Fields
    //==============================================================================================

    public AsyncTask<Void, Void, Integer> loadTask;
    /**
     * Returned by getPhotoList for the gallery binder. onListCreate adds the seat-map section only
     * if this list is non-empty when it runs.
     */
    public List<PhotoItem> photos = new ArrayList<>();
    /**
     * The single holder shared by the route section, the photo section and both leg callbacks.
     */
    public InfoViewHolder viewHolder = new InfoViewHolder();

    //==============================================================================================
    // Accessors for the flight leg callbacks
    //==============================================================================================

    public static InfoViewHolder getViewHolder(FlightScheduleInfoActivity activity) {
        // The static accessors let the package-level leg callbacks reach the holder and the
        // refresh hook through the activity they carry.
        return activity.viewHolder;
    }

    /**
     * Each finished leg calls onRefreshFinished once, so a two-leg schedule triggers it twice, in
     * whichever order the loads complete.
     */
    public static void onFirstLegLoaded(FlightScheduleInfoActivity activity) {
        activity.onRefreshFinished();
    }

    public static void onSecondLegLoaded(FlightScheduleInfoActivity activity) {
        activity.onRefreshFinished();
    }

    //==============================================================================================
    // Permissions
    //==============================================================================================

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        BusProvider.post(new AccessFineLocationEvent());
                    }
                }
            }
        }
    }

    //==============================================================================================
    // AbstractInfoActivity
    //==============================================================================================

    @Override
    public void onListCreate(Bundle savedInstanceState, ListLinearLayout header) {
        super.onListCreate(savedInstanceState, header);

        // On recreation, item is replaced by the copy saved under "ITEM". This must come before
        // every read of item below.
        if (savedInstanceState != null) {
            this.item = savedInstanceState.getParcelable("ITEM");
        }

        // One instance of each is shared. The route section gets loadFragmentReady; every other
        // section here gets loadReady.
        FragmentLocalLoadReady loadReady = new FragmentLocalLoadReady();
        FragmentLoadReady loadFragmentReady = new FragmentLoadReady();

        // More than one leg selects the layout with two airline rows. Only legs 0 and 1 are shown,
        // even when there are more.
        if(item.flightLegs!=null && item.flightLegs.size()>1) {
            addItem(new BaseInfoItem(R.string.flight_info_fragment_information_title, FlightScheduleInfoFragment.newInstance(), R.layout.item_info_schedule_flight_information_multiple, new BaseInfoItem.ViewCreator() {
                private TextView airlineView1;
                private TextView airlineView2;
                private ImageView airlineLogoView1;
                private ImageView airlineLogoView2;


                @Override
                public View onViewCreate(LayoutInflater inflater, View root) {
                    // The views are cached per creator. The leg data is read again on every call,
                    // so a recreated view shows the current item.
                    if (airlineView1 == null) {
                        airlineView1 = root.findViewById(R.id.airline_1);
                    }
                    if (airlineView2 == null) {
                        airlineView2 = root.findViewById(R.id.airline_2);
                    }
                    if (airlineLogoView1 == null) {
                        airlineLogoView1 = root.findViewById(R.id.airline_image_1);
                    }
                    if (airlineLogoView2 == null) {
                        airlineLogoView2 = root.findViewById(R.id.airline_image_2);
                    }
                    // A leg's logo is set from its airline's logoFilename, through the same helper
                    // the direct layout uses.
                    FlightItem first = item.flightLegs.get(0);
                    airlineView1.setText(first.airline.name);
                    FlightScheduleInfoFragment.setAirlineLogo(airlineLogoView1, first.airline.logoFilename);

                    FlightItem second = item.flightLegs.get(1);
                    airlineView2.setText(second.airline.name);
                    FlightScheduleInfoFragment.setAirlineLogo(airlineLogoView2, second.airline.logoFilename);

                    return root;
                }
            }, false, loadReady,true));
        }
        else{
            // A direct flight shows a single airline, and the connections view holds the aircraft
            // name of the first leg.
            addItem(new BaseInfoItem(R.string.flight_info_fragment_information_title, FlightScheduleInfoFragment.newInstance(), R.layout.item_info_schedule_flight_information_direct, new BaseInfoItem.ViewCreator() {
                private TextView airlineView;
                private TextView connectionsView;
                private ImageView airlineLogoView;

                @Override
                public View onViewCreate(LayoutInflater inflater, View root) {
                    if (airlineView == null) {
                        airlineView = root.findViewById(R.id.airlines);
                    }
                    if (connectionsView == null) {
                        connectionsView = root.findViewById(R.id.connections);
                    }
                    if (airlineLogoView == null) {
                        airlineLogoView = root.findViewById(R.id.airline_logo);
                    }
                    FlightItem first = item.getFirst();
                    airlineView.setText(first.airline.name);
                    connectionsView.setText(first.aircraft.name);

                    FlightScheduleInfoFragment.setAirlineLogo(airlineLogoView, first.airline.logoFilename);

                    return root;
                }
            }, loadReady));
        }

        // The route fragment is picked by leg count. The header binds the shared viewHolder, which
        // the leg callbacks refresh as each load ends.
        addItem(new BaseInfoItem(R.string.flight_info_fragment_route_title, item.flightLegs.size() > 1 ? FlightScheduleRouteIndirectFragment.newInstance() : FlightScheduleRouteDirectFragment.newInstance(), R.layout.item_info_flight_route, new BaseInfoItem.ViewCreator() {
            @Override
            public View onViewCreate(LayoutInflater inflater, View root) {
                viewHolder.bindRouteViews(root);
                return root;
            }
        }, loadFragmentReady));

        // The map section is added only when Play services are available. MapsInitializer runs
        // before its fragment is built.
        if(FlightHeroUtils.checkPlayServices(this)) {
            MapsInitializer.initialize(this);

            addItem(new BaseInfoItem(R.string.flight_info_fragment_map_title,FlightScheduleMapFragment.newInstance(),R.layout.item_info_flight_map, new BaseInfoItem.ViewCreator() {
                @Override
                public View onViewCreate(LayoutInflater inflater, View root) {
                    return root;
                }
            },true,loadReady,true));
        }

        // Checked only once, here. Photos added later do not bring the seat-map section in.
        if (this.photos.size() > 0) {
            addItem(new BaseInfoItem(R.string.flight_info_fragment_seat_map_title, FlightScheduleSeatMapFragment.newInstance(0, R.string.flight_info_fragment_seat_map_title, -1), R.layout.item_info_flight_seat_map, loadReady));
        }

        // Binding the counter starts a PhotoCountTask, so the number fills in once the background
        // count returns.
        addItem(new BaseInfoItem(R.string.flight_info_fragment_photos_title, FlightTicketsPhotosFragment.newInstance(), R.layout.item_info_flight_photos, new BaseInfoItem.ViewCreator() {
            @Override
            public View onViewCreate(LayoutInflater inflater, View root) {
                viewHolder.bindPhotoCounter(root);
                return root;
            }
        }, loadReady));

        addItem(new BaseInfoItem(R.string.flight_info_fragment_share_title, FlightScheduleShareFragment.newInstance(), R.layout.item_info_flight_share, new BaseInfoItem.ViewCreator() {
            @Override
            public View onViewCreate(LayoutInflater inflater, View root) {
                return root;
            }
        },true, loadReady,true));

        // Each leg gets its own WebView, so the two loads and their indicators stay separate.
        final WebView webView = findViewById(R.id.webview);
        final WebView webView1 = findViewById(R.id.webview1);

        // The indicator starts before the load, so the leg's finish runnable can stop it. Both
        // legs load at the same time, and a direct flight loads nothing here.
        if(item!=null && item.flightLegs.size()>1) {
            startLoadIndicator(webView);
            loadFlightLeg(item.flightLegs.get(0), webView, new FirstLegRunnable(this, webView));
            startLoadIndicator(webView1);
            loadFlightLeg(item.flightLegs.get(1), webView1, new SecondLegRunnable(this, webView1));
        }
    }

    @Override
    public void onFragmentResult(Bundle bundle) {

    }

    @Override
    public void addToFavorites() {
        // Runs off the main thread. When deleting old flights is enabled and the flight is at
        // least as old as the configured limit, a toast naming the setting is shown instead of
        // inserting.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {

                if (SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight(item) >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
                    String message = getApplicationContext().getString(R.string.flight_not_added) + "\""
                            + getApplicationContext().getString(R.string.displaying_data_setting_title) + "\"";

                    FlightHero.showToast(message, false);
                } else {
                    DBActionsController.insertFavourite(item);
                }
                return null;
            }
        }.execute();
    }

    @Override
    public void removeFromFavorites() {
        // The favourite is deleted in the background, with this activity passed as the context.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... voids) {
                DBActionsController.deleteFavourite(FlightScheduleInfoActivity.this, (FlightItem) item);
                return null;
            }
        }.execute();
    }

    @Override
    public List<PhotoItem> getPhotoList() {
        return this.photos;
    }

    @Override
    public void onBackPressed() {

        // While the info fragment tagged "infotag" has flight details open, Back returns to its
        // legs list and stays in the activity. Otherwise the photo counter is refreshed before the
        // default Back handling.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("infotag");

        if(fragment instanceof FlightScheduleInfoFragment){
            FlightScheduleInfoFragment infoFragment = (FlightScheduleInfoFragment)fragment;
            if (infoFragment != null && infoFragment.isFlightDetailsOpen()) {
                infoFragment.showLegsList();
            } else {
                viewHolder.updatePhotoCounter();
                super.onBackPressed();
            }
        }else{
            viewHolder.updatePhotoCounter();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The favourite menu group is always hidden here, and super's result is kept.
        boolean result = super.onPrepareOptionsMenu(menu);
        menu.setGroupVisible(R.id.menu_item_favorite_group,false);
        return result;

    }

    @Override
    public void onDestroy() {
        // Cancels any photo count still running, so it never reaches onPostExecute and writes to
        // this activity's views after destroy.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    //==============================================================================================
    // Utils
    //==============================================================================================

    public final void loadFlightLeg(final FlightItem model, WebView webView, final Runnable onDone) {
        // The leg is fetched again only when it has an info URL and ModelsUtils.isOld reports it
        // as old. Otherwise onDone runs at once on the calling thread.
        if (!TextUtils.isEmpty(model.infoUrl) && ModelsUtils.isOld(model)) {
            final FlightSearchCommand command = new FlightSearchCommand(model);
            // The command carries this leg's WebView into the request.
            command.webView = webView;
            MultiRestStrategy.request().preLoad(command,new MultiRestStrategy.OnLoadListener(){
                @Override
                public void onLoad(boolean byCache) {
                    FlightItem flightItem = MultiRestStrategy.request().flightSync(command);
                    // When the result came from the network, is not full and the strategy asks for
                    // a repeat, this call returns. It then skips both postLoad and onDone.
                    boolean shouldRepeat = !byCache && !FlightHeroUtils.isFlightFull(flightItem) && MultiRestStrategy.request().shouldOnEmptyRepeatRequest(command);
                    if (shouldRepeat) {
                        return;
                    }
                    MultiRestStrategy.request().postLoad(command,null);
                    // Only a full result is copied into the leg model, so a partial response never
                    // overwrites the existing data.
                    if (FlightHeroUtils.isFlightFull(flightItem)) {
                        model.clone(flightItem);
                    }
                    if(onDone!=null) onDone.run();
                }
            });

        }else{
            if(onDone!=null) onDone.run();
        }
    }

}
