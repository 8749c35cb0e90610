/*
 * Drives the flight comments screen under Robolectric, reached as a user reaches it: the flight
 * screen from FlightInformationTest.openFlight, then the empty-comment row on its first tab, then
 * the started intent opened by hand. Each test begins and ends signed out and signs up users
 * through the support helpers as it needs them. Posting, replying, editing, deleting and language
 * filtering are all checked against the screen's own comment list. Every server-backed step is
 * awaited with waitFor because those answers arrive asynchronously.
 */
package com.ik.flightherolib.information;

import static com.ik.flightherolib.information.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RatingBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.account.AuthorizeActivity;
import com.ik.flightherolib.information.account.UserProfileActivity;
import com.ik.flightherolib.information.flight.FlightCommentActivity;
import com.ik.flightherolib.information.flight.FlightInformationActivity;
import com.ik.flightherolib.information.settings.SettingsTest;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.rest.DataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Comments on a flight, opened from the flight screen's "be the first" row. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        // Logging out after the shared setup makes each test start with no signed-in user,
        // whatever an earlier test left behind.
        standIn();
        DataLoader.logout();
    }

    @After
    public void signOut() {
        // Signing out afterwards too keeps a user created here from carrying over into the next
        // test in the same JVM.
        DataLoader.logout();
    }

    /**
     * Returns only after the progress spinner is gone, so callers can read the comment list
     * without racing its load.
     */
    private static FlightCommentActivity openComments(FlightItem flight) {
        FlightInformationActivity screen = FlightInformationTest.openFlight(flight);
        // Item 0 is the flight details tab; its view holds the row that invites the first comment.
        View tab = screen.fragmentHelper.getItem(0).getView();
        tab.findViewById(R.id.empty_comment).performClick();
        Intent intent = nextStarted();
        // Checks that the click started the comments screen before opening it, so a wrong target
        // fails here with a clear message.
        assertEquals(FlightCommentActivity.class.getName(), intent.getComponent().getClassName());
        final FlightCommentActivity comments = open(intent);
        waitFor("comments loaded", () -> comments.findViewById(R.id.progress_indeterminante).getVisibility() == View.GONE);
        return comments;
    }

    /**
     * Sets stars and text, taps send, then waits until count equals expected. Because count
     * includes replies, expected must be the total of comments plus replies after the post.
     */
    private static void post(final FlightCommentActivity comments, int stars, String text, final int expected) {
        ((RatingBar) comments.findViewById(R.id.raiting)).setRating(stars);
        ((EditText) comments.findViewById(R.id.comment)).setText(text);
        comments.findViewById(R.id.send).performClick();
        waitFor("comment listed", () -> count(comments) == expected);
    }

    /**
     * Counts each top-level comment plus its replies: two comments, one of them with a reply, give
     * 3.
     */
    private static int count(FlightCommentActivity comments) {
        int n = 0;
        for (com.ik.flightherolib.objects.server.CommentWrapper wrapper : comments.comments) {
            n += 1 + wrapper.list.size();
        }
        return n;
    }

    /**
     * Matches only the first word of each author's name, and throws AssertionError when no comment
     * matches instead of returning -1.
     */
    private static int indexOf(FlightCommentActivity comments, String name) {
        for (int i = 0; i < comments.comments.size(); i++) {
            if (name.equals(comments.comments.get(i).user.getName().split(" ")[0])) {
                return i;
            }
        }
        throw new AssertionError("no comment by " + name);
    }

    /**
     * Asks the adapter for a freshly built group view with nothing to reuse, so clicks on it reach
     * the listeners the adapter binds to that group.
     */
    private static View row(FlightCommentActivity comments, int group) {
        ExpandableListView list = comments.findViewById(R.id.list);
        return comments.commentAdapter.getGroupView(group, false, null, list);
    }

    @Test
    public void signedOutWritingAsksToSignInFirst() {
        FlightCommentActivity comments = openComments(flight("DL", "1"));
        ((EditText) comments.findViewById(R.id.comment)).setText("Hello");
        // Typing while signed out is expected to start the sign-in screen at once, with no send
        // tap.
        Intent intent = nextStarted();
        assertEquals(AuthorizeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("WHO_CALL", -1));
        // The typed text is expected to be cleared once sign-in is requested.
        assertEquals("", ((EditText) comments.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void postWithRatingReplyAndFilterByLanguage() {
        // signUp leaves the new user signed in for the rest of the test.
        signUp("Carol");
        FlightCommentActivity comments = openComments(uncommented("UA", 1500));
        // The stars are offered while the user has no comment of their own (its own answer, apart from the list's).
        waitFor("stars offered", () -> comments.findViewById(R.id.raiting_v).getVisibility() == View.VISIBLE);

        // Without stars a first comment is not sent.
        ((EditText) comments.findViewById(R.id.comment)).setText("No stars");
        comments.findViewById(R.id.send).performClick();
        // Nothing is awaited because no post is expected. idle only drains pending work so that
        // the zero count means something.
        idle();
        assertEquals(0, count(comments));

        // After this post the list holds exactly one entry, so index 0 below is this comment.
        post(comments, 4, "Good legroom", 1);
        assertEquals(4, comments.comments.get(0).item.rating);
        // Once the comment is listed the stars go; that answer may come after the list's.
        waitFor("stars hidden", () -> comments.findViewById(R.id.raiting_v).getVisibility() == View.INVISIBLE);

        // Tapping a row's date starts a reply, which prefills the input with an @-mention of that
        // row's author.
        row(comments, 0).findViewById(R.id.date_info).performClick();
        String prefix = ((EditText) comments.findViewById(R.id.comment)).getText().toString();
        assertTrue(prefix, prefix.startsWith("@Carol"));
        ((EditText) comments.findViewById(R.id.comment)).append("thanks");
        comments.findViewById(R.id.send).performClick();
        // The reply nests under its parent instead of forming a new group, so the total rises to 2
        // while the group keeps one reply.
        waitFor("reply listed", () -> count(comments) == 2);
        assertEquals(1, comments.comments.get(0).list.size());

        // A language lists only the comments written in it (Erin's English one; Carol's carry none).
        FlightInformationTest.comment(comments.getInitObject(), "Erin", 3, "Noisy cabin");
        comments.findViewById(R.id.lang_view).performClick();
        idle();
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog is expected to hold one item more than the language array.
        assertEquals(comments.getResources().getStringArray(R.array.language).length + 1, languages.getItems().size());
        // Item 3 holds no comments, so the list empties.
        SettingsTest.pick(3);
        waitFor("none in Deutsch", () -> count(comments) == 0);
        comments.findViewById(R.id.lang_view).performClick();
        idle();
        // Item 1 keeps only the English comment; the first user's comments carry no language and
        // drop out.
        SettingsTest.pick(1);
        waitFor("English only", () -> count(comments) == 1 && "Noisy cabin".equals(comments.comments.get(0).item.textComment));
    }

    @Test
    public void editDeleteAndOpenTheAuthorsProfile() {
        signUp("Dave");
        final FlightCommentActivity comments = openComments(uncommented("UA", 1500));
        post(comments, 5, "Great crew", 1);

        // The author's row offers the edit / delete menu; its items call the screen's listener.
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.more).getVisibility());
        // Calls the adapter's listener directly instead of opening the overflow menu.
        comments.commentAdapter.editListener.onEditClick(comments.comments.get(0));
        Intent edit = nextStarted();
        assertEquals(EditCommentActivity.class.getName(), edit.getComponent().getClassName());
        EditCommentActivity editor = open(edit);
        ((EditText) editor.findViewById(R.id.comment_text)).setText("Great crew, tasty food");
        tapMenu(editor, R.id.action_save);
        waitFor("edit saved", editor::isFinishing);
        // Delivers the editor's OK result as the system would after the editor finishes. The new
        // text is then awaited because the reload is asynchronous.
        shadowOf(comments).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor("edited text", () -> "Great crew, tasty food".equals(comments.comments.get(0).item.textComment));

        // Another user's name opens their profile.
        FlightInformationTest.comment(comments.getInitObject(), "Erin", 3, "Noisy cabin");
        // Refreshing reloads the list so the comment just posted by the second user shows up.
        comments.onRefreshStarted(null);
        waitFor("both listed", () -> count(comments) == 2);
        row(comments, indexOf(comments, "Dave")).findViewById(R.id.user_name).performClick();
        // Polls started intents until a profile intent appears, discarding any others started in
        // the meantime.
        waitFor("profile opened", () -> {
            Intent next = nextStarted();
            return next != null && UserProfileActivity.class.getName().equals(next.getComponent().getClassName());
        });

        // The author deletes their comment after the confirmation dialog.
        int erins = indexOf(comments, "Erin");
        assertEquals(View.VISIBLE, row(comments, erins).findViewById(R.id.more).getVisibility());
        comments.commentAdapter.editListener.onDeleteClick(comments.comments.get(erins));
        idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // Confirming performs the delete, after which the total falls from 2 to 1.
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("deleted", () -> count(comments) == 1);

        // Signed out, the author's name asks to sign in first.
        DataLoader.logout();
        row(comments, 0).findViewById(R.id.user_name).performClick();
        Intent auth = nextStarted();
        assertEquals(AuthorizeActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(4, auth.getIntExtra("WHO_CALL", -1));
    }

    @Test
    public void ratingWithoutTextIsPosted() {
        signUp("Faye");
        FlightCommentActivity comments = openComments(flight("AF", "22"));
        // This flight may already carry comments, so the expected total is counted from the number
        // present before posting.
        int before = count(comments);
        post(comments, 3, "", before + 1);
        // The post is located by author name because its position among existing comments is not
        // fixed.
        assertEquals(3, comments.comments.get(indexOf(comments, "Faye")).item.rating);
    }
}
