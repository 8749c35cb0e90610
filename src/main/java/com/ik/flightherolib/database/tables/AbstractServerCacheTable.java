/*
 * Shared base for table classes. It keeps the database handle, a lock object and a destroyed flag.
 * It builds WHERE clauses from SelectDataMapper column/value pairs for subclasses to use in
 * selectAll. Its members match AbstractTable's, except that the mapper here has no type parameter.
 */
package com.ik.flightherolib.database.tables;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public abstract class AbstractServerCacheTable<T> {
    public static final String SERVER_ID = "server_id";
    public static final String IS_DELETED = "is_deleted";


    public static class SelectDataMapper {

        public final String columnName;
        public final Object columnValue;

        /**
         * Only Byte, Integer, Long, Double, Float and String values are accepted, so
         * getColumnValue can render each one as an SQL literal; anything else, including null,
         * throws IllegalArgumentException.
         */
        public SelectDataMapper(String columnName, Object columnValue) {

            if (!(columnValue instanceof Byte) && !(columnValue instanceof Integer) && !(columnValue instanceof Long)
                    && !(columnValue instanceof Double) && !(columnValue instanceof Float) && !(columnValue instanceof String))

                throw new IllegalArgumentException("columnValue can be instance of such types Byte, Integer, Long, Double, Float or String");

            this.columnName = columnName;
            this.columnValue = columnValue;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getColumnValue() {
            // Strings are wrapped in single quotes with inner quotes doubled by sqlEscapeString,
            // e.g. it's becomes 'it''s'; numbers use toString, so 3.5 stays 3.5.
            if (columnValue instanceof String) {
                return DatabaseUtils.sqlEscapeString((String) columnValue);
            }
            return columnValue.toString();
        }

    }

    public final SQLiteDatabase database;
    public final Object lock;
    /**
     * volatile so isDestroyed sees a destroy made on another thread without taking the lock.
     */
    public volatile boolean destroyed = false;

    public AbstractServerCacheTable(SQLiteDatabase database) {
        this.database = database;
        lock = new Object();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Object getLockObject() {
        return lock;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        // Taking the lock makes destroy wait while another thread holds the monitor returned by
        // getLockObject.
        synchronized (lock) {
            destroyed = true;
        }
    }

    /**
     * create WHERE string
     *
     * @param mappers list of search parameters
     * @return string containing WHERE clause with columns and their values from mappers list
     */
    public String createWhereClause(SelectDataMapper... mappers) {
        // Needs at least one mapper: an empty call fails on mappers[0] with
        // ArrayIndexOutOfBoundsException. Column names are inserted as given. Example: (code, 'X')
        // and (time, 5) give " WHERE code = 'X' AND time = 5".
        StringBuilder sb = new StringBuilder();
        sb.append(" WHERE ");
        sb.append(mappers[0].getColumnName());
        sb.append(" = ");
        sb.append(mappers[0].getColumnValue());

        for (int i = 1; i < mappers.length; i++) {
            sb.append(" AND ").append(mappers[i].getColumnName()).append(" = ").append(mappers[i].getColumnValue());
        }

        return sb.toString();
    }

    /**
     * The lower-bounded wildcard lets an override declare List<T> itself as its return type.
     */
    public abstract List<? super T> selectAll(SelectDataMapper... mappers);

    public abstract long insert(T item);

    public abstract long insertAll(List<T> list);

}
