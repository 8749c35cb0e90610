/*
 * Shows an aircraft type. The name and code from the starting intent fill the screen at once; then
 * a background task loads the type from the database by code. showAircraft then either replaces
 * those values with the stored fields or shows the no-data text. setText hides each row whose
 * value is empty, so only known figures appear.
 */
package com.ik.flightherolib.info;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ik.flightherolib.BaseFragmentActivity;
import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.objects.Aircraft;

/**
 * Aircraft type details, read from the local database by the type code the caller passes
 * (ActionsController.startAircraftActivity: extras "code", "name" and "sub_title").
 */
public class InfoAirplaneActivity extends BaseFragmentActivity {

	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_SUB_TITLE = "sub_title";

	public String code;
	public Aircraft aircraft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_airplane);

		Bundle extras = getIntent().getExtras();
		// Stays null without extras, so the title falls back to the generic aircraft title and the
		// name row is hidden.
		String name = null;
		if (extras != null) {
			code = extras.getString(EXTRA_CODE);
			name = extras.getString(EXTRA_NAME);
			setSubTitle(extras.getString(EXTRA_SUB_TITLE));
		}
		setTitle(TextUtils.isEmpty(name) ? getString(R.string.aircraft_info_title) : name);
		setText(R.id.aircraft_name, name);
		setText(R.id.aircraft_code, code);

		// The code is passed as the task parameter. An empty or missing code skips the query and
		// ends in the no-data view.
		new AsyncTask<String, Void, Aircraft>() {
			@Override
			protected Aircraft doInBackground(String... params) {
				return TextUtils.isEmpty(params[0]) ? null : DBConnector.loadAircraft(params[0]);
			}

			@Override
			protected void onPostExecute(Aircraft result) {
				// The result can arrive after the user has left, so an activity that is finishing
				// is not updated.
				if (!isFinishing()) {
					showAircraft(result);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code);
	}

	/**
	 * Fills the rows the database knows; a type the database does not hold shows the "no data" text.
	 */
	public void showAircraft(Aircraft result) {
		aircraft = result;
		// A result without a code counts as not found, the same as no result at all.
		boolean known = result != null && !TextUtils.isEmpty(result.code);
		findViewById(R.id.txt_no_data_found).setVisibility(known ? View.GONE : View.VISIBLE);
		findViewById(R.id.aircraft_details).setVisibility(known ? View.VISIBLE : View.GONE);
		if (!known) {
			return;
		}
		// The database name replaces the intent's name and the title only when it has text.
		if (!TextUtils.isEmpty(result.name)) {
			setText(R.id.aircraft_name, result.name);
			setTitle(result.name);
		}
		setText(R.id.aircraft_code, result.code);
		setText(R.id.aircraft_type, result.generalTypeCode);
		setText(R.id.aircraft_propulsion, result.propulsion);
		// For example, a wide-body regional type reads as the wide-body text, a comma, then the
		// regional text. A narrow-body, non-regional type gives just the narrow-body text.
		setText(R.id.aircraft_body, getString(result.isWideBody ? R.string.aircraft_wide_body : R.string.aircraft_narrow_body)
				+ (result.isRegional ? ", " + getString(R.string.aircraft_regional) : ""));
		// A zero or negative figure passes null, which hides its row instead of showing 0.
		setText(R.id.aircraft_speed, result.avgAirSpeed > 0 ? getString(R.string.aircraft_speed_value, result.avgAirSpeed) : null);
		setText(R.id.aircraft_wingspan, result.wingspan > 0 ? getString(R.string.aircraft_size_value, result.wingspan) : null);
		setText(R.id.aircraft_length, result.length > 0 ? getString(R.string.aircraft_size_value, result.length) : null);
		setText(R.id.aircraft_height, result.height > 0 ? getString(R.string.aircraft_size_value, result.height) : null);
		setText(R.id.aircraft_passengers, result.passengers > 0 ? String.valueOf(result.passengers) : null);
		setText(R.id.aircraft_crew, result.crew > 0 ? String.valueOf(result.crew) : null);
		setText(R.id.aircraft_range, result.totalRange > 0 ? getString(R.string.aircraft_range_value, result.totalRange) : null);

		View link = findViewById(R.id.aircraft_description);
		link.setVisibility(TextUtils.isEmpty(result.descriptionUrl) ? View.GONE : View.VISIBLE);
		// The listener is set even without a URL, but the link is then hidden. It reads the
		// aircraft field set at the top of this method.
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aircraft.descriptionUrl)));
			}
		});
	}

	/**
	 * An empty value hides the row that holds the text view (its parent).
	 */
	public void setText(int id, String value) {
		// Each id must name a TextView whose parent is the whole row.
		TextView view = findViewById(id);
		((View) view.getParent()).setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
		view.setText(value);
	}

	@Override
	public void onPrepareToolBar(Toolbar toolbar) {
		super.onPrepareToolBar(toolbar);
		// The toolbar's navigation button closes this screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
