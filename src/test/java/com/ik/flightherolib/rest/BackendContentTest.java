/*
 * Exercises content kept on the local test server as a freshly signed-up user. It covers airline
 * comments with ratings and replies, notes, trips with place stops, nearby places, ticket photos
 * and airport Wi-Fi points. Most steps call a DataLoader or AppRest method with a callback or
 * listener that fills an AtomicReference, then block in await() while the main looper runs. Steps
 * whose calls take no callback poll with until() instead. Comments are keyed by a random object
 * code per test, so listings start empty even though the server lives for the whole process.
 */
package com.ik.flightherolib.rest;

import static com.ik.flightherolib.rest.BackendTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.WiFiPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Comments with ratings, notes, trips and places, ticket photos and Wi-Fi points kept on the server. */
@RunWith(RobolectricTestRunner.class)
public class BackendContentTest {

    @Before
    public void setUp() {
        // The server is shared across tests in the process, so each test gets a brand-new
        // signed-in user. That keeps notes, trips and tickets from earlier tests out of its
        // listings.
        standIn();
        signUp("Gil", "Moss");
    }

    /**
     * Builds an airline comment target for the given code. Callers fill in the text, rating or
     * parent on the returned item.
     */
    private static CommentItem on(String code) {
        CommentItem item = new CommentItem();
        item.objType = CommentItem.AIRLINE;
        item.baseObjCode = code;
        return item;
    }

    /**
     * Fetches the comment tree for that code. It returns null if no answer arrives within 40 s.
     */
    private static List<CommentWrapper> comments(String code) {
        AtomicReference<List<CommentWrapper>> list = new AtomicReference<>();
        DataLoader.getComments(on(code), callback(list));
        return await(list);
    }

    private static Boolean add(CommentItem item) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        DataLoader.addComment(item, callback(done));
        return await(done);
    }

    @Test
    public void commentWithRatingIsPostedRepliedEditedLikedAndDeleted() {
        // A random four-character suffix gives each run its own airline code, so the listing below
        // sees only this test's comments.
        String code = "Z" + UUID.randomUUID().toString().substring(0, 4);
        CommentItem comment = on(code);
        comment.textComment = "Friendly crew";
        comment.rating = 4;
        assertTrue(add(comment));
        // addComment is expected to write the server id back into the same object. The reply and
        // the later edit and delete both depend on that id.
        assertFalse(comment.serverId.isEmpty());

        CommentItem reply = on(code);
        reply.textComment = "Agreed";
        reply.parentId = comment.serverId;
        assertTrue(add(reply));

        List<CommentWrapper> listed = comments(code);
        // Only one top-level entry is expected because the reply is nested under its parent in
        // that wrapper's list, as the next lines check.
        assertEquals(1, listed.size());
        assertEquals("Friendly crew", listed.get(0).item.textComment);
        assertEquals(4, listed.get(0).item.rating);
        assertEquals("Moss", listed.get(0).user.surname);
        assertEquals("Agreed", listed.get(0).list.get(0).item.textComment);

        comment.textComment = "Very friendly crew";
        comment.rating = 5;
        AtomicReference<Boolean> edited = new AtomicReference<>();
        DataLoader.editComment(comment, callback(edited));
        assertTrue(await(edited));
        AtomicReference<Boolean> liked = new AtomicReference<>();
        // The like uses the item returned by the listing, not the local object, so it carries
        // exactly what the server sent.
        DataLoader.likeComment(listed.get(0).item, callback(liked));
        assertTrue(await(liked));
        CommentItem now = comments(code).get(0).item;
        assertEquals("Very friendly crew", now.textComment);
        assertEquals(5, now.rating);
        // The count is 1 and iLike is true because the signed-in author liked their own comment
        // once.
        assertEquals(1, now.likes);
        assertTrue(now.iLike);

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        DataLoader.deleteComment(comment, callback(deleted));
        assertTrue(await(deleted));
        // Deleting the parent leaves the listing empty, so the nested reply no longer appears
        // either.
        assertTrue(comments(code).isEmpty());
    }

    @Test
    public void ratingOutsideOneToFiveIsNotKept() {
        String code = "Y" + UUID.randomUUID().toString().substring(0, 4);
        CommentItem comment = on(code);
        comment.textComment = "Six stars";
        comment.rating = 6;
        // Both adds pass a null callback and are not awaited. The listing is then expected to keep
        // neither the rating of 6 nor the comment without a rating.
        DataLoader.addComment(comment, null);
        CommentItem unrated = on(code);
        unrated.textComment = "No stars";
        DataLoader.addComment(unrated, null);
        assertTrue(comments(code).isEmpty());
    }

    @Test
    public void notesAreAddedEditedListedAndDeleted() {
        NoteItem note = new NoteItem();
        // NONE with an empty object code files the note without a target. The same pair is passed
        // to getNotes to read it back.
        note.objType = NoteItem.NONE;
        note.baseObjCode = "";
        note.textNote = "Gate closes early";
        AtomicReference<Boolean> added = new AtomicReference<>();
        DataLoader.addNote(note, callback(added));
        assertTrue(await(added));

        note.textNote = "Gate closes 20 min early";
        AtomicReference<Boolean> edited = new AtomicReference<>();
        DataLoader.editNote(note, callback(edited));
        assertTrue(await(edited));
        AtomicReference<List<NoteItem>> notes = new AtomicReference<>();
        DataLoader.getNotes(NoteItem.NONE, "", callback(notes));
        // This user is new, so exactly one note is expected, and it carries the edited text.
        assertEquals(1, await(notes).size());
        assertEquals("Gate closes 20 min early", notes.get().get(0).textNote);

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        DataLoader.deleteNote(note, callback(deleted));
        assertTrue(await(deleted));
        AtomicReference<List<NoteItem>> after = new AtomicReference<>();
        DataLoader.getNotes(NoteItem.NONE, "", callback(after));
        assertTrue(await(after).isEmpty());
    }

    /** A Google place near London as a trip's stop on this date and position. */
    private static ItemHolder<PlaceItem> place(String name, Date date, int position) {
        PlaceItem place = new PlaceItem();
        place.name = name;
        // A random Google id keeps every generated place distinct on the server.
        place.googleId = "g-" + UUID.randomUUID();
        place.latitude = 51.5;
        place.longitude = -0.1;
        ItemHolder<PlaceItem> holder = new ItemHolder<>();
        holder.type = ItemHolder.GOOGLE_PLACE_TYPE;
        holder.setObject(place);
        holder.date = date;
        holder.position = position;
        return holder;
    }

    @Test
    public void tripWithAPlaceIsCreatedReadEditedAndDeleted() {
        TripItem trip = new TripItem();
        trip.name = "City day";
        trip.dateStart = new Date();
        trip.dateEnd = new Date();
        AtomicReference<TripItem> created = new AtomicReference<>();
        DataLoader.createTrip(trip, callback(created));
        // The created trip comes back through the callback with a server id. The later calls still
        // pass the local trip object.
        assertFalse(await(created).serverId.isEmpty());

        AtomicReference<Boolean> added = new AtomicReference<>();
        DataLoader.addTripItem(trip, place("Harbour view", new Date(), 0), callback(added));
        assertTrue(await(added));

        AtomicReference<TripItem> read = new AtomicReference<>();
        DataLoader.getTrip(trip, callback(read));
        assertEquals("City day", await(read).name);
        assertEquals(1, read.get().getPlaces().size());
        // getObject() returns the held object untyped, so it is cast back to PlaceItem to read the
        // name.
        assertEquals("Harbour view", ((PlaceItem) read.get().getPlaces().get(0).getObject()).name);

        trip.name = "Harbour day";
        AtomicReference<Boolean> edited = new AtomicReference<>();
        DataLoader.editTrip(trip, callback(edited));
        assertTrue(await(edited));
        AtomicReference<List<TripItem>> trips = new AtomicReference<>();
        // The trips are read through AppRest by the signed-in user's id. This user has only this
        // trip, so index 0 is it.
        AppRest.getTrips(com.ik.flightherolib.objects.GlobalUser.getInstance().getUserItem().user_id, into(trips));
        assertEquals("Harbour day", await(trips).get(0).name);

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        DataLoader.deleteTrip(trip, callback(deleted));
        assertTrue(await(deleted));
        AtomicReference<List<TripItem>> none = new AtomicReference<>();
        // After the delete, a second trip query must come back empty for this user.
        AppRest.getTrips("", into(none));
        assertTrue(await(none).isEmpty());
    }

    @Test
    public void removingTheLastPlaceOfATripMovesItsEndOnTheServer() {
        TripItem trip = new TripItem();
        trip.name = "Two stops";
        trip.dateStart = new Date();
        trip.dateEnd = new Date();
        AtomicReference<TripItem> created = new AtomicReference<>();
        DataLoader.createTrip(trip, callback(created));
        await(created);

        Date first = new Date();
        // The second stop lies four days after the first: 4 × 24 × 3,600,000 = 345,600,000 ms.
        Date later = new Date(first.getTime() + 4 * 24 * 3600_000L);
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(place("Stop 0", first, 0));
        holders.add(place("Stop 1", later, 1));
        AtomicReference<Boolean> added = new AtomicReference<>();
        // Both stops go up in one call through the list form of addTripItem.
        DataLoader.addTripItem(trip, holders, callback(added));
        assertTrue(await(added));

        AtomicReference<TripItem> read = new AtomicReference<>();
        DataLoader.getTrip(trip, callback(read));
        ItemHolder last = null;
        // The stop to remove is chosen from the server's copy as the one with the latest date, so
        // it carries the server's identity.
        for (ItemHolder holder : await(read).getPlaces()) {
            if (last == null || holder.date.after(last.date)) {
                last = holder;
            }
        }
        AtomicReference<Boolean> removed = new AtomicReference<>();
        DataLoader.removeTripItem(trip, last, callback(removed));
        assertTrue(await(removed));

        // The trip on the server now ends with its first stop.
        AtomicReference<List<TripItem>> trips = new AtomicReference<>();
        until(() -> {
            // The reference is reset before each query so that await() waits for a fresh answer
            // instead of returning the previous one.
            trips.set(null);
            AppRest.getTrips("", into(trips));
            List<TripItem> list = await(trips);
            // The end must move earlier than one day before the later stop. For example, with the
            // first stop at time T the later stop is at T + 4 days, so dateEnd has to be before T
            // + 3 days.
            return list != null && list.get(0).dateEnd.getTime() < later.getTime() - 24 * 3600_000L;
        });
        assertTrue(trips.get().get(0).dateEnd.getTime() < later.getTime() - 24 * 3600_000L);
    }

    @Test
    public void placesNearbyAndTheirDetail() {
        android.location.Location location = new android.location.Location("test");
        location.setLatitude(51.4713);
        location.setLongitude(-0.4530);
        AtomicReference<List<PlaceItem>> places = new AtomicReference<>();
        // The search uses a 3000 m radius and type "hotel", and the first result is expected to be
        // the seeded hotel.
        DataLoader.getPlacesNearby(location, 3000, "hotel", callback(places));
        assertEquals("Airport hotel", await(places).get(0).name);

        ItemHolder<PlaceItem> holder = new ItemHolder<>();
        // The place holds only the server id, so the address asserted below can only come from
        // getPlaceDetail.
        PlaceItem bare = new PlaceItem();
        bare.serverId = places.get().get(0).serverId;
        holder.setObject(bare);
        AtomicReference<ItemHolder> detail = new AtomicReference<>();
        DataLoader.getPlaceDetail(holder, callback(detail));
        assertEquals("Bath Road", ((PlaceItem) await(detail).getObject()).address);
    }

    @Test
    public void ticketPhotoIsUploadedListedAndDeleted() throws Exception {
        File photo = File.createTempFile("ticket", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A few bytes are written so that a non-empty file is uploaded.
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        }
        AtomicReference<PhotoItem> sent = new AtomicReference<>();
        AppRest.sendTicket(photo, new FlightItem(), into(sent));
        assertNotNull(await(sent));

        AtomicReference<List<PhotoItem>> tickets = new AtomicReference<>();
        AppRest.getTickets(into(tickets), null);
        assertEquals(1, await(tickets).size());
        // The image path of a listed ticket must end with its file name.
        assertTrue(tickets.get().get(0).getImageLoaderPath().endsWith(tickets.get().get(0).name));

        AtomicReference<Boolean> deleted = new AtomicReference<>();
        AppRest.deleteTicket(tickets.get().get(0).id, into(deleted));
        assertTrue(await(deleted));
        AtomicReference<List<PhotoItem>> after = new AtomicReference<>();
        AppRest.getTickets(into(after), null);
        assertTrue(await(after).isEmpty());
    }

    @Test
    public void wifiPasswordsNearAnAirportIncludeOneAdded() {
        // The sync variant returns the list directly instead of through a listener, so the count
        // before the add can be read at once.
        List<WiFiPoint> seeded = AppRest.getAirportWiFiPointSync("LHR");
        assertNotNull(seeded);
        int before = seeded.size();

        WiFiPoint point = new WiFiPoint();
        point.SSID = "Cafe " + UUID.randomUUID().toString().substring(0, 4);
        point.airportCode = "LHR";
        point.passwordList.add(new WiFiPoint.WiFiPassword("coffee123", 0, "", 4));
        DataLoader.addWifiPoint(point);
        // addWifiPoint takes no callback. The test polls until the point object receives its
        // server id.
        until(() -> !point.serverId.isEmpty());
        List<WiFiPoint> after = AppRest.getAirportWiFiPointSync("LHR");
        assertEquals(before + 1, after.size());
        // The new point is expected last in the airport's list, with its SSID and first password
        // intact.
        WiFiPoint mine = after.get(after.size() - 1);
        assertEquals(point.SSID, mine.SSID);
        assertEquals("coffee123", mine.passwordList.get(0).password);
    }
}
