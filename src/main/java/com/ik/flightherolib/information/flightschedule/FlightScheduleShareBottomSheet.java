/*
 * Share sheet for a flight schedule. newInstance stores the schedule under "ITEM" in the
 * arguments, and the overrides read it through the inherited item field. The schedule supplies the
 * title and value arrays, which getDefaultMessage joins into one line running from departure to
 * arrival. Email details come straight from the schedule. shareTweet hashtags the airport codes
 * and posts the text through the Twitter statuses API with toast feedback.
 */
package com.ik.flightherolib.information.flightschedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseShareBottomSheet;
import com.ik.flightherolib.objects.FlightSchedule;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import org.apache.http.message.BasicNameValuePair;

public class FlightScheduleShareBottomSheet extends BaseShareBottomSheet<FlightSchedule> {
    public static FlightScheduleShareBottomSheet newInstance(FlightSchedule item) {
        Bundle args = new Bundle();
        args.putParcelable("ITEM", item);
        FlightScheduleShareBottomSheet fragment = new FlightScheduleShareBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String[] getDefaultElems(String[] titles) {
        return item.getShareDefaultElems(titles);
    }

    @Override
    public StringBuilder getDefaultMessage(String[] titles, String[] messageVal) {
        StringBuilder s = new StringBuilder();
        s.append(titles[0]).append(" ").append(messageVal[0]);
        if (!TextUtils.isEmpty(messageVal[1]))
            s.append(" - ").append(messageVal[1]);
        s.append(": ")
                .append(messageVal[2]).append(" ").append("[").append(messageVal[3]).append("]").append(messageVal[4]).append(" -> ");
        if (!TextUtils.isEmpty(messageVal[5]) && !TextUtils.isEmpty(messageVal[6]))
            s.append(messageVal[5]).append(" ").append("[").append(messageVal[6]).append("]").append(" -> ");
        s.append(messageVal[7]).append(" ").append("[").append(messageVal[8]).append("]").append(messageVal[9]);
        return s;
    }

    @Override
    public BasicNameValuePair getEmailDetails() {
        return item.getShareEmail(getContext());
    }

    @Override
    public void shareTweet() {
        String[] titles = getResources().getStringArray(R.array.MessageTiles);
        String[] messageVal = getDefaultElems(titles);
        // Slots 2 and 7 hold the departure and arrival airports; they are replaced here with
        // hashtagged codes.
        messageVal[2] = "#" + item.airportDep.code;
        messageVal[7] = "#" + item.airportArr.code;

        Twitter.getInstance();

        // The app name is appended as a final hashtag.
        final String text = getDefaultMessage(titles, messageVal).append(" #" + getString(R.string.app_name)).toString();
        // Posts only the text, using the active session, and sets every optional tweet parameter
        // to null.
        Twitter.getApiClient(Twitter.getSessionManager().getActiveSession()).getStatusesService()
                .update(text, null, null, null, null, null, null, null, null, new Callback<Tweet>() {
            @Override
            public void failure(TwitterException e) {
                // A failure whose message starts with "403" is reported as a duplicate message;
                // any other failure is logged and shown as a generic error.
                if (e.getLocalizedMessage().startsWith("403")) {
                    Toast.makeText(FlightHero.getInstance(), "You have already sent this message", Toast.LENGTH_SHORT).show();
                } else {
                    e.printStackTrace();
                    Toast.makeText(FlightHero.getInstance(), "Tweet fail", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success(Result<Tweet> result) {
                Toast toast = Toast.makeText(FlightHero.getInstance(), "Tweet published", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("Social public_actions", "share", "twitter", null);
            }
        });
    }

    @Override
    public void show(FragmentActivity sourceActivity) {
        // Shows the sheet through the activity's support fragment manager under a fixed tag.
        show(sourceActivity.getSupportFragmentManager(), "BaseShareBottomSheet");
    }
}
