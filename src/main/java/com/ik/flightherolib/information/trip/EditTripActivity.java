/*
 * Edits a trip's name and date range and saves it through DataLoader. onCreate takes the mode and
 * trip from the intent and falls back to a new trip dated today through today. Tapping either date
 * opens a DatePickerDialog seeded with that date. setDate writes the pick back and keeps the start
 * no later than the end, then refreshes both labels. save checks the trimmed name and then either
 * edits the trip or creates it and opens the new trip's info screen.
 */
package com.ik.flightherolib.information.trip;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.Calendar;
import java.util.Date;

/**
 * Creates (MODE 2) or edits (MODE 1, extra "trip") a trip's name and dates. A new trip is saved
 * with DataLoader.createTrip and then opened in TripInfoActivity; an edited one with
 * DataLoader.editTrip.
 */
public class EditTripActivity extends BaseFragmentActivity {

    /**
     * Intent extra key for the mode; any value other than MODE_EDIT gets the create title and is
     * saved with createTrip.
     */
    public static final String MODE = "MODE";
    public static final int MODE_EDIT = 1;
    public static final int MODE_CREATE = 2;

    /**
     * Defaults to MODE_CREATE when there are no extras or no MODE key.
     */
    public int mode;
    /**
     * Never null after onCreate, and from then on both dateStart and dateEnd are set.
     */
    public TripItem trip;
    public EditText nameView;
    public TextView dateStartView;
    public TextView dateEndView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_trip, true, false);
        Bundle extras = getIntent().getExtras();
        // For example, an intent with only a "trip" extra and no MODE is still saved with
        // createTrip.
        mode = extras != null ? extras.getInt(MODE, MODE_CREATE) : MODE_CREATE;
        if (extras != null && extras.getParcelable("trip") != null) {
            trip = extras.getParcelable("trip");
        }
        // Each gap is filled separately, so a passed trip with a start but no end gets an end
        // equal to its start.
        if (trip == null) {
            trip = new TripItem();
        }
        if (trip.dateStart == null) {
            // A new trip starts on today's date passed through LightConvertor.resetToDay.
            trip.dateStart = LightConvertor.resetToDay(new Date());
        }
        if (trip.dateEnd == null) {
            // The end is a clone of the start so the two fields never share one mutable Date.
            trip.dateEnd = (Date) trip.dateStart.clone();
        }
        // The title depends only on mode, not on whether a trip was passed.
        setTitle(getString(mode == MODE_EDIT ? R.string.trips_edit_trip : R.string.trips_new_trip));

        nameView = findViewById(R.id.trip_name_et);
        dateStartView = findViewById(R.id.trip_date_start);
        dateEndView = findViewById(R.id.trip_date_end);
        nameView.setText(trip.name);
        dateStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        dateEndView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        showDates();
    }

    @Override
    public void onPrepareToolBar(Toolbar toolbar) {
        super.onPrepareToolBar(toolbar);
        // The toolbar's navigation icon acts like the back key and leaves without saving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Both labels use LightConvertor.DATE_MEDIUM_FORMAT, and setDate calls this after every
     * change.
     */
    public void showDates() {
        dateStartView.setText(LightConvertor.DATE_MEDIUM_FORMAT.format(trip.dateStart));
        dateEndView.setText(LightConvertor.DATE_MEDIUM_FORMAT.format(trip.dateEnd));
    }

    public void pickDate(final boolean start) {
        // The calendar is seeded with the current start or end so the dialog opens on that date;
        // Calendar months are 0-based, as are the dialog's.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(start ? trip.dateStart : trip.dateEnd);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                setDate(start, year, month, day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * A start after the end moves the end to it, and an end before the start moves the start.
     */
    public void setDate(boolean start, int year, int month, int day) {
        // Only the calendar date is replaced; the time of day of the old start or end is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start ? trip.dateStart : trip.dateEnd);
        calendar.set(year, month, day);
        Date date = calendar.getTime();
        // For example, with the trip running from the 10th to the 12th, picking a start of the
        // 15th makes the end a clone of the 15th. Picking an end of the 8th instead makes the
        // start the 8th.
        if (start) {
            trip.dateStart = date;
            if (trip.dateEnd.before(date)) {
                trip.dateEnd = (Date) date.clone();
            }
        } else {
            trip.dateEnd = date;
            if (trip.dateStart.after(date)) {
                trip.dateStart = (Date) date.clone();
            }
        }
        showDates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing but show a toast while the trimmed name is empty, so a name of only spaces is
     * refused.
     */
    public void save() {
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.trips_enter_trip_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is written into trip only after it passes the check.
        trip.name = name;
        if (mode == MODE_EDIT) {
            // The screen closes on any callback result, whether it is true or false.
            DataLoader.editTrip(trip, new DataLoader.AsyncCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    finish();
                }
            });
        } else {
            // The screen stays open unless the created trip comes back with a non-empty serverId.
            DataLoader.createTrip(trip, new DataLoader.AsyncCallback<TripItem>() {
                @Override
                public void onResult(TripItem result) {
                    if (!TextUtils.isEmpty(result.serverId)) {
                        // The created trip from the server is passed on, not the local trip
                        // object.
                        ActionsController.startTripInfo(EditTripActivity.this, result, true);
                        finish();
                    }
                }
            });
        }
    }
}
