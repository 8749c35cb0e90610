/*
 * A vertical stack of three RentalcarsLineView rows, for country, city and location, that fills in
 * a RentalcarsItem one level at a time. Clicking a row runs a database query in an AsyncTask and
 * then shows a single-choice dialog on the UI thread. Picking a different value clears every field
 * below that level and calls setLocation. setLocation redraws the icons and texts and decides
 * which rows can be clicked. The city row only becomes clickable once a country is set, and the
 * location row only once a city is set.
 */
package com.ik.flightherolib.views;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.database.tables.AbstractTable;
import com.ik.flightherolib.objects.RentalcarsItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RentalcarsLocationView extends LinearLayout implements View.OnClickListener {

	/**
	 * A cache filled on the first country click and then reused, shared by every instance of this
	 * view. It is never reloaded, and the country dialog's callback reads from it directly.
	 */
	public static List<String> countries;

	public RentalcarsLineView countryView;
	public RentalcarsLineView cityView;
	public RentalcarsLineView locationView;

	/**
	 * The current selection. The dialog callbacks call equals on its country, city and location,
	 * so those fields must be non-null.
	 */
	public RentalcarsItem data = new RentalcarsItem();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public RentalcarsLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public RentalcarsLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RentalcarsLocationView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Reads the three row labels by styleable index, plus two flags, all from XML. Without attrs
	 * the labels stay empty and both flags stay false.
	 */
	private void init(Context context, AttributeSet attrs) {

		setOrientation(VERTICAL);

		String country = "";
		String city = "";
		String location = "";
		boolean isLastViewSeparated = false;
		boolean isDropoff = false;

		if (attrs != null) {
			// The TypedArray is recycled in finally, so it is released even if a read throws.
			TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RentalcarsLocationView, 0, 0);
			try {
				country = ta.getString(0);
				city = ta.getString(1);
				location = ta.getString(2);
				isLastViewSeparated = ta.getBoolean(R.styleable.RentalcarsLocationView_bottomSeparatorVisible, false);
				isDropoff = ta.getBoolean(R.styleable.RentalcarsLocationView_dropoff, false);
			} finally {
				ta.recycle();
			}
		}

		// The dropoff flag chooses the dropoff icon set, and otherwise the pickup set is used. The
		// row ids are identical in both branches, and onClick dispatches on those ids.
		if (isDropoff) {
			countryView = new RentalcarsLineView(context, country,
					R.drawable.taxi_icon_country_dropoff, R.drawable.taxi_icon_country_dropoff_disabled, this);
			countryView.setId(R.id.rentalcars_country_view);

			cityView = new RentalcarsLineView(context, city,
					R.drawable.taxi_icon_city_dropoff, R.drawable.taxi_icon_city_dropoff_disabled, this);
			cityView.setId(R.id.rentalcars_city_view);

			locationView = new RentalcarsLineView(context, location,
					R.drawable.taxi_icon_location_dropoff, R.drawable.taxi_icon_location_dropoff_disabled, this);
			locationView.setId(R.id.rentalcars_location_view);

		} else {
			countryView = new RentalcarsLineView(context, country,
					R.drawable.taxi_icon_country_pickup, R.drawable.taxi_icon_country_pickup_disabled, this);
			countryView.setId(R.id.rentalcars_country_view);

			cityView = new RentalcarsLineView(context, city,
					R.drawable.taxi_icon_city_pickup, R.drawable.taxi_icon_city_pickup_disabled, this);
			cityView.setId(R.id.rentalcars_city_view);

			locationView = new RentalcarsLineView(context, location,
					R.drawable.taxi_icon_location_pickup, R.drawable.taxi_icon_location_pickup_disabled, this);
			locationView.setId(R.id.rentalcars_location_view);
		}

		// The first two rows always get a separator. The last row gets one only when
		// bottomSeparatorVisible is set.
		countryView.enableSeparator();
		cityView.enableSeparator();

		if (isLastViewSeparated) {
			locationView.enableSeparator();
		}

		// The row constructor's setOnClickListener makes each row clickable, so these two calls
		// must come after construction. They leave only the country row active until setLocation
		// unlocks the others.
		cityView.setClickable(false);
		locationView.setClickable(false);

		addView(countryView);
		addView(cityView);
		addView(locationView);
	}

	public RentalcarsItem getData() {
		return data;
	}

	@Override
	public void onClick(View v) {

		// Finds out which row was clicked by comparing view ids.
		if (v.getId() == countryView.getId()) {

			new AsyncTask<Void, Void, List<String>>() {

				@Override
				public List<String> doInBackground(Void... params) {
					// The first call loads the list off the UI thread and stores it in the static
					// cache. Later calls return the cached list without touching the database.
					return countries == null ? (countries = DBConnector.getRentalcarsTable().selectCountries()) : countries;
				}

				@Override
				public void onPostExecute(List<String> strings) {

					if (strings != null && !strings.isEmpty()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

						CharSequence[] array = new CharSequence[strings.size()];

						for (int i = 0; i < strings.size(); i++) {
							array[i] = strings.get(i);
						}

						// Preselects the current country. If the country is not in the list,
						// indexOf gives -1 and the first entry is selected instead.
						int index = data == null ? 0 : strings.indexOf(data.country);
						if (index == -1) {
							index = 0;
						}

						builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String contry = countries.get(which);

								if (data == null) {
									data = new RentalcarsItem();
								}

								// Reselecting the same country changes nothing. A new country
								// clears city, location and sublocation, and setLocation then
								// enables the city row and keeps the location row disabled,
								// because the city is now empty.
								if (!data.country.equals(contry)) {
									data.country = contry;
									data.city = "";
									data.location = "";
									data.sublocation = "";

									locationView.setClickable(false);
									setLocation();
								}
								dialog.dismiss();
							}
						});

						builder.create().show();
					}

					super.onPostExecute(strings);
				}
			}.execute();

		} else if (v.getId() == cityView.getId()) {

			new AsyncTask<Void, Void, List<String>>() {

				@Override
				public List<String> doInBackground(Void... params) {
					// The query uses data.country as it stands when the background work runs.
					return DBConnector.getRentalcarsTable().selectCities(data.country);
				}

				@Override
				public void onPostExecute(final List<String> strings) {

					if (strings != null && !strings.isEmpty()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

						CharSequence[] array = new CharSequence[strings.size()];

						for (int i = 0; i < strings.size(); i++) {
							array[i] = strings.get(i);
						}

						// If the stored city is not in the list, the first entry is preselected.
						int index = strings.indexOf(data.city);
						if (index == -1) {
							index = 0;
						}

						builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String city = strings.get(which);

								// A new city clears location and sublocation, so the location row
								// shows empty until a new choice is made.
								if (!data.city.equals(city)) {
									data.city = city;
									data.location = "";
									data.sublocation = "";

									setLocation();
								}
								dialog.dismiss();
							}
						});

						builder.create().show();
					}

					super.onPostExecute(strings);
				}
			}.execute();

		} else if (v.getId() == locationView.getId()) {

			new AsyncTask<Void, Void, List<RentalcarsItem>>() {

				@Override
				public List<RentalcarsItem> doInBackground(Void... params) {

					// Loads every row that matches both the chosen country and the chosen city.
					return DBConnector.getRentalcarsTable().selectAll(
							new AbstractTable.SelectDataMapper("country", data.country),
							new AbstractTable.SelectDataMapper("city", data.city));
				}

				@Override
				public void onPostExecute(List<RentalcarsItem> locations) {

					if (locations != null && !locations.isEmpty()) {

						String allAreasString = getContext().getString(R.string.rentalcars_all_areas);

						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

						final List<RentalcarsItem> filtered = new ArrayList<>();
						boolean isAdded = false;

						// Locations with sublocations are collapsed into a single "all areas" entry
						for (RentalcarsItem location : locations) {
							// Rows whose sublocation is empty or just "\n" are normalised to ""
							// and kept. Only the first row with a real sublocation adds one
							// placeholder with id -1 and the "all areas" text, and later such rows
							// are skipped. For example, rows A(""), B("x") and C("y") give the
							// list A, all-areas.
							if (TextUtils.isEmpty(location.sublocation) || location.sublocation.equals("\n")) {
								location.sublocation = "";

								filtered.add(location);

							} else if (!isAdded) {
								RentalcarsItem item = new RentalcarsItem(-1, location.country, location.city);
								item.location = allAreasString;
								filtered.add(item);

								isAdded = true;
							}
						}

						// Moves the id -1 placeholder to the end. Collections.sort is stable, so
						// the other items keep their query order; for example, all-areas, A, B
						// becomes A, B, all-areas.
						Collections.sort(filtered, new Comparator<RentalcarsItem>() {
							@Override
							public int compare(RentalcarsItem lhs, RentalcarsItem rhs) {
								if (lhs.id == -1) {
									return 1;
								} else if (rhs.id == -1) {
									return -1;
								}
								return 0;
							}
						});

						CharSequence[] array = new CharSequence[filtered.size()];

						// Preselects the entry whose text equals the stored location. If none
						// matches it falls back to 0, and if several match the last one wins.
						int index = 0;
						for (int i = 0; i < filtered.size(); i++) {
							array[i] = filtered.get(i).location;
							if (array[i].equals(data.location)) {
								index = i;
							}
						}

						builder.setSingleChoiceItems(array, index, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RentalcarsItem location = filtered.get(which);

								// Copies the id as well, so choosing the placeholder stores id -1
								// together with the "all areas" text.
								if (!data.location.equals(location.location)) {
									data.location = location.location;
									data.sublocation = location.sublocation;
									data.id = location.id;

									setLocation();
								}
								dialog.dismiss();
							}
						});

						builder.create().show();
					}

					super.onPostExecute(locations);
				}
			}.execute();
		}
	}

	/**
	 * Syncs the rows with data. An empty country leaves the country row as it is. The city and
	 * location rows are always rewritten: with an empty city, the city icon is disabled and the
	 * location row is made unclickable.
	 */
	public void setLocation() {

		if (!TextUtils.isEmpty(data.country)) {
			countryView.enableImg();
			countryView.text.setText(data.country);
			cityView.setClickable(true);
		}

		if (TextUtils.isEmpty(data.city)) {
			cityView.disableImg();
			locationView.setClickable(false);
		} else {
			cityView.enableImg();
			locationView.setClickable(true);
		}
		cityView.text.setText(data.city);

		if (TextUtils.isEmpty(data.location)) {
			locationView.disableImg();
		} else {
			locationView.enableImg();
		}
		locationView.text.setText(data.location);
	}
}
