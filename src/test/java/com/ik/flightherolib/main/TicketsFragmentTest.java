/*
 * Robolectric tests of the boarding-pass section. A picture returned from the add button's chooser
 * is stored, listed on the first and third tabs and opened in the gallery, then polled through the
 * backend until it is uploaded and finally deleted there. gridOnPage selects a tab and finds its
 * grid among the pager's attached pages, and serverTickets blocks until the backend lists the
 * user's tickets. A second test checks that a tickets section left for another one does not load
 * when the drawer opens.
 */
package com.ik.flightherolib.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import androidx.core.view.GravityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.GalleryActivity;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.rest.AppRest;
import com.ik.flightherolib.utils.DataStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TicketsFragmentTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
    }

    static GridView gridOnPage(TicketsFragment fragment, int tab) {
        // The tab is selected and the looper idled first, so the tab's page is built and attached
        // before the search.
        fragment.viewPager.setCurrentItem(tab);
        idle();
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            View page = fragment.viewPager.getChildAt(i);
            GridView grid = page.findViewById(android.R.id.list);
            // Pages are told apart by the add button: tab 1 is the page where it is GONE, and any
            // other tab is a page where it is not. Every page must contain that button.
            if (grid != null && grid.getAdapter() != null && (tab == 1) == (page.findViewById(R.id.addBoardingPassBtn).getVisibility() == View.GONE)) {
                return grid;
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    /** The boarding passes the backend keeps for the signed-in user. */
    static List<PhotoItem> serverTickets() {
        // AtomicReference holds the callback's list so that waitFor can poll for it; the method
        // returns only once a non-null list has arrived.
        AtomicReference<List<PhotoItem>> tickets = new AtomicReference<>();
        AppRest.getTickets(tickets::set, null);
        waitFor("server tickets", () -> tickets.get() != null);
        return tickets.get();
    }

    @Test
    public void boardingPassFromGalleryIsListedAndOpensInGallery() throws Exception {
        MainTestSupport.signIn("pass-" + System.nanoTime() + "@example.com", "Passenger");
        MainActivity main = MainTestSupport.openMain();
        // Camera permission is granted before the add button is pressed.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final TicketsFragment fragment = MainTestSupport.openSection(main, R.id.item_tickets);
        assertEquals(3, fragment.tabLayout.getTabCount());
        assertEquals(main.getString(R.string.ticketresult_unidentified), fragment.tabLayout.getTabAt(2).getText());

        // The grid's parent is the page that also holds the add button.
        View page = (View) gridOnPage(fragment, 0).getParent();
        assertNotNull("the add button shows a shape", ((android.widget.ImageView) page.findViewById(R.id.addBoardingPassBtn)).getDrawable());
        page.findViewById(R.id.addBoardingPassBtn).performClick();
        idle();
        // The chooser is read as a start-for-result, because its intent is needed to deliver the
        // picture back through receiveResult.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // the gallery hands back a picture
        File picture = new File(main.getCacheDir(), "pass.jpg");
        // A 40 by 20 bitmap saved as a JPEG at quality 90 gives a real file for the returned Uri.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("photo stored", () -> DataStorage.getAllPhotos().size() == 1);
        waitFor("photo listed", () -> gridOnPage(fragment, 0).getAdapter().getCount() == 1);
        // The same photo must also count on tab 2.
        assertEquals(1, gridOnPage(fragment, 2).getAdapter().getCount());

        GridView grid = gridOnPage(fragment, 0);
        // The click goes to the row's foreground view, which opens the gallery.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.foreground).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertNotNull(gallery);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());

        // Uploaded, it comes back under its server id; deleting it deletes it on the server.
        waitFor("uploaded", () -> serverTickets().size() == 1);
        // A new main screen and tickets section reload the list, which must then show the photo
        // under its server id.
        final TicketsFragment again = MainTestSupport.openSection(MainTestSupport.openMain(), R.id.item_tickets);
        final int serverId = serverTickets().get(0).id;
        waitFor("server id", () -> ((PhotoItem) gridOnPage(again, 0).getAdapter().getItem(0)).id == serverId);
        grid = gridOnPage(again, 0);
        assertEquals(1, grid.getAdapter().getCount());
        // performLongClick returns true only when a listener handled it; here it opens the
        // confirmation dialog whose positive button deletes the ticket.
        assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.foreground).performLongClick());
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted on the server", () -> serverTickets().isEmpty());
    }

    @Test
    public void leftTicketsSectionNoLongerFollowsTheDrawer() {
        MainActivity main = MainTestSupport.openMain();
        TicketsFragment left = MainTestSupport.openSection(main, R.id.item_tickets);
        // Opening the currency section replaces tickets, and the drawer is then opened without
        // animation.
        MainTestSupport.openSection(main, R.id.item_currency);
        main.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The replaced tickets fragment must still not have loaded after the drawer opened.
        assertFalse(left.loaded);
    }
}
