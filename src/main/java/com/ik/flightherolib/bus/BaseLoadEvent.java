package com.ik.flightherolib.bus;

/**
 * Event whose subclass load() fills eventObj before BusProvider.loadAndPost posts it.
 */
public abstract class BaseLoadEvent<T> {

    public T eventObj;

    public abstract void load();

    public T getEventObj() {
        return eventObj;
    }
}
