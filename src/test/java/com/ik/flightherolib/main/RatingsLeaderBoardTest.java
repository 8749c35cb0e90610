package com.ik.flightherolib.main;

import android.content.Intent;
import android.widget.ListView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.information.account.UserProfileActivity;
import com.ik.flightherolib.information.airline.AirlineInformationActivity;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.AppRest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ik.flightherolib.main.MainTestSupport.idle;
import static com.ik.flightherolib.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RatingsLeaderBoardTest {

    @Before
    public void setUp() {
        MainTestSupport.standIn();
    }

    /** A signed-in user rates Lufthansa with five stars, which also earns them social points. */
    static void rateLufthansa(String email) {
        MainTestSupport.signIn(email, "Rater");
        CommentItem comment = new CommentItem();
        comment.objType = 1;
        comment.baseObjCode = "LH";
        comment.textComment = "On time and friendly";
        comment.rating = 5;
        comment.lang = "en";
        final Object[] added = new Object[1];
        AppRest.addComment(comment, c -> added[0] = c);
        waitFor("comment added", () -> added[0] != null);
    }

    @Test
    public void ratingsTabsListRatedObjectsAndOpenThem() {
        rateLufthansa("rater1@example.com");
        MainActivity main = MainTestSupport.openMain();
        final RatingsFragment fragment = MainTestSupport.openSection(main, R.id.item_ratings);
        assertEquals(3, fragment.tabLayout.getTabCount());
        waitFor("airline ratings", () -> fragment.adapters.get(RatingsFragment.ViewPagerAdapter.AIRLINES).list.size() == 1);
        fragment.viewPager.setCurrentItem(RatingsFragment.ViewPagerAdapter.AIRLINES);
        idle();
        ListView list = fragment.viewPager.findViewWithTag(null) == null ? null : null;
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            ListView candidate = fragment.viewPager.getChildAt(i).findViewById(R.id.list);
            if (candidate.getAdapter() != null && candidate.getAdapter().getCount() > 0
                    && ((android.widget.HeaderViewListAdapter) candidate.getAdapter()).getWrappedAdapter() == fragment.adapters.get(RatingsFragment.ViewPagerAdapter.AIRLINES)) {
                list = candidate;
            }
        }
        assertNotNull(list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(AirlineInformationActivity.class.getName(), info.getComponent().getClassName());
    }

    @Test
    public void leaderboardRanksUsersAndOpensTheirProfile() {
        rateLufthansa("rater2@example.com");
        MainTestSupport.signIn("viewer@example.com", "Viewer");
        MainActivity main = MainTestSupport.openMain();
        final LeaderBoardFragment fragment = MainTestSupport.openSection(main, R.id.item_leaderboard);
        waitFor("global ranks loaded", () -> fragment.adapters.get("11").getCount() > 0 || fragment.adapters.get("10").getCount() > 0);
        fragment.viewPager.setCurrentItem(LeaderBoardFragment.ViewPagerAdapter.GLOBAL);
        idle();
        ListView list = null;
        for (int i = 0; i < fragment.viewPager.getChildCount(); i++) {
            ListView candidate = fragment.viewPager.getChildAt(i).findViewById(R.id.list);
            if (candidate.getAdapter() != null && candidate.getAdapter().getCount() > 0) {
                list = candidate;
            }
        }
        assertNotNull(list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("profile opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(UserProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
