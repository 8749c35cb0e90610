/*
 * List adapter for choosing one place type with radio buttons. Items are copied once from
 * PlaceTypeUtils' type list, but the checked flag lives on the PlaceType objects themselves.
 * Selection changes therefore show in anything else holding those objects. Tapping a row's button
 * clears every flag, sets the tapped one and redraws; resetSelection restores type id 6 as the
 * choice.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.server.PlaceType;
import com.ik.flightherolib.utils.PlaceTypeUtils;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class PlaceTypeAdapter extends BaseAdapter {

    public final List<PlaceType> items = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * Counted once in the constructor; clicks and resetSelection leave it unchanged, so
     * setOnCheckedChangeListener reports the count found at construction.
     */
    public int checkedCount = 0;
    public OnCheckedChangeListener listener;

    public PlaceTypeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items.addAll(PlaceTypeUtils.getInstance().getTypeList());
        checkedCount = getCheckedPositions().size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<PlaceType> getItemList() {
        return items;
    }

    @Override
    public PlaceType getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public OnCheckedChangeListener getListener() {
        return listener;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        final PlaceType placeType = getItem(position);

        ViewHolder holder;

        if (v == null) {
            v = inflater.inflate(R.layout.adapter_item_place_type, null);
            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.name.setText(placeType.name);

        holder.icn.setImageResource(placeType.icnRes);
        // The checked state is applied from the model on every bind, because a reused convertView
        // may still show another row's state.
        holder.cb.setCheckedImmediately(placeType.checked);
        holder.cb.setOnClickListener(new View.OnClickListener() {
            
           @Override
           public void onClick(View v) {
               // Enforces single choice: all flags are cleared before the tapped one is set.
               // notifyDataSetChanged then rebinds the visible rows so the other radio buttons
               // turn off.
               for (PlaceType item : items) {
                   item.checked = false;
               }
               placeType.checked = true;
               notifyDataSetChanged();
           }
        });
        return v;
    }

    public void resetSelection() {
        for (PlaceType item : items) {
            // Type id 6 becomes the only checked item; every other item is unchecked.
            if (item.typeId == 6) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        // The new listener is called at once with the stored checkedCount so it can set its
        // initial state; passing null just clears it.
        if (this.listener != null) {
            this.listener.onCheckedChange(checkedCount);
        }
    }

    /**
     * Returns the indexes of checked entries in list order, e.g. flags [false, true, false] give
     * [1]; the list is empty when nothing is checked.
     */
    public final List<Integer> getCheckedPositions() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i ++) {
            if (items.get(i).checked) {
                result.add(i);
            }
        }
        return result;
    }

    public static class ViewHolder {
        public final TextView name;
        public final ImageView icn;
        public final com.rey.material.widget.RadioButton cb;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.place_type_name);
            icn = (ImageView) v.findViewById(R.id.place_type_icn);
            cb = (com.rey.material.widget.RadioButton) v.findViewById(R.id.checked_place);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(int count);
    }
}
