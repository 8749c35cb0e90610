/*
 * Robolectric tests, on API 35, of the sign-in screen AuthorizeActivity: e-mail sign-up, a sign-up
 * refused for unequal passwords, e-mail sign-in followed by sign-out from profile settings, a
 * wrong password, password restore, and the social buttons. Each test starts the screen through
 * TripsTestSupport.start and types into whichever fragment fills fragment_content. It then clicks
 * that fragment's button and polls with waitFor until the activity finishes, the signed-in user
 * changes or the content fragment is swapped. Users for the sign-in tests are registered straight
 * through AppRest.register first, so only the sign-in half goes through the screen.
 */
package com.ik.flightherolib.information.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.account.PasswordSendedFragment;
import com.ik.flightherolib.info.account.RestorePasswordFragment;
import com.ik.flightherolib.info.account.SignInFragment;
import com.ik.flightherolib.info.account.SignUpFragment;
import com.ik.flightherolib.information.settings.ProfileSettingsFragment;
import com.ik.flightherolib.information.settings.SettingsActivityNew;
import com.ik.flightherolib.information.trip.TripsTestSupport;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static com.ik.flightherolib.information.trip.TripsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccountTest {

    @After
    public void tearDown() {
        TripsTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        TripsTestSupport.standIn();
    }

    /**
     * The screen shows one step at a time in fragment_content; this returns whichever fragment is
     * there now, so callers check its type after each click.
     */
    static Fragment content(AuthorizeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Sets the field text directly; no key events are sent.
     */
    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * With flights or places kept on the device, a new sign-in first asks whether to add them to
     * the account; the question is answered "no thanks".
     */
    static void answerMergeQuestion() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Does nothing unless the latest dialog is a showing MaterialDialog with a visible
        // negative button, so it can run on every waitFor poll with no effect when no question was
        // asked.
        if (dialog instanceof com.afollestad.materialdialogs.MaterialDialog && dialog.isShowing()) {
            View no = ((com.afollestad.materialdialogs.MaterialDialog) dialog)
                    .getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE);
            if (no != null && no.getVisibility() == View.VISIBLE) {
                no.performClick();
            }
        }
    }

    static AuthorizeActivity openAuthorize() {
        // WHO_CALL is set to 0, the caller value every test here uses.
        return start(AuthorizeActivity.class, new Intent().putExtra(AuthorizeActivity.WHO_CALL, 0));
    }

    @Test
    public void signUpByEmailSignsTheNewUserIn() {
        AuthorizeActivity activity = openAuthorize();
        // The heading, white for this caller, has the theme's primary colour behind it.
        assertTrue(((View) activity.findViewById(R.id.title).getParent()).getBackground() != null);
        activity.findViewById(R.id.email_sign_up).performClick();
        idle();
        Fragment signUp = content(activity);
        assertTrue(signUp instanceof SignUpFragment);
        String email = TripsTestSupport.newEmail();
        type(signUp, R.id.name_edt, "Anna");
        type(signUp, R.id.surname_edt, "Berg");
        type(signUp, R.id.email_edt, email);
        type(signUp, R.id.password_edt, "secret1");
        type(signUp, R.id.confirm_password_edt, "secret1");
        signUp.getView().findViewById(R.id.sign_up_btn).performClick();

        // The merge question may appear before the screen closes, so it is answered on each poll;
        // the activity finishing marks the sign-up as done.
        waitFor("signed up", () -> {
            answerMergeQuestion();
            return activity.isFinishing();
        });
        assertTrue(GlobalUser.getInstance().isLoggedIn());
        assertEquals(email, GlobalUser.getInstance().getUserItem().email);
    }

    @Test
    public void signUpWithDifferentPasswordsIsRefused() {
        AuthorizeActivity activity = openAuthorize();
        activity.findViewById(R.id.email_sign_up).performClick();
        idle();
        Fragment signUp = content(activity);
        type(signUp, R.id.name_edt, "Anna");
        type(signUp, R.id.surname_edt, "Berg");
        type(signUp, R.id.email_edt, TripsTestSupport.newEmail());
        type(signUp, R.id.password_edt, "secret1");
        type(signUp, R.id.confirm_password_edt, "secret2");
        signUp.getView().findViewById(R.id.sign_up_btn).performClick();
        // Only one idle runs before the checks, so the refusal is expected to happen without a
        // server round trip.
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(GlobalUser.getInstance().isLoggedIn());
    }

    @Test
    public void signInByEmailThenSignOutFromProfileSettings() {
        String email = TripsTestSupport.newEmail();
        final Object[] registered = new Object[1];
        // Both the success and the error callback fill registered, so the wait ends on either
        // answer.
        AppRest.register(email, "secret1", "Carl", "Dahl", r -> registered[0] = r, e -> registered[0] = e);
        waitFor("registered", () -> registered[0] != null);

        AuthorizeActivity activity = openAuthorize();
        activity.findViewById(R.id.email_log_in).performClick();
        idle();
        Fragment signIn = content(activity);
        assertTrue(signIn instanceof SignInFragment);
        type(signIn, R.id.email_edt, email);
        type(signIn, R.id.password_edt, "secret1");
        signIn.getView().findViewById(R.id.sign_in_btn).performClick();
        waitFor("signed in", () -> {
            answerMergeQuestion();
            return activity.isFinishing();
        });
        UserItem user = GlobalUser.getInstance().getUserItem();
        assertTrue(GlobalUser.getInstance().isLoggedIn());
        assertEquals("Carl", user.name);

        // IS_USER 1 is passed when opening settings; the loop keeps the last
        // ProfileSettingsFragment the fragment manager holds.
        SettingsActivityNew settings = start(SettingsActivityNew.class, new Intent().putExtra(SettingsActivityNew.IS_USER, 1));
        Fragment profile = null;
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileSettingsFragment) {
                profile = f;
            }
        }
        profile.getView().findViewById(R.id.settings_logout).performClick();
        waitFor("signed out", () -> !GlobalUser.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordDoesNotSignIn() {
        String email = TripsTestSupport.newEmail();
        final Object[] registered = new Object[1];
        AppRest.register(email, "secret1", "Carl", "Dahl", r -> registered[0] = r, e -> registered[0] = e);
        waitFor("registered", () -> registered[0] != null);
        AuthorizeActivity activity = openAuthorize();
        activity.findViewById(R.id.email_log_in).performClick();
        idle();
        SignInFragment signIn = (SignInFragment) content(activity);
        type(signIn, R.id.email_edt, email);
        type(signIn, R.id.password_edt, "wrong-one");
        signIn.getView().findViewById(R.id.sign_in_btn).performClick();
        // The test treats the sign-in button being enabled again as the end of the request; the
        // toast then carries the refusal, and the sign-in step stays on screen.
        waitFor("answer", () -> signIn.signInButton.isEnabled());
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertTrue(content(activity) instanceof SignInFragment);
    }

    @Test
    public void restorePasswordFromSignIn() {
        String email = TripsTestSupport.newEmail();
        final Object[] registered = new Object[1];
        AppRest.register(email, "secret1", "Eva", "Fors", r -> registered[0] = r, e -> registered[0] = e);
        waitFor("registered", () -> registered[0] != null);

        AuthorizeActivity activity = openAuthorize();
        activity.findViewById(R.id.email_log_in).performClick();
        idle();
        // The forgotten-password link swaps the content to RestorePasswordFragment, whose submit
        // button reuses the id sign_in_btn.
        content(activity).getView().findViewById(R.id.fgt_pass).performClick();
        idle();
        Fragment restore = content(activity);
        assertTrue(restore instanceof RestorePasswordFragment);
        type(restore, R.id.email_edt, email);
        restore.getView().findViewById(R.id.sign_in_btn).performClick();
        // A sent restore request replaces the content with PasswordSendedFragment.
        waitFor("password sent", () -> content(activity) instanceof PasswordSendedFragment);
    }

    @Test
    public void socialSignInReportsNoSignIn() {
        AuthorizeActivity activity = openAuthorize();
        // Both social buttons are clicked in a row; neither may sign anyone in or close the
        // screen.
        activity.findViewById(R.id.gp_sign_up).performClick();
        activity.findViewById(R.id.tw_sign_up).performClick();
        idle();
        assertFalse(GlobalUser.getInstance().isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
