/*
 * Scrapes a flight's page on flightradar24.com through an Android WebView, given an airline code
 * and a flight number. preLoad loads the page and installs a WebViewClient plus an HTMLOUT
 * JavaScript bridge. The bridge stores each HTML dump in command.extraData and signals the
 * listener after the page has finished loading. flightSearchSync then parses that HTML, stamps
 * each flight with the command's airline and number, and writes it to the database and the flight
 * cache. postLoad detaches both hooks and blanks the page.
 */
package com.ik.flightherolib.rest;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ik.flightherolib.R;
import com.ik.flightherolib.database.DbFlightCache;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.parsers.flightradarraw.FlightListParser;
import com.ik.flightherolib.utils.L;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class FlightRadarRawRest extends MultiRestStrategy.DefaultRequestExecuter
{
	/**
	 * Airline code and flight number are joined with no separator into a single path segment.
	 */
	public static final String FLIGHT_NUMBER = "http://www.flightradar24.com/flight/%1$s%2$s";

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
		return null;
	}

	@Override
	public FlightItem flightSync(FlightSearchCommand command)
	{
		return null;
	}

	@Override
	public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand command)
	{
		return null;
	}

	@Override
	public List<FlightItem> flightSearchSync(FlightSearchCommand command)
	{
		// With no stored HTML, or if parsing throws before the assignment, the result is an empty
		// list.
		List<FlightItem> data = new ArrayList<>();

		if (!TextUtils.isEmpty(command.extraData))
		{
			try
			{
				FlightListParser parser = new FlightListParser();
				data = parser.parse(Jsoup.parse(command.extraData));
				// Airline and number are set before generateCode so the code matches the searched
				// flight; only then is the item saved and cached.
				for (FlightItem item : data)
				{
					item.airline = command.getAirline();
					item.flightNumber = command.getFlightNumber();
					item.generateCode();

					ModelsUtils.updateFlightItemDb(item);

					DbFlightCache.insert(item);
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

	@Override
	public boolean shouldOnEmptyRepeatRequest(FlightSearchCommand command)
	{
		return false;
	}

	@Override
	public void preLoad(final FlightSearchCommand command, final MultiRestStrategy.OnLoadListener onLoadListener)
	{
		final String url = String.format(
				FLIGHT_NUMBER,
				command.getAirline().code, command.getFlightNumber());


		try
		{
			final WebView webView;
			if (command.context != null)
				webView = (WebView) ((Activity) command.context).findViewById(R.id.webview);
			else
				webView = command.webView;

			// This task reschedules itself every five seconds as long as the page is not
			// about:blank, so dumps continue until postLoad blanks the page.
			final Runnable timeoutTask = new Runnable()
			{
				@Override
				public void run()
				{
					if (!"about:blank".equals(webView.getUrl()))
					{
						webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
						getHandler().postDelayed(this, 5 * 1000);
					}
				}
			};

			final PageLoadTracker webViewClient = new PageLoadTracker(timeoutTask);
			webView.setWebViewClient(webViewClient);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new Object()
			{
				@JavascriptInterface
				public void processHTML(String html)
				{
					// Every dump overwrites extraData, but the listener is called only after
					// onPageFinished has set finished. Dumps from the start-time fallback just
					// refresh the stored HTML.
					command.extraData = html;
					L.log("webViewClient.isFinished", webViewClient.finished);
					if (webViewClient.finished)
						onLoadListener.onLoad(webViewClient.finished);
				}
			}, "HTMLOUT");

			if (url.equals(webView.getUrl()))
				timeoutTask.run();
			else
				webView.loadUrl(url);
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

			// Runs on the WebView's thread; blanking the page is what stops the repeating dump.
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

	public static final Map<String, String> requestHeaders;

	static
	{
		requestHeaders = new HashMap<>();
		requestHeaders.put("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.100 Safari/537.36");
		requestHeaders.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		requestHeaders.put("Accept-Encoding", "gzip, deflate, sdch");
		requestHeaders.put("Accept-Language", "en-US;q=0.6,en;q=0.4");
	}

	private Handler getHandler()
	{
		return mainHandler;
	}

	/**
	 * Main-looper handler shared by the tracker callbacks and the self-rescheduling dump task.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Each page start resets finished and schedules a fallback dump five seconds out. Every page
	 * finish cancels that, marks finished and dumps at once, which also restarts the five-second
	 * repeat.
	 */
	public class PageLoadTracker extends WebViewClient
	{
		private final Runnable timeoutTask;

		public PageLoadTracker(Runnable timeoutTask)
		{
			finished = false;
			this.timeoutTask = timeoutTask;
		}

		private Boolean finished;

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);

			L.log("onPageFinished", url);

			getHandler().removeCallbacks(timeoutTask);
			finished = true;
			timeoutTask.run();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap loadedIcon)
		{
			super.onPageStarted(view, url, loadedIcon);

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
