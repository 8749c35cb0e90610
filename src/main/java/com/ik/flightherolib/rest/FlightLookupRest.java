/*
 * Scrapes route flight lists from the flightlookup.com site through an Android WebView. preLoad
 * builds the search URL, loads it, and installs a WebViewClient and a JavaScript bridge named
 * HTMLOUT. Together they dump the rendered HTML into command.extraData and then signal the
 * listener. flightSearchSync later parses that stored HTML, refreshes each flight from the
 * database and recomputes its status code with updateStatus. postLoad detaches the bridge and the
 * client and blanks the page; this also stops any pending dump, because the dump task does nothing
 * on about:blank.
 */
package com.ik.flightherolib.rest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.parsers.flightlookup.RouteFlightListParser;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.jsoup.Jsoup;

public class FlightLookupRest extends MultiRestStrategy.DefaultRequestExecuter
{
	/**
	 * Main-looper handler that schedules delayed HTML dumps. The bridge's processHTML runs off the
	 * UI thread, so it reschedules through this handler instead of touching the WebView itself.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public List<AirportItem> airportsNearestSync(double lat, double lng)
	{
		return new ArrayList<>();
	}

	@Override
	public DelayIndexes airportDelaysSync(String airport)
	{
		return null;
	}

	@Override
	public List<FlightPosition> flightsNearestSync(double lat, double lng)
	{
		return null;
	}

	@Override
	public AirportItem airportSync(String airport)
	{
		return null;
	}

	@Override
	public List<FlightItem> flightBoardSync(FlightSearchCommand command)
	{
		return new ArrayList<>();
	}

	@Override
	public FlightItem flightSync(FlightSearchCommand command)
	{
		return null;
	}

	@Override
	public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand command)
	{
		return new ArrayList<>();
	}

	@Override
	public List<FlightItem> flightSearchSync(FlightSearchCommand command)
	{
		// Depends on preLoad having stored the page HTML in command.extraData; with no HTML the
		// result is an empty list. A parse exception is swallowed, leaving whatever data holds at
		// that point.
		List<FlightItem> data = new ArrayList<>();

		if (!TextUtils.isEmpty(command.extraData))
		{
			try
			{
				RouteFlightListParser parser = new RouteFlightListParser(command);
				data = parser.parse(Jsoup.parse(command.extraData));
				for (FlightItem item : data)
				{
					ModelsUtils.updateFlightItemDb(item);
					// Every item restarts from "S" before updateStatus, and generateCode runs only
					// after the status has been recomputed.
					item.status = "S";
					updateStatus(item);

					item.generateCode();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		if (!data.isEmpty())
			FlightItemLocalizator.localizeData(data, true);

		return data;
	}

	/**
	 * Derives the status code from the current time and the flight's departure and arrival times.
	 * Each bound uses the actual or estimated time when flagged and present, otherwise the
	 * scheduled one. Requires non-null status, airportDep and airportArr. Example: status "S",
	 * departure one hour ago and arrival two hours ahead gives "E". A scheduled arrival more than
	 * an hour in the past gives "L", whatever came before.
	 */
	public final void updateStatus(FlightItem item)
	{
		SimpleDateFormat sdfDep = new SimpleDateFormat("EEEE dd-MMM-yyyy hh:mma", Locale.US);
		sdfDep.setTimeZone(TimeZone.getTimeZone(item.airportDep.timeZone));

		SimpleDateFormat sdfArr = new SimpleDateFormat("EEEE dd-MMM-yyyy hh:mma", Locale.US);
		sdfArr.setTimeZone(TimeZone.getTimeZone(item.airportArr.timeZone));

		DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EEEE dd-MMM-yyyy hh:mma").withLocale(Locale.US);

		// The departure bound is now plus 10 minutes when a real departure time is known, else now
		// plus one hour. The arrival bound below mirrors this as now minus 10 minutes or minus one
		// hour.
		Calendar scheduledThreshold = (Calendar) Calendar.getInstance().clone();
		scheduledThreshold.add((item.isActualDep || item.isEstimatedDep) && item.actualDep != null ? Calendar.MINUTE : Calendar.HOUR_OF_DAY,
				(item.isActualDep || item.isEstimatedDep) && item.actualDep != null ? 10 : 1);

		Calendar cNow = (Calendar) Calendar.getInstance().clone();

		Calendar landedThreshold = (Calendar) Calendar.getInstance().clone();
		landedThreshold.add((item.isActualArr || item.isEstimatedArr) && item.actualArr != null ? Calendar.MINUTE : Calendar.HOUR_OF_DAY,
				(item.isActualArr || item.isEstimatedArr) && item.actualArr != null ? -10 : -1);

		Calendar cNowArr = (Calendar) Calendar.getInstance().clone();


		Date dep = (item.isActualDep || item.isEstimatedDep) && item.actualDep != null ? item.actualDep : item.scheduledDep;
		Date arr = (item.isActualArr || item.isEstimatedArr) && item.actualArr != null ? item.actualArr : item.scheduledArr;

		// Shift the device times into the local wall-clock time of the departure/arrival airport
		Date dateScheduledThreshold = dateFormatter.parseDateTime(sdfDep.format(scheduledThreshold.getTime())).toDate();
		Date dateNow = dateFormatter.parseDateTime(sdfDep.format(cNow.getTime())).toDate();

		Date dateDepArrLandingStart = dateFormatter.parseDateTime(sdfArr.format(landedThreshold.getTime())).toDate();
		Date dateDepArrLandingEnd = dateFormatter.parseDateTime(sdfArr.format(cNowArr.getTime())).toDate();

		// A flight not yet "E" or "L" becomes "E" once its departure has passed and its arrival is
		// still ahead.
		if (!item.status.equalsIgnoreCase("e") && !item.status.equalsIgnoreCase("l"))
		{
			if (dep != null && dep.before(dateNow) && arr != null && arr.after(dateDepArrLandingEnd))
			{
				item.status = "E";
			}
		}
		// A flight already "E" or "L" whose departure is still beyond the threshold falls back to
		// "S".
		if (dep != null && dep.after(dateScheduledThreshold) && (item.status.equalsIgnoreCase("e") || item.status.equalsIgnoreCase("l")))
			item.status = "S";

		// Checked last, so an arrival older than the landing bound turns any other code into "L".
		if (arr != null && arr.before(dateDepArrLandingStart) && !item.status.equalsIgnoreCase("l"))
			item.status = "L";

		FlightItemLocalizator.localizeStatus(item);
	}

	@Override
	public boolean shouldOnEmptyRepeatRequest(FlightSearchCommand command)
	{
		return true;
	}

	@Override
	public void preLoad(final FlightSearchCommand command, final MultiRestStrategy.OnLoadListener onLoadListener)
	{
		// Year, month and day are joined by percent-encoded slashes so the date can go straight
		// into the query string.
		SimpleDateFormat formatter = new SimpleDateFormat("yyy'%2F'MM'%2F'dd");
		// Airport codes fill both the code and the name parameters. The return date stays empty
		// unless the full flight has an actual arrival time.
		final String url = String.format(
                "http://www.flightlookup.com/index.php?method=post" +
                        "&departFrom=%1$s&from=%2$s&departDate=%3$s" +
                        "&arriveAt=%4$s&to=%5$s" +
                        "&arriveCde=" +
                        "&returnDate=%6$s" +
                        "&airline=" +
                        "&airlineCode=---" +
                        "&Hops=AUTO&Time=ANY&MaxConnect=500" +
                        "&count=500&sevenDay=N&chkInterline=on&Interline=Y" +
                        "&chkCodeshare=on&codeshare=Y&chkTRC=on&TRC=Y",
                command.getAirportDep().code, command.getAirportDep().code, formatter.format(command.getActualDep()),
				command.getAirportArr().code, command.getAirportArr().code, (command.getFullFlight().actualArr != null ? formatter.format(command.getActualArr()) : ""));


		try
		{
			final WebView webView;
			if (command.context != null)
				webView = (WebView) ((Activity) command.context).findViewById(R.id.webview);
			else
				webView = command.webView;

			// Injects script that reads the page's html element and hands it back through the
			// HTMLOUT bridge. On about:blank it does nothing, which is how postLoad cancels
			// pending runs.
			final Runnable timeoutTask = new Runnable()
			{
				@Override
				public void run()
				{
					if (!"about:blank".equals(webView.getUrl()))
					{
						webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}
				}
			};

			webView.setWebViewClient(new MWebViewClient(timeoutTask));

			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new Object()
			{
				@JavascriptInterface
				public void processHTML(String html)
				{
					if (TextUtils.isEmpty(command.extraData))
					{
						org.jsoup.nodes.Document doc = Jsoup.parse(html);
						// The flightDetails element marks rendered results. Once extraData is set,
						// later dumps are ignored, so this bridge calls the listener at most once
						// per command.
						if (doc.getElementById("flightDetails") == null)
						{
							// results not rendered yet, dump the page again later
							getHandler().postDelayed(timeoutTask, 5 * 1000);
						}
						else
						{
							command.extraData = html;
							onLoadListener.onLoad(true);
						}
					}
				}
			}, "HTMLOUT");

			if (url.equals(webView.getUrl()))
				timeoutTask.run();
			else
				webView.loadUrl(url);

			// Probes the URL off the main thread with a two-second connect timeout. On success,
			// onPostExecute reloads the URL in the WebView on the UI thread. On failure the
			// listener is told to proceed, and if no HTML arrived, flightSearchSync returns an
			// empty list.
			new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					try
					{
						URL urlClass = new URL(url);
						URLConnection urlConnection = urlClass.openConnection();

						urlConnection.setConnectTimeout(2000);
						urlConnection.connect();
						if (urlConnection instanceof HttpURLConnection)
							((HttpURLConnection) urlConnection).disconnect();
					}
					catch (Exception e)
					{
						return false;
					}

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					if (result)
					{
						L.log("flightlookup url", url);
						webView.loadUrl(url);
					}
					else
					{
						onLoadListener.onLoad(true);
					}

					super.onPostExecute(result);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void postLoad(FlightSearchCommand command, MultiRestStrategy.OnLoadListener onLoadListener)
	{
		try
		{
			final WebView webView;
			if (command.context != null)
				webView = (WebView) ((Activity) command.context).findViewById(R.id.webview);
			else
				webView = command.webView;

			// Teardown runs on the WebView's thread; loading about:blank turns any still-scheduled
			// dump into a no-op.
			webView.post(new Runnable()
			{
				@Override
				public void run()
				{
					webView.removeJavascriptInterface("HTMLOUT");
					webView.setWebViewClient(null);
					webView.loadUrl("about:blank");
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler getHandler()
	{
		return mainHandler;
	}

	/**
	 * Each page start cancels and reschedules a dump five seconds out. A finished page whose URL
	 * contains locale=en_US is dumped at once; other finished pages wait for that fallback.
	 */
	public class MWebViewClient extends WebViewClient
	{
		private final Runnable timeoutTask;

		public MWebViewClient(Runnable timeoutTask)
		{
			finished = false;
			this.timeoutTask = timeoutTask;
		}

		private Boolean finished;

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			if (url.contains("locale=en_US"))
			{
				getHandler().removeCallbacks(timeoutTask);
				finished = true;
				timeoutTask.run();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);

			getHandler().removeCallbacks(timeoutTask);
			finished = false;
			getHandler().postDelayed(timeoutTask, 5 * 1000);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}
	}
}
