/*
 * Shows a Twitter account's recent tweets in a list inside an information screen. The screen name
 * is read from the fragment arguments in onCreate and trimmed of a trailing slash when the view is
 * created. A background DownloadTwitterTask then fetches the raw stream and parses it into tweets.
 * The task starts and stops the host activity's load indicator. Its result decides whether the
 * header and list, the empty view or the unavailable view is shown. onRefresh and onDetach cancel
 * the task held in downloadTask, so a new download replaces the old one rather than running beside
 * it.
 */
package com.ik.flightherolib.information;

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
import com.ik.flightherolib.utils.L;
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
import org.joda.time.format.DateTimeFormatter;

/**
 * Twitter data fragment
 */
public class BaseTwitterFragment<T extends AbstactInformationActivity<?>> extends BaseInformationFragment<T> {

    /**
     * Key under which newInstance stores the screen name and onCreate reads it back.
     */
    public static final String KEY_SCREEN_NAME = "screen_name";

    /**
     * Empty until onCreate copies it from the arguments; an empty name makes doInBackground return
     * null, which shows the unavailable view.
     */
    public String         screenName = "";
    public ListView       tweetList;
    public View emptyView;
    public View unavailableView;
    public TextView       nameView;
    public ImageView iconView;
    public View headerView;
    public View viewAccountButton;
    /**
     * The running download, kept so onRefresh and onDetach can cancel it; null when none is
     * tracked.
     */
    public AsyncTask downloadTask;
    public TwiAdapter     adapter;
    public View twitterLayout;
    /**
     * Static, so shared by every instance of this fragment; getView overwrites it with the first
     * tweet's text each time it draws a row.
     */
    public static String txtP;
    /**
     * Also static; getView sets it to the formatted date of whichever row it drew last.
     */
    public static String dateP;

    public boolean isLoading = false;

    /**
     * Passes the layout resource to the base class's setArguments, then relies on getArguments
     * returning that bundle to add the screen name.
     */
    public static BaseTwitterFragment newInstance(String screenName) {
        BaseTwitterFragment fragment = new BaseTwitterFragment();
        fragment.setArguments(R.layout.fragment_info_airport_twitter);
        fragment.getArguments().putString(KEY_SCREEN_NAME, screenName);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            screenName = args.getString(KEY_SCREEN_NAME);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (downloadTask != null) {
            // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so the
            // detached fragment's views are not updated.
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // Stops the indicator under the same class key the task started it with, in case the task
        // had not finished.
        if (getInnerActivity() != null) {
            getInnerActivity().stopLoadIndicator(BaseTwitterFragment.class);
        }
    }

    @Override
    public boolean onRefresh() {
        // With no network the refresh leaves the current list untouched and only defers to the
        // base class.
        if (WebData.isNetworkAvailable()) {
            // Cancels any earlier download first so two tasks never write into the same views.
            if (downloadTask != null) {
                downloadTask.cancel(true);
                downloadTask = null;
            }
            downloadTask = new DownloadTwitterTask().execute();
        }
        return super.onRefresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example "name/" becomes "name"; lastIndexOf finds that trailing slash, so only it is
        // removed and the label and profile URL use the bare name.
        if (screenName.endsWith("/")) {
            screenName = screenName.substring(0, screenName.lastIndexOf("/"));
        }
        // The header is inflated without being attached; onPostExecute adds it to the list only
        // once tweets arrive.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.twitter_header, tweetList, false);

        tweetList = (ListView) view.findViewById(R.id.tw_list);
        iconView = (ImageView) headerView.findViewById(R.id.twitterIcon);
        nameView = (TextView) headerView.findViewById(R.id.twitterName);
        nameView.setText("@" + screenName);
        // Looked up in the activity's view hierarchy, not the fragment's, and made visible.
        twitterLayout = getActivity().findViewById(R.id.lay_twitter);
        twitterLayout.setVisibility(View.VISIBLE);

        viewAccountButton = headerView.findViewById(R.id.btn_view_ac);

        viewAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://twitter.com/" + screenName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        adapter = new TwiAdapter(tweetList.getContext(), R.id.tw_list);
        tweetList.setAdapter(adapter);

        emptyView = view.findViewById(R.id.empty);
        unavailableView = view.findViewById(R.id.unavaliable);
        // Loading starts as soon as the view exists; offline, only a toast is shown and the views
        // keep their layout defaults.
        if (WebData.isNetworkAvailable()) {
            downloadTask = new DownloadTwitterTask().execute();
        } else {
            Toast.makeText(FlightHero.getInstance(), R.string.inet_off, Toast.LENGTH_SHORT).show();
        }
    }

    public class DownloadTwitterTask extends AsyncTask<String,Void,String> {

        @Override
        public void onCancelled() {          // called on UI thread
            super.onCancelled();
            if (getInnerActivity() != null) {
                getInnerActivity().stopLoadIndicator(BaseTwitterFragment.class);
            }
        }

        @Override
        public void onPreExecute() {         // called on UI thread
            super.onPreExecute();
            if (getInnerActivity() != null) {
                getInnerActivity().startLoadIndicator(BaseTwitterFragment.class);
            }
        }

        @Override
        public String doInBackground(String... params) {
            if (!TextUtils.isEmpty(screenName)) {
                return ParseTwitter.getTwitterStream(screenName);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if (getInnerActivity() != null) {
                getInnerActivity().stopLoadIndicator(BaseTwitterFragment.class);
            }

            L.log("res ", result);
            // Outcomes: null result or a null parse gives the unavailable view. An empty string or
            // an empty tweet list gives the empty view. Otherwise the header, icon and list are
            // shown.
            if (result != null) {
                if (!TextUtils.isEmpty(result)) {
                    ArrayList<Tweet> tweets = ParseTwitter.jsonToTwitter(result);
                    if (tweets == null) {
                        unavailableView.setVisibility(View.VISIBLE);
                    } else {
                        if (!tweets.isEmpty()) {
                            // Refreshes reuse the same list, so the header is added only the first
                            // time; it is also not selectable.
                            if (tweetList.getHeaderViewsCount() == 0) {
                                tweetList.addHeaderView(headerView, null, false);
                            }
                            // The profile image comes from the first tweet's user, as all tweets
                            // belong to the one account.
                            ImageLoader.getInstance().displayImage(tweets.get(0).getUser().getProfileImageUrl(), iconView);
                            adapter.setTweets(tweets);
                            // Both views are hidden because an earlier run may have shown one of
                            // them.
                            unavailableView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                unavailableView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Overrides count, item and id to read its own tweets list, so the superclass list only
     * mirrors it.
     */
    public class TwiAdapter extends ArrayAdapter {

        public Context context;
        public ArrayList<Tweet> tweets = new ArrayList<Tweet>();

        /**
         * Starts the superclass with an empty list; setTweets fills both lists.
         */
        public TwiAdapter(Context context, int listId) {
            super(context, listId, new ArrayList());
            this.context = context;
        }

        public void setTweets(ArrayList<Tweet> tweets) {
            L.log("setTweets", tweets.size());
            // Keeps the caller's list by reference, then refills the superclass list and redraws.
            this.tweets = tweets;
            super.clear();
            super.addAll(tweets);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tweets.size();
        }

        @Override
        public Object getItem(int position) {
            return tweets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Parses Twitter's creation-time format in US locale so English day and month names parse
         * on any device locale. A tweet from the current calendar day yields "time, today", one
         * from the previous day yields "time, yesterday", and older ones get a medium-length date.
         * Any parse failure returns the raw string unchanged.
         */
        public String getDateString(String dateCreated) {
            try {
                DateTimeFormatter twitterFormat = DateTimeFormat.forPattern("EEE MMM dd HH:mm:ss Z yyyy").withLocale(Locale.US);
                Date date = twitterFormat.parseDateTime(dateCreated).toDate();
                Calendar tweetDate = Calendar.getInstance();
                tweetDate.setTime(date);
                Calendar today = Calendar.getInstance();
                Calendar yesterday = Calendar.getInstance();
                // Yesterday is derived by subtracting a day, so comparing year and day-of-year
                // still matches across a year boundary.
                yesterday.add(Calendar.DATE, -1);
                if ((tweetDate.get(Calendar.YEAR) == today.get(Calendar.YEAR) && tweetDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))) {
                    return LightConvertor.formatTime(date) + ", " + FlightHero.getInstance().getResources().getString(R.string.today);
                } else if (tweetDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && tweetDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                    return LightConvertor.formatTime(date) + ", " + FlightHero.getInstance().getResources().getString(R.string.yesterday);
                } else {
                    DateFormat format;
                    format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    return format.format(date);
                }
            } catch (Exception e) {
                return dateCreated;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TweHolder holder;
            // Holder pattern: a new row is inflated and its text views are cached in the tag; a
            // recycled row reuses them.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.twit_list, parent, false);
                holder = new TweHolder();
                holder.dateView = (TextView) view.findViewById(R.id.airport_date_tweets);
                holder.textView = (TextView) view.findViewById(R.id.airport_text_tweets);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TweHolder) convertView.getTag();
            }

            final Tweet tweet = tweets.get(position);
            // Read on every call for the static txtP, so the list must be non-empty whenever
            // getView runs.
            Tweet firstTweet = tweets.get(0);
            if (!tweet.equals(null)) {
                holder.textView.setText(tweet.getText());
                holder.dateView.setText(getDateString(tweet.getDateCreated()));

                txtP = firstTweet.getText();
                dateP = getDateString(tweet.getDateCreated());
            }

            return view;
        }
    }

    /**
     * Caches a row's date and text views so recycled rows skip findViewById.
     */
    public static class TweHolder {
        public TextView dateView, textView;
    }
}
