// Stand-in for Twitter Kit's session store: keeps the active session in memory (none until set).
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T active;

    public T getActiveSession() {
        return active;
    }

    public void setActiveSession(T session) {
        active = session;
    }

    public void clearActiveSession() {
        active = null;
    }
}
