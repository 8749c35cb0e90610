/*
 * Supplies a list of flight-number strings to an Android list, one row per string. The constructor
 * keeps the caller's list by reference in place of the default empty one, so getNumbers returns
 * that same list.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ik.flightherolib.R;

import java.util.ArrayList;
import java.util.List;

public class FlightNumberAdapter extends BaseAdapter {

	public List<String> numbers = new ArrayList<String>();
	public LayoutInflater inflater;

	public FlightNumberAdapter(Context context, List<String> numbers)
	{
		this.numbers = numbers;
		this.inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public int getCount()
	{
		return numbers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return numbers.get( position );
	}

	public String getNumber(int position)
	{
		return (String) getItem( position );
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if( convertView == null ) {
			// Passing the parent with attach set to false lets the row's layout params apply while
			// the list itself adds the row.
			convertView = inflater.inflate( R.layout.item_flight_number, parent, false );
		}

		String number = getNumber( position );

		TextView numberText = (TextView) convertView.findViewById( R.id.flight_number );

		numberText.setText( number );

		return convertView;
	}

	public List<String> getNumbers()
	{
		return numbers;
	}

}
