/*
 * Turns incoming push payloads into app notifications: onMessage hands the intent's extras to
 * parsePushItems, which builds a PushItem from the "type" extra, then routes it by payload kind to
 * the flight, comment, friend or chat handlers. Flight updates are merged into stored favourites
 * and shown as one fixed-ID notification backed by the GcmCachedFlights singleton held in the
 * static cache field. Comments, friend requests and chat messages go to the six-argument
 * generateNotification, which keeps one GcmCache per notification ID in cacheMap so repeated
 * events for the same object stack into one inbox-style notification. Both caches persist their
 * counter and recent messages to the default SharedPreferences.
 */
package com.ik.flightherolib.phantoms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ik.flightherolib.GcmUpdateChangedEvent;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.information.account.UserChatsFragment;
import com.ik.flightherolib.information.account.UserFriendsFragment;
import com.ik.flightherolib.information.airline.AirlineCommentActivity;
import com.ik.flightherolib.information.airport.AirportCommentActivity;
import com.ik.flightherolib.information.flight.FlightCommentActivity;
import com.ik.flightherolib.main.MainActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.MessageItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ArrayMessageParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.CommentItemParser;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.UserItemParser;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.widget.WidgetMonitorReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and state lives in the static cache and cacheMap fields, so every caller
 * in the process shares the same notification history.
 */
public class GcmIntentPhantom {

    /**
     * Set as the action of the content intent built by generateNotification(Context, Intent); the
     * comment, friend and chat notifications leave their action unset.
     */
    public static final String ACTION_NOTIFICATION = "action_gcm_notification";
    /**
     * Two or three letters followed by one to four letters or digits, so a matching code is three
     * to seven characters long; notifyComment relies on that minimum of three when it reads
     * charAt(2).
     */
    public static final Pattern FLIGHT_CODE_PATTERN = Pattern.compile("[a-zA-Z]{2,3}[a-zA-Z0-9]{1,4}", Pattern.CASE_INSENSITIVE);
    /**
     * Set by notifyFlightUpdate just before it calls generateNotification(Context, Intent), which
     * reads it without a null check, so that overload must only run after a flight message has
     * been cached.
     */
    public static GcmCachedFlights cache = null;

    /**
     * One GcmCache per notification ID, filled lazily by generateNotification and
     * GcmCache.getInstance; nothing in this class removes entries, so they stay for the life of
     * the process.
     */
    public static Map<Integer, GcmCache> cacheMap = new HashMap<>();

    /**
     * The time zone is set to UTC in the static block below, so dates are read as UTC. The instance is shared
     * and SimpleDateFormat keeps mutable parse state, so it must not be used from two threads at
     * once.
     */
    public static final SimpleDateFormat SDF_PARSE_GCM = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    static {
        SDF_PARSE_GCM.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Process-wide history of flight-update messages: a running counter and an ordered list of id
     * and message pairs, both mirrored into SharedPreferences.
     */
    public static class GcmCachedFlights {

        public static final String PREF_COUNTER = "pref_gcm_counter";

        public static final String PREF_RECENT = "pref_gcm_recent";

        /**
         * Maximum number of lines shown in the inbox style; further messages are summarised as a
         * "+N" count instead.
         */
        public static final int COUNT_RECENT = 5;

        /**
         * Counts every message added since the last reset, including ones that replaced an earlier
         * message with the same id, so it can exceed recent.size().
         */
        public int counter = 0;

        /**
         * Ordered oldest to newest; addMessage keeps at most one entry per id by moving a re-sent
         * id to the end. The list is not trimmed to COUNT_RECENT.
         */
        public ArrayList<NameValuePair> recent = new ArrayList<>();

        public SharedPreferences prefs;

        /**
         * Volatile so the double-checked locking in getInstance sees a fully constructed object
         * from any thread.
         */
        public static volatile GcmCachedFlights instance;

        /**
         * Restores only the counter; recent stays empty until readMessages loads it from
         * preferences.
         */
        public GcmCachedFlights(Context context) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            loadCounter();
        }

        /**
         * Reads the field once into a local, then checks again under the class lock, so at most
         * one instance is created even when several threads call at once. Only the context of the
         * first call is used to get the preferences.
         */
        public static GcmCachedFlights getInstance(Context context) {
            GcmCachedFlights instance = GcmCachedFlights.instance;
            if (instance == null) {
                synchronized (GcmCachedFlights.class) {
                    instance = GcmCachedFlights.instance;
                    if (instance == null) {
                        GcmCachedFlights.instance = instance = new GcmCachedFlights(context);
                    }
                }
            }
            return instance;
        }

        public final void loadCounter() {
            counter = prefs.getInt(PREF_COUNTER, 0);
        }

        /**
         * Drops any earlier entry with the same id, appends the new one, then increments and saves
         * the counter, saves the list and posts an update event.
         */
        public void addMessage(String id, String message) {
            if (!recent.isEmpty()) {
                try {
                    // The iterator's own remove is used so entries can be dropped while walking
                    // the list without a ConcurrentModificationException.
                    for (Iterator<NameValuePair> it = recent.iterator(); it.hasNext(); ) {
                        NameValuePair m = it.next();
                        if (m.getName().equals(id)) {
                            it.remove();
                        }
                    }
                } catch (Exception e) {
                    L.logE("", e.getMessage(), e);
                }
            }

            recent.add(new BasicNameValuePair(id, message));
            incrementCounter();
            saveRecent();
            notifyUpdate();
        }

        /**
         * commit writes synchronously, so the value is stored before the next step runs.
         */
        public final void saveCounter() {
            prefs.edit().putInt(PREF_COUNTER, counter).commit();
        }

        /**
         * Stores the list as a JSON array of objects with "id" and "message" in list order; if
         * building the array fails, the stored value is cleared instead of keeping an older copy.
         */
        public final void saveRecent() {
            try {
                JSONArray ja = new JSONArray();
                for (NameValuePair m : recent) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", m.getName());
                    jo.put("message", m.getValue());
                    ja.put(jo);
                }

                prefs.edit().putString(PREF_RECENT, ja.toString()).commit();
            } catch (JSONException e) {
                L.logE("", e.getMessage(), e);

                // Putting null removes the key, so readMessages then starts from an empty list.
                prefs.edit().putString(PREF_RECENT, null).commit();
            }
        }

        /**
         * Posted on the main looper so the GcmUpdateChangedEvent reaches bus subscribers on the
         * main thread whichever thread called addMessage.
         */
        public final void notifyUpdate() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.INSTANCE.post(new GcmUpdateChangedEvent());
                }
            });
        }

        /**
         * The newest message, since addMessage always appends; null when nothing is recorded.
         */
        public NameValuePair getLastMessage() {
            if (recent.isEmpty()) {
                return null;
            }
            return recent.get(recent.size() - 1);
        }

        public void incrementCounter() {
            counter++;
            saveCounter();
        }

        /**
         * Replaces the in-memory list with the saved JSON. A malformed entry ends the loop,
         * keeping the entries read before it.
         */
        public void readMessages() {
            recent.clear();

            String recentString = prefs.getString(PREF_RECENT, null);
            if (recentString == null) {
                return;
            }

            try {
                JSONArray ja = new JSONArray(recentString);
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    recent.add(new BasicNameValuePair(jo.getString("id"), jo.getString("message")));
                }
            } catch (JSONException e) {
                L.logE("", e.getMessage(), e);
            }
        }

        /**
         * Zeroes and saves the counter and clears both the list and its saved copy, so the next
         * message starts a fresh history.
         */
        public void reset() {
            counter = 0;
            saveCounter();

            recent.clear();

            prefs.edit().putString(PREF_RECENT, null).commit();
        }
    }

    /**
     * Builds a one-line summary: code number, departure part, arrival part, status. Gate and
     * terminal are added only when both are non-empty; with departure JFK, gate B2, terminal 4,
     * arrival LHR without a gate and status L, the code number is followed by " (JFK B2/4) -> (LHR
     * ) L".
     */
    public static String getMessage(final FlightItem flight) {
        StringBuilder builder = new StringBuilder(flight.getCodeNumber());
        builder.append(" (");
        builder.append(flight.airportDep.code);
        builder.append(" ");
        if (!TextUtils.isEmpty(flight.gateDep) && !TextUtils.isEmpty(flight.termDep)) {
            builder.append(flight.gateDep);
            builder.append("/");
            builder.append(flight.termDep);
        }
        builder.append(") -> (");
        builder.append(flight.airportArr.code);
        builder.append(" ");
        if (!TextUtils.isEmpty(flight.gateArr) && !TextUtils.isEmpty(flight.termArr)) {
            builder.append(flight.gateArr);
            builder.append("/");
            builder.append(flight.termArr);
        }
        builder.append(") ").append(flight.status);
        return builder.toString();
    }

    /**
     * Each parsed item is routed by the runtime class of pushInfo. Flight updates always go on to
     * notifyFlightUpdate, which checks its own setting; comments, friend requests and chat
     * messages are shown only when their setting value is above zero. Items with an unrecognised
     * type carry a null pushInfo and match no branch.
     */
    public static void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras carries no payload to parse.
        if (extras == null) {
            return;
        }

        L.log("onMessage", extras);

        for (PushItem<?> pushItem : parsePushItems(extras)) {
            if (pushItem == null) {
                L.log("onMessage", "Can't parse message");
                continue;
            }

            if (pushItem.pushInfo instanceof FlightItem) {
                notifyFlightUpdate(context, (FlightItem) pushItem.pushInfo);
            } else if (pushItem.pushInfo instanceof CommentItem) {
                if (SettingsDataHelper.getData("Push Notification review") > 0) {
                    notifyComment(context, (CommentItem) pushItem.pushInfo);
                }
            } else if (pushItem.pushInfo instanceof UserItem) {
                if (SettingsDataHelper.getData("Push Notification friends") > 0) {
                    notifyFriend(context, (UserItem) pushItem.pushInfo);
                }
            } else if (pushItem.pushInfo instanceof MessageItem) {
                if (SettingsDataHelper.getData("Push Notification message") > 0) {
                    notifyMessage(context, (MessageItem) pushItem.pushInfo);
                }
            }
        }
    }

    /**
     * Looks up the commented object by objType (1 airline, 2 airport, 3 flight), fills the launch
     * intent with the screen name and item for its comment screen, and posts through the per-ID
     * generateNotification. The ID is 28693 plus the hash of the object code, so all comments on
     * one object stack in one notification and share one GcmCache. Other objType values produce
     * nothing.
     */
    public static void notifyComment(Context context, CommentItem comment) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        FlightItem flight;
        AirportItem airport;
        AirlineItem airline;
        switch (comment.objType) {
            case 1: // airline
                airline = DBConnector.getAirline(comment.baseObjCode);

                intent.putExtra("FROM_NOTIFICATION", 3);
                intent.putExtra("title", context.getResources().getString(R.string.airport_info_fragment_information_title));
                intent.putExtra("sub_title", airline.getNameWithCode());
                intent.putExtra("code", airline.code);
                intent.putExtra("item", airline);
                intent.putExtra("SCREEN_NAME", AirlineCommentActivity.class.getName());

                // A top-level comment, with an empty parentId, shows its rating first, so a rating
                // of 4 with text "Great" becomes "4* Great"; a reply shows only its text.
                generateNotification(context,
                        String.format(context.getResources().getString(R.string.new_comment), airline.getNameWithCode()),
                        TextUtils.isEmpty(comment.parentId) ? comment.rating + "* " + comment.textComment : comment.textComment,
                        comment.serverId, intent, 28693 + airline.code.hashCode());

                break;
            case 2: // airport
                airport = DBConnector.getAirport(comment.baseObjCode);

                intent.putExtra("FROM_NOTIFICATION", 4);
                intent.putExtra("title", airport.getNameWithCode());
                intent.putExtra("code", airport.code);
                intent.putExtra("item", airport);
                intent.putExtra("SCREEN_NAME", AirportCommentActivity.class.getName());

                generateNotification(context,
                        String.format(context.getResources().getString(R.string.new_comment), airport.getNameWithCode()),
                        TextUtils.isEmpty(comment.parentId) ? comment.rating + "* " + comment.textComment : comment.textComment,
                        comment.serverId, intent, 28693 + airport.code.hashCode());

                break;
            case 3: // flight
                String flightCode = comment.baseObjCode;
                // matches() requires the whole string to fit. Three leading letters are looked up
                // as the ICAO code and two as the IATA code, and the rest is used as the number, so
                // "ABC123" gives "ABC" and "123", and "AB123" gives "AB" and "123".
                if (!TextUtils.isEmpty(flightCode) && FLIGHT_CODE_PATTERN.matcher(flightCode).matches()) {
                    flight = new FlightItem();
                    // charAt(2) exists because the pattern needs at least three characters; a
                    // letter there means a three-letter ICAO prefix, otherwise a two-letter IATA
                    // one.
                    int codeLength = Character.isLetter(flightCode.charAt(2)) ? 3 : 2;
                    flight.airline = codeLength == 3 ? DBConnector.getAirlineICAO(flightCode.substring(0, 3)) : DBConnector.getAirline(flightCode.substring(0, 2));
                    flight.flightNumber = flightCode.substring(codeLength);

                    // If a saved favourite matches the airline and number, its data is copied in
                    // so the notification can open the full flight; otherwise only airline and
                    // number are set.
                    final FlightItem item = StorageHelper.getInstance().getFlightsFavorites().selectFlightForNotify(flight);
                    if (item != null) {
                        flight.clone(item);
                    }

                    intent.putExtra("FROM_NOTIFICATION", 2);
                    intent.putExtra("title", flight.getCodeNumberPure());
                    intent.putExtra("SCREEN_NAME", FlightCommentActivity.class.getName());
                    // FLIGHT_CODE is sent only when the favourite lookup supplied a code, and for
                    // the same reason the notification ID falls back to the raw comment code.
                    if (!TextUtils.isEmpty(flight.code)) {
                        intent.putExtra("FLIGHT_CODE", flight.code);
                    }
                    intent.putExtra("ITEM", flight);

                    generateNotification(context,
                            String.format(context.getResources().getString(R.string.new_comment), flight.getFlightWithCodeshare().toString()),
                            TextUtils.isEmpty(comment.parentId) ? comment.rating + "* " + comment.textComment : comment.textComment,
                            comment.serverId, intent, 28693 + (TextUtils.isEmpty(flight.code) ? flightCode : flight.code).hashCode());

                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the stored flight for the pushed item, copies its code and its scheduled and actual
     * times onto the item, then updates each favourite with the same code through
     * updateFlightStatus. Without a stored match that has a flight number and airline code, the
     * message is dropped before any favourite is touched.
     */
    public static void notifyFlightUpdate(Context context, FlightItem item) {
        FlightItem flight = null;
        try {
            // Any lookup failure drops the message; it is logged, not rethrown.
            flight = StorageHelper.getInstance().getFlightTable().selectFlight(item);
        } catch (Exception e) {
            L.logE("onMessage", "Can't get past flight by code", e);
            return;
        }

        if (flight == null) {
            L.log("onMessage", "I've got the message but this flight isn't in database");
            return;
        }

        if (TextUtils.isEmpty(flight.flightNumber) || TextUtils.isEmpty(flight.airline.code)) {
            return;
        }

        // The pushed item carries only callsign, airline, number, status and UTC schedule, so the
        // code copied here is what lets it match favourites below.
        item.code = flight.code;
        item.scheduledDep = flight.scheduledDep;
        item.scheduledArr = flight.scheduledArr;
        item.actualDep = flight.actualDep;
        item.actualArr = flight.actualArr;

        // With the main push setting at zero the method returns before favourites, widgets or the
        // bus are updated, so the new status is not saved either.
        if (SettingsDataHelper.getData("Push Notification") == 0) {
            return;
        }

        List<FlightItem> favFlights = DBActionsController.selectAllFlightsFromFavourites();
        boolean isNotify = true;
        for (FlightItem favFlight : favFlights) {
            if (!favFlight.code.equals(item.code)) {
                continue;
            }

            // Called for every matching favourite, so each one is saved even after a notification
            // has already been posted.
            boolean res = updateFlightStatus(favFlight, item);
            if (res) {
                // only the first changed favourite produces a notification
                if (isNotify) {
                    cache = GcmCachedFlights.getInstance(context);
                    cache.addMessage(favFlight.code, GcmIntentPhantom.getMessage(favFlight));

                    Intent intentNotification = new Intent(context, MainActivity.class);
                    intentNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentNotification.putExtra("FROM_NOTIFICATION", 2);

                    // Only a single cached message makes the tap open that flight; with several,
                    // the intent carries no flight extras.
                    if (cache.recent.size() == 1) {
                        intentNotification.putExtra("FLIGHT_CODE", favFlight.code);
                        intentNotification.putExtra("ITEM", favFlight);
                        intentNotification.putExtra("title", favFlight.getCodeNumberPure());
                        intentNotification.putExtra("sub_title", favFlight.getCodeNumberPure());
                    }

                    // This overload replaces the flags set above and reads the cache assigned a
                    // few lines earlier.
                    generateNotification(context, intentNotification);
                    isNotify = false;
                }
            }
        }

        // Runs even when no favourite matched or changed, so widgets and favourite lists refresh
        // on every stored flight update.
        WidgetMonitorReceiver.updateAllWidgets(context);

        BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
    }

    /**
     * Copies a new non-empty status onto the favourite, marks it changed and saves it locally and
     * through DataLoader. changed is 2 when the status differed and status notifications are
     * enabled, otherwise 1. For example, status E to L with the setting on gives 2 and returns
     * true; with it off gives 1 and returns false.
     */
    public static boolean updateFlightStatus(FlightItem favFlight, FlightItem item) {
        boolean isNotify = false;

        if (!TextUtils.isEmpty(item.status) && !favFlight.status.equals(item.status)) {
            favFlight.status = item.status;
            isNotify = true;
        }

        int changed = 1;
        if (isNotify) {
            if (SettingsDataHelper.isGcmStatusSettingsEnabled()) {
                changed = 2;
            } else {
                isNotify = false;
            }
        }

        if (changed > 0) {
            favFlight.changed = changed;
        }

        // The favourite is written back on every call, whether or not anything changed.
        StorageHelper.getInstance().getFlightTable().insert(favFlight);

        DataLoader.insertFavFlight(favFlight);

        return isNotify;
    }

    /**
     * All friend requests share ID 28695 and so one notification and one GcmCache; user_id is the
     * message key, so a repeated request from the same user replaces its earlier line.
     */
    public static void notifyFriend(Context context, UserItem user) {
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FROM_NOTIFICATION", 101);
        intent.putExtra("SCREEN_NAME", UserFriendsFragment.class.getName());

        generateNotification(context,
                context.getResources().getString(R.string.friends),
                String.format(context.getResources().getString(R.string.new_friend), user.getName()),
                user.user_id,
                intent, 28695);
    }

    /**
     * Skips messages for the chat currently open. The ID is 28693 plus the numeric chat ID, giving
     * each chat its own stacked notification; a chatId that is not an integer makes
     * Integer.parseInt throw out of this method and out of onMessage.
     */
    public static void notifyMessage(Context context, MessageItem message) {
        if (!TextUtils.isEmpty(GlobalUser.getInstance().getOpenChatId())
                && GlobalUser.getInstance().getOpenChatId().equals(message.chatId)) {
            return;
        }

        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FROM_NOTIFICATION", 102);
        intent.putExtra("user", message.user);
        intent.putExtra("SCREEN_NAME", UserChatsFragment.class.getName());

        generateNotification(context,
                String.format(context.getResources().getString(R.string.new_message), message.user.getName()),
                message.message,
                message.serverId,
                intent, 28693 + Integer.parseInt(message.chatId));
    }

    /**
     * Only the "type" extra produces an item, and a Bundle holds each key once, so the returned
     * list has at most one element. The type picks which other extra is parsed: comment, message
     * or friend JSON go through their parsers, while the three flight types build a FlightItem
     * from the callsign and UTC dates. An unknown type still adds an item, with null pushInfo.
     */
    public static List<PushItem> parsePushItems(Bundle extras) {
        ObjectMapper mapper;
        List<PushItem> items = new ArrayList<>();
        for (String key : extras.keySet()) {
            // Any exception in this block, such as a missing payload extra or an unparseable date,
            // drops the item after logging it, so the returned list can be empty.
            try {
                // Keys added by the platform are skipped here.
                if (key.equalsIgnoreCase("google.sent_time") || key.equalsIgnoreCase("android.support.content.wakelockid")
                        || key.equalsIgnoreCase("google.sent_time")) {
                    continue;
                }

                PushItem<Object> pushItem = new PushItem<Object>();
                if (key.equals("type")) {
                    String type = extras.getString(key);
                    pushItem.type = type;

                    mapper = new ObjectMapper();
                    if (type.equals("airline_commented") || type.equals("airport_commented") || type.equals("flight_commented")) {
                        CommentItemParser parser = new CommentItemParser();
                        CommentItem comment = parser.parseItem(mapper.readTree(extras.getString("comment")));
                        pushItem.pushInfo = comment;
                    } else if (type.equals("chat_message")) {
                        ArrayMessageParser parser = new ArrayMessageParser();
                        MessageItem message = parser.parsePushItem(mapper.readTree(extras.getString("message")));
                        pushItem.pushInfo = message;
                    } else if (type.equals("friend_request")) {
                        UserItemParser parser = new UserItemParser();
                        UserItem user = parser.parse(mapper.readTree(extras.getString("friend")));
                        pushItem.pushInfo = user;
                    } else if (type.equals("flight_departure")) {
                        FlightItem flightItem = new FlightItem();
                        flightItem.callsign = extras.getString("callsign");
                        flightItem.status = "E";
                        flightItem.airline = DBConnector.getAirlineICAO(flightItem.callsign.substring(0, 3));
                        flightItem.flightNumber = flightItem.callsign.substring(3);
                        flightItem.scheduledDepUtc = SDF_PARSE_GCM.parse(extras.getString("departure_date"));
                        flightItem.scheduledArrUtc = SDF_PARSE_GCM.parse(extras.getString("arrival_date"));
                        pushItem.pushInfo = flightItem;
                    } else if (type.equals("flight_arrival")) {
                        FlightItem flightItem = new FlightItem();
                        flightItem.callsign = extras.getString("callsign");
                        flightItem.status = "L";
                        flightItem.airline = DBConnector.getAirlineICAO(flightItem.callsign.substring(0, 3));
                        flightItem.flightNumber = flightItem.callsign.substring(3);
                        flightItem.scheduledDepUtc = SDF_PARSE_GCM.parse(extras.getString("departure_date"));
                        flightItem.scheduledArrUtc = SDF_PARSE_GCM.parse(extras.getString("arrival_date"));
                        pushItem.pushInfo = flightItem;
                    } else if (type.equals("flight_status_changed")) {
                        FlightItem flightItem = new FlightItem();
                        flightItem.callsign = extras.getString("callsign");
                        flightItem.status = "L";
                        flightItem.airline = DBConnector.getAirlineICAO(flightItem.callsign.substring(0, 3));
                        flightItem.flightNumber = flightItem.callsign.substring(3);
                        flightItem.scheduledDepUtc = SDF_PARSE_GCM.parse(extras.getString("departure_date"));
                        flightItem.scheduledArrUtc = SDF_PARSE_GCM.parse(extras.getString("arrival_date"));

                        String status = extras.getString("status", "");
                        if (!TextUtils.isEmpty(status) && !status.equalsIgnoreCase("null")) {
                            flightItem.status = status;
                        }

                        pushItem.pushInfo = flightItem;
                    }

                    items.add(pushItem);
                }
            } catch (Exception e) {
                L.logE("parsePushItems", e.getMessage(), e);
            }
        }
        return items;
    }

    /**
     * Posts or replaces the single flight-update notification, whose lines come from the shared
     * GcmCachedFlights history in cache. The caller must have added at least one message, because
     * the content text reads the last one without a null check.
     */
    public static boolean generateNotification(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        String title = context.getString(R.string.Flight_data_has_been_changed);
        NameValuePair lastElement = cache.getLastMessage();
        String summary = lastElement != null ? lastElement.getValue() : "";

        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setAction(ACTION_NOTIFICATION);

        final int NID = 28693;
        // Request code 0 with FLAG_UPDATE_CURRENT makes every flight update reuse one
        // PendingIntent, whose extras are overwritten by the latest intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // This delete intent carries no notification_id, unlike the one built by the per-ID
        // overload.
        Intent dI = new Intent("com.ik.flightherolib.utils.ResetNotificationReceiver.DELETE");
        dI.setPackage(context.getPackageName());
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, dI, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.icn_notification)
                        .setColor(ContextCompat.getColor(context, R.color.abStatusColor))
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(deleteIntent)
                        .setGroup("group_key")
                        .setGroupSummary(true);

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibration is set only in vibrate mode and sound only in normal mode, each needing both
        // settings above zero; in silent mode neither is set. The pattern waits 0 ms, then
        // vibrates for 500 ms.
        if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && SettingsDataHelper.getData("Sound Configuration") > 0
                && SettingsDataHelper.getData("Service Sounds") > 0) {
            builder.setVibrate(new long[]{0, 500});
        }

        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && SettingsDataHelper.getData("Sound Configuration") > 0
                && SettingsDataHelper.getData("Service Sounds") > 0) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // Lines come from the start of the list, oldest first, up to COUNT_RECENT. With 7
        // messages, 5 lines are shown and the summary is "+2" and the more string; with one
        // message no line is added, the count of 1 first sets "+1", and the next check replaces it
        // with that message.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
        int counter = 0;
        if (cache.recent.size() > 1) {
            for (NameValuePair message : cache.recent) {
                if (counter > GcmCachedFlights.COUNT_RECENT - 1) {
                    break;
                }
                inboxStyle.addLine(message.getValue());
                counter++;
            }
        }

        int moreMessages = cache.recent.size() - counter;
        if (moreMessages > 0) {
            inboxStyle.setSummaryText("+" + moreMessages + " " + context.getString(R.string.more));
        }

        if (cache.recent.size() == 1) {
            inboxStyle.setSummaryText(summary);
        }

        builder.setStyle(inboxStyle);
        // The newest message is also the collapsed text, and setNumber shows the total only when
        // there is more than one.
        builder.setContentText(cache.getLastMessage().getValue());
        if (cache.recent.size() > 1) {
            builder.setNumber(cache.recent.size());
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed NID makes each flight update replace the previous notification instead of
        // adding one.
        manager.notify(NID, builder.build());

        return true;

    }

    /**
     * Records the message in the GcmCache for this ID, then posts under the same ID, so calls
     * sharing an ID update one stacked notification. The ID is also the request code of both
     * PendingIntents, keeping their extras apart from those of other notifications.
     */
    public static boolean generateNotification(Context context, String header, String summary, String messageId, Intent intent, int id) {
        // Same lazy creation as GcmCache.getInstance, on the shared cacheMap.
        if (!cacheMap.containsKey(id)) {
            cacheMap.put(id, new GcmCache(context, "" + id));
        }

        GcmCache cache = cacheMap.get(id);
        cache.addMessage(messageId, summary);

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // notification_id goes on both the content and delete intents, so each receives which
        // notification it came from.
        intent.putExtra("notification_id", id);

        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent dI = new Intent("com.ik.flightherolib.utils.ResetNotificationReceiver.DELETE");
        dI.setPackage(context.getPackageName());
        dI.putExtra("notification_id", id);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, id, dI, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.icn_notification)
                        .setColor(ContextCompat.getColor(context, R.color.abStatusColor))
                        .setContentTitle(header)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setDeleteIntent(deleteIntent)
                        .setGroup("group_key")
                        .setGroupSummary(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
        // The map is copied to a list in insertion order; the inbox rules match the flight
        // overload: up to COUNT_RECENT oldest lines, a "+N" summary for the rest, or the message
        // itself when there is only one.
        List<Map.Entry<String, String>> list = new ArrayList<>(cache.recent.entrySet());
        int counter = 0;
        if (cache.recent.size() > 1) {
            for (Map.Entry<String, String> message : list) {
                if (counter > GcmCachedFlights.COUNT_RECENT - 1) {
                    break;
                }
                inboxStyle.addLine(message.getValue());
                counter++;
            }
        }

        int moreMessages = cache.recent.size() - counter;
        if (moreMessages > 0) {
            inboxStyle.setSummaryText("+" + moreMessages + " " + context.getString(R.string.more));
        }

        if (cache.recent.size() == 1) {
            inboxStyle.setSummaryText(summary);
        }

        builder.setStyle(inboxStyle);
        builder.setContentText(cache.getLastMessage());
        if (cache.recent.size() > 1) {
            builder.setNumber(cache.recent.size());
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());

        return true;
    }


    /**
     * Pairs the push type string with its parsed payload; pushInfo is null when the type is not
     * one parsePushItems handles.
     */
    public static class PushItem<T> {

        public String type;

        public T pushInfo;
    }

    /**
     * Per-notification history keyed by a prefix, the notification ID in this class, so its
     * counter and list are stored under prefix plus "_counter" and prefix plus "_recent". Unlike
     * GcmCachedFlights it posts no bus event, and its list starts empty in each new instance.
     */
    public static class GcmCache {

        public String PREF_COUNTER = "";

        public String PREF_RECENT = "";

        public int counter = 0;

        /**
         * LinkedHashMap keeps insertion order, which getLastMessage and the inbox lines depend on.
         */
        public Map<String, String> recent = new LinkedHashMap<String, String>();

        public SharedPreferences prefs;

        public GcmCache(Context context, String prefix) {
            this.PREF_COUNTER = prefix + "_counter";
            this.PREF_RECENT = prefix + "_recent";
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            loadCounter();

        }

        /**
         * Shares cacheMap with generateNotification, so both return the same instance for an ID.
         */
        public static GcmCache getInstance(Context context, int id) {
            if (!cacheMap.containsKey(id)) {
                cacheMap.put(id, new GcmCache(context, "" + id));
            }
            return cacheMap.get(id);
        }

        public final void loadCounter() {
            counter = prefs.getInt(PREF_COUNTER, 0);
        }

        public void addMessage(String id, String message) {
            // Removing before putting moves a re-sent id to the end, since put alone would keep
            // its old position; ids X, Y, then X leave the order Y, X and a counter of 3.
            if (!recent.isEmpty() && recent.containsKey(id)) {
                recent.remove(id);
            }

            recent.put(id, message);
            incrementCounter();
            saveRecent();
        }

        public final void saveCounter() {
            prefs.edit().putInt(PREF_COUNTER, counter).commit();
        }

        public final void saveRecent() {
            try {
                JSONArray ja = new JSONArray();
                for (String m : recent.keySet()) {
                    JSONObject jo = new JSONObject();
                    jo.put("id", m);
                    jo.put("message", recent.get(m));
                    ja.put(jo);
                }

                prefs.edit().putString(PREF_RECENT, ja.toString()).commit();
            } catch (JSONException e) {
                L.logE("", e.getMessage(), e);

                prefs.edit().putString(PREF_RECENT, null).commit();
            }
        }

        /**
         * Copies the entries into a list to reach the last inserted one; null when empty.
         */
        public String getLastMessage() {
            if (recent.isEmpty()) {
                return null;
            }

            List<Map.Entry<String, String>> list = new ArrayList<>(recent.entrySet());
            return list.get(list.size() - 1).getValue();
        }

        public void incrementCounter() {
            counter++;
            saveCounter();
        }

        /**
         * Zeroes and saves the counter and clears both the map and its saved copy under this
         * prefix.
         */
        public void reset() {
            counter = 0;
            saveCounter();

            recent.clear();

            prefs.edit().putString(PREF_RECENT, null).commit();
        }
    }


}
