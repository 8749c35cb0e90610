/*
 * Turns a favourite flight into a device calendar event by launching the calendar app's insert
 * screen with the event prefilled. addFlight checks the synchronisation setting, chooses start and
 * end times from the actual or scheduled UTC times, and builds a title from the flight code and
 * the airport names in the chosen language. It then hands these to addEvent. Nothing is written to
 * the calendar directly; the calendar app shows the prefilled event.
 */
package com.ik.flightherolib.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CalendarSyncHelper {

    public static final Uri eventsUri = Uri.parse("content://com.android.calendar/events");

    public static boolean isSyncEnable() {
        // Values 0 and -1 both count as off; any other stored value turns synchronisation on.
        int data = SettingsDataHelper.getData("Calendar Synchronisation");
        return data != 0 && data != -1;
    }

    /**
     * Returns the launched Intent's toString(), not an event ID, because the event is only passed
     * to the calendar app.
     */
    public static String addEvent(String title, String description, long startMillis, long endMillis) {
        String res;
        try {
            Intent calIntent = new Intent(Intent.ACTION_INSERT)
                    .setData(eventsUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false).putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description).putExtra(CalendarContract.Events.HAS_ALARM, true).putExtra(CalendarContract.Events.EVENT_TIMEZONE, "UTC")
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, FlightHero.getInstance().getString(R.string.app_name));
            FlightHero.getInstance().startActivity(calIntent);
            res = calIntent.toString();
        } catch (ActivityNotFoundException e) {
            // When no app handles ACTION_INSERT, the same extras are sent with ACTION_EDIT; if
            // that also finds no app, the ActivityNotFoundException reaches the caller.
            Intent calIntent = new Intent(Intent.ACTION_EDIT)
                    .setData(eventsUri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis).putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false).putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description).putExtra(CalendarContract.Events.HAS_ALARM, true).putExtra(CalendarContract.Events.EVENT_TIMEZONE, "UTC")
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, FlightHero.getInstance().getString(R.string.app_name));
            FlightHero.getInstance().startActivity(calIntent);
            res = calIntent.toString();
        }
        return res;

    }

    public static void addFlight(FlightItem item) {
        // A status of L in either case ends here, as does a disabled setting.
        if (!isSyncEnable() || item.status.equalsIgnoreCase("l")) {
            return;
        }

        // Actual departure wins; only when it is null are the scheduled times used, even if an
        // actual arrival exists. A missing end gives 0, and with no departure at all the start is
        // 0 too. For example, with actual departure set and actual arrival null, the start is the
        // actual departure and the end is 0.
        Date start = item.actualDepUtc;
        Date finish = item.actualArrUtc;
        long startMillis;
        long finishMillis = 0;
        if (start != null) {
            startMillis = start.getTime();
            if (finish != null) {
                finishMillis = finish.getTime();
            }
        } else {
            start = item.scheduledDepUtc;
            finish = item.scheduledArrUtc;
            if (start != null) {
                startMillis = start.getTime();
                if (finish != null) {
                    finishMillis = finish.getTime();
                }
            } else {
                startMillis = 0;
            }
        }

        String title = item.getCodeNumberPure() + " ";
        // A Language value of 1 selects the nameRu fields. The title is the pure code number, a
        // space, then the departure name, " - " and the arrival name.
        if (SettingsDataHelper.getData("Language") == 1)
            title += item.airportDep.nameRu + " - " + item.airportArr.nameRu;
        else
            title += item.airportDep.name + " - " + item.airportArr.name;
        String desc = item.getMessage(LocaleController.getLocale());
        addEvent(title, desc, startMillis, finishMillis);
    }

}
