package com.ik.flightherolib.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.TicketObject.GateItem;
import com.ik.flightherolib.objects.TicketObject.GateItem.PaymentType;
import com.ik.flightherolib.objects.TicketObject.TicketItem;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.webdata.WebDataCurrencyYahoo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One group per TicketItem and one child per gate key in that item's nativePrices map. Children
 * are indexed in the map's key iteration order, so the map must not change while the list is
 * shown.
 */
public class FlightInfoTicketsAdapter extends BaseExpandableListAdapter {

	public LayoutInflater inflater;
	public List<TicketItem> items;

	public int iconPadding;

	/**
	 * A value of -1 means no rate has been loaded. Only setCurrency with a non-empty currency
	 * changes it.
	 */
	public double exchangeRate = -1;
	/**
	 * When empty, gate prices keep their own currency code and totals are labelled "$".
	 */
	public String currency = "";

	public DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory( true )
		.displayer( new RoundedBitmapDisplayer( 10 ) )
		.showImageOnFail( R.drawable.default_airline )
		.showImageForEmptyUri( R.drawable.default_airline )
		.build();

	public FlightInfoTicketsAdapter(Context mContext, List<TicketItem> items)
	{
		this.items = items;

		inflater = LayoutInflater.from( mContext );

		// Converts 2dp to pixels and truncates the result. For example, a density of 1.5 gives 3
		// px.
		iconPadding = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources()
				.getDisplayMetrics() );
	}

	/**
	 * Gets a child from a particular group.
	 * 
	 * @param groupPosition
	 *            Index of the group that has the child
	 * @param childPosition
	 *            Index of the child to return
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		// Copies the keys into a new list on every call. getChildView indexes the same way, so
		// both must follow one ordering.
		return new ArrayList<GateItem>( items.get( groupPosition ).nativePrices.keySet() ).get( childPosition );
	}

	/**
	 * Gets the ID for a child within a particular group.
	 * 
	 * @param groupPosition
	 *            Index of the group that has the child
	 * @param childPosition
	 *            Index of the child to return
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// IDs are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	/**
	 * Gets a child from a particular group. A reusable view can be passed in.
	 * 
	 * @param groupPosition
	 *            Index of the group that has the child
	 * @param childPosition
	 *            Index of the child to return
	 * @param isLastChild
	 *            Whether the child being returned is the last child within the
	 *            group
	 * @param convertView
	 *            A reusable view that this function should try to use
	 * @param parent
	 *            A group that the convertView will eventually be attached to
	 */
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{

		GateViewHolder holder;

		if( convertView == null ) {
			convertView = inflater.inflate( R.layout.adapter_item_flight_ticket_gate, null );
			holder = new GateViewHolder( convertView );
			convertView.setTag( holder );
		}
		else {
			holder = (GateViewHolder) convertView.getTag();
		}

		TicketItem item = items.get( groupPosition );

		// Uses the same key ordering as getChild, so childPosition picks the same gate.
		GateItem gateItem = new ArrayList<GateItem>( item.nativePrices.keySet() ).get( childPosition );
		
		// Stays -1 when no display currency is set, which keeps the native price.
		double rate = -1;
		
		if( !TextUtils.isEmpty( currency )) { 
			// The gate's currency code must be non-null here; it is upper-cased before the lookup.
			rate = WebDataCurrencyYahoo.getExhange( gateItem.currencyCode
					.toUpperCase(), this.currency );
		}

		holder.gateView.setText( gateItem.label );

		// The unboxing on the next line throws if a gate maps to a null price.
		Double value = item.nativePrices.get( gateItem );

		if( value > 0 ) {
			// Converts only with a positive, finite rate. For example, 120.0 at rate 0.9 shows
			// "108.00" plus the display currency. Otherwise the raw double and the gate's code are
			// shown, e.g. "120.0".
			if( rate > 0 && !Double.isInfinite( rate ) ) { 
				L.log("prices", value);
				L.log("curr", rate);
				DecimalFormat df = new DecimalFormat("0.00");
				holder.priceView.setText( df.format(value * rate) + " " + currency );
			} else 
				holder.priceView.setText( value + " " + gateItem.currencyCode );

		}
		else {
			// Clears the text so a recycled row never keeps the previous gate's price.
			holder.priceView.setText( "" );
		}

		// Recycled rows still hold the earlier gate's icons; without this call, icons would pile
		// up.
		holder.paymentLayout.removeAllViews();
		
		for( PaymentType payType : gateItem.paymentMethods ) {
			ImageView view = new ImageView( convertView.getContext() );
			view.setImageResource( payType.res );

			view.setPadding( iconPadding, iconPadding, iconPadding, iconPadding );
			holder.paymentLayout.addView( view );
		}

		convertView.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
			}
		} );

		return convertView;
	}

	/**
	 * Gets the number of children in a specified group.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		// The count must equal the number of keys that getChild and getChildView index into.
		return items.get( groupPosition ).nativePrices.size();
	}

	/**
	 * Gets the data associated with the given group.
	 * 
	 * @param groupPosition
	 *            The position of the group
	 */
	@Override
	public Object getGroup(int groupPosition)
	{
		return items.get( groupPosition );
	}

	/**
	 * Gets the number of groups.
	 */
	@Override
	public int getGroupCount()
	{
		return items.size();
	}

	/**
	 * Gets the ID for the group at the given position. This group ID must be
	 * unique across groups. The combined ID (see
	 * {@link #getCombinedGroupId(long)}) must be unique across ALL items
	 * (groups and all children).
	 * 
	 * @param groupPosition
	 *            The position of the group for which the ID is wanted
	 */
	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	/**
	 * Gets a view that displays the given group. This View is only for the
	 * group--the Views for the group's children will be fetched using
	 * {@link #getChildView(int, int, boolean, View, ViewGroup)}.
	 * 
	 * @param groupPosition
	 *            The position of the group for which the View is returned
	 * @param isExpanded
	 *            Whether the group is expanded or collapsed
	 * @param convertView
	 *            The old view to reuse, if possible. You should check that this
	 *            view is non-null and of an appropriate type before using. If
	 *            it is not possible to convert this view to display the correct
	 *            data, this method can create a new view.
	 * @param parent
	 *            The parent that this view will eventually be attached to
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;

		if( convertView == null ) {
			convertView = inflater.inflate( R.layout.adapter_item_flight_ticket, null );
			holder = new GroupViewHolder( convertView );
			convertView.setTag( holder );
		}
		else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		TicketItem item = items.get( groupPosition );

		// Each ticket must have a non-null mainAirline.
		holder.airlineCodeView.setText( item.mainAirline.getNameWithCode() );

		double rating = item.mainAirline.rate.averageRate;

		// A rating of zero or less shows an empty label.
		if( rating > 0 ) {
			holder.rateView.setText( String.valueOf( rating ) );
		}
		else {
			holder.rateView.setText( "" );
		}

		if( item.total > 0 ) {
			// NaN also passes this test, as does any rate of 0 or more. The total is converted
			// with exchangeRate.
			if( !TextUtils.isEmpty( currency ) && !( exchangeRate < 0 ) ) {
				// Rounds half up by adding 0.5 and truncating, so 149.5 becomes 150. This holds
				// here because total is positive.
				holder.totalPriceView.setText( String.valueOf( (int) ( item.total * exchangeRate + 0.5 ) ) + " " + currency );
			}
			else {
				holder.totalPriceView.setText( String.valueOf( (int) ( item.total + 0.5 ) ) + "$" );
			}

		}
		else {
			// Totals of zero or less show the literal text "NULL".
			holder.totalPriceView.setText( "NULL" );
		}

		return convertView;
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 */
	@Override
	public boolean hasStableIds()
	{
		// False because group and child IDs are positions.
		return false;
	}

	/**
	 * Whether the child at the specified position is selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	public class GateViewHolder extends ControlAdapter.ViewHolder {
		public final TextView gateView;
		public final TextView priceView;
		public final LinearLayout paymentLayout;

		public GateViewHolder(View convertView)
		{
			super();
			gateView = (TextView) convertView.findViewById( R.id.gate );
			priceView = (TextView) convertView.findViewById( R.id.price );
			paymentLayout = (LinearLayout) convertView.findViewById( R.id.payment );
		}
	}

	public class GroupViewHolder extends ControlAdapter.ViewHolder {
		public final TextView airlineCodeView;
		public final TextView rateView;
		public final TextView totalPriceView;

		public GroupViewHolder(View converView)
		{
			super();
			final ImageView imageView = (ImageView) converView.findViewById( R.id.image );
			airlineCodeView = (TextView) converView.findViewById( R.id.airline_code );
			rateView = (TextView) converView.findViewById( R.id.rate);
			totalPriceView = (TextView) converView.findViewById( R.id.price );

		}
	}
	
	public List<TicketItem> getItems() { 
		return items;
	}
	
	/**
	 * Does not refresh views, so the caller must notify the adapter. With an empty or null
	 * currency, the previous exchangeRate is kept.
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
		if( !TextUtils.isEmpty( currency )) {
			exchangeRate = WebDataCurrencyYahoo.getExhange( "USD", currency );
		}
	}
}
