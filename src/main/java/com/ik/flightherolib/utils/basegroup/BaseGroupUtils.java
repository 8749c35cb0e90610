/*
 * Marks each item in data as a favourite when it equals any entry in favs. Each flag is cleared
 * first, so items no longer in favs become unmarked, and an empty favs list clears all of them.
 */
package com.ik.flightherolib.utils.basegroup;

import com.ik.flightherolib.objects.BaseGroupObject;

import java.util.List;

public class BaseGroupUtils {

    public static void updateOnFavoriteAction(List<? extends BaseGroupObject> favs, List<? extends BaseGroupObject> data) {
        for (BaseGroupObject item : data) {
            item.isFav = false;
            for (BaseGroupObject fav : favs)
                if (item.equals(fav)) {
                    item.isFav = true;
                    break;
                }
        }
    }
}
