/*
 * Bus event naming the changed setting in a single immutable string.
 */
package com.ik.flightherolib.bus;

public class SettingsEvent {
    public final String settingChanged;

    public SettingsEvent(String settingChanged) {
        this.settingChanged = settingChanged;
    }
}
