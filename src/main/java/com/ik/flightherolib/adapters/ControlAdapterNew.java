/*
 * Provides the shared base for sectioned lists with sticky headers on top of the stickyheaders
 * SectioningAdapter. Subclasses rebuild the public sections list from itemsList in setUpSections()
 * and supply concrete header and item holders. The library then asks for counts and bindings per
 * section index. Every mutator here follows the same order: change itemsList, rebuild sections,
 * then call notifyAllSectionsDataSetChanged(), so the counts the library reads always match the
 * rebuilt sections. Every section gets a header and none gets a footer.
 */
package com.ik.flightherolib.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.objects.BaseGroupObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Sections are derived from itemsList and are stale until setUpSections() runs. listToShow is only
 * cleared of removed items here.
 */
public abstract class ControlAdapterNew<T> extends SectioningAdapter implements ItemsProvider<T> {
    public List<T> itemsList;
    public List<Section> sections = new ArrayList<>();
    public List<T> listToShow = new ArrayList<>();
    public DisplayImageOptions.Builder mOptionsBuilder;

    public OnItemClickListener onItemClickListener;
    public Set<String> checkedItems;
    public OnItemRemoveListener<T> removeListener;

    public ControlAdapterNew() {
        itemsList = new ArrayList<>();
        // Image options start with in-memory caching enabled; subclasses can add further options
        // to this builder before building it.
        mOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true);
    }

    public abstract void setUpSections();

    public Set<String> getCheckedItems() {
        return checkedItems;
    }

    public void setCheckedItems(Set<String> checkedItems) {
        this.checkedItems = checkedItems;
    }

    /**
     * Indexes the flat itemsList, not the sectioned layout, so a position here does not match a
     * section and item index pair.
     */
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Reads the current sections list, so it throws if sectionIndex is outside the range last
        // built by setUpSections().
        return sections.get(sectionIndex).items.size();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerIndex) {
        // The cast only succeeds because onCreateHeaderViewHolder returns this class's own
        // HeaderViewHolder subtype.
        HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
        headerHolder.bind(sections.get(sectionIndex));
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.bind(sections.get(sectionIndex).items.get(itemIndex));
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    /**
     * The ghost header is a plain empty View with match_parent width and wrap_content height, so
     * it has no content of its own.
     */
    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerViewType) {
        return createHeaderViewHolder(parent, headerViewType);
    }

    public abstract HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int headerViewType);

    public abstract ItemViewHolder createItemViewHolder(ViewGroup parent, int itemViewType);

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return createItemViewHolder(parent, itemType);
    }

    /**
     * Removes the first equal element from both lists, rebuilds and redraws the sections, and only
     * then notifies the optional listener, so the listener sees the updated adapter.
     */
    public void remove(T item) {
        itemsList.remove(item);
        listToShow.remove(item);
        setUpSections();
        notifyAllSectionsDataSetChanged();
        if (removeListener != null) {
            removeListener.onItemRemoved(item);
        }
    }

    /**
     * Copies the given items into the existing itemsList instead of keeping the caller's list, so
     * the reference held by itemsList never changes.
     */
    @Override
    public void setItemsList(List<T> items) {
        itemsList.clear();
        itemsList.addAll(items);
        setUpSections();
        notifyAllSectionsDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setRemoveListener(OnItemRemoveListener<T> removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * One group of consecutive items shown under a single header; its contents are filled by the
     * subclass's setUpSections().
     */
    public class Section {
        public ArrayList<T> items = new ArrayList<>();
    }

    public abstract class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }

        public abstract void bind(Section section);
    }

    public abstract class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }

        public abstract void bind(T item);
    }


    public interface OnItemClickListener<T extends BaseGroupObject> {
        void onItemClick(T item);
    }

    public interface OnItemRemoveListener<T> {
        void onItemRemoved(T item);
    }
}
