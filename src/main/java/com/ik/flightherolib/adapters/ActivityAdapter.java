/*
 * getView inflates adapter_item_activity only when no recycled row is given and caches its views
 * in a ViewHolder stored as the row's tag. bind then resets every view on each call, since a
 * recycled row still shows its previous item. Missing parts fall back to blank: with no user, the
 * name and photo are cleared. With no item, only the wrapper's description shows and the date is
 * empty. The comment line shows only for a CommentItem with text.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.ActivityWrapper;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.FlightHeroUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity feed: each row shows who did what (the activity's icon and wording, the commented
 * object and the comment text) and when. The owner fills getItemList() and notifies.
 */
public class ActivityAdapter extends BaseAdapter {

    public final List<ActivityWrapper> itemList = new ArrayList<>();

    public List<ActivityWrapper> getItemList() {
        return itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public ActivityWrapper getItem(int position) {
        // Positions out of range return null instead of throwing.
        return position >= 0 && position < itemList.size() ? itemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_activity, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // last hides the divider under the final row. bind dereferences the wrapper, so it relies
        // on getItem returning non-null for every position below getCount.
        holder.bind(getItem(position), position == getCount() - 1);
        return convertView;
    }

    public static class ViewHolder {
        public final ImageView userPhoto;
        public final TextView userName;
        public final ImageView typeIcon;
        public final TextView description;
        public final TextView text;
        public final TextView date;
        public final View divider;

        public ViewHolder(View v) {
            userPhoto = (ImageView) v.findViewById(R.id.user_photo);
            userName = (TextView) v.findViewById(R.id.user_name);
            typeIcon = (ImageView) v.findViewById(R.id.activity_icon);
            description = (TextView) v.findViewById(R.id.text_description);
            text = (TextView) v.findViewById(R.id.text_comment);
            date = (TextView) v.findViewById(R.id.text_date);
            divider = v.findViewById(R.id.divider);
        }

        public void bind(ActivityWrapper wrapper, boolean last) {
            // A recycled row keeps the previous photo, so the else branch clears it.
            if (wrapper.userItem != null) {
                userName.setText(wrapper.userItem.getName());
                FlightHeroUtils.setPhoto(wrapper.userItem, userPhoto);
            } else {
                userName.setText("");
                userPhoto.setImageDrawable(null);
            }
            if (wrapper.item != null) {
                typeIcon.setImageResource(wrapper.item.getResType());
                String what = wrapper.item.getDescription();
                // Example: item description "commented" and wrapper description "JFK" give
                // "commented JFK"; an empty wrapper description leaves the item's text alone.
                description.setText(TextUtils.isEmpty(wrapper.description) ? what : what + " " + wrapper.description);
                // Medium date, a comma, then the time; blank when the item has no creation date.
                date.setText(wrapper.item.createdDate != null
                        ? LightConvertor.DATE_MEDIUM_FORMAT.format(wrapper.item.createdDate) + ", " + LightConvertor.formatTime(wrapper.item.createdDate)
                        : "");
            } else {
                description.setText(wrapper.description);
                date.setText("");
            }
            // Only comments with text show the third line; otherwise it is GONE so it takes no
            // space.
            if (wrapper.object instanceof CommentItem && !TextUtils.isEmpty(((CommentItem) wrapper.object).textComment)) {
                text.setVisibility(View.VISIBLE);
                text.setText(((CommentItem) wrapper.object).textComment);
            } else {
                text.setVisibility(View.GONE);
            }
            divider.setVisibility(last ? View.GONE : View.VISIBLE);
        }
    }
}
