/*
 * Describes one sort option: a comparator, an optional reverse comparator, a label given as a
 * resource id or as text, a position index, a selected flag and a direction. The direction starts
 * at FILTER_DOWN (-1), and toggleDirection flips it between -1 and 1. The class itself never
 * chooses a comparator based on the direction.
 */
package com.ik.flightherolib.objects;

import java.util.Comparator;

public class SortItem<T extends BaseGroupObject> {

    public static final int FILTER_DOWN = -1;
    public static final int FILTER_UP = 1;

    public int labelId;
    public int index;
    public String label;
    public boolean selected = false;
    public int direction = FILTER_DOWN;
    public Comparator<T> comparator;
    public Comparator<T> comparatorReverse;

    /**
     * Constructors that take no reverse comparator leave comparatorReverse null, and those without
     * an index leave it at 0.
     */
    public SortItem(Comparator<T> comparator, int labelId, int index) {
        this.comparator = comparator;
        this.labelId = labelId;
        this.index = index;
    }

    /**
     * Sets the text label instead of labelId, which stays 0.
     */
    public SortItem(Comparator<T> comparator, String label, int index) {
        this.comparator = comparator;
        this.label = label;
        this.index = index;
    }
    
    public SortItem(Comparator<T> comparator, Comparator<T> comparatorReverse, int labelId, int index) {
        this.comparator = comparator;
        this.comparatorReverse = comparatorReverse;
        this.labelId = labelId;
        this.index = index;
    }

    public SortItem(Comparator<T> comparator, int labelId) {
        this.comparator = comparator;
        this.labelId = labelId;
    }

    public SortItem(Comparator<T> comparator, Comparator<T> comparatorReverse, int labelId) {
        this.comparator = comparator;
        this.comparatorReverse = comparatorReverse;
        this.labelId = labelId;
    }

    public void toggleDirection() {
        // Any value other than FILTER_DOWN, including values outside -1 and 1, becomes
        // FILTER_DOWN.
        if (direction == FILTER_DOWN)
            direction = FILTER_UP;
        else
            direction = FILTER_DOWN;
    }
}
