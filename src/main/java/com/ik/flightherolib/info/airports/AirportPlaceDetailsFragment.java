/*
 * Shows the details of one Foursquare venue: a map, contact rows, opening hours, tags and a strip
 * of photos. newInstance packs a VenueShort into the arguments, onCreate reads it back, and
 * onCreateView builds the views and the map. Only once the map is ready does it start
 * VenueDetailsTask, so mapInflater already exists when the task's result reaches populateViews.
 * populateViews fills the rows through bindRow and adds thumbnails through loadPhotos. The
 * fragment's lifecycle calls are forwarded to the map holder, and onDestroy cancels any running
 * task.
 */
package com.ik.flightherolib.info.airports;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapter;
import com.ik.flightherolib.dialogs.GalleryDialog;
import com.ik.flightherolib.externalservices.foursquare.FoursquareException;
import com.ik.flightherolib.externalservices.foursquare.models.PhotoItem;
import com.ik.flightherolib.externalservices.foursquare.models.PhotosGroup;
import com.ik.flightherolib.externalservices.foursquare.models.Venue;
import com.ik.flightherolib.externalservices.foursquare.models.VenueShort;
import com.ik.flightherolib.googlemaps.MapFragmentPhantom;
import com.ik.flightherolib.googlemaps.MapInflater;
import com.ik.flightherolib.googlemaps.MapObject;
import com.ik.flightherolib.googlemaps.VenueMapObject;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.webdata.WebDataFoursquare;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AirportPlaceDetailsFragment extends Fragment {

    public static final String TAG = AirportPlaceDetailsFragment.class.getSimpleName();
    /**
     * The task currently loading details; VenueDetailsTask's constructor sets it so onDestroy can
     * cancel it.
     */
    public AsyncTask<Void, Void, Venue> detailsTask;

    /**
     * Full details, set only when the background load returns a non-null result.
     */
    public Venue venue;
    public VenueShort venueShort;

    public PlaceViews views;
    
    public ProgressBar indeterminanteProgress;
    /**
     * Guards the progress bar so repeated start or stop calls have no extra effect.
     */
    public boolean isLoading = false;

    public MapInflater mapInflater;
    /**
     * Markers to draw; populateViews draws them only when the list is not empty, and a successful
     * load refills it with a single venue marker.
     */
    public List<MapObject> mapObjects = new ArrayList<MapObject>();
    public MapFragmentPhantom mapFragment;
    
    /**
     * The fragment must be created here, because onCreateView reads venueShort without a null
     * check and there are no other arguments to fall back on.
     */
    public static AirportPlaceDetailsFragment newInstance(VenueShort vs) {
        final AirportPlaceDetailsFragment fragment = new AirportPlaceDetailsFragment();
        fragment.setArguments(vs.getBundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();

        if (data != null) {
            // Read under the same key that VenueShort's bundle is expected to use; if the
            // arguments are missing, venueShort stays null.
            venueShort = data.getParcelable(VenueShort.TAG);
        }
        
        mapFragment = new MapFragmentPhantom(0, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_info_airport_place_details, null);

        indeterminanteProgress = (ProgressBar) root.findViewById(R.id.progress_indeterminante);
        
        views = new PlaceViews(root);
        views.nameView.setText(venueShort.getName());

        getActivity().setTitle(venueShort.getName());
        // The map view must be initialised here, before getMapAsync below can be called on it.
        mapFragment.initUI(inflater, root, savedInstanceState);
        
        mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Created only after the GoogleMap exists, which is why the details task is
                // started from this callback rather than from onCreate.
                mapInflater = new MapInflater((FragmentActivity) getActivity(), googleMap);
        		mapFragment.setTrafficButtonVisible(true);
       	 		mapFragment.setMyLocationVisible(false);
        		mapFragment.setRouteButtonVisible(false);
                
                Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics(); 
                display.getMetrics(outMetrics);
                // The map is sized from the screen width, not its height, for example a 1080 px
                // wide display gives 0.75 * 1080 = 810 px.
                int MapHeightPx = (int) (0.75*outMetrics.widthPixels);
           	    android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, MapHeightPx);
           	    mapFragment.getMapView().setLayoutParams(params);
           	    
           	    // A second async request on the same view; it turns off scroll gestures, so
           	    // dragging does not pan the map.
           	    mapFragment.getMapView().getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                    	googleMap.getUiSettings().setScrollGesturesEnabled(false);
                    }
                });
           	    
           	 // While a finger moves on the map, the parent is told not to intercept, so the
           	 // enclosing scroll container does not steal the gesture; UP and CANCEL hand control
           	 // back.
           	 mapFragment.getMapView().setOnTouchListener(new View.OnTouchListener() {
     			@Override
     			public boolean onTouch(View v, MotionEvent ev) {
     		        final int action = ev.getAction();
     		        switch (action) {
     		        case MotionEvent.ACTION_UP:
     		            // Allow ScrollView to intercept touch events.
     		            v.getParent().requestDisallowInterceptTouchEvent(false);
     		            break;
     		        case MotionEvent.ACTION_MOVE:
     		            // Disallow ScrollView to intercept touch events.
     		        	 v.getParent().requestDisallowInterceptTouchEvent(true);
     		        	break;
     		        case MotionEvent.ACTION_CANCEL:
         		            // Allow ScrollView to intercept touch events.
         		            v.getParent().requestDisallowInterceptTouchEvent(false);
         		            break;
     		        }

     		        // Handle MapView's touch events.
     		        return mapFragment.getMapView().onTouchEvent(ev);
     			}
     		});
           	 
           	   LinearLayout.LayoutParams paramsMap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, MapHeightPx);
               // The container gets the same computed height as the MapView, so the two stay in
               // step.
               root.findViewById(R.id.map_content).setLayoutParams(paramsMap);
                // The thread pool executor lets this task run in parallel with other AsyncTasks
                // instead of waiting in the serial queue.
                new VenueDetailsTask(venueShort).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        return root;
    }
    
    @Override
    public void onDestroy() {
        // Cancelling before the map is destroyed keeps a late onPostExecute from filling views of
        // a fragment that is going away.
        if (detailsTask != null) {
        	detailsTask.cancel(true);
        	detailsTask = null;
        }
        
        // Hides the spinner only if it is showing; the isLoading guard makes this safe to call
        // even when no load is running.
        stopLoadIndicator();
        mapFragment.onDestroy();
        super.onDestroy();
        
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The map holder gets the same lifecycle callbacks as the fragment; onLowMemory, onPause,
        // onResume and onDestroy are each forwarded right after or before super.
        mapFragment.onLowMemory();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
    }
    
    /**
     * Called from the task's onPreExecute on the UI thread; it makes the indeterminate spinner
     * visible once.
     */
    public void startLoadIndicator() {
        if (!isLoading) {
            isLoading = true;
            indeterminanteProgress.setVisibility(View.VISIBLE);
            indeterminanteProgress.setIndeterminate(true);
        }
    }
    
    public void stopLoadIndicator() {
        if (isLoading) {
            isLoading = false;
            indeterminanteProgress.setVisibility(View.GONE);
        }
    }
    
    /**
     * Inner (non-static) task, so it can update the fragment's fields and views directly from its
     * UI-thread callbacks.
     */
    public class VenueDetailsTask extends AsyncTask<Void, Void, Venue> {

        public VenueShort venueShort;

        public VenueDetailsTask(VenueShort venueShort) {
            // Starting a new task cancels the one still registered, so at most one registered load
            // remains active per fragment.
            if (detailsTask != null) {
                detailsTask.cancel(true);
            }
            
            detailsTask = this;
            
            this.venueShort = venueShort;
        }

        @Override
        public Venue doInBackground(Void... params) {
            // Stays null on any caught failure, which onPostExecute takes as an error.
            Venue details = null;
            try {
                details = WebDataFoursquare.getVenueDetails(venueShort.getId());
            } catch (JsonParseException e) {
                L.logE(TAG, e.getMessage(), e);
            } catch (JsonMappingException e) {
                L.logE(TAG, e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                L.logE(TAG, e.getMessage(), e);
            } catch (IOException e) {
                L.logE(TAG, e.getMessage(), e);
                // Only network I/O failures publish progress, which shows the no-network message
                // on the UI thread; parse and argument errors fall through to the generic error in
                // onPostExecute.
                publishProgress();
            }
            return details;
        }
        
        @Override
        public void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            FoursquareException fse = FoursquareException.newNoNetEx();
            Toast.makeText(FlightHero.getInstance(), fse.getMessage(AirportPlaceDetailsFragment.this.getActivity()), Toast.LENGTH_LONG).show();
            // Finishing here makes isFinishing true, so onPostExecute then skips its second error
            // toast for the same failure.
            AirportPlaceDetailsFragment.this.getActivity().finish();
        }
        
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AirportPlaceDetailsFragment.this.startLoadIndicator();
        }

        @Override
        public void onPostExecute(Venue result) {
            super.onPostExecute(result);
            // The spinner is hidden on both success and failure.
            stopLoadIndicator();
            if (result != null) {
                venue = result;
                // Cleared first so that a repeated load does not leave a duplicate marker.
                mapObjects.clear();
                mapObjects.add(new VenueMapObject(venue));
                populateViews();
            } else if (!AirportPlaceDetailsFragment.this.getActivity().isFinishing()) {
                Toast.makeText(AirportPlaceDetailsFragment.this.getActivity(), R.string.foursquare_details_error, Toast.LENGTH_SHORT).show();
                AirportPlaceDetailsFragment.this.getActivity().finish();
            }
        }
    }

    public void populateViews() {
        views.nameView.setText(venue.getName());
        
        // The extra label is always hidden once details arrive.
        views.labelView.setVisibility(View.GONE);
        views.addressView.setText(venue.getLocation().getGeneralAddress());
        
        // bindRow hides the label, value and spacer when the phone is empty or null.
        bindRow(views.phoneLabel, views.phoneView, views.phoneSpacer, venue.getContact().getPhone());
        
        views.phoneView.setClickable(true);
        // A dial listener is attached only for a non-empty number; ACTION_DIAL opens the dialer
        // with the number filled in but does not place the call.
        if(!venue.getContact().getPhone().isEmpty()) {
        	views.phoneView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
				        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+venue.getContact().getPhone()));
				        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        startActivity(callIntent);
					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.no_sim, Toast.LENGTH_SHORT).show();
					} 
				}
			});
        }
        
        bindRow(views.twitterLabel, views.twitterView, views.twitterSpacer, venue.getContact().getTwitter());
        views.twitterView.setClickable(true);
        if(!venue.getContact().getTwitter().isEmpty()) {
        	views.twitterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "https://twitter.com/" + venue.getContact().getTwitter();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			});
        }
        
        bindRow(views.websiteLabel, views.websiteView, views.websiteSpacer, venue.getUrl());
        views.websiteView.setClickable(true);
        // The venue URL is opened as given, with no scheme added.
        if(!venue.getUrl().isEmpty()) {
        	views.websiteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(venue.getUrl());
					Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(webIntent);
				}
			});
        }
        
        // Only the first timeframe's rendered text is shown; with no hours the row is hidden.
        if (venue.isHours()) {
            bindRow(views.hoursLabel, views.hoursView, views.hoursSpacer, venue.getHours().getTimeframes().get(0).getRenderedTime());
        } else {
            bindRow(views.hoursLabel, views.hoursView, views.hoursSpacer, null);
        }
        
        // Tags are joined with a comma and space; this row has no spacer, so null is passed and
        // bindRow skips it.
        bindRow(views.servesLabel, views.servesView, null, LightConvertor.join(venue.getTags(), ", "));
        if(mapObjects.size()>0){
			mapInflater.inflateAll(mapObjects);
    		// The camera first jumps to zoom 10 on the venue, then animates to zoom 15 over 2000
    		// ms.
    		mapInflater.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(venue.getPoint(),
    				10));
    		mapInflater.getGoogleMap().animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }
        // Top-level photo items load first; group items follow only while the previous call
        // returned true.
        if(venue.getPhotos()!=null) {
        	// An Integer is immutable, so the increments in loadPhotos change only that call's own
        	// copy; this value stays 0 and each call counts from it.
        	Integer countImages = 0;
        	boolean loaded = loadPhotos(venue.getPhotos().getItems(), countImages);
        	if(loaded && venue.getPhotos().getGroups()!=null) {
        		for(PhotosGroup group:venue.getPhotos().getGroups()) {
        			loaded = loadPhotos(group.getItems(), countImages);
        			if(!loaded)
        			break;
        		}
        	}
        }
    }
    
    /**
     * Builds gallery entries for up to three items of one list, adds a thumbnail ImageView for
     * each to imagesLayout, and returns false when three were reached in this call, for example a
     * list of five gives three thumbnails and false, and a list of two gives two and true. A null
     * list adds nothing and returns true.
     */
    public boolean loadPhotos(ArrayList<PhotoItem> photoItems, Integer countImages) {
    	 if (photoItems != null) {
    	        final List<com.ik.flightherolib.objects.PhotoItem> photos = new ArrayList<com.ik.flightherolib.objects.PhotoItem>();
    	        PhotoItem photo = null;
    	        for (int i=0;i<photoItems.size();i++) {
    	        	photo = photoItems.get(i);
    	            // The size is placed between prefix and suffix, giving prefix + "500x500" +
    	            // suffix.
    	            String url = photo.getPrefix() + 500 + "x" + 500 + photo.getSuffix();
    	            com.ik.flightherolib.objects.PhotoItem galleryPhoto = new com.ik.flightherolib.objects.PhotoItem();
    	            galleryPhoto.mode = 2;
    	            galleryPhoto.code = photo.getId();
    	            galleryPhoto.pathToPhoto = url;
    	            photos.add(galleryPhoto);
    	            countImages++;
    	            if(countImages==3)
    	            	break;
    	        }
    	        for (int i=0;i<photos.size();i++) {
    	            ImageView iv = new ImageView(getActivity());
    	            iv.setScaleType(ImageView.ScaleType.FIT_XY);
    	            iv.setPadding(0, 10, 10, 10);
    	            iv.setAdjustViewBounds(true);
    	            // The view is added before the image loader fills it, so it appears empty
    	            // until the download completes.
    	            views.imagesLayout.addView(iv);
    	            ImageLoader.getInstance().displayImage(photos.get(i).pathToPhoto, iv);
    	            // The index inside this call's photo list, used below to open the gallery at
    	            // the tapped picture.
    	            iv.setTag(i);
    	            iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The gallery receives only the photos from this loadPhotos call, not
							// those from the other lists.
							GalleryDialog gd = new GalleryDialog(getActivity(), photos, -1);
							gd.show();
							Integer position = (Integer) v.getTag();
							gd.setViewPageCurrentItem(position);
						}
					});
    	        }
    	    }
    	 if(countImages<3) return true;
    	 return false;
    }
    
    /**
     * An empty or null value hides the label, value and spacer together; otherwise all of them
     * become visible and the value text is set. The spacer may be null.
     */
    public void bindRow(View label, TextView view, View spacer, String value) {
        if (TextUtils.isEmpty(value)) {
        	label.setVisibility(View.GONE);
        	view.setVisibility(View.GONE);
        	if(spacer!=null) {
            	spacer.setVisibility(View.GONE);
        	}
        } else {
            label.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            if(spacer!=null){
            	spacer.setVisibility(View.VISIBLE);
            }
            view.setText(value);
        }
    }

    /**
     * Holds the detail views, each looked up once from the inflated root so populateViews can
     * update them directly.
     */
    public class PlaceViews extends ControlAdapter.ViewHolder {
        public final TextView nameView;
        public final TextView labelView;
        public final TextView addressView;
        
        public final TextView phoneView;
        public final TextView twitterView;
        public final TextView websiteView;
        public final TextView hoursView;
        public final TextView servesView;
                        
        public final View phoneLabel;
        public final View twitterLabel;
        public final View websiteLabel;
        public final View hoursLabel;
        public final View servesLabel;
        
        public final View phoneSpacer;
        public final View twitterSpacer;
        public final View websiteSpacer;
        public final View hoursSpacer;
        
        /**
         * Parent for the thumbnails that loadPhotos adds.
         */
        public final LinearLayout imagesLayout;
        

        public PlaceViews(View view) {
            nameView = (TextView) view.findViewById(R.id.fs_name);            
            labelView = (TextView) view.findViewById(R.id.fs_wtf);
            addressView = (TextView) view.findViewById(R.id.fs_address);
            
            phoneView = (TextView) view.findViewById(R.id.fs_phone);
            twitterView = (TextView) view.findViewById(R.id.fs_tw);
            websiteView = (TextView) view.findViewById(R.id.fs_website);
            hoursView = (TextView) view.findViewById(R.id.fs_hours);
            servesView = (TextView) view.findViewById(R.id.fs_serves);
            
            phoneLabel = view.findViewById(R.id.fs_phone_txt);
            twitterLabel = view.findViewById(R.id.fs_tw_txt);
            websiteLabel = view.findViewById(R.id.fs_website_txt);
            hoursLabel = view.findViewById(R.id.fs_hours_txt);
            servesLabel = view.findViewById(R.id.fs_serves_txt);
            
            phoneSpacer = view.findViewById(R.id.fs_phone_sp);
            twitterSpacer = view.findViewById(R.id.fs_tw_sp);
            websiteSpacer = view.findViewById(R.id.fs_website_sp);
            hoursSpacer = view.findViewById(R.id.fs_hours_sp);
            
            imagesLayout= (LinearLayout) view.findViewById(R.id.fs_images_layout);
        }
    }
}
