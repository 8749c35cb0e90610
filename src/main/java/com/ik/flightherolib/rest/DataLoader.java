/*
 * Runs the app's server operations through AppRest (sign-in, profile, friends, chats, comments,
 * notes, trips, Wi-Fi points and favourites) and folds each answer into shared state: the
 * GlobalUser singleton, the local database and stored preferences. Results reach the UI through
 * BusProvider events and AsyncCallback calls. Every sign-in path (email, social, refresh token,
 * sign-up) ends in a listener that calls newUserLogin. That step may show the merge dialog, and
 * then cacheUserAndSync caches the user and starts the favourites, trips and push-registration
 * sync. refresh, refreshUser, authEmail and authSocial raise GlobalUser's loading flag, and
 * loadCache will not start another login while that flag is set. Requests are started here and
 * answered later in listeners, so callers must not expect state to change before their callback
 * runs.
 */
package com.ik.flightherolib.rest;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.apihelper.Error;
import com.apihelper.Request;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.bus.AuthorizationEvent;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.ChatsEvent;
import com.ik.flightherolib.bus.OnFavoriteAirlinesUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteAirportsUpdateEvent;
import com.ik.flightherolib.bus.OnFavoriteFlightsUpdateEvent;
import com.ik.flightherolib.bus.OnTicketsUpdateEvent;
import com.ik.flightherolib.bus.OnTripInfoUpdateEvent;
import com.ik.flightherolib.bus.OnTripsUpdateEvent;
import com.ik.flightherolib.bus.UserConnectedEvent;
import com.ik.flightherolib.bus.UserCountUpdate;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.externalservices.tripit.SyncTripItHelper;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.server.ActivityItem;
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
import com.ik.flightherolib.objects.server.UserStatistic;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.phantoms.TicketPhantom;
import com.ik.flightherolib.utils.DataStorage;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.FriendsEvent;
import com.ik.flightherolib.utils.GCMUtils;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.LogoutEvent;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;
import com.ik.flightherolib.webdata.WebData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Every method is static and the only field of the class itself is the flight number pattern, so
 * login and sync state lives in GlobalUser, preferences and the database.
 */
public class DataLoader {

    /**
     * Two or three letters, then one to four letters or digits. getActivity uses matches(), so the
     * whole code must fit, which means three to seven characters: "ABC123" and "AB1234" pass,
     * while "A123" and "AB12345" fail.
     */
    public static final Pattern flightNumberPattern = Pattern.compile("[a-zA-Z]{2,3}[a-zA-Z0-9]{1,4}", Pattern.CASE_INSENSITIVE);

    /**
     * Single-method result hook. Many methods here use the raw type, so the delivered value
     * depends on the method (Boolean, lists, UserRelations, TripItem and so on), and callers must
     * know what each one sends.
     */
    public interface AsyncCallback<T> {
        void onResult(T result);
    }

    /**
     * Friendship state delivered by checkFriend, which maps the server's strings onto these
     * values.
     */
    public enum UserRelations {NOT_FRIEND, FRIEND, MY_REQUEST, USER_REQUEST}

    /**
     * Exchanges the stored refresh token for a new session. On success, TokenLoginListener merges
     * the returned profile into user and continues through newUserLogin with the same context and
     * index. On failure, the callback gets false, the parsed server message is toasted,
     * AuthorizationEvent(false) is posted and the loading flag raised here is cleared.
     */
    public static void refresh(Context context, UserItem user, AsyncCallback callback, int currentIndex) {
        GlobalUser.getInstance().setLoading(true);
        AppRest.refreshToken(user.refreshToken,
                new com.ik.flightherolib.rest.TokenLoginListener(user, context, callback, currentIndex), new Request.ErrorListener() {
            @Override
            public void onError(Error error) {
                if (callback != null) {
                    callback.onResult(false);
                }
                FlightHero.showToast(getErrorMessage(error), false);
                BusProvider.post(new AuthorizationEvent(false));
                GlobalUser.getInstance().setLoading(false);
            }
        });
    }

    /**
     * Decides whether the user must be asked about merging local data. A preference boolean keyed
     * by user_id marks a user who has already been through this step. For such a user, or when
     * context is null as on the background re-logins from loadCache, the flag is written and
     * cacheUserAndSync runs directly. Otherwise showMergeDialog asks first, and
     * MigrationDialogCallback continues the login.
     */
    public static void newUserLogin(Context context, UserItem user, AsyncCallback<Boolean> callback, int currentIndex) {
        boolean fullLogin = SharedPreferencesHelper.getBoolean(user.user_id);
        if (!fullLogin) {
            if (context == null) {
                // commit() writes synchronously, so the flag is stored before the sync starts.
                SharedPreferencesHelper.edit().putBoolean(user.user_id, true).commit();
                cacheUserAndSync(user, callback, currentIndex);
            } else {
                // With no local favourites or photos, the dialog is skipped and the callback
                // receives a NEGATIVE click directly.
                showMergeDialog(context, new com.ik.flightherolib.rest.MigrationDialogCallback(user, callback, currentIndex));
            }
        } else {
            SharedPreferencesHelper.edit().putBoolean(user.user_id, true).commit();
            cacheUserAndSync(user, callback, currentIndex);
        }
    }

    /**
     * Skips the merge question: the user is marked as already handled and synced at once.
     */
    public static void userLogin(UserItem user, AsyncCallback<Boolean> callback, int currentIndex) {
        SharedPreferencesHelper.edit().putBoolean(user.user_id, true).commit();
        cacheUserAndSync(user, callback, currentIndex);
    }

    /**
     * Unlike userLogin, leaves the per-user merge flag untouched.
     */
    public static void completeUserLogin(UserItem user, AsyncCallback callback, int currentIndex) {
        cacheUserAndSync(user, callback, currentIndex);
    }

    /**
     * Alias for convertDateToZone. syncFavFlights uses it to turn UTC flight times into airport
     * wall-clock Dates.
     */
    public static Date convertDate(Date source, String sourceTimezone) {
        return convertDateToZone(source, sourceTimezone);
    }

    /**
     * Re-logs a user that still holds a refresh token. AppRest is given the user before the
     * own-profile request is sent. The server profile is then merged into user, and newUserLogin
     * continues with index 0, which takes the full sync path. getProfile returns without calling
     * back when offline, so the chain stops there.
     */
    public static void refreshUser(final Context context, final UserItem user, final AsyncCallback callback) {
        GlobalUser.getInstance().setLoading(true);
        AppRest.setUser(user);
        getProfile(new AsyncCallback<UserItem>() {
            @Override
            public void onResult(UserItem result) {
                user.merge(result);
                newUserLogin(context, user, callback, 0);
            }
        });
    }

    /**
     * Signs in through a social account chosen by name, reading the tokens already stored on
     * userItem. Facebook, Google and Foursquare send one access token. Twitter sends token,
     * secret, its id and email. TripIt sends token and secret with an empty id and email. Any
     * other name sends nothing and calls neither listener, so the callback never runs.
     */
    public static void authSocial(final Context context, final UserItem userItem, String social, final AsyncCallback resultCallback, final int currentIndex) {
        GlobalUser.getInstance().setLoading(true);
        // SessionLoginListener ignores the server's answer and continues newUserLogin with
        // userItem as given.
        com.ik.flightherolib.rest.SessionLoginListener successLoading = new com.ik.flightherolib.rest.SessionLoginListener(userItem, context, resultCallback, currentIndex);
        // Same failure handling as refresh: false to the callback, a toast with the parsed
        // message, AuthorizationEvent(false), and the loading flag cleared.
        Request.ErrorListener errorListener = new Request.ErrorListener() {
            @Override
            public void onError(Error error) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
                FlightHero.showToast(getErrorMessage(error), false);
                BusProvider.post(new AuthorizationEvent(false));
                GlobalUser.getInstance().setLoading(false);
            }
        };
        if ("facebook".equals(social)) {
            AppRest.loginSocial(social, userItem.fbaccesstoken, successLoading, errorListener);
        } else if ("google".equals(social)) {
            AppRest.loginSocial(social, userItem.googleaccesstoken, successLoading, errorListener);
        } else if ("twitter".equals(social)) {
            AppRest.loginTwitterTripit(social, userItem.twaccesstoken, userItem.twaccesstokenSecret,
                    userItem.twId, userItem.email, successLoading, errorListener);
        } else if ("tripit".equals(social)) {
            AppRest.loginTwitterTripit(social, userItem.tripitAccesstoken, userItem.tripitAccesstokenSecret,
                    "", "", successLoading, errorListener);
        } else if ("foursquare".equals(social)) {
            AppRest.loginSocial(social, userItem.fsqAccesstoken, successLoading, errorListener);
        }
    }

    /**
     * Email sign-in from item.email and item.password. On success, SessionConnectListener
     * continues newUserLogin with item itself rather than the server's answer. Failures are
     * handled as in refresh.
     */
    public static void authEmail(Context context, UserItem item, AsyncCallback resultCallback, int currentIndex) {
        GlobalUser.getInstance().setLoading(true);
        AppRest.login(item.email, item.password, new com.ik.flightherolib.rest.SessionConnectListener(item, context, resultCallback, currentIndex),
                new Request.ErrorListener() {
                    @Override
                    public void onError(Error error) {
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                        FlightHero.showToast(getErrorMessage(error), false);
                        BusProvider.post(new AuthorizationEvent(false));
                        GlobalUser.getInstance().setLoading(false);
                    }
                });
    }

    /**
     * Final step of every login path here. The user is cached in GlobalUser first, so GlobalUser
     * holds it before the sync calls check isLoggedIn. With currentIndex 4 no sync runs:
     * UserConnectedEvent is posted, loading is cleared and the callback gets true. Any other index
     * starts a background task that syncs favourites and trips.
     */
    public static void cacheUserAndSync(final UserItem user, final AsyncCallback<Boolean> resultCallback, final int currentIndex) {
        final GlobalUser globalUser = GlobalUser.getInstance();
        globalUser.cacheUser(user);
        if (currentIndex == 4) {
            BusProvider.post(new UserConnectedEvent());
            globalUser.setLoading(false);
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
        } else {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Runs only when more than 72 milliseconds have passed since the stored
                    // LAST_SYNC time. The four sync calls start their requests and return, and
                    // their results are handled later in their listeners. GCM registration
                    // follows, the synced flag is set and loading is cleared. Returning true tells
                    // onPostExecute to record the time.
                    if (System.currentTimeMillis() - SharedPreferencesHelper.getLong("LAST_SYNC") > 72) {
                        DataLoader.syncFavFlights();
                        DataLoader.syncFavAirlines();
                        DataLoader.syncFavAirports();
                        DataLoader.syncTrips();
                        GCMUtils.registerUser();
                        globalUser.setSyncData(true);
                        GlobalUser.getInstance().setLoading(false);
                        return true;
                    }
                    return false;
                }

                // Runs on the main thread. LAST_SYNC is written only when a sync ran, but the
                // callback gets true either way, so a skipped sync still counts as a successful
                // login.
                @Override
                protected void onPostExecute(Boolean isSync) {
                    if (isSync) {
                        SharedPreferencesHelper.edit().putLong("LAST_SYNC", System.currentTimeMillis()).apply();
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                    super.onPostExecute(isSync);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The callback gets the server's Boolean, or false on error with the parsed message toasted.
     * The loading flag and authorization events are not touched.
     */
    public static void restorePassword(String email,  AsyncCallback<Boolean> resultCallback) {
            AppRest.restorePassword(email, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                    FlightHero.showToast(getErrorMessage(error), false);
                }
            });
    }


    /**
     * Registers a new account. On success, EmailAuthListener copies the entered email, password,
     * name and surname onto the server's user and continues through newUserLogin. On failure, the
     * callback gets false, the message is toasted and AuthorizationEvent(false) is posted. The
     * loading flag is not set on this path.
     */
    public static void signUp(final Context context, final String name, final String surname, final String email, String password,
                              final AsyncCallback resultCallback, int currentIndex) {
            AppRest.register(email, password, name, surname, new com.ik.flightherolib.rest.EmailAuthListener(email, password, name, surname, context, resultCallback, currentIndex),
                    new Request.ErrorListener() {
                        @Override
                        public void onError(Error error) {
                            if (resultCallback != null) {
                                resultCallback.onResult(false);
                            }
                            FlightHero.showToast(getErrorMessage(error), false);
                            BusProvider.post(new AuthorizationEvent(false));
                        }
                    });
    }

    /**
     * Publishes how many users have joined. Offline, the last cached "users_joined" value is
     * posted. Online and signed out, a positive server count is posted and cached, while a zero or
     * negative count posts nothing. A signed-in user gets no update at all.
     */
    public static void getUsersCount(Context context) {
        boolean networkAvailable =  WebData.isNetworkAvailable();
        if (!networkAvailable) {
           int count = UserPreferences.getUiData("users_joined");
           BusProvider.post(new UserCountUpdate(count));
            return;
        }
        if (!GlobalUser.getInstance().isLoggedIn()) {
            AppRest.getUsersCount(new Request.Listener<Integer>() {
                       @Override
                        public void onResponse(Integer result) {
                           if (result > 0) {
                               BusProvider.post(new UserCountUpdate(result));
                               UserPreferences.saveUiData("users_joined", result);
                           } else {
                               UserPreferences.getUiData("users_joined");
                           }
                       }
                   });
        }
    }


    /**
     * Removes a friend. When signed out, or when user_id is empty, it returns without any
     * callback. Once the server answers, FriendsEvent(user) is posted whatever the result, and
     * then the callback gets the server's Boolean.
     */
    public static void deleteFriend(final UserItem user, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(user.user_id)) {
                AppRest.deleteFriend(user.user_id, new Request.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        BusProvider.INSTANCE.post(new FriendsEvent(user));
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }
                });
        }
    }

    /**
     * Searches users by name, then enriches each hit with its full profile before answering. On a
     * search error the callback gets an empty list.
     */
    public static void findUserByName(String query, final AsyncCallback resultCallback) {
            AppRest.findUser(query, new Request.Listener<List<UserItem>>() {
                @Override
                public void onResponse(final List<UserItem> items) {
                    if (resultCallback != null) {
                        // An empty list is returned at once. Otherwise the callback runs once
                        // every list entry's profile request has answered.
                        if (items.isEmpty()) {
                            resultCallback.onResult(items);
                        }
                        // A one-element array serves as a mutable counter, because the anonymous
                        // callbacks can only capture effectively final locals. getProfile also
                        // calls back on failure, so with 3 hits the callback fires after the third
                        // answer whether or not every profile loaded.
                        final int[] count = {0};
                        for (int i = 0; i < items.size(); i++) {
                            final UserItem item = items.get(i);
                            getProfile(item, new AsyncCallback<UserItem>() {
                                @Override
                                public void onResult(UserItem result) {
                                    // Merging into the list's own entry keeps the server's order
                                    // even though profiles answer in any order.
                                    item.merge(result);
                                    count[0]++;
                                    if (count[0] == items.size()) {
                                        resultCallback.onResult(items);
                                    }
                                }
                            });
                        }
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new ArrayList<UserItem>());
                    }
                }
            });

    }

    /**
     * Lists a user's friends, each merged with its full profile. The accepted flag is passed to
     * AppRest unchanged, and a null user sends a null id. Offline shows a toast and returns an
     * empty list; signed out returns an empty list.
     */
    public static void getUserFriends(UserItem user, boolean accepted, final AsyncCallback resultCallback) {
        boolean networkAvailable = WebData.isNetworkAvailable();
        if (!networkAvailable) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
            if (resultCallback != null) {
                resultCallback.onResult(new ArrayList<UserItem>());
            }
            return;
        }
        if (!GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(new ArrayList<UserItem>());
            }
            return;
        }
        String userId = null;
        if (user != null) {
            userId = user.user_id;
        }

            AppRest.getUserFriendList(userId, accepted, new Request.Listener<List<UserItem>>() {
                @Override
                public void onResponse(final List<UserItem> result) {
                    if (resultCallback != null) {
                        if (result.isEmpty()) {
                            resultCallback.onResult(result);
                            return;
                        }
                        // Same counting scheme as findUserByName: the callback runs once every
                        // entry's profile request has answered. Entries are merged in place, so
                        // the server order is kept.
                        final int[] count = {0};
                        for (final UserItem item : result) {
                            getProfile(item, new AsyncCallback<UserItem>() {
                                @Override
                                public void onResult(UserItem itemLoc) {
                                    item.merge(itemLoc);
                                    count[0] = count[0] + 1;
                                    if (count[0] == result.size()) {
                                        if (resultCallback != null) {
                                            resultCallback.onResult(result);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new ArrayList<UserItem>());
                    }
                }
            });
    }

    /**
     * Loads every chat with its messages and stores them in GlobalUser. When signed out or
     * offline, the callback gets false and nothing is stored. An empty or null list is stored as
     * is, and ChatsEvent is posted at once.
     */
    public static void getChats(final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
            AppRest.getChats(new Request.Listener<List<ChatItem>>() {
                @Override
                public void onResponse(final List<ChatItem> items) {
                    if (items == null || items.isEmpty()) {
                        GlobalUser.getInstance().setChats(items);
                        BusProvider.post(new ChatsEvent());
                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }
                        return;
                    }
                    // Chats are published only after getMessages has called back for each one. The
                    // counter is compared with items.size(), so 3 chats need 3 answers before
                    // setChats, ChatsEvent and the true result.
                    final int[] count = {0};
                    for (final ChatItem item : items) {
                        getMessages(item, new AsyncCallback<List<MessageItem>>() {
                            @Override
                            public void onResult(List<MessageItem> result) {
                                item.messageItems = result;
                                count[0]++;
                                if (count[0] == items.size()) {
                                    GlobalUser.getInstance().setChats(items);
                                    BusProvider.post(new ChatsEvent());
                                    if (resultCallback != null) {
                                        resultCallback.onResult(true);
                                    }
                                }
                            }
                        });
                    }
                }
            });
    }

    /**
     * Fetches one chat's messages and annotates them before returning. When signed out or offline,
     * it returns without calling back.
     */
    public static void getMessages(final ChatItem item, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
        AppRest.getMessages(item.serverId, new Request.Listener<List<MessageItem>>() {
            @Override
            public void onResponse(List<MessageItem> result) {
                for (MessageItem message : result) {
                    // A message with a sender id has that sender resolved among the chat's users.
                    // Its status is 1 when the sender is someone else and 0 for the current user.
                    // Messages without a sender keep their user and status.
                    if (!TextUtils.isEmpty(message.fromId)) {
                        message.user = item.findUser(message.fromId);
                        message.status = !GlobalUser.isCurrent(message.user) ? 1 : 0;
                    }
                    // Every message is tagged with the chat's server id, whether or not it has a
                    // sender.
                    message.chatId = item.serverId;
                }
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    /**
     * When signed out or offline, it returns without calling back; otherwise the callback gets the
     * server's Boolean.
     */
    public static void deleteMessage(MessageItem item, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
        AppRest.deleteMessage(item.serverId, new Request.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Computes flight statistics for a user. The current user is sent to AppRest as null and any
     * other user as is, while FlightListListener still receives the original item. An error yields
     * an empty UserStatistic. When signed out or offline, it returns without a callback.
     */
    public static void getStatistic(UserItem userItem, final AsyncCallback<UserStatistic> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable() ) {
            return;
        }

        UserItem user = GlobalUser.isCurrent(userItem) ? null : userItem;

        AppRest.getFlightForStats(user, new com.ik.flightherolib.rest.FlightListListener(resultCallback, userItem), new Request.ErrorListener() {
            @Override
            public void onError(Error error) {
                if (resultCallback != null) {
                    resultCallback.onResult(new UserStatistic());
                }
            }
        });
    }

    /**
     * Loads another user's profile by user_id. On success the callback gets the server's UserItem,
     * which callers merge into their own copy.
     */
    public static void getProfile(UserItem userItem, final AsyncCallback resultCallback) {
        // On failure this logs and hands the callback the user it was given, so callers that count
        // responses still get a call for that item.
        AppRest.getProfile(userItem.user_id, new Request.Listener<UserItem>() {
                                @Override
                                public void onResponse(UserItem result) {
                                    if (resultCallback != null) {
                                        resultCallback.onResult(result);
                                    }
                                }
                            }, new Request.ErrorListener() {
                                @Override
                                public void onError(Error error) {
                                    L.log("Error", error.getMessage());
                                    if (resultCallback != null) {
                                        resultCallback.onResult(userItem);
                                    }
                                }
                            });
    }

    /**
     * Loads the signed-in profile, requested with an empty id, and mirrors its four visibility
     * switches into user settings as 1 or 0. Offline, it returns without calling back. On error
     * the callback never runs and only the loading flag is cleared. For an error code above zero,
     * the cached user, chats and Wi-Fi map are also reset as logout does locally, and both
     * AuthorizationEvent(false) and LogoutEvent are posted.
     */
    public static void getProfile(final AsyncCallback resultCallback) {
        if (!WebData.isNetworkAvailable()) return;

        AppRest.getProfile("",
                new Request.Listener<UserItem>() {
                                @Override
                                public void onResponse(UserItem result) {
                                    if (result != null) {
                                        SettingsDataHelper.saveUserSettingsData("Show statistics", result.showStat ? 1 : 0);
                                        SettingsDataHelper.saveUserSettingsData("Show activity", result.showActivity ? 1 : 0);
                                        SettingsDataHelper.saveUserSettingsData("Show photos", result.showPhotos ? 1 : 0);
                                        SettingsDataHelper.saveUserSettingsData("Show friends", result.showFriends ? 1 : 0);
                                    }
                                    if (resultCallback != null) {
                                        resultCallback.onResult(result);
                                    }
                                }
                            }, new Request.ErrorListener() {
                                @Override
                                public void onError(Error error) {
                                    GlobalUser.getInstance().setLoading(false);
                                    if (error.getCode() > 0) {
                                        L.log("Error", error.getMessage());
                                        final GlobalUser globalUser = GlobalUser.getInstance();
                                        globalUser.cacheUser(new UserItem());
                                        globalUser.setChats(new ArrayList<ChatItem>());
                                        globalUser.setWiFiPointsAirport(new HashMap<String, List<WiFiPoint>>());
                                        BusProvider.post(new AuthorizationEvent(false));
                                        BusProvider.post(new LogoutEvent());
                                    }
                                }
                            });
    }

    /**
     * Same as loadCache(false): re-login from stored credentials without trying the refresh token.
     */
    public static void loadCache() {
        loadCache(false);
    }

    /**
     * Restores a session from the user stored in preferences. Nothing runs while a login is
     * already loading, and a stored user without a token only posts AuthorizationEvent(false).
     * Every branch passes a null context and callback, so newUserLogin never shows the merge
     * dialog and results reach the UI only through events. If no credential set matches, nothing
     * is posted.
     */
    public static void loadCache(boolean isRefresh) {
        if (GlobalUser.getInstance().isLoading()) {
            return;
        }
        UserItem user = GlobalUser.fillUserFromPrefs();
        if (!TextUtils.isEmpty(user.token)) {
            if (isRefresh) {
                // Refresh mode comes first. Offline with a refresh token and a user id, the cached
                // session is accepted as authorized without any request. Otherwise a refresh token
                // leads to refreshUser, and only without one do the stored-credential branches
                // run.
                if (!WebData.isNetworkAvailable() && !TextUtils.isEmpty(user.refreshToken) && !TextUtils.isEmpty(user.user_id)) {
                    BusProvider.post(new AuthorizationEvent(true));
                } else if (!TextUtils.isEmpty(user.refreshToken)) {
                    DataLoader.refreshUser(null, user, null);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("tmp_email")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tmp_pass"))) {
                    // The tmp_ values only choose the branch; authEmail reads email and password
                    // from the user filled from preferences. The social branches likewise send
                    // tokens taken from that user's fields.
                    DataLoader.authEmail(null, user, null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("fb_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("fb_user_id"))) {
                    DataLoader.authSocial(null, user, "facebook", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("tw_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tw_user_id")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tw_tocken_secret"))) {
                    DataLoader.authSocial(null, user, "twitter", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("google_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("google_user_id"))) {
                    DataLoader.authSocial(null, user, "google", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("tripit_user_id")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tripit_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tripit_token_secret"))) {
                    DataLoader.authSocial(null, user, "tripit", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("fsq_user_id")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("fsq_token"))) {
                    DataLoader.authSocial(null, user, "foursquare", null, 0);
                }
            } else {
                // Without isRefresh the refresh token is never used. Credentials are tried in the
                // fixed order email, Facebook, Twitter, Google, TripIt, Foursquare, and only the
                // first complete set is used.
                if (!TextUtils.isEmpty(UserPreferences.getParamsData("tmp_email")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tmp_pass"))) {
                    DataLoader.authEmail(null, user, null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("fb_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("fb_user_id"))) {
                    DataLoader.authSocial(null, user, "facebook", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("tw_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tw_user_id")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tw_tocken_secret"))) {
                    DataLoader.authSocial(null, user, "twitter", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("google_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("google_user_id"))) {
                    DataLoader.authSocial(null, user, "google", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("tripit_user_id")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tripit_token")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("tripit_token_secret"))) {
                    DataLoader.authSocial(null, user, "tripit", null, 0);
                } else if (!TextUtils.isEmpty(UserPreferences.getParamsData("fsq_user_id")) &&
                        !TextUtils.isEmpty(UserPreferences.getParamsData("fsq_token"))) {
                    DataLoader.authSocial(null, user, "foursquare", null, 0);
                }
            }
        } else {
            BusProvider.post(new AuthorizationEvent(false));
        }
    }

    /**
     * Ends the session: AppRest.logout runs, the cached user is replaced by an empty UserItem,
     * chats and per-airport Wi-Fi points are emptied, and AuthorizationEvent(false) is posted.
     * getProfile's error path performs the same local reset.
     */
    public static void logout() {
        AppRest.logout();
        final GlobalUser globalUser = GlobalUser.getInstance();
        globalUser.cacheUser(new UserItem());
        globalUser.setChats(new ArrayList<ChatItem>());
        globalUser.setWiFiPointsAirport(new HashMap<String, List<WiFiPoint>>());
        BusProvider.post(new AuthorizationEvent(false));
    }

    /**
     * Alias for parseErrorMessage, used for the failure toasts shown in this class.
     */
    public static String getErrorMessage(Error error) {
        return parseErrorMessage(error);
    }

    /**
     * Uses the email of the user cached in GlobalUser, so it acts on the signed-in account.
     */
    public static void changePassword(final String oldPassword, final String password, final AsyncCallback<Boolean> resultCallback) {
        AppRest.changePassword(GlobalUser.getInstance().getUserItem().email,
                oldPassword, password,
                new Request.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        // On success the new password is kept in memory and stored as tmp_pass, so
                        // the stored-credential login in loadCache uses it. Errors are logged and
                        // the callback gets false.
                        if (result) {
                            GlobalUser.getInstance().getUserItem().password = password;
                            UserPreferences.saveParamsData("tmp_pass",
                                    GlobalUser.getInstance().getUserItem().password);
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }
                }, new Request.ErrorListener() {
                    @Override
                    public void onError(Error error) {
                        L.log("Error", error.getMessage());
                        if (resultCallback != null) {
                            resultCallback.onResult(false);
                        }
                    }
                });
    }

    /**
     * When signed out, it returns without a callback. The local row is deleted before the request
     * is sent. The server's Boolean reaches the callback after OnTripsUpdateEvent is posted.
     */
    public static void deleteTrip(final TripItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        DBActionsController.deleteTrip(item);
        AppRest.deleteTrip(item.serverId, new Request.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                BusProvider.loadAndPost(new OnTripsUpdateEvent());
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    /**
     * Mirror of deleteFriend. When signed out, or when user_id is empty, it returns silently. On
     * any server answer, FriendsEvent(user) is posted and the callback gets the Boolean.
     */
    public static void addToFriend(final UserItem user, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(user.user_id)) {
            AppRest.addFriend(user.user_id,
                    new Request.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean result) {
                            BusProvider.INSTANCE.post(new FriendsEvent(user));
                            if (resultCallback != null) {
                                resultCallback.onResult(result);
                            }
                        }
                    });
        }
    }

    /**
     * When signed out, or when user_id is empty, it returns without a callback.
     */
    public static void checkFriend(UserItem user, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(user.user_id)) {
            AppRest.checkFriend(user.user_id, new Request.Listener<String>() {

                @Override
                public void onResponse(String result) {
                    if (resultCallback != null) {
                        String resultLoc = result;
                        // Server strings map to relations: "exist" to FRIEND, "my_request" to
                        // MY_REQUEST, "user_request" to USER_REQUEST, and any other text to
                        // NOT_FRIEND.
                        if (resultLoc.equals("exist")) {
                            resultCallback.onResult(UserRelations.FRIEND);
                        } else if (resultLoc.equals("my_request")) {
                            resultCallback.onResult(UserRelations.MY_REQUEST);
                        } else if (resultLoc.equals("user_request")) {
                            resultCallback.onResult(UserRelations.USER_REQUEST);
                        } else {
                            resultCallback.onResult(UserRelations.NOT_FRIEND);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reorders the trip's places on a pool thread with RouteOptimizeTask. The callback gets the
     * same trip object with new places and dates.
     */
    public static void optimizeRoute(TripItem trip, boolean toOrigin, AsyncCallback calback) {
        new com.ik.flightherolib.rest.RouteOptimizeTask(trip, toOrigin, calback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When signed out, or when trip is null, it returns without a callback.
     */
    public static void getTrip(final TripItem trip, final AsyncCallback<TripItem> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || trip == null) {
            return;
        }

            AppRest.getTrip(trip.serverId, new Request.Listener<TripItem>() {
                @Override
                public void onResponse(TripItem result) {
                    // mergePlaces gives the server copy the places of the local trip. That copy is
                    // then written to the database and read back by serverId, so the callback gets
                    // the stored form. Its places also fill the duration table.
                    if (result != null) {
                        result.mergePlaces(trip);
                        DBActionsController.insertTrip(result);
                        result = DBActionsController.selectTrip(trip.serverId);
                        if (null != result) {
                            StorageHelper.getInstance().getDurationTable().fill(result.getPlaces());
                        }
                    }
                    if (resultCallback != null) {
                        // When the server returned nothing, or the read-back failed, the stored
                        // row is selected again and returned; that result may itself be null.
                        resultCallback.onResult(result == null ? DBActionsController.selectTrip(trip.serverId)
                                : result);
                    }
                }
            }, new Request.ErrorListener() {
                        @Override
                        public void onError(Error error) {
                            if (resultCallback != null) {
                                if (trip == null) {
                                    FlightHero.showToast(getErrorMessage(error), false);
                                    resultCallback.onResult(new TripItem());
                                } else {
                                    // On error the callback gets the stored copy selected by
                                    // serverId.
                                    resultCallback.onResult(DBActionsController.selectTrip(trip.serverId));
                                }
                            }
                        }
                    });
    }



    /**
     * Fills the walking, bicycling, transit and driving durations between two stops and caches
     * them.
     */
    public static void getDurationTime(final ItemHolder itemFrom,
                                       final ItemHolder itemTo,
                                       final AsyncCallback<ItemHolder.DurationTime> calback) {
        // A flight destination has no travel durations.
        if ((itemFrom == null) || (itemTo == null) || (itemTo.type == ItemHolder.FLIGHT_TYPE)) {
            if (null != calback) {
                calback.onResult(null);
            }
            return;
        }

        new AsyncTask<Void,Void,Void>() {
            ItemHolder.DurationTime mDulations;
            @Override
            protected Void doInBackground(Void... voids) {
                // When the cached record reports full(), no request is made. Otherwise each mode
                // still at 0 is looked up synchronously, and a non-positive answer leaves it at 0,
                // so a later call tries again. Example: with walking cached at 600 and the rest at
                // 0, three requests run and walking is kept.
                if(!mDulations.full()) {
                    if (0 == mDulations.walking) {
                        int duration = DirectionRest.getDirectionSinc(itemFrom, itemTo, "walking");
                        if (duration > 0){
                            mDulations.walking = duration;
                        }
                    }
                    if (0 == mDulations.bicycling) {
                        int duration = DirectionRest.getDirectionSinc(itemFrom, itemTo, "bicycling");
                        if (duration > 0){
                            mDulations.bicycling = duration;
                        }
                    }
                    if (0 == mDulations.transit) {
                        int duration = DirectionRest.getDirectionSinc(itemFrom, itemTo, "transit");
                        if (duration > 0){
                            mDulations.transit = duration;
                        }
                    }
                    if (0 == mDulations.driving) {
                        int duration = DirectionRest.getDirectionSinc(itemFrom, itemTo, "driving");
                        if (duration > 0){
                            mDulations.driving = duration;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // onPreExecute runs on the main thread before doInBackground, so the cached record
                // is loaded before any lookup starts.
                mDulations = StorageHelper.getInstance().getDurationTable().select(itemFrom, itemTo);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The record is written back on the main thread even when nothing changed, then
                // handed to the callback.
                StorageHelper.getInstance().getDurationTable().insert(mDulations);
                if(null != calback) {
                    calback.onResult(mDulations);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    /**
     * When signed out, it returns. The server id is copied onto the caller's point, then every
     * point is reloaded without a callback so GlobalUser reflects the change.
     */
    public static void addWifiPoint(final WiFiPoint point) {

        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
            AppRest.addWiFiPoint(point, new Request.Listener<WiFiPoint>() {
                @Override
                public void onResponse(WiFiPoint result) {
                    point.serverId = result.serverId;
                    getWiFiPoints(null);
                }
            });
    }

    /**
     * When signed out, it returns. Once the server answers, every point is reloaded, whatever the
     * Boolean result.
     */
    public static void editWifiPoint(final WiFiPoint point) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
            AppRest.editWiFiPoint(point, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    getWiFiPoints(null);
                }
            });
    }

    /**
     * When signed out, it returns. Once the server answers, every point is reloaded, whatever the
     * result.
     */
    public static void deleteWifiPoint(final WiFiPoint point) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
            AppRest.deleteWiFiPoint(point, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    getWiFiPoints(null);
                }
            });
    }

    /**
     * Unlinks a social account. Only when the server confirms are that provider's cached id and
     * tokens blanked; Twitter and TripIt also clear their secrets. The edited user is then passed
     * back through cacheUser. An error gives false and a toast.
     */
    public static void disconnectSocial(final String social, final AsyncCallback resultCallback) {

            AppRest.disconnectSocial(social, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (result) {
                        if (social.equals("twitter")) {
                            GlobalUser.getInstance().getUserItem().twId = "";
                            GlobalUser.getInstance().getUserItem().twaccesstoken = "";
                            GlobalUser.getInstance().getUserItem().twaccesstokenSecret = "";
                        } else if (social.equals("facebook")) {
                            GlobalUser.getInstance().getUserItem().fbId = "";
                            GlobalUser.getInstance().getUserItem().fbaccesstoken = "";
                        } else if (social.equals("google")) {
                            GlobalUser.getInstance().getUserItem().googleaccesstoken = "";
                            GlobalUser.getInstance().getUserItem().googleId = "";
                        } else if (social.equals("tripit")) {
                            GlobalUser.getInstance().getUserItem().tripitId = "";
                            GlobalUser.getInstance().getUserItem().tripitAccesstoken = "";
                            GlobalUser.getInstance().getUserItem().tripitAccesstokenSecret = "";
                        } else if (social.equals("foursquare")) {
                            GlobalUser.getInstance().getUserItem().fsqId = "";
                            GlobalUser.getInstance().getUserItem().fsqAccesstoken = "";
                        }
                        GlobalUser.getInstance().cacheUser(GlobalUser.getInstance().getUserItem());
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                    FlightHero.showToast(getErrorMessage(error), false);
                }
            });
    }

    /**
     * Loads the Wi-Fi points of the favourite airports and of the airport nearest the last known
     * position; the callback gets every point kept.
     */
    public static void getWiFiPoints(final AsyncCallback<List<WiFiPoint>> resultCallback) {
        // Favourite airport codes come first; without a known location, only these are requested.
        List<String> codes = new ArrayList<>();
        for (AirportItem airport : DBActionsController.selectAllAirportsFromFavourites()) {
            codes.add(airport.code);
        }
        Location location = FlightHero.getLocation();
        if (location != null) {
            // Only the first airport that findNearestAirports returns (called with 2000 and 5) is
            // added. A code that is both a favourite and the nearest is requested twice, but the
            // result map keeps one entry per code.
            List<AirportItem> nearest = DBConnector.findNearestAirports(location.getLatitude(), location.getLongitude(), 2000, 5);
            if (!nearest.isEmpty()) {
                codes.add(nearest.get(0).code);
            }
        }
        loadWiFiPoints(codes, resultCallback);
    }

    /**
     * Loads one airport's points without a callback. The merge in loadWiFiPoints keeps every other
     * airport's points.
     */
    public static void requestAirportsWifiPoints(AirportItem item) {
        loadWiFiPoints(Collections.singletonList(item.code), null);
    }

    /** Requests each airport's points off the main thread and keeps them in GlobalUser by airport code. */
    private static void loadWiFiPoints(final List<String> codes, final AsyncCallback<List<WiFiPoint>> resultCallback) {
        new AsyncTask<Void, Void, Map<String, List<WiFiPoint>>>() {
            @Override
            protected Map<String, List<WiFiPoint>> doInBackground(Void... params) {
                // Requests run one after another on a pool thread, and only answered codes enter
                // the map.
                Map<String, List<WiFiPoint>> loaded = new HashMap<>();
                for (String code : codes) {
                    List<WiFiPoint> points = AppRest.getAirportWiFiPointSync(code);
                    // A failed request keeps what is already known for the airport.
                    if (points != null) {
                        loaded.put(code, points);
                    }
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Map<String, List<WiFiPoint>> loaded) {
                GlobalUser user = GlobalUser.getInstance();
                // A new map is built from the stored one and then overwritten by the new answers,
                // so reloaded airports are replaced and the rest are kept. GlobalUser receives
                // this new map rather than having its old one changed.
                Map<String, List<WiFiPoint>> kept = new HashMap<>();
                if (user.wifiPointsByAirport != null) {
                    kept.putAll(user.wifiPointsByAirport);
                }
                kept.putAll(loaded);
                user.setWiFiPointsAirport(kept);
                // The flat list is rebuilt from every kept airport. Example: stored {A: [p1]} and
                // loaded {B: [p2, p3]} give {A, B} and a list of three points, in the map's
                // iteration order.
                List<WiFiPoint> all = new ArrayList<>();
                for (List<WiFiPoint> points : kept.values()) {
                    all.addAll(points);
                }
                user.setWiFiPoints(all);
                if (resultCallback != null) {
                    resultCallback.onResult(all);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Updates the profile on the server. On true, the cached user's name, surname and nickname are
     * overwritten, the passed user is cached and AuthorizationEvent(true) is posted. The callback
     * gets the Boolean.
     */
    public static void updateUser(final UserItem user, final AsyncCallback<Boolean> resultCallback) {
            AppRest.updateUser(user, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (result) {
                        final UserItem storageUser = GlobalUser.getInstance().getUserItem();
                        storageUser.name = user.name;
                        storageUser.surname = user.surname;
                        storageUser.nickName = user.nickName;
                        GlobalUser.getInstance().cacheUser(user);
                        BusProvider.post(new AuthorizationEvent(true));
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                    // On error the callback gets false and a long centred toast shows the parsed
                    // message. A RuntimeException from building or showing the toast is ignored,
                    // for example when the calling thread has no Looper.
                    Toast toast = null;
                    try {
                        toast = Toast.makeText(FlightHero.getInstance(), getErrorMessage(error), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (RuntimeException ignored) {

                    }
                }
            });
    }

    /**
     * When signed out or offline, it returns silently. After the join request, the whole chat list
     * is reloaded through getChats. The callback then gets the chat that GlobalUser finds for this
     * user id, not the server's join answer.
     */
    public static void userChatJoin(final UserItem user, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
            AppRest.chatJoin(ChatItem.USER, user.user_id, new Request.Listener<ChatItem>() {
                @Override
                public void onResponse(ChatItem result) {
                    getChats(new AsyncCallback() {
                        @Override
                        public void onResult(Object result) {
                            if (resultCallback != null) {
                                resultCallback.onResult(GlobalUser.getInstance().getChatByUserId(user.user_id));
                            }
                        }
                    });
                }
            });
    }

    /**
     * Downloads ticket images that are on the server but not stored locally. When signed out, it
     * returns.
     */
    public static void syncTickets() {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        // The local photo list is read before the request, so tickets saved while it runs are not
        // counted.
        final List<PhotoItem> photos = DataStorage.getAllPhotos();
        AppRest.getTickets(new Request.Listener<List<PhotoItem>>() {
            @Override
            public void onResponse(List<PhotoItem> result) {
                if (!result.isEmpty()) {
                    for (final PhotoItem item : result) {
                        boolean isDownloaded = false;
                        for (PhotoItem photoItem : photos) {
                            // isSameTicket decides whether a server ticket already exists locally;
                            // only missing tickets are downloaded.
                            if (item.isSameTicket(photoItem)) {
                                isDownloaded = true;
                                break;
                            }
                        }
                        if (!isDownloaded) {
                            ImageLoader.getInstance().loadImage(item.getImageLoaderPath(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Each finished download is saved with the ticket's name and
                                    // flight and gets its own tickets event. Failed or cancelled
                                    // loads are ignored.
                                    TicketPhantom.savePhotoToSdCard(loadedImage, item.name, item.flightItem);
                                    BusProvider.loadAndPost(new OnTicketsUpdateEvent());
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });
                        }
                    }
                }
                // Posted as soon as downloads are queued, even for an empty list, so listeners
                // refresh at least once.
                BusProvider.loadAndPost(new OnTicketsUpdateEvent());
            }
        }, null);
    }

    /**
     * Loads one object's comments as a thread. Offline, the callback gets an empty list at once.
     * withDictionary is set when item.lang is non-empty.
     */
    public static void getComments(CommentItem item, final AsyncCallback<List<CommentWrapper>> resultCallback) {
        if (!WebData.isNetworkAvailable()) {
            if (resultCallback != null) {
                resultCallback.onResult(new ArrayList<CommentWrapper>());
            }
            return;
        }
        boolean withDictionary = !TextUtils.isEmpty(item.lang);
            AppRest.getAllComments(item, withDictionary, new Request.Listener<List<CommentWrapper>>() {
                @Override
                public void onResponse(List<CommentWrapper> result) {
                    // Sorting oldest first before threading means replies are appended to their
                    // parent in time order. buildCommentTree then orders the top-level comments
                    // newest first.
                    Collections.sort(result, new Comparator<CommentWrapper>() {
                        @Override
                        public int compare(CommentWrapper lhs, CommentWrapper rhs) {
                            return lhs.item.createdDate.compareTo(rhs.item.createdDate);
                        }
                    });
                    if (resultCallback != null) {
                        resultCallback.onResult(DataLoader.threadComments(result));
                    }
                }
            });
    }

    /**
     * Collects the comments of several flight numbers into one thread. Each number gets its own
     * request, and the answers are pooled in one list. The callback runs when the counter reaches
     * flightNumbers.size(). With an empty number list no request is sent and the callback never
     * runs.
     */
    public static void getCommentsForFlight(final List<String> flightNumbers, final String lang, final AsyncCallback<List<CommentWrapper>> resultCallback) {
        if (!WebData.isNetworkAvailable()) {
            if (resultCallback != null) {
                resultCallback.onResult(new ArrayList<CommentWrapper>());
            }
            return;
        }

        final List<CommentWrapper> allWrappers = new ArrayList<>();
       final int[] counter = {0};
        for (String flightNumber : flightNumbers) {
            CommentItem query = new CommentItem();
            query.baseObjCode = flightNumber;
            query.objType = CommentItem.FLIGHT;
            query.lang = lang;
            // withDictionary depends only on lang, so it is the same for every number.
            final boolean withDictionary = !TextUtils.isEmpty(lang);
                    AppRest.getAllComments(query, withDictionary, new Request.Listener<List<CommentWrapper>>() {
                        @Override
                        public void onResponse(List<CommentWrapper> result) {
                            allWrappers.addAll(result);
                            counter[0]++;
                            if (counter[0] == flightNumbers.size()) {
                                Collections.sort(allWrappers, new Comparator<CommentWrapper>() {
                                    @Override
                                    public int compare(CommentWrapper lhs, CommentWrapper rhs) {
                                        return lhs.item.createdDate.compareTo(rhs.item.createdDate);
                                    }
                                });
                                if (resultCallback != null) {
                                    resultCallback.onResult(DataLoader.threadComments(allWrappers));
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Offline or signed out, the callback still gets true and nothing is sent. On success, the
     * server id is copied onto the caller's item.
     */
    public static void addComment(CommentItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
            AppRest.addComment(item, new Request.Listener<CommentItem>() {
                @Override
                public void onResponse(CommentItem result) {
                    item.serverId = result.serverId;
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                }
            });
    }

    /**
     * Offline or signed out, the callback gets true. Otherwise it gets the server's Boolean, or
     * false with a toast on error.
     */
    public static void deleteComment(CommentItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
            AppRest.deleteComment(item, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                    FlightHero.showToast(getErrorMessage(error), false);
                }
            });
    }

    /**
     * Offline or signed out, it returns without calling back; otherwise it passes on the server's
     * Boolean.
     */
    public static void editComment(CommentItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            return;
        }

            AppRest.editComment(item, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
    }

    /**
     * Offline or signed out, the callback gets false, unlike addComment and deleteComment, which
     * give true.
     */
    public static void likeComment(CommentItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
            AppRest.likeComment(item, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
    }

    /**
     * Offline or signed out, the callback gets false. On success, the server id is copied onto
     * item and the callback gets true.
     */
    public static void addNote(NoteItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
            AppRest.addNote(item, new Request.Listener<NoteItem>() {
                @Override
                public void onResponse(NoteItem result) {
                    item.serverId = result.serverId;
                    if (resultCallback != null) {
                        resultCallback.onResult(true);
                    }
                }
            });
    }

    /**
     * Offline or signed out, it returns without a callback.
     */
    public static void editNote(NoteItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            return;
        }

            AppRest.editNote(item, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
    }

    /**
     * Offline or signed out, the callback gets false.
     */
    public static void deleteNote(NoteItem item, final AsyncCallback<Boolean> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(false);
            }
            return;
        }
            AppRest.deleteNote(item, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
    }

    /**
     * Loads the notes for a type and code; offline or signed out gives an empty list. Display
     * names are resolved on a pool thread, because they need database reads and possibly a
     * synchronous flight search.
     */
    public static void getNotes(int type, String code, final AsyncCallback<List<NoteItem>> resultCallback) {
        if (!WebData.isNetworkAvailable() || !GlobalUser.getInstance().isLoggedIn()) {
            if (resultCallback != null) {
                resultCallback.onResult(new ArrayList<NoteItem>());
            }
            return;
        }

        AppRest.getNotes(type, code, new Request.Listener<List<NoteItem>>() {
            @Override
            public void onResponse(final List<NoteItem> result) {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        for (int i = 0; i < result.size(); i++) {
                            // Airline notes show the airline's origin name, airport notes the name
                            // with code, and flight notes the flight's code and number. The flight
                            // comes from the flight cache or, failing that, a synchronous search.
                            // Other types keep nameObj as received.
                            switch (result.get(i).objType) {
                                case NoteItem.AIRLINE:
                                    result.get(i).nameObj = DBConnector.getAirline(result.get(i).baseObjCode).getOriginName();
                                    break;
                                case NoteItem.AIRPORT:
                                    result.get(i).nameObj = DBConnector.getAirport(result.get(i).baseObjCode).getNameWithCode();
                                    break;
                                case NoteItem.FLIGHT:
                                    FlightItem flight = DbFlightCache.select(result.get(i).baseObjCode);
                                    if (flight == null) {
                                        flight = MultiRestStrategy.request().flightSync(new FlightSearchCommand(result.get(i).baseObjCode));
                                    }
                                    result.get(i).nameObj = flight.getCodeNumberPure();
                                    break;
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Sorted newest first on the main thread, after the names are filled.
                        Collections.sort(result, new Comparator<NoteItem>() {
                            @Override
                            public int compare(NoteItem lhs, NoteItem rhs) {
                                return rhs.getDate().compareTo(lhs.getDate());
                            }
                        });
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Wraps one item in a list for the batch method.
     */
    public static void addTripItem(TripItem trip, ItemHolder item, final AsyncCallback<Boolean> resultCallback) {
        List<ItemHolder> list = new ArrayList<>();
        list.add(item);
        addTripItem(trip, list, resultCallback);
    }

    /**
     * Wraps one item in a list for removeTripItems.
     */
    public static void removeTripItem(TripItem trip, ItemHolder item, final AsyncCallback<Boolean> resultCallback) {
        List<ItemHolder> list = new ArrayList<>();
        list.add(item);
        removeTripItems(trip, list, resultCallback);
    }

    /**
     * Removes items from a trip on the server. Offline or signed out, it returns silently. The
     * callback runs only when the server answers.
     */
    public static void removeTripItems(final TripItem trip, List<ItemHolder> items, final AsyncCallback<Boolean> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }

            AppRest.removeTripItem(trip.serverId, items, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(final Boolean result) {
                    // After removal the trip is reloaded, its dates are recomputed from the
                    // remaining places alone, and the new dates are pushed with editTrip. If the
                    // reload gave null, the passed trip is used for that edit, while
                    // OnTripInfoUpdateEvent still carries the reload result.
                    getTrip(trip, new AsyncCallback<TripItem>() {
                        @Override
                        public void onResult(TripItem resultLoc) {
                            TripItem updated = resultLoc != null ? resultLoc : trip;
                            computeTripDates(updated, null);
                            AppRest.editTrip(updated, new Request.Listener<Boolean>() {
                                @Override
                                public void onResponse(Boolean deData) {
                                    BusProvider.loadAndPost(new OnTripsUpdateEvent());
                                }
                            });
                            if (resultCallback != null) {
                                resultCallback.onResult(result);
                            }
                            BusProvider.post(new OnTripInfoUpdateEvent(resultLoc));
                        }
                    });
                }
            }, null);
    }

    /**
     * Adds items to a trip. Dates are computed over the current places plus the new items before
     * the items reach the server. They are pushed with editTrip without waiting for the add
     * request.
     */
    public static void addTripItem(final TripItem trip, final List<ItemHolder> items, final AsyncCallback<Boolean> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
        computeTripDates(trip, items);
        AppRest.editTrip(trip, new Request.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                BusProvider.loadAndPost(new OnTripsUpdateEvent());
            }
        });

            // Non-flight items with a Google place id are recorded as recent places. Every
            // non-flight item must hold a PlaceItem, since it is cast before the check.
            for (ItemHolder holder : items) {
                if ((holder.type != ItemHolder.FLIGHT_TYPE) && (!TextUtils.isEmpty(((PlaceItem) holder.getObject()).googleId))) {
                    DBActionsController.insertRecent((PlaceItem) holder.getObject());
                }
            }

            AppRest.addTripItems(trip.serverId, items, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    // On true, the trip is reloaded and then the callback, the trip info event and
                    // the trips event follow. On false or error, the callback gets the outcome
                    // without a reload.
                    if (result) {
                        getTrip(trip, new AsyncCallback<TripItem>() {
                            @Override
                            public void onResult(TripItem resultLoc) {
                                if (resultCallback != null) {
                                    resultCallback.onResult(result);
                                }
                                BusProvider.post(new OnTripInfoUpdateEvent(resultLoc));
                                BusProvider.loadAndPost(new OnTripsUpdateEvent());
                            }
                        });
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }

                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(false);
                    }
                }
            });
    }


    /**
     * Offline or signed out, it returns silently. An error gives an empty list and a toast.
     */
    public static void getPlacesNearby(Location location, int radius, String query, final AsyncCallback<List<PlaceItem>> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
            AppRest.radarSearch(location, radius, query, new Request.Listener<List<PlaceItem>>() {
                @Override
                public void onResponse(List<PlaceItem> result) {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(new ArrayList<PlaceItem>());
                    }
                    FlightHero.showToast(getErrorMessage(error), false);
                }
            });
    }

    /**
     * Merges the server's details into the holder's PlaceItem in place. Once a request is sent,
     * the callback gets the same holder whether it succeeded or failed. Offline or signed out, it
     * returns without a callback.
     */
    public static void getPlaceDetail(final ItemHolder holder, final AsyncCallback<ItemHolder> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
            AppRest.getPlaceDetail(((PlaceItem) holder.getObject()).serverId,
                    new Request.Listener<PlaceItem>() {
                        @Override
                        public void onResponse(PlaceItem result) {

                            if (result != null) {
                                ((PlaceItem) holder.getObject()).merge(result);
                            }
                            if (resultCallback != null) {
                                resultCallback.onResult(holder);
                            }
                        }
                    }, new Request.ErrorListener() {
                        @Override
                        public void onError(Error error) {
                            if (resultCallback != null) {
                                resultCallback.onResult(holder);
                            }
                        }
                    });

    }

    /**
     * Loads a user's activity feed. Offline only shows a toast and still sends the request; signed
     * out returns without a callback. When userItem is null, each entry is given the current
     * user's item.
     */
    public static void getActivity(UserItem userItem, final AsyncCallback<List<ActivityWrapper>> resultCallback) {
        final boolean networkAvailable = WebData.isNetworkAvailable();
        if (!networkAvailable) {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
        }
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        final UserItem resultUser = userItem;
            AppRest.getActivity(resultUser, new Request.Listener<List<ActivityWrapper>>() {
                @Override
                public void onResponse(final List<ActivityWrapper> result) {
                    for (ActivityWrapper item : result) {
                        item.userItem = resultUser != null ? resultUser : GlobalUser.getInstance().getUserItem();
                        // only comment activities get a description
                        if (item.item.objType == ActivityItem.COMMENT) {
                            // Airline and airport comment targets get their names from the
                            // database.
                            switch (((CommentItem) item.object).objType) {
                                case CommentItem.AIRLINE:
                                    item.description = DBConnector.getAirline(((CommentItem) item.object).baseObjCode).getOriginName();
                                    break;
                                case CommentItem.AIRPORT:
                                    item.description = DBConnector.getAirport(((CommentItem) item.object).baseObjCode).getNameWithCode();
                                    break;
                                case CommentItem.FLIGHT:
                                    String flightNumber = ((CommentItem) item.object).baseObjCode;
                                    // The pattern match guarantees at least three characters, so
                                    // charAt(2) is in range. A code that fails the pattern, or an
                                    // airline not found, leaves the description unset.
                                    if (!TextUtils.isEmpty(flightNumber) && flightNumberPattern.matcher(flightNumber).matches()) {
                                        // Three leading letters are looked up as an ICAO airline
                                        // code, two as an IATA code, and the rest is kept as the
                                        // number. Example: "ABC123" becomes that airline's code +
                                        // "123/ABC123".
                                        int codeLength = Character.isLetter(flightNumber.charAt(2)) ? 3 : 2;
                                        // Example with two letters: in "AB1234" the third
                                        // character is a digit, so "AB" is looked up and the
                                        // description becomes that airline's code + "1234/AB1234".
                                        BaseObject airline = codeLength == 3 ? DBConnector.getAirlineICAO(flightNumber.substring(0, 3)) : DBConnector.getAirline(flightNumber.substring(0, 2));
                                        if (airline != null) {
                                            item.description = airline.code + flightNumber.substring(codeLength) + "/" + flightNumber;
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
    }

    /**
     * Creates a trip on the server. When signed out, it returns. On error the callback gets the
     * unchanged trip and a toast is shown. The server id is copied onto trip before any places are
     * sent.
     */
    public static void createTrip(final TripItem trip, final AsyncCallback<TripItem> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
            AppRest.createTrip(trip, new Request.Listener<TripItem>() {
                @Override
                public void onResponse(TripItem result) {
                    if(result != null) {
                        trip.serverId = result.serverId;
                        if (!trip.getPlaces().isEmpty()) {
                            // Positions follow date order. The copy holds the same ItemHolder
                            // objects, so sorting it assigns position to the trip's own items
                            // without changing the order of trip.getPlaces().
                            List<ItemHolder> newList = new ArrayList<>();
                            newList.addAll(trip.getPlaces());
                            Collections.sort(newList, ItemHolder.getCompareByDate());
                            for (int i = 0; i < newList.size(); i++) {
                                newList.get(i).position = i;
                            }
                            // Places are then added, the trip is reloaded, stored and returned,
                            // and OnTripsUpdateEvent is posted. addTripItem computes and pushes
                            // the trip's dates on the way.
                            addTripItem(trip, trip.getPlaces(), new AsyncCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean result) {
                                    getTrip(trip, new AsyncCallback<TripItem>() {
                                        @Override
                                        public void onResult(TripItem result) {
                                            if (resultCallback != null) {
                                                DBActionsController.insertTrip(result);
                                                resultCallback.onResult(result);
                                            }
                                            BusProvider.loadAndPost(new OnTripsUpdateEvent());
                                        }
                                    });
                                }
                            });
                        } else {
                            // Without places, the trip is stored locally as created and returned
                            // at once.
                            DBActionsController.insertTrip(trip);
                            BusProvider.loadAndPost(new OnTripsUpdateEvent());
                            if (resultCallback != null) {
                                resultCallback.onResult(trip);
                            }
                        }
                    }
                }
            }, new Request.ErrorListener() {
                @Override
                public void onError(Error error) {
                    if (resultCallback != null) {
                        resultCallback.onResult(trip);
                    }
                    FlightHero.showToast(getErrorMessage(error), false);
                }
            });
    }


    /**
     * Pushes trip fields to the server. Offline or signed out, it returns silently. On any answer,
     * the trip is written locally, the stored copy is sent with OnTripInfoUpdateEvent, and the
     * callback gets the Boolean.
     */
    public static void editTrip(final TripItem trip, final AsyncCallback<Boolean> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
            AppRest.editTrip(trip, new Request.Listener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    DBActionsController.insertTrip(trip);
                    BusProvider.post(new OnTripInfoUpdateEvent(DBActionsController.selectTrip(trip.serverId)));
                    BusProvider.loadAndPost(new OnTripsUpdateEvent());
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            });
    }

    /**
     * Wraps one holder in a list for the batch edit.
     */
    public static void editTripItem(TripItem trip, ItemHolder holder, AsyncCallback<Boolean> resultCallback) {
        List<ItemHolder> list = new ArrayList<>();
        list.add(holder);
        editTripItem(trip, list, resultCallback);
    }

    /**
     * Edits trip items. Dates are recomputed with the edited items and pushed, then the items are
     * sent. On true, the trip is reloaded before the callback and the info event; on false or
     * error, only the callback runs. Unlike addTripItem, places are not recorded as recent.
     */
    public static void editTripItem(final TripItem trip,
                                    final List<ItemHolder> items,
                                    final AsyncCallback<Boolean> resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }
        computeTripDates(trip, items);
        AppRest.editTrip(trip, new Request.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                BusProvider.loadAndPost(new OnTripsUpdateEvent());
            }
        });

        AppRest.editTripItem(trip.serverId, items, new Request.Listener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                if (result) {
                    getTrip(trip, new AsyncCallback<TripItem>() {
                        @Override
                        public void onResult(TripItem resultLoc) {
                            if (resultCallback != null) {
                                resultCallback.onResult(result);
                            }
                            BusProvider.post(new OnTripInfoUpdateEvent(resultLoc));
                        }
                    });

                } else {
                    if (resultCallback != null) {
                        resultCallback.onResult(result);
                    }
                }
            }
        }, new Request.ErrorListener() {
            @Override
            public void onError(Error error) {
                if (resultCallback != null) {
                    resultCallback.onResult(false);
                }
            }
        });

    }

    /**
     * Two-way reconciliation of favourite flights with the server, followed by a background
     * refresh of each stored favourite. Offline or signed out, it returns.
     * AuthorizationEvent(true) is posted before the request and again when the refresh finishes.
     */
    public static void syncFavFlights() {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }

        // The local list is read before the request, so the second pass compares against the state
        // at call time.
        final List<FlightItem> localFavFlights = DBActionsController.selectAllFlightsFromFavourites();

        BusProvider.post(new AuthorizationEvent(true));
        AppRest.getFavFlight(new Request.Listener<List<FlightItem>>() {
            @Override
            public void onResponse(List<FlightItem> resultFavFlights) {

                // First pass, over the server flights. Each one updates the flight database.
                // Complete flights get their four UTC times converted to airport wall-clock time
                // through convertDate, using the arrival or departure airport's zone.
                if (!resultFavFlights.isEmpty()) {
                    for (int i = 0; i < resultFavFlights.size(); i++) {
                        FlightItem resultFlight = resultFavFlights.get(i);
                        ModelsUtils.updateFlightItemDb(resultFlight);
                        if(FlightHeroUtils.isFlightFull(resultFlight)) {
                            resultFlight.scheduledArr = convertDate(resultFlight.scheduledArrUtc, resultFlight.airportArr.timeZone);
                            resultFlight.actualArr = convertDate(resultFlight.actualArrUtc, resultFlight.airportArr.timeZone);
                            resultFlight.scheduledDep = convertDate(resultFlight.scheduledDepUtc, resultFlight.airportDep.timeZone);
                            resultFlight.actualDep = convertDate(resultFlight.actualDepUtc, resultFlight.airportDep.timeZone);
                            // When old-flight removal is enabled, a flight at least as old as the
                            // setting is dropped on the server and not stored as a favourite.
                            if (SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight(resultFlight)
                                    >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
                                DataLoader.dropFavFlight(resultFlight);
                            } else {
                                // Statuses C, R, D and P are stored unchanged; any other status
                                // goes through the arrival check below first.
                                if (resultFlight.status.equalsIgnoreCase("C")
                                        || resultFlight.status.equalsIgnoreCase("R")
                                        || resultFlight.status.equalsIgnoreCase("D")
                                        || resultFlight.status.equalsIgnoreCase("P")) {
                                    DBActionsController.insertFavouriteBySync(resultFlight);
                                } else {
                                    if (!resultFlight.status.startsWith(("L"))) {
                                        // Epoch millis are already UTC, so the current time is
                                        // compared directly with actualArrUtc. A status not
                                        // starting with "L" becomes "L" once that value reaches
                                        // the UTC arrival.
                                        if (System.currentTimeMillis() >= resultFlight.actualArrUtc.getTime()) {
                                            resultFlight.status = "L";
                                        }
                                    }
                                    DBActionsController.insertFavouriteBySync(resultFlight);
                                }
                            }
                        }
                    }
                    // Second pass, over the local favourites. A local flight missing on the server
                    // is deleted locally. A matched flight keeps the local tripitItem and changed
                    // values, and findFlightInList has already copied isMonitored onto it.
                    for (int i = 0; i < localFavFlights.size(); i++) {
                        
                        FlightItem localFlight = localFavFlights.get(i);
                        FlightItem resultFlight = DataLoader.findFlightInList(resultFavFlights, localFlight);

                        if (resultFlight == null) {
                            DBActionsController.deleteFavForSync(localFlight);
                        } else {
                            resultFlight.tripitItem = localFlight.tripitItem;
                            resultFlight.changed = localFlight.changed;
                            ModelsUtils.updateFlightItemDb(resultFlight);
                            if(FlightHeroUtils.isFlightFull(resultFlight)) {
                                resultFlight.scheduledArr = convertDate(resultFlight.scheduledArrUtc, resultFlight.airportArr.timeZone);
                                // Locally known actual or estimated times win over the server's
                                // UTC values; the UTC time is converted only when neither flag is
                                // set. Terminals and gates come from the local copy.
                                if (localFlight.isActualArr ||localFlight. isEstimatedArr) {
                                    resultFlight.isActualArr = localFlight.isActualArr;
                                    resultFlight.isEstimatedArr = localFlight.isEstimatedArr;
                                    resultFlight.actualArr = localFlight.actualArr;
                                } else {
                                    resultFlight.actualArr = convertDate(resultFlight.actualArrUtc, resultFlight.airportArr.timeZone);
                                }
                                resultFlight.scheduledDep = convertDate(resultFlight.scheduledDepUtc, resultFlight.airportDep.timeZone);
                                if (localFlight.isActualDep ||localFlight. isEstimatedDep) {
                                    resultFlight.isActualDep = localFlight.isActualDep;
                                    resultFlight.isEstimatedDep = localFlight.isEstimatedDep;
                                    resultFlight.actualDep = localFlight.actualDep;
                                } else {
                                    resultFlight.actualDep = convertDate(resultFlight.actualDepUtc, resultFlight.airportDep.timeZone);
                                }
                                resultFlight.termDep = localFlight.termDep;
                                resultFlight.termArr = localFlight.termArr;
                                resultFlight.gateDep = localFlight.gateDep;
                                resultFlight.gateArr = localFlight.gateArr;
                                if (SettingsDataHelper.isDeleteOldEnable() && FlightHeroUtils.howOldFlight(resultFlight)
                                        >= SettingsDataHelper.getData("Displaying Data delete old flights")) {
                                    DataLoader.dropFavFlight(resultFlight);
                                } else {
                                    // In this pass only C, R and D skip the arrival check; P goes
                                    // through it.
                                    if (resultFlight.status.equalsIgnoreCase("C")
                                            || resultFlight.status.equalsIgnoreCase("R")
                                            || resultFlight.status.equalsIgnoreCase("D")
                                            ) {
                                        DBActionsController.insertFavouriteBySync(resultFlight);
                                    } else {
                                        if (!resultFlight.status.startsWith("L")) {
                                            if (System.currentTimeMillis() >= resultFlight.actualArrUtc.getTime()) {
                                                resultFlight.status = "L";
                                            }
                                        }
                                        DBActionsController.insertFavouriteBySync(resultFlight);
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // An empty server list clears every local favourite.
                    for (FlightItem localFlight : localFavFlights) {
                        DBActionsController.deleteFavForSync(localFlight);
                    }
                }

                BusProvider.loadAndPost(new OnFavoriteFlightsUpdateEvent());
                // Background refresh of every stored favourite, started after the list event has
                // been posted.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        final List<FlightItem> favFlights = DBActionsController.selectAllFlightsFromFavourites();
                        Calendar calendar;
                        for (int i = 0; i < favFlights.size(); i++) {
                            FlightItem updItem = favFlights.get(i);
                            // C, R and D are stored unchanged and not queried again.
                            if ((updItem.status.equalsIgnoreCase("C")
                                    || updItem.status.equalsIgnoreCase("R")
                                    || updItem.status.equalsIgnoreCase("D")
                                    ) ) {
                                DBActionsController.insertFavouriteBySync(updItem);
                                continue;
                            }
                            // Complete flights whose status does not start with L are queried
                            // again synchronously. The answer is applied only when it is complete,
                            // and changed is saved and restored around the update.
                            if (!updItem.status.startsWith("L")
                                    && FlightHeroUtils.isFlightFull(updItem)) {
                                int changed = updItem.changed;
                                FlightItem newItem = MultiRestStrategy.request().flightSync(new FlightSearchCommand((updItem)));
                                if (FlightHeroUtils.isFlightFull(newItem)) {
                                    updItem.update(newItem);
                                }
                                updItem.changed = changed;
                            }
                            // A U status whose actual arrival lies more than 10 hours before now
                            // becomes L. Example: at 20:00 the cut-off is 10:00, so an actual
                            // arrival at 09:00 qualifies and one at 11:00 does not.
                            calendar = (Calendar) Calendar.getInstance().clone();
                            calendar.add(Calendar.HOUR_OF_DAY, -10);

                            if ((updItem.actualArr != null)
                                    && (updItem.status.equals("U"))
                                    && (updItem.actualArr.before(calendar.getTime()))) {

                                updItem.status = "L";
                            }
                            FlightItemLocalizator.localizeStatus(updItem);

                        }
                        // All favourites are written back in one batch after their statuses are
                        // localized.
                        DBActionsController.insertFlightsToFavourites(favFlights, true, false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Back on the main thread, the TripIt sync and the ticket sync start once
                        // this refresh is done.
                        BusProvider.post(new AuthorizationEvent(true));
                        SyncTripItHelper.getInstance().syncAll();
                        syncTickets();
                        super.onPostExecute(aVoid);
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });
    }

    /**
     * Makes the local favourite airlines match the server. Each server airline is stored as a
     * favourite. A local airline whose unique code is not on the server is removed, and an empty
     * server list removes them all. OnFavoriteAirlinesUpdateEvent follows in both cases.
     */
    public static void syncFavAirlines() {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }

        final List<AirlineItem> favouritesLoc = DBActionsController.selectAllAirlinesFromFavourites();
        AppRest.getFavAirlines(new Request.Listener<List<AirlineItem>>() {
            @Override
            public void onResponse(List<AirlineItem> results) {
                if (!results.isEmpty()) {
                    for (int i = 0; i < results.size(); i++) {
                        AirlineItem updItem = results.get(i);
                        updItem.isFav = true;
                        StorageHelper.getInstance().getAirlinesFavorites().insert(updItem);
                    }

                    for (int i = 0; i < favouritesLoc.size(); i++) {
                        AirlineItem localItem = favouritesLoc.get(i);
                        boolean contains = containsAirline(results, localItem);
                        if (!contains) {
                            localItem.isFav = false;
                            StorageHelper.getInstance().getAirlinesFavorites().delete(localItem.getUniqueCode());
                        }
                    }
                    BusProvider.loadAndPost(new OnFavoriteAirlinesUpdateEvent());
                } else {
                    for (AirlineItem localItem : favouritesLoc) {
                        localItem.isFav = false;
                        StorageHelper.getInstance().getAirlinesFavorites().delete(localItem.getUniqueCode());
                    }
                    BusProvider.loadAndPost(new OnFavoriteAirlinesUpdateEvent());
                }

            }
        });
    }

    /**
     * Same reconciliation as syncFavAirlines, applied to airports with their own update event.
     */
    public static void syncFavAirports() {
        if (!GlobalUser.getInstance().isLoggedIn() || !WebData.isNetworkAvailable()) {
            return;
        }

        final List<AirportItem> favouritesLoc = DBActionsController.selectAllAirportsFromFavourites();
        AppRest.getFavAirports(new Request.Listener<List<AirportItem>>() {
            @Override
            public void onResponse(List<AirportItem> results) {
                if (!results.isEmpty()) {
                    for (int i = 0; i < results.size(); i++) {
                        AirportItem updItem = results.get(i);
                        updItem.isFav = true;
                        StorageHelper.getInstance().getAirportsFavorites().insert(updItem);
                    }


                    for (int i = 0; i < favouritesLoc.size(); i++) {
                        AirportItem localItem = favouritesLoc.get(i);
                        boolean contains = containsAirport(results, localItem);
                        if (!contains) {
                            localItem.isFav = false;
                            StorageHelper.getInstance().getAirportsFavorites().delete(localItem.getUniqueCode());
                        }
                    }
                    BusProvider.loadAndPost(new OnFavoriteAirportsUpdateEvent());
                } else {
                    for (AirportItem localItem : favouritesLoc) {
                        localItem.isFav = false;
                        StorageHelper.getInstance().getAirportsFavorites().delete(localItem.getUniqueCode());
                    }
                    BusProvider.loadAndPost(new OnFavoriteAirportsUpdateEvent());
                }

            }
        });
    }

    /**
     * Makes the local trips match the server's list for the current user. Every server trip is
     * stored. A local trip with no server trip of the same serverId is deleted, and an empty
     * server list deletes every local trip. Unlike the favourites syncs, it has no network check.
     */
    public static void syncTrips() {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }

        final List<TripItem> localTrips = DBActionsController.selectAllTrips();
        AppRest.getTrips(GlobalUser.getInstance().getUserItem().user_id, new Request.Listener<List<TripItem>>() {
            @Override
            public void onResponse(List<TripItem> resultTrips) {
                if (!resultTrips.isEmpty()) {
                    for (int i = 0; i < resultTrips.size(); i++) {
                        DBActionsController.insertTrip(resultTrips.get(i));
                    }
                    for (int i = 0; i < localTrips.size(); i++) {
                        TripItem localTrip = localTrips.get(i);
                        TripItem resultTrip = findTripInList(resultTrips, localTrip);
                        if (resultTrip == null) {
                            DBActionsController.deleteTrip(localTrip);
                        } else {
                            DBActionsController.insertTrip(resultTrip);
                        }
                    }
                } else {
                    for (TripItem localTrip : localTrips) {
                        DBActionsController.deleteTrip(localTrip);
                    }
                }
                BusProvider.loadAndPost(new OnTripsUpdateEvent());
            }
        });
    }

    /**
     * Wraps one flight in a list for the batch upload.
     */
    public static void insertFavFlight(FlightItem flightItem) {
        final List<FlightItem> flightItems = new ArrayList<>();
        flightItems.add(flightItem);
        insertFavFlight(flightItems);
    }

    /**
     * Uploads favourite flights and keeps their server ids; signed out or a null list returns
     * silently. Server items are matched to local ones by flightNumber, and each match copies
     * flightId and stores the local flight in favourites. Two local flights with one number
     * therefore both take the same id. The callback gets true only when the server list is
     * non-empty; otherwise it never runs.
     */
    public static void insertFavFlight(final List<FlightItem> flightItems, final AsyncCallback resultCallback) {
        if (!GlobalUser.getInstance().isLoggedIn() || null == flightItems){
            return;
        }
            AppRest.insertFavFlights(flightItems, new Request.Listener<List<FlightItem>>() {
                @Override
                public void onResponse(List<FlightItem> resultItems) {
                    if (!resultItems.isEmpty()) {
                        for (FlightItem local : flightItems) {
                            for (FlightItem yours : resultItems) {
                                if (yours.flightNumber.equals(local.flightNumber)) {
                                    local.flightId = yours.flightId;
                                    StorageHelper.getInstance().getFlightsFavorites().insert(local);
                                }
                            }
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(true);
                        }
                    }
                }
            });
    }

    public static void insertFavFlight(final List<FlightItem> flightItems) {
        insertFavFlight(flightItems, null);
    }

    /**
     * Without a server flightId there is nothing to remove remotely, so only uploaded flights are
     * sent.
     */
    public static void dropFavFlight(final FlightItem flightItem) {
        if (!GlobalUser.getInstance().isLoggedIn()) {
            return;
        }
        if (TextUtils.isEmpty(flightItem.flightId)) {
            return;
        }
        AppRest.dropFavFlight(flightItem);

    }

    public static void insertFavAirport(AirportItem airportItem) {
        final List<AirportItem> airportItems = new ArrayList<>();
        airportItems.add(airportItem);
        insertFavAirport(airportItems);
    }

    /**
     * Sends one request per airport. A null list, or a signed-out user, sends nothing.
     */
    public static void insertFavAirport(final List<AirportItem> airportItems) {
        if (!GlobalUser.getInstance().isLoggedIn()){
            return;
        }
        if (null == airportItems) {
            return;
        }
        for (AirportItem item : airportItems) {
            AppRest.insertFavAirport(item);
        }
    }

    public static void dropFavAirport(final AirportItem airportItem) {
        if (!GlobalUser.getInstance().isLoggedIn()){
            return;
        }
        AppRest.dropFavAirport(airportItem);
    }

    public static void insertFavAirline(AirlineItem airlineItem) {
        final List<AirlineItem> airlineItems = new ArrayList<>();
        airlineItems.add(airlineItem);
        insertFavAirline(airlineItems);
    }

    /**
     * Sends one request per airline. A null list, or a signed-out user, sends nothing.
     */
    public static void insertFavAirline(final List<AirlineItem> airlineItems) {
        if (!GlobalUser.getInstance().isLoggedIn()){
            return;
        }
        if (null == airlineItems) {
            return;
        }
        for (AirlineItem item : airlineItems) {
            AppRest.insertFavAirline(item);
        }
    }

    public static void dropFavAirline(final AirlineItem airlineItem) {
        if (!GlobalUser.getInstance().isLoggedIn()){
            return;
        }
        AppRest.dropFavAirline(airlineItem);

    }

    /**
     * Blocking upload of every local favourite; InsertFavsTask runs it in doInBackground, off the
     * main thread. Flights go in one batch and take back their server ids by flightNumber, while
     * airports and airlines are sent one by one. Null lists, null entries and a null flight answer
     * are skipped.
     */
    public static void insertFromDefault() {
        List<FlightItem> favouritesLoc = DBActionsController.selectAllFlightsFromFavourites();
        if (favouritesLoc != null) {
            List<FlightItem> results = AppRest.insertFavFlightsSync(favouritesLoc);
            if (results != null) {
                for (FlightItem localItem : favouritesLoc) {
                    for (FlightItem yoursItem : results) {
                        if (yoursItem.flightNumber.equals(localItem.flightNumber)) {
                            localItem.flightId = yoursItem.flightId;
                            StorageHelper.getInstance().getFlightsFavorites().insert(localItem);
                        }
                    }
                }

            }

        }

        List<AirportItem> airportsLoc = DBActionsController.selectAllAirportsFromFavourites();
        if (airportsLoc != null) {
            for (AirportItem localItem : airportsLoc) {
                if (localItem != null) {
                    AppRest.insertFavAirportSync(localItem);
                }
            }
        }

        List<AirlineItem> airlinesLoc = DBActionsController.selectAllAirlinesFromFavourites();
        if (airlinesLoc != null) {
            for (AirlineItem localItem : airlinesLoc) {
                if (localItem != null) {
                 AppRest.insertFavAirlineSync(localItem);
                }

            }
        }

    }


    /*
    AUXILIARY
     */

    public static TripItem findTripInList(List<TripItem> list, TripItem trip) {
        return findMatchingTrip(list, trip);
    }

    public static void computeTripDates(TripItem trip, List<ItemHolder> added) {
        computeTripDatesImpl(trip, added);
    }

    public static FlightItem findFlightInList(List<FlightItem> list, FlightItem flightItem) {
        // Besides finding the match, findMatchingFlight copies isMonitored from flightItem onto
        // it.
        return findMatchingFlight(list, flightItem);
    }

    public static boolean containsAirline(List<AirlineItem> list, AirlineItem airline) {
        return hasSameAirline(list, airline);
    }

    public static boolean containsAirport(List<AirportItem> list, AirportItem airport) {
        return hasSameAirport(list, airport);
    }

    public static List<CommentWrapper> threadComments(List<CommentWrapper> list) {
        return buildCommentTree(list);
    }

    /**
     * Turns an instant into a Date whose wall-clock reading on this device equals the local time
     * in zone tzId. The instant is formatted as text in that zone and parsed back by Joda in its
     * default zone, so seconds and milliseconds are lost. Example: with the device on UTC and the
     * zone at UTC+2, 10:00:30 UTC becomes 12:00:00 device time.
     */
    public static Date convertDateToZone(Date date, String tzId) {
        try {
            // Both formatters use English names (Locale.US and Locale.ENGLISH), so the day and
            // month text round-trips.
            DateTimeFormatter fromFormat = DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").withLocale(Locale.US);

            SimpleDateFormat zoneFormat = new SimpleDateFormat("EEEE dd-MMM-yyyy hh:mma", Locale.ENGLISH);
            // An unknown id gives TimeZone's GMT zone, so the text is then written in UTC.
            zoneFormat.setTimeZone(TimeZone.getTimeZone(tzId));

            org.joda.time.DateTime dateTime = fromFormat.parseDateTime(zoneFormat.format(date));
            return dateTime.toDate();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Date result = new Date();
            long timeDiff = TimeZone.getTimeZone(tzId).getOffset(date.getTime()) - Calendar.getInstance().getTimeZone().getOffset(date.getTime());
            result.setTime(date.getTime() + timeDiff);
            return result;
        }
    }

    /**
     * Reads the server error body as JSON and returns its "error" field as text. Example:
     * {"error":"Wrong password"} gives "Wrong password". A missing field gives an empty string
     * through Jackson's missing node, and an empty or non-JSON message also yields an empty
     * string.
     */
    public static String parseErrorMessage(Error error) {
        String message = "";
        if (!TextUtils.isEmpty(error.getMessage())) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                return mapper.readTree(error.getMessage()).path("error").asText();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    public static Pattern getFlightNumberPattern() {
        return flightNumberPattern;
    }

    /**
     * Shows the merge question when any favourite flight, airport or airline is stored, or when
     * photos exist and a context is given; newUserLogin only calls it with a non-null context.
     * Both buttons lead to the same callback, which switches on the action. With nothing to merge,
     * the callback gets NEGATIVE with a null dialog, which MigrationDialogCallback treats as not
     * merging.
     */
    public static void showMergeDialog(Context context, MaterialDialog.SingleButtonCallback yesCallback) {

        if ((DBActionsController.getFavFlightCount() > 0) ||
                (DBActionsController.getFavAirportCount() > 0) ||
                (DBActionsController.getFavAirlinesCount() > 0) ||
                ((DataStorage.getPhotosCount() > 0) && (null != context))) {
            new MaterialDialog.Builder(context)
                    .content(R.string.merge_data)
                    .cancelable(true)
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no_thanks)
                    .onPositive(yesCallback)
                    .onNegative(yesCallback)
                    .theme(Theme.LIGHT)
                    .show();
        } else {
            yesCallback.onClick(null, DialogAction.NEGATIVE);
        }
    }


    /**
     * *****************************************************************************************
     * ************************************* UTILS *********************************************
     * *****************************************************************************************
     */

    public static TripItem findMatchingTrip(List<TripItem> trips, TripItem target) {
        // Returns the first trip whose serverId equals the target's, or null.
        for (TripItem current : trips) {
            if (current.serverId.equals(target.serverId)) {
                return current;
            }
        }
        return null;
    }

    public static FlightItem findMatchingFlight(List<FlightItem> flights, FlightItem target) {
        // A flight matches on an equal unique code, or on an equal infoUrl when both are
        // non-empty. The match receives the target's isMonitored flag, so a lookup also carries
        // the local monitoring state onto server data.
        for (FlightItem current : flights) {
            if (current.getUniqueCode().equals(target.getUniqueCode()) ||
                    (!TextUtils.isEmpty(current.infoUrl) && !TextUtils.isEmpty(target.infoUrl)
                            && current.infoUrl.equals(target.infoUrl))) {
                current.isMonitored = target.isMonitored;
                return current;
            }
        }
        return null;
    }

    public static boolean hasSameAirline(List<AirlineItem> airlines, AirlineItem target) {
        // True when any airline has the same unique code. The sync uses it to keep local
        // favourites that are still on the server.
        for (AirlineItem current : airlines) {
            if (current.getUniqueCode().equals(target.getUniqueCode())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSameAirport(List<AirportItem> airports, AirportItem target) {
        // True when any airport has the same unique code; used the same way as hasSameAirline.
        for (AirportItem current : airports) {
            if (current.getUniqueCode().equals(target.getUniqueCode())) {
                return true;
            }
        }
        return false;
    }

    public static CommentWrapper findCommentById(String targetId, List<CommentWrapper> list) {
        // Returns the first wrapper whose comment serverId equals targetId, or null.
        // buildCommentTree uses it to search only top-level comments.
        for (CommentWrapper wrapper : list) {
            if (wrapper.item.serverId.equals(targetId)) {
                return wrapper;
            }
        }
        return null;
    }

    /*
    Build comments tree
     */
    public static List<CommentWrapper> buildCommentTree(List<CommentWrapper> input) {
        // Builds a two-level thread. An empty input comes back as the same list.
        if (input.isEmpty()) {
            return input;
        }

        List<CommentWrapper> roots = new ArrayList<>();
        List<CommentWrapper> children = new ArrayList<>();

        // Comments with a parentId are replies; the rest are top level.
        for (CommentWrapper current : input) {
            if (!TextUtils.isEmpty(current.item.parentId)) {
                children.add(current);
            } else {
                roots.add(current);
            }
        }

        // Replies attach only to top-level comments, in input order. A reply whose parent is
        // itself a reply, or is absent, is left out. Example: A at top level, B replying to A and
        // C replying to B give [A] with A.list = [B], and C is not in the result.
        for (CommentWrapper child : children) {
            CommentWrapper parent = findCommentById(child.item.parentId, roots);
            if (parent != null) {
                parent.list.add(child);
            }
        }

        // Top-level comments are ordered newest first.
        Collections.sort(roots, new Comparator<CommentWrapper>() {
            @Override
            public int compare(CommentWrapper lhs, CommentWrapper rhs) {
                return rhs.item.createdDate.compareTo(lhs.item.createdDate);
            }
        });

        return roots;
    }

    /**
     * Greedy route ordering off the main thread. With toOrigin, the walk starts from the trip's
     * origin and orders every other place. Otherwise it starts at the first place and keeps the
     * trip's destination last.
     */
    private static class RouteOptimizeTask extends AsyncTask<Void, Void, Void> {
        private AsyncCallback callback;
        private boolean toOrigin;
        private TripItem trip;

        public RouteOptimizeTask(TripItem trip, boolean toOrigin, AsyncCallback callback) {
            this.callback = callback;
            this.trip = trip;
            this.toOrigin = toOrigin;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<ItemHolder> destinations = trip.getPlaces();
            List<ItemHolder> optimized = new ArrayList<>();
            ItemHolder origin;
            ItemHolder destination = null;
            if (toOrigin) {
                origin = trip.getOrigin();
            } else {
                destination = trip.getDestination();
                // Without toOrigin the first place is the start, so places must not be empty.
                origin = destinations.get(0);
            }

            // The start, and without toOrigin the fixed destination, are taken out of the list
            // before ordering.
            destinations.remove(origin);
            if (!toOrigin) {
                destinations.remove(destination);
            }
            optimized.add(origin);
            // nearest-neighbour ordering of the remaining places
            while (!destinations.isEmpty()) {
                ItemHolder closestHolder = null;
                double minDist = Double.MAX_VALUE;
                // Each round picks the remaining place closest to the current stop by distBetween,
                // then moves there. Example: from O, with P at 1 and Q at 3, and Q at 2 from P,
                // the order is O, P, Q.
                for (ItemHolder holder : destinations) {
                    double current = FlightHeroUtils.distBetween(origin.getLatLng().latitude, origin.getLatLng().longitude,
                            holder.getLatLng().latitude, holder.getLatLng().longitude);
                    if (current < minDist) {
                        minDist = current;
                        closestHolder = holder;
                    }
                }
                destinations.remove(closestHolder);
                // origin now serves as the current stop for the next round.
                origin = closestHolder;
                optimized.add(origin);
            }
            if (!toOrigin) {
                // The fixed destination takes the date of the last visited place, then goes last.
                destination.date = optimized.get(optimized.size() - 1).date;
                optimized.add(destination);
            }
            // Places are replaced and dates recomputed before the main-thread callback receives
            // the same trip.
            trip.setPlaces(optimized);
            computeTripDates(trip, null);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (callback != null) {
                callback.onResult(trip);
            }
        }
    }

    /**
     * Handles the merge dialog answer. NEGATIVE marks the user as handled and syncs at once.
     * POSITIVE, and any other action, uploads local favourites first through InsertFavsTask.
     */
    private static class MigrationDialogCallback implements MaterialDialog.SingleButtonCallback {
        UserItem userItem;
        AsyncCallback<Boolean> callback;
        int currentIndex;

        public MigrationDialogCallback(UserItem userItem, AsyncCallback<Boolean> callback, int currentIndex) {
            this.userItem = userItem;
            this.callback = callback;
            this.currentIndex = currentIndex;
        }

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            switch (which) {
                case NEGATIVE:
                    SharedPreferencesHelper.edit().putBoolean(userItem.user_id, true).commit();
                    cacheUserAndSync(userItem, callback, currentIndex);
                    break;
                case POSITIVE:
                default:
                    InsertFavsTask task = new InsertFavsTask(userItem, callback, currentIndex);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Uploads local favourites in the background, then finishes the login on the main thread. The
     * upload comes first because the favourites syncs delete local items that the server lists
     * lack.
     */
    private static class InsertFavsTask extends AsyncTask<Void, Void, Void> {
        UserItem user;
        AsyncCallback<Boolean> callback;
        int currentIndex;

        public InsertFavsTask(UserItem user, AsyncCallback<Boolean> callback, int currentIndex) {
            this.user = user;
            this.callback = callback;
            this.currentIndex = currentIndex;
        }

        @Override
        protected Void doInBackground(Void... params) {
            insertFromDefault();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            cacheUserAndSync(user, callback, currentIndex);
            super.onPostExecute(aVoid);
        }

    }

    /**
     * Sign-up success handler: the server's user gets the entered email, password, name and
     * surname before newUserLogin.
     */
    private static class EmailAuthListener implements Request.Listener<UserItem> {

        private String email;
        private String password;
        private String name;
        private String surname;
        private Context context;
        private AsyncCallback callback;
        private int currentIndex;

        public EmailAuthListener(String email, String password, String name, String surname, Context context, AsyncCallback callback, int currentIndex) {
            this.email = email;
            this.password = password;
            this.name = name;
            this.surname = surname;
            this.context = context;
            this.callback = callback;
            this.currentIndex = currentIndex;
        }

        @Override
        public void onResponse(UserItem result) {
            final UserItem userItem = result;
            userItem.email = email;
            userItem.password = password;
            userItem.name = name;
            userItem.surname = surname;
            DataLoader.newUserLogin(context, userItem, callback, currentIndex);
        }
    }

    /**
     * Email sign-in success handler. The server's result is ignored and the original item
     * continues.
     */
    private static class SessionConnectListener implements Request.Listener<UserItem> {

        private UserItem userItem;
        private Context context;
        private AsyncCallback<Boolean> callback;
        private int currentIndex;

        public SessionConnectListener(UserItem userItem, Context context, AsyncCallback<Boolean> callback, int currentIndex) {
            this.userItem = userItem;
            this.context = context;
            this.callback = callback;
            this.currentIndex = currentIndex;
        }

        @Override
        public void onResponse(UserItem result) {
            DataLoader.newUserLogin(context, userItem, callback, currentIndex);
        }
    }

    /**
     * Reduces the server flight list to past and in-flight flights, then computes the statistics.
     */
    private static class FlightListListener implements Request.Listener<List<FlightItem>> {

        private AsyncCallback<UserStatistic> resultCallback;
        private UserItem user;

        public FlightListListener(AsyncCallback<UserStatistic> resultCallback, UserItem user) {
            this.resultCallback = resultCallback;
            this.user = user;
        }

        @Override
        public void onResponse(List<FlightItem> result) {
            // Iterating over an array copy lets items be removed from result without a
            // ConcurrentModificationException.
            for (final FlightItem item : result.toArray(new FlightItem[result.size()])) {
                if (!FlightItem.IN_PAST_FLIGHT_TYPE.equals(item.getTypeFlight()) &&
                        !FlightItem.IN_FLIGHT_FLIGHT_TYPE.equals(item.getTypeFlight())) {
                    result.remove(item);
                }
            }
            if (resultCallback != null) {
                resultCallback.onResult(UserStatistic.compute(result));
            }
        }
    }

    /**
     * Refresh-token success handler: merges the returned profile into the known user before
     * newUserLogin.
     */
    private static class TokenLoginListener implements Request.Listener<UserItem> {

        private UserItem user;
        private Context context;
        private AsyncCallback resultCallback;
        private int currentIndex;

        public TokenLoginListener(UserItem user, Context context, AsyncCallback resultCallback, int currentIndex) {
            this.user = user;
            this.context = context;
            this.resultCallback = resultCallback;
            this.currentIndex = currentIndex;
        }

        @Override
        public void onResponse(UserItem result) {
            user.merge(result);
            DataLoader.newUserLogin(context, user, resultCallback, currentIndex);

        }
    }

    /**
     * Social sign-in success handler. It ignores the result and continues with the original item.
     */
    private static class SessionLoginListener implements Request.Listener<UserItem> {

        private UserItem userItem;
        private Context context;
        private AsyncCallback<Boolean> callback;
        private int currentIndex;

        public SessionLoginListener(UserItem userItem, Context context, AsyncCallback<Boolean> callback, int currentIndex) {
            this.userItem = userItem;
            this.context = context;
            this.callback = callback;
            this.currentIndex = currentIndex;
        }

        @Override
        public void onResponse(UserItem result) {
            DataLoader.newUserLogin(context, userItem, callback, currentIndex);
        }
    }

    /**
     * Sets trip.dateStart and dateEnd to the earliest and latest date over the trip's places plus
     * any added items. For a flight, departure uses actualDep when the actual or estimated
     * departure flag is set and scheduledDep otherwise; arrival works the same way.
     */
    public static void computeTripDatesImpl(TripItem trip, List<ItemHolder> added) {
            List<Date> dates = new ArrayList<>();
            for (ItemHolder item : trip.getPlaces()) {
                if (item.type == ItemHolder.FLIGHT_TYPE) {
                    Date dep = !((FlightItem) item.getObject()).isActualDep && !((FlightItem) item.getObject()).isEstimatedDep ?
                            ((FlightItem) item.getObject()).scheduledDep : ((FlightItem) item.getObject()).actualDep;
                    Date arr = !((FlightItem) item.getObject()).isActualArr && !((FlightItem) item.getObject()).isEstimatedArr ?
                            ((FlightItem) item.getObject()).scheduledArr : ((FlightItem) item.getObject()).actualArr;
                    // Flights already in the trip add both times unconditionally.
                    dates.add(dep);
                    dates.add(arr);
                } else {
                    // Other stops count only when they have a date.
                    if (item.date != null) {
                        dates.add(item.date);
                    }
                }
            }

            if (added != null) {
                for (ItemHolder item : added) {
                    if (item.type == ItemHolder.FLIGHT_TYPE) {
                        Date dep = !((FlightItem) item.getObject()).isActualDep && !((FlightItem) item.getObject()).isEstimatedDep ?
                                ((FlightItem) item.getObject()).scheduledDep : ((FlightItem) item.getObject()).actualDep;
                        Date arr = !((FlightItem) item.getObject()).isActualArr && !((FlightItem) item.getObject()).isEstimatedArr ?
                                ((FlightItem) item.getObject()).scheduledArr : ((FlightItem) item.getObject()).actualArr;
                        // Added flights contribute only times after the epoch. An added item that
                        // is also in places counts twice, which does no harm because only the
                        // extremes are used.
                        if (arr.getTime() > 0) {
                            dates.add(arr);
                        }
                        if (dep.getTime() > 0) {
                            dates.add(dep);
                        }
                    } else {
                        if (item.date != null) {
                            dates.add(item.date);
                        }
                    }
                }
            }
            // Example: a flight from 08:00 to 10:00 and a stop dated 12:00 give start 08:00 and
            // end 12:00. The bounds are clones, so later changes to an item's Date do not move
            // them. With no dates at all, both are set to now.
            if (!dates.isEmpty()) {
                Collections.sort(dates);
                trip.dateStart = (Date) dates.get(0).clone();
                trip.dateEnd = (Date) dates.get(dates.size() - 1).clone();
            } else {
                trip.dateStart = new Date();
                trip.dateEnd = new Date();
            }
    }

}
