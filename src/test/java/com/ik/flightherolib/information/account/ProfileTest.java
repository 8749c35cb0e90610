/*
 * Robolectric tests that drive the account screens end to end: friend search and the friend
 * request cycle, chat messages, statistics links, the activity feed and notes tabs, another user's
 * profile, and avatar upload. setUp calls TripsTestSupport.standIn before every test and tearDown
 * calls closeAll after it. signIn creates users, and the tests treat the user signed in last as
 * the acting one until actAs switches to another. Server answers arrive through callbacks. The
 * helpers relation, profileOf and storedMessages park each answer in a holder and poll it with
 * waitFor. row lays a list out so its rows can be found and clicked.
 */
package com.ik.flightherolib.information.account;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.settings.ThemesTest;
import com.ik.flightherolib.information.trip.TripsTestSupport;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import static com.ik.flightherolib.information.trip.TripsTestSupport.actAs;
import static com.ik.flightherolib.information.trip.TripsTestSupport.idle;
import static com.ik.flightherolib.information.trip.TripsTestSupport.signIn;
import static com.ik.flightherolib.information.trip.TripsTestSupport.start;
import static com.ik.flightherolib.information.trip.TripsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfileTest {

    /**
     * Pairs with standIn in setUp so that every test ends with closeAll, including a test that
     * fails partway.
     */
    @After
    public void tearDown() {
        TripsTestSupport.closeAll();
    }

    @Before
    public void setUp() {
        TripsTestSupport.standIn();
    }

    /**
     * Sends a checkFriend request and parks the callback's answer in an AtomicReference, so a
     * value set on another thread is visible to the polling thread. It waits until the answer is
     * non-null and casts it to UserRelations; any other kind of answer fails with a
     * ClassCastException. Every call makes a fresh request, so the tests can use it as a repeated
     * poll condition inside waitFor.
     */
    static DataLoader.UserRelations relation(UserItem other) {
        AtomicReference<Object> answer = new AtomicReference<>();
        DataLoader.checkFriend(other, answer::set);
        waitFor("relation", () -> answer.get() != null);
        return (DataLoader.UserRelations) answer.get();
    }

    static UserProfileActivity profileOf(UserItem other) {
        // The profile screen takes the other user through the "user_item" extra. The test counts
        // it as loaded once userItem has a name, then idles the main looper so work posted during
        // loading has run before the caller uses menu actions.
        UserProfileActivity profile = start(UserProfileActivity.class, new Intent().putExtra("user_item", other));
        waitFor("relation loaded", () -> profile.userItem.getName() != null);
        idle();
        return profile;
    }

    /** The messages the server keeps for the chat. */
    static int storedMessages(com.ik.flightherolib.objects.server.ChatItem item) {
        // Makes a fresh getMessages request on every call. waitFor conditions such as "== 1" and
        // "== 0" therefore track the server's current count rather than a cached one.
        AtomicReference<Object> answer = new AtomicReference<>();
        DataLoader.getMessages(item, answer::set);
        waitFor("messages", () -> answer.get() != null);
        return ((java.util.List<?>) answer.get()).size();
    }

    /** Lays a recycler out and returns the row showing the given name. */
    static View row(RecyclerView list, String name) {
        // Measures and lays out the recycler at exactly 1080 by 4000 so it creates and binds child
        // rows; without this getChildCount can be zero. Only rows that fit in that height are
        // searched, and children without a user_name label are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.user_name);
            if (label != null && name.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Thrown as AssertionError so a missing row shows up as an ordinary test failure rather
        // than a null view later.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void searchAddAcceptOpenAndRemoveFriend() {
        UserItem bob = signIn("Bobby");
        UserItem alice = signIn("Alice");

        // Alice is the acting user here because she signed in last, and she searches for Bobby.
        UserSearchActivity search = start(UserSearchActivity.class, null);
        search.searchPhantom.onQueryTextChange("Bobby");
        // Advances the main looper clock by 2.1 seconds so any delayed search posted by the query
        // change gets to run before the adapter is polled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        waitFor("found", () -> search.adapter.getCount() > 0);
        boolean found = false;
        // ORs over every result, so the test passes wherever Bobby appears in the list and however
        // many other users match.
        for (int i = 0; i < search.adapter.getCount(); i++) {
            found |= bob.user_id.equals(search.adapter.getItem(i).user_id);
        }
        assertTrue(found);
        View row = row(search.recyclerView, bob.getName());
        for (int button : new int[]{R.id.bt_add, R.id.bt_request, R.id.bt_message}) {
            assertNotNull("the row's buttons show a shape", ((android.widget.ImageButton) row.findViewById(button)).getDrawable());
        }

        // The same menu action sends, accepts or removes depending on the current relation. From
        // Alice it sends a request, so checkFriend on Bob must turn into MY_REQUEST.
        profileOf(bob).onOptionsItemSelected(new RoboMenuItem(R.id.action_friend_relation));
        waitFor("request sent", () -> relation(bob) == DataLoader.UserRelations.MY_REQUEST);

        // From Bob's side the pending request reads USER_REQUEST, and choosing the same action
        // accepts it, which turns the relation into FRIEND.
        actAs(bob);
        assertEquals(DataLoader.UserRelations.USER_REQUEST, relation(alice));
        profileOf(alice).onOptionsItemSelected(new RoboMenuItem(R.id.action_friend_relation));
        waitFor("friends", () -> relation(alice) == DataLoader.UserRelations.FRIEND);

        actAs(alice);
        ProfileActivity own = start(ProfileActivity.class, null);
        // Pager position 2 holds the friends tab. Idling lets the pager create the fragment before
        // getItem and refreshData are called.
        own.viewPager.setCurrentItem(2);
        idle();
        UserFriendsFragment friends = (UserFriendsFragment) own.pagerAdapter.getItem(2);
        friends.refreshData();
        waitFor("friend listed", () -> !friends.friends.isEmpty());
        View friendRow = row(friends.recyclerView, bob.getName());
        assertNotNull("the friend's message button shows a shape", ((android.widget.ImageButton) friendRow.findViewById(R.id.bt_message)).getDrawable());
        // Clicking a friend row only records the started intent under Robolectric. The intent is
        // then started by hand so the profile receives the same extras.
        friendRow.performClick();
        Intent open = shadowOf(own).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());

        UserProfileActivity bobsProfile = start(UserProfileActivity.class, open);
        // Waiting for isMyFriend keeps the third use of the menu action on the remove branch,
        // which brings the relation back to NOT_FRIEND.
        waitFor("friend state", () -> bobsProfile.userItem.isMyFriend);
        bobsProfile.onOptionsItemSelected(new RoboMenuItem(R.id.action_friend_relation));
        waitFor("removed", () -> relation(bob) == DataLoader.UserRelations.NOT_FRIEND);
    }

    @Test
    public void chatSendCopyAndDeleteMessage() {
        UserItem bob = signIn("Bobby");
        signIn("Alice");
        // The chat is opened with Bob under the "user" extra while Alice is acting. Sending waits
        // until a chat object exists and the socket reports a connection.
        ChatActivity chatScreen = start(ChatActivity.class, new Intent().putExtra("user", bob));
        ChatFragment chat = (ChatFragment) chatScreen.getSupportFragmentManager().findFragmentById(R.id.content);
        waitFor("chat joined", () -> chat.chat != null && chat.socket.isConnected());

        chat.messageInput.setText("See you at the gate");
        // The message is asserted right after the click, without waiting, so the send must append
        // it to the adapter's list at once, before the server confirms it.
        chat.rootView.findViewById(R.id.send).performClick();
        assertEquals("See you at the gate", chat.messageAdapter.list.get(chat.messageAdapter.list.size() - 1).message);
        waitFor("message stored", () -> storedMessages(chat.chat) == 1);
        // After the server holds exactly one message, a reload must leave one entry carrying a
        // serverId, which means it is the server's copy and not a second local one.
        chat.refreshData();
        waitFor("message reloaded", () -> chat.messageAdapter.list.size() == 1 && chat.messageAdapter.list.get(0).serverId != null);

        ListView messages = chat.rootView.findViewById(R.id.list);
        // Builds the message row directly through getView with no recycled view, giving
        // showMessageMenu a real anchor view.
        View row = chat.messageAdapter.getView(0, null, messages);
        chat.showMessageMenu(row, 0);
        ThemesTest.menuReads(chat.popupWindow.getContentView(), "message menu");
        ListView menu = chat.popupWindow.getContentView().findViewById(R.id.list);
        // Menu position 0 copies the text. The clipboard is read from the Robolectric application
        // and must hold the sent text exactly.
        menu.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you at the gate", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The menu is opened again and position 2 is chosen, which must remove the message both on
        // the server and from the local list.
        chat.showMessageMenu(row, 0);
        ((ListView) chat.popupWindow.getContentView().findViewById(R.id.list)).performItemClick(null, 2, 2);
        waitFor("deleted", () -> storedMessages(chat.chat) == 0 && chat.messageAdapter.list.isEmpty());
    }

    @Test
    public void statisticsOpenLeaderboardAndRatingHistory() {
        signIn("Tess");
        // Creates a trip through DataLoader so the user has earned something. The statistics tab
        // then waits for a TRAVEL rating with experience above zero.
        TripItem trip = new TripItem();
        trip.name = "First trip";
        trip.dateStart = new Date();
        trip.dateEnd = new Date();
        AtomicReference<TripItem> created = new AtomicReference<>();
        DataLoader.createTrip(trip, created::set);
        waitFor("trip", () -> created.get() != null);

        ProfileActivity profile = start(ProfileActivity.class, null);
        // Pager position 0 is the statistics tab.
        UserStatisticsFragment statistics = (UserStatisticsFragment) profile.pagerAdapter.getItem(0);
        waitFor("ratings", () -> statistics.ratings != null && statistics.ratings.size() > 0
                && statistics.ratings.get(com.ik.flightherolib.objects.UserRatingItem.TRAVEL).experience > 0);

        // Each statistics control only records an intent. The test checks its target class and
        // starts that activity with the intent to see its content load.
        statistics.getView().findViewById(R.id.bt_leaderboard).performClick();
        Intent leaderboard = shadowOf(profile).getNextStartedActivity();
        assertEquals(LeaderBoardActivity.class.getName(), leaderboard.getComponent().getClassName());
        LeaderBoardActivity board = start(LeaderBoardActivity.class, leaderboard);
        assertNotNull(board.getSupportFragmentManager().findFragmentById(R.id.fragment_content));

        statistics.getView().findViewById(R.id.travel_view).performClick();
        Intent history = shadowOf(profile).getNextStartedActivity();
        assertEquals(RatingHistoryActivity.class.getName(), history.getComponent().getClassName());
        RatingHistoryActivity historyScreen = start(RatingHistoryActivity.class, history);
        waitFor("history listed", () -> historyScreen.listView.getAdapter() != null && historyScreen.listView.getAdapter().getCount() > 0);
    }

    @Test
    public void activityFeedOfFriendsAndNotesTab() {
        UserItem bob = signIn("Bobby");
        UserItem alice = signIn("Alice");
        AtomicReference<Object> requested = new AtomicReference<>();
        // The friendship is set up straight through DataLoader: Alice's addToFriend on Bob acts as
        // the request and Bob's addToFriend on Alice as the acceptance, with the test waiting for
        // each callback.
        DataLoader.addToFriend(bob, requested::set);
        waitFor("requested", () -> requested.get() != null);
        actAs(bob);
        AtomicReference<Object> accepted = new AtomicReference<>();
        DataLoader.addToFriend(alice, accepted::set);
        waitFor("accepted", () -> accepted.get() != null);
        actAs(alice);

        ProfileActivity profile = start(ProfileActivity.class, null);
        // Position 3 is the activity feed and position 4 the notes tab.
        profile.viewPager.setCurrentItem(3);
        idle();
        ActivityUserFragment feed = (ActivityUserFragment) profile.pagerAdapter.getItem(3);
        feed.refreshData();
        // friendship entries are not shown in the feed; the friends' feeds are loaded and the list settles
        waitFor("feed loaded", () -> feed.activityList.getEmptyView() != null && feed.getUser().getFriends().size() == 1);

        UserNotesFragment notes = (UserNotesFragment) profile.pagerAdapter.getItem(4);
        profile.viewPager.setCurrentItem(4);
        idle();
        // The add-note button only has to launch NoteActivity. The note screen itself is not
        // driven.
        notes.getView().findViewById(R.id.add_note).performClick();
        Intent note = shadowOf(profile).getNextStartedActivity();
        assertEquals(com.ik.flightherolib.information.NoteActivity.class.getName(), note.getComponent().getClassName());
    }

    @Test
    public void friendsActivityOfAUserWithoutFriends() {
        signIn("Solo");
        ProfileActivity profile = start(ProfileActivity.class, null);
        profile.viewPager.setCurrentItem(3);
        idle();
        // Choosing FRIEND_ACTIVITY in the activity's navigation spinner must switch the feed
        // fragment's activityType, which the assert checks before refreshing.
        profile.spinnerNav.setSelection(ActivityUserFragment.FRIEND_ACTIVITY);
        idle();
        ActivityUserFragment feed = (ActivityUserFragment) profile.pagerAdapter.getItem(3);
        assertEquals(ActivityUserFragment.FRIEND_ACTIVITY, feed.activityType);
        feed.refreshData();
        // With no friends the feed must still finish, meaning it stops refreshing and gets an
        // empty view, rather than waiting forever.
        waitFor("feed loaded", () -> !feed.mSwipeRefreshLayout.isRefreshing() && feed.activityList.getEmptyView() != null);
    }

    @Test
    public void anotherUsersProfileShowsOnlyWhatTheyShare() {
        UserItem bob = signIn("Bobby");
        signIn("Alice");
        UserProfileActivity profile = profileOf(bob);
        // Checks every tab of another user's profile, so neither a chats tab nor a notes tab may
        // appear anywhere in the pager.
        for (int i = 0; i < profile.pagerAdapter.getCount(); i++) {
            Fragment tab = profile.pagerAdapter.getItem(i);
            assertTrue(!(tab instanceof UserChatsFragment) && !(tab instanceof UserNotesFragment));
        }
        assertEquals(bob.getName(), profile.userItem.getName());
    }

    @Test
    public void avatarPickCropAndUpload() throws Exception {
        signIn("Photo");
        ProfileActivity profile = start(ProfileActivity.class, null);
        // Writes a 300 by 200 solid blue JPEG into the cache directory as the picked image.
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        image.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent result = new Intent().setData(android.net.Uri.fromFile(picked));
        // The file's URI is handed to onActivityResult with the library's gallery request code, as
        // if the picker had returned it. After idling, the crop view must be visible.
        profile.onActivityResult(pl.aprilapps.easyphotopicker.EasyImage.REQ_PICK_PICTURE_FROM_GALLERY, Activity.RESULT_OK, result);
        idle();
        View crop = profile.findViewById(R.id.crop_avatar_fragment);
        assertEquals(View.VISIBLE, crop.getVisibility());
        profile.findViewById(R.id.crop_bt).performClick();
        // The crop view hiding marks the end of the upload. The profile is then polled until the
        // server reports a non-empty photo.
        waitFor("uploaded", () -> crop.getVisibility() == View.GONE);
        waitFor("avatar on the profile", () -> {
            // Each outer poll makes a new getProfile call. Both callbacks fill the same slot so
            // the inner wait also ends on failure, and in that case the cast to UserItem throws.
            final Object[] answer = new Object[1];
            com.ik.flightherolib.rest.AppRest.getProfile("", u -> answer[0] = u, e -> answer[0] = e);
            waitFor("profile", () -> answer[0] != null);
            String photo = ((UserItem) answer[0]).photo;
            return photo != null && !photo.isEmpty();
        });
    }
}
