/*
 * Fills the shared share sheet with flight data and lets the user post the flight as a tweet or
 * get it as email details. getDefaultElems takes ten positional strings from the flight, and
 * getDefaultMessage joins them with the localized titles into one route line. shareTweet rewrites
 * the departure and arrival slots as hashtags and posts the text through the active Twitter
 * session. Each result is reported with a toast.
 */
package com.ik.flightherolib.information.flight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.talmetec.AnalyticsHelper;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseShareBottomSheet;
import com.ik.flightherolib.objects.FlightItem;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings({"NullableProblems", "Convert2Diamond"})
public class FlightShareBottomSheet extends BaseShareBottomSheet<FlightItem> {

    public static FlightShareBottomSheet newInstance(final FlightItem item) {
        final Bundle bundle = new Bundle();
        // The flight is passed in the arguments bundle under the key "ITEM", so it comes back when
        // the fragment is re-created from its arguments.
        bundle.putParcelable("ITEM", item);
        FlightShareBottomSheet flightShareBottomSheet = new FlightShareBottomSheet();
        flightShareBottomSheet.setArguments(bundle);
        return flightShareBottomSheet;
    }

    @Override
    public String[] getDefaultElems(final String[] titles) {
        return item.getShareDefaultElems(titles);
    }

    @Override
    public StringBuilder getDefaultMessage(final String[] titles, final String[] elems) {
        StringBuilder sb = new StringBuilder();
        // elems needs at least ten entries and titles at least one. For example, titles[0]="T" and
        // elems {"A","","B","C","D","","","E","F","G"} give "T A: B [C]D -> E [F]G": the empty
        // slot 1 drops the " - " part, and the empty slots 5 and 6 drop the middle hop.
        sb.append(titles[0]).append(" ").append(elems[0]);
        if (!TextUtils.isEmpty(elems[1])) {
            sb.append(" - ").append(elems[1]);
        }
        sb.append(": ").append(elems[2])
                .append(" [").append(elems[3]).append("]").append(elems[4]).append(" -> ");
        // The middle hop is added only when both of its parts are present, so a half-filled stop
        // never prints a bare "[]".
        if (!TextUtils.isEmpty(elems[5]) && !TextUtils.isEmpty(elems[6])) {
            sb.append(elems[5]).append(" [").append(elems[6]).append("]").append(" -> ");
        }
        sb.append(elems[7]).append(" [").append(elems[8]).append("]").append(elems[9]);
        return sb;
    }

    @Override
    public BasicNameValuePair getEmailDetails() {
        return item.getShareEmail(getContext());
    }

    @Override
    public void shareTweet() {
        final String[] titles = getResources().getStringArray(R.array.MessageTiles);
        String[] elems = getDefaultElems(titles);
        // Slots 2 and 7 are replaced with hashtagged airport codes, so airportDep and airportArr
        // must be non-null here.
        elems[2] = "#" + item.airportDep.code;
        elems[7] = "#" + item.airportArr.code;
        Twitter.getInstance();
        // The app name is added as a final hashtag. Every optional parameter of the status update
        // is left null, and only the text and the callback are supplied.
        Twitter.getApiClient(Twitter.getSessionManager().getActiveSession()).getStatusesService()
                .update(getDefaultMessage(titles, elems).append(" #" + getString(R.string.app_name)).toString(),
                        null, null, null, null, null, null, null, null, new Callback<Tweet>() {
            @Override
            public void success(Result<Tweet> result) {
                Toast toast = Toast.makeText(FlightHero.getInstance(), "Tweet published", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                AnalyticsHelper.getAnalyticsEngine().sendEventInfo("Social public_actions", "share", "twitter", null);
            }

            @Override
            public void failure(TwitterException t) {
                // A failure whose message starts with "403" is treated as a repeat of an earlier
                // tweet. Any other failure prints its stack trace. Toasts use the application
                // instance, so they do not depend on the sheet still being attached.
                if (t.getLocalizedMessage().startsWith("403")) {
                    Toast.makeText(FlightHero.getInstance(), "You have already sent this message", Toast.LENGTH_SHORT).show();
                } else {
                    t.printStackTrace();
                    Toast.makeText(FlightHero.getInstance(), "Tweet fail", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void show(FragmentActivity activity) {
        // The sheet is shown under the fixed tag "BaseShareBottomSheet" in the activity's support
        // fragment manager.
        show(activity.getSupportFragmentManager(), "BaseShareBottomSheet");
    }
}
