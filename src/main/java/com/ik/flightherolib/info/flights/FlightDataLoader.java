/*
 * Background loader for the flight screen, created by FlightLoaderCreator and run by the
 * activity's base loader. doInBackgroundLocal reads the flight from local storage.
 * doInBackgroundNetwork refreshes it, applies the saved speed and altitude, picks up the locale
 * currency and starts comment and notes requests. onPostExecute redraws the views. All state lives
 * on the activity reached through creator.activity, and the comment and notes callbacks write
 * their results back into it when their requests finish.
 */
package com.ik.flightherolib.info.flights;

import android.text.TextUtils;

import com.ik.flightherolib.info.AbstractInfoActivity;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.ObjectUtils;
import com.ik.flightherolib.objects.Position;
import com.ik.flightherolib.objects.server.CommentItem;
import com.ik.flightherolib.rest.DataLoader;
import com.ik.flightherolib.utils.UserPreferences;
import com.ik.flightherolib.utils.localize.LocaleController;
import com.ik.flightherolib.webdata.WebDataCurrencyYahoo;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class FlightDataLoader extends AbstractInfoActivity<FlightItem>.DataLoader {

	final FlightLoaderCreator creator;

	public FlightDataLoader(FlightLoaderCreator dataLoaderCreator) {
		// The base DataLoader is an inner class of AbstractInfoActivity, so its constructor must
		// be called on the activity instance that owns it.
		dataLoaderCreator.activity.super();
		this.creator = dataLoaderCreator;
	}

	@Override
	public void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		// Progress redraws only once an item exists. The title, the flight code, is set only while
		// no fragment is open, so an open detail fragment keeps its own title.
		if (!ObjectUtils.isEmpty(creator.activity.item)) {
			final String title = creator.activity.item.getCodeNumberPure();
			if (!TextUtils.isEmpty(title)) {
				if (creator.activity.getLastFragment() == null) {
					creator.activity.initTitle(title, title);
				}
			}
			creator.activity.views.refreshAll();
		}
	}

	@Override
	public void doInBackgroundLocal() {
		creator.activity.loadFlightData();
	}

	@Override
	public void doInBackgroundNetwork() {
		creator.activity.refreshFlightData();
		// A positive speed, restored from saved state in onListCreate, overrides the aircraft's
		// average airspeed and turns a status of "S" into "E"; 0 means no speed was saved.
		if (creator.activity.speed > 0) {
			creator.activity.item.aircraft.avgAirSpeed = creator.activity.speed;
			if (creator.activity.item.status.equals("S")) {
				creator.activity.item.status = "E";
			}
		}
		// A positive altitude goes into flightRecord.altitudeFt, creating the record when it is
		// absent and truncating the double, e.g. 35000.9 becomes 35000.
		if (creator.activity.altitude > 0) {
			if (creator.activity.item.flightRecord == null) {
				creator.activity.item.flightRecord = new Position();
			}
			creator.activity.item.flightRecord.altitudeFt = (int) creator.activity.altitude;
		}
		// Currency.getInstance throws IllegalArgumentException for a locale whose country has no
		// supported currency. In that case currencyCode keeps its earlier value, and the currency
		// cache below may be skipped.
		try {
			Currency currency = Currency.getInstance(Locale.getDefault());
			creator.activity.currencyCode = currency.getCurrencyCode();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		final CommentItem commentItem = new CommentItem();
		commentItem.objType = 3;
		commentItem.baseObjCode = creator.activity.item.getFlightName();
		int language = UserPreferences.getUiData("comment_language");
		commentItem.lang = language >= 0 ? LocaleController.getLanguageCodeByIndex(language) : "";
		List<String> commentObjects = new ArrayList<>();
		// Comment keys in this request, in order: each codeshare name, then "<airline> <number>",
		// then, for a codeshare with an operator, the operating flight and the same airline name
		// with " ^", and last the flight name. A flight without a name uses only its callsign.
		if (!TextUtils.isEmpty(creator.activity.item.getFlightName())) {
			for (int i = 0; i < creator.activity.item.codeshares.size(); i++) {
				FlightItem cs = FlightItem.getCodeshareWithData(creator.activity.item, i);
				cs.isCodeshare = true;
				commentObjects.add(cs.getFlightName());
			}
			commentObjects.add(creator.activity.item.airline.code + " " + creator.activity.item.flightNumber);
			if (creator.activity.item.isCodeshare && creator.activity.item.operator != null) {
				commentObjects.add(creator.activity.item.operator.fCode + " " + creator.activity.item.operator.fNumber);
				commentObjects.add(creator.activity.item.airline.code + " " + creator.activity.item.flightNumber + " ^");
			}
			commentObjects.add(creator.activity.item.getFlightName());
		} else {
			commentObjects.add(creator.activity.item.callsign);
		}
		// Both requests are asynchronous. CommentsLoadCallback and NotesLoadCallback write their
		// results into the activity and refresh the matching list items.
		DataLoader.getCommentsForFlight(commentObjects, "", new CommentsLoadCallback(this));
		DataLoader.getNotes(3, creator.activity.item.getUniqueCode(), new NotesLoadCallback(this));

		// The currency cache is requested only while it is not ready yet and a currency code was
		// found.
		if (!WebDataCurrencyYahoo.isCacheReady() && !TextUtils.isEmpty(creator.activity.currencyCode)) {
			WebDataCurrencyYahoo.getCache(creator.activity);

		}
	}

	@Override
	public void onPostExecute(Void result) {
		// Views are redrawn before the base class finishes, in this order: update banner, flight
		// log, photo count, then all list items.
		creator.activity.refreshUpdateBanner();
		creator.activity.views.refreshFlightLog();
		creator.activity.views.loadPhotoCount();
		creator.activity.views.refreshAll();
		super.onPostExecute(result);
	}
}
