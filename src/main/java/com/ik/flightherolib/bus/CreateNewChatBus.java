/*
 * Bus event carrying one UserItem, kept as the reference passed in.
 */
package com.ik.flightherolib.bus;

import com.ik.flightherolib.objects.server.UserItem;

public class CreateNewChatBus {
    public UserItem userItem;

    public CreateNewChatBus(UserItem userItem) {
        this.userItem = userItem;
    }
}
