/*
 * Robolectric tests of the main screen's shell. They drive MainActivity and the screens it opens
 * and read outcomes from the shadow activity's started-intent queue, shared preferences, dialogs
 * and the fragment manager. First-start behaviour is controlled by writing preference flags before
 * building MainActivity directly; otherwise MainTestSupport.openMain supplies the activity. settle
 * advances the paused main looper by 600 ms, and startedActivities drains the started-intent queue
 * into class names, so each call sees only what was started since the previous drain.
 */
package com.ik.flightherolib.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.AdditionalContentActivity;
import com.ik.flightherolib.PrivacyActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.SupportParse;
import com.ik.flightherolib.TipsActivity;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.dialogs.WelcomeDialog;
import com.ik.flightherolib.info.devinfo.DevelopersRoomActivity;
import com.ik.flightherolib.information.account.AuthorizeActivity;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.information.settings.SettingsActivityNew;
import com.ik.flightherolib.loadservices.MapLoadService;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.SettingsDataHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen's shell: first-start privacy and welcome pages, the left drawer's sections and
 * screens, the right drawer's recent lists, notification routing, the developers' room, tips and
 * the additional content downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private Application app;

    @Before
    public void setUp() {
        // The application object is reused by the tests to read and write its default-named shared
        // preferences.
        app = RuntimeEnvironment.getApplication();
        MainTestSupport.standIn();
    }

    private static void settle() {
        // idleFor moves the main looper's virtual clock forward 600 ms and runs every task due by
        // then; work posted with a longer delay stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Draining consumes the intents, so a second call lists only activities started after the
     * first. An intent with no component adds its action instead, so a chooser shows up as its
     * action string.
     */
    private static List<String> startedActivities(android.app.Activity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        // Robolectric hands the started intents back newest first: list them in the order started.
        java.util.Collections.reverse(names);
        return names;
    }

    @Test
    public void firstStartAsksForPrivacyConsentAndAgreeRecordsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no consent stored yet, building MainActivity starts the privacy screen.
        assertTrue(startedActivities(main).contains(PrivacyActivity.class.getName()));

        // The shadow only records the privacy intent, so the screen is built separately to press
        // its agree button.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(((TextView) privacy.findViewById(R.id.welcome_tv)).getText().toString()
                .contains(privacy.getString(R.string.app_name)));
        privacy.findViewById(R.id.agree).performClick();

        assertTrue(privacy.isFinishing());
        assertTrue(SettingsDataHelper.isConsentEnable());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(PrivacyActivity.PRIVACY_POLICY_ACCEPTED, false));
        // The stored consent flag makes a second MainActivity skip the privacy screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(startedActivities(again).contains(PrivacyActivity.class.getName()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void welcomePagesEndInSignInAndAreNotOfferedAgain() {
        // commit writes synchronously, so the consent flag is stored before MainActivity starts
        // and the welcome dialog is offered instead of the privacy screen.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WelcomeDialog && dialog.isShowing());
        Button next = dialog.findViewById(R.id.bt_next);
        MainTestSupport.drawnReadable(dialog.getWindow().getDecorView(), "welcome page");
        for (int button : new int[]{R.id.bt_skip, R.id.bt_next}) {
            // 48 dp converted to pixels through the display density; at density 2.0 a button must
            // be at least 96 px tall, and the cast truncates any fraction.
            assertTrue("a button's height", dialog.findViewById(button).getHeight() >= (int) (48 * main.getResources().getDisplayMetrics().density));
        }

        // Three clicks move through pages 1 to 3, and the stored welcome_page must follow each
        // one; the button then reads welcome_msg_btn, and one more click closes the dialog and
        // starts sign-in.
        for (int page = 1; page < 4; page++) {
            next.performClick();
            settle();
            assertEquals(page, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("welcome_page", -1));
        }
        assertEquals(main.getString(R.string.welcome_msg_btn), next.getText().toString());
        next.performClick();
        settle();

        assertFalse(dialog.isShowing());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("no_longer_offer", false));
        assertTrue(startedActivities(main).contains(AuthorizeActivity.class.getName()));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no_longer_offer stored, a new MainActivity creates no welcome dialog at all.
        assertEquals(null, again.welcomeDialog);
    }

    @Test
    public void leftDrawerItemsOpenTheirSections() {
        MainActivity main = MainTestSupport.openMain();
        // LinkedHashMap keeps insertion order, so sections are clicked in the listed order. The
        // fragment is identified by its simple class name, so renaming a section fragment breaks
        // this test.
        Map<Integer, String> sections = new LinkedHashMap<>();
        sections.put(R.id.item_trips, "TripsFragment");
        sections.put(R.id.item_airports, "AirportsFragment");
        sections.put(R.id.item_airline, "AirlinesFragment");
        sections.put(R.id.item_tickets, "TicketsFragment");
        sections.put(R.id.item_coverage, "EnhanceCoverageFragment");
        sections.put(R.id.item_ratings, "RatingsFragment");
        sections.put(R.id.item_leaderboard, "LeaderBoardFragment");
        // The radar section is checked only when its drawer item is visible, so the test also
        // passes where that item is hidden.
        if (main.findViewById(R.id.item_flights_near).getVisibility() == View.VISIBLE) {
            sections.put(R.id.item_flights_near, "RadarFragment");
        }
        sections.put(R.id.item_flights, "FlightsFragment");

        for (Map.Entry<Integer, String> section : sections.entrySet()) {
            main.findViewById(section.getKey()).performClick();
            settle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            assertEquals(section.getValue(), shown.getClass().getSimpleName());
        }
    }

    @Test
    public void leftDrawerOpensScreensShareAndPrivacyPolicy() {
        MainActivity main = MainTestSupport.openMain();
        // Intents started while opening the main screen are drained and discarded, so only those
        // from the clicks below remain.
        startedActivities(main);
        int[] items = {R.id.item_settings, R.id.item_additional_content, R.id.item_dev_room, R.id.item_info,
                R.id.item_disable_ads, R.id.item_account};
        for (int item : items) {
            main.findViewById(item).performClick();
        }
        List<String> started = startedActivities(main);
        // All six screens must start, in click order, with nothing else in between.
        assertEquals(java.util.Arrays.asList(SettingsActivityNew.class.getName(), AdditionalContentActivity.class.getName(),
                DevelopersRoomActivity.class.getName(), TipsActivity.class.getName(), DisableAdsActivity.class.getName(),
                AuthorizeActivity.class.getName()), started);

        main.findViewById(R.id.item_share).performClick();
        // Sharing goes through a chooser, and the actual send intent travels in its EXTRA_INTENT
        // extra.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.item_privacy).performClick();
        // The privacy policy opens as a plain ACTION_VIEW intent on the policy address.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/privacy-policy", browser.getDataString());
    }

    @Test
    public void rightDrawerListsRecentFlightsAirportsAndAirlines() {
        FlightItem flight = new FlightItem();
        flight.airline = DBConnector.getAirline("LH");
        flight.flightNumber = "400";
        flight.airportDep = DBConnector.getAirport("FRA");
        flight.airportArr = DBConnector.getAirport("JFK");
        // 3600000 ms is one hour, so the flight departs in one hour and arrives in eight.
        flight.scheduledDep = new Date(System.currentTimeMillis() + 3600000L);
        flight.scheduledArr = new Date(System.currentTimeMillis() + 8 * 3600000L);
        flight.scheduledDepUtc = flight.scheduledDep;
        flight.scheduledArrUtc = flight.scheduledArr;
        flight.status = "S";
        // The code is taken from generateCode once the other fields are set, and the same value is
        // the expected entry of the first tab.
        flight.code = flight.generateCode();
        // Recent rows are stored before the main screen opens, so the right drawer finds them on
        // its first load.
        DBActionsController.insertRecent(flight);
        DBActionsController.insertRecent(DBConnector.getAirport("CDG"));
        DBActionsController.insertRecent(DBConnector.getAirport("FRA"));
        DBActionsController.insertRecent(DBConnector.getAirline("AF"));

        final MainActivity main = MainTestSupport.openMain();
        final ListView list = main.findViewById(R.id.secondary_list);
        TabLayout tabs = main.findViewById(R.id.right_drawer).findViewById(R.id.tabanim_tabs);
        assertEquals(3, tabs.getTabCount());
        MainTestSupport.waitFor("recent items", () -> !main.rightDrawer.loading);

        // Tab 0 lists flights, tab 1 airports and tab 2 airlines. containsAll ignores order and
        // any other recent entries, so only presence is checked.
        String[][] expected = {{flight.code}, {"CDG", "FRA"}, {"AF"}};
        for (int tab = 0; tab < 3; tab++) {
            tabs.getTabAt(tab).select();
            MainTestSupport.idle();
            List<String> codes = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                codes.add(((com.ik.flightherolib.objects.BaseObject) list.getAdapter().getItem(i)).code);
            }
            assertTrue("tab " + tab + ": " + codes, codes.containsAll(java.util.Arrays.asList(expected[tab])));
        }
    }

    @Test
    public void flightNotificationOpensTheFlightScreen() {
        FlightItem flight = new FlightItem();
        flight.code = "LH400-notif";
        // changed starts at 1 so the assertion at the end shows it was reset to 0 on the way to
        // the flight screen.
        flight.changed = 1;
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra(MainActivity.FROM_NOTIFICATION, 2)
                .putExtra("FLIGHT_CODE", flight.code)
                .putExtra("title", "LH 400")
                .putExtra("ITEM", flight);
        // Both flags are set so that neither the privacy screen nor the welcome dialog interferes
        // with the notification routing.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted", true).putBoolean("no_longer_offer", true).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Intent opened = null;
        Intent next;
        // All started intents are drained, and the last one naming FlightInformationActivity is
        // kept.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(FlightInformationActivity.class.getName())) {
                opened = next;
            }
        }
        assertNotNull(opened);
        assertEquals("LH400-notif", opened.getStringExtra("FLIGHT_CODE"));
        FlightItem passed = opened.getParcelableExtra("item");
        assertEquals("LH400-notif", passed.code);
        assertEquals(Integer.valueOf(0), passed.changed);
    }

    @Test
    public void developersRoomShowsInfoFaqAndContacts() throws Exception {
        // The room is given title and sub_title extras, both set to the dev_room string.
        Intent intent = new Intent(app, DevelopersRoomActivity.class)
                .putExtra("title", app.getString(R.string.dev_room)).putExtra("sub_title", app.getString(R.string.dev_room));
        final DevelopersRoomActivity room = Robolectric.buildActivity(DevelopersRoomActivity.class, intent).setup().get();
        assertEquals(3, room.adapter.getCount());
        MainTestSupport.waitFor("the support texts", () -> !room.isLoading());
        // Expected texts come from SupportParse's "en" entries. The FAQ is HTML, so it is rendered
        // with fromHtml and converted to text to match what the view shows.
        JSONObject contacts = SupportParse.getInstance().Contacts.getJSONObject("en");
        String[] expected = {SupportParse.getInstance().Info.getJSONObject("en").getString("current_version"),
                android.text.Html.fromHtml(SupportParse.getInstance().FAQ.getString("en")).toString(),
                contacts.getString("www"), contacts.getString("email"), contacts.getString("twitter"),
                contacts.getString("facebook"), contacts.getString("vk")};
        int[] views = {R.id.support_info_tv, android.R.id.text1, R.id.support_cont_www, R.id.support_cont_email,
                R.id.support_cont_twitt, R.id.support_cont_faceb, R.id.support_cont_vk};

        for (int i = 0; i < views.length; i++) {
            // Math.min(i, 2) picks the room item: i = 0 is info, i = 1 the FAQ, and i = 2 to 6 all
            // reopen item 2, the contacts; for example, i = 4 checks the email row there.
            room.onItemClick(null, null, Math.min(i, 2), 0);
            settle();
            View view = room.lastFragment.getView().findViewById(views[i]);
            // The first two views are text views themselves, while each contact row holds its text
            // in a support_cont_tv child.
            TextView text = i < 2 ? (TextView) view : (TextView) view.findViewById(R.id.support_cont_tv);
            assertEquals(expected[i], text.getText().toString());
            // getGlobalVisibleRect returns true only when some part of the view is actually on
            // screen.
            assertTrue("on screen: " + expected[i], text.getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    @Test
    public void tipsScreenListsEveryTip() {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        ListView list = tips.findViewById(R.id.tips_list);

        // There is one row per TIPS entry, and the first row must be the right-menu tip.
        assertEquals(TipsActivity.TIPS.length, list.getAdapter().getCount());
        assertEquals(tips.getString(R.string.tip_right_menu), list.getAdapter().getItem(0));
    }

    @Test
    public void airportMapsAreDownloadedAndDeleted() {
        MapLoadService service = Robolectric.setupService(MapLoadService.class);
        // Maps left by an earlier run are deleted first, so the screen starts in the not-loaded
        // state.
        service.deleteData();
        // Binding to MapLoadService is routed to this service's binder, so the activity talks to
        // the same instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MapLoadService.class),
                new ComponentName(app, MapLoadService.class), service.onBind(null));
        final AdditionalContentActivity activity = Robolectric.buildActivity(AdditionalContentActivity.class).setup().get();
        settle();
        final AdditionalContentActivity.Section maps = activity.mapsSection;
        assertEquals(activity.getString(R.string.content_not_loaded), maps.statusView.getText().toString());

        maps.downloadButton.performClick();
        // The download counts as done only when the service has stopped, reports the data
        // downloaded and the delete button is enabled.
        MainTestSupport.waitFor("the airport maps", () -> !service.isRunning() && service.getInfo().isDownloaded()
                && maps.deleteButton.isEnabled());

        assertFalse(service.getInfo().download.files.isEmpty());
        // Every file named in the download info must exist in the service's data folder.
        for (String name : service.getInfo().download.files.keySet()) {
            assertTrue(name, new File(service.loadData.getDataFolderName(), name).exists());
        }
        assertTrue(maps.statusView.getText().toString().startsWith(activity.getString(R.string.content_downloaded)));

        maps.deleteButton.performClick();
        // The status is read right after the click with no waiting, so deletion must update it
        // synchronously.
        assertEquals(activity.getString(R.string.content_not_loaded), maps.statusView.getText().toString());
    }
}
