/*
 * Builds the rows of a widget's flight list from the intent that bindListAdapter sends to
 * WidgetService. The constructor reads the mode ordinal and the parcelled flight list, and in
 * TRACKED mode keeps only monitored flights. getViewAt then fills one row from a flight and
 * attaches a fill-in intent that merges into the list's MainActivity template. The rows are fixed
 * at construction and onDataSetChanged does nothing, so new data reaches the widget only through a
 * new intent and a new instance.
 */
package com.ik.flightherolib.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LightConvertor;

import java.util.ArrayList;
import java.util.List;

/**
 * FlightItem in widget remote list {@link android.widget.RemoteViewsService.RemoteViewsFactory}
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Starts as an empty list, so getCount returns 0 when the intent carries no flights.
     */
    public List<FlightItem> items = new ArrayList<>();
    /**
     * Action placed on each row's fill-in intent.
     */
    public static final String APPWIDGET_OPEN_INFO_ACTION = "com.ik.flightherolib.widget.ListProvider.APPWIDGET_OPEN_INFO_ACTION";
    /**
     * Stays null when the intent has no bundle or the bundle has no list under the key.
     */
    public List<FlightItem> allFlights;
    public Context context = null;
    /**
     * Sent as an int ordinal by bindListAdapter and read back by index, so the order FAVORITES =
     * 0, TRACKED = 1 must stay as it is.
     */
    public static enum AppwidgetMode {
        FAVORITES, TRACKED
    }
    public AppwidgetMode mode;

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        try {
            // A missing extra gives 0, which is FAVORITES. An ordinal outside 0..1 throws and also
            // falls back to FAVORITES.
            mode = AppwidgetMode.values()[intent.getIntExtra(WidgetMonitorReceiver.EXTRA_ALL_TRACKED, 0)];
        } catch (IndexOutOfBoundsException e) {
            L.logE("", e.getMessage(), e);
            mode = AppwidgetMode.FAVORITES;
        }

        Bundle b = intent.getBundleExtra(WidgetMonitorReceiver.FLIGHT_BUNDLE);
        if (b != null) {
            allFlights = b.getParcelableArrayList(WidgetMonitorReceiver.FLIGHTITEM_LIST_KEY);
        }

        if (allFlights != null) {
            // Uses the same list reference without copying it.
            if (mode == AppwidgetMode.FAVORITES){
                items = allFlights;
            } else {
                // With three flights of which only the second is monitored, items ends up holding
                // just that one flight.
                List<FlightItem> trackedFlights = new ArrayList<>();
                for (FlightItem item : allFlights) {
                    if (item.isMonitored)
                        trackedFlights.add(item);
                }
                items = trackedFlights;
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public RemoteViews getViewAt(int position) {
        // The host asks only for positions in 0..getCount()-1.
        FlightItem item = items.get(position);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_adapter_item);
        // INVISIBLE rather than GONE, so the row keeps its layout space whether or not the marker
        // shows.
        if (item.changed > 0) {
            rv.setViewVisibility(R.id.imageview_data_changed, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.imageview_data_changed, View.INVISIBLE);
        }
        rv.setTextViewText(R.id.widget_item_status, item.statusLocale);
        rv.setTextColor(R.id.widget_item_status, item.getStatusColor());
        rv.setImageViewResource(R.id.widget_item_status_img, item.getStatusDrawableRes());
        rv.setTextViewText(R.id.widget_item_flightnumber, item.getFlightWithCodeshare());

        // A terminal gets a trailing space only when it is present, and "-" stands in for each
        // missing part. For example, termDep "B", gateDep "12", an empty termArr and gateArr "4"
        // give "B 12 / -4".
        String gate = "";
        gate += TextUtils.isEmpty(item.termDep) ? "-" : item.termDep + " ";
        gate += TextUtils.isEmpty(item.gateDep) ? "-" : item.gateDep;
        gate += " / ";
        gate += TextUtils.isEmpty(item.termArr) ? "-" : item.termArr + " ";
        gate += TextUtils.isEmpty(item.gateArr) ? "-" : item.gateArr;
        rv.setTextViewText(R.id.widget_item_gate, gate);

        rv.setTextViewText(R.id.widget_item_time_dep, LightConvertor.formatTime(item.actualDep));
        rv.setTextViewText(R.id.widget_item_date_dep, LightConvertor.formatDate(item.actualDep));
        AirportItem airportDep = item.airportDep;
        rv.setTextViewText(R.id.widget_item_name_dep, airportDep != null ? airportDep.getCityWithCode() : "-");

        rv.setTextViewText(R.id.widget_item_time_arr, LightConvertor.formatTime(item.actualArr));
        rv.setTextViewText(R.id.widget_item_date_arr, LightConvertor.formatDate(item.actualArr));
        AirportItem airportArr = item.airportArr;
        rv.setTextViewText(R.id.widget_item_name_arr, airportArr != null ? airportArr.getCityWithCode() : "-");

        // Its extras are merged into the template PendingIntent that bindListAdapter sets on the
        // list, so a tap opens MainActivity with this flight.
        final Intent fillInIntent = new Intent();
        fillInIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fillInIntent.setAction(APPWIDGET_OPEN_INFO_ACTION);
        fillInIntent.putExtra("FROM_NOTIFICATION", 2);
        fillInIntent.putExtra("FLIGHT_CODE", item.code);
        fillInIntent.putExtra("ITEM", item);
        fillInIntent.putExtra("title", item.getCodeNumberPure());
        fillInIntent.putExtra("sub_title", item.getCodeNumberPure());
        rv.setOnClickFillInIntent(R.id.widget_layout_general, fillInIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, and hasStableIds reports false to match.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * This does nothing, because items are fixed when the constructor runs.
     */
    @Override
    public void onDataSetChanged() {

    }

}
