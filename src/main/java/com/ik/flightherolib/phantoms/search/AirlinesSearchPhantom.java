/*
 * Airline search over a RecyclerView list. search looks the query up in the database; when nothing
 * matches and the query has a code-like length, it may add one custom placeholder row. It then
 * appends the recently used airlines. Expanding the search starts RecentAirlinesTask, which
 * reloads recentAirlines in the background and calls refresh when done, so the recent block
 * appears once loading ends. Only one background task is kept in asyncTask, and stopTask runs
 * before a new one replaces it.
 */
package com.ik.flightherolib.phantoms.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.adapters.ControlAdapterNew;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.BaseObject;
import com.ik.flightherolib.utils.Validator;
import com.ik.flightherolib.views.ClearsEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirlinesSearchPhantom extends BaseSearchPhantom<AirlineItem> {

    /**
     * Filled by RecentAirlinesTask and read by search; each item's groupName is set to the
     * localized Recent label.
     */
    public final List<AirlineItem> recentAirlines = new ArrayList<>();
    public final String noResultsText;


    public AirlinesSearchPhantom(RecyclerView listView, ControlAdapterNew<AirlineItem> adapter) {
        this(null, listView, adapter);
    }

    /**
     * When given, searchView must contain a ClearsEditText with id search_edit; its inner EditText
     * becomes the search input.
     */
    public AirlinesSearchPhantom(View searchView, RecyclerView listView, ControlAdapterNew<AirlineItem> adapter) {
        super(listView, adapter);

        if (searchView != null) {
            ClearsEditText searchEditText = (ClearsEditText)searchView.findViewById(R.id.search_edit);
            setActionView(searchEditText.getEditText(), true);

        }

        noResultsText = FlightHero.getInstance().getResources().getString(R.string.NoResFound);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public List<AirlineItem> search(String query) {
        // An empty or null query skips the lookup, so the result is just the recent airlines.
        List<AirlineItem> list = new ArrayList<>();

        if (!TextUtils.isEmpty(query)) {
            DBConnector.findAirlines(list, 0, query);

            if (list.size() == 0) {
                AirlineItem item = new AirlineItem();

                // Lengths outside 2 to 4 give a NOTHING_FOUND row. For lengths 2 to 4, an
                // UNKNOWN_CODE row showing the upper-cased query is added only when
                // Validator.checkIsCode accepts it; otherwise no row is added. For example, an
                // unmatched 3-letter code becomes one row with the query in capitals.
                if (query.length() < 2 || query.length() > 4) {
                    item.itemType = BaseObject.SearchType.NOTHING_FOUND;
                    item.groupName = noResultsText;
                    item.name = noResultsText;
                    item.nameRu = noResultsText;
                    item.isCustom = true;

                    list.add(0, item);
                }
                else {
                    if (Validator.checkIsCode(query)) {
                        item.itemType = BaseObject.SearchType.UNKNOWN_CODE;
                        item.groupName = noResultsText;
                        item.name = query.toUpperCase(Locale.ROOT);
                        item.nameRu = query.toUpperCase(Locale.ROOT);
                        item.code = query.toUpperCase(Locale.ROOT);
                        item.isCustom = true;

                        list.add(0, item);
                    }
                }
            }
            else {
                // Matched rows get their group names from the base class before the recent block
                // is appended.
                checkGroupNames(list);
            }
        }

        if (recentAirlines.size() > 0) {
            list.addAll(recentAirlines);
        }

        return list;
    }

    @Override
    public void expand() {
        super.expand();

        loadRecentAirlines();
    }

    @Override
    public void setActionView(EditText editText, TextView hintText, boolean isCacheEmpty) {
        super.setActionView(editText, hintText, isCacheEmpty);

        setHint(FlightHero.getInstance().getString(R.string.AirlineSearch));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void loadRecentAirlines() {
        stopTask();

        // Running on the thread pool executor lets this task run alongside other AsyncTasks
        // instead of waiting on the serial default executor.
        asyncTask = new RecentAirlinesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class RecentAirlinesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... args) {
            recentAirlines.clear();
            recentAirlines.addAll(DBActionsController.selectAllAirlinesFromRecent());

            if (recentAirlines.size() > 0) {
                String text = FlightHero.getInstance().getString(R.string.Recent);
                StringBuffer stringBuffer = new StringBuffer(text);

                // Every recent airline gets the same Recent label as its group name, so all of
                // them sit under one header after the search results.
                for (AirlineItem item : recentAirlines) {
                    item.groupName = stringBuffer.toString();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void param) {
            // Runs on the main thread once recentAirlines is filled.
            refresh();
        }
    }
}
