/*
 * Covers the social features on the local test server with two users, and switches between them by
 * swapping the cached session with actAs(). It covers friend requests and acceptance, chat over
 * web sockets, the activity feed, ratings, the leaderboard and rating history. setUp signs up the
 * second user last, so each test starts as that user. The first user's session copy lets the test
 * act as him later. Answers arrive through callbacks or listeners and are collected with await().
 */
package com.ik.flightherolib.rest;

import static com.ik.flightherolib.rest.BackendTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.apihelper.WebSocketDecorator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ik.flightherolib.information.account.ChatFragment;
import com.ik.flightherolib.objects.HistoryRatingItem;
import com.ik.flightherolib.objects.RatingItem;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.objects.server.ActivityWrapper;
import com.ik.flightherolib.objects.server.ChatItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.MessageItem;
import com.ik.flightherolib.objects.server.UserItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Friends and user search, chats, the activity feed, ratings, the leaderboard and rating history. */
@RunWith(RobolectricTestRunner.class)
public class BackendSocialTest {

    /**
     * Session copies taken right after each sign-up, holding their tokens so actAs() can restore
     * either user.
     */
    private UserItem bob;
    private UserItem ann;

    @Before
    public void setUp() {
        standIn();
        // A random surname makes this user the only match for the name search below.
        bob = session(signUp("Bob", "Q" + UUID.randomUUID().toString().substring(0, 6)));
        ann = session(signUp("Ann", "Webb"));
    }

    /**
     * Returns the relation between the signed-in user and other, as checkFriend reports it.
     */
    private static DataLoader.UserRelations relation(UserItem other) {
        AtomicReference<DataLoader.UserRelations> relation = new AtomicReference<>();
        DataLoader.checkFriend(other, callback(relation));
        return await(relation);
    }

    @Test
    public void userFoundBySearchBecomesAFriendOnceBothAsk() {
        AtomicReference<List<UserItem>> found = new AtomicReference<>();
        DataLoader.findUserByName(bob.surname, callback(found));
        assertEquals(1, await(found).size());
        assertEquals(bob.user_id, found.get().get(0).user_id);

        AtomicReference<Boolean> asked = new AtomicReference<>();
        DataLoader.addToFriend(bob, callback(asked));
        assertTrue(await(asked));
        // After asking, the asker sees MY_REQUEST, while the other user sees USER_REQUEST below.
        assertEquals(DataLoader.UserRelations.MY_REQUEST, relation(bob));

        actAs(bob);
        assertEquals(DataLoader.UserRelations.USER_REQUEST, relation(ann));
        AtomicReference<List<UserItem>> requests = new AtomicReference<>();
        // With false, the first entry is expected to be the incoming request, not yet marked as a
        // friend.
        DataLoader.getUserFriends(null, false, callback(requests));
        assertFalse(await(requests).get(0).isMyFriend);
        AtomicReference<Boolean> accepted = new AtomicReference<>();
        DataLoader.addToFriend(ann, callback(accepted));
        assertTrue(await(accepted));

        actAs(ann);
        // Once both sides have asked, the relation is FRIEND and the friends list shows the other
        // user marked as a friend.
        assertEquals(DataLoader.UserRelations.FRIEND, relation(bob));
        AtomicReference<List<UserItem>> friends = new AtomicReference<>();
        DataLoader.getUserFriends(null, true, callback(friends));
        assertEquals(bob.user_id, await(friends).get(0).user_id);
        assertTrue(friends.get().get(0).isMyFriend);
    }

    @Test
    public void chatMessageSentOverTheSocketReachesTheOtherUserAndIsKept() {
        AtomicReference<ChatItem> chat = new AtomicReference<>();
        // Joining the chat with the other user yields the room whose server id the socket message
        // names.
        DataLoader.userChatJoin(bob, callback(chat));
        assertNotNull(await(chat));

        actAs(bob);
        AtomicReference<String> received = new AtomicReference<>();
        AtomicReference<Boolean> bobOpen = new AtomicReference<>();
        WebSocketDecorator bobSocket = new WebSocketDecorator(AppRest.WSOCKETS_CONNECT_URL, AppRest.BEHAVIOR_MEDIATOR) {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
                bobOpen.set(true);
            }

            @Override
            public void onMessage(Message message) {
                // Only messages on the receive destination are recorded, as "sender id:text",
                // which lets the assertion check the sender and the text together.
                if (message.getDestination().equals(ChatFragment.USER_RECEIVE_MESSAGE)) {
                    received.set(message.getData().path("from").asText() + ":" + message.getData().path("text").asText());
                }
            }
        };
        AtomicReference<Boolean> annOpen = new AtomicReference<>();
        WebSocketDecorator annSocket = new WebSocketDecorator(AppRest.WSOCKETS_CONNECT_URL, AppRest.BEHAVIOR_MEDIATOR) {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, okhttp3.Response response) {
                annOpen.set(true);
            }
        };
        // Each socket is connected right after actAs() for its user, so each one opens while its
        // own user is the signed-in one.
        bobSocket.connect();
        actAs(ann);
        annSocket.connect();
        // Both sockets must be open before sending. Otherwise the message could go out before the
        // receiver is listening.
        await(annOpen);
        await(bobOpen);

        ObjectNode message = new ObjectMapper().createObjectNode();
        message.put("message_to", bob.user_id);
        message.put("text", "Boarding now");
        message.put("chat_room", chat.get().serverId);
        assertTrue(annSocket.sendMessage(message));
        assertEquals(ann.user_id + ":Boarding now", await(received));
        bobSocket.close();
        annSocket.close();

        AtomicReference<List<MessageItem>> kept = new AtomicReference<>();
        DataLoader.getMessages(chat.get(), callback(kept));
        assertEquals("Boarding now", await(kept).get(0).message);
        // The message sent over the socket is also kept on the server and comes back through
        // getMessages with status 0.
        assertEquals(0, kept.get().get(0).status);
    }

    /** Adds a five-star comment as the signed-in user and waits until the server has it. */
    private static void addRatedComment(int objType, String code, String text) {
        CommentItem comment = new CommentItem();
        comment.objType = objType;
        comment.baseObjCode = code;
        comment.textComment = text;
        comment.rating = 5;
        AtomicReference<Boolean> added = new AtomicReference<>();
        DataLoader.addComment(comment, callback(added));
        assertTrue(await(added));
    }

    /** The signed-in user's activity feed, as the profile loads it. */
    private static List<ActivityWrapper> activity() {
        AtomicReference<List<ActivityWrapper>> activity = new AtomicReference<>();
        DataLoader.getActivity(null, callback(activity));
        return await(activity);
    }

    @Test
    public void ratedCommentShowsInActivityRatingsLeaderboardAndHistory() {
        addRatedComment(CommentItem.AIRLINE, "LH", "On time");
        // The newest activity entry is the comment just added.
        assertEquals("On time", ((CommentItem) activity().get(0).object).textComment);

        addRatedComment(CommentItem.FLIGHT, "AA2", "Smooth landing");
        String described = null;
        // The flight comment is picked out by its object type, because the feed now holds two
        // entries.
        for (ActivityWrapper row : activity()) {
            if (((CommentItem) row.object).objType == CommentItem.FLIGHT) {
                described = row.description;
            }
        }
        // the two-letter code is the airline's IATA code and the rest the number
        assertEquals("AA2/AA2", described);

        AtomicReference<Map<String, List<RatingItem>>> ratings = new AtomicReference<>();
        AppRest.requestRatings(into(ratings));
        boolean rated = false;
        // At least one airline under the "airlines" key must have a positive rating counter after
        // the five-star comment.
        for (RatingItem item : await(ratings).get("airlines")) {
            rated |= item.positiveRatingCounter > 0;
        }
        assertTrue(rated);

        // This returns synchronously, keyed by rating kind. The signed-in user must appear in the
        // social list with experience above zero.
        SparseArray<List<UserRatingItem>> board = AppRest.getRatingsGlobal(0, 100);
        boolean listed = false;
        for (UserRatingItem row : board.get(UserRatingItem.SOCIAL)) {
            listed |= row.user.user_id.equals(ann.user_id) && row.experience > 0;
        }
        assertTrue(listed);
        SparseArray<UserRatingItem> mine = AppRest.getRatingUserGlobal();
        // The signed-in user's own social position must be positive, meaning they are ranked.
        assertTrue(mine.get(UserRatingItem.SOCIAL).position > 0);

        AtomicReference<List<HistoryRatingItem>> history = new AtomicReference<>();
        AppRest.getSocialHistory(0, 0, into(history));
        // The newest entry in the social history is a comment.
        assertEquals(HistoryRatingItem.COMMENT, await(history).get(0).type);
    }
}
