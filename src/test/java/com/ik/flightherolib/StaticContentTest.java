/*
 * Tests three kinds of static content after WebTestSupport.standIn(). First, SupportParse's Info,
 * Contacts and FAQ JSON, which are loaded asynchronously and then cached in shared settings.
 * Second, images read through Router.StandInImageDownloader and decoded to bitmaps. Third,
 * MapLoadService's download of a file pack into its data folder, reported through an
 * IProgressCallback. Asynchronous results are waited on with WebTestSupport.until and await.
 */
package com.ik.flightherolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ik.flightherolib.loadservices.AbstractLoadService;
import com.ik.flightherolib.loadservices.IProgressCallback;
import com.ik.flightherolib.loadservices.MapLoadService;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.webdata.WebTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The developers' room texts, server images (logos, seat maps, plans) and the airport plans pack. */
@RunWith(RobolectricTestRunner.class)
public class StaticContentTest {

    @Before
    public void setUp() {
        WebTestSupport.standIn();
    }

    @Test
    public void developersRoomTextsAreLoadedAndKeptForTheDay() throws Exception {
        // Removing the cached entry and nulling the three fields forces a fresh load, so the
        // checks below cannot pass on data left by an earlier test.
        SettingsDataHelper.getSharedSettings().edit().remove(SupportParse.SUPPORT).commit();
        SupportParse support = SupportParse.getInstance();
        support.Info = support.Contacts = support.FAQ = null;
        AtomicBoolean done = new AtomicBoolean();
        // The callback only sets the flag, which until() polls.
        support.getDataParse(() -> done.set(true));
        WebTestSupport.until(done::get);

        assertTrue(support.Info.getJSONObject("en").getString("current_version").startsWith("Current version"));
        assertEquals("support@app.example", support.Contacts.getJSONObject("en").getString("email"));
        assertTrue(support.FAQ.getString("de").contains("FAQ"));
        // The cached key was removed at the start, so a true here shows this load wrote the cache.
        assertTrue(support.loadCachedSupport());
    }

    @Test
    public void serverImagesAreFetchedThroughTheStandIn() throws Exception {
        Router.StandInImageDownloader downloader = new Router.StandInImageDownloader(RuntimeEnvironment.getApplication());
        // One airline logo, one seat map and one airport plan.
        for (String url : new String[]{Router.getAssetsAirlinesLogoPath("BA.png"),
                "http://203.0.113.10:81/static/content/aircrafts_seatmaps/BA_744.png",
                "http://203.0.113.10:81/static/content/airports_maps/JFK_1.png"}) {
            try (InputStream in = downloader.getStream(url, null)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Each stream must decode to a bitmap with a positive width.
                assertNotNull(url, bitmap);
                assertTrue(bitmap.getWidth() > 0);
            }
        }
    }

    @Test
    public void airportPlansPackDownloadsEveryListedFile() throws Exception {
        AbstractLoadService service = Robolectric.buildService(MapLoadService.class).create().get();
        // Earlier downloads are cleared so the file count below reflects only this run.
        service.deleteData();
        AtomicReference<Boolean> complete = new AtomicReference<>();
        // Only onDownloadComplete matters; its value goes into an AtomicReference that starts
        // null, so await can tell "not finished" apart from false.
        service.setCallback(new IProgressCallback.Stub() {
            @Override public void onConfigParsed(boolean z) { }
            @Override public void onDownloadComplete(boolean z) { complete.set(z); }
            @Override public void onProgress(long j, long j2) { }
            @Override public void onServicePause() { }
            @Override public void onStartDownload(boolean z) { }
        });
        service.startDownload();
        assertTrue(WebTestSupport.await(complete));

        File folder = new File(service.loadData.getDataFolderName());
        // The folder must hold exactly as many files as the pack's list names.
        assertEquals(service.getInfo().download.files.size(), folder.listFiles().length);
        assertTrue(new File(folder, "JFK_plan1.png").length() > 0);
        assertTrue(service.getInfo().isDownloaded());

        WebTestSupport.noStandIn();
        complete.set(null);
        service.startDownload();
        assertFalse(WebTestSupport.await(complete));
    }
}
