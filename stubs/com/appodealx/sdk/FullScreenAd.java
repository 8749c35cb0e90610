// Stand-in for the AppodealX SDK's full-screen ad holder; keeps the event tracker of its response.
package com.appodealx.sdk;

import app.adapter.EventTracker;

public class FullScreenAd {
    private EventTracker eventTracker;

    public void a(EventTracker tracker) {
        eventTracker = tracker;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }
}
