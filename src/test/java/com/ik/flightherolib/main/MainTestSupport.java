package com.ik.flightherolib.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.ik.flightherolib.information.settings.ThemesTest;
import org.robolectric.RuntimeEnvironment;

import com.apihelper.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.UserPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gmsstandin.StandInMap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the main-sections and search tests: the stand-in, MainActivity, waiting. */
public final class MainTestSupport {

    private MainTestSupport() {
    }

    /** Starts the stand-in server once per JVM and routes every outside host to it. */
    public static void standIn() {
        try {
            standin.StandInServer.start(18089);
        } catch (BindException e) {
            // already running (an earlier test class or CI's own server)
        } catch (Exception e) {
            if (!(e.getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            }
        }
        UserPreferences.saveParamsData(UserPreferences.STAND_IN_HOST, "127.0.0.1:18089");
    }

    /**
     * State a new process starts with: no user signed in and the app's database opened anew in
     * this test's data folder (both are kept in statics, which outlive a test's Application).
     */
    public static void freshProcess() {
        GlobalUser.instance = new GlobalUser();
        AppRest.setUser(null);
        if (StorageHelper.instance != null) {
            try {
                BusProvider.unregister(StorageHelper.instance);
            } catch (IllegalArgumentException notRegistered) {
                // already off the bus
            }
            StorageHelper.instance = null;
        }
    }

    /** MainActivity as the launcher leaves it, with the privacy policy and the intro already seen. */
    public static MainActivity openMain() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_accepted", true)
                .putBoolean("no_longer_offer", true)
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class));
        MainActivity activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Opens a section from the left drawer and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T openSection(MainActivity activity, int itemId) {
        View item = activity.findViewById(itemId);
        item.performClick();
        // the drawer adds the section's fragment 400 ms after the click, as the drawer closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("section shown", () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            return f != null && f.getView() != null;
        });
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the stand-in answer for the given real time, running the main looper. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** Runs the main looper until the condition holds (background tasks and the stand-in answer meanwhile). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 40000;
        try {
            while (true) {
                idle();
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

    /**
     * Lays the window out at 1080x1920 and checks each shown text (3:1) against the colour drawn
     * behind its middle, read from the window drawn once with its texts blanked (needs
     * GraphicsMode NATIVE).
     */
    public static void drawnReadable(View root, String where) {
        ThemesTest.layOut(root);
        List<TextView> texts = new ArrayList<>();
        List<CharSequence> words = new ArrayList<>();
        shownTexts(root, texts);
        for (TextView text : texts) {
            words.add(text.getText());
            text.setText("");
        }
        Bitmap drawn = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(drawn));
        for (int i = 0; i < texts.size(); i++) {
            TextView text = texts.get(i);
            text.setText(words.get(i));
            android.graphics.Rect at = bounds(text);
            int behind = drawn.getPixel(Math.min(1079, at.centerX()), Math.min(1919, at.centerY()));
            assertTrue(where + ": \"" + words.get(i) + "\" " + Integer.toHexString(text.getCurrentTextColor()) + " on " + Integer.toHexString(behind),
                    ThemesTest.contrast(ThemesTest.over(text.getCurrentTextColor(), behind), behind) >= 3);
        }
    }

    /** Where a view lies in its window. */
    public static android.graphics.Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static void shownTexts(View view, List<TextView> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Registers and signs in a user on the backend stand-in, as the sign-in screen leaves it. */
    public static UserItem signIn(String email, String name) {
        final Object[] answers = new Object[3];
        AppRest.register(email, "secret1", name, "Tester", r -> answers[0] = r, e -> answers[0] = e);
        waitFor("registered", () -> answers[0] != null);
        AppRest.login(email, "secret1", session -> answers[1] = session, e -> answers[1] = e);
        waitFor("signed in", () -> answers[1] != null);
        Session session = (Session) answers[1];
        AppRest.getProfile("", user -> answers[2] = user, e -> answers[2] = e);
        waitFor("profile", () -> answers[2] != null);
        UserItem user = (UserItem) answers[2];
        user.token = session.getAccessToken();
        user.refreshToken = session.getRefreshToken();
        GlobalUser.getInstance().setUser(user);
        AppRest.setUser(user);
        return user;
    }

    /** The first and last points of the map's lines. */
    public static List<LatLng> ends(StandInMap map) {
        List<LatLng> ends = new ArrayList<>();
        for (Polyline line : map.polylines()) {
            ends.add(line.getPoints().get(0));
            ends.add(line.getPoints().get(line.getPoints().size() - 1));
        }
        return ends;
    }

    /** The positions of the map's markers. */
    public static List<LatLng> marked(StandInMap map) {
        List<LatLng> marked = new ArrayList<>();
        for (Marker marker : map.markers()) {
            marked.add(marker.getPosition());
        }
        return marked;
    }

    /** Whether each point has a marker on the map and lies in the camera's view. */
    public static boolean inView(StandInMap map, GoogleMap googleMap, List<LatLng> points) {
        LatLngBounds shown = googleMap.getProjection().getVisibleRegion().latLngBounds;
        for (LatLng point : points) {
            if (!marked(map).contains(point) || !shown.contains(point)) {
                return false;
            }
        }
        return true;
    }
}
