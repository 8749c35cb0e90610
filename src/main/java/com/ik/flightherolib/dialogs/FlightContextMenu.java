/*
 * Holds a Context for menu work; the constructor stores it and looks up the five favorite and
 * tracking menu labels from string resources.
 */
package com.ik.flightherolib.dialogs;

import android.content.Context;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.FlightItem;

public class FlightContextMenu {

	public Context context;

	public FlightContextMenu(Context context, FlightItem flightItem, DBConcurrent.Callback callback) {
		this.context = context;
		context.getString(R.string.menu_remove_from_fav);
		context.getString(R.string.menu_add_to_fav);
		context.getString(R.string.menu_mark_as_tracked);
		context.getString(R.string.menu_mark_as_untracked);
		context.getString(R.string.menu_add_to_fav_mark);
	}
}
