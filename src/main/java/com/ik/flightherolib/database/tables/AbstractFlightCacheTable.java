/*
 * Caches flight lists per request signature. Each row links a hash of the signature to a flight's
 * fhid and a save time. The flights themselves live in the flight table reached through
 * StorageHelper. insertAll with a signature first stores the flights there and then the links
 * here. select rebuilds the list by joining the two tables, newest first.
 */
package com.ik.flightherolib.database.tables;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ik.flightherolib.database.SQLiteLimiter;
import com.ik.flightherolib.database.SQLiteStringUtils;
import com.ik.flightherolib.database.StorageHelper;
import com.ik.flightherolib.objects.FlightItem;

import java.util.ArrayList;
import java.util.List;

public class AbstractFlightCacheTable extends AbstractTable<FlightItem> {
    public static final String PRIME_FIELD = "signature";
    public static final String CODE_FIELD = "fhid";

    public String tableName;

    public AbstractFlightCacheTable(SQLiteDatabase database, String tableName) {
        super(database);
        this.tableName = tableName;
    }

    /**
     * Matches on the signature's String.hashCode, the same integer insertAll writes.
     */
    public int delete(String signature) {
        String where = PRIME_FIELD + "=" + signature.hashCode();
        return getDatabase().delete(tableName, where, null);
    }

    @Override
    public long insert(FlightItem obj){
        return 0;
    }

    public void insertAll(List<FlightItem> list, final String signature){
        if(list != null && !list.isEmpty()){
            try {
                // One timestamp for every chunk, so all links from this call sort together.
                final long time = System.currentTimeMillis();
                // Each chunk of at most 500 flights becomes one compound SELECT, which stays
                // within SQLite's default limit of 500 terms per compound SELECT.
                SQLiteLimiter.safeInsert(list, new SQLiteLimiter.SQLiteInsertListener<FlightItem>() {
                    @Override
                    public void onInsert(List<FlightItem> chunk) {
                        // Flights are written to the flight table before their links, so the join
                        // in selectAll can find them.
                        StorageHelper.getInstance().getFlightTable().insertAll(chunk);
                        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ");
                        sql.append(tableName);
                        sql.append(" (" + PRIME_FIELD + ", " + CODE_FIELD + ", " + TIME_FIELD + ")");
                        boolean isFirst = true;
                        // Example for two flights with unique codes A and B, a signature hash of 7
                        // and time 1000: INSERT OR REPLACE INTO t (signature, fhid, time) SELECT
                        // 7,'A',1000 UNION SELECT 7,'B',1000; UNION also drops identical rows, so
                        // a flight repeated in a chunk is linked once.
                        for (FlightItem flight : chunk) {
                            if (!isFirst) {
                                sql.append(" UNION");
                            }
                            sql.append(" SELECT "
                                            + signature.hashCode()
                                            + "," + DatabaseUtils.sqlEscapeString(String.valueOf(flight.getUniqueCode())) + ","
                                            + time);
                            isFirst = false;
                        }
                        sql.append(";");

                        getDatabase().execSQL(sql.toString());
                    }
                });
            }catch (Exception e){
                // Failures are only printed; chunks already written stay, since no transaction
                // spans the calls made here.
                e.printStackTrace();
            }
        }
    }

    @Override
    public long insertAll(List<FlightItem> list){
        return 0;
    }

    public List<FlightItem> select(String signature) {
        // Passes the hash as an Integer mapper, so the WHERE clause compares the numeric signature
        // column without quoting.
        return selectAll(
                new SelectDataMapper(PRIME_FIELD, signature.hashCode())
        );
    }

    @Override
    public List<FlightItem> selectAll(SelectDataMapper... mappers) {
        List<FlightItem> result = new ArrayList<>();

        if (!isDestroyed()){
            StringBuilder sql = new StringBuilder();
            // Selects the flight columns qualified by the FI alias plus the link time, and keeps
            // only flights that have a link row in this table.
            sql.append("SELECT " + SQLiteStringUtils.join("FI", FlightItemTable.FIELDS) + ",time"
                    + " FROM flight_item as FI"
                    + " INNER JOIN " + tableName + " as SC ON FI." + CODE_FIELD + " = SC." + CODE_FIELD);

            if (mappers.length > 0) {
                // Mapper column names are not qualified, so they must be unambiguous across both
                // joined tables.
                sql.append(createWhereClause(mappers));
            }

            sql.append(" ORDER BY SC." + TIME_FIELD + " DESC");

            // The flight table runs the query and adds the resulting flights to result.
            StorageHelper.getInstance().getFlightTable().getItems(result, sql.toString());
        }

        return result;
    }

    public void insert(FlightItem item, final String signature) {
        List<FlightItem> list = new ArrayList<>(1);
        list.add(item);
        insertAll(list, signature);
    }
}
