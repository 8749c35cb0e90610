/*
 * Builds every request to the app server through one pipeline. url() applies the current domain
 * and appends encoded query pairs, body() turns key/value pairs into a Jackson object, and build()
 * wraps them with the mediator's headers, the chosen parser, the listener and the class tag.
 * Asynchronous calls go through get() and post() to ApiHelper.request, while the Sync variants use
 * ApiHelper.requestExecute and return the parsed value. BEHAVIOR_MEDIATOR is the shared state:
 * applyDomain() refreshes its domain before each URL is built, and SessionParser, setUser() and
 * logout() replace its session.
 */
package com.ik.flightherolib.rest;

import android.location.Location;
import android.text.TextUtils;
import android.util.SparseArray;

import com.apihelper.ApiHelper;
import com.apihelper.BehaviorMediator;
import com.apihelper.JsonRequest;
import com.apihelper.Request;
import com.apihelper.Session;
import com.apihelper.parsers.JsonParser;
import com.apihelper.utils.L;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.HistoryRatingItem;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.RatingItem;
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.objects.server.ActivityWrapper;
import com.ik.flightherolib.objects.server.ChatItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.ItemHolder;
import com.ik.flightherolib.objects.server.MessageItem;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.objects.server.PlaceItem;
import com.ik.flightherolib.objects.server.TripItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayActivityWrapperParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayAirlineParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayAirportParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayChatParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayCommentWrappersParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayFlightParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayFriendParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayMessageParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayNoteParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayPlaceParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayRatingHistoryParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayRatingsParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayTicketParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayTripParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayUserItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayWiFiPointParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ChatItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.CheckFriendResultParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.CommentItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.NoteItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.PlaceParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.RatingsParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ResultParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.TicketItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.TokenParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.TripParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.UserItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.UserRatingsParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.UsersCountParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.WiFiPointParser;
import com.ik.flightherolib.utils.UserPreferences;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The app's own server: accounts, friends, chats, comments, notes, trips and places, tickets,
 * favourites, ratings and Wi-Fi points. JSON over HTTP at UserPreferences.getDomain() under /api;
 * the session's token goes in the Authorization header. Each call hands the answer to the
 * parser its callers expect; an error answer (HTTP 4xx/5xx, body {"error": "..."}) goes to the
 * error listener.
 */
public class AppRest {

    /**
     * changeDomain() switches to TEST_DOMAIN only when the stored domain equals this value, and
     * switches back to this value in every other case.
     */
    public static final String DEFAULT_DOMAIN = "203.0.113.1:81";
    /** The second server changeDomain() switches to and back from. */
    public static final String TEST_DOMAIN = "203.0.113.1:8081";

    /** Server times are UTC text without a zone; the parsers add the device zone's offset. */
    public static final SimpleDateFormat SDF_PARSE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

    /**
     * Holds the domain and the session, and every URL and header set built here comes from it, so
     * changing either affects all later requests.
     */
    public static final BehaviorMediator BEHAVIOR_MEDIATOR = new BehaviorMediator();

    /** The chat websocket; follows the domain. */
    public static String WSOCKETS_CONNECT_URL;

    /** Every request of this class carries this tag, so cancelAll() can stop them. */
    public static final Object TAG = "AppRest";

    /**
     * Used only to create Jackson nodes and to re-parse org.json text; a single instance serves
     * every call.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Media type for both multipart uploads, the avatar and the ticket photo.
     */
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    static {
        // Runs when the class loads, so the mediator's domain and WSOCKETS_CONNECT_URL are set
        // before any request. It must stay below the BEHAVIOR_MEDIATOR declaration, because static
        // initialisers run in text order and the mediator would otherwise still be null here.
        applyDomain();
    }

    /**
     * Reads the domain setting afresh on each call, so a newly saved value reaches both the
     * mediator and the websocket URL.
     */
    private static void applyDomain() {
        String domain = UserPreferences.getDomain();
        BEHAVIOR_MEDIATOR.setDomain(domain);
        WSOCKETS_CONNECT_URL = "ws://" + domain + "/ws/chat";
    }

    /** Switches between the main and the test server; the choice is kept in the APP_DOMAIN setting. */
    public static void changeDomain() {
        // Any stored domain other than DEFAULT_DOMAIN, TEST_DOMAIN included, leads back to
        // DEFAULT_DOMAIN; only DEFAULT_DOMAIN leads to TEST_DOMAIN.
        String next = DEFAULT_DOMAIN.equals(UserPreferences.getDomain()) ? TEST_DOMAIN : DEFAULT_DOMAIN;
        UserPreferences.saveParamsData(UserPreferences.APP_DOMAIN, next);
        // Applies the new domain at once rather than at the next url() call, so
        // WSOCKETS_CONNECT_URL changes now as well.
        applyDomain();
        FlightHero.showToast(next, false);
    }

    /**
     * Stops the requests built by this class, since build() tags each of them with TAG.
     */
    public static void cancelAll() {
        ApiHelper.cancelAll(TAG);
    }

    // ---------------------------------------------------------------- plumbing

    private static String url(String path, Object... query) {
        // Re-applied for every URL, so a domain switch takes effect on the very next request.
        applyDomain();
        StringBuilder builder = new StringBuilder(BEHAVIOR_MEDIATOR.url(path));
        // Query arguments come as key, value pairs, and the i + 1 bound drops a trailing key that
        // has no value. Only values are encoded; keys go in as given. For example,
        // url("/api/ratings", "type", "global", "offset", 20) gives the base URL plus
        // ?type=global&offset=20.
        for (int i = 0; i + 1 < query.length; i += 2) {
            builder.append(i == 0 ? '?' : '&').append(query[i]).append('=').append(encode(query[i + 1]));
        }
        return builder.toString();
    }

    private static String encode(Object value) {
        try {
            // A null value becomes an empty parameter such as user_id= rather than the text null.
            // A space is written as + and a slash as %2F.
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Default for calls that pass no error listener: the error is only logged, and the caller is
     * not told of the failure.
     */
    private static final Request.ErrorListener LOG_ERROR = new Request.ErrorListener() {
        @Override
        public void onError(com.apihelper.Error error) {
            L.log("AppRest", error);
        }
    };

    private static <T> JsonRequest<T> build(String method, String url, RequestBody body, JsonParser<T> parser,
                                            Request.Listener<T> listener, Request.ErrorListener errorListener) {
        // Headers are read from the mediator at build time. A null errorListener is replaced by
        // LOG_ERROR, and every request gets TAG so cancelAll() can find it.
        return new JsonRequest<>(method, url, BEHAVIOR_MEDIATOR.getHeaders(), body, parser, listener,
                errorListener != null ? errorListener : LOG_ERROR, TAG);
    }

    private static RequestBody json(ObjectNode body) {
        return RequestBody.create(BehaviorMediator.JSON, body.toString());
    }

    private static <T> void get(String url, JsonParser<T> parser, Request.Listener<T> listener,
                                Request.ErrorListener errorListener) {
        // Takes a finished URL, because callers build the query string with url() before calling.
        ApiHelper.request(build("GET", url, null, parser, listener, errorListener));
    }

    private static <T> T getSync(String url, JsonParser<T> parser) {
        // Has no listeners: the parsed value is the return value, and errors go to LOG_ERROR
        // through build().
        return ApiHelper.requestExecute(build("GET", url, null, parser, null, null));
    }

    private static <T> void post(String path, ObjectNode body, JsonParser<T> parser, Request.Listener<T> listener,
                                 Request.ErrorListener errorListener) {
        // Takes a bare path and builds the URL itself, since the data travels in the JSON body
        // instead of a query.
        ApiHelper.request(build("POST", url(path), json(body), parser, listener, errorListener));
    }

    private static <T> T postSync(String path, ObjectNode body, JsonParser<T> parser) {
        return ApiHelper.requestExecute(build("POST", url(path), json(body), parser, null, null));
    }

    private static ObjectNode body(Object... keysAndValues) {
        ObjectNode node = MAPPER.createObjectNode();
        // Uses the same pairing as url(): even positions are keys and odd positions are values,
        // and an unpaired last key is ignored. A key given twice keeps its last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            String key = String.valueOf(keysAndValues[i]);
            Object value = keysAndValues[i + 1];
            // A null value becomes JSON null, so the key is still sent with no value.
            if (value == null) {
                node.putNull(key);
            } else if (value instanceof JsonNode) {
                node.set(key, (JsonNode) value);
            } else if (value instanceof Integer) {
                node.put(key, (Integer) value);
            } else if (value instanceof Double) {
                node.put(key, (Double) value);
            } else if (value instanceof Boolean) {
                node.put(key, (Boolean) value);
            } else {
                // Any other type, such as Long or Float, is sent as its String.valueOf text. For
                // example, body("id", 5L) gives {"id":"5"}, while body("id", 5) gives {"id":5}.
                node.put(key, String.valueOf(value));
            }
        }
        return node;
    }

    private static JsonNode tree(JSONObject json) {
        try {
            // Converts an org.json object from getJson() into a Jackson tree by re-parsing its
            // text.
            return MAPPER.readTree(json.toString());
        } catch (IOException e) {
            // Unparsable text becomes an empty object, so one bad item still lets the rest of an
            // array be sent.
            return MAPPER.createObjectNode();
        }
    }

    /** A date as UTC text, the form the parsers read back with the device offset added. */
    private static String utc(Date date) {
        // A null date gives null, which body() then sends as JSON null.
        if (date == null) {
            return null;
        }
        // Creates a new formatter per call, set to UTC. For example, a moment shown as 12:00 on a
        // device at UTC+3 is written with the time 09:00:00.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** A date as device-zone text, the form TripParser reads item dates in. */
    private static String local(Date date) {
        // No zone is set, so the formatter uses the device's default zone; the same 12:00 moment
        // at UTC+3 is written as 12:00:00.
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(date);
    }

    /** Reads {"result":"success","token":...,"refresh":...} and makes it this client's session. */
    static class SessionParser extends JsonParser<Session> {
        @Override
        public Session parse(JsonNode node) {
            // A missing token or refresh field becomes an empty string rather than null, because
            // path() yields a missing node whose text is empty.
            Session session = new Session(node.path("token").asText(), node.path("refresh").asText());
            // Installing the session while parsing means every call that uses this parser signs
            // the client in, without each caller having to do so.
            BEHAVIOR_MEDIATOR.setSession(session);
            return session;
        }
    }

    // ---------------------------------------------------------------- account

    public static void login(String email, String password, Request.Listener<Session> listener,
                             Request.ErrorListener errorListener) {
        post("/api/auth/login", body("email", email, "password", password), new SessionParser(), listener, errorListener);
    }

    public static void loginSocial(String social, String token, Request.Listener<Session> listener,
                                   Request.ErrorListener errorListener) {
        post("/api/auth/social", body("social", social, "token", token), new SessionParser(), listener, errorListener);
    }

    public static void loginTwitterTripit(String social, String token, String secret, String id, String email,
                                          Request.Listener<Session> listener, Request.ErrorListener errorListener) {
        // Uses the same endpoint as loginSocial() with extra secret, id and email fields; any of
        // them that is null goes out as JSON null.
        post("/api/auth/social", body("social", social, "token", token, "secret", secret, "id", id, "email", email),
                new SessionParser(), listener, errorListener);
    }

    public static void register(String email, String password, String name, String surname,
                                Request.Listener<Boolean> listener, Request.ErrorListener errorListener) {
        // Parsed by ResultParser rather than SessionParser, so registering does not change the
        // client's session.
        post("/api/auth/register", body("email", email, "password", password, "name", name, "surname", surname),
                new ResultParser(), listener, errorListener);
    }

    /** The listener gets the new access token. */
    public static void refreshToken(String refreshToken, Request.Listener<String> listener,
                                    Request.ErrorListener errorListener) {
        // Leaves the mediator's session as it is; putting the new token into use is up to the
        // caller, for example through setUser().
        post("/api/auth/refresh", body("refresh", refreshToken), new TokenParser(), listener, errorListener);
    }

    public static void restorePassword(String email, Request.Listener<Boolean> listener,
                                       Request.ErrorListener errorListener) {
        post("/api/auth/restore", body("email", email), new ResultParser(), listener, errorListener);
    }

    public static void changePassword(String email, String oldPassword, String newPassword,
                                      Request.Listener<Boolean> listener, Request.ErrorListener errorListener) {
        post("/api/auth/change_password", body("email", email, "password_old", oldPassword, "password_new", newPassword),
                new ResultParser(), listener, errorListener);
    }

    /** Ends the session on the server and forgets it here. */
    public static void logout() {
        // post() builds this request, reading the mediator's headers, before the session is
        // cleared on the next line. Swapping the two lines would build the logout after the
        // session is already gone.
        post("/api/auth/logout", body(), new ResultParser(), null, null);
        BEHAVIOR_MEDIATOR.setSession(null);
    }

    /** Makes the user's tokens this client's session. */
    public static void setUser(UserItem user) {
        // A null user or a user with an empty token clears the session.
        BEHAVIOR_MEDIATOR.setSession(user == null || TextUtils.isEmpty(user.token) ? null
                : new Session(user.token, user.refreshToken));
    }

    /** An empty user id asks for the signed-in user's own profile. */
    public static void getProfile(String userId, Request.Listener<UserItem> listener,
                                  Request.ErrorListener errorListener) {
        get(url("/api/profile", "user_id", userId), new UserItemParser(), listener, errorListener);
    }

    /**
     * Sends every profile field in one body, so any field left null in user goes out as JSON null.
     */
    public static void updateUser(UserItem user, Request.Listener<Boolean> listener,
                                  Request.ErrorListener errorListener) {
        // The show_* flags are sent the way UserItemParser reads them: 0 means shown.
        post("/api/profile/update", body("name", user.name, "surname", user.surname, "nickname", user.nickName,
                "email", user.email,
                "show_statistics", user.showStat ? 0 : 1, "show_friends", user.showFriends ? 0 : 1,
                "show_activities", user.showActivity ? 0 : 1, "show_photos", user.showPhotos ? 0 : 1,
                "settings", user.userSettings,
                "fb_id", user.fbId, "tw_id", user.twId, "google_id", user.googleId, "tripit_id", user.tripitId,
                "foursquare_id", user.fsqId), new ResultParser(), listener, errorListener);
    }

    public static void disconnectSocial(String social, Request.Listener<Boolean> listener,
                                        Request.ErrorListener errorListener) {
        post("/api/profile/disconnect", body("social", social), new ResultParser(), listener, errorListener);
    }

    public static void sendAvatar(File file, Request.Listener listener) {
        // Passes no error listener, so a failure is only logged by LOG_ERROR.
        sendAvatar(file, listener, null);
    }

    @SuppressWarnings("unchecked")
    public static void sendAvatar(File file, Request.Listener listener, Request.ErrorListener errorListener) {
        // The form has a single JPEG part named avatar, with the file's own name as the part's
        // file name.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("avatar", file.getName(), RequestBody.create(JPEG, file)).build();
        // The raw listener is cast to a UserItem listener because UserItemParser produces the
        // result it receives.
        ApiHelper.request(build("POST", url("/api/profile/avatar"), body, new UserItemParser(),
                (Request.Listener<UserItem>) listener, errorListener));
    }

    public static void registerPushToken(String token) {
        // Sends the token without a listener, so neither success nor failure reaches the caller;
        // errors are only logged.
        post("/api/profile/push_token", body("push_token", token), new ResultParser(), null, null);
    }

    public static void getUsersCount(Request.Listener<Integer> listener) {
        get(url("/api/users/count"), new UsersCountParser(), listener, null);
    }

    // ---------------------------------------------------------------- people

    public static void findUser(String query, Request.Listener<List<UserItem>> listener,
                                Request.ErrorListener errorListener) {
        get(url("/api/users/search", "query", query), new ArrayUserItemParser(), listener, errorListener);
    }

    /** A null user id lists the signed-in user's friends; accepted leaves pending requests out. */
    public static void getUserFriendList(String userId, boolean accepted, Request.Listener<List<UserItem>> listener,
                                         Request.ErrorListener errorListener) {
        get(url("/api/friends", "user_id", userId == null ? "" : userId), new ArrayFriendParser(accepted),
                listener, errorListener);
    }

    /**
     * Passes no error listener, so a failed request only reaches LOG_ERROR.
     */
    public static void addFriend(String userId, Request.Listener<Boolean> listener) {
        post("/api/friends/add", body("user_id", userId), new ResultParser(), listener, null);
    }

    public static void deleteFriend(String userId, Request.Listener<Boolean> listener) {
        post("/api/friends/delete", body("user_id", userId), new ResultParser(), listener, null);
    }

    /** The listener gets "exist", "my_request", "user_request" or another text for none. */
    public static void checkFriend(String userId, Request.Listener<String> listener) {
        get(url("/api/friends/check", "user_id", userId), new CheckFriendResultParser(), listener, null);
    }

    public static void getChats(Request.Listener<List<ChatItem>> listener) {
        get(url("/api/chats"), new ArrayChatParser(), listener, null);
    }

    public static void getMessages(String chatId, Request.Listener<List<MessageItem>> listener) {
        get(url("/api/chats/messages", "chat_id", chatId), new ArrayMessageParser(), listener, null);
    }

    public static void deleteMessage(String messageId, Request.Listener<Boolean> listener) {
        post("/api/chats/messages/delete", body("message_id", messageId), new ResultParser(), listener, null);
    }

    /** Opens (or finds) the chat of the given type (ChatItem.USER etc.) about code. */
    public static void chatJoin(int type, String code, Request.Listener<ChatItem> listener) {
        // The type goes out as a JSON number, and the code as text, or as JSON null when it is
        // null.
        post("/api/chats/join", body("type", type, "code", code), new ChatItemParser(), listener, null);
    }

    /** A null user asks for the signed-in user's own activity. */
    public static void getActivity(UserItem user, Request.Listener<List<ActivityWrapper>> listener) {
        get(url("/api/activity", "user_id", user == null ? "" : user.user_id), new ArrayActivityWrapperParser(),
                listener, null);
    }

    /** The flights the statistics are counted from; a null user means the signed-in one. */
    public static void getFlightForStats(UserItem user, Request.Listener<List<FlightItem>> listener,
                                         Request.ErrorListener errorListener) {
        get(url("/api/stats/flights", "user_id", user == null ? "" : user.user_id), new ArrayFlightParser(),
                listener, errorListener);
    }

    // ---------------------------------------------------------------- ratings

    public static void getRatingUser(UserItem user, Request.Listener<SparseArray<UserRatingItem>> listener,
                                     Request.ErrorListener errorListener) {
        get(url("/api/ratings/user", "user_id", user == null ? "" : user.user_id, "type", "global"),
                new UserRatingsParser(UserRatingItem.GLOBAL), listener, errorListener);
    }

    /**
     * Synchronous form of getRatingUser() with an empty user_id, which is what getRatingUser()
     * sends for a null user; the result is returned rather than passed to a listener.
     */
    public static SparseArray<UserRatingItem> getRatingUserGlobal() {
        return getSync(url("/api/ratings/user", "user_id", "", "type", "global"),
                new UserRatingsParser(UserRatingItem.GLOBAL));
    }

    /**
     * Makes the same request as getRatingUserGlobal() with type beginners, and parses the answer
     * into UserRatingItem.BEGINNER entries.
     */
    public static SparseArray<UserRatingItem> getRatingUserBeginners() {
        return getSync(url("/api/ratings/user", "user_id", "", "type", "beginners"),
                new UserRatingsParser(UserRatingItem.BEGINNER));
    }

    /**
     * Pages through the global table. For example, offset 20 with limit 10 asks for
     * ?type=global&offset=20&limit=10.
     */
    public static SparseArray<List<UserRatingItem>> getRatingsGlobal(int offset, int limit) {
        return getSync(url("/api/ratings", "type", "global", "offset", offset, "limit", limit),
                new ArrayRatingsParser(UserRatingItem.GLOBAL));
    }

    public static SparseArray<List<UserRatingItem>> getRatingsBeginners(int offset, int limit) {
        return getSync(url("/api/ratings", "type", "beginners", "offset", offset, "limit", limit),
                new ArrayRatingsParser(UserRatingItem.BEGINNER));
    }

    /** Airports, airlines and flights rated in comments. */
    public static void requestRatings(Request.Listener<Map<String, List<RatingItem>>> listener) {
        // Delegates with a null error listener, so failures are only logged.
        requestRatings(listener, null);
    }

    public static void requestRatings(Request.Listener<Map<String, List<RatingItem>>> listener,
                                      Request.ErrorListener errorListener) {
        get(url("/api/ratings/objects"), new RatingsParser(), listener, errorListener);
    }

    /**
     * Offset and limit page the list, and the type parameter alone separates this request from
     * getSocialHistory().
     */
    public static void getTravelHistory(int offset, int limit, Request.Listener<List<HistoryRatingItem>> listener) {
        get(url("/api/ratings/history", "type", "travel", "offset", offset, "limit", limit),
                new ArrayRatingHistoryParser(), listener, null);
    }

    /**
     * Uses the same paging as getTravelHistory() with type social, and answers through the same
     * ArrayRatingHistoryParser.
     */
    public static void getSocialHistory(int offset, int limit, Request.Listener<List<HistoryRatingItem>> listener) {
        get(url("/api/ratings/history", "type", "social", "offset", offset, "limit", limit),
                new ArrayRatingHistoryParser(), listener, null);
    }

    // ---------------------------------------------------------------- comments and notes

    /** Comments on item's object (type and code); withDictionary narrows them to item's language. */
    public static void getAllComments(CommentItem item, boolean withDictionary,
                                      Request.Listener<List<CommentWrapper>> listener) {
        get(url("/api/comments", "type", item.objType, "type_id", item.baseObjCode,
                "lang", withDictionary ? item.lang : ""), new ArrayCommentWrappersParser(), listener, null);
    }

    public static void addComment(CommentItem item, Request.Listener<CommentItem> listener) {
        // An empty or null parentId is sent as JSON null rather than as an empty string.
        post("/api/comments/add", body("type", item.objType, "type_id", item.baseObjCode, "text", item.textComment,
                "rating", item.rating, "lang", item.lang,
                "parent_id", TextUtils.isEmpty(item.parentId) ? null : item.parentId),
                new CommentItemParser(), listener, null);
    }

    public static void editComment(CommentItem item, Request.Listener<Boolean> listener) {
        // Only the text and the rating are sent; the comment is identified by its serverId.
        post("/api/comments/edit", body("comment_id", item.serverId, "text", item.textComment, "rating", item.rating),
                new ResultParser(), listener, null);
    }

    public static void deleteComment(CommentItem item, Request.Listener<Boolean> listener,
                                     Request.ErrorListener errorListener) {
        post("/api/comments/delete", body("comment_id", item.serverId), new ResultParser(), listener, errorListener);
    }

    /** Likes the comment, or takes the like back when item.iLike is set. */
    public static void likeComment(CommentItem item, Request.Listener<Boolean> listener) {
        // Sends the opposite of iLike: with iLike true, the body holds "like": false.
        post("/api/comments/like", body("comment_id", item.serverId, "like", !item.iLike), new ResultParser(),
                listener, null);
    }

    /**
     * A null code is sent as an empty type_id parameter.
     */
    public static void getNotes(int type, String code, Request.Listener<List<NoteItem>> listener) {
        get(url("/api/notes", "type", type, "type_id", code == null ? "" : code), new ArrayNoteParser(), listener, null);
    }

    public static void addNote(NoteItem item, Request.Listener<NoteItem> listener) {
        post("/api/notes/add", body("type", item.objType, "type_id", item.baseObjCode, "text", item.textNote),
                new NoteItemParser(), listener, null);
    }

    public static void editNote(NoteItem item, Request.Listener<Boolean> listener) {
        post("/api/notes/edit", body("note_id", item.serverId, "text", item.textNote), new ResultParser(), listener, null);
    }

    public static void deleteNote(NoteItem item, Request.Listener<Boolean> listener) {
        post("/api/notes/delete", body("note_id", item.serverId), new ResultParser(), listener, null);
    }

    // ---------------------------------------------------------------- favourites

    private static ArrayNode flightsJson(List<FlightItem> flights) {
        // Copies each flight's own JSON in through tree(); an empty list yields [], and a null
        // list is not accepted.
        ArrayNode array = MAPPER.createArrayNode();
        for (FlightItem flight : flights) {
            array.add(tree(flight.getJson()));
        }
        return array;
    }

    public static void getFavFlight(Request.Listener<List<FlightItem>> listener) {
        get(url("/api/favorites/flights"), new ArrayFlightParser(), listener, null);
    }

    /** The listener gets the flights with the server's flight ids. */
    public static void insertFavFlights(List<FlightItem> flights, Request.Listener<List<FlightItem>> listener) {
        post("/api/favorites/flights/add", body("flights", flightsJson(flights)), new ArrayFlightParser(), listener, null);
    }

    /**
     * Makes the same request as insertFavFlights() but returns the parsed flights instead of
     * calling a listener.
     */
    public static List<FlightItem> insertFavFlightsSync(List<FlightItem> flights) {
        return postSync("/api/favorites/flights/add", body("flights", flightsJson(flights)), new ArrayFlightParser());
    }

    public static void dropFavFlight(FlightItem flight) {
        // Only flightId is sent, and a null one goes out as JSON null.
        post("/api/favorites/flights/delete", body("flight_id", flight.flightId), new ResultParser(), null, null);
    }

    public static void getFavAirports(Request.Listener<List<AirportItem>> listener) {
        get(url("/api/favorites/airports"), new ArrayAirportParser(), listener, null);
    }

    /**
     * Sends the airport code without a listener; insertFavAirportSync() is the form whose result
     * can be read.
     */
    public static void insertFavAirport(AirportItem airport) {
        post("/api/favorites/airports/add", body("code", airport.code), new ResultParser(), null, null);
    }

    /**
     * Returns the Boolean from ResultParser directly.
     */
    public static Boolean insertFavAirportSync(AirportItem airport) {
        return postSync("/api/favorites/airports/add", body("code", airport.code), new ResultParser());
    }

    public static void dropFavAirport(AirportItem airport) {
        post("/api/favorites/airports/delete", body("code", airport.code), new ResultParser(), null, null);
    }

    public static void getFavAirlines(Request.Listener<List<AirlineItem>> listener) {
        get(url("/api/favorites/airlines"), new ArrayAirlineParser(), listener, null);
    }

    public static void insertFavAirline(AirlineItem airline) {
        post("/api/favorites/airlines/add", body("code", airline.code), new ResultParser(), null, null);
    }

    public static Boolean insertFavAirlineSync(AirlineItem airline) {
        return postSync("/api/favorites/airlines/add", body("code", airline.code), new ResultParser());
    }

    public static void dropFavAirline(AirlineItem airline) {
        post("/api/favorites/airlines/delete", body("code", airline.code), new ResultParser(), null, null);
    }

    /** Reports an airline the local database does not know. */
    public static void saveCustomAirline(AirlineItem airline) {
        // A null airline is ignored, and no request is made.
        if (airline == null) {
            return;
        }
        post("/api/airlines/custom", body("code", airline.code, "airline_icao_code", airline.carrierIcaoCode,
                "name", airline.name), new ResultParser(), null, null);
    }

    // ---------------------------------------------------------------- trips and places

    private static ObjectNode tripJson(TripItem trip) {
        // The start and end dates go out as UTC text through utc(), and a missing date becomes
        // JSON null. createTrip() and editTrip() share this body, so trip_id is sent on creation
        // as well.
        return body("trip_id", trip.serverId, "name", trip.name, "start", utc(trip.dateStart), "end", utc(trip.dateEnd),
                "trip_type", trip.tripType, "is_confirmed", trip.confirmed);
    }

    private static ArrayNode tripItemsJson(List<ItemHolder> items, boolean withObject) {
        ArrayNode array = MAPPER.createArrayNode();
        for (ItemHolder holder : items) {
            // Each holder becomes one object. Its date uses local() rather than utc(), because
            // TripParser reads item dates in the device zone.
            ObjectNode node = body("trip_item_id", holder.serverId, "type", holder.type, "position", holder.position,
                    "custom_name", holder.customName, "trip_item_type", holder.tripItemType,
                    "type_id", holder.typeId, "notes", holder.notes, "date", local(holder.date));
            // Embeds the full place or flight only when withObject is true; other object types get
            // no nested node.
            if (withObject) {
                Object object = holder.getObject();
                if (object instanceof PlaceItem) {
                    node.set("place", tree(((PlaceItem) object).getJson()));
                } else if (object instanceof FlightItem) {
                    node.set("flight", tree(((FlightItem) object).getJson()));
                }
            }
            array.add(node);
        }
        return array;
    }

    public static void getTrips(String userId, Request.Listener<List<TripItem>> listener) {
        get(url("/api/trips", "user_id", userId), new ArrayTripParser(), listener, null);
    }

    public static void getTrip(String tripId, Request.Listener<TripItem> listener, Request.ErrorListener errorListener) {
        get(url("/api/trips/get", "trip_id", tripId), new TripParser(), listener, errorListener);
    }

    public static void createTrip(TripItem trip, Request.Listener<TripItem> listener,
                                  Request.ErrorListener errorListener) {
        // The listener gets the trip as TripParser reads it from the server's answer.
        post("/api/trips/create", tripJson(trip), new TripParser(), listener, errorListener);
    }

    public static void editTrip(TripItem trip, Request.Listener<Boolean> listener) {
        post("/api/trips/edit", tripJson(trip), new ResultParser(), listener, null);
    }

    public static void deleteTrip(String tripId, Request.Listener<Boolean> listener) {
        post("/api/trips/delete", body("trip_id", tripId), new ResultParser(), listener, null);
    }

    public static void addTripItems(String tripId, List<ItemHolder> items, Request.Listener<Boolean> listener,
                                    Request.ErrorListener errorListener) {
        post("/api/trips/items/add", body("trip_id", tripId, "trip_items", tripItemsJson(items, true)),
                new ResultParser(), listener, errorListener);
    }

    public static void editTripItem(String tripId, List<ItemHolder> items, Request.Listener<Boolean> listener,
                                    Request.ErrorListener errorListener) {
        post("/api/trips/items/edit", body("trip_id", tripId, "trip_items", tripItemsJson(items, true)),
                new ResultParser(), listener, errorListener);
    }

    public static void removeTripItem(String tripId, List<ItemHolder> items, Request.Listener<Boolean> listener,
                                      Request.ErrorListener errorListener) {
        // Passes withObject as false, so only the item fields are sent, without any embedded place
        // or flight.
        post("/api/trips/items/delete", body("trip_id", tripId, "trip_items", tripItemsJson(items, false)),
                new ResultParser(), listener, errorListener);
    }

    /** Places within radius metres of location whose name or type matches query. */
    public static void radarSearch(Location location, int radius, String query, Request.Listener<List<PlaceItem>> listener,
                                   Request.ErrorListener errorListener) {
        get(url("/api/places/search", "lat", location.getLatitude(), "lng", location.getLongitude(),
                "radius", radius, "query", query == null ? "" : query), new ArrayPlaceParser(), listener, errorListener);
    }

    public static void getPlaceDetail(String placeId, Request.Listener<PlaceItem> listener,
                                      Request.ErrorListener errorListener) {
        get(url("/api/places/detail", "place_id", placeId), new PlaceParser(), listener, errorListener);
    }

    // ---------------------------------------------------------------- Wi-Fi

    private static ObjectNode wifiJson(WiFiPoint point) {
        // Each password becomes its own object in the passwords array; an empty passwordList sends
        // [], and a null one is not accepted.
        ObjectNode node = body("wifi_point_id", point.serverId, "ssid", point.SSID, "airport_code", point.airportCode,
                "mac_address", point.macAddress);
        ArrayNode passwords = MAPPER.createArrayNode();
        for (WiFiPoint.WiFiPassword password : point.passwordList) {
            passwords.add(body("password", password.password, "actual_index", password.actualIndex,
                    "cipher_type", password.cipherType));
        }
        node.set("passwords", passwords);
        return node;
    }

    public static void addWiFiPoint(WiFiPoint point, Request.Listener<WiFiPoint> listener) {
        // The listener gets the saved point as WiFiPointParser reads it.
        post("/api/wifi/add", wifiJson(point), new WiFiPointParser(), listener, null);
    }

    public static void editWiFiPoint(WiFiPoint point, Request.Listener<Boolean> listener) {
        // Sends the same body as addWiFiPoint(), including wifi_point_id taken from serverId.
        post("/api/wifi/edit", wifiJson(point), new ResultParser(), listener, null);
    }

    public static void deleteWiFiPoint(WiFiPoint point, Request.Listener<Boolean> listener) {
        post("/api/wifi/delete", body("wifi_point_id", point.serverId), new ResultParser(), listener, null);
    }

    /** The Wi-Fi points kept for an airport; null when the request failed. */
    public static List<WiFiPoint> getAirportWiFiPointSync(String airportCode) {
        return getSync(url("/api/wifi", "airport_code", airportCode), new ArrayWiFiPointParser());
    }

    // ---------------------------------------------------------------- tickets

    public static void getTickets(Request.Listener<List<PhotoItem>> listener, Request.ErrorListener errorListener) {
        get(url("/api/tickets"), new ArrayTicketParser(), listener, errorListener);
    }

    /** Uploads a boarding-pass photo for the flight (which may be an empty FlightItem). */
    public static void sendTicket(File photo, FlightItem flight, Request.Listener<PhotoItem> listener) {
        // The photo is always the first part; the other parts are added only when the flight
        // supplies them.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("photo", photo.getName(), RequestBody.create(JPEG, photo));
        if (flight != null) {
            if (!TextUtils.isEmpty(flight.flightId)) {
                builder.addFormDataPart("flight_id", flight.flightId);
            }
            // The check is made on code, but the value sent is getUniqueCode().
            if (!TextUtils.isEmpty(flight.code)) {
                builder.addFormDataPart("flight_unique_code", flight.getUniqueCode());
            }
            // The callsign joins the carrier ICAO code and the flight number with no separator, so
            // "ABC" and "123" give "ABC123". It is sent only when airline is set and both values
            // are non-empty.
            if (flight.airline != null && !TextUtils.isEmpty(flight.airline.carrierIcaoCode)
                    && !TextUtils.isEmpty(flight.flightNumber)) {
                builder.addFormDataPart("callsign", flight.airline.carrierIcaoCode + flight.flightNumber);
            }
        }
        // Built directly instead of through post() because the body is multipart rather than JSON;
        // it has no error listener, so failures are only logged.
        ApiHelper.request(build("POST", url("/api/tickets/add"), builder.build(), new TicketItemParser(), listener, null));
    }

    public static void deleteTicket(int ticketId, Request.Listener<Boolean> listener) {
        // ticketId is an int, so it goes out as a JSON number.
        post("/api/tickets/delete", body("ticket_id", ticketId), new ResultParser(), listener, null);
    }
}
