/*
 * Shows a drop-down list of info items, each row displaying the string resource that the item
 * names. Row creation and holder reuse come from ControlAdapter, which calls createViewHolder()
 * and then viewController() for each position.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.utils.localize.LocaleController;

import java.util.List;

public class DropListAdapter extends ControlAdapter<BaseInfoItem> {
    public DropListAdapter(Context context, List<BaseInfoItem> items) {
        super(context, R.layout.item_dropdown_list, items);
    }

    @Override
    public ViewHolder createViewHolder(int position, View view) {
        return new TextHolder(view);
    }

    @Override
    public View viewController(int position, View convertView, ViewHolder holder, ViewGroup parent) {
        // The locale is refreshed before the string resource id is resolved into text.
        LocaleController.updateLocale();
        TextHolder infoHolder = (TextHolder) holder;
        // With a null holder the row is returned unchanged.
        if (infoHolder != null) {
            infoHolder.textView.setText(itemsList.get(position).getItemNameStringId());
        }
        return convertView;
    }

    public class TextHolder extends ViewHolder {
        public final TextView textView;

        public TextHolder(View view) {
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
