package com.ik.flightherolib.bus;

/**
 * Posted by BaseFragmentActivity with the result of a runtime permission request.
 */
public class OnRequestPermissionsResultEvent {
    public final int requestCode;
    public final String[] permissions;
    public final int[] grantResults;

    public OnRequestPermissionsResultEvent(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
