/*
 * Runs after the favourite database task finishes: the favourites list drops the flight's row, and
 * any other list only refreshes the row's favourite icons from item.isFav.
 */
package com.ik.flightherolib.adapters;

import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.database.DBConcurrent;

public class FavoriteCallback implements DBConcurrent.Callback {
	private final AddClickListener listener;

	public FavoriteCallback(AddClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPostExecute() {
		if (listener.holder.adapter.mListType == BaseListMode.FAVORITE) {
			listener.holder.adapter.remove(listener.item);
		} else {
			listener.holder.updateFavImages(listener.item.isFav);
		}
	}
}
