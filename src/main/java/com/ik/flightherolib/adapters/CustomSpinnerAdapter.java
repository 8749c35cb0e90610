/*
 * Renders a string list for a Spinner, styling the closed view and the dropdown rows differently.
 * getView and getDropDownView both go through getCustomView() with a flag that selects taupe 16sp
 * text on a grey background for dropdown rows. The closed view gets white text sized from an
 * action-bar dimension in pixels, a transparent background and a right margin.
 */
package com.ik.flightherolib.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ik.flightherolib.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public ArrayList<String> items;
	public Context context;
	public LayoutInflater inflater;

	public CustomSpinnerAdapter(Context context, ArrayList<String> items) {
		super(context, R.layout.spinner_row, items);
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		return getCustomView(position, cnvtView, prnt, true);
	}

	@Override
	public View getView(int pos, View cnvtView, ViewGroup prnt) {
		return getCustomView(pos, cnvtView, prnt, false);
	}

	public View getCustomView(final int pos, View cnvtView, ViewGroup prnt, boolean isDropdown) {
		// A new row is inflated on every call and cnvtView is never reused.
		View row = inflater.inflate(R.layout.spinner_row, prnt, false);
		final TextView textView = (TextView) row.findViewById(R.id.tvCategory);
		textView.setText(items.get(pos).toString());
		textView.setTextColor(ContextCompat.getColor(prnt.getContext(),
												   isDropdown ? R.color.taupe : android.R.color.white));
		// The unit changes with the value: 16 is read as scaled pixels, while getDimension()
		// already returns raw pixels, so COMPLEX_UNIT_PX keeps it from being scaled twice.
		textView.setTextSize(isDropdown ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX,
						   isDropdown ? 16f : prnt.getContext().getResources()
												  .getDimension(R.dimen.textsize_actionbar_main));
		row.setBackgroundColor(ContextCompat.getColor(prnt.getContext(),
															isDropdown ? R.color.grey50 : android.R.color.transparent));
		if (!isDropdown) {
			// The cast requires the text view's parent in spinner_row to be a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			lp.setMargins(0, 0, prnt.getContext().getResources().getDimensionPixelOffset(R.dimen.info_margin), 0);
			textView.setLayoutParams(lp);
		}
		return row;
	}

}
