package com.ik.flightherolib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Adapter that handles Autocomplete requests from the Places Geo Data API.
 * Results are encoded as {@link AutocompletePrediction} objects to
 * represent the returned results in an adapter.
 */
public class PlaceAutocompleteAdapter
        extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    public interface OnPushResultListener {
        void onPublishResults(int count);
    }

    public static final CharacterStyle plainStyle = new StyleSpan(Typeface.NORMAL);

    public Context context;
    public OnPushResultListener resultListener;
    public ArrayList<AutocompletePrediction> predictions;
    public GoogleApiClient apiClient;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient client, OnPushResultListener resultListener) {
        super(context, R.layout.adapter_place_item, android.R.id.text1);
        this.context = context;
        this.apiClient = client;
        this.resultListener = resultListener;
    }


    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a row is picked, the text field shows the prediction's full text.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();

                // getAutocomplete blocks; this is allowed because Filter runs performFiltering on
                // a worker thread. A null result (not connected, or the query failed) is counted
                // as 0.
                if (constraint != null) filterData = getAutocomplete(constraint);

                results.values = filterData;
                if (filterData != null) results.count = filterData.size();
                else results.count = 0;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result keeps the old predictions but invalidates the list. The listener
                // always hears the count, 0 when nothing came back.
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

                if(resultListener != null) {
                    resultListener.onPublishResults(results == null ? 0 : results.count);
                }
            }
        };
    }

    /**
     * Set by getAutocomplete on the filter thread and read by getView to highlight matches.
     */
    public String lastQuery = "";

    /**
     * Colors each occurrence of lastQuery in the lower-cased value. For "Paris Orly" with "or":
     * index 6 gives a span from 6 to 8, then the search from 7 finds nothing.
     */
    public Spannable getSpannableItem(String value) {
        Spannable spannable = new SpannableString(value);

        for (int i = 0; i < value.length() - 1; i++) {
            i = value.toLowerCase().indexOf(lastQuery.toLowerCase(), i);
            if (i == -1) return spannable;

            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.old_lavender)), i, lastQuery.length() + i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        TextView txtTitle = (TextView) row.findViewById(android.R.id.text1);
        TextView txtDescription = (TextView) row.findViewById(android.R.id.text2);

        // Only the primary text gets the highlight; the secondary text is shown plain.
        txtTitle.setText(getSpannableItem(item.getPrimaryText(plainStyle).toString()));
        txtDescription.setText(item.getSecondaryText(plainStyle));

        return row;
    }

    /**
     * Submits an autocomplete query to the Places Geo Data Autocomplete API.
     * Results are returned as frozen AutocompletePrediction objects, ready to be cached.
     * Returns null if the API client is not available or the query did not complete
     * successfully.
     * This method MUST be called off the main UI thread, as it will block until data is returned
     * from the API, which may include a network request.
     *
     * @param constraint Autocomplete query string
     * @return Results from the autocomplete API or null if the query was not successful.
     */
    public ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {

        // Stored before the connection check, so highlighting follows the newest query even when
        // it returns nothing.
        lastQuery = constraint.toString();

        if (apiClient.isConnected()) {
            Log.i("PlaceAutocompleteAdapter", "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient, constraint.toString(),
                            null, null);

            // This method should have been called off the main UI thread. Block and wait for at most
            // 60s for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();

            if (!status.isSuccess()) {
                Toast.makeText(FlightHero.getInstance(), "Error contacting API: " + status.toString(),
                        Toast.LENGTH_SHORT).show();
                Log.e("PlaceAutocompleteAdapter", "Error getting autocomplete prediction API call: " + status.toString());
                // The buffer is released on failure. On success, freezeAndClose copies the
                // predictions and closes the buffer.
                autocompletePredictions.release();
                return null;
            }

            Log.i("PlaceAutocompleteAdapter", "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");

            // Freeze the results immutable representation that can be stored safely.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        Log.e("PlaceAutocompleteAdapter", "Google API client is not connected for autocomplete query.");
        return null;
    }
}
