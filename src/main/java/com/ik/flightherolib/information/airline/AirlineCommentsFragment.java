/*
 * Provides the Comments tab inside the hosting AirlineInfoActivity. It builds the same CommentItem
 * query as the standalone comment screen, but takes the airline code from the host's item and
 * clears the inherited flightNumbers list before loading. newInstance passes the tab title and
 * layout resource ids through setArguments.
 */
package com.ik.flightherolib.information.airline;

import android.os.Bundle;
import android.view.View;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.info.airlines.AirlineInfoActivity;
import com.ik.flightherolib.information.BaseCommentFragment;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;

public class AirlineCommentsFragment extends BaseCommentFragment<AirlineInfoActivity> {
	/**
	 * Factory for the tab; the title string and layout are fixed here rather than passed in by the
	 * caller.
	 */
	public static AirlineCommentsFragment newInstance() {
		AirlineCommentsFragment f = new AirlineCommentsFragment();
		f.setArguments(R.string.info_fragment_comments_title, R.layout.fragment_info_comments_new);
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		commentItem = new CommentItem();
		commentItem.baseObjCode = getInnerActivity().item.code;
		commentItem.objType = CommentItem.AIRLINE;
		int langIndex = UserPreferences.getUiData("comment_language");
		commentItem.lang = langIndex >= 0 ? LocaleController.getLanguageCodeByIndex(langIndex) : "";
		// onViewCreated runs again each time the view is recreated, so this keeps entries from an
		// earlier view out of the new load.
		flightNumbers.clear();
		updateComments();
		emptyTxt.setText(String.format(FlightHero.getInstance().getResources()
				.getString(R.string.empty_comment_list), getInnerActivity().getInitObject().getNameWithCode()));
	}
}
