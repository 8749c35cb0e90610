/*
 * Stores flight track positions (latitude, longitude, altitude, speed and observation time) keyed
 * by fhid. Positions are written in one batched INSERT OR REPLACE statement and read back newest
 * first as FlightItem.FlightRecord objects. Because fhid is UNIQUE ON CONFLICT REPLACE, each fhid
 * keeps a single row, and a new position for it replaces the old one.
 */
package com.ik.flightherolib.database.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.FlightRecordWrapper;
import com.ik.flightherolib.objects.FlightItem;
import com.ik.flightherolib.objects.Position;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlightRecordTable extends AbstractTable<FlightRecordWrapper>{

    public static final String NAME = "flight_record";

    public static final String CREATE_SQL = "CREATE TABLE " + NAME + " ("
            + "fhid INTEGER UNIQUE ON CONFLICT REPLACE, "
            + "latitude REAL NOT NULL DEFAULT 0, "
            + "longitude REAL NOT NULL DEFAULT 0, "
            + "altitudeFt REAL NOT NULL DEFAULT 0, "
            + "speedMph REAL NOT NULL DEFAULT 0, "
            + "date INTEGER NOT NULL DEFAULT 0)";

    public static final String DROP_SQL = "DROP TABLE IF EXISTS " +NAME;

    public FlightRecordTable(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Builds a single INSERT OR REPLACE ... SELECT ... UNION SELECT ... statement with one SELECT
     * per wrapper. For example, two items give "... SELECT 1, lat, lon, alt, speed, ms UNION
     * SELECT 2, ...;". The values are appended as numbers, and date is lastObserver.getTime() in
     * milliseconds, so position and lastObserver must be non-null. UNION drops rows that are
     * identical. The method returns 0 however many rows were written.
     */
    @Override
    public long insertAll(List<FlightRecordWrapper> items) {
        SQLiteDatabase database = getDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT OR REPLACE INTO ").append(NAME).append(" ("
                        + "fhid," +
                        "latitude," +
                        "longitude," +
                        "altitudeFt," +
                        "speedMph," +
                        "date" +
                        ")");
        boolean first = true;
        for (FlightRecordWrapper object : items)
        {
            if ( ! first)
            {
                sql.append(" UNION");
            }

            sql.append(" SELECT ").append(object.fhid)
                    .append(", ").append(object.position.lat)
                    .append(", ").append(object.position.lon)
                    .append(", ").append(object.position.altitudeFt)
                    .append(", ").append(object.position.speedMph)
                    .append(", ").append(object.position.lastObserver.getTime());

            first = false;
        }
        sql.append(";");
        database.execSQL(sql.toString());

        return 0;
    }

    /**
     * Reads every row, or those matching the WHERE clause built from whereParts, ordered newest
     * date first. whereParts is dereferenced directly, so it must be non-null; a call with no
     * arguments passes an empty array. fhid is not selected, so each record carries only its
     * position.
     */
    @Override
    public List<FlightItem.FlightRecord> selectAll(AbstractTable.SelectDataMapper... whereParts) {
        List<FlightItem.FlightRecord> records = new ArrayList<>();
        if(!isDestroyed()) {
            StringBuilder selectQuery = new StringBuilder();
            selectQuery.append("SELECT " +
                            "latitude," +
                            "longitude," +
                            "altitudeFt," +
                            "speedMph," +
                            "date" +
                            " FROM ").append(NAME);

            if (whereParts.length > 0) {
                selectQuery.append(createWhereClause(whereParts));
            }
            selectQuery.append(" ORDER BY date desc");

            Cursor cursor = getDatabase().rawQuery(selectQuery.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    FlightItem.FlightRecord flightRecord = new FlightItem.FlightRecord();
                    Position position = new Position();
                    position.lat = cursor.getDouble(0);
                    position.lon = cursor.getDouble(1);
                    // altitudeFt and speedMph are read with getInt, so a stored 350.7 comes back
                    // as 350.
                    position.altitudeFt = cursor.getInt(2);
                    position.speedMph = cursor.getInt(3);
                    // date holds epoch milliseconds as written by insertAll.
                    position.lastObserver = new Date(cursor.getLong(4));

                    flightRecord.position = position;
                    records.add(flightRecord);
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * Routes the single item through insertAll, so it also returns 0.
     */
    @Override
    public long insert(FlightRecordWrapper item) {
        List<FlightRecordWrapper> list = new ArrayList<FlightRecordWrapper>();
        list.add(item);
        return insertAll(list);
    }
}
