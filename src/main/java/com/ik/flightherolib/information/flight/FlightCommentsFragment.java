/*
 * Fragment form of the flight comment screen, reading the flight from its host activity's item
 * field. Once the view exists, it builds a CommentItem for the flight, collects the flight's
 * alternative names into the inherited flightNumbers list, loads comments and sets the empty-list
 * message. The factory fixes the tab title and layout.
 */
package com.ik.flightherolib.information.flight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.flights.FlightInfoActivity;
import com.ik.flightherolib.information.BaseCommentFragment;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;

public class FlightCommentsFragment extends BaseCommentFragment<FlightInfoActivity> {

    public static FlightCommentsFragment newInstance() {
        FlightCommentsFragment fragment = new FlightCommentsFragment();
        // The title string and layout resource are handed to the base fragment as arguments.
        fragment.setArguments(R.string.info_fragment_comments_title, R.layout.fragment_info_comments_new);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built on every view creation, so a recreated view gets a fresh CommentItem rather than a
        // stale one.
        commentItem = new CommentItem();
        commentItem.baseObjCode = getInnerActivity().item.getFlightName();
        commentItem.objType = CommentItem.FLIGHT;
        // An index below zero means no comment language is chosen, and lang is then an empty
        // string.
        int langIndex = UserPreferences.getUiData("comment_language");
        commentItem.lang = langIndex >= 0 ? LocaleController.getLanguageCodeByIndex(langIndex) : "";

        flightNumbers.clear();

        // An empty flight name switches the comment code to the callsign and leaves flightNumbers
        // empty.
        if (!TextUtils.isEmpty(getInnerActivity().item.getFlightName())) {
            // Every codeshare contributes the name of a codeshare-flagged copy built from the
            // host's item.
            for (int i = 0; i < getInnerActivity().item.codeshares.size(); i++) {
                FlightItem codeFlight = FlightItem.getCodeshareWithData(getInnerActivity().item, i);
                codeFlight.isCodeshare = true;
                flightNumbers.add(codeFlight.getFlightName());
            }

            flightNumbers.add(getInnerActivity().item.getFlightName());
            flightNumbers.add(getInnerActivity().item.airline.code + " " + getInnerActivity().item.flightNumber);
            // Operator-based forms join the list only when the item is a codeshare with a known
            // operator.
            if (getInnerActivity().item.isCodeshare && getInnerActivity().item.operator != null) {
                flightNumbers.add(getInnerActivity().item.operator.fCode + getInnerActivity().item.operator.fNumber);
                flightNumbers.add(getInnerActivity().item.airline.code + getInnerActivity().item.flightNumber + " ^");
            }
        } else {
            commentItem.baseObjCode = getInnerActivity().item.callsign;
        }

        updateComments();

        // The flight named in this message comes from getInitObject(), not from the item field
        // used above.
        emptyTxt.setText(String.format(FlightHero.getInstance().getResources().getString(R.string.empty_comment_list), getInnerActivity().getInitObject().getCodeNumberPure()));
    }
}
