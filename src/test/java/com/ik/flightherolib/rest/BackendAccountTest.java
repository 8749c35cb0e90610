/*
 * Drives account flows against the local test server that standIn() starts, through DataLoader and
 * AppRest, and checks both the callback results and the shared sign-in state in GlobalUser and
 * AppRest.BEHAVIOR_MEDIATOR. Each test signs a fresh user up with a random e-mail, signs out, and
 * then exercises sign-in, password restore, password change or duplicate sign-up against that
 * account. The callbacks put their answers in AtomicReferences, and await() runs the main looper
 * until an answer arrives or 40 s pass. A null from await() therefore means no answer came, not a
 * refusal.
 */
package com.ik.flightherolib.rest;

import static com.ik.flightherolib.rest.BackendTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apihelper.Request;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.utils.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Sign up, sign in, restore password and sign out by e-mail, through DataLoader as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class BackendAccountTest {

    @Before
    public void setUp() {
        // Runs before every test. Once the server is already bound, later calls only point the
        // client at it again and post a logout so no earlier user stays signed in.
        standIn();
    }

    /**
     * Signs in the way the e-mail sign-in screen does. It returns whatever Boolean the callback
     * delivers, or null if nothing arrives within 40 s.
     */
    private static Boolean signIn(String email, String password) {
        UserItem user = new UserItem();
        user.email = email;
        user.password = password;
        AtomicReference<Boolean> done = new AtomicReference<>();
        DataLoader.authEmail(context(), user, callback(done), 0);
        return await(done);
    }

    @Test
    public void signUpThenSignOutThenSignInWithWhatWasSignedUp() {
        // signUp() always uses the password "secret1", which is why the sign-in calls below pass
        // that literal.
        UserItem user = signUp("Ann", "Lee");
        String email = user.email;
        assertFalse(user.user_id.isEmpty());
        assertEquals("Ann", user.name);

        signOut();
        assertFalse(GlobalUser.getInstance().isLoggedIn());
        // Signing out also has to clear the mediator's session, not only GlobalUser.
        assertNull(AppRest.BEHAVIOR_MEDIATOR.getSession());

        assertTrue(signIn(email, "secret1"));
        assertTrue(GlobalUser.getInstance().isLoggedIn());
        assertEquals(email, GlobalUser.getInstance().getUserItem().email);
        assertEquals("Lee", GlobalUser.getInstance().getUserItem().surname);
    }

    @Test
    public void wrongPasswordReachesTheErrorPath() {
        String email = signUp("Bob", "Ray").email;
        signOut();

        assertFalse(signIn(email, "not-the-password"));
        assertFalse(GlobalUser.getInstance().isLoggedIn());

        AtomicReference<com.apihelper.Error> error = new AtomicReference<>();
        // AppRest.login is called directly because the DataLoader callback only yields false. The
        // raw Error is needed to check its HTTP code and the message DataLoader builds from it.
        AppRest.login(email, "wrong", null, new Request.ErrorListener() {
            @Override
            public void onError(com.apihelper.Error e) {
                error.set(e);
            }
        });
        assertEquals(401, await(error).getCode());
        assertEquals("Wrong e-mail or password", DataLoader.getErrorMessage(error.get()));
    }

    @Test
    public void signingUpTwiceWithOneEmailIsRefused() {
        String email = signUp("Cy", "Ng").email;
        signOut();
        AtomicReference<Object> done = new AtomicReference<>();
        DataLoader.signUp(context(), "Cy", "Ng", email, "other12", callback(done), 0);
        // assertEquals(false, …) is used rather than assertFalse because the reference is typed
        // Object, and because it also fails on a null timeout. That separates a refusal from a
        // missing answer.
        assertEquals(false, await(done));
    }

    @Test
    public void restorePasswordMailsAKnownAddressOnly() {
        String email = signUp("Dee", "Ok").email;
        signOut();

        AtomicReference<Boolean> known = new AtomicReference<>();
        DataLoader.restorePassword(email, callback(known));
        assertTrue(await(known));
        boolean mailed = false;
        // OUTBOX holds mail from every test in this process, so the loop looks for this address
        // instead of counting the messages.
        for (standin.BackendStandIn.Mail mail : standin.BackendStandIn.OUTBOX) {
            mailed |= mail.to.equals(email);
        }
        assertTrue(mailed);

        AtomicReference<Boolean> unknown = new AtomicReference<>();
        // A freshly generated address that was never signed up must get false.
        DataLoader.restorePassword(newEmail(), callback(unknown));
        assertFalse(await(unknown));
    }

    @Test
    public void profileOfTheSignedInUserAndTheUsersJoinedCount() {
        UserItem user = signUp("Eve", "Stone");
        AtomicReference<UserItem> profile = new AtomicReference<>();
        DataLoader.getProfile(user, callback(profile));
        assertEquals("Stone", await(profile).surname);

        // The drawer asks for the users-joined count while signed out and keeps what comes back.
        signOut();
        DataLoader.getUsersCount(context());
        // getUsersCount takes no callback. The test polls the preference until the stored count
        // becomes positive.
        until(() -> UserPreferences.getUiData(UserPreferences.USERS_JOINED) > 0);
        assertTrue(UserPreferences.getUiData(UserPreferences.USERS_JOINED) >= 1);
    }

    @Test
    public void changedPasswordSignsIn() {
        String email = signUp("Fay", "Hu").email;
        AtomicReference<Boolean> changed = new AtomicReference<>();
        DataLoader.changePassword("secret1", "newpass9", callback(changed));
        assertTrue(await(changed));
        signOut();
        // The old password must stop working once the change has gone through.
        assertFalse(signIn(email, "secret1"));
        assertTrue(signIn(email, "newpass9"));
        assertNotNull(GlobalUser.getInstance().getUserItem().token);
    }

    @Test
    public void changePasswordWithAWrongOldPasswordIsRefused() {
        String email = signUp("Gus", "Ng").email;
        AtomicReference<Boolean> changed = new AtomicReference<>();
        DataLoader.changePassword("wrong77", "newpass9", callback(changed));
        // With a wrong old password the change is refused, and the original "secret1" still signs
        // in afterwards.
        assertFalse(await(changed));
        signOut();
        assertTrue(signIn(email, "secret1"));
    }
}
