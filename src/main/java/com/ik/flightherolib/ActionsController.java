/*
 * Static entry points that open the app's detail, trip, account and settings screens. Each one
 * builds an explicit Intent, puts the extras the target reads, and starts it from the given
 * context. Flight, airline and airport openings also record the item through DBConcurrent in
 * RECENT mode, and for flights only when FlightHeroUtils.isFlightFull accepts the item. Overloads
 * without a screen name pass an empty one, which adds no SCREEN_NAME extra.
 */
package com.ik.flightherolib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.info.InfoAirplaneActivity;
import com.ik.flightherolib.information.account.AuthorizeActivity;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.information.flightschedule.FlightScheduleInformationActivity;
import com.ik.flightherolib.information.settings.SettingGeneralActivity;
import com.ik.flightherolib.information.settings.SettingsActivityNew;
import com.ik.flightherolib.information.trip.EditTripActivity;
import com.ik.flightherolib.information.trip.TripInfoActivity;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.objects.FlightSchedule;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.utils.FlightHeroUtils;

public class ActionsController {

    /**
     * A null item opens nothing; the other methods here dereference their item directly.
     */
    public static void startDefaultFlightInfo(Context context, FlightItem item) {
        if (item != null) {
            startFlightInfo(context, item, "");
        }
    }
    /**
     * The aircraft supplies code and name, while the separate code argument becomes sub_title;
     * aircraft must not be null.
     */
    public static void startAircraftActivity(Context context, String code, Aircraft aircraft){
        Intent info = new Intent(context, InfoAirplaneActivity.class);
        info.putExtra("code", aircraft.code);
        info.putExtra("name", aircraft.name);
        info.putExtra("sub_title", code);
        context.startActivity(info);
    }

    public static void startAirlineInfo(Context context, AirlineItem item) {
        startAirlineInfo(context, item, "");
    }

    public static void startAirportInfo(Context context, AirportItem item) {
        startAirportInfo(context, item, "");
    }

    public static void startAuthorize(Context context, int whoCall) {
        Intent authorize = new Intent(context, AuthorizeActivity.class);
        authorize.putExtra("WHO_CALL", whoCall);
        context.startActivity(authorize);
    }

    public static void startCreateTrip(Context context) {
        Intent createTrip = new Intent(context, EditTripActivity.class);
        // MODE 2 here and MODE 1 in startEditTrip tell EditTripActivity which entry point was
        // used; only the edit path also sends a trip.
        createTrip.putExtra("MODE", 2);
        context.startActivity(createTrip);
    }

    public static void startEditTrip(Context context, TripItem item) {
        Intent editTrip = new Intent(context, EditTripActivity.class);
        editTrip.putExtra("MODE", 1);
        editTrip.putExtra("trip", item);
        context.startActivity(editTrip);
    }

    public static void startFlightInfo(Context context, FlightItem flightItem, String screenName) {
        // Only flights that isFlightFull accepts are stored as recent, and this happens before the
        // screen opens; other flights still open.
        if (FlightHeroUtils.isFlightFull(flightItem)) {
            new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).execute(context, flightItem);
        }
        Intent startFlightInfo = new Intent(context, FlightInformationActivity.class);
        startFlightInfo.putExtra("title", flightItem.getCodeNumberPure());
        // FLIGHT_CODE is left out for an empty or null code, while CALLSIGN is always put, even
        // when it is null.
        if (!TextUtils.isEmpty(flightItem.code)) {
            startFlightInfo.putExtra("FLIGHT_CODE", flightItem.code);
        }
        startFlightInfo.putExtra("CALLSIGN", flightItem.callsign);
        startFlightInfo.putExtra("item", flightItem);
        if (!TextUtils.isEmpty(screenName)) {
            startFlightInfo.putExtra("SCREEN_NAME", screenName);
        }
        context.startActivity(startFlightInfo);
    }

    public static void startFlightInfoToLoad(Context context, FlightPosition item) {
        // Opens the same flight screen from a position: the position object goes into both item
        // and FLIGHT_POSITION, and its callsign serves as the title.
        Intent startFlightInfo = new Intent(context, FlightInformationActivity.class);
        startFlightInfo.putExtra("title", item.callsign);
        startFlightInfo.putExtra("item", item);
        startFlightInfo.putExtra("CALLSIGN", item.callsign);
        startFlightInfo.putExtra("FLIGHT_POSITION", item);
        context.startActivity(startFlightInfo);
    }

    public static void startFlightScheduleInfo(Context context, FlightSchedule item) {
        Intent startFlightInfo = new Intent(context, FlightScheduleInformationActivity.class);
        startFlightInfo.putExtra("title", item.getCodeNumberPure());
        startFlightInfo.putExtra("item", item);
        if (!TextUtils.isEmpty(item.code)) {
            startFlightInfo.putExtra("FLIGHT_CODE", item.code);
        }
        context.startActivity(startFlightInfo);
    }

    public static void startSettingsActivity(Context context){
        Intent settings = new Intent(context, SettingsActivityNew.class);
        settings.putExtra("is_user", 0);
        context.startActivity(settings);
    }

    public static void startSettingsActivityVisualSettings(Context context){
        Intent settingGeneral = new Intent(context, SettingGeneralActivity.class);
        settingGeneral.putExtra("TITLE_TEXT",
                context.getResources().getString(R.string.general));
        context.startActivity(settingGeneral);
    }

    public static void startTripInfo(Context context, TripItem trip, boolean fromCreation) {
        Intent tripInfo = new Intent(context, TripInfoActivity.class);
        tripInfo.putExtra("trip", trip);
        tripInfo.putExtra("from_creation", fromCreation);
        context.startActivity(tripInfo);
    }

    public static void startUniversalFlightInfo(Context context,
                                                FlightItem flightItem) {
        // BASE and BASE_RETURN go to the flight screen. Every other type is cast to
        // FlightSchedule, so an item of another type that is not a FlightSchedule throws
        // ClassCastException. A null item throws here, before startDefaultFlightInfo's null check.
        switch (flightItem.flightType) {
            case BASE:
            case BASE_RETURN:
                startDefaultFlightInfo(context, flightItem);
                break;
            default:
                startFlightScheduleInfo(context, (FlightSchedule) flightItem);
                break;
        }
    }

    public static void startAirlineInfo(Context context, AirlineItem item, String screenName) {
        Intent airlineInfo = new Intent(context, AirlineInformationActivity.class);
        airlineInfo.putExtra("title", item.getOriginName());
        airlineInfo.putExtra("code", item.code);
        airlineInfo.putExtra("item", item);
        if (!TextUtils.isEmpty(screenName)) {
            airlineInfo.putExtra("SCREEN_NAME", screenName);
        }
        context.startActivity(airlineInfo);
        // Unlike startFlightInfo, the item is recorded after the activity starts, with no
        // completeness check and no context.
        new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).execute(item);
    }

    public static void startAirportInfo(Context context, AirportItem item, String screenName) {
        Intent airportInfo = new Intent(context, AirportInformationActivity.class);
        // getNameWithCode supplies the title, so the airport's name and code both appear.
        airportInfo.putExtra("title", item.getNameWithCode());
        airportInfo.putExtra("code", item.code);
        airportInfo.putExtra("item", item);
        if (!TextUtils.isEmpty(screenName)) {
            airportInfo.putExtra("SCREEN_NAME", screenName);
        }
        context.startActivity(airportInfo);
        new DBConcurrent(DBConcurrent.DbConcurrentMode.RECENT).execute(item);
    }
}
