/*
 * Fetches forecast data for an airport's coordinates, fills the AirportItem's current conditions
 * and per-day WeatherItem list, and keeps two static per-code caches with a 30-minute freshness
 * window. findWeather checks WEATHERS and otherwise downloads through parseWeatherXml.
 * parseWeatherXml builds a DOM directly from the URL, sorts each day's hourly blocks into four
 * time-of-day slots filled by parseHourlyData, and stamps weatherLastUpdate. parseWeatherJson is a
 * separate JSON path that fills the same fields and stores into AIRPORT_WEATHERS, which only
 * findWeatherFromCache reads. Both maps are plain HashMaps that hold the caller's AirportItem
 * instance itself.
 */
package com.ik.flightherolib.webdata;

import com.ik.flightherolib.utils.UserPreferences;
import android.annotation.SuppressLint;
import android.text.format.DateUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.LatLng;
import com.ik.flightherolib.info.airports.AirportWeatherFragment;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.WeatherItem;
import com.ik.flightherolib.objects.WeatherStatistic;
import com.ik.flightherolib.utils.L;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressLint("SimpleDateFormat")
public final class WebDataWorldWeather extends WebData {

	public static final String URL_WEATHER = "http://www.worldweatheronline.com/feed/premium-weather-v2.ashx?key=YOUR_WWO_KEY&feedkey=YOUR_WWO_FEEDKEY&format=xml&q="; // Weather

	public static final SimpleDateFormat SDF_PARSE = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Freshness window: an entry stamped at time t is served from a cache while t + 1,800,000 ms
	 * is still later than now.
	 */
	public static final long MINUTES_30 = 30 * DateUtils.MINUTE_IN_MILLIS;

	/**
	 * Written only by parseWeatherJson and read only by findWeatherFromCache.
	 */
	public static final Map<String, AirportItem> AIRPORT_WEATHERS = new HashMap<String, AirportItem>();
	/**
	 * Written by loadNewWeather and findWeather, and read by findWeather.
	 */
	public static final Map<String, AirportItem> WEATHERS = new HashMap<String, AirportItem>();

	/**
	 * Appends "latitude,longitude" as the q value, for example "40.64,-73.78", and passes the full
	 * URL through UserPreferences.route. A null point yields an empty string.
	 */
	public static String getWeatherUrl(LatLng point) {
		if (point != null) {
			return UserPreferences.route(URL_WEATHER + point.latitude + "," + point.longitude);
		}
		return "";
	}

	/**
	 * Ignores both caches and always downloads when online. The item is stored under its code even
	 * if parseWeatherXml returned early, in which case it keeps its previous weatherLastUpdate.
	 */
	public static void loadNewWeather(AirportItem data) {
		if (isNetworkAvailable()) {
			parseWeatherXml(data);
			WEATHERS.put(data.code, data);
		}
	}

	/**
	 * On a hit, the cached forecast list is copied into a new ArrayList, so later changes to the
	 * caller's list do not reach the cache, although the WeatherItem objects are shared.
	 */
	public static boolean findWeatherFromCache(AirportItem data) {
		AirportItem cachedData = AIRPORT_WEATHERS.get(data.code);

		// Example: an entry stamped at 10:00 is served until just before 10:30, and after that the
		// method returns false.
		if (cachedData != null && cachedData.weatherLastUpdate + MINUTES_30 > System.currentTimeMillis()) {
			data.weatherCurrentCondition.clone(cachedData.weatherCurrentCondition);
			data.weatherList = new ArrayList<WeatherItem>(cachedData.weatherList);
			return true;

		}
		return false;
	}

	/**
	 * Serves a fresh WEATHERS entry when one exists; otherwise downloads and stores the item under
	 * its code.
	 */
	public static void findWeather(AirportItem data) {
		AirportItem cachedData = WEATHERS.get(data.code);

		if (cachedData != null) {
			if (cachedData != null && cachedData.weatherLastUpdate + MINUTES_30 > System.currentTimeMillis()) {
				data.weatherCurrentCondition.clone(cachedData.weatherCurrentCondition);
				data.weatherList = new ArrayList<WeatherItem>(cachedData.weatherList);
				return;
			}
		}

		// When the entry is stale or missing and the network is unavailable, data is left
		// unchanged and nothing is cached.
		if (isNetworkAvailable()) {
			parseWeatherXml(data);
			WEATHERS.put(data.code, data);
		}
	}

	/**
	 * Leaves the climate-average parsing to WeatherStatistic and returns its monthList.
	 */
	public static List<WeatherStatistic.Month> findWeatherStatistic(AirportItem data) {

		WeatherStatistic weatherStatistic = new WeatherStatistic();
		weatherStatistic.parseClimateAveragesXML(data);

		return weatherStatistic.monthList;

	}

	/**
	 * Reads only the first element of data.current_condition and every element of data.weather.
	 * Any exception, including one raised partway through, decrements countReviewDialog and leaves
	 * the item partially updated.
	 */
	public static void parseWeatherJson(String result, AirportItem data) {
		try {
			JsonNode dataNode = parse(result).path("data");

			Iterator<JsonNode> nodes;

			JsonNode curObject;

			nodes = dataNode.path("current_condition").elements();
			if (nodes.hasNext()) {
				curObject = nodes.next();
				data.weatherCurrentCondition = new WeatherItem.WeatherData().parse(curObject);

			}

			nodes = dataNode.path("weather").elements();

			// The timestamp and the AIRPORT_WEATHERS entry are set only when at least one forecast
			// day was parsed.
			if (nodes.hasNext()) {
				data.weatherList = new ArrayList<WeatherItem>();

				do {
					curObject = nodes.next();
					WeatherItem weatherItem = new WeatherItem();
					weatherItem = weatherItem.parse(curObject);
					data.weatherList.add(weatherItem);
				} while (nodes.hasNext());

				data.weatherLastUpdate = System.currentTimeMillis();
				AIRPORT_WEATHERS.put(data.code, data);
				countReviewDialog++;
			}
		} catch (Exception e) {
			countReviewDialog--;

		}
	}

	/**
	 * Copies the child elements of one hourly block into w.timeOfDay.get(i), where i is the slot
	 * index 0 to 3 chosen by parseWeatherXml. w.timeOfDay must already hold an element at i, or
	 * get throws. Unknown tags are ignored, and numeric text that does not parse throws, which is
	 * not caught anywhere in this class.
	 */
	public static void parseHourlyData(NodeList nodes, WeatherItem w, int i) {

		for (int iii = 0; iii < nodes.getLength(); iii++) {
			if (nodes.item(iii).getNodeName().equals("tempF")) {
				w.timeOfDay.get(i).tempF = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("windspeedKmph")) {
				w.timeOfDay.get(i).windspeedKmph = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("winddirDegree")) {
				w.timeOfDay.get(i).winddirDegree = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("winddir16Point")) {
				w.timeOfDay.get(i).winddir16Point = nodes.item(iii).getTextContent();
			} else if (nodes.item(iii).getNodeName().equals("weatherCode")) {
				w.timeOfDay.get(i).weatherCode = Integer.valueOf(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("weatherDesc")) {
				w.timeOfDay.get(i).weatherDesc = nodes.item(iii).getTextContent();
			} else if (nodes.item(iii).getNodeName().equals("precipMM")) {
				w.timeOfDay.get(i).precipMM = Double.parseDouble(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("humidity")) {
				w.timeOfDay.get(i).humidity = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("visibility")) {
				w.timeOfDay.get(i).visibility = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("pressure")) {
				w.timeOfDay.get(i).pressure = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("cloudcover")) {
				w.timeOfDay.get(i).cloudcover = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("FeelsLikeC")) {
				w.timeOfDay.get(i).feelsLikeC = Integer.parseInt(nodes.item(iii).getTextContent());
			} else if (nodes.item(iii).getNodeName().equals("FeelsLikeF")) {
				w.timeOfDay.get(i).feelsLikeF = Integer.parseInt(nodes.item(iii).getTextContent());
			}
		}
	}

	// Parse XML
	public static void parseWeatherXml(AirportItem data) {

		// Without coordinates no request URL can be built.
		if (data.point == null) {
			return;
		}

		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// the feed needs no DTD or external entities
		dbFactory.setExpandEntityReferences(false);
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		DocumentBuilder dBuilder = null;
		Document doc = null;
		Element rootElement = null;

		try {
			dBuilder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e1) {
			L.logE(e1);
		}

		try {
			String url = getWeatherUrl(data.point);
			L.logRequest(url);
			// DocumentBuilder.parse(String) treats its argument as a URI, so this call performs
			// the download itself. Any failure is logged and leaves doc null, which ends the
			// method without touching data.
			doc = dBuilder.parse(url);
		} catch (SAXException e) {
			L.logE(e);
		} catch (IOException e) {
			L.logE(e);
		} catch (DOMException e) {
			L.logE(e);
		}

		if (doc == null) {
			return;
		}

		rootElement = doc.getDocumentElement();

		if (rootElement == null) {
			return;
		}

		// Merges adjacent text nodes so that getTextContent returns each value whole.
		rootElement.normalize();

		NodeList currentNodes = doc.getElementsByTagName("current_condition");
		NodeList weatherNodes = doc.getElementsByTagName("weather");

		// The previous forecast is cleared only when the feed contains at least one day, so a
		// response without weather elements keeps the old list.
		if (weatherNodes.getLength() > 0) {
			data.weatherList.clear();
		}

		for (int i = 0; i < weatherNodes.getLength(); i++) {
			// The child list also contains non-element nodes; the name comparisons below skip
			// them.
			NodeList childNodes = weatherNodes.item(i).getChildNodes();
			WeatherItem w = new WeatherItem();
			NodeList hourlyNodesNight = null;
			NodeList hourlyNodesMorning = null;
			NodeList hourlyNodesAfternoon = null;
			NodeList hourlyNodesEvening = null;

			for (int ii = 0; ii < childNodes.getLength(); ii++) {
				// Date
				if (childNodes.item(ii).getNodeName().equals("date")) {
					w.date = AirportWeatherFragment.formatDate(childNodes.item(ii).getTextContent(), "yyyy-MM-dd");
				}

				// Astronomy
				else if (childNodes.item(ii).getNodeName().equals("astronomy")) {
					NodeList astronomyNodes = childNodes.item(ii).getChildNodes();

					for (int iii = 0; iii < astronomyNodes.getLength(); iii++) {
						if (astronomyNodes.item(iii).getNodeName().equals("sunrise")) {
							w.sunrise = astronomyNodes.item(iii).getTextContent();
						} else if (astronomyNodes.item(iii).getNodeName().equals("sunset")) {
							w.sunset = astronomyNodes.item(iii).getTextContent();
						} else if (astronomyNodes.item(iii).getNodeName().equals("moonrise")) {
							w.moonrise = astronomyNodes.item(iii).getTextContent();
						} else if (astronomyNodes.item(iii).getNodeName().equals("moonset")) {
							w.moonset = astronomyNodes.item(iii).getTextContent();
						}
					}

				}

				// Max temp
				else if (childNodes.item(ii).getNodeName().equals("maxtempF")) {
					w.maxtempF = Integer.parseInt(childNodes.item(ii).getTextContent());
				}

				// Min temp
				else if (childNodes.item(ii).getNodeName().equals("mintempF")) {
					w.mintempF = Integer.parseInt(childNodes.item(ii).getTextContent());
				}

				// Hourly nodes
				else if (childNodes.item(ii).getNodeName().equals("hourly")) {
					NodeList nodes = childNodes.item(ii).getChildNodes();

					// The first child's text is taken as the block's time in hhmm form. The ranges
					// overlap at their edges and the first match wins, so 600 goes to night, 1200
					// to morning and 1800 to afternoon, while values above 2300 fall in no slot.
					// When two blocks land in the same slot, the later one replaces the earlier;
					// for example, 0 and 300 both match night, and 300 is kept.
					int timeOfDay = Integer.valueOf(nodes.item(0).getTextContent());

					// Night >= 0 && <= 6:00
					if (timeOfDay >= 0 && timeOfDay <= 600) {
						hourlyNodesNight = childNodes.item(ii).getChildNodes();
					}

					// Morning >= 6:00 && <= 12:00
					else if (timeOfDay >= 600 && timeOfDay <= 1200) {
						hourlyNodesMorning = childNodes.item(ii).getChildNodes();
					}

					// Afternoon >= 12:00 && <= 18:00
					else if (timeOfDay >= 1200 && timeOfDay <= 1800) {
						hourlyNodesAfternoon = childNodes.item(ii).getChildNodes();
					}

					// Evening >= 18:00 && <= 23:00
					else if (timeOfDay >= 1800 && timeOfDay <= 2300) {
						hourlyNodesEvening = childNodes.item(ii).getChildNodes();
					}

				}
			}

			// Slot indexes are 0 for night, 1 for morning, 2 for afternoon and 3 for evening. A
			// slot with no block keeps whatever values the new WeatherItem started with.
			if (hourlyNodesNight != null) {
				parseHourlyData(hourlyNodesNight, w, 0);
			}
			if (hourlyNodesMorning != null) {
				parseHourlyData(hourlyNodesMorning, w, 1);
			}
			if (hourlyNodesAfternoon != null) {
				parseHourlyData(hourlyNodesAfternoon, w, 2);
			}
			if (hourlyNodesEvening != null) {
				parseHourlyData(hourlyNodesEvening, w, 3);
			}

			// Days are appended in document order, one WeatherItem per weather element.
			data.weatherList.add(w);
		}

		// Only the first current_condition element is read, and fields absent from it keep their
		// earlier values. The current temperature uses the tag temp_F, unlike tempF in the hourly
		// blocks.
		if (currentNodes.getLength() > 0) {
			NodeList childNodes = currentNodes.item(0).getChildNodes();

			for (int i = 0; i < childNodes.getLength(); i++) {

				// Temp
				if (childNodes.item(i).getNodeName().equals("temp_F")) {
					data.weatherCurrentCondition.tempF = Integer.parseInt(childNodes.item(i).getTextContent());
				}

				// Wind speed
				else if (childNodes.item(i).getNodeName().equals("windspeedKmph")) {
					data.weatherCurrentCondition.windspeedKmph = Integer.parseInt(childNodes.item(i).getTextContent());
				}

				// Wind direction
				else if (childNodes.item(i).getNodeName().equals("winddirDegree")) {
					data.weatherCurrentCondition.winddirDegree = Integer.parseInt(childNodes.item(i).getTextContent());
				}

				// 16 point wind direction
				else if (childNodes.item(i).getNodeName().equals("winddir16Point")) {
					data.weatherCurrentCondition.winddir16Point = childNodes.item(i).getTextContent();
				}

				// Weather code
				else if (childNodes.item(i).getNodeName().equals("weatherCode")) {
					data.weatherCurrentCondition.weatherCode = Integer.valueOf(childNodes.item(i).getTextContent());
				}

				// Weather description
				else if (childNodes.item(i).getNodeName().equals("weatherDesc")) {
					data.weatherCurrentCondition.weatherDesc = childNodes.item(i).getTextContent();
				}

				// Precipitation MM
				else if (childNodes.item(i).getNodeName().equals("precipMM")) {
					data.weatherCurrentCondition.precipMM = Double.parseDouble(childNodes.item(i).getTextContent());
				}

				// Humidity
				else if (childNodes.item(i).getNodeName().equals("humidity")) {
					data.weatherCurrentCondition.humidity = Integer.parseInt(childNodes.item(i).getTextContent());
				}

				// Visibility
				else if (childNodes.item(i).getNodeName().equals("visibility")) {
					data.weatherCurrentCondition.visibility = Integer.parseInt(childNodes.item(i).getTextContent());
				}

				// Pressure
				else if (childNodes.item(i).getNodeName().equals("pressure")) {
					data.weatherCurrentCondition.pressure = Integer.parseInt(childNodes.item(i).getTextContent());
				}

				// Cloudcover
				else if (childNodes.item(i).getNodeName().equals("cloudcover")) {
					data.weatherCurrentCondition.cloudcover = Integer.parseInt(childNodes.item(i).getTextContent());
				}
			}
		}

		// The counter rises only when at least one forecast day was present.
		if (weatherNodes.getLength() > 0) {
			countReviewDialog++;
		}
		// The item is stamped even when the feed had no weather elements, so findWeather then
		// treats it as fresh for 30 minutes.
		data.weatherLastUpdate = System.currentTimeMillis();
	}

}
