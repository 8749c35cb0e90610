/*
 * Holds a string key with an int value and its default; the two-argument constructor leaves value
 * at 0 instead of copying the default.
 */
package com.ik.flightherolib.utils;

public class Setting {
    public String key;
    public int defaultValue;
    public int value;

    public Setting(){}

    public Setting(String key, int defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
