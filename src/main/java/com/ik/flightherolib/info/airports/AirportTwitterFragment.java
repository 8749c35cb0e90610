/*
 * Shows an airport's Twitter feed inside the airport information screen. When the view is created,
 * the screen name is taken from the host activity's init object and a trailing slash is trimmed.
 * An AsyncTask then downloads the stream text, parses it into tweets and binds them to the list
 * under a header that shows the avatar, the @name and a button that opens the profile. A refresh
 * cancels any running download and starts a new one, and detaching cancels it and stops the
 * activity's load indicator.
 */
package com.ik.flightherolib.info.airports;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.information.BaseInformationFragment;
import com.ik.flightherolib.information.airport.AirportInformationActivity;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.webdata.ParseTwitter;
import com.ik.flightherolib.webdata.Tweet;
import com.ik.flightherolib.webdata.WebData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;

public class AirportTwitterFragment extends BaseInformationFragment<AirportInformationActivity> {

	public static final String KEY_SCREEN_NAME = "screen_name";

	public String screenName = "";

	public AsyncTask downloadTask = null;

	public ImageView twitterIcon;

	public TextView twitterName;

	public ListView tweetList;

	public TwiAdapter adapter;

	public View headerLayout;

	public View viewAccountButton;

	public static String txtP;

	public static String dateP;
	
	public boolean isLoading = false;

	public static AirportTwitterFragment newInstance(String screenName) {
		AirportTwitterFragment instance = new AirportTwitterFragment();
		// The screen name stored here is read back in onCreate, but onViewCreated and onRefresh
		// replace it with the activity's init object value.
		instance.setArguments(R.layout.fragment_info_airport_twitter);
		instance.getArguments().putString(KEY_SCREEN_NAME, screenName);

		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if (b != null) {
			screenName = b.getString(KEY_SCREEN_NAME);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		// A task cancelled with cancel(true) gets onCancelled instead of onPostExecute, so the
		// indicator it started must be stopped here.
		if (getInnerActivity() != null){
			getInnerActivity().stopLoadIndicator(AirportTwitterFragment.class);
		}
	}

	@Override
	public boolean onRefresh() {
		// The adapter only exists after a load returned at least one tweet, so refresh does
		// nothing until a first load has succeeded.
		if ((getInnerActivity() != null) && (adapter != null)) {
			screenName = getInnerActivity().getInitObject().twitter;
			// lastIndexOf removes just one trailing slash: "name/" becomes "name", while "name//"
			// becomes "name/".
			if (screenName.endsWith("/")) {
				screenName = screenName.substring(0,screenName.lastIndexOf("/"));
			}
			if (WebData.isNetworkAvailable()) {
				// Cancelling the old task first leaves only one download writing to the list and
				// the indicator.
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				downloadTask = new DownloadTwitterTask().execute();
			}
		}
		return super.onRefresh();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		screenName = getInnerActivity().getInitObject().twitter;
		if (screenName.endsWith("/")) {
			screenName = screenName.substring(0,screenName.lastIndexOf("/"));
		}
		if (WebData.isNetworkAvailable()) {
			downloadTask = new DownloadTwitterTask().execute();
		} else {
			Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT)
					.show();
			// The remaining setup below still runs after the back press.
			getInnerActivity().onBackPressed();
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View header = inflater.inflate(R.layout.twitter_header, tweetList, false);
		tweetList = (ListView) view.findViewById(R.id.tw_list);
		twitterIcon = (ImageView) header.findViewById(R.id.twitterIcon);
		twitterName = (TextView) header.findViewById(R.id.twitterName);
		twitterName.setText("@" + screenName);
		headerLayout = getActivity().findViewById(R.id.lay_twitter);
		headerLayout.setVisibility(View.VISIBLE);
		viewAccountButton = header.findViewById(R.id.btn_view_ac);
		viewAccountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://twitter.com/" + screenName;
				Intent intent  = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		// The header is not selectable. onPostExecute runs on the main thread after this method
		// returns, so the header is added before setAdapter is called.
		tweetList.addHeaderView(header, null, false);
	}

	public class DownloadTwitterTask extends AsyncTask<String, Void, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (getInnerActivity() != null){
				getInnerActivity().startLoadIndicator(AirportTwitterFragment.class);
			}
		}

		@Override
		public String doInBackground(String... params) {

			// Reads the screenName field when the task runs, so it uses the value set just before
			// execute().
			return ParseTwitter.getTwitterStream(screenName);

		}

		@Override
		public void onPostExecute(String json) {

			// An empty or null response leaves the current list and avatar unchanged.
			if (!TextUtils.isEmpty(json)) {
				ArrayList<Tweet> tweetsList = ParseTwitter.jsonToTwitter(json);
				if ((tweetsList != null) && !tweetsList.isEmpty()) {
					// The avatar comes from the author of the first tweet.
					ImageLoader.getInstance().displayImage(tweetsList.get(0).getUser().getProfileImageUrl(), twitterIcon);
					// getView inflates its own row layout, so the id passed to the super
					// constructor is not used for row inflation.
					adapter = new TwiAdapter(tweetList.getContext(), R.id.tw_list, tweetsList);

					tweetList.setAdapter(adapter);
				}
			}
			// The indicator is stopped whether or not any tweets were shown.
			if (getInnerActivity() != null){
				getInnerActivity().stopLoadIndicator(AirportTwitterFragment.class);
			}
		}
	}

	
	public static class TweHolder {

		public TextView text;
		public TextView date;

	}

	/**
	 * Keeps its own reference to the tweet list. getItem and getCount read from it, and each
	 * item's id is its position.
	 */
	public class TwiAdapter extends ArrayAdapter {

		public ArrayList<Tweet> tweets;

		public Context context;

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return tweets.get(pos);
		}

		@Override
		public int getCount() {

			return tweets.size();
		}

		public TwiAdapter(Context context, int textViewResourceId, ArrayList<Tweet> tweets) {
			super(context, textViewResourceId, tweets);
			this.context = context;
			this.tweets = tweets;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TweHolder twitHold;

			// A new row is inflated and its TextViews are cached in a holder tag. Recycled rows
			// reuse the holder, which avoids repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.twit_list, parent, false);
				twitHold = new TweHolder();
				twitHold.date = (TextView) convertView.findViewById(R.id.airport_date_tweets);
				twitHold.text = (TextView) convertView.findViewById(R.id.airport_text_tweets);
				convertView.setTag(twitHold);

			} else {
				twitHold = (TweHolder) convertView.getTag();
			}
			Tweet twit = tweets.get(position);
			Tweet zeroTwit = tweets.get(0);
			if (!twit.equals(null)) {
				twitHold.text.setText(twit.getText());
				twitHold.date.setText(getDateString(twit.getDateCreated()));
				// txtP always receives the first tweet's text, while dateP receives the date of
				// the row just bound, so both reflect the most recent getView call.
				txtP = zeroTwit.getText();
				dateP = getDateString(twit.getDateCreated());
			}

			return convertView;
		}

		// Formats a Twitter "created_at" value as time plus today/yesterday, or as a medium date
		public String getDateString(String dateCreated) {
			Date date = null;

			try {

				// The pattern is weekday, month, day, time, zone offset and year. Locale.US lets
				// the English day and month names parse whatever the device locale is.
				String twitterDateFormat = "EEE MMM dd HH:mm:ss Z yyyy";
				date = DateTimeFormat.forPattern(twitterDateFormat).withLocale(Locale.US).parseDateTime(dateCreated).toDate();

				Calendar dateCal = Calendar.getInstance();
				dateCal.setTime(date);
				Calendar nowCal = Calendar.getInstance();
				Calendar yesterdayCal = Calendar.getInstance();
				// add(DATE, -1) rolls over year boundaries: on day 1 of a year, yesterday is the
				// last day of the previous year. That is why both YEAR and DAY_OF_YEAR are
				// compared.
				yesterdayCal.add(Calendar.DATE, -1);

				if ((dateCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)) && (dateCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR))) {
					return LightConvertor.formatTime(date) + ", " + FlightHero.getInstance().getResources().getString(R.string.today);
				} else if ((dateCal.get(Calendar.YEAR) == yesterdayCal.get(Calendar.YEAR)) && (dateCal.get(Calendar.DAY_OF_YEAR) == yesterdayCal.get(Calendar.DAY_OF_YEAR))) {
					return LightConvertor.formatTime(date) + ", " + FlightHero.getInstance().getResources().getString(R.string.yesterday);
				} else {
					// Dates older than yesterday show only the date in the device's medium style,
					// with no time.
					return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
				}

			} catch (Exception e) {
				// If parsing fails, the raw created_at text is shown unchanged.
				return dateCreated;
			}

		}

	}
}
