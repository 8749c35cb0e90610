/*
 * Posts an e-mail address as a JSON object to the server's coverage-instructions endpoint and
 * parses the reply into a boolean result. The one-argument form passes no listeners, so the result
 * is dropped and a failure only shows a toast; the three-argument form falls back to that same
 * toast whenever its error listener is null.
 */
package com.ik.flightherolib.rest;

import com.apihelper.ApiHelper;
import com.apihelper.BehaviorMediator;
import com.apihelper.JsonRequest;
import com.apihelper.Request;
import com.apihelper.parsers.JsonParser;
import com.apihelper.utils.ApiUtils;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.rest.parsers.fligtherocelerons.ResultParser;

import okhttp3.RequestBody;

/**
 * Requests to the app's server that need no account: the enhance-coverage instructions e-mail.
 */
public class FlightHeroRest {

    /** Asks the server to e-mail the enhance-coverage instructions to address. */
    public static void sendInstructionsToEmail(String address) {
        // With null listeners the success result is discarded and errors reach the default toast
        // below.
        sendInstructionsToEmail(address, null, null);
    }

    public static void sendInstructionsToEmail(String address, Request.Listener<Boolean> listener,
                                               Request.ErrorListener errorListener) {
        // The body is {"email": address}, sent with the mediator's JSON media type.
        RequestBody body = RequestBody.create(BehaviorMediator.JSON,
                ApiUtils.toJsonObject("email", address).toString());
        JsonParser<Boolean> parser = new ResultParser();
        // The URL and headers both come from the shared AppRest.BEHAVIOR_MEDIATOR.
        ApiHelper.request(new JsonRequest<>("POST", AppRest.BEHAVIOR_MEDIATOR.url("/api/coverage/instructions"),
                AppRest.BEHAVIOR_MEDIATOR.getHeaders(), body, parser, listener,
                errorListener != null ? errorListener : new Request.ErrorListener() {
                    @Override
                    public void onError(com.apihelper.Error error) {
                        // Runs only when the caller gave no error listener.
                        FlightHero.showToast(FlightHero.getInstance().getString(R.string.loading_failed), false);
                    }
                }, AppRest.TAG));
    }
}
