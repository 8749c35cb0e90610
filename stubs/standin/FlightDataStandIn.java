/*
 * Stand-in for the flight-data services (FlightStats-style flex API, flightradar24 JSON API,
 * Virtual Radar Server, airport-data.com thumbnails). It ships a small weekly-repeating flight
 * schedule between the reference database's airports and computes every answer from it, the
 * request and the clock: departure/arrival times in each airport's zone, a per-flight delay or
 * cancellation, status, gates, positions along the great circle and the trail flown so far.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class FlightDataStandIn implements HttpHandler {

    // ---------------------------------------------------------------- data

    static final class Airport {
        final String iata, icao, name, city, cityCode, country, countryName, zone;
        final double lat, lon;
        final int elevation;

        Airport(String iata, String icao, String name, String city, String cityCode, String country, String countryName,
                double lat, double lon, int elevation, String zone) {
            this.iata = iata; this.icao = icao; this.name = name; this.city = city; this.cityCode = cityCode;
            this.country = country; this.countryName = countryName; this.lat = lat; this.lon = lon;
            this.elevation = elevation; this.zone = zone;
        }

        ZoneId zoneId() {
            return ZoneId.of(zone);
        }
    }

    static final class Airline {
        final String iata, icao, name;

        Airline(String iata, String icao, String name) {
            this.iata = iata; this.icao = icao; this.name = name;
        }
    }

    /** One scheduled service: flies every day at the departure airport's local time. */
    static final class Service {
        final String airline, number, from, to, aircraft;
        final LocalTime departs;
        final int minutes;
        final String[] codeshares;

        Service(String airline, String number, String from, String to, String departs, int minutes, String aircraft, String... codeshares) {
            this.airline = airline; this.number = number; this.from = from; this.to = to;
            this.departs = LocalTime.parse(departs); this.minutes = minutes; this.aircraft = aircraft; this.codeshares = codeshares;
        }
    }

    static final Map<String, Airport> AIRPORTS = new LinkedHashMap<>();
    static final Map<String, Airline> AIRLINES = new LinkedHashMap<>();
    static final List<Service> SERVICES = new ArrayList<>();
    /** ICAO aircraft type for the IATA equipment codes. */
    static final Map<String, String> TYPES = new HashMap<>();

    static void airport(String iata, String icao, String name, String city, String cityCode, String country, String countryName,
                        double lat, double lon, int elevation, String zone) {
        AIRPORTS.put(iata, new Airport(iata, icao, name, city, cityCode, country, countryName, lat, lon, elevation, zone));
    }

    static void airline(String iata, String icao, String name) {
        AIRLINES.put(iata, new Airline(iata, icao, name));
    }

    static void service(String airline, String number, String from, String to, String departs, int minutes, String aircraft, String... codeshares) {
        SERVICES.add(new Service(airline, number, from, to, departs, minutes, aircraft, codeshares));
    }

    static {
        airport("JFK", "KJFK", "John F. Kennedy International Airport", "New York", "NYC", "US", "United States", 40.6398, -73.7789, 13, "America/New_York");
        airport("LGA", "KLGA", "LaGuardia Airport", "New York", "NYC", "US", "United States", 40.7772, -73.8726, 21, "America/New_York");
        airport("EWR", "KEWR", "Newark Liberty International Airport", "Newark", "NYC", "US", "United States", 40.6925, -74.1687, 18, "America/New_York");
        airport("LHR", "EGLL", "London Heathrow Airport", "London", "LON", "GB", "United Kingdom", 51.4706, -0.4619, 83, "Europe/London");
        airport("LGW", "EGKK", "London Gatwick Airport", "London", "LON", "GB", "United Kingdom", 51.1481, -0.1903, 202, "Europe/London");
        airport("CDG", "LFPG", "Paris Charles de Gaulle Airport", "Paris", "PAR", "FR", "France", 49.0097, 2.5479, 392, "Europe/Paris");
        airport("ORY", "LFPO", "Paris Orly Airport", "Paris", "PAR", "FR", "France", 48.7262, 2.3652, 291, "Europe/Paris");
        airport("FRA", "EDDF", "Frankfurt am Main Airport", "Frankfurt", "FRA", "DE", "Germany", 50.0333, 8.5706, 364, "Europe/Berlin");
        airport("AMS", "EHAM", "Amsterdam Airport Schiphol", "Amsterdam", "AMS", "NL", "Netherlands", 52.3086, 4.7639, -11, "Europe/Amsterdam");
        airport("SVO", "UUEE", "Sheremetyevo International Airport", "Moscow", "MOW", "RU", "Russia", 55.9726, 37.4146, 622, "Europe/Moscow");
        airport("DME", "UUDD", "Domodedovo International Airport", "Moscow", "MOW", "RU", "Russia", 55.4088, 37.9063, 588, "Europe/Moscow");
        airport("LAX", "KLAX", "Los Angeles International Airport", "Los Angeles", "LAX", "US", "United States", 33.9425, -118.4081, 125, "America/Los_Angeles");
        airport("SFO", "KSFO", "San Francisco International Airport", "San Francisco", "SFO", "US", "United States", 37.6190, -122.3749, 13, "America/Los_Angeles");
        airport("ORD", "KORD", "O'Hare International Airport", "Chicago", "CHI", "US", "United States", 41.9786, -87.9048, 672, "America/Chicago");
        airport("DXB", "OMDB", "Dubai International Airport", "Dubai", "DXB", "AE", "United Arab Emirates", 25.2528, 55.3644, 62, "Asia/Dubai");
        airport("KBP", "UKBB", "Boryspil International Airport", "Kyiv", "IEV", "UA", "Ukraine", 50.3450, 30.8947, 427, "Europe/Kiev");

        airline("AA", "AAL", "American Airlines");
        airline("DL", "DAL", "Delta Air Lines");
        airline("UA", "UAL", "United Airlines");
        airline("B6", "JBU", "JetBlue Airways");
        airline("BA", "BAW", "British Airways");
        airline("U2", "EZY", "easyJet");
        airline("AF", "AFR", "Air France");
        airline("LH", "DLH", "Lufthansa");
        airline("KL", "KLM", "KLM Royal Dutch Airlines");
        airline("SU", "AFL", "Aeroflot");
        airline("EK", "UAE", "Emirates");
        airline("PS", "AUI", "Ukraine International Airlines");

        TYPES.put("320", "A320");
        TYPES.put("321", "A321");
        TYPES.put("333", "A333");
        TYPES.put("388", "A388");
        TYPES.put("738", "B738");
        TYPES.put("77W", "B77W");
        TYPES.put("E90", "E190");

        service("AA", "100", "JFK", "LHR", "18:30", 415, "77W", "BA1511");
        service("BA", "112", "LHR", "JFK", "08:25", 480, "77W", "AA6130");
        service("BA", "117", "LHR", "JFK", "11:40", 490, "388");
        service("BA", "282", "LHR", "LAX", "16:10", 660, "388");
        service("BA", "283", "LAX", "LHR", "19:50", 625, "388");
        service("AA", "1", "JFK", "LAX", "07:00", 390, "321");
        service("AA", "2", "LAX", "JFK", "08:00", 320, "321");
        service("DL", "400", "JFK", "LAX", "09:15", 385, "738");
        service("DL", "1", "JFK", "LHR", "21:00", 405, "333");
        service("B6", "615", "JFK", "SFO", "06:00", 395, "320");
        service("AA", "300", "ORD", "JFK", "08:00", 130, "738");
        service("UA", "500", "ORD", "SFO", "09:00", 285, "738");
        service("UA", "500", "SFO", "LAX", "15:30", 90, "738");
        service("UA", "901", "SFO", "FRA", "15:30", 660, "77W", "LH9053");
        service("LH", "400", "FRA", "JFK", "10:00", 530, "388", "UA8840");
        service("LH", "401", "JFK", "FRA", "16:40", 460, "388");
        service("AF", "22", "CDG", "JFK", "10:30", 510, "77W", "DL8570");
        service("AF", "11", "JFK", "CDG", "19:00", 430, "77W");
        service("U2", "8001", "LGW", "CDG", "12:30", 75, "320");
        service("KL", "641", "AMS", "JFK", "13:05", 515, "333", "DL9375");
        service("KL", "1001", "AMS", "LHR", "09:15", 75, "738");
        service("PS", "101", "KBP", "AMS", "07:35", 175, "738", "KL2560");
        service("PS", "102", "AMS", "KBP", "11:05", 170, "738");
        service("EK", "201", "DXB", "JFK", "08:30", 840, "388");
        service("EK", "202", "JFK", "DXB", "11:00", 760, "388");
        service("EK", "1", "DXB", "LHR", "07:45", 460, "388");
        service("SU", "100", "SVO", "JFK", "13:15", 630, "77W");
        service("SU", "2578", "SVO", "LHR", "10:05", 240, "321");
        service("LH", "1444", "FRA", "DME", "11:20", 200, "320");
        // Hourly shuttles, so the radar around New York and London has traffic at any hour.
        for (int h = 0; h < 24; h++) {
            String at = String.format("%02d:00", h);
            service("UA", String.valueOf(1500 + h), "EWR", "ORD", at, 150, "738");
            service("UA", String.valueOf(1600 + h), "ORD", "EWR", String.format("%02d:30", h), 135, "738");
            service("BA", String.valueOf(430 + h), "LHR", "AMS", String.format("%02d:15", h), 75, "320");
            service("KL", String.valueOf(1000 + 2 * h + 3), "AMS", "LHR", String.format("%02d:45", h), 75, "E90");
        }
    }

    // ---------------------------------------------------------------- computed flights

    /** One service on one day, with its times and state worked out from the clock. */
    static final class Flight {
        final Service service;
        final LocalDate date;
        final Airport from, to;
        final ZonedDateTime schedDep, schedArr, estDep, estArr;
        final int delay;
        final boolean cancelled;
        final int hash;

        Flight(Service service, LocalDate date) {
            this.service = service;
            this.date = date;
            this.from = AIRPORTS.get(service.from);
            this.to = AIRPORTS.get(service.to);
            this.schedDep = ZonedDateTime.of(date, service.departs, from.zoneId());
            this.schedArr = schedDep.plusMinutes(service.minutes).withZoneSameInstant(to.zoneId());
            // Delay and cancellation are not reported here. They are drawn from this hash of
            // airline, number, origin and date, so the same service on the same day always gets
            // the same outcome, unlike the live services, which report what actually happened.
            // Five of the nine delay slots are zero. A hash % 9 of 0 to 4 means on time, and 5, 6,
            // 7 and 8 give 10, 20, 45 and 95 minutes. A hash % 37 of 11 cancels the flight. The
            // arrival estimate makes up 5 minutes, so a 45-minute departure delay lands 40 minutes
            // late.
            this.hash = Math.abs((service.airline + service.number + service.from + date).hashCode());
            int[] delays = {0, 0, 0, 0, 0, 10, 20, 45, 95};
            this.delay = delays[hash % delays.length];
            this.cancelled = hash % 37 == 11;
            this.estDep = schedDep.plusMinutes(delay);
            this.estArr = schedArr.plusMinutes(Math.max(0, delay - 5));
        }

        boolean departed(Instant now) {
            return !cancelled && !now.isBefore(estDep.toInstant());
        }

        boolean landed(Instant now) {
            return !cancelled && !now.isBefore(estArr.toInstant());
        }

        boolean airborne(Instant now) {
            return departed(now) && !landed(now);
        }

        /** FlightStats status letter. */
        String status(Instant now) {
            return cancelled ? "C" : landed(now) ? "L" : departed(now) ? "A" : "S";
        }

        /** Status as a schedule knows it: by the clock alone, without cancellations. */
        String scheduleStatus(Instant now) {
            return !now.isBefore(estArr.toInstant()) ? "L" : !now.isBefore(estDep.toInstant()) ? "A" : "S";
        }

        int flightId() {
            return hash % 900000000 + 100000000;
        }

        String callsign() {
            return AIRLINES.get(service.airline).icao + service.number;
        }

        /** Aircraft 24-bit address, one per airframe (service). */
        String icaoHex() {
            return String.format("%06X", Math.abs((service.airline + service.number + service.from).hashCode()) & 0xFFFFFF);
        }

        String tail() {
            int h = Math.abs((service.airline + service.number + service.from).hashCode());
            return "US".equals(from.country) || "US".equals(to.country) && service.airline.matches("AA|DL|UA|B6")
                    ? "N" + (100 + h % 900) + (char) ('A' + h % 26) + (char) ('A' + (h / 26) % 26)
                    : from.country.substring(0, 1) + "-" + (char) ('A' + h % 26) + (char) ('A' + (h / 7) % 26) + (char) ('A' + (h / 13) % 26) + (char) ('A' + (h / 17) % 26);
        }

        String terminal(boolean departure) {
            return String.valueOf(1 + (departure ? hash : hash / 7) % 5);
        }

        String gate(boolean departure) {
            int h = departure ? hash / 3 : hash / 11;
            return (char) ('A' + h % 6) + String.valueOf(1 + h % 40);
        }

        /** Share of the flight flown at now, 0..1. */
        double progress(Instant now) {
            double total = estArr.toInstant().toEpochMilli() - estDep.toInstant().toEpochMilli();
            double done = now.toEpochMilli() - estDep.toInstant().toEpochMilli();
            return Math.max(0, Math.min(1, done / total));
        }

        double[] position(Instant now) {
            return interpolate(from.lat, from.lon, to.lat, to.lon, progress(now));
        }

        int altitude(Instant now) {
            // In fractional minutes, rounded up: 0 ft only on the ground at departure or arrival.
            double sinceDep = (now.toEpochMilli() - estDep.toInstant().toEpochMilli()) / 60000.0;
            double toArr = (estArr.toInstant().toEpochMilli() - now.toEpochMilli()) / 60000.0;
            int cruise = service.minutes < 120 ? 24000 : 36000;
            double climb = Math.min(sinceDep * 1800, cruise);
            double descend = Math.min(toArr * 1400, cruise);
            return (int) Math.ceil(Math.max(0, Math.min(climb, descend)));
        }

        int speedKnots(Instant now) {
            int alt = altitude(now);
            return 160 + (int) (320.0 * alt / 36000);
        }
    }

    /** Great-circle point at fraction f between two points. */
    static double[] interpolate(double lat1, double lon1, double lat2, double lon2, double f) {
        double p1 = Math.toRadians(lat1), l1 = Math.toRadians(lon1), p2 = Math.toRadians(lat2), l2 = Math.toRadians(lon2);
        double d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin((l2 - l1) / 2), 2)));
        if (d == 0) {
            return new double[]{lat1, lon1};
        }
        double a = Math.sin((1 - f) * d) / Math.sin(d), b = Math.sin(f * d) / Math.sin(d);
        double x = a * Math.cos(p1) * Math.cos(l1) + b * Math.cos(p2) * Math.cos(l2);
        double y = a * Math.cos(p1) * Math.sin(l1) + b * Math.cos(p2) * Math.sin(l2);
        double z = a * Math.sin(p1) + b * Math.sin(p2);
        return new double[]{Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x))};
    }

    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2), x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Every flight departing on the given local days (days around today when null). */
    static List<Flight> flights(LocalDate from, LocalDate to) {
        List<Flight> result = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (Service s : SERVICES) {
                result.add(new Flight(s, d));
            }
        }
        result.sort(Comparator.comparing(f -> f.schedDep.toInstant()));
        return result;
    }

    static LocalDate today(Instant now) {
        return now.atZone(ZoneId.of("UTC")).toLocalDate();
    }

    /** Airline by IATA or ICAO code; null when unknown. */
    static Airline airlineByCode(String code) {
        if (AIRLINES.containsKey(code)) {
            return AIRLINES.get(code);
        }
        for (Airline a : AIRLINES.values()) {
            if (a.icao.equalsIgnoreCase(code)) {
                return a;
            }
        }
        return null;
    }

    /** An airport code or a city code matches the airports of that city. */
    static boolean airportMatches(Airport airport, String code) {
        return airport.iata.equalsIgnoreCase(code) || airport.icao.equalsIgnoreCase(code)
                || (airport.cityCode != null && airport.cityCode.equalsIgnoreCase(code));
    }

    /** Flights marketed under airline+number: operated ones, or the ones it codeshares on. */
    static boolean flightMatches(Flight f, Airline airline, String number) {
        if (airline == null) {
            return false;
        }
        if (f.service.airline.equals(airline.iata) && f.service.number.equals(number)) {
            return true;
        }
        for (String cs : f.service.codeshares) {
            if (cs.equals(airline.iata + number)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- HTTP

    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // Requests arrive with the imitated host name as the first path segment, for example
        // /api.flightstats.com/flex/.... Any host not matched below is answered as Virtual Radar
        // Server.
        String host = ex.getRequestURI().getRawPath().substring(1).split("/")[0];
        String path = StandInServer.path(ex);
        Map<String, String> params = StandInServer.params(ex, StandInServer.body(ex));
        // Every answer is computed from the current clock and the fixed daily schedule above.
        // Times and states move with real time, but they never reflect live traffic.
        Instant now = Instant.now();
        Object answer;
        try {
            if (host.startsWith("api.flightstats.com")) {
                // No credentials are checked here, whereas the real FlightStats flex API requires
                // an appId and an appKey on each request.
                answer = flex(path, params, now);
            } else if (host.startsWith("api.flightradar24.com")) {
                answer = radar(path, params, now);
            } else if (host.startsWith("www.airport-data.com")) {
                if (path.startsWith("/images/")) {
                    StandInServer.send(ex, 200, "image/png", thumbnailImage(path));
                    return;
                }
                answer = thumbnails(params);
            } else {
                answer = virtualRadar(path, params, now);
            }
        } catch (IllegalArgumentException e) {
            StandInServer.send(ex, 400, "application/json", Json.write(map("error", map("errorMessage", e.getMessage(), "httpStatusCode", 400))));
            return;
        }
        if (answer == null) {
            StandInServer.send(ex, 404, "application/json", Json.write(map("error", map("errorMessage", "not found: " + path, "httpStatusCode", 404))));
            return;
        }
        StandInServer.send(ex, 200, "application/json", Json.write(answer));
    }

    static LocalDate date(String[] parts, int index) {
        try {
            return LocalDate.of(Integer.parseInt(parts[index]), Integer.parseInt(parts[index + 1]), Integer.parseInt(parts[index + 2]));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad date");
        }
    }

    // ---------------------------------------------------------------- FlightStats-style flex API

    Object flex(String path, Map<String, String> params, Instant now) {
        String[] p = path.split("/");
        // "", flex, <api>, rest, <version>, json, ...
        if (p.length < 7) {
            return null;
        }
        String api = p[2];
        List<String> rest = java.util.Arrays.asList(p).subList(6, p.length);
        if (api.equals("flightstatus") && rest.get(0).equals("flight") && rest.size() >= 8) {
            // flight/status/{carrier}/{flight}/dep/{y}/{m}/{d}
            Airline airline = airlineByCode(rest.get(2));
            String number = rest.get(3);
            LocalDate day = date(p, 6 + 5);
            List<Flight> found = new ArrayList<>();
            for (Flight f : flights(day, day)) {
                if (flightMatches(f, airline, number)) {
                    found.add(f);
                }
            }
            return statuses(found, now);
        }
        if (api.equals("flightstatus") && rest.get(0).equals("route") && rest.size() >= 8) {
            // route/status/{dep}/{arr}/dep/{y}/{m}/{d}
            LocalDate day = date(p, 6 + 5);
            List<Flight> found = new ArrayList<>();
            for (Flight f : flights(day, day)) {
                if (airportMatches(f.from, rest.get(2)) && airportMatches(f.to, rest.get(3))) {
                    found.add(f);
                }
            }
            return statuses(found, now);
        }
        if (api.equals("flightstatus") && rest.get(0).equals("airport") && rest.size() >= 7) {
            // airport/status/{code}/{dep|arr}/{y}/{m}/{d}[/{hour}]
            boolean dep = rest.get(3).equals("dep");
            LocalDate day = date(p, 6 + 4);
            List<Flight> found = new ArrayList<>();
            for (Flight f : flights(day.minusDays(1), day)) {
                Airport a = dep ? f.from : f.to;
                ZonedDateTime t = dep ? f.schedDep : f.schedArr;
                if (airportMatches(a, rest.get(2)) && t.toLocalDate().equals(day)) {
                    found.add(f);
                }
            }
            return statuses(found, now);
        }
        if (api.equals("schedules") && rest.get(0).equals("flight") && rest.size() >= 7) {
            // flight/{carrier}/{flight}/departing/{y}/{m}/{d}
            Airline airline = airlineByCode(rest.get(1));
            LocalDate day = date(p, 6 + 4);
            List<Flight> found = new ArrayList<>();
            for (Flight f : flights(day, day)) {
                if (flightMatches(f, airline, rest.get(2))) {
                    found.add(f);
                }
            }
            return schedules(found, now);
        }
        if (api.equals("schedules") && rest.get(0).equals("from") && rest.size() >= 8) {
            // from/{dep}/to/{arr}/departing/{y}/{m}/{d}
            LocalDate day = date(p, 6 + 5);
            List<Flight> found = new ArrayList<>();
            for (Flight f : flights(day, day)) {
                if (airportMatches(f.from, rest.get(1)) && airportMatches(f.to, rest.get(3))) {
                    found.add(f);
                }
            }
            return schedules(found, now);
        }
        if (api.equals("connections") && rest.size() >= 9) {
            // connecting/from/{dep}/to/{arr}/departing/{y}/{m}/{d}
            return connections(rest.get(2), rest.get(4), date(p, 6 + 6), now);
        }
        if (api.equals("delayindex") && rest.size() >= 2) {
            // airports/{code}
            return delayIndexes(rest.get(1).split(","), now);
        }
        if (api.equals("airports") && rest.get(0).equals("iata") && rest.size() >= 2) {
            // Only the sixteen airports defined above are known, and any other code gives a 404.
            // The real FlightStats airports API covers airports worldwide.
            Airport a = AIRPORTS.get(rest.get(1).toUpperCase(Locale.US));
            return a == null ? null : map("airport", airportJson(a));
        }
        if (api.equals("airports") && rest.get(0).equals("withinRadius") && rest.size() >= 4) {
            // withinRadius/{lon}/{lat}/{miles}
            double lon = Double.parseDouble(rest.get(1)), lat = Double.parseDouble(rest.get(2)), miles = Double.parseDouble(rest.get(3));
            List<Object> list = new ArrayList<>();
            for (Airport a : AIRPORTS.values()) {
                if (km(lat, lon, a.lat, a.lon) <= miles * 1.609344) {
                    list.add(airportJson(a));
                }
            }
            return map("airports", list);
        }
        // Paths other than those matched above return null and so get a 404, though the real flex
        // API offers further endpoints.
        return null;
    }

    static Map<String, Object> airportJson(Airport a) {
        return map("fs", a.iata, "iata", a.iata, "icao", a.icao, "name", a.name, "city", a.city, "cityCode", a.cityCode,
                "countryCode", a.country, "countryName", a.countryName, "latitude", a.lat, "longitude", a.lon,
                "elevationFeet", a.elevation, "classification", 1,
                "utcOffsetHours", a.zoneId().getRules().getOffset(Instant.now()).getTotalSeconds() / 3600.0,
                "timeZoneRegionName", a.zone);
    }

    static Map<String, Object> appendix(Collection<Flight> flights) {
        Set<String> airports = new LinkedHashSet<>(), airlines = new LinkedHashSet<>();
        for (Flight f : flights) {
            airports.add(f.from.iata);
            airports.add(f.to.iata);
            airlines.add(f.service.airline);
            for (String cs : f.service.codeshares) {
                airlines.add(cs.substring(0, 2));
            }
        }
        List<Object> airportList = new ArrayList<>(), airlineList = new ArrayList<>();
        for (String code : airports) {
            airportList.add(airportJson(AIRPORTS.get(code)));
        }
        for (String code : airlines) {
            Airline a = AIRLINES.get(code);
            if (a != null) {
                airlineList.add(map("fs", a.iata, "iata", a.iata, "icao", a.icao, "name", a.name, "active", true));
            }
        }
        return map("airlines", airlineList, "airports", airportList);
    }

    static Map<String, Object> when(ZonedDateTime t) {
        return map("dateLocal", LOCAL.format(t), "dateUtc", LOCAL.format(t.withZoneSameInstant(ZoneId.of("UTC"))) + "Z");
    }

    static List<Object> codeshares(Flight f, String codeKey) {
        List<Object> list = new ArrayList<>();
        for (String cs : f.service.codeshares) {
            list.add(map(codeKey, cs.substring(0, 2), "flightNumber", cs.substring(2), "relationship", "L"));
        }
        return list;
    }

    static Map<String, Object> statuses(List<Flight> flights, Instant now) {
        List<Object> list = new ArrayList<>();
        for (Flight f : flights) {
            Map<String, Object> times = new LinkedHashMap<>();
            times.put("publishedDeparture", when(f.schedDep));
            times.put("scheduledGateDeparture", when(f.schedDep));
            times.put("publishedArrival", when(f.schedArr));
            times.put("scheduledGateArrival", when(f.schedArr));
            if (!f.cancelled) {
                times.put(f.departed(now) ? "actualGateDeparture" : "estimatedGateDeparture", when(f.estDep));
                times.put(f.landed(now) ? "actualGateArrival" : "estimatedGateArrival", when(f.estArr));
            }
            List<Object> updates = new ArrayList<>();
            updates.add(map("updatedAt", when(f.schedDep.minusHours(24)), "source", "Airline",
                    "updatedTextFields", List.of(map("field", "STS", "newText", "S"))));
            if (f.cancelled) {
                updates.add(map("updatedAt", when(f.schedDep.minusHours(3)), "source", "Airline",
                        "updatedTextFields", List.of(map("field", "STS", "originalText", "S", "newText", "C"))));
            }
            if (f.departed(now)) {
                updates.add(map("updatedAt", when(f.estDep), "source", "ASDI",
                        "updatedTextFields", List.of(map("field", "STS", "originalText", "S", "newText", "A"))));
            }
            if (f.landed(now)) {
                updates.add(map("updatedAt", when(f.estArr), "source", "ASDI",
                        "updatedTextFields", List.of(map("field", "STS", "originalText", "A", "newText", "L"))));
            }
            Map<String, Object> status = map(
                    "flightId", f.flightId(),
                    "carrierFsCode", f.service.airline,
                    "flightNumber", f.service.number,
                    "departureAirportFsCode", f.from.iata,
                    "arrivalAirportFsCode", f.to.iata,
                    "departureDate", when(f.schedDep),
                    "arrivalDate", when(f.schedArr),
                    "status", f.status(now),
                    "operationalTimes", times,
                    "codeshares", codeshares(f, "fsCode"),
                    "flightDurations", map("scheduledBlockMinutes", f.service.minutes),
                    "airportResources", map("departureTerminal", f.terminal(true), "departureGate", f.gate(true),
                            "arrivalTerminal", f.terminal(false), "arrivalGate", f.gate(false),
                            "baggage", String.valueOf(1 + f.hash % 9)),
                    "flightEquipment", map("scheduledEquipmentIataCode", f.service.aircraft, "tailNumber", f.tail()),
                    "delays", map("departureGateDelayMinutes", f.delay),
                    "flightStatusUpdates", updates);
            if (f.delay >= 45 && !f.cancelled) {
                status.put("irregularOperations", List.of(map("type", "DELAY", "message", "Late arrival of the inbound aircraft")));
            }
            list.add(status);
        }
        return map("flightStatuses", list, "appendix", appendix(flights));
    }

    static Map<String, Object> scheduledFlight(Flight f, Instant now) {
        return map("carrierFsCode", f.service.airline, "flightNumber", f.service.number,
                "departureAirportFsCode", f.from.iata, "arrivalAirportFsCode", f.to.iata,
                "departureTime", LOCAL.format(f.schedDep), "arrivalTime", LOCAL.format(f.schedArr),
                "stops", 0, "flightDurations", map("scheduledBlockMinutes", f.service.minutes),
                "flightEquipment", map("scheduledEquipmentIataCode", f.service.aircraft), "isCodeshare", false,
                "status", f.scheduleStatus(now), "codeshares", codeshares(f, "carrierFsCode"));
    }

    static Map<String, Object> schedules(List<Flight> flights, Instant now) {
        List<Object> list = new ArrayList<>();
        for (Flight f : flights) {
            list.add(scheduledFlight(f, now));
        }
        return map("scheduledFlights", list, "appendix", appendix(flights));
    }

    /** One-stop connections: the second leg leaves 45 min to 10 h after the first lands. */
    static Map<String, Object> connections(String from, String to, LocalDate day, Instant now) {
        List<Object> list = new ArrayList<>();
        List<Flight> all = new ArrayList<>();
        List<Flight> candidates = flights(day, day.plusDays(1));
        for (Flight first : candidates) {
            if (!first.date.equals(day) || !airportMatches(first.from, from) || airportMatches(first.to, to)) {
                continue;
            }
            for (Flight second : candidates) {
                if (!second.from.iata.equals(first.to.iata) || !airportMatches(second.to, to)) {
                    continue;
                }
                long gap = (second.schedDep.toInstant().toEpochMilli() - first.schedArr.toInstant().toEpochMilli()) / 60000L;
                if (gap < 45 || gap > 600) {
                    continue;
                }
                long elapsed = (second.schedArr.toInstant().toEpochMilli() - first.schedDep.toInstant().toEpochMilli()) / 60000L;
                list.add(map("departureTime", LOCAL.format(first.schedDep), "arrivalTime", LOCAL.format(second.schedArr),
                        "elapsedTime", elapsed, "connections", 1,
                        "scheduledFlights", List.of(scheduledFlight(first, now), scheduledFlight(second, now))));
                all.add(first);
                all.add(second);
            }
        }
        return map("connections", list, "appendix", appendix(all));
    }

    /** Delay index over the airport's departures of the last three hours and the next one. */
    static Map<String, Object> delayIndexes(String[] codes, Instant now) {
        List<Object> list = new ArrayList<>();
        for (String code : codes) {
            Airport a = AIRPORTS.get(code.toUpperCase(Locale.US));
            if (a == null) {
                continue;
            }
            Instant start = now.minusSeconds(3 * 3600), end = now.plusSeconds(3600);
            int flights = 0, onTime = 0, d15 = 0, d30 = 0, d45 = 0, cancelled = 0;
            for (Flight f : flights(today(now).minusDays(1), today(now).plusDays(1))) {
                Instant dep = f.schedDep.toInstant();
                if (!f.from.iata.equals(a.iata) || dep.isBefore(start) || dep.isAfter(end)) {
                    continue;
                }
                flights++;
                if (f.cancelled) cancelled++;
                else if (f.delay < 15) onTime++;
                else if (f.delay < 30) d15++;
                else if (f.delay < 45) d30++;
                else d45++;
            }
            double score = flights == 0 ? 0 : Math.min(5.0, (d15 * 1.0 + d30 * 2.5 + d45 * 4.0 + cancelled * 5.0) / flights);
            list.add(map("airport", airportJson(a), "observations", flights, "flights", flights, "onTime", onTime,
                    "delayed15", d15, "delayed30", d30, "delayed45", d45, "cancelled", cancelled,
                    "normalizedScore", Math.round(score * 10) / 10.0, "score", score, "delta", 0.0,
                    "dateStart", LOCAL.format(start.atZone(a.zoneId())), "dateEnd", LOCAL.format(end.atZone(a.zoneId()))));
        }
        return map("delayIndexes", list);
    }

    // ---------------------------------------------------------------- flightradar24-style JSON API

    Object radar(String path, Map<String, String> params, Instant now) {
        if (path.startsWith("/common/v1/flight/list.json")) {
            String query = params.getOrDefault("query", "").toUpperCase(Locale.US);
            int split = query.length() > 2 && Character.isLetter(query.charAt(2)) ? 3 : 2;
            Airline airline = airlineByCode(query.substring(0, Math.min(split, query.length())));
            String number = query.substring(Math.min(split, query.length()));
            List<Object> data = new ArrayList<>();
            for (Flight f : flights(today(now).minusDays(2), today(now).plusDays(8))) {
                if (flightMatches(f, airline, number)) {
                    data.add(radarFlight(f, now));
                }
            }
            return map("result", map("request", map("query", query, "page", 1, "limit", 100),
                    "response", map("item", map("current", data.size()), "data", data)));
        }
        if (path.startsWith("/common/v1/airport.json")) {
            Airport a = AIRPORTS.get(params.getOrDefault("code", "").toUpperCase(Locale.US));
            if (a == null) {
                return null;
            }
            Map<String, Object> details = map("name", a.name, "code", map("iata", a.iata, "icao", a.icao),
                    "position", map("latitude", a.lat, "longitude", a.lon),
                    "timezone", map("name", a.zone, "offset", a.zoneId().getRules().getOffset(now).getTotalSeconds()),
                    "delayIndex", map("arrivals", radarDelayIndex(a, false, now), "departures", radarDelayIndex(a, true, now)));
            Map<String, Object> pluginData = map("details", details);
            String mode = params.get("plugin-setting[schedule][mode]");
            int page = 1;
            if (mode != null) {
                boolean dep = mode.equals("departures");
                long from = Long.parseLong(params.getOrDefault("plugin-setting[schedule][timestamp]", String.valueOf(now.getEpochSecond())));
                page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
                int limit = Math.max(1, Integer.parseInt(params.getOrDefault("limit", "100")));
                List<Flight> board = new ArrayList<>();
                LocalDate day = Instant.ofEpochSecond(from).atZone(ZoneId.of("UTC")).toLocalDate();
                for (Flight f : flights(day.minusDays(1), day.plusDays(1))) {
                    Airport end = dep ? f.from : f.to;
                    long t = (dep ? f.schedDep : f.schedArr).toEpochSecond();
                    if (end == a && t >= from && t < from + 24 * 3600) {
                        board.add(f);
                    }
                }
                board.sort(Comparator.comparing(f -> (dep ? f.schedDep : f.schedArr).toInstant()));
                int total = Math.max(1, (board.size() + limit - 1) / limit);
                List<Object> data = new ArrayList<>();
                for (int i = (page - 1) * limit; i < Math.min(board.size(), page * limit); i++) {
                    data.add(map("flight", radarFlight(board.get(i), now)));
                }
                pluginData.put("schedule", map(mode, map("item", map("current", data.size(), "total", board.size()),
                        "page", map("current", page, "total", total), "data", data)));
            }
            return map("result", map("request", map("code", a.iata, "page", page),
                    "response", map("airport", map("pluginData", pluginData))));
        }
        return null;
    }

    /** 0 (no delays) to 5 (severe) from the mean delay of the last three hours. */
    static double radarDelayIndex(Airport a, boolean departures, Instant now) {
        int n = 0, minutes = 0;
        for (Flight f : flights(today(now).minusDays(1), today(now))) {
            Airport end = departures ? f.from : f.to;
            Instant t = (departures ? f.schedDep : f.schedArr).toInstant();
            if (end == a && t.isBefore(now) && t.isAfter(now.minusSeconds(3 * 3600))) {
                n++;
                minutes += f.cancelled ? 120 : f.delay;
            }
        }
        return n == 0 ? 0 : Math.min(5.0, Math.round(minutes / (double) n / 15.0 * 10) / 10.0);
    }

    static String hhmm(ZonedDateTime t) {
        return DateTimeFormatter.ofPattern("HH:mm").format(t);
    }

    static Map<String, Object> radarFlight(Flight f, Instant now) {
        Airline al = AIRLINES.get(f.service.airline);
        String text;
        String type;
        if (f.cancelled) {
            text = "Canceled";
            type = "departure";
        } else if (f.landed(now)) {
            text = "Landed " + hhmm(f.estArr);
            type = "arrival";
        } else if (f.departed(now)) {
            text = "Departed " + hhmm(f.estDep);
            type = "departure";
        } else if (f.delay > 0 && f.schedDep.toInstant().isBefore(now.plusSeconds(6 * 3600))) {
            text = "Estimated dep " + hhmm(f.estDep);
            type = "departure";
        } else {
            text = "Scheduled";
            type = "departure";
        }
        Map<String, Object> real = map("departure", f.departed(now) ? f.estDep.toEpochSecond() : null,
                "arrival", f.landed(now) ? f.estArr.toEpochSecond() : null);
        Map<String, Object> estimated = map("departure", !f.cancelled && !f.departed(now) ? f.estDep.toEpochSecond() : null,
                "arrival", !f.cancelled && !f.landed(now) ? f.estArr.toEpochSecond() : null);
        return map(
                "identification", map("id", Integer.toHexString(f.flightId()), "callsign", f.callsign(),
                        "number", map("default", f.service.airline + f.service.number, "alternative", null)),
                "status", map("live", f.airborne(now), "text", text,
                        "generic", map("status", map("text", text.split(" ")[0].toLowerCase(Locale.US), "type", type))),
                "aircraft", map("model", map("code", TYPES.get(f.service.aircraft), "text", TYPES.get(f.service.aircraft)),
                        "registration", f.tail()),
                "airline", map("name", al.name, "code", map("iata", al.iata, "icao", al.icao)),
                "airport", map(
                        "origin", map("name", f.from.name, "code", map("iata", f.from.iata, "icao", f.from.icao),
                                "timezone", map("name", f.from.zone), "info", map("terminal", f.terminal(true), "gate", f.gate(true))),
                        "destination", map("name", f.to.name, "code", map("iata", f.to.iata, "icao", f.to.icao),
                                "timezone", map("name", f.to.zone), "info", map("terminal", f.terminal(false),
                                        "gate", f.gate(false), "baggage", String.valueOf(1 + f.hash % 9)))),
                "time", map("scheduled", map("departure", f.schedDep.toEpochSecond(), "arrival", f.schedArr.toEpochSecond()),
                        "real", real, "estimated", estimated));
    }

    // ---------------------------------------------------------------- Virtual Radar Server

    Object virtualRadar(String path, Map<String, String> params, Instant now) {
        if (!path.startsWith("/VirtualRadar/AircraftList.json")) {
            return null;
        }
        String call = params.get("fCallQ");
        String icao = params.get("fIco");
        boolean trails = params.containsKey("trFmt");
        double lat = 0, lng = 0, upper = -1;
        if (params.containsKey("lat") && params.containsKey("lng")) {
            lat = Double.parseDouble(params.get("lat"));
            lng = Double.parseDouble(params.get("lng"));
            upper = Double.parseDouble(params.getOrDefault("fDstU", "0"));
        }
        List<Object> acList = new ArrayList<>();
        for (Flight f : flights(today(now).minusDays(1), today(now))) {
            if (!f.airborne(now)) {
                continue;
            }
            if (call != null && !call.isEmpty() && !f.callsign().equalsIgnoreCase(call)) {
                continue;
            }
            if (icao != null && !icao.isEmpty() && !f.icaoHex().equalsIgnoreCase(icao)) {
                continue;
            }
            double[] pos = f.position(now);
            if (upper >= 0 && km(lat, lng, pos[0], pos[1]) > upper) {
                continue;
            }
            acList.add(aircraft(f, now, trails));
        }
        // The list holds only aircraft that the schedule computes as airborne, placed on their
        // great-circle track. Virtual Radar Server instead lists positions received from actual
        // aircraft. flgH and flgW are fixed values here.
        return map("totalAc", acList.size(), "flgH", 20, "flgW", 85, "stm", now.toEpochMilli(), "acList", acList);
    }

    static Map<String, Object> aircraft(Flight f, Instant now, boolean trails) {
        double[] pos = f.position(now);
        Airline al = AIRLINES.get(f.service.airline);
        int alt = f.altitude(now);
        long toArr = (f.estArr.toInstant().toEpochMilli() - now.toEpochMilli()) / 60000L;
        // Species, EngType, Mil and InHg are the same constants for every aircraft, and Year, CNum
        // and Sqk come from the flight hash. Virtual Radar Server reports these per aircraft from
        // its own data.
        Map<String, Object> ac = map("Id", Integer.parseInt(f.icaoHex(), 16), "Icao", f.icaoHex(), "Reg", f.tail(),
                "Call", f.callsign(), "Lat", round(pos[0]), "Long", round(pos[1]), "PosTime", now.toEpochMilli(),
                "Alt", alt, "GAlt", alt, "Spd", f.speedKnots(now),
                "Trak", Math.round(bearing(pos[0], pos[1], f.to.lat, f.to.lon) * 10) / 10.0,
                "Vsi", alt < 24000 && toArr > 40 ? 1800 : toArr < 30 ? -1400 : 0,
                "Sqk", 1000 + f.hash % 6777, "Type", TYPES.get(f.service.aircraft), "Mdl", TYPES.get(f.service.aircraft),
                "From", f.from.icao + " " + f.from.name + ", " + f.from.countryName,
                "To", f.to.icao + " " + f.to.name + ", " + f.to.countryName,
                "Op", al.name, "OpIcao", al.icao, "Cou", f.from.countryName, "Year", 2005 + f.hash % 15,
                "WTC", f.service.aircraft.equals("388") || f.service.aircraft.equals("77W") ? 3 : 2,
                "Species", 1, "EngType", 3, "Mil", false, "InHg", 1013, "CNum", String.valueOf(1000 + f.hash % 8000));
        if (trails) {
            List<Object> cot = new ArrayList<>();
            double done = f.progress(now);
            long depMillis = f.estDep.toInstant().toEpochMilli();
            long span = now.toEpochMilli() - depMillis;
            for (int i = 0; i <= 20; i++) {
                double share = i / 20.0;
                // The trail has 21 points spaced evenly along the great circle from the origin to
                // the current position, with times spread evenly between the estimated departure
                // and now. It is computed, not built from recorded positions.
                double[] p = interpolate(f.from.lat, f.from.lon, f.to.lat, f.to.lon, done * share);
                Instant at = Instant.ofEpochMilli(depMillis + (long) (span * share));
                cot.add(round(p[0]));
                cot.add(round(p[1]));
                cot.add(at.toEpochMilli());
                cot.add(f.altitude(at));
            }
            ac.put("Cot", cot);
            ac.put("TT", "a");
        }
        return ac;
    }

    static double round(double v) {
        return Math.round(v * 100000) / 100000.0;
    }

    // ---------------------------------------------------------------- airport-data.com thumbnails

    static Object thumbnails(Map<String, String> params) {
        String icao = params.getOrDefault("m", "").toUpperCase(Locale.US);
        int n = Math.max(1, Math.min(3, Integer.parseInt(params.getOrDefault("n", "1"))));
        Flight match = null;
        for (Flight f : flights(today(Instant.now()), today(Instant.now()))) {
            if (f.icaoHex().equalsIgnoreCase(icao)) {
                match = f;
            }
        }
        if (match == null) {
            return map("status", 404, "error", "Aircraft not found.");
        }
        List<Object> data = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            data.add(map("image", "https://www.airport-data.com/images/aircraft/thumbnails/" + icao + "-" + i + ".png",
                    "link", "https://www.airport-data.com/aircraft/" + match.tail() + ".html",
                    "photographer", "Spotter " + (char) ('A' + (match.hash + i) % 26) + ". " + (1 + i)));
        }
        return map("status", 200, "count", data.size(), "data", data);
    }

    /** A small picture of the aircraft's airline colours. */
    static byte[] thumbnailImage(String path) throws IOException {
        int h = Math.abs(path.hashCode());
        BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(120 + h % 120, 160 + h % 90, 220));
        g.fillRect(0, 0, 120, 80);
        g.setColor(Color.WHITE);
        g.fillRoundRect(15, 35, 90, 12, 10, 10);
        g.fillPolygon(new int[]{50, 70, 60}, new int[]{41, 41, 15}, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object o) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (o instanceof Collection) {
                sb.append('[');
                boolean first = true;
                for (Object v : (Collection<?>) o) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, v);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                string(sb, o.toString());
            }
        }

        static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
