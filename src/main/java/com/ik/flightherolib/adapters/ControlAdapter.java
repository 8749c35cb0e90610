/*
 * Generic base for list adapters that are backed by a List<T> and can mix native ads into rows.
 * getView inflates or recycles a row and, when ads are on, lets the ad base class wrap or refresh
 * it. It then attaches a ViewHolder from createViewHolder and hands binding to the subclass's
 * viewController. The items list is held by reference, so add, remove and reset change the
 * caller's list and then notify the view.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ik.flightherolib.nativead.BaseNativeAdAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ControlAdapter<T> extends BaseNativeAdAdapter implements ItemsProvider<T> {
    public final LayoutInflater lInflater;
    public final Context mContext;
    public DisplayImageOptions.Builder mOptionsBuilder = new DisplayImageOptions
            .Builder()
            .cacheInMemory(true);
    public int mResLayout;
    public List<T> itemsList;
    public List<T> listToShow = new ArrayList<T>();
    public OnItemClickListener onItemClickListener;
    public OnItemRemoveListener<T> removeListener;
    public Set<String> checkedItems;

    public ControlAdapter(Context ctx, List<T> itemsList) {
        // Passes -1 as the layout, which gets past the zero check in the main constructor, so
        // mResLayout holds -1 until it is reassigned.
        this(ctx, -1, itemsList);
    }

    public ControlAdapter(Context ctx, int resource, List<T> itemsList) {
        super();

        // Only 0 is rejected as a layout id; any other value, including -1, is accepted.
        if (resource == 0 || ctx == null) {
            throw new InvalidParameterException("context can not be null or resLayout can not be empty");
        }

        this.mResLayout = resource;
        this.mContext = ctx;
        // Stored by reference, so later changes made through this adapter show up in the caller's
        // list.
        this.itemsList = itemsList;

        lInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(T t) {
        itemsList.add(t);
        notifyDataSetChanged();
    }

    public Set<String> getCheckedItems() {
        return checkedItems;
    }

    /**
     * The subclass's binding step. It receives the view returned after any ad wrapping and a
     * holder already set to this position, and its return value is the row the list displays.
     */
    public abstract View viewController(final int position, View v, final ViewHolder holder, final ViewGroup parent);

    /**
     * Builds the holder for a freshly inflated row. getView tolerates a null return.
     */
    public abstract ViewHolder createViewHolder(int position, View v);

    public static abstract class ViewHolder {
        public int position;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsList.get(position);
    }

    public T getItemAtPosition(int position) {
        return itemsList.get(position);
    }

    @Override
    public List<T> getItemsList() {
        return itemsList;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup group) {
        View v = convertView;
        ViewHolder holder;
        if (v == null) {
            v = lInflater.inflate(mResLayout, group, false);
            // With ads on, the base class may return a different view, and the holder is built
            // from and tagged onto that returned view.
            if(super.isAddAds()) {
                v = super.getView(position, v, group);        // Native ad initialize
            }

            holder = createViewHolder(position, v);
            v.setTag(holder);
        } else {
            if(super.isAddAds()) {
                // The ad refresh runs before the tag is read, so the holder comes from whichever
                // view the ad base class returns.
                v = super.updateView(position, v, group);      // Native ad update
            }
            holder = (ViewHolder) v.getTag();
        }

        if(holder != null) {
            holder.position = position;
        }

        return viewController(position, v, holder, group);
    }

    @Override
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    public void notifyHeaders() {
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Positions at or past the end are ignored. The remove listener is called only after the
        // list and view are updated, and it receives the removed item and its old position.
        if (getCount() > position) {
            T item = itemsList.get(position);
            itemsList.remove(position);
            notifyDataSetChanged();
            if (removeListener != null) {
                removeListener.onItemRemoved(item, position);
            }
        }

    }

    public void reset() {
        itemsList.clear();
        notifyDataSetChanged();
    }

    public void setCheckedItems(Set<String> checkedItems) {
        this.checkedItems = checkedItems;
    }

    @Override
    public void setItemsList(List<T> itemsList) {
        // Swaps the backing list without notifying, so callers need to call notifyDataSetChanged
        // for the view to change.
        this.itemsList = itemsList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setRemoveListener(OnItemRemoveListener<T> removeListener) {
        this.removeListener = removeListener;
    }

    public interface OnItemClickListener {
        void onItemClick(ControlAdapter<?> adapter, View v, int id);
    }

    public interface OnItemRemoveListener<T> {
        void onItemRemoved(T object, int position);
    }
}
