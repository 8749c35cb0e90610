/*
 * Drives the app's start under Robolectric. Before each test, freshStart resets shared state.
 * launch() builds Launcher and advances the main looper a second at a time until Launcher
 * finishes, then returns the intent it started. Each test checks that this intent targets
 * MainActivity, then goes further: one renders MainActivity to a PNG and prints its texts, one
 * checks that old favourite lists in shared preferences reach the database and are removed, and
 * others check through the SoundPool shadow whether a sound played. Settings saved with
 * SettingsDataHelper before launch() decide the sound outcomes.
 */
package com.ik.flightherofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start the way a user starts it: Launcher (a Splash) waits for the application, the
 * porting of old favourites and the database, then opens MainActivity with its first section.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Before
    public void freshStart() {
        // Runs first, ahead of the flag changes below, so every test starts from MainTestSupport's
        // prepared state.
        MainTestSupport.standIn();
        // A release build shows the splash; the flag lives on across tests in one JVM.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        // Undoes the true that laterLaunchSkipsTheWait sets on this static flag, so the other
        // tests go through the waiting splash.
        FlightHero.setSkipSplashStart(false);
    }

    /** Runs Launcher until it hands over, returns the intent it started. */
    private static Intent launch() {
        // setup() runs create, start and resume, so the splash's waiting has already begun when
        // the loop starts.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The splash checks once a second; the porting loader finishes on its own thread meanwhile.
        long end = System.currentTimeMillis() + 40000;
        // Stops when Launcher calls finish or after 40 seconds of real time, whichever comes
        // first; on a timeout the assertion below fails rather than the test hanging.
        while (!launcher.isFinishing() && System.currentTimeMillis() < end) {
            // Moves only simulated time, by one second per pass, which runs the splash's
            // once-a-second check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                // idleFor does not wait for other threads, so this short real sleep lets the
                // loader thread make progress between checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked exception so launch() needs no throws clause.
                throw new IllegalStateException(e);
            }
        }
        assertTrue("the splash closes once it hands over", launcher.isFinishing());
        // Removes and returns the first intent Launcher started from the shadow's queue.
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * The README's start command: Launcher into MainActivity, then a PNG of the screen reached in
     * target/screenshot.png and the texts on it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void startsFromLauncherIntoMainActivity() throws Exception {
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the very intent Launcher produced, so any extras it carried reach
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The first simulated second lets work posted during setup run before the wait for the
        // section's loader.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainTestSupport.settle(2000); // the section's list loads on its own thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // rows finish fading in
        assertNotNull("the saved (or first) drawer section is shown",
                main.getSupportFragmentManager().findFragmentById(R.id.fragment_content));

        View root = main.getWindow().getDecorView();
        // The sizes are exact pixels matching the w360dp-h640dp-xxhdpi qualifier: at xxhdpi one dp
        // is three pixels, so 360 × 3 = 1080 and 640 × 3 = 1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing real pixels depends on the NATIVE graphics mode set on the class.
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the working directory of the test run.
        File png = new File("target/screenshot.png");
        // The mkdirs result is ignored; if the folder cannot be made, opening the stream below
        // throws instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only checks that bytes were written, not what the image shows.
        assertTrue(png.length() > 0);

        List<String> texts = new ArrayList<>();
        // Content texts are collected before toolbar texts, so the printed list follows that
        // order.
        collectTexts(main.findViewById(R.id.fragment_content), texts);
        collectTexts(main.getToolbar(), texts);
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + " ("
                + main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass().getSimpleName()
                + "), screenshot " + png.getAbsolutePath());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    /**
     * Depth-first walk that appends, in child order, the non-empty text of each visible TextView.
     * A view that is null or not VISIBLE (INVISIBLE or GONE) is skipped together with its whole
     * subtree, so texts under a hidden parent never appear even when the children themselves are
     * visible.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void oldFavouritesArePortedAndIntroPlaysWhenSwitchedOn() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the old JSON lists are in place before launch() starts
        // the porting.
        context.getSharedPreferences("fav_lists", Context.MODE_PRIVATE).edit()
                .putString("fav_flights", "[{\"FHID\":\"BA117-porttest\",\"AirlineCode\":\"BA\",\"FlightNumber\":117,"
                        + "\"OriginCode\":\"LHR\",\"DestCode\":\"JFK\"}]")
                .putString("fav_airports", "[{\"Code\":\"CDG\",\"Name\":\"Charles de Gaulle\"}]")
                .commit();
        context.getSharedPreferences("search_res_lists", Context.MODE_PRIVATE).edit().putString("old", "x").commit();
        // Both sound settings at 1 make the intro expected to play during this launch.
        SettingsDataHelper.saveSettingsData("Sound Configuration", 1);
        SettingsDataHelper.saveSettingsData("Startup Sound", 1);

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        // The SoundPool shadow records each resource played, so the intro is observed without any
        // audio.
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.intro));
        List<String> flights = new ArrayList<>();
        // Each favourite flight's code is expected to equal the FHID given in the old JSON.
        for (FlightItem flight : DBActionsController.selectAllFlightsFromFavourites()) {
            flights.add(flight.code);
        }
        assertTrue(flights.toString(), flights.contains("BA117-porttest"));
        List<String> airports = new ArrayList<>();
        for (AirportItem airport : DBActionsController.selectAllAirportsFromFavourites()) {
            airports.add(airport.code);
        }
        assertTrue(airports.toString(), airports.contains("CDG"));
        // After porting, neither old preference file may still hold its key.
        assertFalse("old lists are cleared after porting",
                context.getSharedPreferences("fav_lists", Context.MODE_PRIVATE).contains("fav_flights"));
        assertFalse(context.getSharedPreferences("search_res_lists", Context.MODE_PRIVATE).contains("old"));
    }

    @Test
    public void introStaysSilentWhenStartupSoundIsOff() {
        // Sound stays on but Startup Sound is 0: the launch must still reach MainActivity, with no
        // intro played.
        SettingsDataHelper.saveSettingsData("Sound Configuration", 1);
        SettingsDataHelper.saveSettingsData("Startup Sound", 0);

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        assertFalse(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.intro));
    }

    @Test
    public void serviceSoundsPlayWhenOnlyTheStartupSoundIsOff() {
        SettingsDataHelper.saveSettingsData("Sound Configuration", 1);
        SettingsDataHelper.saveSettingsData("Startup Sound", 0);
        SettingsDataHelper.saveSettingsData("Service Sounds", 1);

        // Plays directly, with no launch at all; with Service Sounds at 1 the inform sound must
        // play even though Startup Sound is 0.
        SoundManager.playSound(R.raw.inform, 1.0F, AudioManager.STREAM_MUSIC, 0, false);

        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.inform));
    }

    @Test
    public void laterLaunchSkipsTheWait() {
        // With the flag set, Launcher finishes and starts MainActivity within setup() itself, so
        // no looper idling follows.
        FlightHero.setSkipSplashStart(true);

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        assertTrue(launcher.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
