/*
 * Shows an airport's detail screen as a list of info cards, each pairing a title, the fragment it
 * opens, a card layout, an optional view binder and a readiness object; onListCreate builds the
 * cards from saved state and from feature checks. Data comes from an AirportInfoLoader made by
 * AirportInfoLoaderCreator. Its local step fills the airport from the database and caches, and its
 * network step fetches comments, delays, weather, favourite state and currency rates, calling
 * views.refreshAll on progress. AirportViews holds the card widgets, and its update methods read
 * the activity's shared fields: item, currencyCode, newsArticle, tweetText and tweetDate. News
 * headlines and the latest tweet come from separate asynchronous requests that write those fields
 * and then redraw only their own card.
 */
package com.ik.flightherolib.info.airports;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.MapsInitializer;
import com.google.gson.JsonElement;
import com.ik.flightherolib.BaseFragment;
import com.ik.flightherolib.R;
import com.ik.flightherolib.Router;
import com.ik.flightherolib.VersionDependency;
import com.ik.flightherolib.bus.BusProvider;
import com.ik.flightherolib.bus.SettingsEvent;
import com.ik.flightherolib.database.DBActionsController;
import com.ik.flightherolib.database.DBConcurrent;
import com.ik.flightherolib.database.DBConnector;
import com.ik.flightherolib.gallery.ActivityGalleryBinder;
import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.info.BaseInfoItem;
import com.ik.flightherolib.info.GalleryInfoFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.GlobalUser;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.objects.PhotoItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.objects.server.CommentWrapper;
import com.ik.flightherolib.objects.server.NoteItem;
import com.ik.flightherolib.rest.DataLoader.AsyncCallback;
import com.ik.flightherolib.rest.MultiRestStrategy;
import com.ik.flightherolib.utils.ActivityResultEvent;
import com.ik.flightherolib.utils.FlightHeroUtils;
import com.ik.flightherolib.utils.LightConvertor;
import com.ik.flightherolib.utils.SettingsDataHelper;
import com.ik.flightherolib.utils.SharedPreferencesHelper;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.views.ClockView;
import com.ik.flightherolib.views.LinearBarView;
import com.ik.flightherolib.views.ListLinearLayout;
import com.ik.flightherolib.webdata.ParseTwitter;
import com.ik.flightherolib.webdata.Tweet;
import com.ik.flightherolib.webdata.WebData;
import com.ik.flightherolib.webdata.WebDataCurrencyYahoo;
import com.ik.flightherolib.webdata.WebDataWorldWeather;
import com.ik.ttrss.ApiUtils;
import com.ik.ttrss.HeadlinesRequest;
import com.ik.ttrss.types.Article;
import com.ik.ttrss.types.Feed;
import com.ik.ttrss.util.HeadlinesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Silences the lint warning about building a SimpleDateFormat without an explicit Locale, as
 * updateNews does.
 */
@SuppressLint("SimpleDateFormat")
public class AirportInfoActivity extends AbstractInfoActivity<AirportItem> implements ActivityGalleryBinder {

	/**
	 * Bundle key for the custom-airport flag restored in onListCreate. A custom airport skips the
	 * database lookup, news loading and currency work, and hides the favourite menu group.
	 */
	public static final String KEY_CUSTOM = "KEY_CUSTOM";

	/**
	 * SharedPreferences key for the number of flight board card clicks since the last
	 * interstitial, so the count survives restarts of the activity.
	 */
	public static final String ADD_INTERSTITIAL_FLIGHTBOARD_SHOWED_COUNTER_KEY = "ADD_INTERSTITIAL_FLIGHTBOARD_SHOWED_COUNTER";
	
	/**
	 * The single widget holder shared by every card binder and by every update path below.
	 */
	public AirportViews views = new AirportViews();
	
	/**
	 * Rebound every time the header card view is created, and stopped in onDestroy.
	 */
	public ClockView clock;
	/**
	 * Readiness object given to the cards whose content is built from local data, and to the
	 * currency card when the rate cache is already filled.
	 */
	public FragmentLocalLoadReady localLoadReady = new FragmentLocalLoadReady();
	/**
	 * Readiness object given to the Delays and Weather cards, and to the currency card when the
	 * rate cache is not ready yet.
	 */
	public FragmentLoadReady loadReady = new FragmentLoadReady();

    /**
     * Filled only when restoring from saved state in onListCreate. While it is empty, no news card
     * is added and loadItem sends no requests.
     */
    public List<Feed> feeds = new ArrayList<>();
    /**
     * Newest headline written by the callback in loadItem; null makes updateNews hide the news
     * card.
     */
    public Article newsArticle;
    /**
     * Both tweet fields start empty, so updateTwitter hides the Twitter card until WebDataTwitter
     * stores a tweet here.
     */
    public String tweetText = "";
    public String tweetDate = "";
	/**
	 * Read once when the activity object is constructed. After that, onItemClick keeps this field
	 * and the stored preference in step.
	 */
	public int interstitialCount  = SharedPreferencesHelper.getInt(ADD_INTERSTITIAL_FLIGHTBOARD_SHOWED_COUNTER_KEY, 0);

    /**
     * Options for comment author photos in updateComments. The view is cleared before each load,
     * bitmaps are kept in memory and stretched to the view size, and RGB_565 uses two bytes per
     * pixel instead of four, with no alpha channel.
     */
    public DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                 
                  .resetViewBeforeLoading(true)
                  .cacheInMemory(true)
                  .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                  .bitmapConfig(Bitmap.Config.RGB_565)
                  .build();

    /**
     * The WebDataTwitter that is currently running. Each new one cancels the previous task, so
     * only the latest request writes the tweet fields.
     */
    public AsyncTask twitterTask;
    /**
     * ISO 4217 code derived from the airport's country in doInBackgroundLocal; for example,
     * country "DE" gives "EUR". An empty value hides the currency card and makes updateCurrency do
     * nothing.
     */
    public String currencyCode;

	public AirportInfoActivity(){
		super();
		// The loader creator is installed in the constructor, before any lifecycle callback can
		// ask the base class for a loader.
		setDataLoaderCreator(new AirportInfoLoaderCreator(this));
	}

	/**
	 * Returns whatever item currently holds, which doInBackgroundLocal may have swapped for the
	 * database copy.
	 */
	@Override
	public AirportItem getInitObject() {
		return item;
	}
	
	public FragmentLocalLoadReady getLocalLoadReady() {
		return localLoadReady;
	}
	
	public FragmentLoadReady getLoadReady() {
		return loadReady;
	}
	
	/**
	 * Plan images are looked up by airport code, and the Plans card is added only when this list
	 * is non-empty.
	 */
	@Override
	public List<PhotoItem> getPhotoList() {
		return Router.getImageAirportPlansUrlList(item.code);
	}
	
	@Override
	public void onFragmentResult(Bundle bundle) {
	}

	/**
	 * Starts from a blank AirportItem and adds cards in a fixed order that sets their order on
	 * screen. Several cards are conditional, so a card may be missing when the update methods
	 * later look it up.
	 */
	@Override
	public void onListCreate(Bundle savedInstanceState, ListLinearLayout listLayout) {
		super.onListCreate(savedInstanceState, listLayout);

		item = new AirportItem();
		
		// On a restart, restores the code and the custom flag, then looks up the headline feeds
		// for that code in the current UI language. On a fresh start, feeds stays empty.
		if(savedInstanceState!=null){
			item.code = savedInstanceState.getString("code");
			item.isCustom = savedInstanceState.getBoolean(KEY_CUSTOM);
            feeds = HeadlinesUtils.getHeadlinesForCategoryN(item.code, LocaleController.getLocale().getLanguage(), HeadlinesUtils.getAirportSubCatId());
        }     
		
		// The ViewCreator captures the header widgets into views when the card view is inflated,
		// so that updateAirportInfo can fill them later.
		addItem(new BaseInfoItem(R.string.airport_info_fragment_information_title, AirportInfoFragment.newInstance(), R.layout.item_info_airport_information, new BaseInfoItem.ViewCreator() {
					
					@Override
					public View onViewCreate(LayoutInflater inflater, View v) {
						views.bindHeader(v);
						return v;
					}
				}, localLoadReady));
		
		// The delays chart is rebound on every inflation. refreshAll shows or hides this card
		// depending on the data and on the loading state.
		addItem(new BaseInfoItem(R.string.Delays, AirportDelaysFragment.newInstance(), R.layout.item_info_airport_delays, new BaseInfoItem.ViewCreator() {
			
			@Override
			public View onViewCreate(LayoutInflater inflater, View v) {
				views.bindDelays(v);
				return v;
			}
		}, loadReady));
		
		// The weather widgets are captured only once. updateWeather returns early until all three
		// are bound.
		addItem(new BaseInfoItem(R.string.Weather, AirportWeatherFragment.newInstance(), R.layout.item_info_airport_weather, new BaseInfoItem.ViewCreator() {
			
			@Override
			public View onViewCreate(LayoutInflater inflater, View v) {
				views.bindWeather(v);
				return null;
			}
		}, loadReady));

        // The Places card has no binder; its layout is shown as inflated.
        addItem(new BaseInfoItem(R.string.airport_info_fragment_places_title, AirportPlacesFragment.newInstance(), R.layout.item_info_airport_places, localLoadReady));

		// The rental cars card is added only when that table exists in the local database.
		if (DBConnector.getRentalcarsTable() != null && DBConnector.getRentalcarsTable().exists()) {
			addItem(new BaseInfoItem(R.string.airport_info_fragment_rentalcars_title, AirportRentalcarsFragment.newInstance(), R.layout.item_info_airport_rentalcars, localLoadReady));
		}

		// The readiness object is chosen once, here: localLoadReady if the Yahoo rate cache is
		// already filled, otherwise loadReady.
		BaseInfoItem currencyInfoItem = new BaseInfoItem(R.string.currencies, AirportCurrencyFragment.newInstance(), R.layout.item_info_airport_currency, new BaseInfoItem.ViewCreator()
        {
            @Override
            public View onViewCreate(LayoutInflater inflater, View v)
            {
                views.bindCurrency(v);
                return v;
            }
        }, WebDataCurrencyYahoo.isCacheReady() ? localLoadReady : loadReady);
		addItem(currencyInfoItem);	
		// The map card needs Play Services. MapsInitializer.initialize prepares the Maps SDK
		// before the map fragment uses it.
		if(FlightHeroUtils.checkPlayServices(this)){
			MapsInitializer.initialize(this);
			addItem(new BaseInfoItem(R.string.airport_info_fragment_map_title, AirportMapFragment.newInstance(), R.layout.item_info_airport_map, localLoadReady));
		}

		// GalleryInfoFragment opens at index 0 and carries the Plans title and a transition name.
		if(getPhotoList().size()>0){
            addItem(new BaseInfoItem(R.string.airport_info_fragment_plans_title,
                    GalleryInfoFragment.newInstance(0, R.string.airport_info_fragment_plans_title,"transition from airport info",-1),
                    R.layout.item_info_airport_plans,
                    localLoadReady));
        }
		
		// The nearby flights card has the same Play Services requirement as the map card.
		if(FlightHeroUtils.checkPlayServices(this)){
			addItem(new BaseInfoItem(R.string.airport_info_fragment_near_title, new AirportFlightsNearFragment(), R.layout.item_info_airport_near, localLoadReady));
		}

		addItem(new BaseInfoItem(R.string.airport_info_fragment_foursquare_title, AirportFoursquareCheckinFragment.newInstance(), R.layout.item_info_airport_foursquare_checkin, localLoadReady));


        // Only the first feed's id goes to the news fragment, but loadItem queries every feed.
        if (!feeds.isEmpty())
        addItem(new BaseInfoItem(R.string.news, AirportNewsFragment.newInstance(feeds.get(0).id), R.layout.item_info_airport_news, new BaseInfoItem.ViewCreator(){
            @Override
            public View onViewCreate(LayoutInflater inflater, View v)
            {
                views.bindNews(v);
                return v;
            }

        }, localLoadReady));

        // Always added with the item's twitter value at creation time. updateTwitter later hides
        // the card or writes the handle into its arguments.
        addItem(new BaseInfoItem(R.string.txt_twitter, AirportTwitterFragment.newInstance(item.twitter), R.layout.item_info_airport_tweets, new BaseInfoItem.ViewCreator(){
            @Override
            public View onViewCreate(LayoutInflater inflater, View v)
            {
                views.bindTweets(v);
                return v;
            }
        },localLoadReady));

        // The notes card is offered only to a logged-in user and only when an airport code is
        // known, because notes are fetched by the airport's unique code.
        if (GlobalUser.getInstance().isLoggedIn() && this.item != null && this.item.code != null)
        {
            addItem(new BaseInfoItem(R.string.info_fragment_notes_title, AirportNotesFragment.newInstance(), R.layout.item_info_notes, new BaseInfoItem.ViewCreator() {

                @Override
                public View onViewCreate(LayoutInflater inflater, View v) {
                    views.bindNotes(v);
                    return v;
                }
            }, localLoadReady));
        }

    }

    // Requests the latest headline of every news feed of the airport
    public void loadItem() {
        // Each feed starts its own session request and then its own headline request. Each
        // response overwrites newsArticle, so with several feeds the card shows whichever response
        // arrives last.
        for (final Feed feed : feeds) {
            if (feed != null) {
                new ApiUtils().getSessionIdRequest(this, new ApiUtils.RequestCallback() {
                    @Override
                    public void getSessionIdSuccess(String sessionId) {
                        // limit 1 with skip 0 asks for only the newest article, with its content
                        // and attachments. is_cat makes the id count as a category, and
                        // include_nested takes in its sub-feeds.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("op", "getHeadlines");
                        params.put("sid", sessionId);
                        params.put("feed_id", String.valueOf(feed.id));
                        params.put("show_content", "true");
                        params.put("include_attachments", "true");
                        params.put("limit", "1");
                        params.put("skip", "0");
                        params.put("include_nested", "true");
                        params.put("is_cat", "true");
                        new HeadlinesRequest(AirportInfoActivity.this) {
                            @Override
                            public void onPostExecute(JsonElement element) {
                                // A missing response or an empty result clears newsArticle, which
                                // makes updateNews hide the news card.
                                if (element != null && m_articles != null && m_articles.size() != 0) {
                                    newsArticle = m_articles.get(0);
                                } else {
                                    newsArticle = null;
                                }
                                views.updateNews();
                            }
                        }.execute(params);
                    }

                    @Override
                    public void getApiLevel(int level) {
                    }

                    @Override
                    public void getSessionIdFail(String message) {
                    }
                });
            }
        }
    }
	
	@Override
	public void addToFavorites() {
		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
	}
	
	@Override
	public void removeFromFavorites() {
		new DBConcurrent(DBConcurrent.DbConcurrentMode.FAVOURITE).execute(item);
	}
	
	@Override
	public void onDestroy() {
		// Leaves the event bus first, so no settings event can reach views after teardown, then
		// stops the clock's updates.
		BusProvider.unregister(this);
		if(clock!=null){
			clock.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Only a change to the Temperature setting matters here: it redraws the temperature in the new
	 * unit. Other settings are ignored.
	 */
	@Subscribe
	public void onSettingsChanged(SettingsEvent event){
		if(event.settingChanged.equals("Temperature")){
			views.updateWeather();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers after the base setup. onDestroy undoes this registration.
		BusProvider.register(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Rebroadcasts every activity result on the bus as an ActivityResultEvent, so that
		// subscribers other than this activity can react to it.
		BusProvider.post(new ActivityResultEvent(requestCode, resultCode, data));
	}

	@Override
	public void onBackPressed() {
		// Redraws the comment and note cards first, so changes made inside a child fragment show
		// once it closes. The last fragment then gets the first chance to consume back, and the
		// default runs when there is none or when it returns false.
		views.updateComments();
		views.updateNotes();
		BaseFragment lastFragment = this.lastFragment;
		if (lastFragment == null) {
			super.onBackPressed();
		} else if (!lastFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = super.onPrepareOptionsMenu(menu);
		// Custom airports cannot be favourites, so the favourite group is hidden for them.
		if (item.isCustom) {
			menu.setGroupVisible(R.id.menu_item_favorite_group, false);
		}
		return result;
	}
	
	/**
	 * Widget references captured by the card binders. Most binders fill only fields that are still
	 * null, so the first inflated view wins; the clock, the delays chart and the currency text are
	 * rebound every time.
	 */
	public class AirportViews {

        public TextView tweetTextView;
        public TextView tweetDateText;

        public TextView mainText; 
		public TextView airportCode;
        public TextView airportClass;
        public RatingBar airportRating;
		public TextView airportUtc;
		public ImageView flagImage;
		public ImageView weatherIcon;
		public TextView temperatureText;
		public TextView temperatureDescText;
		public LinearBarView delaysChart;
		public TextView currencyText;
		public ImageView majorImage;

		public TextView noteText;
		public TextView noteDateText;
        public View emptyNoteView;

        public TextView newsTitleText;
        public TextView newsTextText;
        public TextView newsDateText;

		public TextView commentAuthorText;
		public TextView commentText;
		public ImageView commentPhoto;
		public RatingBar commentRating;
		public View emptyCommentView;

		/**
		 * Works only if the notes card exists. It shows the first note from the notes list filled
		 * by NotesCallback, or the empty placeholder when there are none.
		 */
		public void updateNotes() {
            if (containsItem(R.string.info_fragment_notes_title))
            {
                getItem(R.string.info_fragment_notes_title).show();
                if (notes.isEmpty()) {
                    emptyNoteView.setVisibility(View.VISIBLE);
                } else {
                    emptyNoteView.setVisibility(View.GONE);
                    noteText.setText(notes.get(0).textNote);
                    noteDateText.setText(notes.get(0).getDateString());
                }
            }
        }

        //region Notes
        public void bindNotes(View view)
        {
            if (noteText == null)
                noteText = (TextView) view.findViewById(R.id.item_info_note_text);

            if (noteDateText == null)
                noteDateText = (TextView) view.findViewById(R.id.item_info_note_date);

            if (emptyNoteView == null)
                emptyNoteView = view.findViewById(R.id.empty_note);
        }

        //endregion

        //region Header
        public void bindHeader(View view)
        {
            if (flagImage == null)
                flagImage = (ImageView) view.findViewById(R.id.airportInfoFlag);

            if (airportCode == null)
                airportCode = (TextView) view.findViewById(R.id.airportCode);

            if (airportClass == null)
                airportClass = (TextView) view.findViewById(R.id.airportClass);

            if (airportRating == null)
                airportRating = (RatingBar) view.findViewById(R.id.airportRating);

            if (airportUtc == null)
                airportUtc = (TextView) view.findViewById(R.id.airportUtc);

            if (mainText == null)
                mainText = (TextView) view.findViewById(R.id.mainText);

            if (majorImage == null)
                majorImage = (ImageView) view.findViewById(R.id.image_major);

            clock = (ClockView) view.findViewById(R.id.clock);
        }
        //endregion

        //region Delays
        public void  updateDelays() {
            // Without delay data, the chart keeps whatever it showed before.
            if (item.delays == null)
                return;
            delaysChart.setFractionalValueField(item.delays.normalizedScore);
            delaysChart.setTitlePercent(item.delays.delta + "");
            // When at least one flight was counted, the title is built from the normalized score;
            // for example, a score of 3 gives "Delays: <b>3</b> " followed by the text score. With
            // zero flights, the unavailable message is shown instead.
            delaysChart.setTitleText(item.delays.flights > 0 ? getString(R.string.Delays) + ": <b>" + item.delays.normalizedScore + "</b> " + item.delays.getTextScore(AirportInfoActivity.this) : getString(R.string.delay_unavailable));
        }

        public void bindDelays(View v)
        {
            delaysChart = (LinearBarView) v.findViewById(R.id.chartLinear);
        }
        //endregion

        //region Weather
        public void bindWeather(View v)
        {
            if (weatherIcon == null)
                weatherIcon = (ImageView) v.findViewById(R.id.weatherIcon);

            if (temperatureText == null)
                temperatureText = (TextView) v.findViewById(R.id.weatherTemperature);

            if(temperatureDescText==null)
                temperatureDescText = (TextView) v.findViewById(R.id.weatherTemperatureDescription);
        }

        public void updateWeather()
        {
            // Bails out until the weather card has been inflated and bound, because refreshAll and
            // onSettingsChanged can run before that.
            if (weatherIcon == null || temperatureText == null || temperatureDescText == null)
                return;

            if(item.weatherCurrentCondition!=null){

                // A positive weather code selects the asset icon named after it; for example, code
                // 7 loads "7.png". The description is set only when WETHER_CODES maps the code to
                // a positive string id.
                if(item.weatherCurrentCondition.weatherCode>0){
                    Router.getBitmapFromAsset(Router.getAssetsWeatherIconPath(item.weatherCurrentCondition.weatherCode+".png"), weatherIcon);
                    if (WeatherItem.WETHER_CODES.get(item.weatherCurrentCondition.weatherCode) > 0)
                        temperatureDescText.setText(getString(WeatherItem.WETHER_CODES.get(item.weatherCurrentCondition.weatherCode)));
                }

                // Integer.MAX_VALUE marks a missing reading. Otherwise the Fahrenheit value is
                // converted to the chosen unit, and the unit suffix comes from the temperature
                // array at that same setting index. A converted 21 prints as "+21", while 0 and -5
                // print without a plus.
                if (item.weatherCurrentCondition.tempF != Integer.MAX_VALUE) {
                    int temperatureDataValue = SettingsDataHelper.getData("Temperature");
                    int temperatureValue = LightConvertor.getTemperature(item.weatherCurrentCondition.tempF, temperatureDataValue);
                    String temperatureString = (temperatureValue > 0 ? "+" + temperatureValue : temperatureValue) + getResources().getStringArray(R.array.temperature)[temperatureDataValue];
                    temperatureText.setText(temperatureString);
                }
            }
        }

        //endregion

        public void updateAirportInfo()
        {
            // The clock follows the airport's offset, converted from hours to a TimeZone.
            clock.setTimeZone(LightConvertor.numberToTimeZone((float) getInitObject().timeZoneOffset));

            ImageLoader.getInstance().displayImage(Router.getAssetsCountryFlagPath(item.logoFilename), flagImage);

            airportCode.setText(item.stateCode);

            // The class text is set only when the roman conversion is non-empty; otherwise the
            // earlier text stays.
            String roman = LightConvertor.getRomanNumber(item.classification);
            if(!TextUtils.isEmpty(roman)){
                airportClass.setText(roman + " " + getString(R.string.airport_info_class));
            }

            // Builds the UTC label. An offset of 2.0 becomes "UTC +2" through the int cast, 5.5
            // becomes "UTC +5.5", and -3.0 becomes "UTC -3"; a zero offset gets no sign.
            StringBuilder timeZone = new StringBuilder("UTC ");
            if(item.timeZoneOffset>0){
                timeZone.append("+");
            }

            if(item.timeZoneOffset%1==0){
                timeZone.append((int) item.timeZoneOffset);
            } else {
                timeZone.append(item.timeZoneOffset);
            }

            airportUtc.setText(timeZone);
            majorImage.setVisibility(getInitObject().isMajorAirport ? View.VISIBLE : View.GONE);
        }

        //region Currency
        public void updateCurrency(){
            // Without a local currency there is nothing to convert, and the card's text is left as
            // it was.
            if(TextUtils.isEmpty(currencyCode)){
                return;
            }

            StringBuilder sb = new StringBuilder();
            // Each value is local units per one unit of the major currency, read from the rate
            // cache. -1 marks a missing rate, and that line is then skipped.
            double toUsd = WebDataCurrencyYahoo.getExhange("USD", currencyCode);
            double toGbp = WebDataCurrencyYahoo.getExhange("GBP", currencyCode);
            double toJpy = WebDataCurrencyYahoo.getExhange("JPY", currencyCode);
            double toEur = WebDataCurrencyYahoo.getExhange("EUR", currencyCode);

            boolean isOutputCurrencyMajor = false;

            // A major currency never gets a line against itself; instead it sets
            // isOutputCurrencyMajor. For "EUR" with rates 0.92, 1.17 and 0.0062, the output is "1
            // USD = 0.92 EUR", "1 GBP = 1.17 EUR" and "100 JPY = 0.62 EUR". String.format uses the
            // default locale's decimal mark.
            if(toUsd!=-1){
                if (currencyCode.equals("USD")) {
                    isOutputCurrencyMajor = true;
                } else {
                    sb.append("1 USD = ").append(String.format("%.2f", toUsd)).append(" ").append(currencyCode).append("\n");
                }
            }
            if(toEur!=-1){
                if (currencyCode.equals("EUR")) {
                    isOutputCurrencyMajor = true;
                } else {
                    sb.append("1 EUR = ").append(String.format("%.2f", toEur)).append(" ").append(currencyCode).append("\n");
                }
            }
            if(toGbp!=-1){
                if (currencyCode.equals("GBP")) {
                    isOutputCurrencyMajor = true;
                } else {
                    sb.append("1 GBP = ").append(String.format("%.2f", toGbp)).append(" ").append(currencyCode).append("\n");
                }
            }
            // The JPY line is added only when the local currency is USD, EUR or GBP; it is quoted
            // per 100 yen.
            if(toJpy!=-1 && isOutputCurrencyMajor){
                sb.append("100 JPY = ").append(String.format("%.2f", toJpy * 100)).append(" ").append(currencyCode);
            }

            String result = sb.toString();

            // Every line except the JPY one ends with a newline, so a trailing newline is dropped
            // when the JPY line is absent.
            if(result.endsWith("\n")){
                result = result.substring(0, result.lastIndexOf("\n"));
            }

            // An empty result leaves the earlier text, for example when every rate is missing.
            if(!TextUtils.isEmpty(result)){
                currencyText.setText(result);
            }
        }

        public void bindCurrency(View v){
            currencyText = (TextView) v.findViewById(R.id.item_currency);
        }

        //endregion

        public void refreshAll()
        {
            // Nothing can be drawn until onListCreate has built the cards.
            if (!isListCreated())
                return;

            // The Delays card stays visible while loading, even without data, and is hidden only
            // once loading ends with no delays.
            if ((item.delays != null && !item.delays.isEmpty()) || isLoading()) {
                getItem(R.string.Delays).show();
                updateDelays();
            } else {
                getItem(R.string.Delays).hide();
            }

            updateAirportInfo();
            updateWeather();

            // The currency card's visibility follows currencyCode, which only the local step of a
            // non-custom airport sets.
            if (TextUtils.isEmpty(currencyCode)) {
                getItem(R.string.currencies).hide();
            } else {
                getItem(R.string.currencies).show();
                updateCurrency();
            }

            updateNotes();
            updateComments();
        }

        public void updateComments()
        {
            // Works only if a comments card exists, and it uses the last entry of commentWrappers.
            // CommentsCallback reverses the server list before storing it, so this is the first
            // comment the server returned.
            if (containsItem(R.string.info_fragment_comments_title))
            {
                getItem(R.string.info_fragment_comments_title).show();

                if (commentWrappers.isEmpty()) {
                    emptyCommentView.setVisibility(View.VISIBLE);
                } else {
                    CommentWrapper comment = commentWrappers.get(commentWrappers.size()-1);
                    commentRating.setRating(comment.item.rating);
                    commentAuthorText.setText(comment.user.getName());
                    commentText.setText(comment.item.textComment);
                    // A photo loads only when the author has one; otherwise the photo view keeps
                    // its earlier image.
                    if(!TextUtils.isEmpty(comment.user.getPhoto())){
                        ImageLoader.getInstance().displayImage(comment.user.getPhoto(), commentPhoto, imageOptions);
                    }
                    emptyCommentView.setVisibility(View.GONE);
                }

            }
        }

        //region News

        public void updateNews(){

            // The news card is shown only while a headline is present. The field nulls guard
            // against a headline arriving before the card has been inflated.
            if (containsItem(R.string.news))
            {
                if(newsArticle==null)
                {
                    getItem(R.string.news).hide();
                }
                else{
                    getItem(R.string.news).show();
                    if (newsTitleText != null)
                        newsTitleText.setText(Html.fromHtml(newsArticle.title));
                    if (newsTextText != null)
                        newsTextText.setText(Html.fromHtml(newsArticle.content));
                    // updated is in seconds, so it is scaled to milliseconds and then formatted as
                    // "MMM d, HH:mm" in the device's time zone.
                    Date d=new Date((long) newsArticle.updated * 1000);
                    SimpleDateFormat sdf=new SimpleDateFormat("MMM d, HH:mm");
                    sdf.setTimeZone(TimeZone.getDefault());
                    if (newsDateText != null)
                        newsDateText.setText(Html.fromHtml(sdf.format(d)));
                }
            }
        }

        public void bindNews(View v)
        {
            if (newsTitleText == null)
                newsTitleText = (TextView) v.findViewById(R.id.airport_title_news);

            if (newsTextText == null)
                newsTextText = (TextView) v.findViewById(R.id.airport_text_news);

            if (newsDateText == null)
                newsDateText = (TextView) v.findViewById(R.id.airport_date_news);
        }
        //endregion

        //region Twitter

        public void updateTwitter(){

            // With no handle, the card is hidden and nothing else runs.
            if(TextUtils.isEmpty(item.twitter)){
                getItem(R.string.txt_twitter).hide();
                return;
            }
            else{
                BaseInfoItem infoItem = getItem(R.string.txt_twitter);
                infoItem.show();
                // The handle is written into the card fragment's argument bundle, so the fragment
                // reads the current value when it opens.
                Bundle bundle = infoItem.getItemFragment().getArguments();
                bundle.putString("screen_name", item.twitter);
                if (!tweetText.isEmpty())
                {
                    if (tweetTextView != null)
                        tweetTextView.setText(AirportInfoActivity.this.tweetText);
                    if (tweetDateText != null)
                        tweetDateText.setText(AirportInfoActivity.this.tweetDate);
                }

                // Even with a handle, the card stays hidden until a tweet has been stored.
                if (TextUtils.isEmpty(tweetText) && TextUtils.isEmpty(tweetDate))
                    infoItem.hide();

            }


        }

        public void bindTweets(View v)
        {
            if (tweetTextView == null)
                tweetTextView = (TextView) v.findViewById(R.id.airport_text_tweets1);

            if (tweetDateText == null)
                tweetDateText = (TextView) v.findViewById(R.id.airport_date_tweets1);
        }
        //endregion
    }
	
	/**
	 * Keeps the activity so that the loader and its callbacks can reach the activity's item,
	 * currencyCode and views.
	 */
	public class AirportInfoLoaderCreator extends DataLoaderCreator {
		final AirportInfoActivity activity;

		AirportInfoLoaderCreator(AirportInfoActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public DataLoader create() {
			return new AirportInfoLoader(this);
		}
	}
	
	public class AirportInfoLoader  extends DataLoader {
		/**
		 * Starts true, is set by the local step from the weather cache lookup, and is read by the
		 * network step.
		 */
		public boolean needsWeather = true;
		final AirportInfoLoaderCreator creator;
		AirportInfoLoader(AirportInfoLoaderCreator creator) {
			super();
			this.creator =creator; 
		}
		
		@Override
		public void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			// Redraws only once the item holds data. For non-custom airports it redraws currency
			// again once the rate cache is ready.
			if (!ObjectUtils.isEmpty(creator.activity.item)) {
				creator.activity.views.refreshAll();
				if (!item.isCustom && WebDataCurrencyYahoo.isCacheReady()) {
					creator.activity.views.updateCurrency();
				}
			}
		}
		
		@Override
		public void doInBackgroundLocal() {
			if(!item.isCustom){
				// The database row replaces the item but keeps the delays already fetched. Here
				// item and creator.activity.item are the same field, so the next lines already see
				// the database copy.
				AirportItem airportItem = DBConnector.getAirport(item.code);
				if(airportItem!=null){
					airportItem .delays = item.delays;
					creator.activity.item = airportItem ;
				}
				// Weather is fetched from the network only if the cache lookup misses.
				needsWeather = !WebDataWorldWeather.findWeatherFromCache(item);
				if (!TextUtils.isEmpty(item.countryCode)) {
					try {
                        // An empty language with the country code gives the country's currency.
                        // Currency.getInstance throws IllegalArgumentException for an unsupported
                        // locale; in that case currencyCode keeps its earlier value.
                        creator.activity.currencyCode = Currency.getInstance(new Locale("", item.countryCode)).getCurrencyCode();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}

            // Notes are requested with object type 2 and the item's unique code. NotesCallback
            // stores them and redraws the notes card.
            com.ik.flightherolib.rest.DataLoader.getNotes(2, item.getUniqueCode(), new NotesCallback(this));

		}
		
		@Override
		public void doInBackgroundNetwork() {
			CommentItem comment = new CommentItem();
			comment.objType = 2;
			comment.baseObjCode = item.code;
			// A negative language index means no language filter, so the language field is sent
			// empty.
			int langIndex = UserPreferences.getUiData("comment_language");
			comment.lang = langIndex >= 0 ? LocaleController.getLanguageCodeByIndex(langIndex) : "";
            com.ik.flightherolib.rest.DataLoader.getComments(comment, new CommentsCallback(this));

            // The delays are fetched synchronously and replace whatever item.delays held.
            item.delays = MultiRestStrategy.request().airportDelaysSync(item.code);

			if(needsWeather){
				WebDataWorldWeather.findWeather(item);
			}

			DBActionsController.isFavourite(item);
			
			// A custom airport is requested from the server. For other airports, the rate cache is
			// filled only when it is empty and a currency is known, and the next progress update
			// shows the rates.
			if(item.isCustom){
				MultiRestStrategy.request().airportSync(item.code);
			} else if (!WebDataCurrencyYahoo.isCacheReady() && !TextUtils.isEmpty(creator.activity.currencyCode)) {
				WebDataCurrencyYahoo.getCache(creator.activity);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// News loading starts before the loader's work and runs alongside it, but only for
			// non-custom airports.
			if (!creator.activity.item.isCustom) {
				creator.activity.loadItem();
			}
		}


		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

            // Without a handle, updateTwitter hides the Twitter card right away. Otherwise, a
            // WebDataTwitter on the thread pool fetches the stream and calls updateTwitter when it
            // finishes.
            if(TextUtils.isEmpty(creator.activity.item.twitter)) {
                creator.activity.views.updateTwitter();
            } else
                new WebDataTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // An empty item means the airport was not found: the not-found text is shown and every
            // card is removed. A custom airport takes its title and subtitle from its own fields.
            if (ObjectUtils.isEmpty(creator.activity.item)) {
				creator.activity.showNoFoundText();
				creator.activity.clearItemList();
			} else {
				if (creator.activity.item.isCustom) {
                    creator.activity.title = creator.activity.item.getCityStateCountry();
                    creator.activity.extraTitle = creator.activity.item.getNameWithCode();

                    creator.activity.setTitle(creator.activity.title);
                    creator.activity.setSubTitle(creator.activity.extraTitle);
				}
			}
		}

		public class NotesCallback implements AsyncCallback<List<NoteItem>>
		{
		    private final AirportInfoLoader loader;

		    public NotesCallback(AirportInfoLoader loader)
		    {
		        this.loader = loader;
		    }
		    @Override
		    public void onResult(List<NoteItem> notes)
		    {
		        loader.creator.activity.setNotes(notes);
		        loader.creator.activity.views.updateNotes();
		    }
		}

		public class CommentsCallback implements AsyncCallback<List<CommentWrapper>>
		{
		    private final AirportInfoLoader loader;

		    public CommentsCallback(AirportInfoLoader loader)
		    {
		        this.loader = loader;
		    }
		    @Override
		    public void onResult(List<CommentWrapper> comments)
		    {
		        // The list is cleared before refilling, so a reload does not duplicate comments.
		        // The reverse happens in place on the list that was handed in.
		        loader.creator.activity.commentWrappers.clear();
		        Collections.reverse(comments);
		        loader.creator.activity.commentWrappers.addAll(comments);
		        loader.creator.activity.views.updateComments();
		    }
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);

		// Counts clicks on the flight board card. When the count reaches 10 in the free version,
		// an interstitial is shown and the count resets; for example, a stored 9 plus one click
		// shows the ad and saves 0. The count is saved after every click.
		if (((BaseInfoItem) parent.getAdapter().getItem(position)).getItemNameStringId() == R.string.Flight_board) {
			++interstitialCount;
			if (interstitialCount == 10 && VersionDependency.getInstance() == VersionDependency.FREE) {
				advertiseHelper.displayInterstitial(this);
				interstitialCount = 0;
			}

			SharedPreferencesHelper.edit().putInt(ADD_INTERSTITIAL_FLIGHTBOARD_SHOWED_COUNTER_KEY, interstitialCount).apply();
		}
	}

    public class WebDataTwitter extends AsyncTask<String, Void, String> {

        public WebDataTwitter() {
            super();
            // Cancelling the previous task keeps an older stream from overwriting a newer one.
            if (twitterTask != null) {
                twitterTask.cancel(true);
            }
            twitterTask = this;
        }

        @Override
        public String doInBackground(String... params) {
            String twitterResult = null;
            // Returns null when offline, and that null is passed on to jsonToTwitter.
            if (WebData.isNetworkAvailable()) {
                twitterResult = ParseTwitter.getTwitterStream(item.twitter);
            }

            return twitterResult;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            ArrayList<Tweet> tweetsList = ParseTwitter.jsonToTwitter(result);
            if (tweetsList != null && !tweetsList.isEmpty()) {
                tweetText = tweetsList.get(0).getText();
                tweetDate = tweetsList.get(0).getDateCreated();
                // For a date shaped like "Www Mmm DD hh:mm:ss +0000 YYYY", this keeps the first 11
                // characters, adds "/", and adds the text from six characters after the plus sign,
                // giving "Www Mmm DD /YYYY".
                int plusIndex = tweetDate.indexOf("+");
                AirportTwitterFragment.dateP = tweetDate.substring(0, 11) + "/" + tweetDate.substring(plusIndex + 6);
                AirportTwitterFragment.txtP = tweetText;
            }

            // Runs whether or not a tweet was found, so the card's visibility always reflects the
            // current tweet fields.
            views.updateTwitter();
        }
    }
}
