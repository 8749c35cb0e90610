/*
 * Sets up the comment screen for one airline. After the base setup, it builds a CommentItem query
 * from the airline's code and the user's saved comment-language choice, loads the comments, and
 * puts the airline's name and code into the empty-list text.
 */
package com.ik.flightherolib.information.airline;

import android.os.Bundle;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.CommentActivity;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;

public class AirlineCommentActivity extends CommentActivity<AirlineItem> {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		commentItem = new CommentItem();
		commentItem.baseObjCode = getInitObject().code;
		commentItem.objType = CommentItem.AIRLINE;
		int langIndex = UserPreferences.getUiData("comment_language");
		// A negative stored index skips the locale lookup and leaves the language code empty.
		commentItem.lang = langIndex >= 0 ? LocaleController.getLanguageCodeByIndex(langIndex) : "";
		updateComments();
		emptyTxt.setText(String.format(FlightHero.getInstance().getResources()
				.getString(R.string.empty_comment_list), getInitObject().getNameWithCode()));
	}
}
