/*
 * Drives TripIt sign-in, import, sync and export under Robolectric after WebTestSupport.standIn().
 * setUp builds a plain Activity and clears any stored access token, so each test starts
 * disconnected. connect() shows a TripItDialog, answers its authorize page through approve() and
 * waits for onConnect. The sync results are read back from the favourites, keeping only flights
 * with a non-empty TripIt external code. Behaviour is switched through the TripitSynchronisation
 * and Synchronize completed flights settings.
 */
package com.ik.flightherolib.externalservices.tripit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.externalservices.AuthException;
import com.ik.flightherolib.externalservices.AuthListener;
import com.ik.flightherolib.information.settings.SettingsTripitActivity;
import com.ik.flightherolib.information.trip.TripsTestSupport;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** TripIt connect (the sign-in dialog's OAuth exchange), import and sync into the favourites. */
@RunWith(RobolectricTestRunner.class)
public class TripItTest {

    /**
     * Host activity for the dialogs and for each TripitSession, rebuilt before every test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        WebTestSupport.standIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resetting the token stops a connection made in one test from carrying into the next.
        new TripitSession(activity).resetAccessToken();
    }

    /** Runs the dialog the TripIt settings open; the stand-in's sign-in page approves at once. */
    private void connect() {
        AtomicBoolean connected = new AtomicBoolean();
        TripItDialog dialog = new TripItDialog(activity, true, null);
        dialog.setAuthListener(new AuthListener() {
            @Override
            public void onConnect() {
                connected.set(true);
            }

            @Override
            public void onError(AuthException ex) {
            }
        });
        dialog.show();
        approve(dialog);
        // The token exchange finishes asynchronously, so the test waits until onConnect sets the
        // flag before asserting it.
        WebTestSupport.until(connected::get);
        assertTrue(connected.get());
    }

    /** The stand-in's sign-in page approves at once and returns to the app's callback. */
    private static void approve(TripItDialog dialog) {
        // mWebView is read directly. The dialog loads the authorize URL into it some time after
        // show, hence the wait for a loaded URL.
        WebView web = dialog.mWebView;
        WebTestSupport.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        String authorize = shadowOf(web).getLastLoadedUrl();
        assertTrue(authorize, authorize.startsWith("https://m.tripit.com/oauth/authorize?oauth_token="));
        // The query handed to the WebViewClient is everything from oauth_token= onward in the
        // authorize URL, so the callback returns the same request token the dialog asked about.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "flight-hero://callback?"
                + authorize.substring(authorize.indexOf("oauth_token=")));
    }

    private static UserItem serverProfile() {
        AtomicReference<Object> answer = new AtomicReference<>();
        // getProfile is called with an empty first argument, and success and failure both land in
        // the same reference. The cast to UserItem throws if an error object arrived instead.
        AppRest.getProfile("", answer::set, answer::set);
        return (UserItem) WebTestSupport.await(answer);
    }

    private static List<FlightItem> tripitFavourites() {
        List<FlightItem> result = new ArrayList<>();
        for (FlightItem item : DBActionsController.selectAllFlightsFromFavourites()) {
            // Only favourites tied to a TripIt item with a non-empty external code count, so
            // ordinary favourites are left out.
            if (item.tripitItem != null && !item.tripitItem.externalCode.isEmpty()) {
                result.add(item);
            }
        }
        return result;
    }

    @Test
    public void connectThenImportThenSyncWithCompletedTrips() {
        connect();
        // After the exchange, isData reports that an access token is stored.
        assertTrue(new TripitSession(activity).isData());

        // With completed flights excluded, the import must yield two flights. The import signals
        // its end by hiding the progress view, which is what the wait watches.
        SettingsDataHelper.saveSettingsData("Synchronize completed flights", 0);
        View progress = new View(activity);
        SyncTripItHelper.getInstance().importFromTripIt(progress);
        WebTestSupport.until(() -> progress.getVisibility() == View.GONE);
        int upcoming = tripitFavourites().size();
        assertEquals(2, upcoming);

        // Turning on sync and completed flights, syncAll must add the completed flight, bringing
        // the total to three.
        SettingsDataHelper.saveSettingsData("TripitSynchronisation", 1);
        SettingsDataHelper.saveSettingsData("Synchronize completed flights", 1);
        SyncTripItHelper.getInstance().syncAll();
        WebTestSupport.until(() -> tripitFavourites().size() == 3);
        assertEquals(3, tripitFavourites().size());
    }

    @Test
    public void exportOfANewFavouriteAndARefusedToken() throws Exception {
        connect();
        // Uses an existing TripIt favourite when there is one, otherwise a blank flight, and
        // strips its TripIt link so the export treats it as new.
        FlightItem flight = tripitFavourites().isEmpty() ? new FlightItem() : tripitFavourites().get(0);
        flight.isTripit = false;
        flight.tripitItem = null;
        SettingsDataHelper.saveSettingsData("TripitSynchronisation", 1);
        SyncTripItHelper.getInstance().exportToTripIt(flight);
        // The export finishes asynchronously and attaches a tripitItem with a non-empty external
        // code.
        WebTestSupport.until(() -> flight.tripitItem != null);
        assertNotNull(flight.tripitItem);
        assertFalse(flight.tripitItem.externalCode.isEmpty());

        // A token the server refuses makes loadFlights throw an IOException whose message contains
        // the HTTP status 401, rather than returning quietly.
        new TripitSession(activity).storeAccessToken("revoked", "secret");
        try {
            SyncTripItHelper.getInstance().loadFlights();
            throw new AssertionError("a refused token must fail");
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
    }

    @Test
    public void aTokenExchangeThatFailsIsAnErrorNotAConnection() {
        AtomicReference<Object> outcome = new AtomicReference<>();
        TripItDialog dialog = new TripItDialog(activity, true, null);
        dialog.setAuthListener(new AuthListener() {
            @Override
            public void onConnect() {
                outcome.set("connected");
            }

            @Override
            public void onError(AuthException ex) {
                outcome.set(ex);
            }
        });
        dialog.show();
        // The dialog must already hold its authorize URL before noStandIn() runs, so only the
        // later token exchange meets the changed web setup.
        WebTestSupport.until(() -> shadowOf(dialog.mWebView).getLastLoadedUrl() != null);
        WebTestSupport.noStandIn();
        approve(dialog);
        // The failure must reach onError as a TripitException rather than onConnect, and no token
        // may be left stored.
        assertTrue(String.valueOf(WebTestSupport.await(outcome)), outcome.get() instanceof TripitException);
        assertFalse(new TripitSession(activity).isData());
    }

    @Test
    public void connectingFromTheSettingsLinksTheSignedInUser() {
        // Signing in first gives the link a user. The sync setting starts at 0, so clicking the
        // switch turns it on and opens the dialog that approve() then answers.
        UserItem user = TripsTestSupport.signIn("Ivy");
        SettingsDataHelper.saveSettingsData("TripitSynchronisation", 0);
        SettingsTripitActivity settings = Robolectric.buildActivity(SettingsTripitActivity.class).setup().get();
        settings.tripitSwitch.performClick();
        approve((TripItDialog) ShadowDialog.getLatestDialog());
        // Polls the server profile until its tripitId is filled, then checks that it belongs to
        // the signed-in user.
        TripsTestSupport.waitFor("TripIt linked", () -> !serverProfile().tripitId.isEmpty());
        assertEquals(user.user_id, serverProfile().user_id);
    }
}
