/*
 * Shows seat-map photos for a schedule, grouped by each leg's airline-with-aircraft code. onAttach
 * splits the host activity's photo list into one list per code. onCreateView then builds a left
 * column with one tappable label per leg whose code has photos and selects the first label.
 * onClick highlights the tapped label, swaps the gallery adapter's list and restores the page that
 * label last showed. onAttach must fill photosByAirline before initUI runs, since labels are only
 * added for codes present in the map.
 */
package com.ik.flightherolib.info.flightschedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import com.ik.flightherolib.info.GalleryInfoFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class FlightScheduleSeatMapFragment extends GalleryInfoFragment implements View.OnClickListener {

    public FlightSchedule flightSchedule;
    public int transparentColor;
    public int grayColor;
    /**
     * The currently highlighted label. When another label is tapped, this label's tag receives the
     * pager position it was left at.
     */
    public View selectedView;
    /**
     * Holds only codes with at least one photo. Each photo appears under at most one code, because
     * matched photos are removed from the working copy.
     */
    public Map<String, List<PhotoItem>> photosByAirline = new HashMap<>();

    public static FlightScheduleSeatMapFragment newInstance(int index, int titleID, int mapResId) {
        FlightScheduleSeatMapFragment fragment = new FlightScheduleSeatMapFragment();
        fragment.setArguments(index, FlightHero.getInstance().getString(titleID), null, mapResId);
        return fragment;
    }

    /**
     * Stored as the tag of each label. photoIndex starts at 0 and remembers the last viewed page,
     * so switching back to a label resumes where it was left.
     */
    public class SeatTag {
        public String airlineCode = "";
        public int photoIndex = 0;
    }

    public final void initUI(View view) {
        Resources resources = getResources();
        grayColor = resources.getColor(R.color.gray_block);
        transparentColor = resources.getColor(android.R.color.transparent);

        LinearLayout leftBlock = view.findViewById(R.id.left_block);
        leftBlock.setVisibility(View.VISIBLE);
        for (FlightItem leg : flightSchedule.flightLegs) {
            // Two legs with the same code each get a label; both labels point at the same photo
            // list but keep separate SeatTags, so each remembers its own page.
            if (photosByAirline.containsKey(leg.getAirlinecodeWithAircraftcode())) {
                TextView text = new TextView(view.getContext());
                text.setTextColor(0xFFFFFFFF);
                text.setText(leg.getCodeNumberPure());
                int paddingForLeftBlock = resources.getDimensionPixelOffset(R.dimen.gallery_left_block_text_padding);
                text.setPadding(resources.getDimensionPixelOffset(R.dimen.gallery_left_block_text_padding_left), paddingForLeftBlock,
                        resources.getDimensionPixelOffset(R.dimen.gallery_left_block_text_padding_right), paddingForLeftBlock);
                SeatTag seatTag = new SeatTag();
                seatTag.airlineCode = leg.getAirlinecodeWithAircraftcode();
                text.setTag(seatTag);
                text.setOnClickListener(this);
                leftBlock.addView(text, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        // Simulates a tap on the first child of the left block so that a list is loaded and
        // highlighted when the view opens.
        leftBlock.getChildAt(0).performClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityGalleryBinder) {
            FlightScheduleInfoActivity binder = (FlightScheduleInfoActivity) context;
            flightSchedule = binder.getInitObject();
            // Works on a copy, so removing matched photos here leaves the list held by the
            // activity as it was.
            List<PhotoItem> currentList = new ArrayList<>(binder.getPhotoList());
            List<PhotoItem> photoList;
            for (FlightItem leg : flightSchedule.flightLegs) {
                photoList = new ArrayList<>();
                String code = leg.getAirlinecodeWithAircraftcode();
                // A code already seen on an earlier leg reuses the list built then, because its
                // photos were already removed from currentList.
                if (photosByAirline.containsKey(code)) {
                    photoList = photosByAirline.get(code);
                } else {
                    for (int i = 0; i < currentList.size(); i++) {
                        PhotoItem photoItem = currentList.get(i);
                        if (code.equals(photoItem.code)) {
                            photoList.add(photoItem);
                            // Decrementing i offsets the shift after removal. With matches at 2
                            // and 3, index 2 is removed, i drops to 1 and then increments to 2,
                            // which now holds the former item 3.
                            currentList.remove(i--);
                        }
                    }
                }
                // A code with no matching photos gets no key, which is why initUI adds no label
                // for that leg.
                if (photoList.size() > 0) {
                    photosByAirline.put(code, photoList);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        SeatTag newTag = (SeatTag) view.getTag();
        if (selectedView != null) {
            selectedView.setBackgroundColor(transparentColor);
            SeatTag oldTag = (SeatTag) selectedView.getTag();
            // Saves the outgoing label's page before the adapter list is replaced, because after
            // the swap the pager's current item refers to the new list.
            oldTag.photoIndex = galleryPhotoViewPager.getCurrentItem();
        }
        selectedView = view;
        selectedView.setBackgroundColor(grayColor);

        List<PhotoItem> photoList = photosByAirline.get(newTag.airlineCode);
        mAdapter.setPhotoList(photoList);
        mAdapter.notifyDataSetChanged();
        // The adapter is notified before the pager is positioned, so the restored index is applied
        // to the new list's pages.
        galleryPhotoViewPager.setCurrentItem(newTag.photoIndex);
        setCurrImageNumber(newTag.photoIndex, photoList.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AnalyticsHelper.getAnalyticsEngine().sendEventInfo("transition from schedule info", "Enter to fragment", "Seat Map", null);
        // initUI needs the view built by the superclass. Its performClick runs onClick, which uses
        // the inherited pager and adapter, so the super call must come first.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initUI(view);
        return view;
    }
}
