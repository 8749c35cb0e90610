/*
 * Shows FlightPosition entries as list rows holding a flight-id and a callsign text view. getView
 * creates a FlightPositionViewHolder for a new row, or reads it back from the tag of a recycled
 * one, then passes row and holder to the item's inflateView, which fills the row. The base
 * createViewHolder and viewController hooks are not called by getView; here they return null and
 * the unchanged view.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightPosition;

import java.util.ArrayList;

public class FlightPositionAdapter extends BaseGroupAdapter<FlightPosition> {

	public FlightPositionAdapter(Context mContext, ArrayList<FlightPosition> itemslList)
	{
		super( mContext, R.layout.adapter_item_flight_position, itemslList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		FlightPosition item = itemsList.get( position );

		// Typed as the base holder so a recycled row's tag can be cast back without naming the
		// subclass.
		ControlAdapter.ViewHolder holder;

		if( convertView == null ) {
			convertView = lInflater.inflate( R.layout.adapter_item_flight_position, null );
			holder = new FlightPositionViewHolder( convertView );
			convertView.setTag( holder );
		}
		else {
			holder = (ControlAdapter.ViewHolder) convertView.getTag();
		}

		item.inflateView( convertView, holder );

		return convertView;
	}
	
	public static class FlightPositionViewHolder extends ControlAdapter.ViewHolder { 
		
		public final TextView txtFligthId;		
		public final TextView txtCallsign;
		
		public FlightPositionViewHolder(View convertView){
			txtFligthId = (TextView) convertView.findViewById( R.id.txt_flightId);
			txtCallsign = (TextView) convertView.findViewById( R.id.txt_callsign); 
		}
	}

	/**
	 * For this flat list, a refresh of all sections is a single notifyDataSetChanged.
	 */
	@Override
	public void notifyAllSectionsDataSetChanged()
	{
		notifyDataSetChanged();

	}

	@Override
	public ControlAdapter.ViewHolder createViewHolder(int position, final View convertView)
	{
		return null;
	}

	@Override
	public View viewController(int position, View convertView, ControlAdapter.ViewHolder holder, ViewGroup parent)
	{
		return convertView;
	}
}
