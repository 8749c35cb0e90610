/*
 * Backs a search form whose rows each show an ItemFlightSearch: a hint, the entered text, an icon,
 * an optional remote image and a drag thumb. viewController fills a row from its item and records
 * the row's position in its holder. Each row is a PulledView whose right-side pull calls
 * needRefresh. needRefresh uses that recorded position to find the item, clears its text and
 * image, and passes the pull on to the item's own RefreshListener.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.views.PulledView;
import com.ik.flightherolib.views.PulledView.RefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class FlightSearchAdapter extends ControlAdapter<FlightSearchAdapter.ItemFlightSearch> implements
		RefreshListener {

	public FlightSearchAdapter(Context mContext)
	{
		super( mContext, R.layout.item_flight_search, new ArrayList<ItemFlightSearch>() );
	}

	/**
	 * Appends without notifying the list, so call notifyDataSetChanged afterwards for the row to
	 * appear.
	 */
	public void addItem(ItemFlightSearch item)
	{
		itemsList.add( item );

	}

	@Override
	public ViewHolder createViewHolder(int position, View convertView)
	{
		return new SearchViewHolder( convertView );
	}

	/**
	 * Uses the position that the row's SearchViewHolder recorded on its last bind, so it finds the
	 * right item only after viewController has run for that row.
	 */
	public Object getItem(View view)
	{
		ViewHolder tag = (SearchViewHolder) view.getTag();
		return itemsList.get( tag.position );
	}

	@Override
	public void needRefresh(View rightView)
	{
		ItemFlightSearch item = (ItemFlightSearch) getItem( rightView );
		// Dragging is off while the item is cleared and its listener runs, and it is turned back
		// on once the redraw is requested.
		item.setDraggable(false);
		// Now that text is empty, isEnabled returns false and the hint shows again, and the empty
		// image URL hides the extra image on the next bind.
		ItemFlightSearch.setText2( item, "" );
		ItemFlightSearch.setImageAdditional2( item, "" );
		ItemFlightSearch.getRefreshListener( item ).needRefresh( rightView );
		this.notifyDataSetChanged();
		item.setDraggable( true );
	}

	@Override
	public View viewController(int position, View convertView, ViewHolder holder, ViewGroup parent)
	{
		ItemFlightSearch item = itemsList.get( position );

		SearchViewHolder vholder = (SearchViewHolder) holder;

		vholder.textView.setHint( ItemFlightSearch.getNameId( item ) );
		vholder.textView.setText( ItemFlightSearch.getText3( item ) );
		// Entered text is bold, and an empty field falls back to normal style so the hint shows
		// plain.
		vholder.textView.setTypeface( null,
				TextUtils.isEmpty( ItemFlightSearch.getText3( item ) ) ? Typeface.NORMAL : Typeface.BOLD );

		// Airline, flight and date rows lose dragging on every bind, which overrides both the
		// constructor flag and the true set at the end of needRefresh.
		if( ItemFlightSearch.getImageResId( item ) == R.drawable.ic_airline || ItemFlightSearch.getImageResId( item ) == R.drawable.ic_flight || ItemFlightSearch.getImageResId( item ) == R.drawable.ic_date ) {
			ItemFlightSearch.setDraggable2( item, false );
		}

		if( TextUtils.isEmpty( ItemFlightSearch.getImageAdditional2( item ) )) {
			vholder.imageAddView.setVisibility( View.GONE );
		}
		
		else {
			DisplayImageOptions options;
			
			// Airline logos get rounded corners, the default airline drawable for empty or failed
			// loads, the logo width and right-aligned fitting. Other images are center-cropped at
			// the add-image width.
			if (ItemFlightSearch.getImageResId( item ) == R.drawable.ic_airline) {
				options = mOptionsBuilder.displayer( new RoundedBitmapDisplayer(10) ).showImageForEmptyUri( R.drawable.default_airline ).showImageOnFail( R.drawable.default_airline ).build();
				// The width is changed on the existing layout params, so requestLayout is needed
				// for it to take effect.
				vholder.imageAddView.getLayoutParams().width = mContext.getResources().getDimensionPixelOffset( R.dimen.LogoStyle_width );
				vholder.imageAddView.requestLayout();
				vholder.imageAddView.setScaleType( ScaleType.FIT_END );
			}else  {				
				vholder.imageAddView.setScaleType( ScaleType.CENTER_CROP );
				vholder.imageAddView.getLayoutParams().width = mContext.getResources().getDimensionPixelOffset( R.dimen.item_flight_search_imageadd_height );
				vholder.imageAddView.requestLayout();
				options = mOptionsBuilder.build();
			}
			// Visibility is restored because a recycled row may have been hidden by the
			// empty-image branch.
			vholder.imageAddView.setVisibility( View.VISIBLE );				
			ImageLoader.getInstance().displayImage( ItemFlightSearch.getImageAdditional2( item), vholder.imageAddView, options );			
		}

		// The icon is enabled only while the item has non-empty text.
		vholder.imageView.setEnabled( item.isEnabled() );

		vholder.imageView.setImageResource( ItemFlightSearch.getImageResId( item ) );

		vholder.imageView.setPressed( false );

		if( ItemFlightSearch.isDraggable( item ) ) {
			vholder.dragThumbView.setVisibility( View.VISIBLE );
			vholder.dragThumbView.setFocusable( false );
		}
		else {
			vholder.dragThumbView.setVisibility( View.GONE );
		}

		// Records which item this row shows, and getItem(View), and through it needRefresh, reads
		// this back.
		vholder.position = position;
		// The item keeps its latest row view, and after recycling that view may be showing a
		// different item.
		ItemFlightSearch.setConverView( item, convertView );
		
		return convertView;
	}

	public class SearchViewHolder extends ViewHolder {

		public final TextView textView;
		public final ImageView imageView;
		public final ImageView imageAddView;
		public final ImageView dragThumbView;

		public SearchViewHolder(View view)
		{
			// The cast below requires the row layout's root to be a PulledView. Registering the
			// adapter there routes right-side pulls to needRefresh.
			view.setFocusable( false );
			view.setFocusableInTouchMode( false );
			((PulledView)view).setRightRefreshListener( FlightSearchAdapter.this );
			textView = (TextView) view.findViewById( R.id.text );
			imageView = (ImageView) view.findViewById( R.id.image );
			imageAddView = (ImageView) view.findViewById( R.id.image_add );
			dragThumbView = (ImageView) view.findViewById( R.id.drag_thumb );
		}

	}

	/**
	 * Mutable state for one search row, where the static helpers read and write the same fields as
	 * the instance accessors.
	 */
	public static class ItemFlightSearch { 
		public ItemFlightSearch(int nameID,int textAdd, int imageResId,  boolean isDraggable, RefreshListener refreshListener)
		{
			this.imageResId = imageResId;
			this.nameId = nameID;
			this.textAdd = textAdd;
			this.draggable = isDraggable;
			this.refreshListener = refreshListener;
		}

		public ItemFlightSearch(int nameID, int imageResId, boolean isDraggable, RefreshListener refreshListener)
		{
			// textAdd defaults to 0 when it is not given.
			this(nameID, 0, imageResId, isDraggable, refreshListener);
		}		
		
		
		public String text = "";
		public final int textAdd;
		public final int imageResId;
		public final int nameId;
		public boolean draggable;
		public String imageAdditional = "";
		final public RefreshListener refreshListener;
		public View converView;
		

		public boolean isEnabled()
		{
			// TextUtils.isEmpty treats null as empty, so a null text also disables the row.
			return !TextUtils.isEmpty( text );
		}

		public void setDraggable(boolean draggable)
		{
			this.draggable = draggable;
		}

		public void setImageAdditional(String string)
		{
			this.imageAdditional = string;
		}

		public String getText()
		{
			return text;
		}

		public int getNameID()
		{
			return nameId;
		}

		public int getTextAdd()
		{
			return textAdd;
		}

		public String getImageAdditional()
		{
			return imageAdditional;
		}

		public void setText(String text)
		{
			this.text = text;
		}

		public View getConverView()
		{
			return converView;
		}
		
		public static String setText2(ItemFlightSearch searchItem, String text)
		{
			searchItem.text = text;
			return text;
		}
		
		public static String setImageAdditional2(ItemFlightSearch searchItem, String string)
		{
			searchItem.imageAdditional = string;
			return string;
		}

		public static boolean setDraggable2(ItemFlightSearch searchItem, boolean enabled){
			searchItem.draggable = enabled;
			return enabled;
		}
		
		public static String getText3(ItemFlightSearch searchItem)
		{
			return searchItem.text;
		}				
		
		public static RefreshListener getRefreshListener(ItemFlightSearch searchItem)
		{
			return searchItem.refreshListener;
		}

		public static int getNameId(ItemFlightSearch searchItem)
		{
			return searchItem.nameId;
		}

		public static int getImageResId(ItemFlightSearch searchItem)
		{
			return searchItem.imageResId;
		}

		public static View setConverView( ItemFlightSearch searchItem, View view){
			searchItem.converView = view;
			return view;
		}

		
		public static boolean isDraggable(ItemFlightSearch searchItem) {
			return searchItem.draggable;
		}

		public static String getImageAdditional2(ItemFlightSearch searchItem)
		{
			return searchItem.imageAdditional;
		}

	}
}
