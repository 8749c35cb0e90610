package com.ik.flightherolib.rest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.apihelper.Request;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.utils.UserPreferences;

import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the backend tests: the stand-in, waiting for answers, signed-in users. */
final class BackendTestSupport {

    private BackendTestSupport() {
    }

    /**
     * The tests read the stand-in's mail outbox and push registrations, so they need it in their own
     * process: -Dbackend.standin.port=N (set per fork by the pom), else -Dstandin.port, else 18089.
     */
    static final int PORT = Integer.getInteger("backend.standin.port", Integer.getInteger("standin.port", 18089));

    static void standIn() {
        try {
            standin.StandInServer.start(PORT);
        } catch (BindException e) {
            // already running
        } catch (Exception e) {
            if (!(e.getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            }
        }
        UserPreferences.saveParamsData(UserPreferences.STAND_IN_HOST, "127.0.0.1:" + PORT);
        // A fresh process has no user database open: drop the one an earlier test left in the
        // static StorageHelper, the way signing out does.
        BusProvider.post(new LogoutEvent());
    }

    /** Signs out the way the settings screen's logout button does. */
    static void signOut() {
        DataLoader.logout();
        BusProvider.post(new LogoutEvent());
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the reference is set (at most 40 s) and returns its value. */
    static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 40000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ref.get();
    }

    /** Runs the main looper until the condition holds (at most 40 s). */
    static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A listener that keeps the answer in ref. */
    static <T> Request.Listener<T> into(final AtomicReference<T> ref) {
        return new Request.Listener<T>() {
            @Override
            public void onResponse(T response) {
                ref.set(response);
            }
        };
    }

    static <T> DataLoader.AsyncCallback<T> callback(final AtomicReference<T> ref) {
        return new DataLoader.AsyncCallback<T>() {
            @Override
            public void onResult(T result) {
                ref.set(result);
            }
        };
    }

    static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
    }

    /** Signs a new user up the way the sign-up screen does; they are the signed-in user after it. */
    static UserItem signUp(String name, String surname) {
        String email = newEmail();
        AtomicReference<Boolean> done = new AtomicReference<>();
        DataLoader.signUp(context(), name, surname, email, "secret1", callback(done), 0);
        assertTrue(await(done));
        UserItem user = GlobalUser.getInstance().getUserItem();
        assertTrue(GlobalUser.getInstance().isLoggedIn());
        return user;
    }

    /** Copy of a signed-in user's session, to act as them later with actAs. */
    static UserItem session(UserItem user) {
        UserItem copy = new UserItem();
        copy.merge(user);
        copy.token = user.token;
        copy.refreshToken = user.refreshToken;
        copy.email = user.email;
        copy.password = user.password;
        return copy;
    }

    /** Makes user the signed-in one again (their tokens, as loadCache restores them). */
    static void actAs(UserItem user) {
        GlobalUser.getInstance().cacheUser(user);
        AppRest.setUser(user);
    }
}
