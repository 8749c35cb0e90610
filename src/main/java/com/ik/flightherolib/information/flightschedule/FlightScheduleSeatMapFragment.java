/*
 * Shows aircraft photos per leg of a multi-leg schedule in a gallery. In onAttach, the activity's
 * photo list is split into buckets keyed by each leg's airline-plus-aircraft code. onCreateView
 * then calls initUI, which adds one clickable label per leg that has photos and clicks the first
 * one. onClick points the gallery adapter at that leg's bucket, highlights the label, and restores
 * the photo index last viewed for it. schedule and photosByAirline are filled only in onAttach, so
 * onAttach must run before the view is built.
 */
package com.ik.flightherolib.information.flightschedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.information.GalleryInformationFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FlightScheduleSeatMapFragment extends GalleryInformationFragment implements View.OnClickListener {

    /**
     * Holds only keys that have at least one photo; initUI relies on this to decide which legs get
     * a label.
     */
    public Map<String, List<PhotoItem>> photosByAirline = new HashMap<>();
    public FlightSchedule schedule;
    public View selectedView;
    public int highlightColor;
    public int transparentColor;

    public static FlightScheduleSeatMapFragment newInstance(int layoutId, int titleId, int pagerId) {
        FlightScheduleSeatMapFragment fragment = new FlightScheduleSeatMapFragment();
        // The title string is resolved from titleId at creation; no arguments bundle is passed.
        fragment.setArguments(layoutId, FlightHero.getInstance().getString(titleId), null, DEFAULT_COLOR);
        return fragment;
    }

    public final void initUI(View rootView) {

        highlightColor = getResources().getColor ( R.color.gray_block );
        transparentColor = getResources ().getColor ( android.R.color.transparent);

        LinearLayout leftBlock = (LinearLayout) rootView.findViewById(R.id.left_block);
        leftBlock.setVisibility(View.VISIBLE);

        // Two legs with the same key each get their own label, and both labels point at the same
        // photo bucket.
        for (FlightItem flightItem : schedule.flightLegs) {
            String key = flightItem.getAirlinecodeWithAircraftcode();
            if (photosByAirline.containsKey(key)) {
                TextView textView = new TextView(rootView.getContext());
                textView.setTextColor(Color.WHITE);
                textView.setText(flightItem.getCodeNumberPure());

                int padding = getResources().getDimensionPixelOffset(R.dimen.gallery_left_block_text_padding);
                textView.setPadding(
                        getResources().getDimensionPixelOffset(R.dimen.gallery_left_block_text_padding_left),
                        padding,
                        getResources().getDimensionPixelOffset(R.dimen.gallery_left_block_text_padding_right),
                        padding
                );

                // The tag carries the bucket key and the last viewed photo index, so each label
                // remembers where the user stopped.
                AirlineTag tag = new AirlineTag();
                tag.airlineCode = flightItem.getAirlinecodeWithAircraftcode();
                textView.setTag(tag);
                textView.setOnClickListener(this);

                leftBlock.addView(textView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }

        // Clicking the first label goes through onClick, which loads its bucket and highlights it
        // as the initial selection.
        leftBlock.getChildAt(0).performClick();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityGalleryBinder) {
            FlightScheduleInformationActivity activity = (FlightScheduleInformationActivity) context;
            schedule = activity.getInitObject();
            // Works on a copied list so the removals below do not change the activity's list.
            List<PhotoItem> allPhotos = new ArrayList<PhotoItem>(activity.getPhotoList());

            for (FlightItem item : schedule.flightLegs) {
                List<PhotoItem> photos = new ArrayList<>();

                String key = item.getAirlinecodeWithAircraftcode();

                // A key already seen on an earlier leg reuses its bucket instead of scanning the
                // photos again.
                if (photosByAirline.containsKey(key)) {
                    photos = photosByAirline.get(key);
                } else {
                    for (int i = 0; i < allPhotos.size(); i++) {
                        PhotoItem photoItem = allPhotos.get(i);

                        if (key.equals(photoItem.code)) {
                            photos.add(photoItem);
                            // Stepping i back after remove keeps the scan on the element that
                            // shifted into slot i. For [A, B, A], both A entries are taken and B
                            // stays, so each photo ends up in at most one bucket.
                            allPhotos.remove(i--);
                        }
                    }
                }

                // Empty buckets are not stored, which keeps legs without photos out of the label
                // column.
                if (photos.size() > 0) {
                    photosByAirline.put(key, photos);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AirlineTag tag = (AirlineTag) v.getTag();

        // Before switching, the current pager position is saved into the previous label's tag so
        // it can be restored when that label is clicked again.
        if (selectedView != null) {
            selectedView.setBackgroundColor(transparentColor);
            ((AirlineTag)selectedView.getTag()).photoIndex = galleryPhotoViewPager.getCurrentItem();
        }
        
        selectedView = v;
        selectedView.setBackgroundColor(highlightColor);

        List<PhotoItem> photos = photosByAirline.get(tag.airlineCode);
        mAdapter.setPhotoList(photos);
        mAdapter.notifyDataSetChanged();

        // The pager and the "n of total" counter are restored from the clicked label's saved
        // index.
        galleryPhotoViewPager.setCurrentItem(tag.photoIndex);
        setCurrImageNumber(tag.photoIndex, photos.size());
    }

    /**
     * Non-static inner class, stored as a view tag, holding one label's bucket key and saved pager
     * position.
     */
    public class AirlineTag {
        public String airlineCode = "";
        public int photoIndex = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment", "Seat Map", null);
        // The base class builds the view first; initUI needs the left_block view and the pager it
        // contains.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initUI(rootView);
        return rootView;
    }
}
