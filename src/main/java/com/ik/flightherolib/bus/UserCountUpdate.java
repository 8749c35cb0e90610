/*
 * Bus event carrying a count as a mutable public int.
 */
package com.ik.flightherolib.bus;

public class UserCountUpdate {

    public int count;

    public UserCountUpdate(int count) {
        this.count = count;
    }
}
