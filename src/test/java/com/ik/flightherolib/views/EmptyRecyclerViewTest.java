package com.ik.flightherolib.views;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.trip.TripListInfoFragment;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The trip's list of points: its empty view while the trip has none, its sectioned rows once it has some. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EmptyRecyclerViewTest {

    private static ItemHolder<PlaceItem> place(String id, String name, int position, Calendar date) {
        PlaceItem item = new PlaceItem();
        item.name = name;
        item.address = name + " street";
        ItemHolder<PlaceItem> holder = new ItemHolder<>();
        holder.serverId = id;
        holder.type = ItemHolder.GOOGLE_PLACE_TYPE;
        holder.position = position;
        holder.date = date.getTime();
        holder.setObject(item);
        return holder;
    }

    private static List<String> shownTexts(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.name_point);
            texts.add(name != null ? name.getText().toString() : "header:" + ((TextView) row).getText());
        }
        return texts;
    }

    @Test
    public void tripListShowsEmptyViewWithoutPointsAndSectionedRowsWithThem() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        TripListInfoFragment fragment = TripListInfoFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        EmptyRecyclerView list = fragment.getView().findViewById(R.id.list);
        View empty = fragment.getView().findViewById(R.id.empty);

        TripItem trip = new TripItem();
        fragment.setTrip(trip);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        Calendar day1 = Calendar.getInstance();
        day1.set(2030, Calendar.MAY, 3, 10, 0);
        Calendar day1Later = (Calendar) day1.clone();
        day1Later.set(Calendar.HOUR_OF_DAY, 15);
        Calendar day2 = (Calendar) day1.clone();
        day2.add(Calendar.DAY_OF_MONTH, 1);
        trip.places.add(place("p1", "Louvre", 0, day1));
        trip.places.add(place("p2", "Orsay", 1, day1Later));
        trip.places.add(place("p3", "Versailles", 2, day2));
        fragment.setTrip(trip);

        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> texts = shownTexts(list);
        assertEquals(texts.toString(), 5, texts.size());
        assertEquals("header:" + trip.getPlacesToDisplay().get(0).getHeaderString(), texts.get(0));
        assertEquals("Louvre", texts.get(1));
        assertEquals("Orsay", texts.get(2));
        assertEquals("header:" + trip.getPlacesToDisplay().get(2).getHeaderString(), texts.get(3));
        assertEquals("Versailles", texts.get(4));

        trip.places.clear();
        fragment.setTrip(trip);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
