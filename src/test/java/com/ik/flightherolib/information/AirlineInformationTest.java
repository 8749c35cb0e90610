/*
 * Opens the airline screen through ActionsController.startAirlineInfo, follows the intent it
 * starts into an AirlineInformationActivity, and reads its fragments' views through
 * fragmentHelper. The helpers standIn, feeds, host, nextStarted, open, waitFor, text, selectTab
 * and clickLink come from InfoTestSupport. Only the first test signs up, and DataLoader.logout
 * after every test keeps a session from carrying over.
 */
package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import com.ik.flightherolib.ActionsController;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.info.airlines.AirlineNewsFragment;
import com.ik.flightherolib.info.airlines.AirlineNotesFragment;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;
import com.ik.flightherolib.information.airline.AirlineInformationFragment;
import com.ik.flightherolib.information.airline.AirlineTwitterFragment;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.views.InfoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The airline screen, started the way the app starts it (ActionsController.startAirlineInfo). */
@RunWith(RobolectricTestRunner.class)
public class AirlineInformationTest {

    @Before
    public void setUp() {
        standIn();
    }

    @After
    public void signOut() {
        DataLoader.logout();
    }

    /**
     * Screen rectangle built from a view's on-screen position and its size, used to check that two
     * views do not overlap.
     */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void informationTwitterNewsAndNotes() {
        signUp("Fay");
        feeds();
        ActionsController.startAirlineInfo(host(), DBConnector.getAirline("BA"));
        // startAirlineInfo only starts an intent; nextStarted takes that intent and open builds
        // the activity. Its data loads asynchronously, so the test waits for isLoading to turn
        // false.
        final AirlineInformationActivity activity = open(nextStarted());
        waitFor("airline loaded", () -> !activity.isLoading());

        View info = activity.fragmentHelper.getFragment(AirlineInformationFragment.class.getName()).getView();
        assertEquals("British Airways", text(info, R.id.airline_info_name));
        assertTrue(text(info, R.id.airline_info_codes).contains("BAW"));
        // The first child of the content group is taken as the website row. Its link must have a
        // height and must sit clear of both its label and its icon.
        InfoView website = (InfoView) ((android.view.ViewGroup) info.findViewById(R.id.airline_info_content)).getChildAt(0);
        assertTrue(website.link.getHeight() > 0);
        assertFalse("label and link apart", Rect.intersects(bounds(website.label), bounds(website.link)));
        assertFalse("icon and label apart", Rect.intersects(bounds(website.image), bounds(website.label)));

        selectTab(activity, AirlineTwitterFragment.class);
        final ListView tweets = activity.fragmentHelper.getFragment(AirlineTwitterFragment.class.getName()).getView().findViewById(R.id.tw_list);
        // Tweets arrive asynchronously; the wait requires more than one row in the adapter.
        waitFor("tweets", () -> tweets.getAdapter() != null && tweets.getAdapter().getCount() > 1);

        // The news tab must already be added. Once selected, it must list at least one headline,
        // and the notes tab must be present as well.
        assertTrue(activity.fragmentHelper.added(AirlineNewsFragment.class.getName()));
        selectTab(activity, AirlineNewsFragment.class);
        final ListView headlines = activity.fragmentHelper.getFragment(AirlineNewsFragment.class.getName()).getView().findViewById(R.id.lll);
        waitFor("headlines", () -> headlines.getAdapter() != null && headlines.getAdapter().getCount() > 0);

        assertTrue(activity.fragmentHelper.added(AirlineNotesFragment.class.getName()));
    }

    @Test
    public void facebookRowOpensTheAirlinesPage() {
        feeds();
        ActionsController.startAirlineInfo(host(), DBConnector.getAirline("LH"));
        final AirlineInformationActivity activity = open(nextStarted());
        waitFor("airline loaded", () -> !activity.isLoading());
        // Clicking the row labelled with the facebook string must start an intent whose data is
        // the airline's page URL.
        clickLink(activity.fragmentHelper.getFragment(AirlineInformationFragment.class.getName()).getView(), activity.getString(R.string.facebook));
        assertEquals("http://www.facebook.com/lufthansa", nextStarted().getDataString());
    }
}
