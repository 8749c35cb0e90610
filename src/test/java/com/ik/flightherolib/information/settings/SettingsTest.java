/*
 * Robolectric tests of the settings screens: general options, theme, toolbar colors under the
 * light theme, the consent switch, notifications, sound, units, TripIt and the general tab's
 * links. Each test changes a control and reads the stored value back through SettingsDataHelper
 * keys, and in some cases through the code that uses the value. dialog and pick work the list
 * dialogs, tap acts like a user's switch tap, and text reads a label.
 */
package com.ik.flightherolib.information.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ik.flightherolib.PrivacyActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.trip.EditTripActivity;
import com.ik.flightherolib.information.trip.TripsTestSupport;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.phantoms.AutoRefreshPhantom;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.ProSwitch;
import com.rey.material.widget.CheckBox;

import io.huq.sourcekit.HISourceKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsTest {

    @After
    public void tearDown() {
        TripsTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        TripsTestSupport.standIn();
    }

    /**
     * Casts the latest dialog Robolectric saw. A different dialog type shown last would fail the
     * cast.
     */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an entry of the list dialog the screen has just shown. */
    public static void pick(int position) {
        // Lays the dialog's recycler out at 1000 by 3000 so view holders exist. A position outside
        // the laid-out rows gives a null holder.
        RecyclerView list = dialog().getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A tap on a switch: it toggles, then its click listener runs. */
    static void tap(com.rey.material.widget.Switch sw) {
        // Changing the checked state and then clicking fires both kinds of listener in the order a
        // real tap would.
        sw.setChecked(!sw.isChecked());
        sw.performClick();
        idle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void generalSettingsAreSavedAndReadWhereUsed() {
        SettingGeneralActivity general = start(SettingGeneralActivity.class, new Intent().putExtra("TITLE_TEXT", "General"));
        // each label sits in the row of its switch or value
        assertEquals(general.animationSwitch.getParent(), general.findViewById(R.id.tv_animation).getParent());
        assertTrue(general.findViewById(R.id.setting_language).findViewById(R.id.value_language).isShown());

        // language: a list in the screen's container
        general.findViewById(R.id.setting_language).performClick();
        // The language list opens in the screen's own fragment container rather than in a dialog,
        // and the container hides again once a language is chosen.
        idle();
        assertEquals(View.VISIBLE, general.fragmentContainer.getVisibility());
        SettingList list = (SettingList) general.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView languages = list.getListView();
        languages.performItemClick(languages.getChildAt(2), 2, 2);
        idle();
        assertEquals(2, SettingsDataHelper.getData("Language"));
        assertEquals(general.getResources().getStringArray(R.array.language)[2], text(general, R.id.value_language));
        assertEquals(View.GONE, general.fragmentContainer.getVisibility());

        // refresh interval: read by the auto refresh of the lists
        general.findViewById(R.id.setting_refresh).performClick();
        idle();
        // Entry 2 is expected to store 10 * 60 * 1000 = 600000 ms. A newly built
        // AutoRefreshPhantom must read that same value.
        pick(2);
        assertEquals(10 * 60 * 1000L, SettingsDataHelper.getRefreshMs());
        assertEquals(10 * 60 * 1000L, new AutoRefreshPhantom(null).refreshMs);

        // delete old flights: the list runs opposite to the stored days
        general.findViewById(R.id.setting_delete_old).performClick();
        // Entry 1 stores 7 days, and a non-zero value turns old-flight deletion on.
        idle();
        pick(1);
        assertEquals(7, SettingsDataHelper.getData("Displaying Data delete old flights"));
        assertTrue(SettingsDataHelper.isDeleteOldEnable());
        assertEquals(general.getResources().getStringArray(R.array.delete_old)[1], text(general, R.id.value_delete_old));

        boolean animation = SettingsDataHelper.isAnimationEnable();
        // setChecked alone, without a click, must already write the animation and codeshare
        // settings. The tips switch needs tap.
        general.animationSwitch.setChecked(!animation);
        assertEquals(!animation, SettingsDataHelper.isAnimationEnable());
        general.codeshareSwitch.setChecked(false);
        assertEquals(0, SettingsDataHelper.getData("Displaying Data codeshares"));
        boolean tips = SettingsDataHelper.isTipsEnable();
        tap(general.tipsSwitch);
        assertEquals(!tips, SettingsDataHelper.isTipsEnable());
    }

    @Test
    public void themeChangeRestartsTheScreen() {
        SettingGeneralActivity general = start(SettingGeneralActivity.class, null);
        general.findViewById(R.id.setting_theme).performClick();
        idle();
        // Theme entry 1 must store theme 1, finish the screen and start SettingGeneralActivity
        // again so the new theme takes effect.
        pick(1);
        assertEquals(1, LocaleController.getTheme());
        assertTrue(general.isFinishing());
        assertEquals(SettingGeneralActivity.class.getName(),
                shadowOf(general).getNextStartedActivity().getComponent().getClassName());
    }

    /** The light theme's blue toolbar draws its back arrow and menu texts light, as the dark one does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lightThemeToolbarShowsLightArrowAndMenuText() {
        // Native graphics mode gives real pixels to sample. The theme is stored before the
        // activity starts so it applies from creation.
        SettingsDataHelper.saveSettingsData("Theme", 1);
        EditTripActivity edit = start(EditTripActivity.class, new Intent().putExtra(EditTripActivity.MODE, EditTripActivity.MODE_CREATE));
        Bitmap arrow = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        edit.getToolbar().getNavigationIcon().setBounds(0, 0, 48, 48);
        // The navigation icon is drawn into a 48 by 48 bitmap. Its centre pixel must be fully
        // opaque with a luminance above 0.8 on the 0 to 1 scale.
        edit.getToolbar().getNavigationIcon().draw(new Canvas(arrow));
        int shaft = arrow.getPixel(24, 24); // the middle of the arrow's shaft
        assertEquals(255, Color.alpha(shaft));
        assertTrue(Color.luminance(shaft) > 0.8f);
        ArrayList<View> save = new ArrayList<>();
        // The Save menu entry is found by its text, and its text color must also have a luminance
        // above 0.8.
        edit.getToolbar().findViewsWithText(save, edit.getString(R.string.info_menu_save), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(Color.luminance(((TextView) save.get(0)).getCurrentTextColor()) > 0.8f);
    }

    @Test
    public void consentSwitchOpensPrivacyOrWithdraws() {
        // With consent stored as 0, checking the switch must open PrivacyActivity rather than
        // store consent directly.
        SettingsDataHelper.saveSettingsData("consent", 0);
        SettingGeneralActivity general = start(SettingGeneralActivity.class, null);
        general.consentSwitch.setChecked(true);
        assertEquals(PrivacyActivity.class.getName(),
                shadowOf(general).getNextStartedActivity().getComponent().getClassName());

        // With consent stored as 1, unchecking withdraws it.
        SettingsDataHelper.saveSettingsData("consent", 1);
        general.consentSwitch.setChecked(false);
        assertFalse(SettingsDataHelper.isConsentEnable());
        // the withdrawal holds when the main screen starts again
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(HISourceKit.getInstance().isRecording());
    }

    @Test
    public void notificationsMasterTypesAndSound() {
        // Notification settings are tried with a signed-in user. Turning the master switch on must
        // store a positive value and enable the type switches.
        TripsTestSupport.signIn("Notified");
        SettingsNotificationActivity screen = start(SettingsNotificationActivity.class, null);
        screen.notifySwitch.setChecked(true);
        assertTrue(SettingsDataHelper.getData("Push Notification") > 0);
        assertTrue(screen.timeSwitch.isEnabled());

        boolean time = SettingsDataHelper.getData("Push Notification time changed") > 0;
        tap(screen.timeSwitch);
        assertEquals(!time, SettingsDataHelper.getData("Push Notification time changed") > 0);
        boolean friends = SettingsDataHelper.getData("Push Notification friends") > 0;
        tap(screen.friendSwitch);
        assertEquals(!friends, SettingsDataHelper.getData("Push Notification friends") > 0);

        // delivery: vibration only
        screen.soundItem.performClick();
        // In the delivery dialog the vibration box is set and then clicked, so its click handler
        // runs, and sound is unchecked. After the positive button, the stored flags must be
        // exactly 4 | 8, that is 12.
        idle();
        View custom = dialog().getCustomView();
        CheckBox vibration = custom.findViewById(R.id.sw_vibro);
        vibration.setChecked(false);
        vibration.performClick();
        ((CheckBox) custom.findViewById(R.id.sw_sound)).setChecked(false);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        int stored = SettingsDataHelper.getData("Notification");
        assertEquals(4 | 8, stored);

        // Turning the master switch off must store 0 and disable the type switches.
        screen.notifySwitch.setChecked(false);
        assertEquals(0, SettingsDataHelper.getData("Push Notification"));
        assertFalse(screen.timeSwitch.isEnabled());
    }

    @Test
    public void soundsFollowTheMasterSwitch() {
        SettingsSoundActivity screen = start(SettingsSoundActivity.class, null);
        // The sound master switch has the same rule: on stores a positive value, and off stores 0,
        // disables the startup switch and labels the row switch_text_off.
        screen.soundSwitch.setChecked(true);
        assertTrue(SettingsDataHelper.getData("Sound Configuration") > 0);
        boolean startup = SettingsDataHelper.getData("Startup Sound") > 0;
        tap(screen.startSwitch);
        assertEquals(!startup, SettingsDataHelper.getData("Startup Sound") > 0);

        screen.soundSwitch.setChecked(false);
        assertEquals(0, SettingsDataHelper.getData("Sound Configuration"));
        assertFalse(screen.startSwitch.isEnabled());
        assertEquals(screen.getString(R.string.switch_text_off), text(screen, R.id.value_sound));
    }

    @Test
    public void unitSystemSetsEveryUnitAndTemperaturesFollow() {
        SettingsUnitsActivity screen = start(SettingsUnitsActivity.class, null);
        screen.systemItem.performClick();
        idle();
        // The units menu is a popup, taken from the application's latest popup window.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ThemesTest.menuReads(popup.getContentView(), "units menu");
        ListView units = popup.getContentView().findViewById(R.id.list);
        // System entry 1 must set temperature and distance together. Temperatures are then
        // converted from Fahrenheit: (68 - 32) * 5 / 9 = 20 and (100 - 32) * 5 / 9 ≈ 37.8, which
        // rounds to 38.
        units.performItemClick(null, 1, 1);
        idle();
        assertEquals(1, SettingsDataHelper.getData("Temperature"));
        assertEquals(1, SettingsDataHelper.getData("Distance"));
        assertEquals(screen.getResources().getStringArray(R.array.system_units)[1], text(screen, R.id.value_system));
        assertEquals("+20 °C", LightConvertor.getTemperatureString(68));
        assertEquals("+38 °C", LightConvertor.getTemperatureString(100));

        // Choosing temperature entry 0 on its own switches back to Fahrenheit, so 68 is shown
        // unconverted as +68 °F.
        screen.tempItem.performClick();
        idle();
        popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle();
        assertEquals(0, SettingsDataHelper.getData("Temperature"));
        assertEquals("+68 °F", LightConvertor.getTemperatureString(68));
    }

    @Test
    public void tripItConnectWithoutSignInStaysOff() {
        SettingsTripitActivity screen = start(SettingsTripitActivity.class, null);
        assertFalse(screen.tripitSwitch.isChecked());
        // Tapping the TripIt switch without a session shows a login dialog. Cancelling it must
        // leave sync off, the switch unchecked and the import row gone.
        tap(screen.tripitSwitch);
        android.app.Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.cancel();
        idle();
        assertFalse(SettingsDataHelper.isTripItSyncEnabled());
        assertFalse(screen.tripitSwitch.isChecked());
        assertEquals(View.GONE, screen.tripitImport.getVisibility());
    }

    @Test
    public void calendarSyncSwitchAndSettingsScreensFromTheGeneralTab() {
        SettingsActivityNew settings = start(SettingsActivityNew.class, null);
        // Keeps the last GeneralSettingsFragment found among the attached fragments.
        GeneralSettingsFragment tab = null;
        for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof GeneralSettingsFragment) {
                tab = (GeneralSettingsFragment) f;
            }
        }
        boolean calendar = SettingsDataHelper.getData("Calendar Synchronisation") > 0;
        tap(tab.calendarSwitch);
        assertEquals(!calendar, SettingsDataHelper.getData("Calendar Synchronisation") > 0);

        // rows and screens line up by index. Each row must open its screen with a TITLE_TEXT extra
        // set.
        int[] rows = {R.id.settings_general, R.id.settings_notifications, R.id.settings_sound, R.id.settings_units, R.id.settings_tripit};
        Class<?>[] screens = {SettingGeneralActivity.class, SettingsNotificationActivity.class, SettingsSoundActivity.class,
                SettingsUnitsActivity.class, SettingsTripitActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.getView().findViewById(rows[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertNotEquals(null, next.getStringExtra("TITLE_TEXT"));
        }
    }
}
