package com.ik.flightherolib.adapters;

import com.ik.flightherolib.BaseListMode;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseGroupObject;

/**
 * This runs after the database favourite toggle finishes and reads the new state from the
 * airline's isFav.
 */
public class FavouriteCallback implements DBConcurrent.Callback{
    public final FavouriteClickListener listener;

    public FavouriteCallback(FavouriteClickListener mListener) {
        listener = mListener;
    }


    @Override
    public void onPostExecute() {

        BaseGroupObject baseGroupObject=listener.airline;
        boolean isFavourite = baseGroupObject.isFav;
        AirlinesAdapterNew airlinesAdapter = listener.holder.getOuterAdapter();


        // In the favourites list, an airline that is no longer a favourite is removed from the
        // list.
        if (airlinesAdapter.mListType == BaseListMode.FAVORITE && !isFavourite)
            airlinesAdapter.remove(baseGroupObject);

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
}
