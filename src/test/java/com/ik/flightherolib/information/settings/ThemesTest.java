/*
 * Checks under Robolectric that the theme setting takes effect, and that text in many layouts, the
 * search toolbar and several dialogs keeps a contrast of at least 3:1 with whatever lies behind
 * it, in theme values 0 and 1. Each test saves a theme, starts a screen, adds or finds views, lays
 * the window out at a fixed 1080 by 1920 and walks the view tree. The walk works out a background
 * colour by blending colour and bitmap backgrounds from the root down over the theme's window
 * colour. It then blends the text colour over that background and compares the two by relative
 * luminance. TripPlacesTest also calls layOut, contrast and middle.
 */
package com.ik.flightherolib.information.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.DropSortAdapter;
import com.ik.flightherolib.adapters.WeatherItemAdapter;
import com.ik.flightherolib.bottomsheets.MapSettingsBottomSheet;
import com.ik.flightherolib.filtermenu.FilterActivity;
import com.ik.flightherolib.information.flight.FlightShareBottomSheet;
import com.ik.flightherolib.information.trip.TripsTestSupport;
import com.ik.flightherolib.main.MainTestSupport;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.SortItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.search.SearchFlightActivity;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.views.ClearsEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "Theme" setting applies the theme it names, and the rows read in the dark and the light theme. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ThemesTest {

    @Before
    public void setUp() {
        // TripsTestSupport prepares each test through standIn; closeAll in tearDown runs after
        // each test, even a failing one.
        TripsTestSupport.standIn();
    }

    @After
    public void tearDown() {
        TripsTestSupport.closeAll();
    }

    @Test
    public void choosingLightRestartsTheScreenInTheLightTheme() {
        // Starting with no intent opens the general settings; clicking the theme row opens its
        // choice dialog, which idle lets appear before a choice is made.
        SettingGeneralActivity general = start(SettingGeneralActivity.class, null);
        general.findViewById(R.id.setting_theme).performClick();
        idle();
        // The choice is found by its label in the theme string array rather than by a fixed index,
        // so the order of the array does not matter.
        SettingsTest.pick(Arrays.asList(general.getResources().getStringArray(R.array.theme)).indexOf("Light"));
        // Choosing a theme restarts the screen, so the activity the old screen launched is started
        // from its intent and inspected instead of the old instance.
        SettingGeneralActivity restarted = start(SettingGeneralActivity.class, shadowOf(general).getNextStartedActivity());
        TypedValue light = new TypedValue();
        // isLightTheme resolves to nonzero data in a light theme and to zero in a dark one.
        restarted.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, light, true);
        assertTrue("the light theme is applied", light.data != 0);
    }

    @Test
    public void rowsReadInBothThemes() {
        // Passes the stored Theme values 0 and 1, each saved before the screen starts so every
        // layout below is inflated under it.
        for (int theme = 0; theme < 2; theme++) {
            SettingsDataHelper.saveSettingsData("Theme", theme);
            // The board screen is started for departures from JFK; the direction extra carries the
            // enum constant's name under the enum class's name as key.
            Intent board = new Intent().putExtra("code", "JFK")
                    .putExtra(FlightItem.DirectionMode.class.getName(), FlightItem.DirectionMode.DEPARTURE.name());
            FilterActivity screen = start(FilterActivity.class, board);
            ViewGroup page = screen.findViewById(android.R.id.content);
            LayoutInflater inflater = screen.getLayoutInflater();
            // Children the screen already has are left out; only the rows added from here on are
            // filled and checked.
            int first = page.getChildCount();
            for (int row : new int[]{R.layout.adapter_item_flight, R.layout.adapter_item_flight_schedule, R.layout.adapter_item_flightboard,
                    R.layout.adapter_item_airline, R.layout.adapter_item_airport, R.layout.headlines_airport_simple, R.layout.twit_list,
                    R.layout.adapter_time_range_header, R.layout.adapter_item_board_time_dialog}) {
                // Each row is inflated with the page as parent and attached at once.
                inflater.inflate(row, page, true);
            }
            // the time range picker marks its chosen hours with this colour
            page.getChildAt(page.getChildCount() - 1).setBackgroundColor(ContextCompat.getColor(screen, R.color.time_range_selected));
            // The status row needs its fragment layout as a parent; inflating with attach true
            // returns that parent, so the whole status fragment with the row inside is what goes
            // on the page.
            ViewGroup statuses = (ViewGroup) inflater.inflate(R.layout.fragment_filter_status, page, false);
            page.addView(inflater.inflate(R.layout.adapter_item_status, statuses, true));
            View results = inflater.inflate(R.layout.fragment_flight_search_result, page, false);
            // The results layout gets one titled tab so the tab's text is among the checked texts.
            TabLayout tabs = results.findViewById(R.id.tabs);
            tabs.addTab(tabs.newTab().setText(R.string.direct));
            page.addView(results);
            View radar = inflater.inflate(R.layout.fragment_nearest, page, false);
            page.addView(radar);
            ViewGroup nearby = radar.findViewById(R.id.list_view);
            // check skips views that are not visible, so the list is shown and a nearby flight row
            // is put in at index 1 to be checked.
            nearby.setVisibility(View.VISIBLE);
            nearby.addView(inflater.inflate(R.layout.adapter_item_near_flight, nearby, false), 1);
            ((ClearsEditText) radar.findViewById(R.id.search)).setText("BA");
            // A sort row built from a single sort entry whose first argument is null, taken at
            // position 0.
            DropSortAdapter<FlightItem> sort = new DropSortAdapter<>(screen, Collections.singletonList(new SortItem<FlightItem>(null, R.string.status)));
            page.addView(sort.getView(0, null, page));
            WeatherItemAdapter days = new WeatherItemAdapter(screen, null);
            WeatherItem day = new WeatherItem();
            day.date = new Date();
            // Only the second time-of-day entry of the day gets values before the group row is
            // built; the day's date is now.
            day.timeOfDay.get(1).weatherCode = 113;
            day.timeOfDay.get(1).tempF = 50;
            days.setItems(Collections.singletonList(day));
            page.addView(days.getGroupView(0, false, null, page));
            // The search action view goes into the toolbar, not the page, so it is checked on its
            // own after the page loop.
            View search = inflater.inflate(R.layout.main_search_action_view, screen.getToolbar(), false);
            screen.getToolbar().addView(search);
            ((ClearsEditText) search.findViewById(R.id.search_edit)).setText("Lufthansa");
            for (int i = first; i < page.getChildCount(); i++) {
                // Filling comes before layout so the new texts are measured; check skips empty
                // texts, which would otherwise go unchecked.
                fill(page.getChildAt(i));
            }
            // Laying out the whole decor view gives every added row a height, which check requires
            // of each text.
            layOut(screen.getWindow().getDecorView());
            for (int i = first; i < page.getChildCount(); i++) {
                check(page.getChildAt(i), "theme " + theme);
            }
            check(search, "toolbar, theme " + theme);
            // statuses are written in their own colours, in rows and in the map headers
            for (String status : new String[]{"S", "C", "R", "L", "D", "E", "U"}) {
                FlightItem flight = new FlightItem();
                flight.status = status;
                assertTrue(status + ", theme " + theme, contrast(flight.getStatusColor(), behind(page)) >= 3);
            }

            MapSettingsBottomSheet settings = new MapSettingsBottomSheet();
            settings.show(screen);
            FlightShareBottomSheet share = FlightShareBottomSheet.newInstance(new FlightItem());
            share.show(screen);
            idle();
            // Both sheets are shown and idled first so their dialogs exist; each dialog's window
            // is laid out at the same size before its texts are checked.
            for (android.app.Dialog sheet : new android.app.Dialog[]{settings.getDialog(), share.getDialog()}) {
                check(layOut(sheet.getWindow().getDecorView()), "sheet, theme " + theme);
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchToolbarArrowAndDialogButtonsReadInBothThemes() {
        for (int theme = 0; theme < 2; theme++) {
            // The same two theme values as above, each saved before the search screen starts.
            SettingsDataHelper.saveSettingsData("Theme", theme);
            SearchFlightActivity search = start(SearchFlightActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchFlightActivity.class));
            Toolbar bar = search.getToolbar();
            // Real pixels need the native graphics mode; the bitmap matches the laid-out size so
            // every view pixel lands inside it, since getPixel throws outside its bounds.
            Bitmap drawn = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            layOut(search.getWindow().getDecorView()).draw(new Canvas(drawn));
            double arrow = 0;
            for (int i = 0; i < bar.getChildCount(); i++) {
                View child = bar.getChildAt(i);
                // The navigation button is the toolbar child showing the very drawable object used
                // as the navigation icon; if none matches, arrow stays 0 and the assertion fails.
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == bar.getNavigationIcon()) {
                    android.graphics.Rect at = MainTestSupport.bounds(child);
                    int background = behind(child);
                    // The arrow passes if its most contrasting pixel reaches 3:1 against the
                    // colour behind the button; pixels of the background itself give about 1:1 and
                    // cannot lower the maximum.
                    for (int x = at.left; x < at.right; x++) {
                        for (int y = at.top; y < at.bottom; y++) {
                            arrow = Math.max(arrow, contrast(drawn.getPixel(x, y), background));
                        }
                    }
                }
            }
            assertTrue("flight search's back arrow, theme " + theme + ": " + arrow, arrow >= 3);

            SettingGeneralActivity general = start(SettingGeneralActivity.class, null);
            general.findViewById(R.id.setting_theme).performClick();
            idle();
            // The theme dialog opened from the settings row is checked in the same pass, under the
            // theme just saved.
            check(layOut(SettingsTest.dialog().getWindow().getDecorView()), "theme dialog, theme " + theme);
        }
    }

    /** Gives each empty text of a row the text the screen would show there. */
    static void fill(View view) {
        // EditTexts count too, being TextViews; a text already set is kept.
        if (view instanceof TextView && ((TextView) view).getText().length() == 0) {
            ((TextView) view).setText("12:00 Text");
        }
        // Recurses into every child of a group; a non-group view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fill(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Measures exactly 1080 by 1920 and places the view at the origin, and returns the same view
     * so callers can chain check or draw on it. Without this, views keep zero height and check's
     * room assertion fails.
     */
    public static View layOut(View window) {
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        return window;
    }

    /** Each shown text against what lies behind it (contrast of at least 3:1), and with room to show. */
    public static void check(View view, String where) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden texts
        // are not judged.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int behind = behind(view);
            // The text colour may be translucent, so it is blended over the background first,
            // because luminance ignores alpha.
            int text = over(((TextView) view).getCurrentTextColor(), behind);
            double a = luminance(text) + 0.05;
            double b = luminance(behind) + 0.05;
            // Ids of 0 or below, such as a view without an id, get no resource name, since looking
            // one up would throw.
            String what = where + " " + (view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "") + ": \"" + ((TextView) view).getText() + "\" " + Integer.toHexString(text) + " on " + Integer.toHexString(behind);
            assertTrue(what, Math.max(a, b) / Math.min(a, b) >= 3);
            // A text with zero height cannot show, so it fails even when its colours pass.
            assertTrue(what + " has no room", view.getHeight() > 0);
        }
        // Children are checked whether or not the group itself had text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            check(((ViewGroup) view).getChildAt(i), where);
        }
    }

    /** The colour behind a view: its own and its parents' colour backgrounds over the theme's window colour. */
    static int behind(View view) {
        int below;
        // Recursion reaches the root first, so each level's background is blended over all of its
        // ancestors'.
        if (view.getParent() instanceof View) {
            below = behind((View) view.getParent());
        } else {
            TypedValue window = new TypedValue();
            // At the root, the theme's colorBackground stands for the window colour.
            view.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, window, true);
            below = window.data;
        }
        Drawable background = view.getBackground();
        // Only colour and bitmap backgrounds count; any other drawable, or none, leaves the colour
        // below unchanged.
        if (background instanceof ColorDrawable) {
            return over(((ColorDrawable) background).getColor(), below);
        }
        if (background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap() != null) {
            // A bitmap background counts as its middle pixel, blended like a colour.
            return over(middle(background), below);
        }
        return below;
    }

    /** The colour an image (a placeholder) shows at its middle; its pixels are read with native graphics. */
    public static int middle(Drawable image) {
        Bitmap pixels = ((BitmapDrawable) image).getBitmap();
        // For a 48 by 48 bitmap this reads pixel (24, 24); the drawable must be a BitmapDrawable
        // holding a bitmap, or the cast or the read fails.
        return pixels.getPixel(pixels.getWidth() / 2, pixels.getHeight() / 2);
    }

    /** The contrast of two colours, from 1 to 21. */
    public static double contrast(int one, int two) {
        // Each side gets 0.05 before dividing, so black against white gives 1.05 / 0.05 = 21 and
        // two equal colours give 1.
        double a = luminance(one) + 0.05;
        double b = luminance(two) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /** A popup menu has an opaque background of its own, and its texts read on it. */
    public static void menuReads(View menu, String where) {
        // Only a fully opaque colour background passes; a bitmap or any translucent colour fails
        // before the texts are checked.
        assertTrue(where + " has a background", menu.getBackground() instanceof ColorDrawable && ((ColorDrawable) menu.getBackground()).getAlpha() == 255);
        check(layOut(menu), where);
    }

    /**
     * Blends top over below by top's alpha and returns an opaque colour. For 0x80FF0000 over
     * white, a is 128/255, red stays 255, and green and blue become 255 times 127/255, which is
     * 127.
     */
    public static int over(int top, int below) {
        float a = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * a + Color.red(below) * (1 - a)),
                Math.round(Color.green(top) * a + Color.green(below) * (1 - a)),
                Math.round(Color.blue(top) * a + Color.blue(below) * (1 - a)));
    }

    static double luminance(int color) {
        // Channels are scaled to 0..1 and alpha is dropped.
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            // sRGB channels are made linear: small values are divided by 12.92, the rest go
            // through the power curve; 10/255 is about 0.0392, under the 0.03928 cut, and becomes
            // about 0.0030.
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        // Green weighs most and blue least, so pure green has luminance 0.7152 and pure blue
        // 0.0722.
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }
}
