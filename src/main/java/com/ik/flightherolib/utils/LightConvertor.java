/*
 * Static helpers that turn raw flight, weather and map values into display units and text, and
 * estimate how far a flight has progressed. The unit converters take an integer unit code, either
 * passed in or read through SettingsDataHelper, and return rounded numbers. Date text goes through
 * shared, mutable static formatters, which changeCurrentLocale rebuilds in the week-day
 * formatter's time zone. Some methods clone these formatters before changing the zone, while
 * formatTime(Date, TimeZone) sets the zone on FlightItem's shared instances. getTimeFromTotal
 * works out total, elapsed and remaining minutes from UTC times and writes the total back into the
 * flight or schedule. initAdditionalFlightData then fills in the distances from the traversed
 * fraction.
 */
package com.ik.flightherolib.utils;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ik.flightherolib.FlightHero;
import com.ik.flightherolib.R;
import com.ik.flightherolib.objects.FlightData;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.FlightSchedule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class LightConvertor {

    public static final int MILLISECONDS_IN_MINUTE = 1000 * 60;

    public static final int MILLISECONDS_IN_HOUR = 1000 * 60 * 60;

    public static final String NUMBER_12 = "12";

    public static final int SECONDS_IN_MINUTE = 60;

    /**
     * Metres per second in one foot per minute: 0.3048 m / 60 s = 0.00508.
     */
    public static final double MS_FM_COEFF = 0.00508;

    /**
     * Equal to 1 / 3.6, turning km/h into m/s.
     */
    public static final double KMH_TO_MS = 0.27777777777778;

    /**
     * Kilometres in one statute mile; dividing km by it gives miles.
     */
    public static final double KM_MP_COEFF = 1.609344;

    /**
     * Nautical miles in one statute mile.
     */
    public static final double KN_MP_COEFF = 0.868976242;

    /**
     * Metres in one foot, held as the float-rounded value; dividing metres by it gives feet.
     */
    public static final double FT_TO_M = 0.30480000376701355;

    /**
     * Not final, so changeCurrentLocale can swap in a formatter built for the new default locale;
     * both week-day formatters start in the default locale and zone.
     */
    public static SimpleDateFormat WEEK_DAY_FORMAT = new SimpleDateFormat("EEE");

    public static SimpleDateFormat WEEK_DAY_FORMAT_TZ = new SimpleDateFormat("EEE");

    /**
     * Fixed to English, so the digits and the AM/PM marker do not follow the device language;
     * changeCurrentLocale leaves these two alone.
     */
    public static final SimpleDateFormat SDF_ADAPTER_ITEM_TIME_24 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    public static final SimpleDateFormat SDF_ADAPTER_ITEM_TIME_12 = new SimpleDateFormat("hh:mm aaa", Locale.ENGLISH);

    /**
     * Built from the default locale and replaced by changeCurrentLocale; the *_TZ variants are
     * cloned before a zone is applied, so their own zone is never set.
     */
    public static DateFormat DATE_MEDIUM_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public static DateFormat DATE_MEDIUM_FORMAT_TZ = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public static DateFormat DATE_LONG_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);

    public static DateFormat DATE_FULL_FORMAT = DateFormat.getDateInstance(DateFormat.FULL);

    /**
     * Covers only 1 to 5, so getRomanNumber returns null for any other key.
     */
    public static final Map<Integer, String> romanNumerals;

    static {
        Map<Integer, String> aMap = new HashMap<Integer, String>();
        aMap.put(1, "I");
        aMap.put(2, "II");
        aMap.put(3, "III");
        aMap.put(4, "IV");
        aMap.put(5, "V");

        romanNumerals = Collections.unmodifiableMap(aMap);
    }

    /**
     * Builds an offset without a colon: hours, then two-digit minutes taken from the fraction and
     * truncated. For example, 5.5 gives "+530", -3.5 gives "-330" (the minus comes from the int
     * hours) and 5.75 gives "+545". Only positive values get an explicit "+".
     */
    public static String formatUtcOffset(float utc_offset) {
        StringBuilder utzZoneStr = new StringBuilder();
        if (utc_offset > 0) {
            utzZoneStr.append("+");
        }


        int offsetZH = (int) utc_offset;

        int offsetZM = (int) ((utc_offset - offsetZH) * 60);

        utzZoneStr.append(offsetZH);

        DecimalFormat df = new DecimalFormat("#00");

        offsetZM = Math.abs(offsetZM);
        String minutesToString = df.format(offsetZM);

        utzZoneStr.append(minutesToString);
        return utzZoneStr.toString();
    }

    /**
     * Divides by 1024 twice, so 1048576 bytes gives 1.0.
     */
    public static double bToMb(double b) {
        return b / 1024 / 1024;
    }

    /**
     * Call after the default Locale changes. New instances pick up the current locale, but only
     * WEEK_DAY_FORMAT's zone is kept. That zone is copied onto all six formatters, so a separate
     * zone held by any of the others is replaced.
     */
    public static void changeCurrentLocale() {
        TimeZone timeZone = WEEK_DAY_FORMAT.getTimeZone();
        WEEK_DAY_FORMAT = new SimpleDateFormat("EEE");
        WEEK_DAY_FORMAT.setTimeZone(timeZone);
        WEEK_DAY_FORMAT_TZ = new SimpleDateFormat("EEE");
        WEEK_DAY_FORMAT_TZ.setTimeZone(timeZone);
        DATE_MEDIUM_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DATE_MEDIUM_FORMAT.setTimeZone(timeZone);
        DATE_MEDIUM_FORMAT_TZ = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DATE_MEDIUM_FORMAT_TZ.setTimeZone(timeZone);
        DATE_LONG_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);
        DATE_LONG_FORMAT.setTimeZone(timeZone);
        DATE_FULL_FORMAT = DateFormat.getDateInstance(DateFormat.FULL);
        DATE_FULL_FORMAT.setTimeZone(timeZone);
    }

    /**
     * Scales degrees to integer millionths, truncating toward zero; 12.5 gives 12500000.
     */
    public static int convertLatLonPoint(double value) {
        return (int) ((value) * Math.pow(10, 6));
    }

    /**
     * Shifts the instant by the target offset minus the device zone and DST offsets at that date,
     * so formatting the result in the device zone shows the wall clock at gmtOffset. For example,
     * on a UTC+2 device without DST, an offset of 5 adds three hours.
     */
    public static Date dateWithTimezone(Date date, double gmtOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MILLISECOND, (int) (gmtOffset * MILLISECONDS_IN_HOUR) - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET));
        return calendar.getTime();
    }

    /**
     * Scales by the logical density and truncates, while dpToPx uses xdpi / 160 and rounds, so the
     * two can differ on the same screen.
     */
    public static int dpToPixels(Context context, int value) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (value * scale);
    }

    public static int dpToPx(int dp, Context context) {
        // With an xdpi of 320, 10 dp becomes 20 px.
        float px = Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return (int) px;
    }

    /**
     * Spaces are replaced after encoding so the '&' of "&nbsp;" is not escaped again.
     */
    public static String escapeHtml(String stringWithoutSpaces) {
        return TextUtils.htmlEncode(stringWithoutSpaces).replace(" ", "&nbsp;");
    }

    /**
     * Null or empty input is returned unchanged; uppercasing uses the default locale.
     */
    public static String fistLetterUpperCase(String airportCity) {
        if (TextUtils.isEmpty(airportCity)) {
            return airportCity;
        }
        if (airportCity.length() > 1) {
            return airportCity.substring(0, 1).toUpperCase() + airportCity.substring(1);
        } else {
            return airportCity.toUpperCase();
        }
    }

    /**
     * Clones both shared formatters so that setting the zone does not change the shared instances;
     * the result looks like "<weekday> <medium date>", or "-" for null.
     */
    public static String formatDate(Date date, TimeZone timeZone) {
        if (date == null) {
            return "-";
        }
        SimpleDateFormat weekDayFormat = (SimpleDateFormat) WEEK_DAY_FORMAT_TZ.clone();
        weekDayFormat.setTimeZone(timeZone);
        DateFormat dateFormat = (DateFormat) DATE_MEDIUM_FORMAT_TZ.clone();
        dateFormat.setTimeZone(timeZone);
        return weekDayFormat.format(date) + " " + dateFormat.format(date);
    }

    /**
     * Formats in whatever zone DATE_MEDIUM_FORMAT currently holds; null gives "", unlike the "-"
     * of formatDate.
     */
    public static String formatDateUtc(Date date) {
        if (date == null) {
            return "";
        }
        return DATE_MEDIUM_FORMAT.format(date);
    }

    /**
     * Gives the medium date without the year, then ", " and the week day.
     */
    public static String formatDateUtcInfo(Date date) {
        if (date == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getDateMediumInstanceWithoutYear().format(date));
        sb.append(", ");
        sb.append(WEEK_DAY_FORMAT.format(date));
        return sb.toString();
    }

    public static String formatDateWithoutYear(Date date, TimeZone timeZone) {
        if (date == null) {
            return "-";
        }
        SimpleDateFormat dateFormat = (SimpleDateFormat) DATE_MEDIUM_FORMAT_TZ.clone();
        // Removes the year letters together with the separators or quoted literals around them.
        // For example, "MMM d, y" becomes "MMM d" and "dd.MM.yyyy" becomes "dd.MM". This relies on
        // the medium instance being a SimpleDateFormat, as the cast requires.
        String s = dateFormat.toPattern().replaceAll("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*", "");
        dateFormat.applyPattern(s);
        dateFormat.setTimeZone(timeZone);
        DateFormat dateFormat1 = (DateFormat) dateFormat.clone();
        dateFormat1.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    /**
     * Time, week day and medium date, each in the zone its formatter holds; null gives "".
     */
    public static String formatFullDate(Date date) {
        return date != null ? formatTime(date) + " " + WEEK_DAY_FORMAT.format(date) + " " + DATE_MEDIUM_FORMAT.format(date) : "";
    }

    /**
     * Forces exactly one fraction digit in the default locale, so 2 gives "2.0" and 3.14159 gives
     * "3.1".
     */
    public static String formatNumber(double value) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        return nf.format(value);
    }

    /**
     * Sets the zone on FlightItem's shared formatter instance, so that instance keeps this zone
     * for later callers until it is set again.
     */
    public static String formatTime(Date date, TimeZone timeZone) {
        if (date == null) {
            return "-";
        }
        DateFormat dateFormat;
        if (is12hour()) {
            dateFormat = FlightItem.SDF_ADAPTER_ITEM_TIME_12;
        } else {
            dateFormat = FlightItem.SDF_ADAPTER_ITEM_TIME_24;
        }
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    /**
     * Joins time and week-day date with a space; null gives "" rather than "-".
     */
    public static String formatTimeDateLocale(Date date) {
        if (date == null) {
            return "";
        }
        return formatTime(date) + " " + formatDate(date);
    }

    /**
     * All three *WithoutYear methods return a fresh clone with the year stripped by the same regex
     * as formatDateWithoutYear, so callers can change it freely.
     */
    public static DateFormat getDateFullInstanceWithoutYear() {
        SimpleDateFormat dateFormat = (SimpleDateFormat) DATE_FULL_FORMAT.clone();
        String s = dateFormat.toPattern().replaceAll("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*", "");
        dateFormat.applyPattern(s);
        return dateFormat;
    }

    public static DateFormat getDateLongInstanceWithoutYear() {
        SimpleDateFormat dateFormat = (SimpleDateFormat) DATE_LONG_FORMAT.clone();
        String s = dateFormat.toPattern().replaceAll("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*", "");
        dateFormat.applyPattern(s);
        return dateFormat;
    }

    public static DateFormat getDateMediumInstanceWithoutYear() {
        SimpleDateFormat dateFormat = (SimpleDateFormat) DATE_MEDIUM_FORMAT.clone();
        String s = dateFormat.toPattern().replaceAll("([^\\p{Alpha}']|('[\\p{Alpha}]+'))*y+([^\\p{Alpha}']|('[\\p{Alpha}]+'))*", "");
        dateFormat.applyPattern(s);
        return dateFormat;
    }

    /**
     * Reads the "Distance" setting; for code 0 the km value is multiplied by 1.609344 and the
     * compound assignment truncates, so 100 gives 160. Other codes return the input unchanged.
     */
    public static int getDistanceBooking(int km) {
        if (SettingsDataHelper.getData("Distance") == 0) {
            km *= KM_MP_COEFF;
        }
        return km;
    }

    /**
     * Type 1 divides by FT_TO_M and rounds half up, so 100 gives 328; other types pass through.
     */
    public static int getDistanceFromFt(int m, int typeDistance) {
        if (typeDistance == 1) {
            m = (int) (m / FT_TO_M + 0.5);
        }
        return m;
    }

    /**
     * Adding 0.5 before the int cast rounds half up only for positive values. Type 1 maps 1013 to
     * 760, type 0 maps 1013 to 30, and any other type returns the input.
     */
    public static int getPressure(int inhg, int pressure) {
        if (pressure == 1) {
            inhg = (int) (inhg * 0.750061683 + 0.5);
        } else if (pressure == 0) {// inch
            inhg = (int) (inhg * 0.03 + 0.5);
        }
        return inhg;
    }

    public static String getRomanNumber(int key) {
        return romanNumerals.get(key);
    }

    /**
     * Type 0 rounds (100 gives 62), but type 2 truncates with no +0.5 (100 / 1.852 = 53.99 gives
     * 53); type 1 passes through.
     */
    public static int getSpeedOrDistanceFromKmph(int km, int typeDistance) {
        if (typeDistance == 0) {// km-mp
            km = (int) (km / KM_MP_COEFF + 0.5);
        }
        if (typeDistance == 2) {// km-nm
            km = (int) (km / 1.852);
        }
        return km;
    }

    /**
     * The compound assignment truncates back to int: 100 becomes 360, then 224 for type 0.
     */
    public static int getSpeedOrDistanceFromMPerSec(int ms, int typeDistance) {
        ms *= 3.6;
        if (typeDistance == 0) {// ms-mp
            ms = (int) (ms / KM_MP_COEFF + 0.5);
        }
        if (typeDistance == 2) {// ms-nm
            ms = (int) (ms / KN_MP_COEFF + 0.5);
        }
        return ms;
    }

    /**
     * Type 1 maps 100 to 161 and type 2 maps 100 to 87; type 0 returns the input.
     */
    public static int getSpeedOrDistanceFromMph(int mp, int typeDistance) {
        if (typeDistance == 1) {// mp-km
            mp = (int) (mp * KM_MP_COEFF + 0.5);
        }
        if (typeDistance == 2) {// mp-nm
            mp = (int) (mp * KN_MP_COEFF + 0.5);
        }
        return mp;
    }

    /**
     * Type 1 applies (x - 32) * 5 / 9 rounded half up, so 212 gives 100; any other type returns
     * the input.
     */
    public static int getTemperature(int celcium, int typeTemperature) {
        int temp;
        if (typeTemperature == 1) {
            temp = 32;
            temp = (int) ((celcium - temp) * 5F / 9 + 0.5);
        } else {
            temp = celcium;
        }
        return temp;
    }

    /**
     * The index must lie within R.array.temperature. The float formula rounds half up, so 100
     * gives 38. Zero gets no sign.
     */
    public static String getTemperatureString(int temperature) {
        // The stored unit code doubles as the index into R.array.temperature for the unit label.
        int typeTemperature = SettingsDataHelper.getData("Temperature");
        String temperatureFull = FlightHero.getInstance().getResources().getStringArray(R.array.temperature)[typeTemperature];
        if (typeTemperature == 1) {
            int temp = 32;
            temperature = (int) ((temperature - temp) * 5F / 9 + 0.5);
        }
        StringBuilder temp = new StringBuilder();
        if (temperature > 0) {
            temp.append("+");
        } else if (temperature < 0) {
            temp.append("-");
        }
        temp.append(Math.abs(temperature));
        temp.append(" ");
        temp.append(temperatureFull);
        return temp.toString();
    }

    /**
     * Derives flight minutes from UTC times cut to whole minutes. For departure 10:00 and arrival
     * 12:30 the total is 150; at 11:00 elapsed is 60, remaining 90 and the fraction 0.4. The
     * chosen total is written back into flightItem.totalTime. A status starting with 'L' forces
     * full progress, and one starting with 'S' or 'C' forces none, which overrides the distance
     * fallback. ParseException is declared but not thrown directly here.
     */
    public static FlightData getTimeFromTotal(FlightItem flightItem) throws ParseException {
        FlightData result = new FlightData();
        int totalTime = flightItem.totalTime;
        boolean estimateTime = true;
        long dep = 0;
        try {
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            // Actual times are used only when both ends are flagged actual or estimated and both
            // actual UTC dates exist; otherwise the scheduled pair is used.
            if ((flightItem.isActualDep || flightItem.isEstimatedDep) &&
                    (flightItem.isActualArr || flightItem.isEstimatedArr)
                    && flightItem.actualArrUtc != null && flightItem.actualDepUtc != null) {
                instance.setTime(flightItem.actualDepUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                dep = instance.getTimeInMillis();

                instance.setTime(flightItem.actualArrUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                long arr = instance.getTimeInMillis();

                totalTime = (int) ((arr - dep) / MILLISECONDS_IN_MINUTE);
            } else if (flightItem.scheduledDepUtc != null) {
                instance.setTime(flightItem.scheduledDepUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                dep = instance.getTimeInMillis();

                // A null scheduledArrUtc here throws and sends control into the distance fallback
                // in the catch block.
                instance.setTime(flightItem.scheduledArrUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                long arr = instance.getTimeInMillis();
                totalTime = (int) ((arr - dep) / MILLISECONDS_IN_MINUTE);
            }
            // A zero or negative span, such as arrival not after departure, keeps the stored
            // total.
            if (totalTime <= 0) {
                totalTime = flightItem.totalTime;
            }
            flightItem.totalTime = totalTime;
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to estimating the progress from the distances between the airports and the current position
            if (flightItem.airportArr.isEmpty() || flightItem.airportDep.isEmpty() || flightItem.point == null) {
                // A timeTotal of -1 tells callers that no estimate could be made; the status and
                // distance steps are skipped.
                result.timeTotal = -1;
                return result;
            }
            if (flightItem.airportDep.point != null && flightItem.airportArr.point != null) {
                float[] distanceBetween = new float[3];
                Location.distanceBetween(flightItem.airportDep.point.latitude, flightItem.airportDep.point.longitude,
                        flightItem.airportArr.point.latitude, flightItem.airportArr.point.longitude, distanceBetween);
                float distance = distanceBetween[0];
                // Distances are scaled to units of 10 km and stand in for minutes, so a 1000 km
                // route gives a total of 100.
                distance /= 10000;
                float[] difference = new float[3];

                Location.distanceBetween(flightItem.airportDep.point.latitude, flightItem.airportDep.point.longitude,
                        flightItem.point.latitude, flightItem.point.longitude, difference);
                float traversed = difference[0];
                traversed /= 10000;
                // The estimate is used only while the current point is no farther from departure
                // than the arrival airport. Otherwise estimateTime stays true and the time-based
                // path below runs.
                if (traversed <= distance) {
                    totalTime = (int) distance;
                    flightItem.totalTime = totalTime;
                    result.timeTotal = totalTime;
                    result.timeElapsed = (long) traversed;
                    result.timeRemain = result.timeTotal - result.timeElapsed;
                    result.percentageTraversedPath = traversed / distance;
                    estimateTime = false;
                }
            }
        }
        if (!TextUtils.isEmpty(flightItem.status)) {
            if (flightItem.status.charAt(0) == 'L') {
                // Elapsed equals the total and the fraction is 1, so the derived distances show
                // the whole route as done.
                result.timeTotal = result.timeElapsed = flightItem.totalTime;
                result.percentageTraversedPath = 1;
                LightConvertor.initAdditionalFlightData(flightItem, result);
                return result;
            } else if (flightItem.status.charAt(0) == 'S' || flightItem.status.charAt(0) == 'C') {
                result.timeTotal = result.timeRemain = flightItem.totalTime;
                LightConvertor.initAdditionalFlightData(flightItem, result);
                return result;
            }
        }

        result.timeTotal = flightItem.totalTime;

        if (estimateTime) {
            // If dep was never set it is still 0, so the elapsed value exceeds any total and is
            // clamped to it. A total of 0 leaves elapsed at 0 and makes the fraction 0/0, which is
            // NaN.
            result.timeElapsed = (System.currentTimeMillis() - dep) / MILLISECONDS_IN_MINUTE;
            if (result.timeElapsed < 0) {
                result.timeElapsed = 0;
            } else if (result.timeElapsed > result.timeTotal) {
                result.timeElapsed = result.timeTotal;
            }
            result.timeRemain = result.timeTotal - result.timeElapsed;
            result.percentageTraversedPath = (float) result.timeElapsed / result.timeTotal;
        }

        LightConvertor.initAdditionalFlightData(flightItem, result);

        return result;
    }

    /**
     * Splits minutes into hours and remainder; 135 gives "2" + hourC + " 15" + minuteC, and under
     * 60 the hours part is left out.
     */
    public static String getTimeInHoursMinutes(long timeMinutes) {
        String hour = FlightHero.getInstance().getResources().getString(R.string.hourC);

        String time = FlightHero.getInstance().getResources().getString(R.string.minuteC);

        long hours = timeMinutes / 60;

        int minutes = (int) (timeMinutes - hours * 60);

        StringBuilder differencetemplate = new StringBuilder();
        if (hours > 0) {
            differencetemplate.append(hours);
            differencetemplate.append(hour);
            differencetemplate.append(" ");
        }
        differencetemplate.append(minutes);
        differencetemplate.append(time);
        return differencetemplate.toString();
    }

    /**
     * Truncates seconds to whole minutes first, so 8159 s becomes 135 min, then formats as
     * getTimeInHoursMinutes does.
     */
    public static String getTimeInHoursMinutesFromSec(long value) {
        long timeMinutes = (value / 60);
        String hour = FlightHero.getInstance().getResources().getString(R.string.hourC);

        String time = FlightHero.getInstance().getResources().getString(R.string.minuteC);

        long hours = timeMinutes / 60;

        int minutes = (int) (timeMinutes - hours * 60);

        StringBuilder differencetemplate = new StringBuilder();
        if (hours > 0) {
            differencetemplate.append(hours);
            differencetemplate.append(hour);
            differencetemplate.append(" ");
        }
        differencetemplate.append(minutes);
        differencetemplate.append(time);
        return differencetemplate.toString();
    }

    public static String getTimeInHoursMinutesShort(long timeMinutes) {
        // Uses only the first letter of each localized word, lowercased, as the unit suffix.
        String hour = FlightHero.getInstance().getResources().getString(R.string.txt_hours).substring(0, 1).toLowerCase();
        FlightHero.getInstance();

        String time = FlightHero.getInstance().getResources().getString(R.string.minutes).substring(0, 1).toLowerCase();

        long hours = timeMinutes / 60;

        int minutes = (int) (timeMinutes - hours * 60);

        StringBuilder differencetemplate = new StringBuilder();
        if (hours > 0) {
            differencetemplate.append(hours);
            differencetemplate.append(hour);
            differencetemplate.append(" ");
        }
        differencetemplate.append(minutes);
        differencetemplate.append(time);
        return differencetemplate.toString();
    }

    /**
     * Units 1 and 2 apply the same ft/min to m/s factor, rounding half away from zero: 1000 gives
     * 5, -1000 gives -5 and 0 stays 0.
     */
    public static int getVertVelFromFpM(int vvel, int unit) {
        if (unit == 1) {
            vvel = (int) (vvel * MS_FM_COEFF + (vvel > 0 ? 0.5 : -0.5));
        }
        if (unit == 2) {
            vvel = (int) (vvel * MS_FM_COEFF + (vvel > 0 ? 0.5 : -0.5));
        }
        return vvel;
    }

    /**
     * Unit 1 multiplies by 0.3048 and adds 0.5 without truncating, so 100 gives 30.98; other units
     * return the input as a double.
     */
    public static double getWeight(int kg, int unit) {
        double weight = kg;
        if (unit == 1) {
            weight = weight * 0.3048 + 0.5;
        }
        return weight;
    }

    /**
     * Fills result.distanceBetween only when both airport points exist; otherwise it keeps
     * whatever it already held. Distance is in whole km, rounded half up. Done and remaining are
     * float, so 1000 km at a fraction of 0.4 gives 400.5 done and 599.5 remaining.
     */
    public static void initAdditionalFlightData(FlightItem flightItem, FlightData result) {
        if (flightItem.airportDep.point != null && flightItem.airportArr.point != null) {
            Location.distanceBetween(
                    flightItem.airportDep.point.latitude, flightItem.airportDep.point.longitude,
                    flightItem.airportArr.point.latitude, flightItem.airportArr.point.longitude,
                    result.distanceBetween
            );
        }

        if (result.distanceBetween != null) {
            result.distance = (float) Math.floor(result.distanceBetween[0] / 1000 + 0.5);
            result.distanceDone = result.distance * result.percentageTraversedPath + 0.5f;
            result.distanceRemain = result.distance - result.distanceDone;
        }
    }

    /**
     * Builds the BigDecimal from the exact binary value of the double, so 2.675 rounds to 2.67
     * even with HALF_UP; a negative scale throws.
     */
    public static double round(double d, int decimalPlace) {
        if (decimalPlace < 0)
            throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }


    /**
     * True only when the system time setting is exactly "12"; a null or "24" value gives false.
     */
    public static boolean is12hour() {
        return NUMBER_12.equals(Settings.System.getString(FlightHero.getInstance().getContentResolver(), Settings.System.TIME_12_24));
    }

    /**
     * Same as the three-argument join with an empty prefix.
     */
    public static String join(List<String> list, String delim) {
        return join(list, "", delim);
    }

    /**
     * Floors to one decimal, so 3.79 gives 3.7 and -1.25 gives -1.3.
     */
    public static float normalizeDelayScore(float delay) {
        return (float) (Math.floor(delay * 10.0) / 10);
    }

    /**
     * Prefixes "GMT" to formatUtcOffset's text, so 5.5 asks for "GMT+530".
     */
    public static TimeZone numberToTimeZone(float utcOffset) {
        return TimeZone.getTimeZone("GMT" + LightConvertor.formatUtcOffset(utcOffset));
    }

    /**
     * For units 0, multiplies by 0.0393700787, the number of inches per millimetre, so 25.4 gives
     * 1.0; other units pass through.
     */
    public static double getPrecipMM(double precipM, int units) {
        if (units == 0) {
            return precipM * 0.0393700787;
        } else {
            return precipM;
        }
    }

    /**
     * Rounds half up, so 1 of 8 gives 13.
     */
    public static int partsToPersent(double part, double total) {
        return (int) Math.round(part / total * 100);
    }

    /**
     * Inverse of dpToPx, using the same xdpi / 160 scale.
     */
    public static int pxToDp(int px, Context context) {
        float dp = Math.round(px / (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return (int) dp;
    }

    /**
     * The listed IDs return fixed hours without consulting any zone data. Any other ID uses Joda's
     * offset at the current instant, which includes DST, rounded to one decimal, so
     * "Asia/Kathmandu" at 5.75 becomes 5.8. An ID Joda does not know throws
     * IllegalArgumentException and ends at 0.
     */
    public static double rawZoneToHours(String timeZoneId) {
        if (timeZoneId.equals("Europe/Kaliningrad")) {
            return 2.0;
        }
        if (timeZoneId.equals("Europe/Moscow")) {
            return 3.0;
        }
        if (timeZoneId.equals("Asia/Yekaterinburg")) {
            return 5.0;
        }
        if (timeZoneId.equals("Europe/Samara")) {
            return 4.0;
        }
        if (timeZoneId.equals("Asia/Omsk")) {
            return 6.0;
        }
        if (timeZoneId.equals("Asia/Krasnoyarsk") || timeZoneId.equals("Asia/Novosibirsk")) {
            return 7.0;
        }
        if (timeZoneId.equals("Asia/Irkutsk")) {
            return 8.0;
        }
        if (timeZoneId.equals("Asia/Yakutsk")) {
            return 9.0;
        }
        if (timeZoneId.equals("Asia/Vladivostok") || timeZoneId.equals("Asia/Magadan")) {
            return 10.0;
        }
        if (timeZoneId.equals("Asia/Kamchatka")) {
            return 12.0;
        }

        try {
            double millis = DateTimeZone.forID(timeZoneId).getOffset(new DateTime());
            double rawZoneOffsetHours = millis / 3600000.0d;

            return LightConvertor.round(rawZoneOffsetHours, 1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Midnight is taken in DATE_MEDIUM_FORMAT's zone, so formatting the result with that formatter
     * shows the same calendar date.
     */
    public static Date resetToDay(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(LightConvertor.DATE_MEDIUM_FORMAT.getTimeZone());
        instance.setTime(date);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTime();
    }


    /**
     * Unlike resetToDay, this truncates in the device default zone.
     */
    public static Date resetToHour(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance.getTime();
    }

    /**
     * Null or empty input gives null. A single element is returned as it is, without the prefix
     * and even if empty. Otherwise empty entries are skipped and the trailing delimiter is cut, so
     * ["a", "", "b"] with "," gives "a,b", and a list of only empty entries gives "".
     */
    public static String join(List<String> list, String prefix, String delim) {
        if (list == null || list.size() == 0) {
            return null;
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        StringBuffer str = new StringBuffer();

        for (String column : list) {
            if (!TextUtils.isEmpty(column)) {
                str.append(prefix);
                str.append(column);
                str.append(delim);
            }
        }

        if (str.length() > delim.length()) {
            return str.substring(0, str.length() - delim.length());
        } else {
            return str.toString();
        }
    }

    /**
     * Uses this class's own English formatters in the zone they hold; nothing in this class sets
     * their zone.
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return "-";
        }
        if (is12hour()) {
            return SDF_ADAPTER_ITEM_TIME_12.format(date);
        } else {
            return SDF_ADAPTER_ITEM_TIME_24.format(date);
        }
    }

    /**
     * Same as the FlightItem version, but measures from the first leg's departure airport to the
     * last leg's arrival airport.
     */
    public static void initAdditionalFlightData(FlightSchedule flightSchedule, FlightData result) {
        if (flightSchedule.getFirst().airportDep.point != null && flightSchedule.getLast().airportArr.point != null) {
            Location.distanceBetween(
                    flightSchedule.getFirst().airportDep.point.latitude, flightSchedule.getFirst().airportDep.point.longitude,
                    flightSchedule.getLast().airportArr.point.latitude, flightSchedule.getLast().airportArr.point.longitude,
                    result.distanceBetween
            );
        }

        if (result.distanceBetween != null) {
            result.distance = (float) Math.floor(result.distanceBetween[0] / 1000 + 0.5);
            result.distanceDone = result.distance * result.percentageTraversedPath + 0.5f;
            result.distanceRemain = result.distance - result.distanceDone;
        }
    }

    /**
     * "<weekday> <medium date>" in the zones the shared formatters hold; null gives "-".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "-";
        }
        StringBuilder result = new StringBuilder();
        result.append(WEEK_DAY_FORMAT.format(date));
        result.append(" ");
        result.append(DATE_MEDIUM_FORMAT.format(date));
        return result.toString();
    }

    /**
     * Schedule counterpart of getTimeFromTotal: it spans the first leg's departure to the last
     * leg's arrival. It has no distance fallback and no status override, so elapsed time always
     * comes from the clock.
     */
    public static FlightData getTimeFromTotal(FlightSchedule flightSchedule) throws ParseException {
        FlightData result = new FlightData();
        int totalTime = flightSchedule.totalTime;
        long dep = 0l;
        try {
            Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

            if ((flightSchedule.getFirst().isActualDep || flightSchedule.getFirst().isEstimatedDep) &&
                    (flightSchedule.getLast().isActualArr || flightSchedule.getLast().isEstimatedArr)
                    && flightSchedule.getLast().actualArrUtc != null && flightSchedule.getFirst().actualDepUtc != null) {
                instance.setTime(flightSchedule.getFirst().actualDepUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                dep = instance.getTimeInMillis();

                instance.setTime(flightSchedule.getLast().actualArrUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                long arr = instance.getTimeInMillis();

                totalTime = (int) ((arr - dep) / MILLISECONDS_IN_MINUTE);
            } else {
                // No null check here: a missing scheduled time throws inside the try, and dep may
                // stay 0, so elapsed is later clamped to the total.
                instance.setTime(flightSchedule.getFirst().scheduledDepUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                dep = instance.getTimeInMillis();

                instance.setTime(flightSchedule.getLast().scheduledArrUtc);
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.MILLISECOND, 0);
                long arr = instance.getTimeInMillis();
                totalTime = (int) ((arr - dep) / MILLISECONDS_IN_MINUTE);
            }
            if (totalTime <= 0) {
                totalTime = flightSchedule.totalTime;
            }
            flightSchedule.totalTime = totalTime;
        } catch (Exception e) {
            L.logE("", e.getMessage(), e);
            // On failure the schedule's total is set from the local totalTime, which is the value
            // it held on entry unless a new one was computed before the throw.
            flightSchedule.totalTime = totalTime;
        }

        result.timeTotal = flightSchedule.totalTime;

        result.timeElapsed = (System.currentTimeMillis() - dep) / MILLISECONDS_IN_MINUTE;
        if (result.timeElapsed < 0) {
            result.timeElapsed = 0;
        } else if (result.timeElapsed > result.timeTotal) {
            result.timeElapsed = result.timeTotal;
        }
        result.timeRemain = result.timeTotal - result.timeElapsed;
        // A total of 0 makes this 0/0, which is NaN, and the NaN carries into distanceDone and
        // distanceRemain.
        result.percentageTraversedPath = (float) result.timeElapsed / result.timeTotal;

        initAdditionalFlightData(flightSchedule, result);
        return result;
    }
}
