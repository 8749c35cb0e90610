package com.ik.flightherolib.adapters;

import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirportItem;

/**
 * Updates the list after a favourite toggle, using the position captured when the row was bound.
 */
public class FavouriteCallback implements DBConcurrent.Callback {
    public final FavouriteClickListener listener;

    public FavouriteCallback(FavouriteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostExecute() {
        // Assumes listToShow still holds the same airport at that position.
        boolean isAfterFav = listener.adapter.listToShow.get(listener.position).isFav;

        switch (listener.adapter.mListType) {
            case FAVORITE:
                // In the favourites list, an airport that is no longer a favourite is removed.
                if (!isAfterFav) {
                    listener.adapter.remove(listener.position);
                }
                break;
            default:
                listener.adapter.getView(listener.position, listener.view, listener.group);
                break;
        }

        AirportsAdapter adapter = listener.adapter;
        // Copies the new flag to every row with the same code.
        if (adapter.updateListAfterFavAction) {
            for (AirportItem child : adapter.listToShow) {
                if (child.code.equals(listener.item.code)) {
                    child.isFav = isAfterFav;
                }
            }

            listener.adapter.notifyDataSetChanged();
        }
    }
}
