/*
 * Describes one entry of an info list: a title string resource, a layout resource, an optional
 * fragment, and flags for row height, readiness and pull-to-refresh. The row view is inflated
 * lazily on the first createView call and cached in the view field. hide, show and performClick
 * act on that cached view and do nothing until it exists. Equality and hashing use only the two
 * resource ids and the fragment.
 */
package com.ik.flightherolib.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;

public class BaseInfoItem {
	
	public interface FragmentReadyListener{
		public boolean isReady();
	}
	
	public interface ViewCreator{
		public View onViewCreate(LayoutInflater layoutInflater, View view);
	}

	public final int itemNameStringId;
	public final int itemViewId;
	public final BaseFragment itemFragment;
	public final ViewCreator viewCreator;
	/**
	 * True gives every row the fixed list-item height from dimensions; false lets the row wrap its
	 * content.
	 */
	public boolean useItemHeight = true;
	public boolean pullToRefreshEnabled = false;
	/**
	 * When null, isReady reports the item as ready.
	 */
	public FragmentReadyListener readyListener;
	/**
	 * Cached row view; stays null until createView first runs.
	 */
	public View view;

	/**
	 * Shortest form: no fragment and no view creator, fixed height, no ready listener,
	 * pull-to-refresh off.
	 */
	public BaseInfoItem(int itemNameStringId, int itemViewId){
		this(itemNameStringId, null, itemViewId, null, true, null, false);
	}

	public BaseInfoItem(int itemNameStringId, int itemViewId, ViewCreator viewCreator) {
		this(itemNameStringId, null, itemViewId, viewCreator, true, null, false);
	}
	
	public BaseInfoItem(int itemNameStringId, BaseFragment itemFragment, int itemViewId, boolean useItemHeight){
		this(itemNameStringId, itemFragment, itemViewId, null, useItemHeight, null, false);
	}
	
	public BaseInfoItem(int itemNameStringId, BaseFragment itemFragment, int itemViewId, ViewCreator viewCreator, boolean useItemHeight){
		this(itemNameStringId, itemFragment, itemViewId, viewCreator, useItemHeight, null, false);
	}
	
	public BaseInfoItem(int itemNameStringId, BaseFragment itemFragment, int itemViewId, FragmentReadyListener readyListener) {
		this(itemNameStringId, itemFragment, itemViewId, null, true, readyListener, false);
	}
	
	public BaseInfoItem(int itemNameStringId, BaseFragment itemFragment, int itemViewId, FragmentReadyListener readyListener, boolean pullToRefreshEnabled){
		this(itemNameStringId, itemFragment, itemViewId, null, true, readyListener, pullToRefreshEnabled);
		
	}
	
	public BaseInfoItem(int itemNameStringId, BaseFragment itemFragment, int itemViewId, ViewCreator viewCreator, FragmentReadyListener readyListener){
		this(itemNameStringId, itemFragment, itemViewId, viewCreator, true, readyListener, false);
	}

	/**
	 * Every other constructor delegates here, passing null for omitted objects, true for height
	 * and false for pull-to-refresh.
	 */
	public BaseInfoItem(int itemNameStringId, BaseFragment itemFragment, int itemViewId, ViewCreator viewCreator, boolean useItemHeight, FragmentReadyListener readyListener, boolean pullToRefreshEnabled) {
		this.itemNameStringId = itemNameStringId;
		this.itemFragment = itemFragment;
		this.itemViewId = itemViewId;
		this.viewCreator = viewCreator;
		this.useItemHeight = useItemHeight;
		this.readyListener = readyListener;
		this.pullToRefreshEnabled = pullToRefreshEnabled;
	}
	
	/**
	 * Returns this so calls can be chained; does nothing before the view is inflated.
	 */
	public BaseInfoItem hide(){
		if(view != null)
			view.setVisibility(View.GONE);
		return this;
	}
	
	public boolean containsFragment(Fragment fragment){
		// A null itemFragment never matches, even when the argument is null too.
		return itemFragment == null ? false : itemFragment.equals(fragment);
	}
	
	public boolean isReady(){
		return readyListener == null ? true : readyListener.isReady();
	}
	
	public boolean isPullToRefreshEnabled(){
		return pullToRefreshEnabled;
	}
	
	public int getItemNameStringId() {
		return itemNameStringId;
	}

	public int getItemViewId() {
		return itemViewId;
	}
	
	public BaseFragment getItemFragment(){
		return itemFragment;
	}
	
	public View createView(LayoutInflater layoutInflater){
		// Inflation happens only once, so later calls return the same view and the viewCreator
		// hook runs at most once per item.
		if(view == null){
			// Inflated with no parent, so the layout root's params are not applied; explicit list
			// params are set next.
			view = layoutInflater.inflate(itemViewId, null);
			// fixed list item height, or wrap the content
			int itemHeight = useItemHeight ? FlightHero.getInstance().getResources().getDimensionPixelSize(R.dimen.info_activity_list_item_height) : ViewGroup.LayoutParams.WRAP_CONTENT;
			// Width always fills the list; AbsListView params are needed because the view becomes
			// an adapter row.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			view.setLayoutParams(layoutParams);
			// The creator fills in the freshly inflated view; its return value is ignored.
			if(viewCreator != null)
				viewCreator.onViewCreate(layoutInflater, view);
		}
		return view;
	}
	
	public BaseInfoItem performClick(){
		if(view != null)
			view.performClick();
		return this;
	}

	public boolean isHided() {
		return view.getVisibility() != View.VISIBLE;
	}
	
	@Override
	public boolean equals(Object o) {
		// Two items are equal when both resource ids match and their fragments are both null or
		// equal; the view and flags are not compared.
		return o instanceof BaseInfoItem ? ((BaseInfoItem) o).itemNameStringId == itemNameStringId && ((BaseInfoItem) o).itemViewId == itemViewId && (((BaseInfoItem) o).itemFragment == null ? itemFragment == null : ((BaseInfoItem) o).itemFragment.equals(itemFragment)) : false;
	}
	
	@Override
	public int hashCode() {
		// Example: ids 3 and 5 with no fragment give (3+5+0)*31+13 = 261.
		return (itemNameStringId + itemViewId + (itemFragment == null ? 0 : itemFragment.hashCode())) * 31 + 13;
	}

	public BaseInfoItem show() {
		if(view != null)
			view.setVisibility(View.VISIBLE);
		return this;
	}

}
