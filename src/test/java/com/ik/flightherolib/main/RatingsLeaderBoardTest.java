/*
 * Robolectric tests for the ratings and leader board sections of the main screen. rateLufthansa
 * signs a user in, keeps that user in the static raters slot and posts a five-star comment on "LH"
 * through AppRest. Each test then opens the main activity and the section, and waits for the
 * backend-filled adapter. It finds the pager page that shows that adapter with listShowing,
 * renders and clicks a row, and reads the resulting intent from the shadow activity. The last test
 * removes the board right after the click and checks that no profile screen is started. Each
 * rateLufthansa call overwrites raters[0], so a test reads it only after its own call.
 */
package com.ik.flightherolib.main;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.LeaderboardAdapter;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.information.account.UserProfileActivity;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;
import com.ik.flightherolib.information.settings.ThemesTest;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.AppRest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RatingsLeaderBoardTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
        MainTestSupport.freshProcess();
    }

    /** A signed-in user rates Lufthansa with five stars, which also earns them social points. */
    static final UserItem[] raters = new UserItem[1];

    /** The list on the pager page that shows the given adapter. */
    static ListView listShowing(androidx.viewpager.widget.ViewPager pager, android.widget.ListAdapter adapter) {
        // Only the pager's attached children are searched, so the page for the adapter must
        // already be built. Callers select it and idle first, and a miss returns null, which they
        // assert against.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView candidate = pager.getChildAt(i).findViewById(R.id.list);
            // ListView wraps its adapter in a HeaderViewListAdapter when it has headers or
            // footers, so that wrapper is unwrapped before the comparison; otherwise such a list
            // would never match.
            android.widget.ListAdapter shown = candidate.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) candidate.getAdapter()).getWrappedAdapter() : candidate.getAdapter();
            // Identity, not equals, so only the exact instance held in the fragment's adapters map
            // matches.
            if (shown == adapter) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Linear search by user_id that skips rows with no user; for example, a rater in the third row
     * gives 2. The -1 for an absent user drives the waitFor conditions, and the found index is
     * later used as the row to render and click.
     */
    static int position(LeaderboardAdapter adapter, UserItem user) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).user != null && user.user_id.equals(adapter.getItem(i).user.user_id)) {
                return i;
            }
        }
        return -1;
    }

    static void rateLufthansa(String email) {
        // The user is signed in before posting so that the comment, and the rating it carries,
        // belongs to this account.
        raters[0] = MainTestSupport.signIn(email, "Rater");
        CommentItem comment = new CommentItem();
        comment.objType = 1;
        comment.baseObjCode = "LH";
        comment.textComment = "On time and friendly";
        comment.rating = 5;
        comment.lang = "en";
        // A one-element array lets the lambda record the callback's result, since captured locals
        // must be effectively final; waitFor polls until the slot is set.
        final Object[] added = new Object[1];
        AppRest.addComment(comment, c -> added[0] = c);
        waitFor("comment added", () -> added[0] != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratingsTabsListRatedObjectsAndOpenThem() {
        // System.nanoTime in the address gives each run its own account, so earlier ratings by the
        // same address cannot interfere.
        rateLufthansa("rater1-" + System.nanoTime() + "@example.com");
        MainActivity main = MainTestSupport.openMain();
        final RatingsFragment fragment = MainTestSupport.openSection(main, R.id.item_ratings);
        assertEquals(3, fragment.tabLayout.getTabCount());
        // The airline list fills later, so the test waits for it before switching pages and
        // looking for its ListView.
        waitFor("airline ratings", () -> !fragment.adapters.get(RatingsFragment.ViewPagerAdapter.AIRLINES).list.isEmpty());
        fragment.viewPager.setCurrentItem(RatingsFragment.ViewPagerAdapter.AIRLINES);
        idle();
        ListView list = listShowing(fragment.viewPager, fragment.adapters.get(RatingsFragment.ViewPagerAdapter.AIRLINES));
        assertNotNull(list);
        // rank one is written in gold on its crown
        ThemesTest.check(ThemesTest.layOut(list.getAdapter().getView(0, null, list)), "first airline row");
        // The click goes through the list's item listener with position 0 and id 0; the shadow
        // records the started intent instead of launching it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(AirlineInformationActivity.class.getName(), info.getComponent().getClassName());
    }

    /** Opens the leader board on its global page and switches it to the social rating. */
    private static LeaderBoardFragment openSocialBoard(MainActivity main) {
        LeaderBoardFragment fragment = MainTestSupport.openSection(main, R.id.item_leaderboard);
        fragment.viewPager.setCurrentItem(LeaderBoardFragment.ViewPagerAdapter.GLOBAL);
        idle();
        // comments earn social points: switch the toolbar's spinner to the social board
        android.widget.Spinner kind = main.findViewById(R.id.spinner_nav);
        assertEquals(View.VISIBLE, kind.getVisibility());
        // The spinner position is set straight to the SOCIAL constant, so spinner positions must
        // line up with the rating type values.
        kind.setSelection(UserRatingItem.SOCIAL);
        // The 300 ms settle gives the selection listener time to run, and the next assertion
        // confirms the fragment switched its ratingType.
        MainTestSupport.settle(300);
        assertEquals(UserRatingItem.SOCIAL, fragment.ratingType);
        return fragment;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void leaderboardRanksUsersAndOpensTheirProfile() {
        rateLufthansa("rater2-" + System.nanoTime() + "@example.com");
        // A second, separate viewer is signed in after the rating, while raters[0] still holds the
        // rater being looked for.
        MainTestSupport.signIn("viewer-" + System.nanoTime() + "@example.com", "Viewer");
        MainActivity main = MainTestSupport.openMain();
        final LeaderBoardFragment fragment = openSocialBoard(main);
        final UserItem rater = raters[0];
        // The map key is the page constant and the rating type joined as decimal text; page 2 with
        // type 1, for instance, would be "21".
        final LeaderboardAdapter global = fragment.adapters.get(LeaderBoardFragment.ViewPagerAdapter.GLOBAL + "" + fragment.ratingType);
        waitFor("rater ranked", () -> position(global, rater) >= 0);
        ListView list = listShowing(fragment.viewPager, global);
        assertNotNull(list);
        int row = position(global, rater);
        // the level reads on its badge, for either kind of rating
        for (int type : new int[]{UserRatingItem.TRAVEL, UserRatingItem.SOCIAL}) {
            // The row item's type is changed in place, so the same row is rendered once per rating
            // kind; the adapter keeps the last value afterwards.
            global.getItem(row).type = type;
            ThemesTest.check(ThemesTest.layOut(global.getView(row, null, list)), "leader board row, rating " + type);
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Started intents are drained on every poll and any non-profile ones are skipped. The
        // first UserProfileActivity intent decides, and its parcelled "user_item" must carry the
        // rater's id; consumed intents do not come back on later polls.
        waitFor("profile opened", () -> {
            Intent next;
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && UserProfileActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return rater.user_id.equals(((UserItem) next.getParcelableExtra("user_item")).user_id);
                }
            }
            return false;
        });
    }

    @Test
    public void leavingTheBoardBeforeTheProfileAnswersOpensNothing() {
        rateLufthansa("rater3-" + System.nanoTime() + "@example.com");
        MainTestSupport.signIn("viewer-" + System.nanoTime() + "@example.com", "Viewer");
        MainActivity main = MainTestSupport.openMain();
        final LeaderBoardFragment fragment = openSocialBoard(main);
        final LeaderboardAdapter global = fragment.adapters.get(LeaderBoardFragment.ViewPagerAdapter.GLOBAL + "" + fragment.ratingType);
        waitFor("rater ranked", () -> position(global, raters[0]) >= 0);
        ListView list = listShowing(fragment.viewPager, global);
        int row = position(global, raters[0]);
        // The fragment is removed with commitNow right after the click, so it is detached
        // synchronously before any reply can arrive.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        main.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // 1.5 s of settling gives a pending reply time to arrive. Any intent then started must not
        // name UserProfileActivity, and an empty queue passes.
        MainTestSupport.settle(1500);
        Intent next;
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            assertNotEquals(new android.content.ComponentName(main, UserProfileActivity.class), next.getComponent());
        }
    }
}
