/*
 * Holds one changed friend as a public UserItem, set by the constructor.
 */
package com.ik.flightherolib.utils;

import com.ik.flightherolib.objects.server.UserItem;

public class FriendsEvent {
    public UserItem changeFriend;

    public FriendsEvent(UserItem changeFriend) {
        this.changeFriend = changeFriend;
    }
}
