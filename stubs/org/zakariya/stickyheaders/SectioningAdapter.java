/*
 * Stand-in for org.zakariya.stickyheaders.SectioningAdapter (no registry serves the library).
 * Written from the app's calls on top of RecyclerView.Adapter: the subclass describes sections
 * (count, items per section, header/footer presence, user view types) and this class lays them
 * out flat as [header] items [footer] per section, creates the holders by kind and binds each
 * holder with its section and item index.
 */
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_GHOST_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_FOOTER = 3;
    private static final int TYPE_BITS = 4;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private int section;
        private int numberOfItemsInSection;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public boolean isHeader() {
            return false;
        }

        public boolean isGhostHeader() {
            return false;
        }

        public boolean isFooter() {
            return false;
        }

        public int getSection() {
            return section;
        }

        public int getNumberOfItemsInSection() {
            return numberOfItemsInSection;
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        private int positionInSection;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isGhostHeader() {
            return true;
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean isFooter() {
            return true;
        }
    }

    /** One row of the flat layout: its kind, section and index within the section's items. */
    private static final class Row {
        final int kind;
        final int section;
        final int item;

        Row(int kind, int section, int item) {
            this.kind = kind;
            this.section = section;
            this.item = item;
        }
    }

    private List<Row> rows;

    public SectioningAdapter() {
        // A plain notifyDataSetChanged also makes the layout be read again from the sections.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rows = null;
            }
        });
    }

    // ---- what the subclass describes

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionFooterUserType(int sectionIndex) {
        return 0;
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return null;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return null;
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return null;
    }

    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View ghost = new View(parent.getContext());
        return new GhostHeaderViewHolder(ghost);
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    public void onBindGhostHeaderViewHolder(GhostHeaderViewHolder viewHolder, int sectionIndex) {
    }

    // ---- the flat layout

    private List<Row> rows() {
        if (rows == null) {
            List<Row> list = new ArrayList<>();
            int sections = getNumberOfSections();
            for (int s = 0; s < sections; s++) {
                if (doesSectionHaveHeader(s)) {
                    list.add(new Row(TYPE_HEADER, s, -1));
                }
                int items = getNumberOfItemsInSection(s);
                for (int i = 0; i < items; i++) {
                    list.add(new Row(TYPE_ITEM, s, i));
                }
                if (doesSectionHaveFooter(s)) {
                    list.add(new Row(TYPE_FOOTER, s, -1));
                }
            }
            rows = list;
        }
        return rows;
    }

    /** Rebuilds the layout from the subclass's sections and redraws everything. */
    public void notifyAllSectionsDataSetChanged() {
        rows = null;
        notifyDataSetChanged();
    }

    public void notifySectionDataSetChanged(int sectionIndex) {
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    public int getSectionForAdapterPosition(int adapterPosition) {
        return rows().get(adapterPosition).section;
    }

    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        return rows().get(adapterPosition).item;
    }

    public int getAdapterPositionForSectionHeader(int sectionIndex) {
        List<Row> list = rows();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).section == sectionIndex && list.get(i).kind == TYPE_HEADER) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public int getAdapterPositionForSectionItem(int sectionIndex, int itemIndex) {
        List<Row> list = rows();
        for (int i = 0; i < list.size(); i++) {
            Row r = list.get(i);
            if (r.section == sectionIndex && r.kind == TYPE_ITEM && r.item == itemIndex) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public static int unmaskBaseViewType(int viewType) {
        return viewType & (TYPE_BITS - 1);
    }

    public static int unmaskUserViewType(int viewType) {
        return viewType / TYPE_BITS;
    }

    @Override
    public int getItemViewType(int position) {
        Row r = rows().get(position);
        int user;
        switch (r.kind) {
            case TYPE_HEADER:
                user = getSectionHeaderUserType(r.section);
                break;
            case TYPE_FOOTER:
                user = getSectionFooterUserType(r.section);
                break;
            default:
                user = getSectionItemUserType(r.section, r.item);
                break;
        }
        return user * TYPE_BITS + r.kind;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int user = unmaskUserViewType(viewType);
        switch (unmaskBaseViewType(viewType)) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, user);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, user);
            case TYPE_GHOST_HEADER:
                return onCreateGhostHeaderViewHolder(parent);
            default:
                return onCreateItemViewHolder(parent, user);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Row r = rows().get(position);
        holder.section = r.section;
        holder.numberOfItemsInSection = getNumberOfItemsInSection(r.section);
        int user = unmaskUserViewType(getItemViewType(position));
        switch (r.kind) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, r.section, user);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, r.section, user);
                break;
            default:
                ((ItemViewHolder) holder).positionInSection = r.item;
                onBindItemViewHolder((ItemViewHolder) holder, r.section, r.item, user);
                break;
        }
    }
}
