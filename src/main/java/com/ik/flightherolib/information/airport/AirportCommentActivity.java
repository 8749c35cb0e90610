/*
 * Sets up the airport comment screen by building a draft CommentItem tied to the airport's code
 * and type, with its language taken from the user's stored choice, then loading comments and
 * filling the empty-list text with the airport's name and code.
 */
package com.ik.flightherolib.information.airport;

import android.os.Bundle;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.CommentActivity;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;

public class AirportCommentActivity extends CommentActivity<AirportItem> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        commentItem = new CommentItem();
        commentItem.baseObjCode = getInitObject().code;
        commentItem.objType = CommentItem.AIRPORT;
        int langLocale = UserPreferences.getUiData("comment_language");
        // A stored index of 0 or more picks that language code; a negative index, such as -1,
        // leaves the language as an empty string.
        commentItem.lang = langLocale >= 0 ? LocaleController.getLanguageCodeByIndex(langLocale) : "";

        fsIds.clear();
        updateComments();
        emptyTxt.setText(String.format(FlightHero.getInstance().getResources().getString(R.string.empty_comment_list), getInitObject().getNameWithCode()));
    }
}
