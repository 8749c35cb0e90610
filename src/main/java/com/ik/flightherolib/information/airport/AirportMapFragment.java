/*
 * Shows one airport on a map and, when the nearby-flights setting is on, reloads the flights near
 * it every 20 seconds as markers and as a list of distances. The view's lifecycle calls are
 * forwarded to mapPhantom, which owns the map view, search box and list adapter. RenderDataHelper
 * owns the refresh timer and the current FlightLoadTask. refreshData draws the airport marker once
 * the map is ready. The shared flag pendingCameraCenter makes the first automatic camera move
 * happen only once, whether it comes from refreshData or from the first finished flight load. The
 * camera position is saved on pause and restored on resume.
 */
package com.ik.flightherolib.information.airport;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talmetec.AnalyticsHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.appcompat.PermissionsHelper;
import com.ik.flightherolib.bus.AccessFineLocationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.googlemaps.AirportMapObject;
import com.ik.flightherolib.googlemaps.FlightPositionMapObject;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.googlemaps.MapStateManager;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.MapFragmentPhantom;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.NearFlight;
import com.ik.flightherolib.utils.NearestStorage;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.webdata.WebData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AirportMapFragment extends BaseInformationFragment<AirportInformationActivity> {

    /**
     * Built from the activity's init object in onViewCreated and cleared in onDetach, so code that
     * runs later sees null and skips its work.
     */
    public AirportMapObject mAirportObject;
    public MapFragmentPhantom mapPhantom = new MapFragmentPhantom(true, true,true);
    public AsyncTask loadTask;

    public FrameLayout buttonContainer;
    /**
     * Last toast shown from a flight marker's info window; it is cancelled before a new one is
     * shown, so messages replace each other instead of queuing.
     */
    public Toast toast;
    /**
     * Starts true and goes false after the first automatic camera move, so later refreshes don't
     * pull the camera away from where the user moved it.
     */
    public boolean pendingCameraCenter=true;
    public RenderDataHelper renderHelper;
    /**
     * Period of the flight reload timer in milliseconds: 20 * 1000 = 20 000 ms, i.e. every 20
     * seconds.
     */
    public static final int REFRESH_RATE=20*1000;


    public static AirportMapFragment newInstance() {
        AirportMapFragment fragment=new AirportMapFragment();
        // Hands the layout resource to the base fragment through its int overload of setArguments.
        fragment.setArguments(R.layout.fragment_info_map);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from airport info","Enter to fragment","Map",null);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Re-INFLATE buttons for map view
        buttonContainer.removeAllViews();
        // Rebuilds the buttons so the layout for the new configuration is used; initButtons must
        // follow, so that the phantom binds to the new views rather than the removed ones.
        buttonContainer.addView(getInnerActivity().getLayoutInflater().inflate(R.layout.view_info_map, null, false));
        mapPhantom.initButtons(buttonContainer);
        mapPhantom.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the bus delivers events to the two
        // @Subscribe methods below.
        BusProvider.register(this);
        setHasOptionsMenu(true);
        // Checked once at creation; the toast uses the application context, so it does not depend
        // on this fragment's lifetime.
        if(!WebData.isNetworkAvailable()){
            Toast.makeText(FlightHero.getInstance(),R.string.inet_off,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_map_settings,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the refresh timer and any running load, so no callback reaches the map after it
        // is destroyed.
        cancelLoading();
        renderHelper.destroy();
        mapPhantom.onDestroy();
        BusProvider.unregister(this);

    }

    @Override
    public void onDetach() {
        // With the airport object gone, refreshData, the location button and the background load
        // all skip their work.
        mAirportObject = null;
        mapPhantom.onDetach();
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapPhantom.onLowMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.menu_map_settings){
            mapPhantom.openSettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved only when the map inflater exists; restoreCameraPosition reads this state back in
        // onResume.
        if(mapPhantom.getMapInflater()!=null) {
            new MapStateManager(getContext()).saveMapState(mapPhantom.getMapInflater().getGoogleMap());
        }
        mapPhantom.onPause();
        // Polling stops while the fragment is paused; onResume starts it again if the setting is
        // still on.
        renderHelper.stop();
        renderHelper.stopCustomMarkerUpdate();
    }

    @Subscribe
    public void onRequestPermissionResult(AccessFineLocationEvent event){
        // On a fine-location grant, the my-location layer is switched on once the map is ready.
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapPhantom.onResume();
        // A value above 0 for "map_nearest" means nearby-flight polling is on; start schedules its
        // first load with no delay.
        if(UserPreferences.getUiData("map_nearest")>0){
            renderHelper.start();
        }
        restoreCameraPosition();
    }

    @Subscribe
    public void onSettingsChanged(SettingsEvent event){
        // Only a temperature change triggers a refresh, and with reDraw false the marker is not
        // inflated again.
        if(event.settingChanged.equals("Temperature")){
            refreshData(false);
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonContainer = (FrameLayout) view.findViewById(R.id.bt_view);
        buttonContainer.removeAllViews();
        buttonContainer.addView(getInnerActivity().getLayoutInflater().inflate(R.layout.view_info_map,null,false));
        // Wraps the activity's init object; the boolean flags are passed as they stand.
        mAirportObject =new AirportMapObject(getInnerActivity().getInitObject(),true,false, true);
        mapPhantom.initUI(getInnerActivity(),view,savedInstanceState);
        // Created after initUI, so the helper's tasks find the phantom's list adapter and map
        // ready.
        renderHelper = new RenderDataHelper(mapPhantom);

        //Listeners
        mapPhantom.setMapSettingChangedListener(new MapFragmentPhantom.MapSettingChangedListener() {
            @Override
            public void onNearestSetupChanged(boolean isEnabled) {
                // Turning the setting on starts polling. Turning it off stops it, removes every
                // map object and draws the airport marker alone again.
                if(isEnabled){
                    renderHelper.start();
                } else {
                    renderHelper.stop();
                    //Clear map from flights
                    if (mapPhantom.getMapInflater() != null) {
                        mapPhantom.getMapInflater().getMapObjects().clear();
                    }
                    refreshData(true);
                }
            }
        });
        mapPhantom.setActionListener(new MapFragmentPhantom.ActionListener() {
            @Override
            public void onDisplayList() {
                if(mapPhantom.getListViewAdapter()!=null){
                    // An empty filter string brings back every entry of the near-flight list.
                    mapPhantom.getListViewAdapter().getFilter().filter("");

                }
            }

            @Override
            public void onMyLocationChanged(Location location) {
            }

            @Override
            public void onObjectLocationClick(GoogleMap googleMap) {
                if(mAirportObject!=null){
                    // newLatLng keeps the current zoom and only moves the centre to the airport.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mAirportObject.getPosition().latitude,mAirportObject.getPosition().longitude)));

                }
            }
        });
        // The first draw waits until the map is ready, because refreshData needs the map inflater.
        mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                refreshData(true);
            }
        });
        if(mapPhantom.getSearchView()!=null) {
            mapPhantom.getSearchView().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(mapPhantom.getListViewAdapter()!=null) {
                        // Each edit of the search text filters the near-flight list.
                        mapPhantom.getListViewAdapter().getFilter().filter(s);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        //Perms
        PermissionsHelper.requestPermissionsIfNeed(getInnerActivity(),new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},new int[]{PermissionsHelper.MY_PERMISSIONS_ACCESS_FINE_LOCATION});
    }
    /**
     * Centres the camera on the airport once, if still pending.
     * @param reDraw if TRUE, the airport marker is inflated again and the map listeners are set up before that.
     */
    public void refreshData(boolean reDraw){
        // Does nothing until both the map inflater and the airport object exist.
        if(mapPhantom.getMapInflater()!=null && mAirportObject !=null) {
            if(reDraw) {
                mapPhantom.getMapInflater().inflate(mAirportObject);
                // Listeners are set up after inflate, once the marker it adds is on the map.
                mapPhantom.getMapInflater().setUpListeners();
            }
            mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Removes any info-window click listener from the map each time this runs.
                    googleMap.setOnInfoWindowClickListener(null);
                    if(mAirportObject.getPosition()!=null && pendingCameraCenter) {
                        // Zoom level 9 around the airport, the same view onPostExecute falls back
                        // to when fewer than two flights are found.
                        CameraUpdate update=CameraUpdateFactory.newLatLngZoom(new LatLng(mAirportObject.getPosition().latitude,mAirportObject.getPosition().longitude),9);
                        googleMap.animateCamera(update);
                        pendingCameraCenter=false;
                    }
                }
            });

        }
    }

    /**
     * Cancels the load task with interruption and hides the loading indicator; when no task is
     * running it only hides the indicator.
     */
    public final void cancelLoading() {
        if(loadTask!=null){
            loadTask.cancel(true);
            loadTask=null;
        }
        if(getInnerActivity()!=null) {
            getInnerActivity().stopLoadIndicator(this);
        }
    }
    public final void restoreCameraPosition() {
        if(mapPhantom.getMapView() !=null){
            mapPhantom.getMapView().getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    MapStateManager stateManager = new MapStateManager(getContext());
                    // When nothing has been saved yet this is null, and the camera is left where
                    // it is.
                    CameraPosition position = stateManager.getSavedCameraPosition();
                    if (position != null) {
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
                        // moveCamera jumps at once, where the other camera moves in this class
                        // animate.
                        googleMap.moveCamera(update);
                    }
                }
            });
        }
    }
    /**
     * Holds at most one timer and one FlightLoadTask at a time, because start and
     * executeRenderTask cancel the old ones before making new ones.
     */
    public class RenderDataHelper {
        public FlightLoadTask renderTask;
        public Timer refreshTimer;

        public RenderDataHelper(MapFragmentPhantom phantom) {
        }

        public void destroy(){
            stop();
            stopCustomMarkerUpdate();
        }

        /**
         * Calls stop first, so calling start twice does not leave two timers running; the
         * indicator shown here is hidden when a load finishes.
         */
        public void start() {
            stop();
            if(getInnerActivity()!=null){
                getInnerActivity().startLoadIndicator(AirportMapFragment.this);
            }
            refreshTimer=new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on the timer's own thread, so the task is started on the UI
                    // thread, where AsyncTask must be started. A tick that finds no activity is
                    // skipped.
                    if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            executeRenderTask();
                        }
                    });}
                }
            },0, REFRESH_RATE);
        }
        /**
         * Hides the indicator, ends the timer and interrupts any load in progress; it can be
         * called repeatedly.
         */
        public void stop(){
            if(getInnerActivity()!=null){
                getInnerActivity().stopLoadIndicator(AirportMapFragment.this);
            }
            if(refreshTimer!=null) {
                refreshTimer.cancel();
                refreshTimer=null;
            }
            if(renderTask!=null){
                renderTask.cancel(true);
                renderTask=null;
            }
        }

        /**
         * Cancelling the previous load means a slow older load cannot overwrite a newer result,
         * since a cancelled AsyncTask gets onCancelled instead of onPostExecute.
         */
        public final void executeRenderTask() {
            if(renderTask!=null){
                renderTask.cancel(true);
                renderTask=null;
            }
            renderTask=new FlightLoadTask();
            // The thread-pool executor runs this load in parallel with other AsyncTasks instead of
            // queuing it behind them on the serial executor.
            renderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        public void stopCustomMarkerUpdate(){
        }
        /**
         * Loads the positions near the airport in the background and builds a marker and a
         * NearFlight distance entry for each. Back on the UI thread, it refills the list and the
         * map.
         */
        public class FlightLoadTask extends AsyncTask<Void,Void,List<MapObject>>{
            /**
             * A new task is made on every tick, so these lists start empty each time.
             */
            public List<FlightPosition> flightPositions=new ArrayList<>();
            public List<NearFlight> nearFlights=new ArrayList<>();
            /**
             * Only one trail load is kept per task; a newer one cancels the one before it.
             */
            public AsyncTask trailTask;
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public List<MapObject> doInBackground(Void... params) {
                List<MapObject> objects=new ArrayList<>();

                if(mAirportObject !=null && mAirportObject.getPosition()!=null) {
                    flightPositions.addAll(NearestStorage.getFlights(mAirportObject.getPosition().latitude,mAirportObject.getPosition().longitude));
                    objects.clear();

                    // If the airport has no point, start keeps Location's default 0,0 coordinates,
                    // and distances are measured from there.
                    Location start=new Location("");
                    if(mAirportObject!=null&&mAirportObject.mAirport !=null&&mAirportObject.mAirport.point!=null) {
                        start.setLatitude(mAirportObject.mAirport.point.latitude);
                        start.setLongitude(mAirportObject.mAirport.point.longitude);
                    }
                    nearFlights.clear();
                    for(final FlightPosition position:flightPositions) {
                        Location end;
                        // Positions without a point are skipped and appear neither on the map nor
                        // in the list.
                        if(position!=null && position.point!=null){
                            end=new Location("");
                            end.setLatitude(position.point.latitude);
                            end.setLongitude(position.point.longitude);
                            // distanceTo gives metres, e.g. a flight about 5 km from the airport
                            // gets roughly 5000.
                            float distance=end.distanceTo(start);
                            NearFlight nearFlight = new NearFlight(position.callsign,position.flightRecord.ICAO,distance);
                            objects.add(new FlightPositionMapObject(position,nearFlight, false,new FlightPositionMapObject.MarkerActionListener() {
                                    @Override
                                    public void onInfoWindowClick() {
                                        // When offline, a short toast 150 px below the top
                                        // replaces any earlier one, and the flight details are not
                                        // opened.
                                        if(!WebData.isNetworkAvailable()){
                                            if(toast!=null){
                                                toast.cancel();
                                                toast=null;
                                            }
                                            toast= Toast.makeText(FlightHero.getInstance(),FlightHero.getInstance().getResources().getString(R.string.inet_off),Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP,0,150);
                                            toast.show();
                                            return;
                                        }
                                        // Flight details are opened only for a position with a
                                        // callsign; otherwise the no-flight-info toast is shown.
                                        if(!TextUtils.isEmpty(position.callsign)){
                                            ActionsController.startFlightInfoToLoad(getContext(),position);
                                        } else {
                                            if(toast!=null){
                                                toast.cancel();
                                                toast=null;
                                            }
                                            toast= Toast.makeText(FlightHero.getInstance(),FlightHero.getInstance().getResources().getString(R.string.no_flight_info),Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.TOP,0,150);
                                            toast.show();
                                        }

                                    }

                                    @Override
                                    public void onLoadTrailsStart(AsyncTask trail) {
                                        if(trailTask!=null){
                                            trailTask.cancel(true);
                                        }
                                        trailTask=trail;
                                    }

                                    @Override
                                    public void onThumbNailsLoaded(Map<String, String> thumbnails) {
                                        mapPhantom.loadThumbnamils(thumbnails);
                                    }
                                }));
                            nearFlights.add(nearFlight);
                        }
                    }
                }
                return objects;
            }

            @Override
            public void onPostExecute(List<MapObject> mapObjects) {
                // Any finished load hides the indicator started in start.
                if(getInnerActivity()!=null) {
                    getInnerActivity().stopLoadIndicator(AirportMapFragment.this);
                }
                // The list is rebuilt from scratch on every load rather than merged.
                mapPhantom.getListViewAdapter().clear();
                for(NearFlight nearFlight:nearFlights){
                    mapPhantom.getListViewAdapter().add(nearFlight);
                }
                // The airport is added to the list so updateAll keeps its marker. When no flights
                // came back, updateAll is not called, so the map keeps the markers it already had.
                if (!mapObjects.isEmpty())
                    if (getActivity() != null) {
                        mapObjects.add(mAirportObject);
                        mapPhantom.updateAll(mapObjects);

                    }
                mapPhantom.getListViewAdapter().notifyDataSetChanged();
                // Only the first finished load moves the camera. The size includes the airport, so
                // 2 flights give 3 objects and the camera fits all positions with no padding. 1
                // flight gives 2 objects and 0 flights gives an empty list, and both zoom to 9 on
                // the airport.
                if(pendingCameraCenter&&getActivity()!=null) {
                        pendingCameraCenter = false;
                        if (!mapObjects.isEmpty() && mapObjects.size() > 2) {
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (MapObject object : mapObjects) {
                                LatLng position = object.getPosition();
                                if (position != null) {
                                    builder.include(position);
                                }
                            }
                            if (mapPhantom.getMapInflater() != null) {
                                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);

                                mapPhantom.getMapInflater().getGoogleMap().animateCamera(update);
                            }
                        } else {
                            if(mapPhantom.getMapInflater()!=null){
                                mapPhantom.getMapInflater().getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mAirportObject.getPosition().latitude,mAirportObject.getPosition().longitude),9));
                            }
                        }

                }
                super.onPostExecute(mapObjects);
            }
        }

    }
}
