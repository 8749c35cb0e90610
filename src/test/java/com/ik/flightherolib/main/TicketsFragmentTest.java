package com.ik.flightherolib.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.GalleryActivity;
import com.ik.flightherolib.utils.DataStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        fragment.viewPager.setCurrentItem(tab);
        idle();
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            View page = fragment.viewPager.getChildAt(i);
            GridView grid = page.findViewById(android.R.id.list);
            if (grid != null && grid.getAdapter() != null && (tab == 1) == (page.findViewById(R.id.addBoardingPassBtn).getVisibility() == View.GONE)) {
                return grid;
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    @Test
    public void boardingPassFromGalleryIsListedAndOpensInGallery() throws Exception {
        MainActivity main = MainTestSupport.openMain();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final TicketsFragment fragment = MainTestSupport.openSection(main, R.id.item_tickets);
        assertEquals(3, fragment.tabLayout.getTabCount());
        assertEquals(main.getString(R.string.ticketresult_unidentified), fragment.tabLayout.getTabAt(2).getText());

        View page = (View) gridOnPage(fragment, 0).getParent();
        page.findViewById(R.id.addBoardingPassBtn).performClick();
        idle();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // the gallery hands back a picture
        File picture = new File(main.getCacheDir(), "pass.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("photo stored", () -> DataStorage.getAllPhotos().size() == 1);
        waitFor("photo listed", () -> gridOnPage(fragment, 0).getAdapter().getCount() == 1);
        assertEquals(1, gridOnPage(fragment, 2).getAdapter().getCount());

        GridView grid = gridOnPage(fragment, 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.foreground).performClick();
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertNotNull(gallery);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }
}
