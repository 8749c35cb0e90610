/*
 * Checks the home-screen widget under Robolectric. Favourites are stored in the database, and a
 * widget is created through ShadowAppWidgetManager so that WidgetMonitorReceiver fills it. The
 * test idles the main looper until the progress view is hidden, then checks the drawn layout. Rows
 * are checked separately by creating WidgetService and asking it for its ListProvider with an
 * intent carrying a flight list, a mode and a data URI, once for all favourites and once for
 * tracked ones. The second test deletes every favourite, so the widget must end on its empty view.
 */
package com.ik.flightherolib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.information.settings.ThemesTest;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Date;

/** The home screen widget: favourite and monitored flights, each row opening its flight. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Fetched afresh in setUp; used for the widget manager, for deleting favourites and as the
     * context rows are inflated in.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WebTestSupport.standIn();
        // appwidgetMode is static, so a mode left by an earlier test would otherwise carry over;
        // resetting it gives every test the same start.
        WidgetMonitorReceiver.appwidgetMode = null;
    }

    /**
     * Makes a JFK to LHR flight departing 24 hours from now (86 400 000 ms) and arriving 7 hours
     * later (7 × 3 600 000 ms). Local and actual times equal the UTC schedule, so the date a row
     * shows can be predicted from actualDep.
     */
    private static FlightItem flight(String airline, String number, boolean monitored) {
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirline(airline);
        flight.flightNumber = number;
        flight.airportDep = DBConnector.getAirport("JFK");
        flight.airportArr = DBConnector.getAirport("LHR");
        flight.scheduledDepUtc = new Date(System.currentTimeMillis() + 86400000L);
        flight.scheduledArrUtc = new Date(flight.scheduledDepUtc.getTime() + 7 * 3600000L);
        flight.scheduledDep = flight.actualDep = flight.scheduledDepUtc;
        flight.scheduledArr = flight.actualArr = flight.scheduledArrUtc;
        flight.status = "S";
        flight.isMonitored = monitored;
        // Called only after every other field is set, so whatever generateCode reads is already
        // filled.
        flight.generateCode();
        return flight;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetListsFavouritesAndTheMonitoredTab() {
        // One unmonitored and one monitored flight, so the tracked list must come out shorter than
        // the full one.
        DBActionsController.insertFavourite(flight("BA", "178", false));
        DBActionsController.insertFavourite(flight("AA", "100", true));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetMonitorReceiver.class, R.layout.widget_monitore_layout);
        // the widget may draw once before its list arrives: wait until it has loaded and lists the flights
        WebTestSupport.until(() -> widgets.getViewFor(id).findViewById(R.id.progress).getVisibility() == View.GONE
                && widgets.getViewFor(id).findViewById(R.id.empty_view).getVisibility() == View.GONE);
        View widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.empty_view).getVisibility());
        ThemesTest.check(ThemesTest.layOut(widget), "widget"); // the tabs, the chosen one on its own colour

        // The rows as WidgetService's factory makes them from the flights the widget holds.
        ArrayList<FlightItem> favourites = new ArrayList<>(DBActionsController.selectAllFlightsFromFavourites());
        ListProvider all = provider(favourites, ListProvider.AppwidgetMode.FAVORITES);
        ListProvider tracked = provider(favourites, ListProvider.AppwidgetMode.TRACKED);
        assertEquals(favourites.size(), all.getCount());
        // Strictly greater because BA 178 is a favourite but not monitored, so TRACKED must leave
        // it out.
        assertTrue(all.getCount() > tracked.getCount());
        // Stays -1 unless AA 100 is found among the tracked rows.
        int monitored = -1;
        for (int i = 0; i < tracked.getCount(); i++) {
            assertTrue(tracked.items.get(i).isMonitored);
            if ("100".equals(tracked.items.get(i).flightNumber)) {
                monitored = i;
            }
        }
        // getViewAt returns RemoteViews. apply inflates them into a real view under a throwaway
        // FrameLayout so that the TextViews can be read.
        View row = tracked.getViewAt(monitored).apply(app, new FrameLayout(app));
        assertEquals(tracked.items.get(monitored).getFlightWithCodeshare().toString(),
                ((TextView) row.findViewById(R.id.widget_item_flightnumber)).getText().toString());
        // Because actualDep equals the scheduled UTC departure, the row must show that time as
        // formatted by LightConvertor.formatDate.
        assertEquals(LightConvertor.formatDate(tracked.items.get(monitored).actualDep),
                ((TextView) row.findViewById(R.id.widget_item_date_dep)).getText().toString());
    }

    @Test
    public void emptyWidgetShowsItsEmptyView() {
        for (FlightItem favourite : DBActionsController.selectAllFlightsFromFavourites()) {
            // Removes every stored favourite, including ones other tests inserted, so the widget
            // has nothing to list.
            DBActionsController.deleteFavourite(app, favourite);
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetMonitorReceiver.class, R.layout.widget_monitore_layout);
        // Only the progress view is awaited; the empty view's state is then asserted, not waited
        // for.
        WebTestSupport.until(() -> widgets.getViewFor(id).findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, provider(new ArrayList<>(), ListProvider.AppwidgetMode.FAVORITES).getCount());
    }

    /**
     * Builds the factory as a widget host would get it: the flights go in a Bundle under
     * FLIGHTITEM_LIST_KEY, and the mode goes in as its ordinal under EXTRA_ALL_TRACKED. The
     * service is created through Robolectric and asked for onGetViewFactory, and the result is
     * cast to ListProvider.
     */
    private ListProvider provider(ArrayList<FlightItem> flights, ListProvider.AppwidgetMode mode) {
        Intent intent = new Intent(app, WidgetService.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(WidgetMonitorReceiver.FLIGHTITEM_LIST_KEY, flights);
        intent.putExtra(WidgetMonitorReceiver.FLIGHT_BUNDLE, bundle);
        intent.putExtra(WidgetMonitorReceiver.EXTRA_ALL_TRACKED, mode.ordinal());
        intent.setData(android.net.Uri.fromParts("content", "5001", null));
        return (ListProvider) Robolectric.buildService(WidgetService.class).create().get().onGetViewFactory(intent);
    }
}
