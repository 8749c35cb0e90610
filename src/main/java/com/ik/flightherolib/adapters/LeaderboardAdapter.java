/*
 * List adapter for a leaderboard that pages through an appended list of rating entries, twenty
 * rows at a time. setItems appends a batch, addVisibleCount widens the visible window, and
 * getCount caps that window at the list size. Each row shows the rank, name, level, experience and
 * photo, and its level badge is colored by rating type.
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
import com.ik.flightherolib.objects.UserRatingItem;
import com.ik.flightherolib.utils.FlightHeroUtils;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends BaseAdapter {

    public List<UserRatingItem> items = new ArrayList<>();

    /**
     * Number of rows currently shown, starting at 0, so no rows show until items arrive.
     */
    public int visibleCount = 0;
    public int travelColor;
    public int socialColor;

    public LeaderboardAdapter(Context context) {
        // Both colors are resolved once here, so getView does no lookups for them.
        travelColor = ContextCompat.getColor(context, R.color.dollar_bill2);
        socialColor = ContextCompat.getColor(context, R.color.sky_magenta);
    }

    @Override
    public int getCount() {
        // Caps the window as a side effect. For example, a window of 20 over 7 items becomes 7.
        if(visibleCount > items.size()) visibleCount = items.size();
        return visibleCount;
    }

    @Override
    public UserRatingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        UserRatingItem item = items.get(position);

        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_leaderboard, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        holder.positionRating.setText("" + item.getPosition());
        holder.name.setText(item.user.getName());
        holder.level.setText("" + item.level);
        holder.level.setTextColor(item.type == UserRatingItem.TRAVEL ? travelColor : socialColor);
        holder.level.setBackgroundResource(item.type == UserRatingItem.TRAVEL ? R.drawable.rating_travel : R.drawable.rating_social);
        holder.experience.setText(item.experience + " / " + "" + item.getExperienceNextLvl());

        FlightHeroUtils.setPhoto(item.user, ViewHolder.getPhoto(holder));

        // The divider is hidden under the last visible row, which is the last item only when the
        // window covers the whole list.
        holder.divider.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }

    public void setItems(List<UserRatingItem> items) {
        // The window opens at 20 only when the list is empty before this call. Later calls append
        // to the list and leave the window as it is.
        if(this.items.isEmpty()) {
            visibleCount = 20;
        }
        if(items != null) this.items.addAll(items);

        notifyDataSetChanged();
    }

    public boolean addVisibleCount() {
        // For example, with 45 items: 20 becomes 40 and returns false, then 60 is clamped to 45
        // and returns true, meaning every item is now visible.
        visibleCount += 20;
        if(visibleCount >= items.size()) {
            visibleCount = items.size();
            return true;
        }

        return false;
    }

    public boolean canLoadMore() {
        // True before the first batch arrives (window 0) or while some items are still hidden.
        return visibleCount == 0 || visibleCount != items.size();
    }

    public int fullItemsCount() {
        return items.size();
    }

    public static class ViewHolder {

        public TextView positionRating, name, level, experience;
        public ImageView photo;
        public View divider;

        public ViewHolder(View itemView) {
            this.positionRating = (TextView) itemView.findViewById(R.id.user_position);
            this.name = (TextView) itemView.findViewById(R.id.text_name);
            this.level = (TextView) itemView.findViewById(R.id.lvl);
            this.experience = (TextView) itemView.findViewById(R.id.text_experience);

            this.photo = (ImageView) itemView.findViewById(R.id.user_photo);

            this.divider = itemView.findViewById(R.id.divider);
        }

        public static ImageView getPhoto(ViewHolder holder) { return holder.photo; }
    }
}
