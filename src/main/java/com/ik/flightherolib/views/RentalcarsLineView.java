/*
 * One row of the rental-car location picker. It inflates its layout into itself, looks up the
 * icon, label, value text and separator, and switches between two icon resources to mark the row
 * as set or unset. Each row starts with its disabled icon, and its separator is shown only when
 * enableSeparator is called. The owner supplies the click listener, and the owner also fills the
 * public text view.
 */
package com.ik.flightherolib.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ik.flightherolib.R;

public class RentalcarsLineView extends FrameLayout {

	public final ImageView image;
	public final TextView label;
	public final TextView text;
	public final View separator;
	public final int imgresEnabled;
	public final int imgresDisabled;

	/**
	 * Resolves the label string resource, then uses the String constructor.
	 */
	public RentalcarsLineView(Context context, int labelresId, int imgrEnabled,
			int imgrDisabled, View.OnClickListener listener) {
		this(context, context.getString(labelresId), imgrEnabled, imgrDisabled, listener);
	}

	public void disableImg() {
		image.setImageResource(imgresDisabled);
	}

	public void enableImg() {
		image.setImageResource(imgresEnabled);
	}

	/**
	 * Nothing in this class hides the separator again.
	 */
	public void enableSeparator() {
		separator.setVisibility(View.VISIBLE);
	}

	/**
	 * The layout is inflated with attachToRoot true, so its children become children of this
	 * FrameLayout. The findViewById lookups below depend on that step having run first.
	 */
	public RentalcarsLineView(Context context, String label, int imgrEnabled,
			int imgrDisabled, View.OnClickListener listener) {
		super(context);

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_rentalcars_line, this, true);

		image = (ImageView) findViewById(R.id.image_rentalcars);
		this.label = (TextView) findViewById(R.id.label_rentalcars);
		text = (TextView) findViewById(R.id.text_rentalcars);
		separator = findViewById(R.id.separator_rentalcars);

		this.label.setText(label);

		imgresEnabled = imgrEnabled;
		imgresDisabled = imgrDisabled;

		// A new row always shows the unset icon until the owner calls enableImg.
		disableImg();
		setOnClickListener(listener);
	}
}
