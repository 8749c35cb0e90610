// Stand-in for the AppodealX SDK's ad error kinds.
package com.appodealx.sdk;

public enum AdError {
    NoFill,
    InternalError,
    AdaptersNotFound,
    TimeoutError,
    Expired
}
