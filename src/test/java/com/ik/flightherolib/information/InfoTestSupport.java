package com.ik.flightherolib.information;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.FlightSearchCommand;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the detail-screen tests: the stand-in, the started screen, waiting. */
final class InfoTestSupport {

    private InfoTestSupport() {
    }

    /** 18089; a developer may point a run at another free port with -Dinfo.standin.port. */
    static final int PORT = Integer.getInteger("info.standin.port", 18089);

    static void standIn() {
        try {
            standin.StandInServer.start(PORT);
        } catch (BindException e) {
            // already running (an earlier test class or CI's own server)
        } catch (Exception e) {
            if (!(e.getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            }
        }
        UserPreferences.saveParamsData(UserPreferences.STAND_IN_HOST, "127.0.0.1:" + PORT);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A plain screen to start the tested screens from, as the app's screens start them. */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent the code under test just started (null if none). */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and runs the activity the intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks and the stand-in answer meanwhile. */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 40000;
        try {
            while (true) {
                // Lets the screen's clock run on, so delayed steps (posted with a delay) happen too.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A flight of today as the search screens get it from the flight-data stand-in. */
    static FlightItem flight(String airline, String number) {
        FlightSearchCommand command = new FlightSearchCommand();
        command.setAirline(DBConnector.getAirline(airline));
        command.setFlightNumber(number);
        command.setActualDep(new Date());
        command.getAirportDep().clear();
        command.getAirportArr().clear();
        List<FlightItem> flights = MultiRestStrategy.request().flightSearchSync(command);
        return flights.get(0);
    }

    /**
     * A flight of today nobody has commented on yet: the first of the numbers from number on (the
     * stand-in's hourly shuttles) whose comments, as the flight screen asks for them, are none.
     * Comments stay on the stand-in, so a rerun of a test that comments takes the next one.
     */
    static FlightItem uncommented(String airline, int number) {
        for (int i = 0; i < 24; i++) {
            FlightItem flight = flight(airline, String.valueOf(number + i));
            final List<?>[] comments = new List<?>[1];
            com.ik.flightherolib.rest.DataLoader.getCommentsForFlight(java.util.Collections.singletonList(flight.getFlightName()), "", result -> comments[0] = result);
            waitFor("comments of " + flight.getFlightName(), () -> comments[0] != null);
            if (comments[0].isEmpty()) {
                return flight;
            }
        }
        throw new AssertionError("no flight without comments");
    }

    /** The news feeds MainActivity asks for at start, which the airport and airline screens look up. */
    static void feeds() {
        com.ik.ttrss.util.HeadlinesUtils.getFeeds(context(), com.ik.ttrss.util.HeadlinesUtils.getAirportSubCatId());
        com.ik.ttrss.util.HeadlinesUtils.getFeeds(context(), com.ik.ttrss.util.HeadlinesUtils.getAirlineSubCatId());
        waitFor("news feeds", () -> !com.ik.ttrss.util.HeadlinesUtils.getKeptFeeds(com.ik.ttrss.util.HeadlinesUtils.getAirportSubCatId()).isEmpty()
                && !com.ik.ttrss.util.HeadlinesUtils.getKeptFeeds(com.ik.ttrss.util.HeadlinesUtils.getAirlineSubCatId()).isEmpty());
    }

    /** Selects the screen's tab with that fragment class name and runs the tab swap. */
    static void selectTab(AbstactInformationActivity<?> activity, Class<?> fragment) {
        int position = activity.fragmentHelper.getPosition(fragment.getName());
        if (position < 0) {
            throw new AssertionError("no tab " + fragment.getSimpleName());
        }
        activity.fragmentHelper.setSelected(position);
        idle();
    }

    /** Signs a new user up the way the e-mail sign-up screen does; they are the signed-in user after it. */
    static com.ik.flightherolib.objects.server.UserItem signUp(String name) {
        com.ik.flightherolib.rest.DataLoader.logout();
        final Object[] done = new Object[1];
        String email = "i" + java.util.UUID.randomUUID().toString().substring(0, 8) + "@example.org";
        com.ik.flightherolib.rest.DataLoader.signUp(context(), name, "Tester", email, "secret1",
                new com.ik.flightherolib.rest.DataLoader.AsyncCallback<Object>() {
                    @Override
                    public void onResult(Object result) {
                        done[0] = result;
                    }
                }, 0);
        waitFor("signed up", () -> done[0] != null && com.ik.flightherolib.objects.GlobalUser.getInstance().isLoggedIn()
                && email.equalsIgnoreCase(com.ik.flightherolib.objects.GlobalUser.getInstance().getUserItem().email));
        return com.ik.flightherolib.objects.GlobalUser.getInstance().getUserItem();
    }

    /** Makes an earlier signed-up user the signed-in one again, with their session as it was. */
    static void actAs(com.ik.flightherolib.objects.server.UserItem user) {
        com.ik.flightherolib.objects.GlobalUser.getInstance().cacheUser(user);
        com.ik.flightherolib.rest.AppRest.setUser(user);
    }

    /** Copy of the signed-in user's session, for actAs later. */
    static com.ik.flightherolib.objects.server.UserItem session() {
        com.ik.flightherolib.objects.server.UserItem user = com.ik.flightherolib.objects.GlobalUser.getInstance().getUserItem();
        com.ik.flightherolib.objects.server.UserItem copy = new com.ik.flightherolib.objects.server.UserItem();
        copy.merge(user);
        copy.token = user.token;
        copy.refreshToken = user.refreshToken;
        copy.email = user.email;
        copy.password = user.password;
        return copy;
    }

    /** Taps a toolbar action of the screen, as the user taps it. */
    static void tapMenu(androidx.appcompat.app.AppCompatActivity activity, int id) {
        activity.invalidateOptionsMenu();
        idle();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
        menu.performIdentifierAction(id, 0);
        idle();
    }

    static android.view.MenuItem menuItem(androidx.appcompat.app.AppCompatActivity activity, int id) {
        activity.invalidateOptionsMenu();
        idle();
        return ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.tool_bar)).getMenu().findItem(id);
    }

    /** A map tab's texts read (3:1) against what is drawn behind them, and the aircraft photo covers neither header nor legend. */
    static void mapHeaderReads(Activity activity, View tab, String where) {
        com.ik.flightherolib.main.MainTestSupport.drawnReadable(activity.getWindow().getDecorView(), where);
        android.graphics.Rect photo = com.ik.flightherolib.main.MainTestSupport.bounds(tab.findViewById(R.id.thumbnails_view));
        for (int id : new int[]{R.id.head_view, R.id.altitude_view}) {
            View part = tab.findViewById(id);
            if (part != null && android.graphics.Rect.intersects(photo, com.ik.flightherolib.main.MainTestSupport.bounds(part))) {
                throw new AssertionError(where + ": the photo covers " + tab.getResources().getResourceEntryName(id));
            }
        }
    }

    /** Clicks the link row (an InfoView) labelled with the given text, as a user taps it. */
    static void clickLink(View root, String label) {
        android.view.ViewGroup links = root.findViewById(R.id.airline_info_content);
        for (int i = 0; i < links.getChildCount(); i++) {
            if (links.getChildAt(i) instanceof com.ik.flightherolib.views.InfoView
                    && ((com.ik.flightherolib.views.InfoView) links.getChildAt(i)).label.getText().toString().equals(label)) {
                links.getChildAt(i).performClick();
            }
        }
    }

    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
