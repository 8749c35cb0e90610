/*
 * Drives the flight widgets. onUpdate draws every widget with a loading indicator, then starts a
 * task that loads favourite flights from the database, re-requests the monitored ones, sorts them,
 * saves them back and redraws. Tab clicks arrive as ACTION_CLICK_ALL or ACTION_CLICK_TRACKED
 * broadcasts. They set the static mode and redraw, either from flights already loaded or after a
 * refresh. Each redraw binds the list to WidgetService with an intent carrying the flights and the
 * mode, and ListProvider builds the rows. The mode, counter and auto-refresh are static, while
 * flights and refreshTask belong to the instance, so a fresh instance such as the one
 * updateAllWidgets creates starts with no flights.
 */
package com.ik.flightherolib.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.phantoms.AutoRefreshPhantom;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is used to perform actions when widget selected/updated.
 * If no flights are loaded yet, we run {@link AsyncTask} to refresh all flight data, otherwise we show the loaded flights.
 *
 * @property ACTION_CLICK_TRACKED - Constant which saves information about clicking on "Tracked" button on widget.
 * @property EXTRA_ALL_TRACKED - Constant which contain extra name with information about button clicks on widget.
 * @property FLIGHTITEM_LIST_KEY - Constant which contain key for flights saved in {@link Intent}
 * @property appwidgetMode - Widget mode.
 * @property refreshTask - AsyncTask which allow to refresh flights.
 * @property intentDataCounter - Counter that makes each adapter intent's data unique.
 */
public class WidgetMonitorReceiver extends AppWidgetProvider {

    public static final String ACTION_CLICK_ALL = "com.ik.flightherolib.widget.ACTION_CLICK_ALL";
    public static final String ACTION_CLICK_TRACKED = "com.ik.flightherolib.widget.ACTION_CLICK_TRACKED";
    public static final String EXTRA_ALL_TRACKED = "EXTRA_ALL_TRACKED";
    public static final String FLIGHTITEM_LIST_KEY = "FLIGHTITEM_LIST";
    public static final String FLIGHT_BUNDLE = "FLIGHT_BUNDLE";
    /**
     * Shared by all instances and all widgets. It is null until a click sets it or updateWidgets
     * defaults it to FAVORITES.
     */
    public static ListProvider.AppwidgetMode appwidgetMode;
    /**
     * The latest task built on this instance. Constructing another FlightRefreshTask cancels it.
     */
    public AsyncTask refreshTask;
    /**
     * Pre-incremented by every bindListAdapter call so that each adapter intent's data URI
     * differs.
     */
    public static int intentDataCounter = 5000;
    /**
     * The last refreshed and sorted list for this instance. It is null until a refresh completes.
     */
    public List<FlightItem> flights;
    public static AutoRefreshPhantom autoRefresh;

    /**
     * Made on first use: the phantom reads the refresh setting, which exists only once the
     * application has started, while the receiver class may be loaded before that.
     */
    public static synchronized AutoRefreshPhantom getAutoRefresh() {
        if (autoRefresh == null) {
            // On each auto-refresh, every widget is rebuilt through updateAllWidgets using the
            // application instance.
            autoRefresh = new AutoRefreshPhantom(new AutoRefreshPhantom.AutoRefreshable() {
                @Override
                public void onAutoRefreshed() {
                    updateAllWidgets(FlightHero.getInstance());
                }
            });
        }
        return autoRefresh;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Stops auto-refresh only once no widget of this provider remains.
        boolean othersRemain = false;
        // A widget remains if any current id is absent from the deleted ids. For example, current
        // {3, 7} with deleted {7} leaves 3, so auto-refresh keeps running.
        for (int id : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetMonitorReceiver.class))) {
            boolean deleted = false;
            for (int deletedId : appWidgetIds) {
                if (deletedId == id) {
                    deleted = true;
                }
            }
            if (!deleted) {
                othersRemain = true;
            }
        }
        if (!othersRemain) {
            getAutoRefresh().stop();
        }
    }

    /**
     * Do update actions when widget is click.
     * @param widgetIds Widget IDs put into the tab click intents.
     * @param flights List of flights.
     * @param showLoading Whether the progress indicator is shown.
     */
    public final void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] widgetIds, List<FlightItem> flights, boolean showLoading) {
        if (appwidgetMode == null) {
            appwidgetMode = ListProvider.AppwidgetMode.FAVORITES;
        }
        // Redraws every widget of this provider. widgetIds is used only in the tab click intents.
        for (int widgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetMonitorReceiver.class))) {

            // The tab for the current mode gets the selected background and the other tab is made
            // transparent.
            int showId = (appwidgetMode == ListProvider.AppwidgetMode.FAVORITES) ? R.id.widget_all_flights : R.id.widget_tracked;
            int hideId = (appwidgetMode == ListProvider.AppwidgetMode.FAVORITES) ? R.id.widget_tracked : R.id.widget_all_flights;

            RemoteViews widget = new RemoteViews(context.getPackageName(),
                    R.layout.widget_monitore_layout);
            widget.setInt(showId, "setBackgroundResource", R.drawable.widget_tab_selected);
            widget.setInt(hideId, "setBackgroundResource", android.R.color.transparent);

            widget.setViewVisibility(R.id.progress, showLoading ? View.VISIBLE : View.GONE);
            
            // While loading, the empty view is hidden. Otherwise, TRACKED shows it when no flight
            // is monitored, FAVORITES shows it when the list is empty, and a null list always
            // shows it.
            if (flights != null) {
                if (appwidgetMode == ListProvider.AppwidgetMode.TRACKED) {
                    boolean hasTracked = false;
                    for(FlightItem item : flights){
                        if(item.isMonitored){
                            hasTracked = true;
                            break;
                        }
                    }
                    widget.setViewVisibility(R.id.empty_view, showLoading == true || hasTracked ? View.GONE : View.VISIBLE);
                } else {
                    widget.setViewVisibility(R.id.empty_view, showLoading == true || !flights.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } else {
                widget.setViewVisibility(R.id.empty_view, showLoading ? View.GONE : View.VISIBLE);
            }

            Intent allIntent = new Intent(context, WidgetMonitorReceiver.class);
            allIntent.setAction(ACTION_CLICK_ALL);
            allIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            // Putting the whole intent, extras included, into its data makes PendingIntents with
            // different widget ids distinct, because PendingIntent matching ignores extras. With
            // request code 0, FLAG_UPDATE_CURRENT then replaces only the matching one.
            allIntent.setData(Uri.parse(allIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent allIntentButton = PendingIntent.getBroadcast(context, 0, allIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widget.setOnClickPendingIntent(R.id.widget_all_flights, allIntentButton);

            Intent trackedIntent = new Intent(context, WidgetMonitorReceiver.class);
            trackedIntent.setAction(ACTION_CLICK_TRACKED);
            trackedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
            trackedIntent.setData(Uri.parse(trackedIntent.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent trackedIntentButton = PendingIntent.getBroadcast(context, 0, trackedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widget.setOnClickPendingIntent(R.id.widget_tracked, trackedIntentButton);


            // The list adapter is bound before the views are pushed to the widget.
            bindListAdapter(context, widget, widgetId, appwidgetMode, flights);

            appWidgetManager.updateAppWidget(widgetId, widget);
        }
    }

    /**
     * Start updating widget by the {@link WidgetMonitorReceiver}.
     *
     * @param context {@link Context}
     */
    public static void updateAllWidgets(Context context) {
        // call all providers using explicit calls
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, WidgetMonitorReceiver.class);
        int[] ids = mgr.getAppWidgetIds(cn);
        // A new receiver is created here, so flights is null. onUpdate therefore shows loading and
        // always starts a refresh.
        if (ids.length > 0) {
            new WidgetMonitorReceiver().onUpdate(context, mgr, ids);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard update and delete broadcasts to onUpdate and onDeleted
        // before the click actions are checked.
        super.onReceive(context, intent);
        if (ACTION_CLICK_ALL.equals(intent.getAction())) {
            appwidgetMode = ListProvider.AppwidgetMode.FAVORITES;
        } else if (ACTION_CLICK_TRACKED.equals(intent.getAction())) {
            appwidgetMode = ListProvider.AppwidgetMode.TRACKED;
        }

        // The mode becomes non-null after a click or after the first updateWidgets call. From then
        // on, this block runs for every broadcast this receiver gets.
        if (appwidgetMode != null) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            // Loading is shown first. Loaded flights are redrawn at once; otherwise the widgets
            // are redrawn when the refresh task finishes or is cancelled.
            updateWidgets(context, manager, appWidgetIds, flights, true);
            if(flights != null) {
                updateWidgets(context, manager, appWidgetIds, flights, false);
            } else {
                RefreshThenUpdateAltTask task = new RefreshThenUpdateAltTask(this, context, manager, appWidgetIds);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // On a fresh instance flights is null, so this first draw shows only the indicator.
        updateWidgets(context, appWidgetManager, appWidgetIds, flights, true);
        // The task's constructor cancels any refresh already running on this instance.
        RefreshThenUpdateTask task = new RefreshThenUpdateTask(this, context, appWidgetManager, appWidgetIds);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final RemoteViews bindListAdapter(Context context, RemoteViews widget, int appWidgetId, ListProvider.AppwidgetMode mode, List<FlightItem> flights) {
        final Intent intent = new Intent(context, WidgetService.class);
        if (flights != null) {
            Bundle bundle = new Bundle();
            // The cast throws ClassCastException unless flights is an ArrayList.
            bundle.putParcelableArrayList(FLIGHTITEM_LIST_KEY, (ArrayList<FlightItem>) flights);
            intent.putExtra(FLIGHT_BUNDLE, bundle);
        }
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Unique data makes the service treat each intent as new and build a new ListProvider,
        // since extras do not distinguish intents. For example, intentDataCounter 5000 and widget 12
        // give "content:5013".
        intent.setData(Uri.fromParts("content", String.valueOf(++intentDataCounter + appWidgetId), null));
        // ListProvider's constructor reads this ordinal back to pick FAVORITES or TRACKED.
        intent.putExtra(EXTRA_ALL_TRACKED, mode.ordinal());

        widget.setRemoteAdapter(appWidgetId, android.R.id.list, intent);

        // Template for clicks on list items, filled in by each item
        final Intent startIntent = new Intent(context, MainActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every list template on every widget refers
        // to the same PendingIntent.
        PendingIntent startPendingIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widget.setPendingIntentTemplate(android.R.id.list, startPendingIntent);

        return widget;
    }

    /**
     * Sorts in place by the saved choice. The saved index selects one of the four comparators, and
     * a negative index becomes 0. A saved direction of 0 becomes 1. Direction 1 uses
     * comparatorReverse when it exists, and otherwise sorts and then reverses. For example, saved
     * values 1 and 0 pick the status comparator with direction 1.
     */
    public final void sortFlights(List<FlightItem> flights) {
        List<SortItem> sorts = new ArrayList<>();

        sorts.add(new SortItem(FlightItem.getComparatorActual(FlightItem.DirectionMode.DEPARTURE), R.string.time_and_date, 0));
        sorts.add(new SortItem(FlightItem.getComparatorStatus(), R.string.status, 1));
        sorts.add(new SortItem(FlightItem.getComparatorFromTo(FlightItem.DirectionMode.ARRIVAL), R.string.Departure_airport, 2));
        sorts.add(new SortItem(FlightItem.getComparatorFromTo(FlightItem.DirectionMode.DEPARTURE), R.string.Arrival_airport, 3));

        SharedPreferences pref = FlightHero.getInstance().getSharedPreferences("sort", Context.MODE_PRIVATE);
        int sortPos = pref.getInt("saved_sort_flights", 0);
        if (sortPos < 0)
            sortPos = 0;
        int directionPos = pref.getInt("saved_direction_flights", 0);
        if (directionPos == 0)
            directionPos = 1;

        SortItem item = sorts.get(sortPos);
        item.selected = true;
        item.direction = directionPos;

        if (item.comparatorReverse != null && item.direction == 1)
            Collections.sort(flights, item.comparatorReverse);
        else {
            Collections.sort(flights, item.comparator);
            if (item.direction == 1) {
                Collections.reverse(flights);
            }
        }
    }

    /**
     * Refreshes the favourite flights off the main thread. Creating the task registers it as the
     * outer receiver's refreshTask. onPostExecute sorts the result, stores it on the receiver and
     * writes it back to the database. Subclasses call super before redrawing.
     */
    public class FlightRefreshTask extends AsyncTask<Void, List<FlightItem>, List<FlightItem>> {

        public List<FlightItem> flights;

        public FlightRefreshTask() {
            // Before execute we cancel previous refresh action and save new current
            if (refreshTask != null) {
                // Passing true lets the running task be interrupted.
                refreshTask.cancel(true);
            }
            refreshTask = this;
        }
        @Override
        public List<FlightItem> doInBackground(Void... params) {
            flights = DBActionsController.selectAllFlightsFromFavourites();
            for (int i = 0; i < flights.size(); i++) {
                FlightItem item = flights.get(i);

                // Only monitored, full flights are requested, and a flight is skipped when its
                // status starts with "L" and isFlightLanded also holds.
                if (item.isMonitored && (!item.status.startsWith("L") || !FlightHeroUtils.isFlightLanded(item)) && FlightHeroUtils.isFlightFull(item)) {
                    FlightItem res = MultiRestStrategy.request().flightSync(new FlightSearchCommand(item));
                    if (res != null) {
                        if (TextUtils.isEmpty(res.code)) {
                            // When the result has an empty code, the item's status is replaced and
                            // localized before update merges in the result.
                            item.status = "U";
                            FlightItemLocalizator.localizeStatus(item);
                        }
                        flights.get(i).update(res);
                    }
                }
            }
            // This list is handed to onPostExecute, or dropped if the task was cancelled.
            return flights;

        }

        @Override
        public void onPostExecute(List<FlightItem> flights) {
            sortFlights(flights);
            WidgetMonitorReceiver.this.flights = flights;
            // Saves the sorted, updated list back into favourites.
            DBActionsController.insertFlightsToFavourites(WidgetMonitorReceiver.this.flights, false, false);
            super.onPostExecute(flights);
        }
    }

    /**
     * This method starts auto-refresh
     */
    public static void setAutorefresh() {
        getAutoRefresh().start();
    }
}
