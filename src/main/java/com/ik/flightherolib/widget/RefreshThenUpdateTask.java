/*
 * Runs the shared flight refresh started by onUpdate, then redraws every widget from the
 * receiver's flights with the loading indicator hidden. The redraw also runs when the task is
 * cancelled, so the indicator does not stay visible. Constructing the task cancels the receiver's
 * previous refresh task.
 */
package com.ik.flightherolib.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.ik.flightherolib.objects.FlightItem;

import java.util.List;

/**
 * {@link android.os.AsyncTask} for refresh then update information about flights on widget
 */
public class RefreshThenUpdateTask extends WidgetMonitorReceiver.FlightRefreshTask{

    public final WidgetMonitorReceiver receiver;
    public final Context context;
    public final AppWidgetManager manager;
    public final int appWidgetIds[];

    public RefreshThenUpdateTask(WidgetMonitorReceiver receiver, Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // The inner superclass needs the outer receiver. Its constructor registers this task as
        // the receiver's refreshTask.
        receiver.super();
        this.receiver = receiver;
        this.context = context;
        this.manager = manager;
        this.appWidgetIds = appWidgetIds;
    }

    @Override
    public void onPostExecute(List<FlightItem> flightItems) {
        // super sorts, stores and saves the flights before the widgets are redrawn.
        super.onPostExecute(flightItems);
        receiver.updateWidgets(context, manager, appWidgetIds, receiver.flights, false);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        receiver.updateWidgets(context, manager, appWidgetIds, receiver.flights, false);
    }
}
