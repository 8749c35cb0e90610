// Stand-in for the Appodeal SDK's exception-reporting state names.
package com.appodeal.ads;

public final class ExceptionsState {
    public static final String NONE = "none";
    public static final String OTHER = "other";
    public static final String ALL = "all";

    private ExceptionsState() {
    }
}
