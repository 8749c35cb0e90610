/*
 * Lists the device's calendars through the Calendar content provider and keeps the one the user
 * selected, saving its ID to shared settings under "Calendar". getInstance creates the singleton
 * and queries calendars on first use, and again whenever the previous query found none.
 * getCalendarNames, getCalendarPositionSelected and setSelectedCalendar all index the same
 * calendars array, so a position taken from one is valid in the others.
 */
package com.ik.flightherolib.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.ik.flightherolib.FlightHero;

@SuppressLint("SimpleDateFormat")
public class CalendarSynchronisation {

    // Content provider URIs
    static final Uri calenderURI = Uri.parse("content://com.android.calendar/calendars");
    static final Uri eventsUri = Uri.parse("content://com.android.calendar/events");

    // Projection array.
    public static final String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Calendars._ID, // 0
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME // 1
    };

    public CalendarInfo[] calendars;

    public static Context appContext;

    public final String tag = "" + CalendarSynchronisation.class.getName();

    public static CalendarSynchronisation instance;

    public String m_selectedCalendarId = "0";
    public String m_selectedCalendarName = "";

    public static CalendarSynchronisation getInstance() {
        appContext = FlightHero.getInstance().getBaseContext();

        // With no calendars, or after a failed query, every call builds a new instance and queries
        // again, and the old selection fields are lost with it.
        if (instance == null || instance.calendars == null || instance.calendars.length == 0) {
            instance = new CalendarSynchronisation();
            instance.initCalendars(appContext);
        }
        return instance;
    }

    /**
     * An inner, non-static class, so each entry holds a reference to its CalendarSynchronisation;
     * toString returns the name, so an entry can be shown directly by list adapters.
     */
    public class CalendarInfo {
        public String name;
        public String calendarId;

        public CalendarInfo(String name, String calendarId) {
            this.name = name;
            this.calendarId = calendarId;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Names come in the same order as calendars, so an index here can be passed to
     * setSelectedCalendar.
     */
    public String[] getCalendarNames() {
        if (calendars != null) {
            Log.i(tag, "Get calendars");
            String[] names = new String[calendars.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = calendars[i].name;
            }
            Log.i(tag, "RES = " + (names.length > 0 ? names[0] : ""));
            return names;
        } else {
            return new String[]{};
        }
    }

    /**
     * Returns 0 both when nothing matches m_selectedCalendarId and when calendars is null, so
     * position 0 does not prove the first calendar was chosen.
     */
    public int getCalendarPositionSelected() {
        int resPosition = 0;
        if (calendars == null) {
            return resPosition;
        } else {
            for (int i = 0; i < calendars.length; i++) {
                if (calendars[i].calendarId.equals(m_selectedCalendarId)) {
                    resPosition = i;
                    break;
                }
            }
        }
        return resPosition;
    }

    public void initCalendars(Context context) {
        ContentResolver cr = context.getContentResolver();

        // Fetch the IDs and display names of all calendars on the device
        Cursor calCur = null;
        // Any exception from the query, such as one caused by a missing calendar permission, is
        // printed and leaves calCur null, which gives an empty list below.
        try {
            calCur = cr.query(CalendarContract.Calendars.CONTENT_URI,
                    EVENT_PROJECTION,
                    null,
                    null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (calCur == null) {
            calendars = new CalendarInfo[0];
            return;
        }
        // Sized from the cursor count, so each row fills one slot in order.
        calendars = new CalendarInfo[calCur.getCount()];

        int index = 0;
        while (calCur.moveToNext()) {
            long cal_id = calCur.getLong(0);
            String name = calCur.getString(1);
            calendars[index++] = new CalendarInfo(name, "" + cal_id);
        }
        calCur.close();

    }

    public boolean isSyncEnable() {
        int data = SettingsDataHelper.getData("Calendar Synchronisation");
        return data != 0 && data != -1;
    }

    public void setSelectedCalendar(int position) {

        // A negative position stands for no calendar, giving ID "0" and an empty name. Other
        // positions index calendars directly.
        if (position < 0) {
            m_selectedCalendarId = "0";
            m_selectedCalendarName = "";
        } else {
            // The position must be below calendars.length; a larger value throws
            // ArrayIndexOutOfBoundsException.
            m_selectedCalendarId = calendars[position].calendarId;
            m_selectedCalendarName = calendars[position].name;
        }

        SharedPreferences.Editor edit = SettingsDataHelper.getSharedSettings().edit();
        // commit writes synchronously; only the ID is persisted, and the name is kept in memory.
        edit.putString("Calendar", m_selectedCalendarId).commit();

    }

}
