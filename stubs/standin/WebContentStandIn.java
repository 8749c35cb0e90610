/*
 * Stand-in for the outside web services of the app's information screens: WorldWeatherOnline
 * (forecast and climate averages), Foursquare (venue search, venue details, check-ins, token),
 * Twitter (app token, user timelines), currency rates (rate-exchange, Yahoo YQL, Yahoo Finance),
 * Google Directions, the tt-rss news API, the static content server (support texts, airline logos,
 * seat maps, airport plans, content-pack configs) and TripIt (OAuth, trips, flights, create).
 * Every answer is computed from the request and the small data sets below (places' names, rates
 * per US dollar, news codes); nothing is canned. Writes go to in-memory stores (check-ins, TripIt
 * tokens and created flights, tt-rss sessions).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class WebContentStandIn implements HttpHandler {

    public static final String[] HOSTS = {
            "www.worldweatheronline.com", "api.foursquare.com", "foursquare.com", "api.twitter.com",
            "rate-exchange.appspot.com", "query.yahooapis.com", "finance.yahoo.com", "maps.googleapis.com",
            "tt-rss.example", "203.0.113.10:81", "203.0.113.1:81", "api.tripit.com", "m.tripit.com"};

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = hostOf(ex);
        String path = StandInServer.path(ex);
        String body = StandInServer.body(ex);
        Map<String, String> params = StandInServer.params(ex, body);
        switch (host) {
            case "www.worldweatheronline.com":
                weather(ex, params);
                break;
            case "api.foursquare.com":
                foursquare(ex, path, params);
                break;
            case "foursquare.com":
                foursquareToken(ex, params);
                break;
            case "api.twitter.com":
                twitter(ex, path, params);
                break;
            case "rate-exchange.appspot.com":
                rateExchange(ex, params);
                break;
            case "query.yahooapis.com":
                yql(ex, params);
                break;
            case "finance.yahoo.com":
                financeQuotes(ex);
                break;
            case "maps.googleapis.com":
                directions(ex, params);
                break;
            case "tt-rss.example":
                ttrss(ex, path, body);
                break;
            case "api.tripit.com":
            case "m.tripit.com":
                tripit(ex, host, path, params);
                break;
            default:
                staticContent(ex, path);
        }
    }

    static String hostOf(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawPath().substring(1);
        int slash = raw.indexOf('/');
        return slash < 0 ? raw : raw.substring(0, slash);
    }

    static void json(HttpExchange ex, int code, Object value) throws IOException {
        StandInServer.send(ex, code, "application/json; charset=utf-8",
                value instanceof String ? (String) value : new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(value));
    }

    /** A stable pseudo-random number in [0, 1) from the given parts. */
    static double noise(Object... parts) {
        long h = 1125899906842597L;
        for (Object part : parts) {
            String s = String.valueOf(part);
            for (int i = 0; i < s.length(); i++) {
                h = 31 * h + s.charAt(i);
            }
            h ^= (h >>> 17);
        }
        h ^= (h << 13);
        h ^= (h >>> 7);
        return (h & 0xFFFFFFFL) / (double) 0x10000000L;
    }

    static double[] latLng(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    // ====================================================================== weather

    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
            "September", "October", "November", "December"};

    /** Mean temperature (C) of a month (0-11) at a latitude: warmest in July north, January south. */
    static double climateTemp(double lat, int month) {
        double mean = 28 - 0.45 * Math.abs(lat);
        double amplitude = 0.32 * Math.abs(lat);
        double phase = 2 * Math.PI * (month - 6) / 12.0;
        double seasonal = Math.cos(phase) * amplitude;
        return lat >= 0 ? mean + seasonal : mean - seasonal;
    }

    static double climateRain(double lat, double lng, int month) {
        return 1 + 5 * noise("rain", Math.round(lat), Math.round(lng), month) * (1 - Math.abs(lat) / 120);
    }

    static int f(double c) {
        return (int) Math.round(c * 9 / 5 + 32);
    }

    static int weatherCode(double rainMm, double tempC, double cloud) {
        if (rainMm > 4) {
            return tempC < 0 ? 338 : 302;
        }
        if (rainMm > 1) {
            return tempC < 0 ? 326 : 296;
        }
        if (rainMm > 0.2) {
            return tempC < 0 ? 179 : 176;
        }
        if (cloud > 75) {
            return 122;
        }
        if (cloud > 50) {
            return 119;
        }
        return cloud > 25 ? 116 : 113;
    }

    static String weatherDesc(int code) {
        switch (code) {
            case 113: return "Sunny";
            case 116: return "Partly cloudy";
            case 119: return "Cloudy";
            case 122: return "Overcast";
            case 176: return "Patchy rain possible";
            case 179: return "Patchy snow possible";
            case 296: return "Light rain";
            case 302: return "Moderate rain";
            case 326: return "Light snow";
            default: return "Moderate snow";
        }
    }

    static final String[] DIRS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W",
            "WNW", "NW", "NNW"};

    static void tag(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>');
    }

    /** Hourly/current values for one place and moment, as the feed's elements. */
    static void conditions(StringBuilder xml, double lat, double lng, Calendar when, boolean current) {
        int month = when.get(Calendar.MONTH);
        int hour = when.get(Calendar.HOUR_OF_DAY);
        String day = utc("yyyy-MM-dd").format(when.getTime());
        double daily = (noise("day", day, Math.round(lat * 10), Math.round(lng * 10)) - 0.5) * 8;
        double diurnal = -Math.cos(2 * Math.PI * (hour - 3) / 24.0) * 5;
        double temp = climateTemp(lat, month) + daily + diurnal;
        double cloud = 100 * noise("cloud", day, hour / 6, Math.round(lat), Math.round(lng));
        double rain = cloud > 60 ? climateRain(lat, lng, month) * noise("precip", day, hour / 6) : 0;
        int code = weatherCode(rain, temp, cloud);
        int windDeg = (int) (360 * noise("wind", day, Math.round(lat), Math.round(lng)));
        int wind = (int) (5 + 30 * noise("speed", day, hour / 6, Math.round(lng)));
        if (current) {
            tag(xml, "observation_time", String.format(Locale.US, "%02d:00 %s", hour % 12 == 0 ? 12 : hour % 12, hour < 12 ? "AM" : "PM"));
            tag(xml, "temp_C", Math.round(temp));
            tag(xml, "temp_F", f(temp));
        } else {
            tag(xml, "time", hour * 100);
            tag(xml, "tempC", Math.round(temp));
            tag(xml, "tempF", f(temp));
        }
        tag(xml, "windspeedMiles", Math.round(wind / 1.609));
        tag(xml, "windspeedKmph", wind);
        tag(xml, "winddirDegree", windDeg);
        tag(xml, "winddir16Point", DIRS[(int) Math.round(windDeg / 22.5) % 16]);
        tag(xml, "weatherCode", code);
        tag(xml, "weatherDesc", weatherDesc(code));
        tag(xml, "precipMM", String.format(Locale.US, "%.1f", rain));
        tag(xml, "humidity", (int) (40 + cloud / 2));
        tag(xml, "visibility", rain > 1 ? 5 : 10);
        tag(xml, "pressure", (int) (1000 + 25 * noise("pressure", day, Math.round(lat))));
        tag(xml, "cloudcover", (int) cloud);
        if (!current) {
            double feels = temp - wind / 10.0;
            tag(xml, "FeelsLikeC", Math.round(feels));
            tag(xml, "FeelsLikeF", f(feels));
        }
    }

    static String clock(double hours) {
        int h = (int) Math.floor(hours);
        int m = (int) Math.round((hours - h) * 60);
        if (m == 60) {
            h++;
            m = 0;
        }
        h = ((h % 24) + 24) % 24;
        return String.format(Locale.US, "%02d:%02d %s", h % 12 == 0 ? 12 : h % 12, m, h < 12 ? "AM" : "PM");
    }

    /** premium-weather-v2.ashx?q=lat,lng[&num_of_days=N]: today's conditions, N days from today, climate. */
    static void weather(HttpExchange ex, Map<String, String> params) throws IOException {
        // Only a "lat,lng" pair is understood in q, and anything else gets the no-location error.
        // WorldWeatherOnline also resolves place names, postcodes and IP addresses given in q. The
        // key parameter that the service demands is never read here.
        double[] point = latLng(params.get("q"));
        if (point == null) {
            StandInServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>");
            return;
        }
        double lat = point[0];
        double lng = point[1];
        int days = 5;
        try {
            days = Math.max(1, Math.min(14, Integer.parseInt(params.getOrDefault("num_of_days", "5"))));
        } catch (NumberFormatException ignored) {
        }
        // Local solar time of the place stands in for its time zone.
        long offsetMs = Math.round(lng / 15.0) * 3600000L;
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        now.setTimeInMillis(System.currentTimeMillis() + offsetMs);

        // The format parameter is never read, so the answer is always XML. WorldWeatherOnline
        // answers in JSON when format=json is asked.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
        xml.append("<request><type>LatLon</type><query>Lat ").append(String.format(Locale.US, "%.2f", lat))
                .append(" and Lon ").append(String.format(Locale.US, "%.2f", lng)).append("</query></request>");
        xml.append("<current_condition>");
        conditions(xml, lat, lng, now, true);
        xml.append("</current_condition>");
        for (int d = 0; d < days; d++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, d);
            xml.append("<weather>");
            tag(xml, "date", utc("yyyy-MM-dd").format(day.getTime()));
            // Day length here is 12 h ± 4 h, scaled by latitude up to 60°, so it always stays
            // between 8 and 16 hours. Real daylight reaches 0 or 24 hours beyond the polar
            // circles. At latitude 60 near day 172 this gives about 16 h, so sunrise is 04:00 AM
            // and sunset 08:00 PM.
            double dayLength = 12 + 4 * Math.sin(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 80) / 365.0)
                    * Math.min(1, Math.abs(lat) / 60) * Math.signum(lat);
            xml.append("<astronomy>");
            tag(xml, "sunrise", clock(12 - dayLength / 2));
            tag(xml, "sunset", clock(12 + dayLength / 2));
            // Moon times are the sun times moved 0.8 h later per day of the month, wrapped by
            // clock. On the 10th, for example, that is 8 h later. They are not computed from the
            // moon's position the way the weather service reports them.
            tag(xml, "moonrise", clock(12 - dayLength / 2 + (day.get(Calendar.DAY_OF_MONTH) * 0.8)));
            tag(xml, "moonset", clock(12 + dayLength / 2 + (day.get(Calendar.DAY_OF_MONTH) * 0.8)));
            xml.append("</astronomy>");
            StringBuilder hourly = new StringBuilder();
            int max = Integer.MIN_VALUE;
            int min = Integer.MAX_VALUE;
            for (int h = 3; h < 24; h += 6) {
                Calendar at = (Calendar) day.clone();
                at.set(Calendar.HOUR_OF_DAY, h);
                StringBuilder one = new StringBuilder();
                conditions(one, lat, lng, at, false);
                Matcher m = Pattern.compile("<tempF>(-?\\d+)</tempF>").matcher(one);
                if (m.find()) {
                    int t = Integer.parseInt(m.group(1));
                    max = Math.max(max, t);
                    min = Math.min(min, t);
                }
                hourly.append("<hourly>").append(one).append("</hourly>");
            }
            tag(xml, "maxtempC", Math.round((max - 32) * 5 / 9.0));
            tag(xml, "maxtempF", max);
            tag(xml, "mintempC", Math.round((min - 32) * 5 / 9.0));
            tag(xml, "mintempF", min);
            xml.append(hourly);
            xml.append("</weather>");
        }
        xml.append("<ClimateAverages>");
        for (int m = 0; m < 12; m++) {
            double mean = climateTemp(lat, m);
            double rain = climateRain(lat, lng, m);
            int daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}[m];
            int dry = (int) Math.round(daysInMonth * (1 - Math.min(0.9, rain / 7)));
            xml.append("<month>");
            tag(xml, "index", m + 1);
            tag(xml, "name", MONTHS[m]);
            tag(xml, "avgMinTemp", String.format(Locale.US, "%.1f", mean - 5));
            tag(xml, "avgMinTemp_F", String.format(Locale.US, "%.1f", (mean - 5) * 9 / 5 + 32));
            tag(xml, "avgMaxTemp", String.format(Locale.US, "%.1f", mean + 5));
            tag(xml, "avgMaxTemp_F", String.format(Locale.US, "%.1f", (mean + 5) * 9 / 5 + 32));
            tag(xml, "absMinTemp", String.format(Locale.US, "%.1f", mean - 14));
            tag(xml, "absMinTemp_F", String.format(Locale.US, "%.1f", (mean - 14) * 9 / 5 + 32));
            tag(xml, "absMaxTemp", String.format(Locale.US, "%.1f", mean + 13));
            tag(xml, "absMaxTemp_F", String.format(Locale.US, "%.1f", (mean + 13) * 9 / 5 + 32));
            tag(xml, "avgDailyRainfall", String.format(Locale.US, "%.2f", rain));
            tag(xml, "avgMonthlyRainfall", String.format(Locale.US, "%.2f", rain * daysInMonth));
            tag(xml, "avgDryDays", dry);
            tag(xml, "avgSnowDays", mean - 5 < 0 ? Math.min(daysInMonth - dry, (int) Math.round(-(mean - 5) * 2)) : 0);
            xml.append("</month>");
        }
        xml.append("</ClimateAverages></data>");
        StandInServer.send(ex, 200, "text/xml; charset=utf-8", xml.toString());
    }

    // ==================================================================== foursquare

    static final String AIRPORT_CATEGORY = "4bf58dd8d48988d1ed931735";
    /** Category id, name, plural, then names the venues of that category are made from. */
    static final String[][] CATEGORIES = {
            {"4d4b7104d754a06370d81259", "Arts & Entertainment", "Arts & Entertainment", "Gallery", "Cinema", "Theater", "Arcade"},
            {"4d4b7105d754a06372d81259", "College & University", "Colleges & Universities", "Aviation Academy", "Flight School", "Campus"},
            {"4d4b7105d754a06374d81259", "Food", "Food", "Grill", "Cafe", "Noodle Bar", "Bakery", "Pizzeria", "Sushi"},
            {"4d4b7105d754a06375d81259", "Professional & Other Places", "Professional & Other Places", "Office Park", "Business Center", "Post Office"},
            {"4d4b7105d754a06376d81259", "Nightlife Spot", "Nightlife Spots", "Lounge", "Pub", "Wine Bar"},
            {"4e67e38e036454776db1fb3a", "Residence", "Residences", "Apartments", "Residence", "Guest House"},
            {"4bf58dd8d48988d162941735", "Other Great Outdoors", "Other Great Outdoors", "Park", "Viewpoint", "Garden"},
            {"4d4b7105d754a06378d81259", "Shop & Service", "Shops & Services", "Duty Free", "Pharmacy", "Bookstore", "Electronics"},
            {"4d4b7105d754a06379d81259", "Travel & Transport", "Travel & Transport", "Hotel", "Car Rental", "Bus Stop", "Taxi Rank"},
            {AIRPORT_CATEGORY, "Airport", "Airports", "Airport"}};
    static final String[] STREETS = {"Terminal Rd", "Airport Blvd", "Aviation Way", "Runway Ave", "Cargo St", "Hangar Ln"};

    static int categoryIndex(String id) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            if (CATEGORIES[i][0].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Venue ids carry the point they were made around, their category and their place in the list. */
    static String venueId(double lat, double lng, int cat, int index) {
        return String.format(Locale.US, "5%08x%08x%02x%02x", (int) Math.round((lat + 90) * 100000),
                (int) Math.round((lng + 180) * 100000), cat, index);
    }

    static JsonObject venue(String id, String query) {
        if (id == null || !id.matches("5[0-9a-f]{20}")) {
            return null;
        }
        double lat = Long.parseLong(id.substring(1, 9), 16) / 100000.0 - 90;
        double lng = Long.parseLong(id.substring(9, 17), 16) / 100000.0 - 180;
        int cat = Integer.parseInt(id.substring(17, 19), 16);
        int index = Integer.parseInt(id.substring(19, 21), 16);
        if (cat >= CATEGORIES.length) {
            return null;
        }
        String[] category = CATEGORIES[cat];
        String stem = category[3 + index % (category.length - 3)];
        String name = cat == CATEGORIES.length - 1
                ? (query != null && !query.isEmpty() ? query : "Airport")
                : stem + " " + (char) ('A' + index % 26) + (index >= 26 ? String.valueOf(index / 26) : "");
        // Spread around the asked point: the further down the list, the further away.
        double angle = 2 * Math.PI * noise("angle", id);
        double dist = cat == CATEGORIES.length - 1 ? 0 : 80 + 110 * index;
        double vLat = lat + dist * Math.cos(angle) / 111320.0;
        double vLng = lng + dist * Math.sin(angle) / (111320.0 * Math.cos(Math.toRadians(lat)));

        JsonObject location = new JsonObject();
        location.addProperty("address", (1 + index * 7) + " " + STREETS[index % STREETS.length]);
        location.addProperty("crossStreet", "Gate " + (1 + index));
        location.addProperty("lat", Math.round(vLat * 1e6) / 1e6);
        location.addProperty("lng", Math.round(vLng * 1e6) / 1e6);
        location.addProperty("distance", Math.round(dist));
        location.addProperty("postalCode", String.format(Locale.US, "%05d", (int) (noise("zip", lat, lng) * 99999)));
        location.addProperty("city", "Airport City");
        location.addProperty("state", "");
        location.addProperty("country", "");
        location.addProperty("cc", "");

        JsonObject categoryJson = new JsonObject();
        categoryJson.addProperty("id", category[0]);
        categoryJson.addProperty("name", category[1]);
        categoryJson.addProperty("pluralName", category[2]);
        categoryJson.addProperty("shortName", category[1]);
        categoryJson.addProperty("primary", true);
        JsonArray categories = new JsonArray();
        categories.add(categoryJson);

        JsonObject venue = new JsonObject();
        venue.addProperty("id", id);
        venue.addProperty("name", name);
        venue.add("location", location);
        venue.add("categories", categories);
        return venue;
    }

    static void foursquareError(HttpExchange ex, int code, String type, String detail) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("errorType", type);
        meta.addProperty("errorDetail", detail);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        reply.add("response", new JsonObject());
        // The error travels in meta.code with HTTP 200 (as with suppressed response codes): the
        // app reads the status from the body only.
        json(ex, 200, reply);
    }

    static void foursquareOk(HttpExchange ex, JsonObject response) throws IOException {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        JsonObject reply = new JsonObject();
        reply.add("meta", meta);
        reply.add("response", response);
        json(ex, 200, reply);
    }

    /** A user token is any token this stand-in handed out (see foursquareToken). */
    static boolean badToken(String token) {
        // Only the "fsq" prefix is checked, so a made-up token such as "fsq123" passes too.
        // Foursquare accepts only tokens it issued and has not revoked. A null token is not bad
        // here; the caller handles that case.
        return token != null && !token.startsWith("fsq");
    }

    static final Map<String, Integer> CHECKINS = new ConcurrentHashMap<>();

    static void foursquare(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String token = params.get("oauth_token");
        // A client_id alone is enough for a userless call here, with no client_secret and no check
        // of either value. Foursquare's userless requests need both client_id and client_secret.
        if (token == null && params.get("client_id") == null) {
            foursquareError(ex, 400, "invalid_auth", "Missing access credentials.");
            return;
        }
        if (badToken(token)) {
            foursquareError(ex, 401, "invalid_auth", "OAuth token invalid or revoked.");
            return;
        }
        // Search results are made by venueId from the asked point, the category and the rank. The
        // same ll therefore always yields the same venues, and each further rank in a category
        // sits 110 m further out (80, 190, 300 m ...). Foursquare returns the places it actually
        // stores.
        if (path.equals("/v2/venues/search")) {
            double[] ll = latLng(params.get("ll"));
            if (ll == null) {
                foursquareError(ex, 400, "param_error", "Must provide parameter ll");
                return;
            }
            int limit = parseInt(params.get("limit"), 30);
            int radius = parseInt(params.get("radius"), 1000);
            List<Integer> cats = new ArrayList<>();
            String categoryIds = params.get("categoryId");
            if (categoryIds != null && !categoryIds.isEmpty()) {
                for (String c : categoryIds.split(",")) {
                    int i = categoryIndex(c.trim());
                    if (i < 0) {
                        foursquareError(ex, 400, "param_error", "Value " + c + " is invalid for category id");
                        return;
                    }
                    cats.add(i);
                }
            } else {
                for (int i = 0; i < CATEGORIES.length - 1; i++) {
                    cats.add(i);
                }
            }
            String query = params.get("query");
            JsonArray venues = new JsonArray();
            // With the default nine categories and limit 30, n runs 0..29, giving ranks 0..3 per
            // category. All of those fall within a 1000 m radius, since rank 3 is at 410 m. The
            // loop stops after 60 tries even when fewer venues than limit passed the radius.
            for (int n = 0; venues.size() < limit && n < 60; n++) {
                int cat = cats.get(n % cats.size());
                int index = n / cats.size();
                if (cat == CATEGORIES.length - 1 && index > 0) {
                    break;
                }
                JsonObject v = venue(venueId(ll[0], ll[1], cat, index), query);
                if (v.getAsJsonObject("location").get("distance").getAsDouble() <= radius) {
                    venues.add(v);
                }
            }
            JsonObject response = new JsonObject();
            response.add("venues", venues);
            foursquareOk(ex, response);
        } else if (path.startsWith("/v2/venues/")) {
            String id = path.substring("/v2/venues/".length());
            JsonObject v = venue(id, null);
            if (v == null) {
                foursquareError(ex, 400, "param_error", "Value " + id + " is invalid for venue id");
                return;
            }
            String name = v.get("name").getAsString();
            String slug = name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
            JsonObject contact = new JsonObject();
            String phone = String.format(Locale.US, "1555%07d", (int) (noise("phone", id) * 9999999));
            contact.addProperty("phone", phone);
            contact.addProperty("formattedPhone", "+1 555 " + phone.substring(4, 7) + " " + phone.substring(7));
            contact.addProperty("twitter", slug);
            v.add("contact", contact);
            v.addProperty("url", "http://www." + slug + ".example");
            int open = 5 + (int) (noise("open", id) * 5);
            int close = 18 + (int) (noise("close", id) * 6);
            JsonObject timeframe = new JsonObject();
            timeframe.addProperty("days", "Mon–Sun");
            timeframe.addProperty("renderedTime", open + ":00 AM–" + (close - 12) + ":00 PM");
            JsonArray timeframes = new JsonArray();
            timeframes.add(timeframe);
            JsonObject hours = new JsonObject();
            // Open or closed is judged against the current UTC hour, not the venue's local hour. A
            // venue open 7 to 20 counts as closed at 21:00 UTC wherever it is. Foursquare reports
            // hours in the venue's own local time.
            int hourNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            hours.addProperty("isOpen", hourNow >= open && hourNow < close);
            hours.addProperty("status", hourNow >= open && hourNow < close ? "Open until " + (close - 12) + ":00 PM" : "Closed");
            hours.add("timeframes", timeframes);
            v.add("hours", hours);
            JsonArray tags = new JsonArray();
            JsonObject cat = v.getAsJsonArray("categories").get(0).getAsJsonObject();
            tags.add(cat.get("shortName").getAsString().toLowerCase(Locale.US));
            tags.add("airport");
            v.add("tags", tags);
            v.addProperty("rating", Math.round((5 + 5 * noise("rating", id)) * 10) / 10.0);
            JsonObject stats = new JsonObject();
            stats.addProperty("checkinsCount", CHECKINS.getOrDefault(id, 0) + (int) (noise("checkins", id) * 5000));
            stats.addProperty("usersCount", (int) (noise("users", id) * 2000));
            stats.addProperty("tipCount", (int) (noise("tips", id) * 40));
            v.add("stats", stats);
            JsonArray items = new JsonArray();
            int photoCount = 1 + (int) (noise("photos", id) * 3);
            for (int i = 0; i < photoCount; i++) {
                JsonObject photo = new JsonObject();
                photo.addProperty("id", id + "p" + i);
                photo.addProperty("createdAt", System.currentTimeMillis() / 1000 - i * 86400L);
                photo.addProperty("prefix", "http://203.0.113.10:81/static/content/venues/" + id + "_");
                photo.addProperty("suffix", "/" + i + ".png");
                photo.addProperty("width", 300);
                photo.addProperty("height", 300);
                photo.addProperty("visibility", "public");
                items.add(photo);
            }
            JsonObject group = new JsonObject();
            group.addProperty("type", "venue");
            group.addProperty("name", "Venue photos");
            group.addProperty("count", photoCount);
            group.add("items", items);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject photos = new JsonObject();
            photos.addProperty("count", photoCount);
            photos.addProperty("summary", photoCount + " photos");
            photos.add("groups", groups);
            v.add("photos", photos);
            JsonObject response = new JsonObject();
            response.add("venue", v);
            foursquareOk(ex, response);
        } else if (path.equals("/v2/checkins/add") && "POST".equals(ex.getRequestMethod())) {
            if (token == null) {
                foursquareError(ex, 401, "invalid_auth", "OAuth token invalid or revoked.");
                return;
            }
            String venueId = params.get("venueId");
            JsonObject v = venue(venueId, null);
            if (v == null) {
                foursquareError(ex, 400, "param_error", "Must provide a valid venue ID");
                return;
            }
            int count = CHECKINS.merge(token + "|" + venueId, 1, Integer::sum);
            CHECKINS.merge(venueId, 1, Integer::sum);
            JsonObject checkin = new JsonObject();
            checkin.addProperty("id", "c" + Long.toHexString(System.nanoTime()));
            checkin.addProperty("createdAt", System.currentTimeMillis() / 1000);
            checkin.addProperty("type", "checkin");
            checkin.addProperty("private", String.valueOf(params.get("broadcast")).contains("private"));
            if (params.get("shout") != null) {
                checkin.addProperty("shout", params.get("shout"));
            }
            checkin.add("venue", v);
            // The first check-in of a user at a venue unlocks a badge.
            JsonArray badgeItems = new JsonArray();
            if (count == 1) {
                JsonObject image = new JsonObject();
                image.addProperty("prefix", "http://203.0.113.10:81/static/content/badges/");
                image.addProperty("name", "/first.png");
                JsonArray sizes = new JsonArray();
                sizes.add(57);
                sizes.add(114);
                image.add("sizes", sizes);
                JsonObject badge = new JsonObject();
                badge.addProperty("name", "First at " + v.get("name").getAsString());
                badge.addProperty("unlockMessage", "Welcome to " + v.get("name").getAsString() + "!");
                badge.add("image", image);
                badgeItems.add(badge);
            }
            JsonObject badges = new JsonObject();
            badges.addProperty("count", badgeItems.size());
            badges.add("items", badgeItems);
            checkin.add("badges", badges);
            JsonObject response = new JsonObject();
            response.add("checkin", checkin);
            foursquareOk(ex, response);
        } else {
            foursquareError(ex, 404, "endpoint_error", "Endpoint not found");
        }
    }

    static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** /oauth2/access_token?code=...: a token made from the code. */
    static void foursquareToken(HttpExchange ex, Map<String, String> params) throws IOException {
        String code = params.get("code");
        if (code == null || code.isEmpty() || params.get("client_id") == null) {
            json(ex, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        // The code is exchanged without client_secret, redirect_uri or grant_type being checked.
        // Because noise is stable, the same code always gives the same token and can be reused. In
        // Foursquare's OAuth 2 flow the secret is required and a code is good for one exchange.
        reply.addProperty("access_token", "fsq" + Long.toHexString((long) (noise("token", code) * Long.MAX_VALUE)));
        json(ex, 200, reply);
    }

    // ====================================================================== twitter

    static final String[] TWEETS = {
            "Check the departures board before heading to your gate. #%s",
            "Security wait times are short this %s. Safe travels!",
            "New dining options now open after security at %s.",
            "Weather update for %s: plan extra time for your journey.",
            "Free Wi-Fi is available throughout %s terminals.",
            "Lost something? Contact the %s lost and found desk."};

    static void twitter(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (path.equals("/oauth2/token")) {
            // Any "Basic " header passes, whatever key and secret it encodes. Twitter checks the
            // consumer credentials in that header before issuing a bearer token. The token is
            // hashed from the header, so the same header always gets the same token.
            if (auth == null || !auth.startsWith("Basic ") || !"client_credentials".equals(params.get("grant_type"))) {
                json(ex, 403, "{\"errors\":[{\"code\":99,\"message\":\"Unable to verify your credentials\"}]}");
                return;
            }
            JsonObject token = new JsonObject();
            token.addProperty("token_type", "bearer");
            token.addProperty("access_token", "AAAA" + Long.toHexString((long) (noise("bearer", auth) * Long.MAX_VALUE)));
            json(ex, 200, token);
        } else if (path.equals("/1.1/statuses/user_timeline.json")) {
            // Any header beginning "Bearer AAAA" passes, including a token never issued here.
            // Twitter accepts only bearer tokens it issued for the app.
            if (auth == null || !auth.startsWith("Bearer AAAA")) {
                json(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
                return;
            }
            String screenName = params.get("screen_name");
            // Every non-empty screen name gets a timeline. Twitter answers a name that has no
            // account with error 34 instead.
            if (screenName == null || screenName.isEmpty()) {
                json(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
                return;
            }
            // Only count is honoured, capped at 200. Twitter's since_id, max_id and other filters
            // are ignored, so paging always returns the same newest tweets. Tweet i is dated
            // (3i+1) hours ago: 1 h, 4 h, 7 h and so on.
            int count = Math.min(200, parseInt(params.get("count"), 20));
            SimpleDateFormat format = utc("EEE MMM dd HH:mm:ss Z yyyy");
            long now = System.currentTimeMillis();
            JsonObject user = new JsonObject();
            user.addProperty("screen_name", screenName);
            user.addProperty("name", screenName.replace('_', ' '));
            user.addProperty("profile_image_url", "http://203.0.113.10:81/static/content/AirportsParse/logos/" + screenName + ".png");
            JsonArray tweets = new JsonArray();
            for (int i = 0; i < count; i++) {
                long id = 1000000000000L + (long) (noise("tweet", screenName) * 1e9) * 100 + (count - i);
                JsonObject tweet = new JsonObject();
                tweet.addProperty("id", String.valueOf(id));
                tweet.addProperty("id_str", String.valueOf(id));
                tweet.addProperty("text", String.format(TWEETS[(int) ((noise(screenName, i) * TWEETS.length))], "@" + screenName));
                tweet.addProperty("created_at", format.format(new Date(now - (i * 3 + 1) * 3600000L)));
                tweet.add("user", user);
                tweets.add(tweet);
            }
            json(ex, 200, tweets);
        } else {
            json(ex, 404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    // ====================================================================== currency

    /** Units of each currency per US dollar. */
    static final Map<String, Double> RATES = new LinkedHashMap<>();

    static {
        Object[][] rates = {{"USD", 1.0}, {"EUR", 0.92}, {"GBP", 0.79}, {"JPY", 151.4}, {"RUB", 92.5}, {"CHF", 0.90},
                {"CNY", 7.23}, {"AUD", 1.52}, {"CAD", 1.36}, {"SEK", 10.6}, {"NOK", 10.8}, {"DKK", 6.87}, {"PLN", 3.98},
                {"CZK", 23.4}, {"HUF", 362.0}, {"TRY", 32.2}, {"AED", 3.6725}, {"INR", 83.3}, {"SGD", 1.35},
                {"HKD", 7.82}, {"KRW", 1350.0}, {"THB", 36.5}, {"BRL", 5.05}, {"MXN", 16.6}, {"ZAR", 18.7},
                {"NZD", 1.66}, {"ILS", 3.7}, {"UAH", 39.3}, {"BYR", 32700.0}, {"KZT", 447.0}};
        for (Object[] r : rates) {
            RATES.put((String) r[0], (Double) r[1]);
        }
    }

    static String rate(double value) {
        return String.format(Locale.US, "%.4f", value);
    }

    /** /currency?from=X&to=Y */
    static void rateExchange(HttpExchange ex, Map<String, String> params) throws IOException {
        String from = String.valueOf(params.get("from")).toUpperCase(Locale.US);
        String to = String.valueOf(params.get("to")).toUpperCase(Locale.US);
        if (!RATES.containsKey(from) || !RATES.containsKey(to)) {
            json(ex, 200, "{\"err\": \"failed to parse response from xe.com.\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("to", to);
        reply.addProperty("rate", RATES.get(to) / RATES.get(from));
        reply.addProperty("from", from);
        json(ex, 200, reply);
    }

    /** /v1/public/yql?q=select * from yahoo.finance.xchange where pair in ("USDEUR",...)&format=json */
    static void yql(HttpExchange ex, Map<String, String> params) throws IOException {
        String q = params.get("q");
        // The query is not parsed; it only has to mention the table name. Every quoted six-letter
        // token anywhere in q is then read as a pair, for example "USDEUR" giving USD to EUR at
        // 0.92/1.0 = 0.9200. YQL parses and runs the whole statement.
        if (q == null || !q.contains("yahoo.finance.xchange")) {
            json(ex, 400, "{\"error\":{\"lang\":\"en-US\",\"description\":\"Query syntax error(s)\"}}");
            return;
        }
        Matcher m = Pattern.compile("\"([A-Za-z]{3})([A-Za-z]{3})\"").matcher(q);
        JsonArray rates = new JsonArray();
        Date now = new Date();
        while (m.find()) {
            String from = m.group(1).toUpperCase(Locale.US);
            String to = m.group(2).toUpperCase(Locale.US);
            JsonObject rate = new JsonObject();
            rate.addProperty("id", from + to);
            rate.addProperty("Name", from + "/" + to);
            boolean known = RATES.containsKey(from) && RATES.containsKey(to);
            String value = known ? rate(RATES.get(to) / RATES.get(from)) : "N/A";
            rate.addProperty("Rate", value);
            rate.addProperty("Date", new SimpleDateFormat("M/d/yyyy", Locale.US).format(now));
            rate.addProperty("Time", new SimpleDateFormat("h:mma", Locale.US).format(now).toLowerCase(Locale.US));
            rate.addProperty("Ask", value);
            rate.addProperty("Bid", value);
            rates.add(rate);
        }
        JsonObject results = new JsonObject();
        results.add("rate", rates);
        JsonObject query = new JsonObject();
        query.addProperty("count", rates.size());
        query.addProperty("created", utc("yyyy-MM-dd'T'HH:mm:ss'Z'").format(now));
        query.addProperty("lang", "en-US");
        query.add("results", results);
        JsonObject reply = new JsonObject();
        reply.add("query", query);
        json(ex, 200, reply);
    }

    /** /webservice/v1/symbols/allcurrencies/quote?format=json: every known currency per US dollar. */
    static void financeQuotes(HttpExchange ex) throws IOException {
        JsonArray resources = new JsonArray();
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        for (Map.Entry<String, Double> r : RATES.entrySet()) {
            JsonObject fields = new JsonObject();
            fields.addProperty("name", "USD/" + r.getKey());
            fields.addProperty("price", rate(r.getValue()));
            fields.addProperty("symbol", r.getKey() + "=X");
            fields.addProperty("ts", ts);
            fields.addProperty("type", "currency");
            fields.addProperty("volume", "0");
            JsonObject resource = new JsonObject();
            resource.addProperty("classname", "Quote");
            resource.add("fields", fields);
            JsonObject wrapper = new JsonObject();
            wrapper.add("resource", resource);
            resources.add(wrapper);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("type", "resource-list");
        meta.addProperty("start", 0);
        meta.addProperty("count", resources.size());
        JsonObject list = new JsonObject();
        list.add("meta", meta);
        list.add("resources", resources);
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        json(ex, 200, reply);
    }

    // ==================================================================== directions

    /** Kilometres per hour, and how much longer than the straight line the way is. */
    static double[] travel(String mode) {
        switch (mode) {
            case "walking": return new double[]{5, 1.2};
            case "bicycling": return new double[]{15, 1.25};
            case "transit": return new double[]{30, 1.35};
            default: return new double[]{60, 1.3};
        }
    }

    static String encodePolyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(out, lat - lastLat);
            encodeValue(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    static void encodeValue(StringBuilder out, long v) {
        v = v < 0 ? ~(v << 1) : (v << 1);
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    static JsonObject latLngJson(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    static JsonObject valueText(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("value", value);
        o.addProperty("text", text);
        return o;
    }

    static double legSeconds(double[] a, double[] b, String mode) {
        double[] t = travel(mode);
        return distanceMeters(a[0], a[1], b[0], b[1]) * t[1] / (t[0] / 3.6);
    }

    /** /maps/api/directions/json?origin=..&destination=..[&mode=..][&waypoints=optimize:true|lat,lng|..] */
    static void directions(HttpExchange ex, Map<String, String> params) throws IOException {
        // Distance is the great-circle distance times the mode's detour factor, and time is that
        // distance at a fixed speed. Walking 10 km in a straight line, for example, gives 12000 m
        // and 12000 / (5 / 3.6) = 8640 s, shown as 144 mins. Google's Directions service routes
        // over the road and transit network, and it requires a key, which is never read here.
        double[] origin = latLng(params.get("origin"));
        double[] destination = latLng(params.get("destination"));
        JsonObject reply = new JsonObject();
        reply.add("routes", new JsonArray());
        reply.add("geocoded_waypoints", new JsonArray());
        if (origin == null || destination == null) {
            reply.addProperty("status", "INVALID_REQUEST");
            json(ex, 200, reply);
            return;
        }
        String mode = params.getOrDefault("mode", "driving").toLowerCase(Locale.US);
        List<double[]> waypoints = new ArrayList<>();
        boolean optimize = false;
        String wp = params.get("waypoints");
        if (wp != null && !wp.isEmpty()) {
            for (String part : wp.split("\\|")) {
                if (part.equals("optimize:true")) {
                    optimize = true;
                    continue;
                }
                double[] p = latLng(part);
                if (p == null) {
                    reply.addProperty("status", "INVALID_REQUEST");
                    json(ex, 200, reply);
                    return;
                }
                waypoints.add(p);
            }
        }
        // Walking and bicycling, and any other mode not named driving or transit, fail only when
        // the endpoints are more than 2000 km apart. Google returns ZERO_RESULTS whenever no route
        // exists, for example across an ocean by car, which here still succeeds.
        if (!mode.equals("driving") && !mode.equals("transit") && distanceMeters(origin[0], origin[1], destination[0], destination[1]) > 2000000) {
            reply.addProperty("status", "ZERO_RESULTS");
            json(ex, 200, reply);
            return;
        }
        int[] order = new int[waypoints.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (optimize && order.length > 1) {
            // Up to 8 waypoints, every order is tried; 8 gives 40320 orders. Beyond that, the
            // nearest remaining waypoint is picked from the current stop, which need not give the
            // shortest total.
            order = bestOrder(origin, destination, waypoints, mode);
        }
        List<double[]> stops = new ArrayList<>();
        stops.add(origin);
        for (int i : order) {
            stops.add(waypoints.get(i));
        }
        stops.add(destination);

        JsonArray legs = new JsonArray();
        List<double[]> overview = new ArrayList<>();
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] a = stops.get(i);
            double[] b = stops.get(i + 1);
            long meters = Math.round(distanceMeters(a[0], a[1], b[0], b[1]) * travel(mode)[1]);
            long seconds = Math.round(legSeconds(a, b, mode));
            List<double[]> points = new ArrayList<>();
            for (int k = 0; k <= 4; k++) {
                double t = k / 4.0;
                // Each leg is drawn as 5 points on the straight line, bent by at most 0.002
                // degrees at its middle. It does not follow roads as Google's polylines do.
                double bend = Math.sin(Math.PI * t) * 0.002;
                points.add(new double[]{a[0] + (b[0] - a[0]) * t + bend, a[1] + (b[1] - a[1]) * t - bend});
            }
            overview.addAll(points);
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encodePolyline(points));
            JsonObject step = new JsonObject();
            step.addProperty("travel_mode", mode.toUpperCase(Locale.US));
            // Each leg carries exactly one step pointing at the next stop's coordinates. Google
            // gives turn-by-turn steps with named roads.
            step.addProperty("html_instructions", "Head to " + String.format(Locale.US, "%.4f,%.4f", b[0], b[1]));
            step.add("distance", valueText(meters, String.format(Locale.US, "%.1f km", meters / 1000.0)));
            step.add("duration", valueText(seconds, (seconds / 60) + " mins"));
            step.add("start_location", latLngJson(a));
            step.add("end_location", latLngJson(b));
            step.add("polyline", polyline);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("distance", valueText(meters, String.format(Locale.US, "%.1f km", meters / 1000.0)));
            leg.add("duration", valueText(seconds, (seconds / 60) + " mins"));
            leg.add("start_location", latLngJson(a));
            leg.add("end_location", latLngJson(b));
            leg.addProperty("start_address", String.format(Locale.US, "%.5f,%.5f", a[0], a[1]));
            leg.addProperty("end_address", String.format(Locale.US, "%.5f,%.5f", b[0], b[1]));
            leg.add("steps", steps);
            legs.add(leg);
        }
        JsonArray waypointOrder = new JsonArray();
        for (int i : order) {
            waypointOrder.add(i);
        }
        JsonObject overviewPolyline = new JsonObject();
        overviewPolyline.addProperty("points", encodePolyline(overview));
        JsonObject route = new JsonObject();
        route.addProperty("summary", mode);
        route.add("legs", legs);
        route.add("waypoint_order", waypointOrder);
        route.add("overview_polyline", overviewPolyline);
        JsonArray routes = new JsonArray();
        routes.add(route);
        reply.add("routes", routes);
        reply.addProperty("status", "OK");
        json(ex, 200, reply);
    }

    /** The visiting order of the waypoints with the least travel time (every order up to 8 stops). */
    static int[] bestOrder(double[] origin, double[] destination, List<double[]> waypoints, String mode) {
        int n = waypoints.size();
        int[] current = new int[n];
        for (int i = 0; i < n; i++) {
            current[i] = i;
        }
        if (n > 8) {
            // Nearest first beyond that.
            List<Integer> left = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                left.add(i);
            }
            double[] at = origin;
            for (int k = 0; k < n; k++) {
                int best = 0;
                for (int j = 1; j < left.size(); j++) {
                    if (legSeconds(at, waypoints.get(left.get(j)), mode) < legSeconds(at, waypoints.get(left.get(best)), mode)) {
                        best = j;
                    }
                }
                current[k] = left.remove(best);
                at = waypoints.get(current[k]);
            }
            return current;
        }
        int[] best = current.clone();
        double[] bestTime = {Double.MAX_VALUE};
        permute(current, 0, origin, destination, waypoints, mode, best, bestTime);
        return best;
    }

    static void permute(int[] order, int k, double[] origin, double[] destination, List<double[]> waypoints, String mode,
                        int[] best, double[] bestTime) {
        if (k == order.length) {
            double t = 0;
            double[] at = origin;
            for (int i : order) {
                t += legSeconds(at, waypoints.get(i), mode);
                at = waypoints.get(i);
            }
            t += legSeconds(at, destination, mode);
            if (t < bestTime[0] - 1e-6) {
                bestTime[0] = t;
                System.arraycopy(order, 0, best, 0, order.length);
            }
            return;
        }
        for (int i = k; i < order.length; i++) {
            int tmp = order[k];
            order[k] = order[i];
            order[i] = tmp;
            permute(order, k + 1, origin, destination, waypoints, mode, best, bestTime);
            order[i] = order[k];
            order[k] = tmp;
        }
    }

    // ====================================================================== tt-rss

    public static final int AIRPORTS_CATEGORY = 2;
    public static final int AIRLINES_CATEGORY = 3;
    /** Codes that have news: airports in category 2, airlines in category 3. */
    static final String[] NEWS_AIRPORTS = {"JFK", "LAX", "ORD", "ATL", "SFO", "LHR", "CDG", "FRA", "AMS", "MAD",
            "FCO", "MUC", "ZRH", "VIE", "IST", "DXB", "DOH", "SIN", "HKG", "NRT", "PEK", "SYD", "SVO", "DME", "VKO",
            "LED", "KBP", "MSQ", "TXL", "BER"};
    static final String[] NEWS_AIRLINES = {"AA", "DL", "UA", "BA", "AF", "LH", "KL", "IB", "AZ", "LX", "OS", "TK",
            "EK", "QR", "SQ", "CX", "JL", "CA", "QF", "SU", "S7", "PS", "B2", "U6", "FR", "U2"};
    static final String[] HEADLINES = {
            "%s expands its summer schedule",
            "Passenger numbers at %s keep growing",
            "%s opens a new lounge",
            "Delays at %s as storms move through",
            "%s adds routes for the coming season",
            "Renovation works at %s enter the final phase",
            "%s introduces faster check-in",
            "%s named among the most punctual"};
    static final Map<String, Long> SESSIONS = new ConcurrentHashMap<>();

    static JsonObject apiReply(int status, JsonElement content) {
        JsonObject reply = new JsonObject();
        // seq is always 0. tt-rss copies the seq sent in the request into its reply, so a client
        // matching replies to requests by seq sees every reply as the answer to request 0.
        reply.addProperty("seq", 0);
        reply.addProperty("status", status);
        reply.add("content", content);
        return reply;
    }

    static JsonObject apiError(String error) {
        JsonObject content = new JsonObject();
        content.addProperty("error", error);
        return apiReply(1, content);
    }

    /** Category id of a code's news: 1000 + position in the category's list, airlines from 2000. */
    static String newsCode(int categoryId) {
        if (categoryId >= 1000 && categoryId < 1000 + NEWS_AIRPORTS.length) {
            return NEWS_AIRPORTS[categoryId - 1000];
        }
        if (categoryId >= 2000 && categoryId < 2000 + NEWS_AIRLINES.length) {
            return NEWS_AIRLINES[categoryId - 2000];
        }
        return null;
    }

    static int articleCount(String code) {
        return 5 + (int) (noise("articles", code) * 30);
    }

    static JsonObject article(String code, int categoryId, int n, boolean content) {
        long now = System.currentTimeMillis() / 1000;
        // Article n of a code is n * 7 hours old, counted from the start of the current hour.
        long updated = now - now % 3600 - n * 7 * 3600L;
        String title = String.format(HEADLINES[(int) (noise("headline", code, n) * HEADLINES.length)], code);
        JsonObject a = new JsonObject();
        a.addProperty("id", categoryId * 1000 + n);
        a.addProperty("unread", n < 3);
        a.addProperty("marked", false);
        a.addProperty("published", true);
        a.addProperty("updated", updated);
        a.addProperty("title", title);
        a.addProperty("link", "http://news.example/" + code.toLowerCase(Locale.US) + "/" + n);
        a.addProperty("feed_id", categoryId);
        a.addProperty("feed_title", code + " news");
        a.addProperty("author", "Newsroom " + code);
        a.addProperty("excerpt", title + ". Read more about " + code + ".");
        if (content) {
            a.addProperty("content", "<p>" + title + ".</p><p>Story " + (n + 1) + " about " + code + ".</p>");
        }
        a.addProperty("lang", "en");
        return a;
    }

    static void ttrss(HttpExchange ex, String path, String body) throws IOException {
        if (!path.equals("/api/") && !path.equals("/api")) {
            StandInServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            json(ex, 200, apiError("INCORRECT_USAGE"));
            return;
        }
        String op = request.has("op") ? request.get("op").getAsString() : "";
        if (op.equals("login")) {
            String user = request.has("user") ? request.get("user").getAsString() : "";
            String password = request.has("password") ? request.get("password").getAsString() : "";
            // Any non-empty user and password log in and get a new session. tt-rss checks them
            // against its accounts and answers LOGIN_ERROR otherwise. The stored login time is
            // never read, so a session lasts until logout or restart.
            if (user.isEmpty() || password.isEmpty()) {
                json(ex, 200, apiError("LOGIN_ERROR"));
                return;
            }
            String sid = Long.toHexString((long) (noise("sid", user, password, System.nanoTime()) * Long.MAX_VALUE));
            SESSIONS.put(sid, System.currentTimeMillis());
            JsonObject content = new JsonObject();
            content.addProperty("session_id", sid);
            content.addProperty("api_level", 8);
            json(ex, 200, apiReply(0, content));
            return;
        }
        String sid = request.has("sid") && !request.get("sid").isJsonNull() ? request.get("sid").getAsString() : "";
        if (!SESSIONS.containsKey(sid)) {
            json(ex, 200, apiError("NOT_LOGGED_IN"));
            return;
        }
        switch (op) {
            case "getApiLevel": {
                JsonObject content = new JsonObject();
                content.addProperty("level", 8);
                json(ex, 200, apiReply(0, content));
                return;
            }
            case "getFeeds": {
                // Only category ids 2 and 3 have feeds, with ids 1000+ for airports and 2000+ for
                // airlines. Any other cat_id gives an empty list. newsCode maps these feed ids
                // back to codes; for example, feed 1005 is MAD.
                int catId = request.has("cat_id") ? parseInt(request.get("cat_id").getAsString(), 0) : 0;
                String[] codes = catId == AIRPORTS_CATEGORY ? NEWS_AIRPORTS : catId == AIRLINES_CATEGORY ? NEWS_AIRLINES : new String[0];
                int base = catId == AIRPORTS_CATEGORY ? 1000 : 2000;
                JsonArray feeds = new JsonArray();
                for (int i = 0; i < codes.length; i++) {
                    JsonObject feed = new JsonObject();
                    feed.addProperty("id", base + i);
                    feed.addProperty("title", codes[i]);
                    feed.addProperty("unread", Math.min(3, articleCount(codes[i])));
                    feed.addProperty("cat_id", catId);
                    feed.addProperty("is_cat", true);
                    feed.addProperty("order_id", i);
                    feeds.add(feed);
                }
                json(ex, 200, apiReply(0, feeds));
                return;
            }
            case "getHeadlines": {
                int feedId = request.has("feed_id") ? parseInt(request.get("feed_id").getAsString(), 0) : 0;
                int limit = request.has("limit") ? parseInt(request.get("limit").getAsString(), 60) : 60;
                int skip = request.has("skip") ? parseInt(request.get("skip").getAsString(), 0) : 0;
                boolean content = request.has("show_content") && "true".equals(request.get("show_content").getAsString());
                JsonArray headlines = new JsonArray();
                String code = newsCode(feedId);
                if (code != null) {
                    int total = articleCount(code);
                    for (int n = skip; n < total && headlines.size() < limit; n++) {
                        headlines.add(article(code, feedId, n, content));
                    }
                }
                json(ex, 200, apiReply(0, headlines));
                return;
            }
            case "getArticle": {
                JsonArray articles = new JsonArray();
                String ids = request.has("article_id") ? request.get("article_id").getAsString() : "";
                for (String id : ids.split(",")) {
                    int articleId = parseInt(id, -1);
                    String code = newsCode(articleId / 1000);
                    // An article id is feed id × 1000 + n, so 1005003 is article 3 of feed 1005.
                    // It is returned only while n is below that code's articleCount (5 to 34).
                    // Unknown or malformed ids are skipped silently instead of failing the call.
                    if (code != null && articleId % 1000 < articleCount(code)) {
                        articles.add(article(code, articleId / 1000, articleId % 1000, true));
                    }
                }
                json(ex, 200, apiReply(0, articles));
                return;
            }
            case "logout":
                SESSIONS.remove(sid);
                json(ex, 200, apiReply(0, JsonParser.parseString("{\"status\":\"OK\"}")));
                return;
            default:
                json(ex, 200, apiError("UNKNOWN_METHOD"));
        }
    }

    // ================================================================ static content

    static final String STATIC = "/static/content/";

    static void staticContent(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith(STATIC)) {
            StandInServer.send(ex, 404, "text/plain", "not found");
            return;
        }
        String file = URLDecoder.decode(path.substring(STATIC.length()), StandardCharsets.UTF_8);
        if (file.equals("AirportsParse/support")) {
            json(ex, 200, support());
        } else if (file.equals("airports_maps/!AirportMapsConfigUpdate.json")) {
            json(ex, 200, packConfig("airports_maps/", NEWS_AIRPORTS, "_plan", 2));
        } else if (file.equals("aircrafts_seatmaps/!AircraftsSeatmapsConfigUpdate.json")) {
            json(ex, 200, packConfig("aircrafts_seatmaps/", NEWS_AIRLINES, "_seatmap", 1));
        } else if (file.contains("..") || file.endsWith("/") || file.isEmpty()) {
            StandInServer.send(ex, 404, "text/plain", "not found");
        } else {
            boolean jpeg = file.toLowerCase(Locale.US).endsWith(".jpg") || file.toLowerCase(Locale.US).endsWith(".jpeg");
            StandInServer.send(ex, 200, jpeg ? "image/jpeg" : "image/png", image(file, jpeg));
        }
    }

    static JsonArray support() {
        JsonArray array = new JsonArray();
        String[][] langs = {{"en", "Current version: %s", "Coming soon: %s"}, {"de", "Aktuelle Version: %s", "Demnächst: %s"},
                {"ru", "Текущая версия: %s", "Скоро: %s"}};
        String version = new SimpleDateFormat("yyyy.M", Locale.US).format(new Date());
        JsonObject info = new JsonObject();
        info.addProperty("Type", "info");
        JsonObject faq = new JsonObject();
        faq.addProperty("Type", "faq");
        JsonObject contacts = new JsonObject();
        contacts.addProperty("Type", "contacts");
        for (String[] lang : langs) {
            JsonObject text = new JsonObject();
            text.addProperty("current_version", String.format(lang[1], version));
            text.addProperty("coming_soon", String.format(lang[2], "trip sharing"));
            info.add(lang[0], text);
            faq.addProperty(lang[0], "<b>" + lang[0].toUpperCase(Locale.US) + " FAQ</b><br/>" + String.format(lang[1], version));
            JsonObject c = new JsonObject();
            c.addProperty("www", "http://app.example/" + lang[0]);
            c.addProperty("email", "support@app.example");
            c.addProperty("twitter", "https://twitter.com/app_example");
            c.addProperty("facebook", "https://www.facebook.com/ExampleAppPage");
            c.addProperty("vk", "https://vk.com/app_example");
            contacts.add(lang[0], c);
        }
        array.add(info);
        array.add(contacts);
        array.add(faq);
        return array;
    }

    static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    static JsonObject packConfig(String folder, String[] codes, String suffix, int perCode) throws IOException {
        JsonArray files = new JsonArray();
        for (String code : codes) {
            for (int i = 1; i <= perCode; i++) {
                String name = code + suffix + i + ".png";
                JsonObject entry = new JsonObject();
                entry.addProperty("name", name);
                entry.addProperty("size", image(folder + name, false).length);
                files.add(entry);
            }
        }
        JsonObject config = new JsonObject();
        config.add("files", files);
        config.add("update", new JsonArray());
        return config;
    }

    /** A picture drawn from the file's name: a logo, a seat map or a terminal plan. */
    static byte[] image(String file, boolean jpeg) throws IOException {
        String key = file + (jpeg ? "#jpg" : "#png");
        byte[] cached = IMAGES.get(key);
        if (cached != null) {
            return cached;
        }
        boolean seatmap = file.startsWith("aircrafts_seatmaps/");
        boolean plan = file.startsWith("airports_maps/");
        int width = seatmap ? 120 : plan ? 320 : 96;
        int height = seatmap ? 480 : plan ? 240 : 96;
        BufferedImage img = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color base = Color.getHSBColor((float) noise("hue", file), 0.6f, 0.85f);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(base);
        if (seatmap) {
            int rows = 20 + (int) (noise("rows", file) * 20);
            int seat = Math.max(4, (height - 20) / rows - 2);
            for (int r = 0; r < rows; r++) {
                for (int s = 0; s < 6; s++) {
                    int x = 10 + s * 16 + (s >= 3 ? 12 : 0);
                    g.fillRect(x, 10 + r * (seat + 2), 12, seat);
                }
            }
        } else if (plan) {
            int gates = 4 + (int) (noise("gates", file) * 12);
            g.fillRect(20, height / 2 - 15, width - 40, 30);
            for (int i = 0; i < gates; i++) {
                int x = 30 + i * (width - 60) / gates;
                g.fillRect(x, i % 2 == 0 ? height / 2 - 70 : height / 2 + 15, 10, 55);
            }
        } else {
            g.fillOval(8, 8, width - 16, height - 16);
            g.setColor(Color.WHITE);
            String label = file.substring(file.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
            g.drawString(label.length() > 3 ? label.substring(0, 3) : label, width / 2 - 10, height / 2 + 5);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, jpeg ? "jpg" : "png", out);
        byte[] bytes = out.toByteArray();
        IMAGES.put(key, bytes);
        return bytes;
    }

    // ====================================================================== tripit

    /** Request tokens waiting for their access token, and the travellers behind access tokens. */
    static final Map<String, String> REQUEST_TOKENS = new ConcurrentHashMap<>();
    static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>();
    static final Map<String, List<JsonObject>> CREATED = new ConcurrentHashMap<>();
    /** Routes the made-up trips fly: from, to, airline, flight number, aircraft, minutes. */
    static final String[][] ROUTES = {
            {"JFK", "LHR", "BA", "178", "744", "420"}, {"LHR", "JFK", "BA", "177", "744", "480"},
            {"SVO", "CDG", "SU", "2454", "320", "260"}, {"FRA", "ORD", "LH", "430", "748", "560"},
            {"AMS", "DXB", "KL", "427", "77W", "400"}, {"DXB", "SIN", "EK", "404", "388", "450"},
            {"LAX", "SFO", "UA", "1142", "739", "85"}, {"CDG", "FCO", "AF", "1404", "321", "125"}};

    static Map<String, String> oauthHeader(HttpExchange ex) {
        Map<String, String> values = new LinkedHashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return values;
        }
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
        while (m.find()) {
            values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return values;
    }

    static String token(String kind, Object seed) {
        return kind + Long.toHexString((long) (noise(kind, seed, System.nanoTime()) * Long.MAX_VALUE));
    }

    static void tripit(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        Map<String, String> oauth = oauthHeader(ex);
        if (host.equals("m.tripit.com")) {
            // The sign-in page: nobody signs in here, the request token is approved at once.
            String requestToken = params.get("oauth_token");
            String callback = params.getOrDefault("oauth_callback", "flight-hero://callback");
            if (requestToken == null || !REQUEST_TOKENS.containsKey(requestToken)) {
                StandInServer.send(ex, 400, "text/html", "<html><body>Unknown request token</body></html>");
                return;
            }
            String target = callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + requestToken;
            ex.getResponseHeaders().set("Location", target);
            StandInServer.send(ex, 302, "text/html", "<html><body><a href=\"" + target + "\">Continue</a></body></html>");
            return;
        }
        // Only the presence of a consumer key and a signature is checked; the signature is never
        // verified. TripIt's OAuth 1.0 API rejects a request whose signature does not match the
        // consumer and token secrets.
        if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_signature") == null) {
            StandInServer.send(ex, 401, "text/plain", "OAuth signature required");
            return;
        }
        if (path.equals("/oauth/request_token")) {
            String requestToken = token("rt", oauth.get("oauth_consumer_key"));
            String secret = token("rs", requestToken);
            REQUEST_TOKENS.put(requestToken, secret);
            StandInServer.send(ex, 200, "application/x-www-form-urlencoded",
                    "oauth_token=" + requestToken + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            return;
        }
        if (path.equals("/oauth/access_token")) {
            String requestToken = oauth.get("oauth_token");
            // The request token is removed on use, so a second exchange with it fails. No
            // oauth_verifier is checked.
            if (requestToken == null || REQUEST_TOKENS.remove(requestToken) == null) {
                StandInServer.send(ex, 401, "text/plain", "Invalid request token");
                return;
            }
            String accessToken = token("at", requestToken);
            String secret = token("as", accessToken);
            ACCESS_TOKENS.put(accessToken, "P" + Math.abs(accessToken.hashCode()));
            StandInServer.send(ex, 200, "application/x-www-form-urlencoded",
                    "oauth_token=" + accessToken + "&oauth_token_secret=" + secret);
            return;
        }
        String traveller = ACCESS_TOKENS.get(String.valueOf(oauth.get("oauth_token")));
        if (traveller == null) {
            StandInServer.send(ex, 401, "application/json", "{\"Error\":{\"code\":\"401\",\"description\":\"invalid access token\"}}");
            return;
        }
        Map<String, String> segments = pathParams(path);
        if (path.startsWith("/v1/list/trip")) {
            boolean past = "true".equals(segments.get("past"));
            boolean all = "all".equals(segments.get("traveler"));
            JsonArray trips = new JsonArray();
            // Every traveller gets the same four generated trips, with the route picked by the
            // traveller's hash. Trip 0 is past, and trips 1 and 2 are ahead. Trip 3 is listed only
            // when traveler is "all".
            for (int i = 0; i < 4; i++) {
                JsonObject trip = trip(traveller, i);
                boolean isPast = trip.get("end_date").getAsString().compareTo(utc("yyyy-MM-dd").format(new Date())) < 0;
                boolean shared = i == 3;
                if (isPast == past && (!shared || all)) {
                    trips.add(trip);
                }
            }
            if (!past && !CREATED.getOrDefault(traveller, new ArrayList<>()).isEmpty()) {
                trips.add(trip(traveller, 9));
            }
            JsonObject client = new JsonObject();
            JsonObject attributes = new JsonObject();
            attributes.addProperty("ref", traveller);
            client.add("@attributes", attributes);
            client.addProperty("is_client", "true");
            client.addProperty("is_pro", "false");
            client.addProperty("screen_name", "traveller" + traveller.substring(1, 5));
            JsonObject other = new JsonObject();
            JsonObject otherAttributes = new JsonObject();
            otherAttributes.addProperty("ref", "P0");
            other.add("@attributes", otherAttributes);
            other.addProperty("is_client", "false");
            other.addProperty("screen_name", "friend");
            JsonArray profiles = new JsonArray();
            profiles.add(client);
            profiles.add(other);
            JsonObject reply = new JsonObject();
            reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
            reply.add("Trip", trips);
            reply.add("Profile", profiles);
            json(ex, 200, reply);
        } else if (path.startsWith("/v1/get/trip")) {
            // This undoes the id rule in trip: 1000 + (|hash % 1000|) × 10 + index. With |hash %
            // 1000| = 42, for example, id 1423 gives index 3. Only indexes 0 to 3 and 9 exist;
            // index 9 is the trip that collects created flights.
            int index = parseInt(segments.get("id"), -1) - 1000 - Math.abs(traveller.hashCode() % 1000) * 10;
            if (index < 0 || (index > 3 && index != 9)) {
                json(ex, 404, "{\"Error\":{\"code\":\"404\",\"description\":\"not found\"}}");
                return;
            }
            JsonObject trip = trip(traveller, index);
            JsonArray air = new JsonArray();
            if (index == 9) {
                for (JsonObject created : CREATED.getOrDefault(traveller, new ArrayList<>())) {
                    air.add(created);
                }
            } else {
                air.add(airObject(trip, index));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
            reply.add("Trip", trip);
            reply.add("AirObject", air);
            json(ex, 200, reply);
        } else if (path.startsWith("/v1/create") && "POST".equals(ex.getRequestMethod())) {
            JsonObject request;
            try {
                request = JsonParser.parseString(params.getOrDefault("json", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                json(ex, 400, "{\"Error\":{\"code\":\"400\",\"description\":\"json parameter required\"}}");
                return;
            }
            // Only an AirObject can be created here, and it is always filed under trip 9 of the
            // traveller. TripIt's create call also accepts trips and other object types, and
            // places an object in the trip it names.
            if (!request.has("AirObject")) {
                json(ex, 400, "{\"Error\":{\"code\":\"400\",\"description\":\"only AirObject is accepted\"}}");
                return;
            }
            JsonObject created = request.getAsJsonObject("AirObject").deepCopy();
            List<JsonObject> list = CREATED.computeIfAbsent(traveller, k -> new ArrayList<>());
            JsonObject trip = trip(traveller, 9);
            created.addProperty("id", trip.get("id").getAsString() + "0" + (list.size() + 1));
            created.addProperty("trip_id", trip.get("id").getAsString());
            if (created.has("Segment") && created.get("Segment").isJsonObject()) {
                created.getAsJsonObject("Segment").addProperty("id", created.get("id").getAsString() + "1");
            }
            list.add(created);
            JsonObject reply = new JsonObject();
            reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
            reply.add("AirObject", created);
            json(ex, 200, reply);
        } else {
            json(ex, 404, "{\"Error\":{\"code\":\"404\",\"description\":\"not found\"}}");
        }
    }

    /** "/v1/list/trip/past/true/format/json" to {past: true, format: json}. */
    static Map<String, String> pathParams(String path) {
        Map<String, String> values = new LinkedHashMap<>();
        String[] parts = path.split("/");
        int start = path.startsWith("/v1/") ? 4 : 1;
        for (int i = start; i + 1 < parts.length; i += 2) {
            values.put(parts[i], parts[i + 1]);
        }
        return values;
    }

    /** Trip i of a traveller: 0 ended ten days ago, 1 and 2 are ahead, 3 is shared by a friend. */
    static JsonObject trip(String traveller, int i) {
        int[] startDays = {-14, 6, 21, 12, 0, 0, 0, 0, 0, 30};
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.add(Calendar.DAY_OF_MONTH, startDays[i]);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 4);
        String[] route = ROUTES[(Math.abs(traveller.hashCode()) + i) % ROUTES.length];
        JsonObject trip = new JsonObject();
        trip.addProperty("id", String.valueOf(1000 + Math.abs(traveller.hashCode() % 1000) * 10 + i));
        trip.addProperty("display_name", i == 9 ? "Flights" : "Trip to " + route[1]);
        trip.addProperty("start_date", utc("yyyy-MM-dd").format(start.getTime()));
        trip.addProperty("end_date", utc("yyyy-MM-dd").format(end.getTime()));
        trip.addProperty("primary_location", route[1]);
        JsonObject invitee = new JsonObject();
        JsonObject attributes = new JsonObject();
        attributes.addProperty("profile_ref", i == 3 ? "P0" : traveller);
        invitee.add("@attributes", attributes);
        invitee.addProperty("is_read_only", i == 3 ? "true" : "false");
        invitee.addProperty("is_traveler", "true");
        invitee.addProperty("is_owner", "true");
        JsonArray invitees = new JsonArray();
        invitees.add(invitee);
        if (i == 3) {
            JsonObject me = new JsonObject();
            JsonObject myAttributes = new JsonObject();
            myAttributes.addProperty("profile_ref", traveller);
            me.add("@attributes", myAttributes);
            me.addProperty("is_read_only", "true");
            me.addProperty("is_traveler", "false");
            me.addProperty("is_owner", "false");
            invitees.add(me);
        }
        JsonObject tripInvitees = new JsonObject();
        tripInvitees.add("Invitee", invitees);
        trip.add("TripInvitees", tripInvitees);
        return trip;
    }

    static JsonObject airObject(JsonObject trip, int i) {
        String[] route = findRoute(trip.get("primary_location").getAsString());
        SimpleDateFormat date = utc("yyyy-MM-dd");
        Calendar dep = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        try {
            dep.setTime(date.parse(trip.get("start_date").getAsString()));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        dep.set(Calendar.HOUR_OF_DAY, 8 + i * 3);
        Calendar arr = (Calendar) dep.clone();
        arr.add(Calendar.MINUTE, Integer.parseInt(route[5]));
        JsonObject segment = new JsonObject();
        segment.addProperty("id", trip.get("id").getAsString() + "1");
        segment.add("StartDateTime", dateTime(dep));
        segment.add("EndDateTime", dateTime(arr));
        segment.addProperty("start_airport_code", route[0]);
        segment.addProperty("end_airport_code", route[1]);
        segment.addProperty("marketing_airline_code", route[2]);
        segment.addProperty("marketing_flight_number", route[3]);
        segment.addProperty("aircraft", route[4]);
        segment.addProperty("start_terminal", String.valueOf(1 + i));
        segment.addProperty("start_gate", "A" + (10 + i));
        segment.addProperty("end_terminal", String.valueOf(2 + i));
        boolean past = arr.getTimeInMillis() < System.currentTimeMillis();
        JsonObject status = new JsonObject();
        status.addProperty("flight_status", past ? "403" : "300");
        segment.add("Status", status);
        JsonObject air = new JsonObject();
        air.addProperty("id", trip.get("id").getAsString() + "01");
        air.addProperty("trip_id", trip.get("id").getAsString());
        air.addProperty("display_name", route[2] + route[3]);
        air.add("Segment", segment);
        return air;
    }

    static String[] findRoute(String to) {
        for (String[] route : ROUTES) {
            if (route[1].equals(to)) {
                return route;
            }
        }
        return ROUTES[0];
    }

    static JsonObject dateTime(Calendar when) {
        JsonObject o = new JsonObject();
        o.addProperty("date", utc("yyyy-MM-dd").format(when.getTime()));
        o.addProperty("time", utc("HH:mm:ss").format(when.getTime()));
        o.addProperty("timezone", "UTC");
        o.addProperty("utc_offset", "+00:00");
        return o;
    }
}
