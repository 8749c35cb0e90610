package com.ik.flightherolib.adapters;

import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;

/**
 * This runs after the database favourite toggle finishes and updates the row of the listener's
 * kind from the item's new isFav: airline and airport lists drop an item no longer favourite from
 * the favourites list and copy the flag to rows of the same code; a board row redraws its icons.
 */
public class FavouriteCallback implements DBConcurrent.Callback{
    public final FavouriteClickListener listener;

    public FavouriteCallback(FavouriteClickListener mListener) {
        listener = mListener;
    }


    @Override
    public void onPostExecute() {
        if (listener.holder != null) {
            onAirlinePostExecute();
        } else if (listener.airportsAdapter != null) {
            onAirportPostExecute();
        } else {
            listener.boardAdapter.updateFavImages(listener.boardHolder, listener.flight.isFav);
        }
    }

    public void onAirlinePostExecute() {

        AirlineItem airline=listener.airline;
        boolean isFavourite = airline.isFav;
        AirlinesAdapterNew airlinesAdapter = listener.holder.getOuterAdapter();


        // In the favourites list, an airline that is no longer a favourite is removed from the
        // list.
        if (airlinesAdapter.mListType == BaseListMode.FAVORITE && !isFavourite)
            airlinesAdapter.remove(airline);

        airlinesAdapter = listener.holder.getOuterAdapter();

        if (airlinesAdapter.updateListAfterFavAction) {
            // Checked rows are separate objects loaded from the database, so the flag is copied to
            // every entry with the same code.
            for (AirlineItem item : airlinesAdapter.listToShow) {
                if (item.code.equals(listener.airline.code)) {
                    item.isFav = isFavourite;
                }
            }
            listener.holder.getOuterAdapter().notifyAllSectionsDataSetChanged();
        }
    }

    /**
     * Updates the list after a favourite toggle, using the position captured when the row was
     * bound.
     */
    public void onAirportPostExecute() {
        // Assumes listToShow still holds the same airport at that position.
        boolean isAfterFav = listener.airportsAdapter.listToShow.get(listener.position).isFav;

        switch (listener.airportsAdapter.mListType) {
            case FAVORITE:
                // In the favourites list, an airport that is no longer a favourite is removed.
                if (!isAfterFav) {
                    listener.airportsAdapter.remove(listener.position);
                }
                break;
            default:
                listener.airportsAdapter.getView(listener.position, listener.view, listener.group);
                break;
        }

        AirportsAdapter adapter = listener.airportsAdapter;
        // Copies the new flag to every row with the same code.
        if (adapter.updateListAfterFavAction) {
            for (AirportItem child : adapter.listToShow) {
                if (child.code.equals(listener.airport.code)) {
                    child.isFav = isAfterFav;
                }
            }

            listener.airportsAdapter.notifyDataSetChanged();
        }
    }
}
