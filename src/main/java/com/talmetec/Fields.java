/*
 * Groups the fixed strings used for analytics naming into four nested holders: categories, events,
 * labels and screen names. Every member is a public static final String set from a literal, so
 * each is a compile-time constant that the compiler copies into calling classes; after changing a
 * value, every caller must be recompiled or it keeps sending the old text. Nothing here is checked
 * at runtime, and the same text can appear under several names.
 */
package com.talmetec;

/**
 * Only nested classes live here; nothing in it needs to be instantiated.
 */
public class Fields {


    /**
     * Category strings; REST holds the same text as GoogleAnalyticsImpl.REST, so either constant
     * produces an identical value.
     */
    public static class Category {
        public static final String REST = "REST";
        /**
         * Several values contain spaces and mixed case, and they are sent exactly as written.
         */
        public static final String GEOUSER_REST = "GeoUser rest";
        public static final String TRANSITION_FROM_SEARCH_RESULT = "transition from search result";
        public static final String TRANSITION_FROM_FLIGHTBOARD = "transition from flight board";
        public static final String TRANSITION_FROM_FLIGHT_INFO = "transition from flight info";
        public static final String TRANSITION_FROM_AIRPORT_INFO = "transition from airport info";
        public static final String TRANSITION_FROM_SCHEDULE_INFO = "transition from schedule info";
        public static final String TRANSITION_FROM_SETTINGS = "transition from settings";
        public static final String UI = "UI";
        public static final String SOCIAL_PUBLIC_ACTIONS = "Social public_actions";
        public static final String ENTER_TO_APP = "enter to app";
        public static final String ENHANCE_COVERAGE = "enhance_coverage";
    }

    /**
     * Event strings; some share text with other holders, for example FLIGHT here and
     * Screens.FLIGHT are both "flight", so the holder alone does not make a value unique.
     */
    public static class Event {
        public static final String AIRPORT = "airport";
        public static final String FLIGHT = "flight";
        public static final String ARRIVAL = "arrival";
        public static final String DEPARTURE = "departure";
        public static final String FILTERS = "filters";
        public static final String SHARE = "share";
        public static final String LIKE = "like";
        public static final String INNER_TRANSITION = "inner transition";
        public static final String ENTER_TO_FRAGMENT = "Enter to fragment";
        public static final String FLIGHTBOARD_FILTER = "Flightboard filter";
        /**
         * The constant name and its text differ: the string actually sent is "409 Conflict".
         */
        public static final String GEO_USER_CONFLICT = "409 Conflict";
        public static final String FACEBOOK = "FaceBook";
        public static final String TWITTER = "Twitter";
        public static final String FOURSQUARE = "Foursquare";
        public static final String SETTINGS = "SETTINGS";
        public static final String SEARCH_FLIGHT = "Search flight";
        public static final String VIRTUAL_RADAR = "VIRTUAL_RADAR";
        public static final String TRIP_IT = "TripIt";
        public static final String SEARCH_ROUT = "Search rout";
        public static final String SEARCH_RESULT = "Search result";
        public static final String EMAIL_INSTRUCTIONS = "email_instructions";
    }

    /**
     * Label strings; case matters, so Label.ARRIVAL "Arrival" and Event.ARRIVAL "arrival" are two
     * different values to any exact string comparison.
     */
    public static class Label {
        public static final String FLIGHT = "Flight";
        public static final String ARRIVAL = "Arrival";
        public static final String DEPARTURE = "Departure";
        public static final String SEND = "send";
        public static final String AUTH = "Auth";
        public static final String CREATE = "create";
        public static final String CHANGE = "change";
        public static final String TWITTER = "twitter";
        public static final String FACEBOOK = "facebook";
        public static final String ALL = "All";
        public static final String FILTERS = "Filters";
        public static final String LOGOUT = "logout";
        public static final String DISMISS = "dismiss";
        public static final String ENTER = "Enter";
        public static final String RETURN = "return";
        public static final String SCHEDULE = "Schedule";
        public static final String CALENDAR_SYNC = "calendar_sync";
    }

    /**
     * Screen-name strings, grouped with blank lines; a value is sent as written, so two constants
     * with the same text could not be told apart afterwards.
     */
    public static class Screens {
        public static final String FLIGHT = "flight";
        public static final String SHARE = "Share";
        public static final String CHECKIN = "Checkin";
        public static final String FAV_MAP = "fav_map";
        public static final String FLIGHT_SEARCH = "FlightSearchTask";
        public static final String FLIGHTBOARD = "Flightboard";
        public static final String RECENT = "Recent";
        public static final String TRACKED = "Tracked";
        public static final String INFO_AIRPORT = "InfoAirport";
        public static final String INFO_AIRINE = "InfoAirine";
        public static final String INFO_FLIGTH = "InfoFligth";
        public static final String INFO_SCHEDULE = "InfoSchedule";
        public static final String TICKETS_DETAILS = "Tickets Details";
        public static final String TICKETS_PHOTOS = "Tickets Photos";
        public static final String MAIN_SCREEN = "Main screen";

        /**
         * Route and delay screens.
         */
        public static final String ROUTE = "Route";
        public static final String DELAYS = "Delays";

        public static final String MAP = "Map";
        public static final String NEARBY = "Nearby";
        public static final String PLACES = "Places";

        /**
         * Settings screens; each sub-page has a separate name ending in "settings" except LANGUAGE
         * and CURRENCY.
         */
        public static final String SETTINGS = "Settings";
        public static final String GCM_SETTINGS = "Gcm settings";
        public static final String LANGUAGE = "Language";
        public static final String CURRENCY = "Currency";
        public static final String NOTIFICATION_SETTINGS = "Notification settings";
        public static final String NETWORK_SETTINGS = "Network settings";
        public static final String REFRESH_SETTINGS = "Refresh settings";
        public static final String SOUND_SETTINGS = "Sound settings";
        public static final String THEME_SETTINGS = "Theme settings";

        public static final String AIRPORTS = "Airports";
        public static final String AIRLINES = "Airlines";

        /**
         * The modifier order "final static" means the same as "static final"; these are still
         * compile-time constants.
         */
        public final static String UNKNOWN = "unknown";

        public final static String WEATHER = "Weather";
        public final static String WEATHER_STATISTIC = "Weather statistic";
        public final static String PLANS = "Plans";

        public final static String DEVELOPERS_ROOM = "Developers room";
        public final static String BOOKING_HOTEL = "BookingHotel";

        public static final String SEAT_MAP = "Seat Map";
        public static final String ENHANCE_COVERAGE = "EnhanceCoverage";
        public static final String ADD_CONTENT = "Additional_content";
    }

}
