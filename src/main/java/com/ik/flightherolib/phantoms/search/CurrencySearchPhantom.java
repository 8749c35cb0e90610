/*
 * Searches an in-memory list of currencies built from three parallel arrays, matching the query
 * case-insensitively against each code and name. Results are the query matches or one no-results
 * row, then the currencies from the recent queue in reverse order, and, only for an empty query,
 * the full list. search runs on the base class's background task and reads the currencies list
 * that the constructor fills.
 */
package com.ik.flightherolib.phantoms.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.objects.CurrencyItem;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.views.ClearsEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CurrencySearchPhantom extends BaseSearchPhantom<CurrencyItem> {

    public final String noResultsText;
    public final String recentGroupName;
    public final List<CurrencyItem> currencies = new ArrayList<>();

    /**
     * codes, names and flags are read at the same index. If names or flags is shorter than codes,
     * building stops at the first missing index, the exception is logged and only the earlier
     * currencies are kept. searchLayout is dereferenced, so it must not be null.
     */
    public CurrencySearchPhantom(String[] codes,
                                 String[] names,
                                 String[] flags,
                                 View searchLayout,
                                 RecyclerView listView,
                                 ControlAdapterNew<CurrencyItem> controlAdapter) {

        super(listView, controlAdapter);

        EditText editText = ((ClearsEditText)searchLayout.findViewById(R.id.search_edit)).getEditText();
        // Passing true leaves the word-only input filter off, and this overload binds no separate
        // hint view, so hints go to the EditText.
        setActionView(editText, true);

        noResultsText = FlightHero.getInstance().getResources().getString(R.string.NoResFound);
        recentGroupName = FlightHero.getInstance().getString(R.string.Recent);
        String currencyGroup = FlightHero.getInstance().getString(R.string.currency_group_name_all);

        try {
            for (int i = 0; i < codes.length; i++) {
                currencies.add(new CurrencyItem(codes[i], names[i], currencyGroup, flags[i]));
            }
        } catch (IndexOutOfBoundsException e) {
            L.logE(e);
        }
    }

    @Override
    public List<CurrencyItem> search(String query) {

        List<CurrencyItem> result = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {

            String loQuery = query.toLowerCase();

            // A substring match in either field is enough, for example "us" matches any currency
            // whose code or name contains "us" in any case.
            for (CurrencyItem currencyItem : currencies) {
                if (currencyItem.code.toLowerCase().contains(loQuery) ||
                        currencyItem.name.toLowerCase().contains(loQuery)) {

                    result.add(currencyItem);
                }
            }

            if (result.isEmpty()) {
                // add an item for "nothing found"
                CurrencyItem currencyItem = new CurrencyItem(noResultsText, null, "", "");
                currencyItem.itemType = BaseObject.SearchType.NOTHING_FOUND;
                result.add(currencyItem);
            }
        }

        // Copies the stored queue so that reversing it leaves the preferences object unchanged.
        List<String> recentCodes = new ArrayList<>(UserPreferences.CurrencyQueue.getInstance(FlightHero.getInstance()).queue);

        if (!recentCodes.isEmpty()) {
            List<CurrencyItem> recent = new ArrayList<>();

            // Reversed so the code at the end of the queue is listed first.
            Collections.reverse(recentCodes);
            for (String code : recentCodes) {
                CurrencyItem currencyItem = null;
                //find user's currency in default currency list
                for (CurrencyItem item : currencies) {
                    if (item.code.equals(code)) {
                        // A new item is built so the Recent group name does not overwrite the
                        // group of the shared entry in currencies, and codes not in currencies are
                        // skipped.
                        currencyItem = new CurrencyItem(code, item.name, recentGroupName, item.flag);
                        break;
                    }
                }

                if (currencyItem != null) {
                    recent.add(currencyItem);
                }
            }

            if (!recent.isEmpty()) {
                result.addAll(recent);
            }
        }

        if (TextUtils.isEmpty(query)) {
            // With an empty query, every currency follows the recent ones, so each recent currency
            // appears twice: once under Recent and once in the full list.
            result.addAll(currencies);
        }

        return result;
    }
}
