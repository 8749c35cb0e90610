/*
 * Gets single rows from HistoryRatingsAdapter and ActivityAdapter under Robolectric at SDK 35 and
 * reads back the texts and visibilities they bind. Each getView call passes a null convertView and
 * a ListView parent, so there is no recycled row to reuse.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.HistoryRatingItem;
import com.ik.flightherolib.objects.server.ActivityItem;
import com.ik.flightherolib.objects.server.ActivityWrapper;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Rows of the rating history and of the activity feed. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HistoryAndActivityRowsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the string shown by the TextView with that id; a view of another type fails with a
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyRowShowsPointsWhatForAndHidesDividerUnderLastRow() {
        List<HistoryRatingItem> items = new ArrayList<>();
        // Two items share the description and points but differ in type, FLIGHT first and PHOTO
        // second.
        for (int type : new int[]{HistoryRatingItem.FLIGHT, HistoryRatingItem.PHOTO}) {
            HistoryRatingItem item = new HistoryRatingItem();
            item.type = type;
            item.description = "LH400";
            item.experience = 15;
            item.createdAt = new Date();
            items.add(item);
        }
        HistoryRatingsAdapter adapter = new HistoryRatingsAdapter(context, items);
        ListView list = new ListView(context);
        assertEquals(2, adapter.getCount());

        View first = adapter.getView(0, null, list);
        // Points are shown with a plus sign: experience 15 becomes "+15".
        assertEquals("+15", text(first, R.id.position_rating));
        // The flight row's name comes from the item's getDescription.
        assertEquals(items.get(0).getDescription(context), text(first, R.id.text_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.divider).getVisibility());
        View last = adapter.getView(1, null, list);
        // The PHOTO row shows the history_avatar string rather than its LH400 description.
        assertEquals(context.getString(R.string.history_avatar), text(last, R.id.text_name));
        // The divider is GONE only at the last position, 1 of 2.
        assertEquals(View.GONE, last.findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void activityRowShowsUserWhatAndCommentText() {
        ActivityItem like = new ActivityItem();
        like.objType = ActivityItem.COMMENT;
        like.createdDate = new Date();
        CommentItem comment = new CommentItem();
        comment.textComment = "Smooth landing";
        UserItem user = new UserItem();
        user.name = "Ann";
        // The wrapper joins the activity, its comment and the commenting user.
        ActivityWrapper<CommentItem> wrapper = new ActivityWrapper<>(like, comment, user);
        wrapper.description = "Lufthansa";
        ActivityAdapter adapter = new ActivityAdapter();
        adapter.getItemList().add(wrapper);

        View row = adapter.getView(0, null, new ListView(context));
        assertEquals(user.getName(), text(row, R.id.user_name));
        // The wrapper's description follows the activity's own with one space between them.
        assertEquals(like.getDescription() + " Lufthansa", text(row, R.id.text_description));
        assertEquals("Smooth landing", text(row, R.id.text_comment));
    }
}
