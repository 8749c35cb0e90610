package com.ik.flightherolib.utils;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric creates a new Application for every test in one JVM, while the settings keep their
 * "already initialised" flags in static fields (one process, one Application on a device). The
 * flags are cleared before each test's Application starts, as a new process would have them.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        SettingsDataHelper.initialized = false;
        UserPreferences.initialized = false;
    }
}
