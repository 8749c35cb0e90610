/*
 * Filters lists in place. A FilterComparator returns true to keep an element, and filterOut
 * removes every element that fails either a single comparator or all the comparators collected in
 * a FilterBuilder.
 */
package com.ik.flightherolib.filters;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilter {

    public static class FilterBuilder<T> {
        public List<FilterComparator<T>> comparators = new ArrayList<>();

        public FilterBuilder<T> add(FilterComparator<T> comparator) {
            comparators.add(comparator);
            return this;
        }
    }

    /**
     * Stepping i back after a removal makes the element that slid into slot i be tested next. For
     * example, with [a, b, c] where b fails: b is removed at 1, i drops to 0, and the next pass
     * tests c at 1. Null input does nothing.
     */
    public static <T> void filterOut(List<T> input, FilterComparator<T> comparator) {
        if (input != null) {
            for (int i = 0; i < input.size(); i++) {
                if (!comparator.compare(input.get(i))) {
                    input.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * An element is kept only if every comparator passes. Checking stops at the first failure, so
     * later comparators never see a rejected item. An empty builder keeps everything.
     */
    public static <T> void filterOut(List<T> input, FilterBuilder<T> builder) {
        if (input != null) {
            for (int i = 0; i < input.size(); i++) {
                boolean keep = true;
                for (FilterComparator<T> filter : builder.comparators) {
                    if (!filter.compare(input.get(i))) {
                        keep = false;
                        break;
                    }
                }
                if (!keep) {
                    input.remove(i);
                    i--;
                }
            }
        }
    }

    public interface FilterComparator<T> {
        boolean compare(T t);
    }
}
