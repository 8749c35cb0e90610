/*
 * Backs a list of filter rows, each built from an ItemFilter that holds a label resource, an
 * optional extra-text resource, the current filter text and a clear callback. Items are appended
 * with addItem to the list inherited from ControlAdapter. viewController then binds one item onto
 * a recycled row through FilterViewHolder. Binding records the row position in the holder and the
 * bound view in the item, so getItem(View) can map a row back to its ItemFilter. A filter counts
 * as set when its text is non-empty, and that decides whether the clear icon is shown.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;

import java.util.ArrayList;

public class FilterAdapter extends ControlAdapter<FilterAdapter.ItemFilter> {

    public FilterAdapter(Context context) {
        // Starts with an empty list, so nothing shows until addItem is called; the item_filter
        // layout must hold the text, text_add and filter_clear views that FilterViewHolder looks
        // up.
        super(context, R.layout.item_filter, new ArrayList<ItemFilter>());
    }

    /**
     * Only appends, with no duplicate check and no change notification, so rows already on screen
     * change only when the caller triggers a refresh.
     */
    public void addItem(ItemFilter item) {
        itemsList.add(item);
    }

    @Override
    public ViewHolder createViewHolder(int position, View convertView) {
        return new FilterViewHolder(convertView);
    }

    /**
     * Maps a row view back to its item through the position that viewController stored in the
     * holder; the tag must hold a FilterViewHolder, otherwise the cast throws.
     */
    public Object getItem(View convertView) {
        FilterViewHolder holder = (FilterViewHolder) convertView.getTag();
        return itemsList.get(holder.position);
    }

    @Override
    public View viewController(final int position, View convertView, ViewHolder holder, ViewGroup parent) {
        final ItemFilter itemFilter = itemsList.get(position);

        FilterViewHolder viewHolder = (FilterViewHolder) holder;

        // A textAdd of 0 (no extra text) leaves the extra text empty.
        FilterViewHolder.getTextAddView(viewHolder).setText(ItemFilter.getTextAdd2(itemFilter) == 0 ? ""
                : mContext.getResources().getString(ItemFilter.getTextAdd2(itemFilter)));

        // nameId must be a valid string resource because getString throws for an unknown id; as a
        // hint it shows only while the filter text is empty.
        FilterViewHolder.getTextView(viewHolder).setHint(
                mContext.getResources().getString(ItemFilter.getNameId(itemFilter)));

        // Display the current filter value, if any
        FilterViewHolder.getTextView(viewHolder).setText(ItemFilter.getText2(itemFilter));

        // Hide/show clear filter buttons
        FilterViewHolder.getFilterClearView(viewHolder).setVisibility(itemFilter.isEnabled() ? View.VISIBLE : View.INVISIBLE);

        // Assign onClickListener for every button
        FilterViewHolder.getFilterClearView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener leaves the clear icon inert; a new listener is set on every
                // bind, so a recycled row always clears the item it currently shows.
                if (ItemFilter.getClearClickListener(itemFilter) != null) {
                    ItemFilter.getClearClickListener(itemFilter).onClearClick();
                }
            }
        });

        // Stored after binding so getItem(View) can find this item from the row.
        viewHolder.position = position;

        // The item keeps the last view it was bound to; after recycling, that view may already
        // show another item.
        ItemFilter.setConvertView(itemFilter, convertView);

        return convertView;
    }

    public class FilterViewHolder extends ViewHolder {
        public final TextView text;
        public final TextView textAdd;
        public final ImageView filterClear;

        public static TextView getTextAddView(FilterViewHolder viewHolder) {
            return viewHolder.textAdd;
        }

        public static TextView getTextView(FilterViewHolder viewHolder) {
            return viewHolder.text;
        }

        public static ImageView getFilterClearView(FilterViewHolder viewHolder) {
            return viewHolder.filterClear;
        }

        public FilterViewHolder(View view) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);

            text = (TextView) view.findViewById(R.id.text);
            textAdd = (TextView) view.findViewById(R.id.text_add);
            filterClear = (ImageView) view.findViewById(R.id.filter_clear);
        }
    }

    /**
     * Filter state for one row: nameId and textAdd are fixed resource ids, textAdd 0 means no
     * extra text, and text is the mutable filter value, where empty means not set.
     */
    @SuppressWarnings("unused")
    public static class ItemFilter {
        public View convertView;
        public final int nameId;
        public final int textAdd;
        public String text = "";
        public String imageAdditional = "";
        public ClearClickListener clearClickListener;

        /**
         * textAdd defaults to 0 here, so the row shows no extra text.
         */
        public ItemFilter(int nameId, ClearClickListener clearClickListener) {
            this(nameId, 0, clearClickListener);
        }

        public ItemFilter(int nameId, int textAdd, ClearClickListener clearClickListener) {
            this.nameId = nameId;
            this.textAdd = textAdd;
            this.clearClickListener = clearClickListener;
        }

        public static int getTextAdd2(ItemFilter itemFilter) {
            return itemFilter.textAdd;
        }

        public static int getNameId(ItemFilter itemFilter) {
            return itemFilter.nameId;
        }

        public static String getText2(ItemFilter itemFilter) {
            return itemFilter.text;
        }

        public static ClearClickListener getClearClickListener(ItemFilter itemFilter) {
            return itemFilter.clearClickListener;
        }

        public boolean isEnabled() {
            // TextUtils.isEmpty treats null and "" alike, so setText(null) also marks the filter
            // as not set and hides its clear icon on the next bind.
            return !TextUtils.isEmpty(text);
        }

        public View getConverView() {
            return convertView;
        }

        public static View setConvertView(ItemFilter itemFilter, View convertView) {
            itemFilter.convertView = convertView;

            return convertView;
        }

        public String getImageAdditional() {
            return imageAdditional;
        }

        public void setImageAdditional(String imageAdditional) {
            this.imageAdditional = imageAdditional;
        }

        public int getNameID() {
            return nameId;
        }

        public String getText() {
            return text;
        }

        public int getTextAdd() {
            return textAdd;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public interface ClearClickListener {
        void onClearClick();
    }
}
