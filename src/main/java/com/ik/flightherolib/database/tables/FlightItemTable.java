/*
 * Stores flight records in the SQLite table flight_item and rebuilds FlightItem objects from it,
 * working with the TripIt, codeshare and updated-log tables reached through the StorageHelper
 * singleton. insertAll writes whole rows, and insert delegates to it: it stores attached TripIt
 * items first, then builds INSERT OR REPLACE statements from literal values, then writes codeshare
 * and updated-log data. getItems is the matching read path for selectAll and both selectFlight
 * overloads; it maps cursor columns to fields, resolves TripIt links, then lets the codeshare and
 * updated-log tables fill the list. Local departure and arrival times are stored as the UTC
 * instant with the same wall-clock reading, and getItems turns them back. The remaining methods
 * change single columns (isDelFav, tripit) or delete rows.
 */
package com.ik.flightherolib.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ik.flightherolib.database.CacheUtils;
import com.ik.flightherolib.database.SQLiteStringUtils;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.Aircraft;
import com.ik.flightherolib.objects.AirlineItem;
import com.ik.flightherolib.objects.AirportItem;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.TripItItem;
import com.ik.flightherolib.utils.LightConvertor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FlightItemTable extends AbstractTable<FlightItem> {

    public static final String NAME = "flight_item";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;
    public static final String FIELD_FHID = "fhid";
    public static final String FIELD_FHID_ORIGIN = "fhidOrigin";
    public static final String FIELD_AIRPORT_DEP_CODE = "airportDepCode";
    public static final String FIELD_AIRPORT_ARR_CODE = "airportArrCode";
    public static final String FIELD_AIRPORT_DIVERTED_CODE = "airportDivertedCode";
    public static final String FIELD_AIRLINE_CODE = "airlineCode";
    public static final String FIELD_FLIGHT_NUMBER = "flightNumber";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_AIRCRAFT = "aircraft";
    public static final String FIELD_TERM_DEP = "termDep";
    public static final String FIELD_TERM_ARR = "termArr";
    public static final String FIELD_GATE_DEP = "gateDep";
    public static final String FIELD_GATE_ARR = "gateArr";
    public static final String FIELD_BAGGAGE_CLAIM = "baggageClaim";
    public static final String FIELD_SCHEDULED_DEP = "scheduledDep";
    public static final String FIELD_ACTUAL_DEP = "actualDep";
    public static final String FIELD_SCHEDULED_ARR = "scheduledArr";
    public static final String FIELD_ACTUAL_ARR = "actualArr";
    public static final String FIELD_TOTAL_TIME = "totalTime";
    public static final String FIELD_IS_ESTIMATED_DEP = "isEstimatedDep";
    public static final String FIELD_IS_ESTIMATED_ARR = "isEstimatedArr";
    public static final String FIELD_IS_ACTUAL_DEP = "isActualDep";
    public static final String FIELD_IS_ACTUAL_ARR = "isActualArr";
    public static final String FIELD_POS_FRS = "posFRS";
    public static final String FIELD_CHANGED = "changed";
    public static final String FIELD_IS_CODESHARE = "isCodeshare";
    public static final String FIELD_IS_SHORT = "isShort";
    public static final String FIELD_IS_PUSH_SUBSCRIBED = "isPushSubscribed";
    public static final String FIELD_TRIPIT = "tripit";
    public static final String FIELD_ACTUAL_DEP_UTC = "actualDepUtc";
    public static final String FIELD_ACTUAL_ARR_UTC = "actualArrUtc";
    public static final String FIELD_TAIL_NUMBER = "tailNumber";
    public static final String FIELD_INFO_URL = "infoUrl";
    public static final String FIELD_SEARCH_URL = "searchUrl";
    public static final String FIELD_CARRIER_ICAO = "carrierIcao";
    public static final String FIELD_SCHEDULE_DEP_UTC = "scheduleDepUtc";
    public static final String FIELD_SCHEDULE_ARR_UTC = "scheduleArrUtc";
    public static final String FIELD_DELETED = "isDelFav";

    /**
     * fhid is the primary key with ON CONFLICT REPLACE, so writing a row whose fhid already exists
     * removes the old row first. Every column up to isPushSubscribed is NOT NULL, as is isDelFav,
     * while tripit through scheduleArrUtc allow NULL. isActualDep and isActualArr default to 1,
     * every other defaulted integer to 0. The column order here is not the order used in FIELDS.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" +
            FIELD_FHID + " TEXT primary key ON CONFLICT REPLACE, " +
            FIELD_FHID_ORIGIN + " TEXT NOT NULL, " +
            FIELD_AIRPORT_ARR_CODE + " TEXT NOT NULL, " +
            FIELD_AIRPORT_DEP_CODE + " TEXT NOT NULL, " +
            FIELD_AIRPORT_DIVERTED_CODE + " TEXT NOT NULL, " +
            FIELD_AIRLINE_CODE + " TEXT NOT NULL, " +
            FIELD_STATUS + " TEXT NOT NULL, " +
            FIELD_FLIGHT_NUMBER + " TEXT NOT NULL, " +
            FIELD_AIRCRAFT + " TEXT NOT NULL, " +
            FIELD_TERM_DEP + " TEXT NOT NULL, " +
            FIELD_TERM_ARR + " TEXT NOT NULL, " +
            FIELD_GATE_DEP + " TEXT NOT NULL, " +
            FIELD_GATE_ARR + " TEXT NOT NULL, " +
            FIELD_BAGGAGE_CLAIM + " TEXT NOT NULL, " +
            FIELD_SCHEDULED_DEP + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_ACTUAL_DEP + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_SCHEDULED_ARR + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_ACTUAL_ARR + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_TOTAL_TIME + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_IS_ESTIMATED_DEP + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_IS_ESTIMATED_ARR + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_IS_ACTUAL_DEP + " INTEGER NOT NULL DEFAULT 1, " +
            FIELD_IS_ACTUAL_ARR + " INTEGER NOT NULL DEFAULT 1, " +
            FIELD_POS_FRS + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_CHANGED + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_IS_CODESHARE + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_IS_SHORT + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_IS_PUSH_SUBSCRIBED + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_TRIPIT + " TEXT, " +
            FIELD_ACTUAL_DEP_UTC + " INTEGER DEFAULT 0, " +
            FIELD_ACTUAL_ARR_UTC + " INTEGER DEFAULT 0, " +
            FIELD_TAIL_NUMBER + " TEXT, " +
            FIELD_INFO_URL + " TEXT, " +
            FIELD_SEARCH_URL + " TEXT, " +
            FIELD_CARRIER_ICAO + " TEXT, " +
            FIELD_SCHEDULE_DEP_UTC + " INTEGER DEFAULT 0, " +
            FIELD_SCHEDULE_ARR_UTC + " INTEGER DEFAULT 0, " +
            (" " + FIELD_DELETED + " INTEGER NOT NULL DEFAULT 0)");
    /**
     * FIELDS order is the contract between reads and writes: getItems reads positions 0 to 27
     * (fhid through isPushSubscribed) in this order, and insertAll emits its 38 values in this
     * order, so a new column must be added here and at the matching place in both methods.
     */
    public static final List<String> FIELDS;
    /**
     * Ends with "FROM ", so callers append the table name and any WHERE clause, as selectAll and
     * both selectFlight overloads do; the selected columns then come in FIELDS order.
     */
    public static final String SELECT_QUERY;

    static {
        List<String> temp = new ArrayList<String>();
        temp.add(FIELD_FHID);
        temp.add(FIELD_FHID_ORIGIN);
        temp.add(FIELD_AIRPORT_DEP_CODE);
        temp.add(FIELD_AIRPORT_ARR_CODE);
        temp.add(FIELD_AIRPORT_DIVERTED_CODE);
        temp.add(FIELD_AIRLINE_CODE);
        temp.add(FIELD_FLIGHT_NUMBER);
        temp.add(FIELD_STATUS);
        temp.add(FIELD_AIRCRAFT);
        temp.add(FIELD_TERM_DEP);
        temp.add(FIELD_TERM_ARR);
        temp.add(FIELD_GATE_DEP);
        temp.add(FIELD_GATE_ARR);
        temp.add(FIELD_BAGGAGE_CLAIM);
        temp.add(FIELD_SCHEDULED_DEP);
        temp.add(FIELD_ACTUAL_DEP);
        temp.add(FIELD_SCHEDULED_ARR);
        temp.add(FIELD_ACTUAL_ARR);
        temp.add(FIELD_TOTAL_TIME);
        temp.add(FIELD_IS_ESTIMATED_DEP);
        temp.add(FIELD_IS_ESTIMATED_ARR);
        temp.add(FIELD_IS_ACTUAL_DEP);
        temp.add(FIELD_IS_ACTUAL_ARR);
        temp.add(FIELD_POS_FRS);
        temp.add(FIELD_CHANGED);
        temp.add(FIELD_IS_CODESHARE);
        temp.add(FIELD_IS_SHORT);
        temp.add(FIELD_IS_PUSH_SUBSCRIBED);
        temp.add(FIELD_TRIPIT);
        temp.add(FIELD_ACTUAL_DEP_UTC);
        temp.add(FIELD_ACTUAL_ARR_UTC);
        temp.add(FIELD_TAIL_NUMBER);
        temp.add(FIELD_INFO_URL);
        temp.add(FIELD_SEARCH_URL);
        temp.add(FIELD_CARRIER_ICAO);
        temp.add(FIELD_SCHEDULE_DEP_UTC);
        temp.add(FIELD_SCHEDULE_ARR_UTC);
        temp.add(FIELD_DELETED);
        FIELDS = Collections.unmodifiableList(temp);
        SELECT_QUERY = ("SELECT " + SQLiteStringUtils.join(FIELDS) + " FROM ");
    }

    public FlightItemTable(SQLiteDatabase database) {
        super(database);
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns false only when a stored row with this item's unique code exists and is marked
     * deleted; it returns true when the table is destroyed or no row matches. Only isDeleted of
     * the first result is used, and getItems reads isDelFav by column name.
     */
    public boolean canUpdateOrInsertTripit(FlightItem flight) {
        if (!isDestroyed()) {
            // SQLite's LIKE compares ASCII letters without regard to case, so codes that differ
            // only in letter case also match.
            String sql = "SELECT * from " + NAME + " WHERE " + FIELD_FHID + " LIKE " + "'" + escape(flight.getUniqueCode()) + "'";
            List<FlightItem> flights = new ArrayList<FlightItem>();
            // The read goes through the flight table handed out by the StorageHelper singleton,
            // not through this instance directly.
            StorageHelper.getInstance().getFlightTable().getItems(flights, sql + "");
            if (flights.size() > 0) {
                return !flights.get(0).isDeleted();
            }
        }

        return true;
    }

    /**
     * Deletes rows linked to any of the given TripIt codes but keeps rows whose isDelFav flag is
     * set. Example: ids {"a", "b"} give DELETE FROM flight_item WHERE tripit IN ('a', 'b') AND
     * isDelFav == 0.
     */
    public void deleteAllTripItFlights(String[] ids) {
        StringBuilder query = new StringBuilder();
        query.append("DELETE");
        query.append(" FROM ").append(NAME);
        query.append(" WHERE ").append(FIELD_TRIPIT).append(" IN (");

        // i only decides whether a comma is needed before the next quoted id.
        int i = 0;
        for (String id : ids) {
            if (i > 0)
                query.append(", ");

            query.append("'").append(escape(id)).append("'");
            i++;
        }

        query.append(") AND ").append(FIELD_DELETED).append(" == 0");
        getDatabase().execSQL(query.toString());
    }

    /**
     * Keeps a flight row only if its fhid appears as a signature in board_arrival or
     * board_departure, or as a code in flight_item_favorite or flight_item_recent; every other row
     * is removed.
     */
    public void deleteFromFlightItemsIfNotExists() {
        getDatabase().execSQL("DELETE FROM flight_item WHERE fhid not in (select  signature  from  board_arrival union select  signature  from  board_departure union select  code  from  flight_item_favorite union select  code  from  flight_item_recent)");
    }

    /**
     * The query should select the FIELDS columns first and in FIELDS order, as SELECT_QUERY does.
     * Columns this table lacks, such as flight_id, isMonitored, isDone and time, are read by name
     * when a caller's query supplies them. Results are appended to items rather than replacing its
     * contents, and the codeshare and updated-log fill at the end runs over the whole list.
     */
    public void getItems(List<FlightItem> items, String sql) {
        // Both formatters use a minute-level pattern, so seconds and milliseconds are dropped in
        // each conversion. utcFormat reads a stored instant as UTC text, and localFormat reparses
        // that text in the zone of LightConvertor.DATE_MEDIUM_FORMAT.
        SimpleDateFormat utcFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        SimpleDateFormat localFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        localFormat.setTimeZone(LightConvertor.DATE_MEDIUM_FORMAT.getTimeZone());

        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Cursor cursor = getDatabase().rawQuery(sql.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                FlightItem item = new FlightItem();
                // Column 0 (fhid) goes to code and column 1 (fhidOrigin) to codeShare; the two may
                // be swapped further down for codeshare rows.
                item.code = cursor.getString(0);
                item.codeShare = cursor.getString(1);
                // Airport, airline and aircraft objects are created with only their code set;
                // their other fields keep the defaults of those classes.
                item.airportDep = new AirportItem();
                item.airportDep.code = cursor.getString(2);
                item.airportArr = new AirportItem();
                item.airportArr.code = cursor.getString(3);
                item.airportDiverted = new AirportItem();
                item.airportDiverted.code = cursor.getString(4);
                item.airline = new AirlineItem();
                item.airline.code = cursor.getString(5);
                item.flightNumber = cursor.getString(6);
                item.status = cursor.getString(7);
                item.aircraft = new Aircraft();
                item.aircraft.code = cursor.getString(8);
                item.termDep = cursor.getString(9);
                item.termArr = cursor.getString(10);
                item.gateDep = cursor.getString(11);
                item.gateArr = cursor.getString(12);
                item.baggageClaim = cursor.getString(13);

                // When a date fails to convert, the value of the following column is used
                // and every later column index is shifted by one
                int index = 14;
                Date scheduledDep = new Date(cursor.getLong(index++));
                try {
                    // Example with the local zone at UTC+3: a stored value of 10:00 UTC formats as
                    // "... 10:00" and parses back as 10:00 local, which is 07:00 UTC, so the
                    // caller sees the same 10:00 reading that was written.
                    item.scheduledDep = localFormat.parse(utcFormat.format(scheduledDep));
                } catch (ParseException e) {
                    e.printStackTrace();
                    item.scheduledDep = new Date(cursor.getLong(index++));
                }
                Date actualDep = new Date(cursor.getLong(index++));
                try {
                    item.actualDep = localFormat.parse(utcFormat.format(actualDep));
                } catch (ParseException e) {
                    e.printStackTrace();
                    item.actualDep = new Date(cursor.getLong(index++));
                }
                Date scheduledArr = new Date(cursor.getLong(index++));
                try {
                    item.scheduledArr = localFormat.parse(utcFormat.format(scheduledArr));
                } catch (ParseException e) {
                    e.printStackTrace();
                    item.scheduledArr = new Date(cursor.getLong(index++));
                }
                Date actualArr = new Date(cursor.getLong(index++));
                try {
                    item.actualArr = localFormat.parse(utcFormat.format(actualArr));
                } catch (ParseException e) {
                    e.printStackTrace();
                    item.actualArr = new Date(cursor.getLong(index++));
                }
                item.totalTime = cursor.getInt(index++);
                item.isEstimatedDep = CacheUtils.intToBool(cursor.getInt(index++));
                item.isEstimatedArr = CacheUtils.intToBool(cursor.getInt(index++));
                item.isActualDep = CacheUtils.intToBool(cursor.getInt(index++));
                item.isActualArr = CacheUtils.intToBool(cursor.getInt(index++));
                item.posFRS = cursor.getInt(index++);
                item.changed = cursor.getInt(index++);
                item.isCodeshare = CacheUtils.intToBool(cursor.getInt(index++));
                item.isShort = CacheUtils.intToBool(cursor.getInt(index++));
                // index is not advanced after the last positional column; every later column is
                // looked up by name.
                item.isPushSubscribed = CacheUtils.intToBool(cursor.getInt(index));
                // For codeshare rows the codes are exchanged, so code ends up holding the value
                // insertAll wrote from item.code (fhidOrigin) and codeShare the stored fhid.
                if (item.isCodeshare) {
                    String tempCode = item.code;
                    item.code = item.codeShare;
                    item.codeShare = tempCode;
                }
                // An empty or absent tripit code means no link. A non-empty code is resolved
                // through the TripIt table, and the link stays null when that lookup yields an
                // empty item.
                if (cursor.getColumnIndex("tripit") != -1) {
                    String itemId = cursor.getString(cursor.getColumnIndex("tripit"));
                    if (!TextUtils.isEmpty(itemId)) {
                        TripItItem tripItItem = new TripItItem();
                        StorageHelper.getInstance().getTripitTable().select(itemId, tripItItem);
                        if (tripItItem.isEmpty())
                            tripItItem = null;

                        item.tripitItem = tripItItem;
                    }
                }
                if (cursor.getColumnIndex("flight_id") != -1) {
                    item.flightId = cursor.getString(cursor.getColumnIndex("flight_id"));
                }
                // isMonitored and isDone count as true only for the value 1, unlike the flags
                // above, which go through CacheUtils.intToBool.
                if (cursor.getColumnIndex("isMonitored") != -1) {
                    item.isMonitored = cursor.getInt(cursor.getColumnIndex("isMonitored")) == 1;
                }
                if (cursor.getColumnIndex("isDone") != -1) {
                    item.isDone = cursor.getInt(cursor.getColumnIndex("isDone")) == 1;
                }
                if (cursor.getColumnIndex("time") != -1) {
                    item.cacheTime = cursor.getLong(cursor.getColumnIndex("time"));
                }
                // A stored 0, the column default and what insertAll writes for a null Date, leaves
                // the item's field unchanged; the two schedule UTC columns below follow the same
                // rule.
                if (cursor.getColumnIndex("actualDepUtc") != -1) {
                    long depUtc = cursor.getLong(cursor.getColumnIndex("actualDepUtc"));
                    if (depUtc != 0) {
                        item.actualDepUtc = new Date(depUtc);
                    }
                }
                if (cursor.getColumnIndex("actualArrUtc") != -1) {
                    long arrUtc = cursor.getLong(cursor.getColumnIndex("actualArrUtc"));
                    if (arrUtc != 0) {
                        item.actualArrUtc = new Date(arrUtc);
                    }
                }
                // Empty strings are skipped, so the item keeps whatever value FlightItem gives
                // these fields by default; the same holds for infoUrl, searchUrl and carrierIcao.
                if (cursor.getColumnIndex("tailNumber") != -1) {
                    String tailNumberStr = cursor.getString(cursor.getColumnIndex("tailNumber"));
                    if (!TextUtils.isEmpty(tailNumberStr)) {
                        item.tailNumber = tailNumberStr;
                    }
                }
                if (cursor.getColumnIndex("infoUrl") != -1) {
                    String infoUrlStr = cursor.getString(cursor.getColumnIndex("infoUrl"));
                    if (!TextUtils.isEmpty(infoUrlStr)) {
                        item.infoUrl = infoUrlStr;
                    }
                }
                if (cursor.getColumnIndex("searchUrl") != -1) {
                    String searchUrlStr = cursor.getString(cursor.getColumnIndex("searchUrl"));
                    if (!TextUtils.isEmpty(searchUrlStr)) {
                        item.searchUrl = searchUrlStr;
                    }
                }
                if (cursor.getColumnIndex("carrierIcao") != -1) {
                    String carrierIcao = cursor.getString(cursor.getColumnIndex("carrierIcao"));
                    if (!TextUtils.isEmpty(carrierIcao)) {
                        // carrierIcao is stored on the airline object created from column 5, not
                        // on the flight itself.
                        item.airline.carrierIcaoCode = carrierIcao;
                    }
                }
                if (cursor.getColumnIndex("scheduleDepUtc") != -1) {
                    long scheduleDepUtc = cursor.getLong(cursor.getColumnIndex("scheduleDepUtc"));
                    if (scheduleDepUtc != 0) {
                        item.scheduledDepUtc = new Date(scheduleDepUtc);
                    }
                }
                if (cursor.getColumnIndex("scheduleArrUtc") != -1) {
                    long scheduleArrUtc = cursor.getLong(cursor.getColumnIndex("scheduleArrUtc"));
                    if (scheduleArrUtc != 0) {
                        item.scheduledArrUtc = new Date(scheduleArrUtc);
                    }
                }
                // The deleted flag is set through setDeleted and is what canUpdateOrInsertTripit
                // and update rely on.
                if (cursor.getColumnIndex("isDelFav") != -1) {
                    item.setDeleted(CacheUtils.intToBool(cursor.getInt(cursor.getColumnIndex("isDelFav"))));
                }
                items.add(item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the fill calls, which run their own lookups for the
        // collected items.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        StorageHelper.getInstance().getCodeshareTable().fill(items);
        StorageHelper.getInstance().getUpdatedLogTable().fill(items);
    }

    /**
     * Writes the items in INSERT OR REPLACE statements of at most 500 SELECT terms joined by UNION,
     * and rows whose fhid already exists are replaced. Returns -1 for a null or empty list and 0
     * otherwise, never a row id. airline, aircraft and baggageClaim must be non-null, or a
     * NullPointerException is thrown while the query is built, after the TripIt rows are already
     * stored.
     */
    @Override
    public long insertAll(List<FlightItem> items) {
        if (items == null || items.isEmpty())
            return -1;

        // Attached TripIt items are gathered so they can be written in a single insertAll call on
        // the TripIt table before any flight row is written.
        List<TripItItem> tripits = new ArrayList<TripItItem>();
        for (FlightItem item : items) {
            if (item != null && item.tripitItem != null) {
                tripits.add(item.tripitItem);
            }
        }

        if (tripits.size() > 0) {
            StorageHelper.getInstance().getTripitTable().insertAll(tripits);
        }

        // This is the inverse of the read conversion in getItems: each Date is formatted in the
        // local zone and that text is parsed as UTC. Example at UTC+3: a Date reading 10:00 local
        // is stored as the millis of 10:00 UTC. A ParseException writes 0 for that column.
        SimpleDateFormat utcFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localFormat = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        localFormat.setTimeZone(LightConvertor.DATE_MEDIUM_FORMAT.getTimeZone());
        StringBuilder query = new StringBuilder();
        query.append("INSERT OR REPLACE INTO ").append(NAME);
        query.append(" (" + SQLiteStringUtils.join(FIELDS) + ")");
        // headerLength marks the end of the INSERT header, so each new batch truncates back to it
        // with setLength and reuses the header.
        int headerLength = query.length();
        int terms = 0;
        boolean isFirst = true;
        for (FlightItem item : items) {
            // SQLite allows at most 500 terms in one compound SELECT.
            if (terms == 500) {
                query.append(";");
                getDatabase().execSQL(query.toString());
                query.setLength(headerLength);
                isFirst = true;
                terms = 0;
            }
            terms++;
            // Terms are joined with UNION, which merges rows whose values are all identical; items
            // that share a unique code still map to a single fhid, so only one row remains for
            // that fhid after the REPLACE.
            if (!isFirst)
                query.append(" UNION");
            else
                isFirst = false;

            query.append(" SELECT ");
            // The value for fhid comes from getUniqueCode() and the value for fhidOrigin from
            // item.code; every following value must keep FIELDS order.
            query.append("'").append(escape(item.getUniqueCode())).append("'").append(", ");
            query.append("'").append(escape(item.code)).append("'").append(", ");

            // Missing airports are written as empty strings so the NOT NULL columns accept the
            // row.
            query.append("'").append(item.airportDep != null ? escape(item.airportDep.code) : "").append("'").append(", ");
            query.append("'").append(item.airportArr != null ? escape(item.airportArr.code) : "").append("'").append(", ");
            query.append("'").append(item.airportDiverted == null ? "" : escape(item.airportDiverted.code)).append("'").append(", ");
            // escape returns null for null input and StringBuilder appends that as the text null,
            // so a null string here and in the later text columns is stored as 'null' rather than
            // SQL NULL.
            query.append("'").append(escape(item.airline.code)).append("'").append(", ");
            query.append("'").append(escape(item.flightNumber)).append("'").append(", ");
            query.append("'").append(escape(item.status)).append("'").append(", ");
            query.append("'").append(escape(item.aircraft.code)).append("'").append(", ");
            query.append("'").append(escape(item.termDep)).append("'").append(", ");
            query.append("'").append(escape(item.termArr)).append("'").append(", ");
            query.append("'").append(escape(item.gateDep)).append("'").append(", ");
            query.append("'").append(escape(item.gateArr)).append("'").append(", ");
            // baggageClaim is quoted with replaceAll instead of escape, which doubles single
            // quotes in the same way.
            query.append("'").append(item.baggageClaim.replaceAll("'", "''")).append("'").append(", ");

            // A null Date is stored as 0, which getItems turns back into a Date at the epoch
            // rather than null.
            if (item.scheduledDep == null) {
                query.append("0").append(", ");
            }
            else {
                try {
                    long schedDepUtc = utcFormat.parse(localFormat.format(item.scheduledDep)).getTime();
                    query.append(schedDepUtc).append(", ");
                } catch (ParseException e) {
                    e.printStackTrace();
                    query.append("0").append(", ");
                }
            }

            if (item.actualDep == null) {
                query.append("0").append(", ");
            } else {
                try {
                    long actDepUtc = utcFormat.parse(localFormat.format(item.actualDep)).getTime();
                    query.append(actDepUtc).append(", ");
                } catch (ParseException e) {
                    e.printStackTrace();
                    query.append("0").append(", ");
                }
            }

            if (item.scheduledArr == null) {
                query.append("0").append(", ");
            } else {
                try {
                    long schedArrUtc = utcFormat.parse(localFormat.format(item.scheduledArr)).getTime();
                    query.append(schedArrUtc).append(", ");
                } catch (ParseException e) {
                    e.printStackTrace();
                    query.append("0").append(", ");
                }
            }

            if (item.actualArr == null) {
                query.append("0").append(", ");
            } else {
                try {
                    long actArrUtc = utcFormat.parse(localFormat.format(item.actualArr)).getTime();
                    query.append(actArrUtc).append(", ");
                } catch (ParseException e) {
                    e.printStackTrace();
                    query.append("0").append(", ");
                }
            }

            // Numbers and flags are written unquoted, with each boolean stored as the int from
            // CacheUtils.boolToInt.
            query.append(item.totalTime).append(", ");
            query.append(CacheUtils.boolToInt(item.isEstimatedDep)).append(", ");
            query.append(CacheUtils.boolToInt(item.isEstimatedArr)).append(", ");
            query.append(CacheUtils.boolToInt(item.isActualDep)).append(", ");
            query.append(CacheUtils.boolToInt(item.isActualArr)).append(", ");
            query.append(item.posFRS).append(", ");
            query.append(item.changed).append(", ");
            query.append(CacheUtils.boolToInt(item.isCodeshare)).append(", ");
            query.append(CacheUtils.boolToInt(item.isShort)).append(", ");
            query.append(CacheUtils.boolToInt(item.isPushSubscribed));

            // Without a TripIt link an empty string is stored, which getItems and markTripit treat
            // as no link.
            if (item.tripitItem != null)
                query.append(", ").append("'").append(escape(item.tripitItem.externalCode)).append("'");
            else
                query.append(", ").append("''");

            // The UTC instants are stored as plain epoch millis without the wall-clock conversion;
            // null becomes 0, which getItems reads back as unset.
            if (item.actualDepUtc == null) {
                query.append(", ").append("0");
            }
            else {
                query.append(", ").append(item.actualDepUtc.getTime());
            }

            if (item.actualArrUtc == null) {
                query.append(", ").append("0");
            }
            else {
                query.append(", ").append(item.actualArrUtc.getTime());
            }

            query.append(", ").append("'").append(escape(item.tailNumber)).append("'");
            query.append(", ").append("'").append(escape(item.infoUrl)).append("'");
            query.append(", ").append("'").append(escape(item.searchUrl)).append("'");
            query.append(", ").append("'").append(escape(item.airline.carrierIcaoCode)).append("'");

            if (item.scheduledDepUtc == null) {
                query.append(", ").append("0");
            }
            else {
                query.append(", ").append(item.scheduledDepUtc.getTime());
            }

            if (item.scheduledArrUtc == null) {
                query.append(", ").append("0");
            }
            else {
                query.append(", ").append(item.scheduledArrUtc.getTime());
            }

            query.append(", ").append(CacheUtils.boolToInt(item.isDeleted()));
        }

        query.append(";");
        getDatabase().execSQL(query.toString());
        // After the flight rows are written, codeshare data is inserted, and the updated-log
        // table's delete runs before its insertAll for the same items.
        StorageHelper.getInstance().getCodeshareTable().insertAll(items);
        StorageHelper.getInstance().getUpdatedLogTable().delete(items);
        StorageHelper.getInstance().getUpdatedLogTable().insertAll(items);
        return 0;
    }

    /**
     * Runs one query per flight and attaches the stored TripIt item only when the row has a
     * non-empty tripit code that resolves to a non-empty item. Otherwise the flight's current
     * tripitItem is left as it was, not cleared, and flights without a row are skipped.
     */
    public void markTripit(List<FlightItem> flights) {
        for (FlightItem flight : flights) {
            String code = flight.getUniqueCode();
            String sql = "SELECT tripit FROM " + NAME + " WHERE " + FIELD_FHID +
                    " ='" + escape(code) + "'";
            Cursor c = getDatabase().rawQuery(sql, null);
            if(c.moveToFirst()) {
                String tripItCode = c.getString(0);
                if (!TextUtils.isEmpty(tripItCode)) {
                    TripItItem tripItItem = new TripItItem();
                    StorageHelper.getInstance().getTripitTable().select(tripItCode, tripItItem);
                    if (!tripItItem.isEmpty()) {
                        flight.tripitItem = tripItItem;
                    }
                }
            }

            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Either argument may be null, and each is handled on its own. The flight's tripit column is
     * set to the empty string that getItems reads as no link, and the TripIt row is deleted by its
     * externalCode.
     */
    public void removeTripit(FlightItem flightItem, TripItItem tripItItem) {
        if (flightItem != null) {
            String code = flightItem.getUniqueCode();
            String sql = "UPDATE " + NAME +
                    " SET " + FIELD_TRIPIT + "=''" +
                    " WHERE fhid='" + escape(code) + "'";
            getDatabase().execSQL(sql);
        }
        if (tripItItem != null) {
            StorageHelper.getInstance().getTripitTable().delete(tripItItem.externalCode);
        }
    }

    /**
     * Returns an empty list when the table is destroyed. With no mappers every row is read;
     * otherwise createWhereClause supplies the filter.
     */
    @Override
    public List<FlightItem> selectAll(SelectDataMapper... mappers) {
        List<FlightItem> result = new ArrayList<FlightItem>();
        if (!isDestroyed()) {
            StringBuilder query = new StringBuilder();
            query.append(SELECT_QUERY).append(NAME);
            if (mappers.length > 0)
                query.append(createWhereClause(mappers));

            getItems(result, query.toString());
        }

        return result;
    }

    /**
     * Finds a row by fhid and returns null when nothing matches or when any exception is raised.
     * code is reset to the fhid argument, which overrides the codeshare swap done in getItems, and
     * the updated-log table's fillList then runs on the single result.
     */
    public FlightItem selectFlight(String fhid) {
        try {
            String sql = SELECT_QUERY + NAME + " WHERE " + FIELD_FHID + " LIKE '" + escape(fhid) + "'";
            List<FlightItem> flights = new ArrayList<FlightItem>(1);
            getItems(flights, sql);
            if(flights.size() > 0) {
                FlightItem flightItem = flights.get(0);
                flightItem.code = fhid;
                StorageHelper.getInstance().getUpdatedLogTable().fillList(flightItem);
                return flightItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Writes only isDelFav for the row matching the flight's unique code; every other column keeps
     * its stored value.
     */
    public void update(FlightItem flight) {
        String sql = "UPDATE " + NAME + " SET " +
                FIELD_DELETED + " = " + CacheUtils.boolToInt(flight.isDeleted()) +
                " WHERE " + FIELD_FHID + " LIKE " +
                "'" + escape(flight.getUniqueCode()) + "'";
        getDatabase().execSQL(sql + "");
    }

    /**
     * Does nothing without a TripIt item. The TripIt row is stored first, then the flight's tripit
     * column is set through ContentValues, which binds externalCode as a parameter; if no row has
     * this exact fhid, nothing is changed.
     */
    public void updateTripit(FlightItem flight) {
        if (flight.tripitItem == null) {
            return;
        }

        StorageHelper.getInstance().getTripitTable().insert(flight.tripitItem);

        ContentValues cv = new ContentValues();
        cv.put(FIELD_TRIPIT, flight.tripitItem.externalCode);

        StringBuilder whereClause = new StringBuilder();
        whereClause.append(FIELD_FHID).append("=").append("'").append(escape(flight.getUniqueCode())).append("'");
        getDatabase().update(NAME, cv, whereClause.toString(), null);
    }

    /**
     * Wraps the item in a one-element list, so the result is insertAll's 0 once the write
     * completes.
     */
    @Override
    public long insert(FlightItem item) {
        List<FlightItem> entities = new ArrayList<FlightItem>(1);
        entities.add(item);
        return insertAll(entities);
    }

    /**
     * Matches airline code and flight number with LIKE and both schedule UTC instants by exact
     * millis. item.airline, scheduledDepUtc and scheduledArrUtc must be non-null; otherwise the
     * exception is caught and null is returned. The argument's status replaces the stored status
     * on the returned item before the updated-log fillList runs.
     */
    public FlightItem selectFlight(FlightItem item) {
        try {
            String sql = SELECT_QUERY + NAME + " WHERE " + FIELD_AIRLINE_CODE + " LIKE '" + escape(item.airline.code) + "' and " + FIELD_FLIGHT_NUMBER + " LIKE '" + escape(item.flightNumber) + "' and " + FIELD_SCHEDULE_DEP_UTC + " == " + item.scheduledDepUtc.getTime() + " and " + FIELD_SCHEDULE_ARR_UTC + " == " + item.scheduledArrUtc.getTime();
            List<FlightItem> flights = new ArrayList<FlightItem>(1);
            getItems(flights, sql);
            if(flights.size() > 0) {
                FlightItem flightItem = flights.get(0);
                flightItem.status = item.status;
                StorageHelper.getInstance().getUpdatedLogTable().fillList(flightItem);
                return flightItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
