/*
 * Builds the comment screen for one flight. It fills a new CommentItem with the flight's code,
 * object type and chosen comment language, and gathers every name the flight goes by into the
 * inherited flightNumbers list. It then has the base class load comments and sets the empty-list
 * message.
 */
package com.ik.flightherolib.information.flight;

import android.os.Bundle;
import android.text.TextUtils;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.CommentActivity;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;

public class FlightCommentActivity extends CommentActivity<FlightItem> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commentItem = new CommentItem();
        commentItem.baseObjCode = getInitObject().getFlightName();
        commentItem.objType = CommentItem.FLIGHT;
        // A negative stored index means no comment language was picked, so the language code is
        // left as an empty string.
        int langIndex = UserPreferences.getUiData("comment_language");
        commentItem.lang = langIndex >= 0 ? LocaleController.getLanguageCodeByIndex(langIndex) : "";

        // Emptied first so the list ends up holding only this flight's names.
        flightNumbers.clear();
        // Without a flight name, the callsign becomes the comment code and flightNumbers stays
        // empty.
        if (!TextUtils.isEmpty(getInitObject().getFlightName())) {
            // Each codeshare index yields its own copy of the flight, flagged as a codeshare, and
            // that copy's name is added.
            for (int i = 0; i < getInitObject().codeshares.size(); i++) {
                FlightItem codeFlight = FlightItem.getCodeshareWithData(getInitObject(), i);
                codeFlight.isCodeshare = true;
                flightNumbers.add(codeFlight.getFlightName());
            }

            flightNumbers.add(getInitObject().getFlightName());
            flightNumbers.add(getInitObject().airline.code + " " + getInitObject().flightNumber);
            // The operator's code and number, plus the " ^" form of this flight, are added only
            // for a codeshare that has a known operator.
            if (getInitObject().isCodeshare && getInitObject().operator != null) {
                flightNumbers.add(getInitObject().operator.fCode + getInitObject().operator.fNumber);
                flightNumbers.add(getInitObject().airline.code + getInitObject().flightNumber + " ^");
            }
        } else {
            commentItem.baseObjCode = getInitObject().callsign;
        }

        // Runs only after commentItem and flightNumbers are complete.
        updateComments();
        emptyTxt.setText(String.format(FlightHero.getInstance().getResources().getString(R.string.empty_comment_list), getInitObject().getCodeNumberPure()));
    }
}
