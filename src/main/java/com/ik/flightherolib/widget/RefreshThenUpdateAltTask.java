/*
 * Runs the shared flight refresh for a tab click in onReceive, then redraws every widget from the
 * receiver's flights with the loading indicator hidden. The redraw also runs when the task is
 * cancelled, so the indicator that onReceive showed is cleared. If flights are still null at that
 * point, the empty view is shown. Constructing the task cancels the receiver's previous refresh.
 */
package com.ik.flightherolib.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ik.flightherolib.objects.FlightItem;

import java.util.List;

/**
 * {@link android.os.AsyncTask} for refresh then update information about flights on widget
 */
public class RefreshThenUpdateAltTask extends WidgetMonitorReceiver.FlightRefreshTask {

    public final WidgetMonitorReceiver receiver;
    public final Context context;
    public final AppWidgetManager manager;
    public final int appWidgetIds[];

    public RefreshThenUpdateAltTask(WidgetMonitorReceiver receiver, Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // FlightRefreshTask is an inner class, so it needs the outer receiver. Its constructor
        // cancels and replaces the receiver's refreshTask.
        receiver.super();
        this.receiver = receiver;
        this.context = context;
        this.manager = manager;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void onPostExecute(List<FlightItem> flightItems) {
        // super stores the sorted list in receiver.flights first, so the redraw reads fresh data.
        super.onPostExecute(flightItems);
        receiver.updateWidgets(context, manager, appWidgetIds, receiver.flights, false);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        receiver.updateWidgets(context, manager, appWidgetIds, receiver.flights, false);
    }
}
