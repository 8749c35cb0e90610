// Stand-in for the AppodealX SDK's native ad request holder; keeps the event tracker of its response.
package com.appodealx.sdk;

import app.adapter.EventTracker;

public class NativeAd {
    private EventTracker eventTracker;

    public void a(EventTracker tracker) {
        eventTracker = tracker;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }
}
