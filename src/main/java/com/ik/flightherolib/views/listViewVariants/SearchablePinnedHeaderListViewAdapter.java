package com.ik.flightherolib.views.listViewVariants;

import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A sectioning adapter over one list that can be searched: getFilter keeps the items doFilter
 * accepts. Rows show a letter label where a new section of the indexer begins (bindSectionHeader).
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends SectioningAdapter implements Filterable {

    private SectionIndexer sectionIndexer;
    private List<T> filteredList;
    private CharSequence lastQuery;
    private boolean headerViewVisible = true;

    public abstract CharSequence getSectionTitle(int sectionIndex);

    public abstract ArrayList<T> getOriginalList();

    public abstract boolean doFilter(T item, CharSequence constraint);

    /** A new indexer means new data: the last search is applied to it again. */
    public void setSectionIndexer(SectionIndexer indexer) {
        sectionIndexer = indexer;
        filteredList = null;
        if (lastQuery != null && lastQuery.length() > 0) {
            filteredList = filterList(lastQuery);
        }
        notifyAllSectionsDataSetChanged();
    }

    /** Shows or hides the section letter labels of the rows. */
    public void setHeaderViewVisible(boolean visible) {
        headerViewVisible = visible;
        notifyAllSectionsDataSetChanged();
    }

    public SectionIndexer getSectionIndexer() {
        return sectionIndexer;
    }

    public Object[] getSections() {
        return sectionIndexer == null ? new Object[0] : sectionIndexer.getSections();
    }

    private List<T> shownList() {
        if (filteredList != null) {
            return filteredList;
        }
        List<T> original = getOriginalList();
        return original == null ? new ArrayList<T>() : original;
    }

    /** Null for a position outside the list (rows look at their neighbours through it). */
    public T getItem(int position) {
        List<T> shown = shownList();
        return position >= 0 && position < shown.size() ? shown.get(position) : null;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return shownList().size();
    }

    /**
     * The label shows the section title on the first row of an indexer section and is hidden on
     * the others; the divider shows under rows followed by one of the same section. While a
     * search narrows the list, the rows carry no labels.
     */
    public void bindSectionHeader(TextView headerView, View dividerView, int position) {
        boolean indexed = sectionIndexer != null && filteredList == null;
        int section = indexed ? sectionIndexer.getSectionForPosition(position) : -1;
        boolean first = indexed && sectionIndexer.getPositionForSection(section) == position;
        if (headerView != null) {
            if (first && headerViewVisible) {
                headerView.setText(getSectionTitle(section));
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
        if (dividerView != null) {
            boolean lastOfSection = indexed && (position + 1 >= shownList().size()
                    || sectionIndexer.getSectionForPosition(position + 1) != section);
            dividerView.setVisibility(lastOfSection ? View.GONE : View.VISIBLE);
        }
    }

    private List<T> filterList(CharSequence constraint) {
        List<T> result = new ArrayList<>();
        List<T> original = getOriginalList();
        if (original != null) {
            for (T item : original) {
                if (doFilter(item, constraint)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<T> list = constraint == null || constraint.length() == 0 ? null : filterList(constraint);
                results.values = list;
                results.count = list == null ? 0 : list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                lastQuery = constraint;
                filteredList = (List<T>) results.values;
                notifyAllSectionsDataSetChanged();
            }
        };
    }
}
