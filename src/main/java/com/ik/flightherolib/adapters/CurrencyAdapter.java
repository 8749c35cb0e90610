/*
 * Shows currencies as a sticky-header list grouped by each item's header id. setUpSections() walks
 * itemsList in order and starts a new section whenever the header id changes. Each header shows
 * the group name of its section's first item. Each row shows the currency code and name, plus a
 * flag image loaded from the assets when a flag is set. Tapping a row forwards the item to the
 * shared click listener.
 */
package com.ik.flightherolib.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.objects.CurrencyItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CurrencyAdapter extends ControlAdapterNew<CurrencyItem> {
    @Override
    public void setUpSections() {
        sections.clear();
        // A new section is started for the first item and whenever the header id changes.
        long currentId = 0;
        Section section = null;
        for (CurrencyItem item : itemsList) {
            // The null check makes the first item always open a section, even when its header id
            // equals the starting value of currentId.
            if (section == null || item.getHeaderId() != currentId) {
                if (section != null)
                    sections.add(section);

                section = new Section();
                currentId = item.getHeaderId();
                item.getHeaderId();
            }
            if (section != null)
                section.items.add(item);
        }
        // Adds the last section, which the loop has no later id change to push.
        if (section != null)
            sections.add(section);
    }

    @Override
    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int headerViewType) {
        return new HViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_header, parent, false));
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int itemViewType) {
        return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_currency, parent, false));
    }

    @Override
    public List<CurrencyItem> getItemsList() {
        return itemsList;
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public void setItemsList(List list) {
        super.setItemsList(list);
    }

    public class HViewHolder extends HeaderViewHolder {
        public HViewHolder(View view) {
            super(view);
        }

        /**
         * get(0) is safe because setUpSections() never adds a section without at least one item.
         */
        @Override
        public void bind(Section section) {
            ((TextView) itemView).setText(section.items.get(0).groupName);
        }
    }

    public class IViewHolder extends ItemViewHolder {
        public final ImageView flagView;
        public final TextView codeView;
        public final TextView nameView;

        public IViewHolder(View view) {
            super(view);
            flagView = (ImageView) view.findViewById(R.id.image_flag);
            codeView = (TextView) view.findViewById(R.id.text_name);
            nameView = (TextView) view.findViewById(R.id.text_additional);
            view.findViewById(R.id.divider);
        }

        @Override
        public void bind(final CurrencyItem item) {
            codeView.setText(item.code);
            nameView.setText(item.name);
            // The flag is hidden with INVISIBLE rather than GONE, so rows without a flag keep
            // their text aligned with the rows that have one.
            if (!TextUtils.isEmpty(item.flag)) {
                ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item.flag), flagView);
                flagView.setVisibility(View.VISIBLE);
            } else {
                flagView.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on every bind so the closure always refers to the item
            // currently shown in this recycled view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty name are not clickable in effect, and nothing happens
                    // while no listener is set.
                    if (!TextUtils.isEmpty(item.name) && onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }
}
