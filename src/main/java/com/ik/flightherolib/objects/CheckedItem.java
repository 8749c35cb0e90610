/*
 * Wraps any item with two flags; the two-argument constructor sets both isSelected and isInTrip to
 * the same value.
 */
package com.ik.flightherolib.objects;

public class CheckedItem<T> {

    public T item;
    public boolean isSelected;
    public boolean isInTrip;

    public CheckedItem(T item) {
        this.item = item;
        this.isSelected = false;
        this.isInTrip = false;
    }

    public CheckedItem(T item, boolean checked) {
        this.item = item;
        this.isSelected = checked;
        this.isInTrip = checked;
    }

}
