/*
 * Ranked list adapter for rating entries that reveals rows in steps of ten. setItems shows the
 * first ten, addVisibleCount reveals ten more up to the list size, and getCount reports only the
 * revealed rows. Each row shows its rank, the formatted rating, and a country flag for airports or
 * an airline logo for anything else. The first row gets a crown and the highlight color.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.ik.flightherolib.objects.RatingItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RatingsAdapter extends BaseAdapter {
    public DisplayImageOptions.Builder mOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true);
    public List<RatingItem> list = new ArrayList<>();
    /**
     * Number of rows exposed through getCount; addVisibleCount and getCount clamp it to
     * list.size().
     */
    public int visibleCount = 0;
    public int topColor;
    public int secondaryColor;
    public String ratingFormat;

    public RatingsAdapter(Context context) {
        topColor = ContextCompat.getColor(context, R.color.lion);
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // The secondary color is resolved from the current theme attribute, and its data is used
        // directly as a color int.
        theme.resolveAttribute(R.attr.secondaryTextColor, typedValue, true);
        secondaryColor = typedValue.data;
        ratingFormat = context.getResources().getString(R.string.rating_positive);
        context.getResources().getString(R.string.rating_negatve);
    }

    /**
     * Example with 25 items: the count goes 10, then 20, then 30 clamped to 25, and that last call
     * returns true to signal the end.
     */
    public boolean addVisibleCount() {
        visibleCount += 10;
        if (visibleCount >= list.size()) {
            visibleCount = list.size();
            return true;
        }
        return false;
    }

    /**
     * True until visibleCount equals the list size, a state the clamping in addVisibleCount and
     * getCount produces.
     */
    public boolean canLoadMore() {
        return visibleCount != list.size();
    }

    @Override
    public int getCount() {
        // Clamps because setItems always sets ten; e.g. a 4-item list reports 4 rows.
        if (visibleCount > list.size()) visibleCount = list.size();
        return visibleCount;
    }

    @Override
    public RatingItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final RatingItem item = list.get(position);

        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_item_rating, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(item.getItemName());
        // ratingFormat is the rating_positive string, and item.rating is its only format argument.
        holder.info.setText(String.format(ratingFormat, item.rating));
        // Both branches set the color and background, because a recycled view may still carry the
        // crown of the top row.
        if (position == 0) {
            holder.positionRating.setTextColor(topColor);
            holder.positionRating.setBackgroundResource(R.drawable.img_crown);
        } else {
            holder.positionRating.setTextColor(secondaryColor);
            holder.positionRating.setBackgroundResource(0);
        }
        holder.positionRating.setText(String.valueOf(position + 1));

        // Airport rows load a country flag from the assets path built from the item's image value.
        // Every other object type is treated as an airline and falls back to default_airline when
        // it has no image.
        if (item.object instanceof AirportItem) {
            holder.airportFlag.setVisibility(View.VISIBLE);
            holder.airlineLogo.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item.getImage()),
                    holder.airportFlag, mOptionsBuilder.build());
        } else {
            holder.airportFlag.setVisibility(View.GONE);
            holder.airlineLogo.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getImage())) {
                ImageLoader.getInstance().displayImage(Router.getAssetsAirlinesLogoPath(item.getImage()),
                        holder.airlineLogo, AirlineItem.DISPLAY_OPTIONS.build());
            } else {
                holder.airlineLogo.setImageResource(R.drawable.default_airline);
            }
        }
        // Hides the divider under the last visible row; e.g. with 10 rows shown, position 9 has
        // none.
        holder.divider.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);

        return view;
    }

    /**
     * Keeps the given list reference and resets paging to the first ten rows; notifyDataSetChanged
     * is not called here.
     */
    public void setItems(List<RatingItem> list) {
        this.list = list;
        visibleCount = 10;
    }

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
}
