/*
 * Queries the flightradar24 JSON API through a shared RestDecorator. It fetches airport delay
 * indexes, airport departure and arrival boards, and flight lists by airline code and flight
 * number. Each request pairs a relative path with a parser and runs synchronously, and board and
 * flight results are post-processed and localized afterwards. preLoad needs no page, so it reports
 * ready at once.
 */
package com.ik.flightherolib.rest;

import com.apihelper.BehaviorMediator;
import com.apihelper.RestDecorator;
import com.ik.flightherolib.filters.FlightsFilter;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.DelayIndexes;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightPosition;
import com.ik.flightherolib.rest.parsers.flightradar.AirportDelayIndexesParser;
import com.ik.flightherolib.rest.parsers.flightradar.ArrayFlightBoardParser;
import com.ik.flightherolib.rest.parsers.flightradar.ArrayFlightParser;
import com.ik.flightherolib.rest.parsers.flightradar.FlightParser;
import com.ik.flightherolib.utils.localize.FlightItemLocalizator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class FlightRadarRest extends MultiRestStrategy.DefaultRequestExecuter
{
	@Override
	public List<AirportItem> airportsNearestSync(final double lat, final double lng)
	{
		return null;
	}

	@Override
	public DelayIndexes airportDelaysSync(String code)
	{
		return decorator.create(
				String.format("/common/v1/airport.json?code=%1$s", code),
				new AirportDelayIndexesParser(), null, null).requestExecute();
	}

	@Override
	public List<FlightPosition> flightsNearestSync(double lat, double lng)
	{
		return null;
	}

	@Override
	public AirportItem airportSync(String code)
	{
		return null;
	}

	@Override
	public List<FlightItem> flightBoardSync(FlightSearchCommand command)
	{
		List<FlightItem> flights = new ArrayList<>();

		// Maps the row offset to a one-based page of 100 rows. Offset 0 gives (100-0+0)/100 = 1,
		// and offset 100 gives 200/100 = 2. Offset 50 gives (100-50+50)/100 = 1, plus 1 for the
		// remainder, so 2.
		int rawPage = command.offset;
		int page = (100 - rawPage % 100 + rawPage) / 100;
		page += rawPage % 100 != 0 ? 1 : 0;

		ModelsUtils.updateFlightItemDb(command.getFullFlight());

		// Departure mode applies whenever a departure airport is set; otherwise arrival mode is
		// used, and a missing arrival airport returns the empty list.
		FlightItem.DirectionMode mode = command.getAirportDep() != null ? FlightItem.DirectionMode.DEPARTURE : FlightItem.DirectionMode.ARRIVAL;

		AirportItem airport = mode == FlightItem.DirectionMode.DEPARTURE ? command.getAirportDep() : command.getAirportArr();
		if (airport == null)
			return flights;

		// Raw offset in hours, without daylight saving. A +5:30 zone gives 5.5, and its fraction
		// triggers the 30-minute shift below.
		double timeZone = TimeZone.getTimeZone(airport.timeZone).getRawOffset() / 3600000D;

		final String url;
		if (mode == FlightItem.DirectionMode.DEPARTURE)
		{
			Calendar date = (Calendar) Calendar.getInstance().clone();
			date.setTime(command.getActualDep());

			// half-hour time zones
			if (timeZone % 1 != 0)
				date.add(Calendar.MINUTE, -30);

			// The timestamp is sent in Unix seconds.
			url = String.format(
					"/common/v1/airport.json?code=%1$s&plugin[]=&plugin-setting[schedule][mode]=departures&plugin-setting[schedule][timestamp]=%2$s&page=%3$s&limit=100&token=",
					command.getAirportDep().code, date.getTimeInMillis() / 1000, page);
		}
		else
		{
			Calendar date = (Calendar) Calendar.getInstance().clone();
			date.setTime(command.getActualArr());

			// half-hour time zones
			if (timeZone % 1 != 0)
				date.add(Calendar.MINUTE, -30);

			url = String.format(
					"/common/v1/airport.json?code=%1$s&plugin[]=&plugin-setting[schedule][mode]=arrivals&plugin-setting[schedule][timestamp]=%2$s&page=%3$s&limit=100&token=",
					command.getAirportArr().code, date.getTimeInMillis() / 1000, page);
		}

		try
		{
			flights = decorator.create(url, new ArrayFlightBoardParser(), null, null).requestExecute();
		}
		catch (ClassCastException ignored)
		{
			return null;
		}

		if (flights != null && !flights.isEmpty())
			new FlightsFilter(null).filterOutBoard(
					flights, mode,
					mode == FlightItem.DirectionMode.DEPARTURE
							? command.getActualDep()
							: command.getActualArr(),
					command.hours);

		FlightParser parser = new FlightParser();
		if (flights != null)
		{
			for (FlightItem item : flights)
			{
				parser.calculateData(item);
				item.generateCode();
			}
			FlightItemLocalizator.localizeData(flights);
		}

		// Null stays null and a non-empty list is returned as is, but an empty list becomes null.
		return flights == null || (flights != null && !flights.isEmpty()) ? flights : null;
	}

	@Override
	public FlightItem flightSync(FlightSearchCommand command)
	{
		// The command's flight is updated in place and returned, even when no request is made or
		// nothing matches.
		FlightItem flight = command.getFullFlight();

		List<FlightItem> data = new ArrayList<>();

		if (command.isTemplateFlightStatusDep())
			data = decorator.create(
					String.format(
							"/common/v1/flight/list.json?query=%1$s%2$s&fetchBy=flight&page=1&limit=100&token=",
							command.getAirline().code, command.getFlightNumber()),
					new ArrayFlightParser(command), null, null).requestExecute();

		if (data != null)
			for (FlightItem item : data)
			{
				// same flight when scheduled times differ by less than an hour
				if (((item.scheduledDep.getTime() - flight.scheduledDep.getTime()) / (1000 * 3600)) == 0
						&& ((item.scheduledArr.getTime() - flight.scheduledArr.getTime()) / (1000 * 3600)) == 0)
				{
					flight.clone(item);
					break;
				}
			}

		// Applied after any clone, so the returned flight always carries the command's airline and
		// number.
		flight.airline = command.getAirline();
		flight.flightNumber = command.getFlightNumber();

		FlightItemLocalizator.localizeData(flight);

		return flight;
	}

	@Override
	public List<FlightItem> flightScheduleSearchSync(FlightSearchCommand command)
	{
		return null;
	}

	@Override
	public List<FlightItem> flightSearchSync(FlightSearchCommand command)
	{
		List<FlightItem> data = new ArrayList<>();

		// Requests only when isTemplateFlightStatusDep holds; otherwise the empty list is
		// returned. A null from the request is returned as null.
		if (command.isTemplateFlightStatusDep())
			data = decorator.create(
					String.format(
							"/common/v1/flight/list.json?query=%1$s%2$s&fetchBy=flight&page=1&limit=100&token=",
							command.getAirline().code, command.getFlightNumber()),
					new ArrayFlightParser(command), null, null).requestExecute();

		if (data != null && !data.isEmpty())
			for (FlightItem flight : data)
			{
				flight.airline = command.getAirline();
				flight.flightNumber = command.getFlightNumber();
			}

		if (data != null && !data.isEmpty())
			FlightItemLocalizator.localizeData(data);

		return data;
	}

	@Override
	public void preLoad(FlightSearchCommand command, MultiRestStrategy.OnLoadListener onLoadListener)
	{
		onLoadListener.onLoad(true);
	}

	public static final BehaviorMediator apiBehavior = new BehaviorMediator();

	static
	{
		apiBehavior.setDomain("api.flightradar24.com");
		apiBehavior.setScheme("https://");
	}

	/**
	 * Static fields initialize in textual order, so the decorator is built after the static block
	 * has set the domain and the scheme.
	 */
	public static final RestDecorator decorator = new RestDecorator(apiBehavior);
}
