/*
 * Packs the checked positions of a multi-choice ListView into one int and back: list position n
 * maps to bit n+1, so position 0 is value 2 and position 11 is value 4096. Bit value 1 is never
 * used, and positions above 11 are ignored in both directions. For example, positions 0 and 2 give
 * 2 | 8 = 10, and showing 10 checks items 0 and 2 again.
 */
package com.ik.flightherolib.information.settings;

import android.util.SparseBooleanArray;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Static methods in this class convert multiple/single values to and
 * from a corresponding byte-wise value
 *
 */
public class SettingsUtils {

    /**
     * Each constant equals 1 << (position + 1), one bit per list position from 0 to 11.
     */
    public static final int ZERO_INDEX = 2;
    public static final int FIRST_INDEX = 4;
    public static final int SECOND_INDEX = 8;
    public static final int THIRD_INDEX = 16;
    public static final int FOUR_INDEX = 32;
    public static final int FIVE_INDEX = 64;
    public static final int SIX_INDEX = 128;
    public static final int SEVEN_INDEX = 256;
    public static final int EIGHT_INDEX = 512;
    public static final int NINE_INDEX = 1024;
    public static final int TEN_INDEX = 2048;
    public static final int ELEVEN_INDEX = 4096;

    /**
     * Checks the items of the multi-select list whose bits are set
     * in the given bytewise value
     */
    public static void setMultiSettingValueForDisplay(
            final ListView multiChoiceListView, int bytewiseValue) {
        // Only sets checks and never clears them, so items checked before the call stay checked
        // whatever the value holds.
        if ((bytewiseValue & ZERO_INDEX) == ZERO_INDEX) {
            multiChoiceListView.setItemChecked(0, true);
        }

        if ((bytewiseValue & FIRST_INDEX) == FIRST_INDEX) {
            multiChoiceListView.setItemChecked(1, true);
        }

        if ((bytewiseValue & SECOND_INDEX) == SECOND_INDEX) {
            multiChoiceListView.setItemChecked(2, true);
        }

        if ((bytewiseValue & THIRD_INDEX) == THIRD_INDEX) {
            multiChoiceListView.setItemChecked(3, true);
        }

        if ((bytewiseValue & FOUR_INDEX) == FOUR_INDEX) {
            multiChoiceListView.setItemChecked(4, true);
        }

        if ((bytewiseValue & FIVE_INDEX) == FIVE_INDEX) {
            multiChoiceListView.setItemChecked(5, true);
        }
        if ((bytewiseValue & SIX_INDEX) == SIX_INDEX) {
            multiChoiceListView.setItemChecked(6, true);
        }

        if ((bytewiseValue & SEVEN_INDEX) == SEVEN_INDEX) {
            multiChoiceListView.setItemChecked(7, true);
        }

        if ((bytewiseValue & EIGHT_INDEX) == EIGHT_INDEX) {
            multiChoiceListView.setItemChecked(8, true);
        }

        if ((bytewiseValue & NINE_INDEX) == NINE_INDEX) {
            multiChoiceListView.setItemChecked(9, true);
        }

        if ((bytewiseValue & TEN_INDEX) == TEN_INDEX) {
            multiChoiceListView.setItemChecked(10, true);
        }

        if ((bytewiseValue & ELEVEN_INDEX) == ELEVEN_INDEX) {
            multiChoiceListView.setItemChecked(11, true);
        }

    }

    /**
     * Gets the bytewise value for the selected indicies
     */
    public static int getBytewiseValueForMultiValues(ListView multiChoiceListView) {
        // Requires the list to be in a choice mode; the sparse array holds positions as keys and
        // their checked state as values.
        SparseBooleanArray checkedItems = multiChoiceListView.getCheckedItemPositions();

        List<Integer> valuesArray = new ArrayList<Integer>();

        // get the selected indicies
        for (int i = 0; i < checkedItems.size(); i++) {
            // The array can keep entries for items that were unchecked, so the value is tested and
            // not just the key.
            boolean checked = checkedItems.valueAt(i);
            if (checked) {
                valuesArray.add((Integer) checkedItems.keyAt(i));
            }
        }

        Integer[] settingArray = new Integer[valuesArray.size()];
        for (int i = 0; i < valuesArray.size(); i++) {
            settingArray[i] = valuesArray.get(i);
        }

        // return the bytewise value
        return getBytewiseValue(settingArray);
    }

    /**
     * Converts an array of selected indicies to a corresponding bytewise value
     */
    public static int getBytewiseValue(Integer[] settingArray) {
        int bWiseValue = 0;

        // Each index ORs in its bit; duplicates change nothing, an empty array gives 0 and indexes
        // outside 0 to 11 add no bit.
        for (int i : settingArray) {

            if (i == 0) {
                bWiseValue |= ZERO_INDEX;
            }
            if (i == 1) {
                bWiseValue |= FIRST_INDEX;
            }

            if (i == 2) {
                bWiseValue |= SECOND_INDEX;
            }

            if (i == 3) {
                bWiseValue |= THIRD_INDEX;
            }

            if (i == 4) {
                bWiseValue |= FOUR_INDEX;
            }

            if (i == 5) {
                bWiseValue |= FIVE_INDEX;
            }

            if (i == 6) {
                bWiseValue |= SIX_INDEX;
            }

            if (i == 7) {
                bWiseValue |= SEVEN_INDEX;
            }

            if (i == 8) {
                bWiseValue |= EIGHT_INDEX;
            }

            if (i == 9) {
                bWiseValue |= NINE_INDEX;
            }

            if (i == 10) {
                bWiseValue |= TEN_INDEX;
            }

            if (i == 11) {
                bWiseValue |= ELEVEN_INDEX;
            }

        }
        return bWiseValue;
    }

}
