/*
 * Keeps the rental-car search parameters last used for each fhid, one row per fhid, capped at
 * LIMIT distinct searches. insert writes a row whose signature is the fhid's hash code and whose
 * time is the current clock, after removing any earlier row for that fhid. select reads that row
 * back into a SearchParamsRentalCarsDB, or returns null when none exists. The trigger built by
 * CREATE_LIMIT_TRIGGER_SQL prunes the oldest signatures after each insert, and it can only be
 * created after CREATE_SQL has run, since it names the table.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.objects.SearchParamsRentalCarsDB;

import java.util.List;

/**
 * Cache rental-cars searches query parameters<br>
 * Store not more than {@link RentalCarsSearchParamsTable#LIMIT} of parameters 
 */
public class RentalCarsSearchParamsTable extends AbstractTable<SearchParamsRentalCarsDB>{

    /**
     * Name of table which use to keep
     */
    public static final String NAME = "rental_cars_search";
    /**
     * Length of table which use to keep
     */
    public static final int LIMIT = 50;

    public static final String PU_CITY = "pu_city";
    public static final String PU_COUNTRY = "pu_country";
    public static final String PU_LOCATION = "pu_location";
    public static final String DO_CITY = "do_city";
    public static final String DO_COUNTRY = "do_country";
    public static final String DO_LOCATION = "do_location";
    public static final String SAME_LOCATION = "same_location";
    public static final String DRIVERS_AGE = "drivers_age";
    public static final String DRIVERS_AGE_SAME = "drivers_age_same";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + NAME;
    /**
     * Column order matters because select reads by position: puCity is index 2 and driversAgeSame
     * is index 10, so adding or moving a column here shifts those reads.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " (" 
            + "signature"   + " INTEGER NOT NULL, " 
            + "fhid"   + " TEXT NOT NULL, "
            + PU_CITY + " TEXT, "
            + PU_COUNTRY + " TEXT, "
            + PU_LOCATION + " TEXT, "
            + DO_CITY + " TEXT, "
            + DO_COUNTRY + " TEXT, "
            + DO_LOCATION + " TEXT, "
            + SAME_LOCATION + " INT, "
            + DRIVERS_AGE + " INT, "
            + DRIVERS_AGE_SAME + " INT, "
            + "time" + " INTEGER NOT NULL DEFAULT (STRFTIME('%s', 'NOW')))";
    /**
     * After each insert, once the count of distinct signatures reaches LIMIT, deletes the rows of
     * the oldest (count minus LIMIT) signatures by time. With 51 distinct signatures it removes
     * the single oldest, leaving 50. At exactly 50 the subquery limit is 0, so nothing is deleted.
     */
    public static final String CREATE_LIMIT_TRIGGER_SQL = String.format(
            "CREATE TRIGGER tr_%1$s_insert_limit AFTER INSERT ON %1$s " +
            "WHEN (SELECT COUNT(DISTINCT %3$s) FROM %1$s)>=%2$d " +
            "BEGIN " +
            " DELETE FROM %1$s WHERE %3$s IN (SELECT DISTINCT %3$s FROM %1$s " +
                    "ORDER BY %4$s LIMIT (SELECT COUNT(DISTINCT %3$s) - %2$d FROM %1$s)); " +
            "END",
            NAME, LIMIT, "signature", "time");

	public RentalCarsSearchParamsTable(SQLiteDatabase database) {
		super(database);
	}
	
	/**
	 * Removes every row for this fhid and returns how many were removed; insert calls it so each
	 * fhid keeps only its latest row.
	 */
	public int delete(String fhid) {
	    return getDatabase().delete(NAME, 
	            "fhid" + "=?", new String[]{String.valueOf(fhid)});
    }

	public SearchParamsRentalCarsDB select(String fhid) {
        SearchParamsRentalCarsDB result = new SearchParamsRentalCarsDB();
        if(!isDestroyed()) {
            // LIKE makes the match case-insensitive for ASCII, and any % or _ inside fhid acts as
            // a wildcard.
            String selection = " WHERE " + "fhid" + " like ?";
            String sql = "SELECT * FROM " + NAME 
                        + selection
                        + " ORDER BY time ASC";
            Cursor c = getDatabase().rawQuery(sql, new String[]{String.valueOf(fhid)});
            // Each row overwrites the same result, and rows are ordered by time ascending, so the
            // newest row's values are returned.
            if(c.moveToFirst()) {
                do {
                    result.puCity = c.getString(2);
                    result.puCountry = c.getString(3);
                    result.puLocation = c.getString(4);
                    result.doCity = c.getString(5);
                    result.doCountry = c.getString(6);
                    result.doLocation = c.getString(7);
                    // Stored as 0 or 1, so any positive value reads back as true.
                    result.sameLocation = c.getInt(8) > 0;
                    result.driversAge = c.getInt(9);
                    result.driversAgeSame = c.getInt(10) > 0;
                } while (c.moveToNext());
            } else {
                // No matching row yields null, while a destroyed table yields an empty, unfilled
                // object instead.
                result = null;
            }
            if(c != null && !c.isClosed()) {
                c.close();
            }
        }
        return result;
    }

	@Override
	public List<SearchParamsRentalCarsDB> selectAll(SelectDataMapper... mappers) {
		return null;
	}

    public void insert(SearchParamsRentalCarsDB params, String fhid) {
        try {
            long cutrrentTime = System.currentTimeMillis();
            StringBuilder sql = new StringBuilder(); 
            // The table has no primary or unique key, so OR REPLACE never fires; the delete below
            // is what keeps one row per fhid.
            sql.append("INSERT OR REPLACE INTO ").append(NAME);
            sql.append(" (")
                .append("signature").append(", ")
                .append("fhid").append(", ")
                .append(PU_CITY).append(" , ")
                .append(PU_COUNTRY).append(" , ")
                .append(PU_LOCATION).append(" , ")
                .append(DO_CITY).append(" , ")
                .append(DO_COUNTRY).append(" , ")
                .append(DO_LOCATION).append(" , ")
                .append(SAME_LOCATION).append(" , ")
                .append(DRIVERS_AGE).append(" , ")
                .append(DRIVERS_AGE_SAME).append(" , ")
                .append("time").append(")");
            // Values are spliced into the SQL text with single quotes doubled, not bound as
            // arguments. The booleans and the age are written quoted, as in '1' or '30', and the
            // INT columns' integer affinity stores them as numbers.
            sql.append("VALUES(")
                .append(fhid.hashCode()).append(",'")
                .append(fhid.replaceAll("'", "''")).append("','")
                .append(params.puCity.replaceAll("'", "''")).append("','")
                .append(params.puCountry.replaceAll("'", "''")).append("','")
                .append(params.puLocation.replaceAll("'", "''")).append("','")
                .append(params.doCity.replaceAll("'", "''")).append("','")
                .append(params.doCountry.replaceAll("'", "''")).append("','")
                .append(params.doLocation.replaceAll("'", "''")).append("','")
                .append(params.sameLocation ? 1 : 0).append("','")
                .append(params.driversAge).append("','")
                .append(params.driversAgeSame ? 1 : 0).append("',")
                .append(cutrrentTime).append(");");
            // Runs only after the statement text is built, so a null string field throws before
            // the old row is removed and the stored entry survives; the exception is printed and
            // swallowed.
            delete(fhid);
            getDatabase().execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public long insert(SearchParamsRentalCarsDB searchParamsRentalCarsDB) {
        return 0;
    }

    @Override
    public long insertAll(List<SearchParamsRentalCarsDB> searchParamsRentalCarsDB) {
        return 0;
    }

}
