/*
 * Contract for adapters that expose, replace and refresh a list of items.
 */
package com.ik.flightherolib.adapters;

import java.util.List;

public interface ItemsProvider<T> {
    List<T> getItemsList();
    void setItemsList(List<T> itemsList);
    void notifyAllSectionsDataSetChanged();
    void notifyDataSetChanged();
}
