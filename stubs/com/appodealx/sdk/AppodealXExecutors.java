// Stand-in for the AppodealX SDK's executors: a small pool for network requests.
package com.appodealx.sdk;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppodealXExecutors {
    public static final Executor networkExecutor = Executors.newFixedThreadPool(2);
}
