/*
 * Builds the section array and a per-position lookup table in one pass at construction, so
 * getSectionForPosition is an array read and getPositionForSection returns a section's start
 * index. Sections follow the order the names come in: a letter that appears in two separate runs
 * gives two sections with the same name. Both queries clamp out-of-range input instead of
 * throwing.
 */
package com.ik.flightherolib.views.listViewVariants;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Section indexer over a list of names in display order: each run of names that start with the
 * same letter is one section, named by that letter ("#" for names that start with no letter).
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    public static class AlphaBetSection {
        private final String name;
        private final int startIndex;
        /**
         * Inclusive index of the section's last name; the constructor moves it forward as the run
         * grows.
         */
        private int endIndex;

        public AlphaBetSection(String name, int startIndex) {
            this.name = name;
            this.startIndex = startIndex;
            this.endIndex = startIndex;
        }

        public String getName() {
            return name;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final AlphaBetSection[] sections;
    private final int[] sectionOfPosition;

    /**
     * @param ignoreCase when true "a" and "A" start the same section, named by the upper case.
     */
    public StringArrayAlphabetIndexer(String[] names, boolean ignoreCase) {
        List<AlphaBetSection> list = new ArrayList<>();
        sectionOfPosition = new int[names.length];
        AlphaBetSection current = null;
        for (int i = 0; i < names.length; i++) {
            String letter = letterOf(names[i], ignoreCase);
            // A section starts only when the letter differs from the previous name's, so the names
            // must already be grouped; Anna, Bob, Alan gives three sections: A, B, A.
            if (current == null || !current.name.equals(letter)) {
                current = new AlphaBetSection(letter, i);
                list.add(current);
            }
            current.endIndex = i;
            // The index of the section just added or extended, stored for this position.
            sectionOfPosition[i] = list.size() - 1;
        }
        sections = list.toArray(new AlphaBetSection[0]);
    }

    private static String letterOf(String name, boolean ignoreCase) {
        // Null, empty or blank names go to the "#" section; trim also skips leading whitespace
        // before the first character is taken.
        if (name == null || name.trim().isEmpty()) {
            return "#";
        }
        char c = name.trim().charAt(0);
        if (!Character.isLetter(c)) {
            return "#";
        }
        return ignoreCase ? String.valueOf(Character.toUpperCase(c)) : String.valueOf(c);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A negative index or an empty indexer gives position 0; an index past the end gives the
        // last section's start.
        if (sectionIndex < 0 || sections.length == 0) {
            return 0;
        }
        return sections[Math.min(sectionIndex, sections.length - 1)].startIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position past the end maps to the last name's section; with 5 names, position 9 reads
        // entry 4.
        if (position < 0 || sectionOfPosition.length == 0) {
            return 0;
        }
        return sectionOfPosition[Math.min(position, sectionOfPosition.length - 1)];
    }
}
