/*
 * Keeps app-wide session state in one shared instance: the current user, its chats and WiFi
 * points, and loading and sync flags. A getter that finds its data missing starts a DataLoader
 * request and returns an empty list at once. Callers must ask again once the data has been stored
 * through setChats or the WiFi setters. cacheUser writes credentials into UserPreferences under
 * the keys that fillUserFromPrefs reads, then installs the user through setUser.
 */
package com.ik.flightherolib.objects;

import android.text.TextUtils;

import com.ik.flightherolib.objects.server.ChatItem;
import com.ik.flightherolib.objects.server.UserItem;
import com.ik.flightherolib.objects.server.WiFiPoint;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalUser {

    public static GlobalUser instance = new GlobalUser();
    public boolean loading = false;
    public boolean syncData = false;

    public String openChatId = "";
    public UserItem user;
    public List<ChatItem> chats;
    public List<WiFiPoint> wifiPoints = new ArrayList<>();
    public Map<String, List<WiFiPoint>> wifiPointsByAirport;

    public static GlobalUser getInstance() {
        return instance;
    }

    /**
     * Builds a new UserItem from stored preferences on each call; these key strings must stay
     * identical to the ones cacheUser saves under, spelling included.
     */
    public static UserItem fillUserFromPrefs() {
        UserItem model = new UserItem();

        model.user_id = UserPreferences.getParamsData("tmp_id");
        model.token = UserPreferences.getParamsData("tmp_token");
        model.refreshToken = UserPreferences.getParamsData("tmp_refresh");

        model.fbaccesstoken = UserPreferences.getParamsData("fb_token");
        model.fbId = UserPreferences.getParamsData("fb_user_id");

        model.googleaccesstoken = UserPreferences.getParamsData("google_token");
        model.googleId = UserPreferences.getParamsData("google_user_id");

        model.twaccesstoken = UserPreferences.getParamsData("tw_token");
        model.twId = UserPreferences.getParamsData("tw_user_id");
        model.twaccesstokenSecret = UserPreferences.getParamsData("tw_tocken_secret");

        model.email = UserPreferences.getParamsData("tmp_email");
        model.password = UserPreferences.getParamsData("tmp_pass");

        model.tripitId = UserPreferences.getParamsData("tripit_user_id");
        model.tripitAccesstoken = UserPreferences.getParamsData("tripit_token");
        model.tripitAccesstokenSecret = UserPreferences.getParamsData("tripit_token_secret");

        model.fsqId = UserPreferences.getParamsData("fsq_user_id");
        model.fsqAccesstoken = UserPreferences.getParamsData("fsq_token");

        return model;
    }

    public static boolean isCurrent(UserItem userItem) {
        return getInstance().isLoggedIn() && userItem != null && getInstance().getUserItem().user_id.equals(userItem.user_id);
    }

    public boolean isEmpty() {
        // Checks only the in-memory user field and needs both user_id and token, while isLoggedIn
        // goes through getUserItem and needs only a token.
        return user == null || TextUtils.isEmpty(user.user_id) || TextUtils.isEmpty(user.token);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isSyncData() {
        return syncData;
    }

    public boolean isLoggedIn() {
        // Because this goes through getUserItem, having no user in memory may lead to a
        // DataLoader.loadCache call and a read of preferences.
        return getUserItem() != null ? !TextUtils.isEmpty(getUserItem().token) : false;
    }

    public ChatItem getChatByChatId(String chatId) {
        if (chats == null) return null;

        for (ChatItem item : chats) {
            // Scans in list order and returns the first chat whose serverId matches; if chats have
            // not been loaded, this returns null without starting a request.
            if (item.serverId.equals(chatId)) {
                return item;
            }
        }
        return null;
    }

    public ChatItem getChatByUserId(String userId) {
        if (chats == null) return null;

        for (ChatItem item : chats) {
            if (item.findUser(userId) != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns a new list holding only chats that have at least one message, so changing the result
     * leaves the stored chats alone. If chats are not loaded and the user is logged in,
     * DataLoader.getChats(null) is started; either way an empty list is returned.
     */
    public List<ChatItem> getChats() {
        if (chats != null) {
            List<ChatItem> result = new ArrayList<>();
            for (ChatItem item : chats) {
                if (!item.messageItems.isEmpty()) {
                    result.add(item);
                }
            }

            return result;
        } else if (isLoggedIn()) {
            DataLoader.getChats(null);
            return new ArrayList<>();
        } else {
            return new ArrayList<>();
        }
    }

    public String getOpenChatId() {
        return openChatId;
    }

    /**
     * Calls DataLoader.loadCache and then checks user again, so a cache load that sets user is
     * picked up. Otherwise a UserItem rebuilt from preferences is returned without being stored,
     * so each call makes a new one.
     */
    public UserItem getUserItem() {
        if (user != null) {
            return user;
        } else {
            DataLoader.loadCache();
            if (user == null) {
                return fillUserFromPrefs();
            } else {
                return user;
            }
        }
    }

    /**
     * Returns the stored list for the airport code itself, not a copy, or an empty list for an
     * unknown code; an unloaded map starts a load only when the user is logged in.
     */
    public List<WiFiPoint> getWiFiPointForAirport(String code) {
        if (wifiPointsByAirport != null) {
            if (wifiPointsByAirport.containsKey(code)) {
                return wifiPointsByAirport.get(code);
            } else {
                return new ArrayList<>();
            }
        } else if (isLoggedIn()) {
            DataLoader.getWiFiPoints(null);
            return new ArrayList<>();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * wifiPoints starts as an empty list, so this load only happens after setWiFiPoints(null), and
     * unlike the other getters it does not check login.
     */
    public List<WiFiPoint> getWifiPoints() {
        if (wifiPoints != null)
            return wifiPoints;
        else {
            DataLoader.getWiFiPoints(null);
            return new ArrayList<>();
        }
    }

    public void setChats(List<ChatItem> listChats) {
        if (this.chats != null) {
            // Empties the old list object before replacing it, so anyone holding the previous
            // chats reference sees it cleared. The new list is a copy, and a null listChats throws
            // NullPointerException.
            this.chats.clear();
        }
        this.chats = new ArrayList<>();
        this.chats.addAll(listChats);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setOpenChatId(String openChatId) {
        this.openChatId = openChatId;
    }

    public void setSyncData(boolean syncData) {
        this.syncData = syncData;
    }

    public void setUser(UserItem userItem) {
        user = userItem;
        // Called for its side effect: with no chats loaded and a logged-in user, it starts the
        // chat request; the returned list is discarded.
        getChats();
    }

    public void setWiFiPoints(List<WiFiPoint> wifiPoints) {
        // Stores the caller's list itself, whereas the chat and per-airport setters copy theirs.
        this.wifiPoints = wifiPoints;
    }

    public void setWiFiPointsAirport(Map<String, List<WiFiPoint>> wifiPointMap) {
        if (wifiPointsByAirport != null) {
            wifiPointsByAirport.clear();
        }

        wifiPointsByAirport = new HashMap<>();
        wifiPointsByAirport.putAll(wifiPointMap);
    }

    /**
     * For a null item, nothing is saved and false is returned. Otherwise the credentials are saved
     * first, then the user is installed, then any non-empty userSettings JSON is applied, and the
     * result is whether the stored token is non-empty.
     */
    public boolean cacheUser(UserItem item) {
        L.log("cacheUser", item);
        if (item != null) {
            UserPreferences.saveParamsData("tmp_token", item.token);
            UserPreferences.saveParamsData("tmp_refresh", item.refreshToken);
            UserPreferences.saveParamsData("tmp_email", item.email);
            UserPreferences.saveParamsData("tmp_pass", item.password);

            UserPreferences.saveParamsData("fb_token", item.fbaccesstoken);
            UserPreferences.saveParamsData("fb_user_id", item.fbId);

            UserPreferences.saveParamsData("tw_token", item.twaccesstoken);
            UserPreferences.saveParamsData("tw_user_id", item.twId);
            UserPreferences.saveParamsData("tw_tocken_secret", item.twaccesstokenSecret);

            UserPreferences.saveParamsData("google_token", item.googleaccesstoken);
            UserPreferences.saveParamsData("google_user_id", item.googleId);

            UserPreferences.saveParamsData("tmp_id", item.user_id);

            UserPreferences.saveParamsData("tripit_user_id", item.tripitId);
            UserPreferences.saveParamsData("tripit_token", item.tripitAccesstoken);
            UserPreferences.saveParamsData("tripit_token_secret", item.tripitAccesstokenSecret);

            UserPreferences.saveParamsData("fsq_user_id", item.fsqId);
            UserPreferences.saveParamsData("fsq_token", item.fsqAccesstoken);

            setUser(item);

            if (!TextUtils.isEmpty(item.userSettings)) {
                SettingsDataHelper.fromJson(item.userSettings);
            }

            return isLoggedIn();
        }
        return false;
    }

}
