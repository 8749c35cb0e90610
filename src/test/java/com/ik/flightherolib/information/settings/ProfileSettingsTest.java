package com.ik.flightherolib.information.settings;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.trip.TripsTestSupport;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.views.ProSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static com.ik.flightherolib.information.trip.TripsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileSettingsTest {

    /**
     * The signed-in user from setUp. Its email is used to log in again after the password change.
     */
    UserItem user;

    @After
    public void tearDown() {
        TripsTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        TripsTestSupport.standIn();
        user = TripsTestSupport.signIn("Greta");
    }

    /**
     * Returns the first ProfileSettingsFragment attached to the activity. If there is none, it
     * throws AssertionError so the test fails with a clear message.
     */
    static Fragment profileTab(SettingsActivityNew settings) {
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileSettingsFragment) {
                return f;
            }
        }
        throw new AssertionError("no profile tab");
    }

    /**
     * Both the success and error callbacks write the one-slot array, so the wait ends either way.
     * An error result then fails the cast to UserItem.
     */
    static UserItem serverProfile() {
        final Object[] answer = new Object[1];
        AppRest.getProfile("", u -> answer[0] = u, e -> answer[0] = e);
        waitFor("profile", () -> answer[0] != null);
        return (UserItem) answer[0];
    }

    @Test
    public void changeNameAndNickFromProfileSettings() {
        SettingsActivityNew settings = start(SettingsActivityNew.class, new Intent().putExtra(SettingsActivityNew.IS_USER, 1));
        Fragment tab = profileTab(settings);

        tab.getView().findViewById(R.id.name_view).performClick();
        Intent nameIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangeNameActivity.class.getName(), nameIntent.getComponent().getClassName());
        // The full name is typed into one field. The server assertions below show it must be split
        // at the space into name "Greta" and surname "Holm".
        ChangeNameActivity name = start(ChangeNameActivity.class, nameIntent);
        ((EditText) name.findViewById(R.id.user_name)).setText("Greta Holm");
        name.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The activity finishing is the sign that the save went through. Until it finishes, the
        // next row is not clicked.
        waitFor("name saved", name::isFinishing);

        tab.getView().findViewById(R.id.nick_view).performClick();
        // The nick row opens the same ChangeNameActivity, so its intent must select nick editing.
        // "gholm" is expected to land in nickName.
        ChangeNameActivity nick = start(ChangeNameActivity.class, shadowOf(settings).getNextStartedActivity());
        ((EditText) nick.findViewById(R.id.user_name)).setText("gholm");
        nick.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor("nick saved", nick::isFinishing);

        UserItem saved = serverProfile();
        assertEquals("Greta", saved.name);
        assertEquals("Holm", saved.surname);
        assertEquals("gholm", saved.nickName);
    }

    @Test
    public void nameWithoutSurnameIsRefused() {
        ChangeNameActivity name = start(ChangeNameActivity.class,
                new Intent().putExtra(ChangeNameActivity.EDIT_MODE, ChangeNameActivity.CHANGE_NAME));
        ((EditText) name.findViewById(R.id.user_name)).setText("Greta");
        // A single word must be refused: after idling, the activity is still open and the latest
        // toast reads enter_surname.
        name.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        assertFalse(name.isFinishing());
        assertEquals(name.getString(R.string.enter_surname), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordThenSignInWithIt() {
        SettingsActivityNew settings = start(SettingsActivityNew.class, new Intent().putExtra(SettingsActivityNew.IS_USER, 1));
        profileTab(settings).getView().findViewById(R.id.settings_change_pass).performClick();
        SettingsChangePassActivity change = start(SettingsChangePassActivity.class, shadowOf(settings).getNextStartedActivity());
        ((EditText) change.findViewById(R.id.old_pass)).setText("secret1");
        ((EditText) change.findViewById(R.id.new_pass)).setText("better22");
        change.findViewById(R.id.bt_change).performClick();
        waitFor("changed", change::isFinishing);
        assertEquals(change.getString(R.string.pass_changed), ShadowToast.getTextOfLatestToast());

        final Object[] session = new Object[1];
        // Logging in with the new password must yield a Session. A failure stores the error
        // instead and fails the instanceof check.
        AppRest.login(user.email, "better22", s -> session[0] = s, e -> session[0] = e);
        waitFor("signed in", () -> session[0] != null);
        assertTrue(session[0] instanceof com.apihelper.Session);
    }

    @Test
    public void privacyFlagsAreSentWhenSettingsClose() {
        // Built through a controller rather than start, so the test can pause, stop and destroy
        // the activity, which is when the flags must be sent.
        ActivityController<SettingsActivityNew> controller = Robolectric.buildActivity(SettingsActivityNew.class,
                new Intent(TripsTestSupport.context(), SettingsActivityNew.class).putExtra(SettingsActivityNew.IS_USER, 1)).setup();
        idle();
        Fragment tab = profileTab(controller.get());
        ProSwitch statistics = tab.getView().findViewById(R.id.sw_statistics);
        boolean shown = statistics.isChecked();
        // Setting the state and then clicking mirrors a real tap, so both the checked-change and
        // click listeners run.
        statistics.setChecked(!shown);
        statistics.performClick();
        controller.pause().stop().destroy();
        // The server is polled until showStat equals the flipped value.
        waitFor("flags sent", () -> serverProfile().showStat == !shown);
    }

    @Test
    public void linkingSocialAccountsReportsNoSignIn() {
        SettingsActivityNew settings = start(SettingsActivityNew.class, new Intent().putExtra(SettingsActivityNew.IS_USER, 1));
        Fragment tab = profileTab(settings);
        // Switching on Twitter and Foursquare without completing any sign-in must leave both ids
        // null or empty and the user still signed in.
        for (int id : new int[]{R.id.sw_twitter, R.id.sw_foursquare}) {
            ProSwitch sw = tab.getView().findViewById(id);
            sw.setChecked(true);
            sw.performClick();
            idle();
        }
        UserItem cached = GlobalUser.getInstance().getUserItem();
        assertTrue(cached.twId == null || cached.twId.isEmpty());
        assertTrue(cached.fsqId == null || cached.fsqId.isEmpty());
        assertTrue(GlobalUser.getInstance().isLoggedIn());
    }
}
