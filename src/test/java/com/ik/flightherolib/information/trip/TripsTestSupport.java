package com.ik.flightherolib.information.trip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.apihelper.Session;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import java.util.concurrent.Callable;


/** Shared steps of the trips, account and settings tests: the stand-in, users, screens, waiting. */
public final class TripsTestSupport {

    /** 18089; another free port can be given with -Dstandin.port to run beside a busy one. */
    static final int PORT = Integer.getInteger("standin.port", 18089);

    private TripsTestSupport() {
    }

    /**
     * Starts the stand-in server once per JVM and routes every outside host to it. The signed-in
     * user is a static of the app: it is dropped, as a new process starts without one.
     */
    public static void standIn() {
        com.ik.flightherolib.objects.GlobalUser.instance = new com.ik.flightherolib.objects.GlobalUser();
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
    }

    /** A plain activity to start screens from, as the app's own screens do. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String newEmail() {
        return "t" + UUID.randomUUID().toString().substring(0, 8) + "@example.org";
    }

    /** Registers and signs in a new user on the backend stand-in, as the sign-in screen leaves it. */
    public static UserItem signIn(String name) {
        String email = newEmail();
        final Object[] answers = new Object[3];
        AppRest.register(email, "secret1", name, "Tester", r -> answers[0] = r, e -> answers[0] = e);
        waitFor("registered", () -> answers[0] != null);
        AppRest.login(email, "secret1", session -> answers[1] = session, e -> answers[1] = e);
        waitFor("signed in", () -> answers[1] != null);
        if (!(answers[1] instanceof Session)) {
            throw new AssertionError("sign-in failed: " + answers[0] + " / " + answers[1]);
        }
        Session session = (Session) answers[1];
        AppRest.getProfile("", user -> answers[2] = user, e -> answers[2] = e);
        waitFor("profile", () -> answers[2] != null);
        UserItem user = (UserItem) answers[2];
        user.token = session.getAccessToken();
        user.refreshToken = session.getRefreshToken();
        user.email = email;
        user.password = "secret1";
        GlobalUser.getInstance().setUser(user);
        AppRest.setUser(user);
        return user;
    }

    /** Makes an earlier signed-in user the current one again, as a sign-in would. */
    public static void actAs(UserItem user) {
        GlobalUser.getInstance().setUser(user);
        AppRest.setUser(user);
    }

    static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** Closes the screens a test started, as leaving them would (they leave the app's event bus). */
    public static void closeAll() {
        for (ActivityController<?> controller : STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and destroyed
            }
        }
        STARTED.clear();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(context(), type);
        } else {
            intent.setClass(context(), type);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        idle();
        return controller.get();
    }

    public static void idle() {
        MainTestSupport.idle();
    }

    /** Runs the main looper until the condition holds (background tasks and the stand-in answer meanwhile). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        MainTestSupport.waitFor(what, condition);
    }
}
