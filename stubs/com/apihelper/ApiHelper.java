/*
 * Stand-in for the com.apihelper HTTP helper library (not served by any registry): only the members
 * the app calls, written from its callers.
 */
package com.apihelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends Requests over one shared OkHttpClient. request() works in the background and calls the
 * listeners on the main thread; requestExecute() works on the calling thread, calls the listeners
 * there and returns the result (null on failure). cancelAll(tag) cancels the calls made with a tag.
 */
public final class ApiHelper {
    private static OkHttpClient client;
    private static Handler mainHandler;
    private static final List<Call> CALLS = new ArrayList<>();

    private ApiHelper() {
    }

    public static void init(Context context) {
        getClient();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void track(Call call, boolean add) {
        synchronized (CALLS) {
            if (add) {
                CALLS.add(call);
            } else {
                CALLS.remove(call);
            }
        }
    }

    public static <T> Request<T> request(final Request<T> request) {
        final Call call = getClient().newCall(request.toOkHttpRequest());
        track(call, true);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                track(c, false);
                if (!c.isCanceled()) {
                    postError(request, new Error(e));
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                track(c, false);
                try {
                    if (response.isSuccessful()) {
                        final T result = request.parseNetworkResponse(response);
                        mainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                request.deliverResponse(result);
                            }
                        });
                    } else {
                        postError(request, request.parseNetworkError(response));
                    }
                } catch (IOException | RuntimeException e) {
                    postError(request, new Error(e));
                } finally {
                    response.close();
                }
            }
        });
        return request;
    }

    private static void postError(final Request<?> request, final Error error) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(error);
            }
        });
    }

    public static <T> T requestExecute(Request<T> request) {
        Call call = getClient().newCall(request.toOkHttpRequest());
        track(call, true);
        T result = null;
        Error error = null;
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                result = request.parseNetworkResponse(response);
            } else {
                error = request.parseNetworkError(response);
            }
        } catch (IOException | RuntimeException e) {
            error = new Error(e);
        } finally {
            track(call, false);
        }
        if (error != null) {
            request.deliverError(error);
            return null;
        }
        request.deliverResponse(result);
        return result;
    }

    /** Cancels the calls still running that were made with this tag. */
    public static void cancelAll(Object tag) {
        List<Call> matching = new ArrayList<>();
        synchronized (CALLS) {
            for (Call call : CALLS) {
                Object callTag = call.request().tag();
                if (tag == null ? callTag == null : tag.equals(callTag)) {
                    matching.add(call);
                }
            }
        }
        for (Call call : matching) {
            call.cancel();
        }
    }
}
