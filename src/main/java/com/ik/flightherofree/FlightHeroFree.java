/*
 * Free-edition FlightHero that, at version init, installs FlightHeroFreeVersionHelper as the FREE
 * VersionDependency and then marks the app as started.
 */
package com.ik.flightherofree;

import android.app.ActivityManager;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.VersionDependency;

public class FlightHeroFree extends FlightHero {

    /**
     * Matches this process id against the running app processes and reports whether that process's
     * name contains "background". It returns false when the ActivityManager or its process list is
     * unavailable.
     */
    public boolean isInOpenSignalProcess() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == pid && processInfo.processName != null && processInfo.processName.contains("background") ) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onVersionInit() {
        VersionDependency.setInstance(VersionDependency.FREE, new FlightHeroFreeVersionHelper());
        setAppStarted(true);
    }
}
