/*
 * Switches between two modes on whether historyItems is null. In history mode every history item
 * is shown, and list and visibleCount are ignored. In rating mode the rows come from list, but
 * only the first visibleCount of them: setItems resets that count to 10, addVisibleCount adds ten,
 * and getCount caps it at the list size. canLoadMore compares the count with the list size so a
 * caller knows whether another page is left. getView then binds either a history row or a ranked
 * row to the same layout.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.HistoryRatingItem;
import com.ik.flightherolib.objects.RatingItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Ranked rating list that shows ten more rows per page. Built with a list of HistoryRatingItem it
 * lists a user's rating history instead: each row shows the points gained, what they were gained
 * for and when.
 */
public class HistoryRatingsAdapter extends BaseAdapter {
    /**
     * Caches flags in memory; a fresh options object is built for each flag image.
     */
    public DisplayImageOptions.Builder mOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true);
    /**
     * setItems replaces this reference; it does not copy the list.
     */
    public List<RatingItem> list = new ArrayList<>();
    /**
     * Rating rows currently shown; it stays 0 until setItems is called, so getCount returns 0 in
     * rating mode.
     */
    public int visibleCount = 0;
    /**
     * topColor marks rank one and every history row, and otherColor marks all other ranks.
     */
    public int topColor;
    public int otherColor;
    public String positiveFormat;
    public String negativeFormat;
    /**
     * Non-null selects history mode everywhere in the adapter.
     */
    public List<HistoryRatingItem> historyItems;
    public Context context;

    public static class ViewHolder {
        public TextView positionRating;
        public TextView name;
        public TextView info;
        public ImageView airportFlag;
        public ImageView airlineLogo;
        public View divider;

        public ViewHolder(View v) {
            positionRating = (TextView) v.findViewById(R.id.position_rating);
            name = (TextView) v.findViewById(R.id.text_name);
            info = (TextView) v.findViewById(R.id.text_info);
            airlineLogo = (ImageView) v.findViewById(R.id.airline_logo);
            airportFlag = (ImageView) v.findViewById(R.id.airport_flag);
            divider = v.findViewById(R.id.divider);
        }
    }

    public HistoryRatingsAdapter(Context context, List<HistoryRatingItem> historyItems) {
        this(context);
        this.historyItems = historyItems;
    }

    public HistoryRatingsAdapter(Context context) {
        this.context = context;
        topColor = ContextCompat.getColor(context, R.color.lion);
        otherColor = ContextCompat.getColor(context, R.color.old_lavender);
        positiveFormat = context.getResources().getString(R.string.rating_positive);
        negativeFormat = context.getResources().getString(R.string.rating_negatve);
    }

    public void setItems(List<RatingItem> list) {
        this.list = list;
        // This always starts at 10, even for a shorter list, and getCount lowers it later: with 4
        // items canLoadMore is true until the first getCount sets the count to 4.
        visibleCount = 10;
    }


    public boolean canLoadMore() {
        return visibleCount != list.size();
    }

    public boolean addVisibleCount() {
        // Returns true only when the step runs past the end. With 25 items it goes 10, then 20
        // (false), then 30 clamped to 25 (true).
        visibleCount += 10;
        if (visibleCount > list.size()) {
            visibleCount = list.size();
            return true;
        }
        return false;
    }


    @Override
    public int getCount() {
        if (historyItems != null)
            return historyItems.size();
        // Clamps here as well, since the list may have shrunk or may be shorter than the first
        // page.
        if (visibleCount > list.size())
            visibleCount = list.size();
        return visibleCount;
    }

    @Override
    public Object getItem(int position) {
        return historyItems != null ? historyItems.get(position) : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder vh;
        // A holder is built only for a fresh view and kept in its tag, so a recycled view reuses
        // its lookups.
        if (v == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_rating, null);
            vh = new ViewHolder(v);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }
        if (historyItems != null) {
            bindHistory(vh, historyItems.get(position), position);
            return v;
        }
        RatingItem item = list.get(position);

        vh.name.setText(item.getItemName());
        // The sign picks the format and the magnitude fills it: a rating of -5 gives
        // negativeFormat with 5.
        vh.info.setText(String.format(item.rating < 0 ? negativeFormat : positiveFormat, Math.abs(item.rating)));
        // The crown background is cleared on other ranks because rows are recycled.
        if (position == 0) {
            vh.positionRating.setTextColor(topColor);
            vh.positionRating.setBackgroundResource(R.drawable.img_crown);
        } else {
            vh.positionRating.setTextColor(otherColor);
            vh.positionRating.setBackgroundResource(0);
        }
        // Ranks are 1-based and follow list order, not any value stored on the item.
        vh.positionRating.setText("" + (position + 1));

        // Airports show a country flag and all other objects show an airline logo, and the unused
        // view is hidden.
        if (item.object instanceof AirportItem) {
            vh.airportFlag.setVisibility(View.VISIBLE);
            vh.airlineLogo.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item
                    .getImage()), vh.airportFlag, mOptionsBuilder.build());
        } else {
            vh.airportFlag.setVisibility(View.GONE);
            vh.airlineLogo.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(item
                    .getImage()), vh.airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());
        }
        // The divider is hidden only under the last shown row.
        vh.divider.setVisibility((position < getCount() - 1) ? View.VISIBLE : View.GONE);
        return v;
    }

    /**
     * A history row: the points gained in the rank place, what they were for, and when.
     */
    public void bindHistory(ViewHolder vh, HistoryRatingItem item, int position) {
        // Experience is printed after a literal "+" sign, and the crown is cleared in case this
        // view last held rank one.
        vh.positionRating.setText("+" + item.experience);
        vh.positionRating.setTextColor(topColor);
        vh.positionRating.setBackgroundResource(0);
        vh.name.setText(item.getDescription(context));
        // The date is left blank when createdAt is null.
        vh.info.setText(item.createdAt != null ? item.getDateString() : "");
        // History rows have no image, so both image views are hidden.
        vh.airportFlag.setVisibility(View.GONE);
        vh.airlineLogo.setVisibility(View.GONE);
        vh.divider.setVisibility((position < getCount() - 1) ? View.VISIBLE : View.GONE);
    }
}
